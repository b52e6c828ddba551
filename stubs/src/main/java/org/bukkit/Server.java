// Stand-in for a Bukkit server: the worlds, players and one plugin, ticking 20 times a second on
// one main thread, with console lines read from standard input.
package org.bukkit;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.*;
import org.bukkit.scheduler.*;

public class Server {
    public final File folder;
    public PluginDescriptionFile description;
    private JavaPlugin plugin;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandSender console = new CommandSender();
    final List<World> worlds = new ArrayList<>();
    private final Map<String, Player> players = new LinkedHashMap<>();

    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
        console.op = true;
        worlds.addAll(List.of(new World("world"), new World("world_nether"), new World("world_the_end")));
        scheduler.scheduleSyncRepeatingTask(null, () -> worlds.stream().filter(world -> world.autoSave).forEach(World::save), 6000, 6000);
    }

    public void enable(File path) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {path.toURI().toURL()}, Server.class.getClassLoader());
        description = new PluginDescriptionFile(loader.findResource("plugin.yml").openStream());
        plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.onEnable();
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            scheduler.tick();
        }
    }

    public boolean console(String line) {
        String[] words = line.trim().split(" +");
        if (words[0].equals("stop")) {
            plugin.onDisable();
            return false;
        } else if (words[0].equals("op")) {
            player(words[1]).op = true;
        } else if (words[0].equals("as")) {
            command(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
        } else {
            command(console, words);
        }
        return true;
    }

    private void command(CommandSender sender, String[] words) {
        String name = words[0].replaceFirst("^/", "");
        try {
            if (description.hasCommand(name)) {
                plugin.onCommand(sender, new Command(name), name, Arrays.copyOfRange(words, 1, words.length));
            } else {
                sender.sendMessage("Unknown command");
            }
        } catch (RuntimeException e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            e.printStackTrace();
        }
    }

    public Player player(String name) {
        return players.computeIfAbsent(name, n -> new Player(n, getWorld("world")));
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public World getWorld(String name) {
        return worlds.stream().filter(world -> world.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * Removes any world, even the first one or one holding players, and returns nothing, unlike
     * Bukkit, which returns false and keeps such a world loaded.
     */
    public void unloadWorld(World world, boolean save) {
        if (save) {
            world.save();
        }
        worlds.remove(world);
    }

    /**
     * Always adds a new World, even when a world of that name is loaded, where Bukkit returns the
     * loaded one.
     */
    public World createWorld(WorldCreator creator) {
        World world = new World(creator.name);
        worlds.add(world);
        return world;
    }

    public void broadcast(String message, String permission) {
        console.sendMessage(message);
        for (Player player : players.values()) {
            if (permission == null || player.hasPermission(permission)) {
                player.sendMessage(message);
            }
        }
    }

    public static void write(String path, String text) {
        File file = new File(Bukkit.server.folder, path);
        file.getParentFile().mkdirs();
        try {
            Files.writeString(file.toPath(), text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String read(String path) {
        try {
            return Files.readString(new File(Bukkit.server.folder, path).toPath());
        } catch (IOException e) {
            return "";
        }
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(System.out, true, "UTF-8"));
        ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor();
        Server server = new Server(new File("."));
        server.enable(new File(args[0]));
        main.scheduleAtFixedRate(() -> server.tick(1), 0, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        while (true) {
            String line = Objects.requireNonNullElse(in.readLine(), "stop");
            if (!main.submit(() -> server.console(line)).get()) {
                System.exit(0);
            }
        }
    }
}

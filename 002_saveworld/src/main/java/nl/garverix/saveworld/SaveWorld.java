/*
 * Turns off the server's own autosave for each world loaded at startup, then saves worlds and
 * their players' data on a repeating timer whose period comes from the config, and also on demand
 * through the save command. The saveworld command shows help, reloads the config, or runs the
 * update check. The same check also repeats on a timer and compares this plugin's version with the
 * one SWUpdater reports. Results go out as broadcasts or as prefixed, colour-translated messages.
 * Every save path reads the shared config field, so a reload affects the next save.
 */
package nl.garverix.saveworld;

import java.io.IOException;

import nl.garverix.saveworld.updater.Latest;
import nl.garverix.saveworld.updater.SWUpdater;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class SaveWorld extends JavaPlugin {

    /**
     * Assigned at construction and reassigned on reload, so later reads see the reloaded values.
     */
    private FileConfiguration config = getConfig();
    private SWUpdater updater = new SWUpdater(this);

    /**
     * Its '&' codes are translated together with each message in sendMessage.
     */
    private static final String PREFIX = "&5[SaveWorld]&9 ";

    @Override
    public void onEnable() {
        // Together with saveConfig below, this writes default keys and the header into the file on
        // disk.
        config.options().copyDefaults(true);
        config.options().copyHeader(true);
        this.saveConfig();

        // A delayed task with no delay runs once on the next scheduler tick, when the startup
        // worlds are loaded. Autosave is switched off because this plugin does the saving itself.
        getServer().getScheduler().scheduleSyncDelayedTask(this, () -> {
            for (World world : Bukkit.getWorlds()) {
                world.setAutoSave(false);
            }
        });

        getServer().getScheduler().scheduleSyncRepeatingTask(this, () -> checkUpdate(getServer().getConsoleSender()), 0L, 432000L); //check for updates every 6 hours (20 ticks * 3600 * 6)

        // 1200 ticks is one minute at 20 ticks per second, so an interval-minutes of 5 gives 6000
        // ticks. That value is used as both the first delay and the period.
        long ticks = 1200 * config.getLong("interval-minutes"); //minutes to ticks
        this.getServer().getScheduler().scheduleSyncRepeatingTask(this, () -> saveWorlds(false), ticks, ticks);
    }

    @Override
    public void onDisable() {
        // The final save skips ignored worlds, as the timed save does.
        saveWorlds(false);
        getServer().getConsoleSender().sendMessage("Thanks for using SaveWorld!");

        // Reload worlds
        for (World world : Bukkit.getWorlds()) {
            // Each world is unloaded without saving, because the save happened just above, and is
            // then created again by its name.
            this.getServer().unloadWorld(world, false);
            Bukkit.getServer().createWorld(new WorldCreator(world.getName()));
        }
    }

    // Commands
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("save")) {
            saveCommand(sender, args);
        } else if (command.getName().equalsIgnoreCase("saveworld")) {
            saveWorldCommand(sender, args);
        }
        // Both commands always report success, so the server never prints usage text for them.
        return true;
    }

    /**
     * When saveIgnored is true, worlds listed under ignoredWorlds are saved too; when it is false,
     * they are skipped. The saved message is broadcast even if every world was skipped.
     */
    private void saveWorlds(boolean saveIgnored) {
        for (World world : Bukkit.getWorlds()) {
            if (config.getStringList("ignoredWorlds").contains(world.getName()) && !saveIgnored) {
                continue;
            }
            world.save();
            for (Player player : world.getPlayers()) {
                player.saveData();
            }
        }

        // With permission-for-message on, only holders of SaveWorld.alert see the message;
        // otherwise every player does.
        if (config.getBoolean("permission-for-message")) {
            Bukkit.broadcast(ChatColor.translateAlternateColorCodes('&', config.getString("messages.saved")), "SaveWorld.alert");
        } else {
            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', config.getString("messages.saved")));
        }

        getLogger().info("World saved.");
        if (saveIgnored) {
            getLogger().info("Ignored worlds are saved too!");
        }
    }

    /**
     * The caller must make sure the world is loaded, which saveCommand checks. %world% in
     * savedSpecific is replaced by the name, so "Saved %world%" with world_nether becomes "Saved
     * world_nether".
     */
    private void saveWorld(String worldName) {
        Bukkit.getWorld(worldName).save();
        for (Player player : Bukkit.getWorld(worldName).getPlayers()) {
            player.saveData();
        }

        if (config.getBoolean("permission-for-message")) {
            Bukkit.broadcast(ChatColor.translateAlternateColorCodes('&', config.getString("messages.savedSpecific").replaceAll("%world%", worldName)), "SaveWorld.alert");
        } else {
            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', config.getString("messages.savedSpecific").replaceAll("%world%", worldName)));
        }
    }

    /**
     * With no argument, all non-ignored worlds are saved, and "-i" adds the ignored ones. Any
     * other first argument is treated as a world name, so "-i" is always read as the flag. Extra
     * arguments are ignored.
     */
    private void saveCommand(CommandSender sender, String[] args) {
        if (sender.hasPermission("SaveWorld.save")) {
            if (args.length != 0) {
                if (args[0].equals("-i")) {
                    saveWorlds(true);
                } else if (Bukkit.getWorld(args[0]) == null) {
                    sendMessage(sender, "&cWorld " + args[0] + " is not loaded.");
                } else {
                    saveWorld(args[0]);
                }
            } else {
                saveWorlds(false);
            }
        } else {
            sendMessage(sender, config.getString("messages.noPerm"));
        }
    }

    private void saveWorldCommand(CommandSender sender, String[] args) {
        // Subcommands below match case-insensitively; no argument or an unknown one shows the help
        // text.
        if (!sender.hasPermission("SaveWorld.admin")) {
            sendMessage(sender, config.getString("messages.noPerm"));
            return;
        }
        switch (args.length) {
            case 0:
                showInfo(sender);
                break;
            default:
                if (args[0].equalsIgnoreCase("update")) {
                    checkUpdate(sender);
                } else if (args[0].equalsIgnoreCase("reload")) {
                    // reloadConfig gives the plugin a new configuration object, so the field has
                    // to be fetched again or saves would keep reading the old values.
                    reloadConfig();
                    config = getConfig();
                    config.options().copyDefaults(true);
                    saveConfig();
                    sendMessage(sender, "Done! The config is now reloaded.");
                } else {
                    showInfo(sender);
                }
                break;
        }
    }

    /**
     * The network request runs on the server thread, both from the timer and from the command, and
     * waits at most the updater's timeouts.
     */
    private void checkUpdate(CommandSender sender) {
        sendMessage(sender, "Current version is " + updater.getCurrent());
        sendMessage(sender, "Checking for updates...");

        Latest latest;
        try {
            latest = updater.getLatest();
        } catch (final IOException e) {
            sendMessage(sender, "Something went wrong while checking for updates!");
            getLogger().warning("Error while checking for updates:");
            e.printStackTrace();
            return;
        }

        // This is plain string inequality, not an ordering, so any mismatch is reported as a new
        // version.
        if (!updater.getCurrent().equals(latest.getVersion())) {
            sendMessage(sender, "New version available: " + latest.getVersion());
            sendMessage(sender, "&6" + latest.getDescription());
            sendMessage(sender, "Please check https://www.spigotmc.org/resources/saveworld.43990/");
        } else {
            sendMessage(sender, "No new updates found.");
        }
    }

    private void showInfo(CommandSender sender) {
        sendMessage(sender, "&5SaveWorld &9by SampleAuthor");
        // Newlines split the text into separate chat lines, and only the first line carries the
        // prefix.
        sendMessage(sender, "&2Thanks for using the plugin!\n&2To save, type &6/save\n&2To save including ignored worlds, type &6/save -i\n&2To save a specific world, type &6/save <worldname>\n&2To reload the config, type &6/saveworld reload\n&2To check for updates, type &6/saveworld update");
    }

    private void sendMessage(CommandSender target, String message) {
        // The prefix is added before translation so that its &-codes are converted too.
        message = PREFIX + message;
        message = ChatColor.translateAlternateColorCodes('&', message);
        target.sendMessage(message);
    }
}

/*
 * Saves every loaded world on a repeating timer, when the plugin shuts down and on command, then
 * broadcasts a configurable message. onEnable first schedules a one-shot update check on the main
 * thread, which posts to a web API and compares the reply with the plugin's own version, then
 * schedules the periodic save. saveWorlds and saveWorld read the shared config field for message
 * text and for whether broadcasts go only to holders of the alert permission.
 */
package nl.garverix.SaveWorld;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
    FileConfiguration config = this.getConfig();

    @Override
    public void onEnable() {
        // Writes the bundled default config if none exists yet, so the keys read later have
        // values.
        this.saveDefaultConfig();
        getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
            @Override
            public void run() {
                getLogger().info("Checking for updates...");
                String version = checkVersion();
                // A failed check gives a null version, and then nothing more is logged.
                if(version == null) {
                    return;
                }
                if(!getDescription().getVersion().equals(version)) {
                    getLogger().info("New version available: " + version);
                    getLogger().info("Please check https://www.spigotmc.org/resources/saveworld.43990/");
                } else {
                    getLogger().info("No new updates found.");
                }
            }
        });
        // 1200 ticks per minute
        long ticks = config.getLong("interval-minutes") * 1200;
        getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
            @Override
            public void run() {
                saveWorlds();
            }
        }, ticks, ticks);
    }
    @Override
    public void onDisable() {
        // Saving here writes any changes made since the last timed save.
        saveWorlds();
        getServer().getConsoleSender().sendMessage("§aThanks for using SaveWorld!");
    }
    /**
     * No argument saves all worlds; otherwise only the first argument is used and is checked as a
     * loaded world before saveWorld gets it. Returns true in every case, so Bukkit never shows the
     * command's usage text.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if(sender.hasPermission("SaveWorld.save")) {
            if(args.length == 0) {
                saveWorlds();
            } else if(Bukkit.getWorld(args[0]) == null) {
                sender.sendMessage("§cWorld " + args[0] + " is not loaded.");
            } else {
                saveWorld(args[0]);
            }

        } else {
            sender.sendMessage(config.getString("messages.noPerm").replaceAll("&", "§"));
        }


        return true;
    }

    public void saveWorlds() {
        for(World world : Bukkit.getWorlds()) {
            world.save();
        }
        // When true, only senders with SaveWorld.alert see the message; otherwise every player
        // gets it. In both cases '&' becomes the colour prefix.
        if(config.getBoolean("permission-for-message") == true) {
            Bukkit.broadcast(config.getString("messages.saved").replaceAll("&", "§"), "SaveWorld.alert");
        } else {
            Bukkit.broadcastMessage(config.getString("messages.saved").replaceAll("&", "§"));
        }
    }

    public void saveWorld(String worldname) {
        Bukkit.getWorld(worldname).save();
        if(config.getBoolean("permission-for-message") == true) {
            // The world name replaces %world% before the colour codes are converted.
            Bukkit.broadcast(config.getString("messages.savedSpecific").replaceAll("%world%", worldname).replaceAll("&", "§"), "SaveWorld.alert");
        } else {
            Bukkit.broadcastMessage(config.getString("messages.savedSpecific").replaceAll("%world%", worldname).replaceAll("&", "§"));
        }
    }
    private String checkVersion() {
        try {
            // A system property can replace the default endpoint.
            HttpURLConnection con = (HttpURLConnection) new URL(System.getProperty("saveworld.update-url", "http://www.spigotmc.org/api/general.php")).openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            // Output must be enabled before the POST body can be written.
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.getOutputStream().write(("key=YOUR_API_KEY&resource=" + 43990).getBytes("UTF-8"));
            String version = new BufferedReader(new InputStreamReader(con.getInputStream())).readLine();
            // Only the first reply line is read; a line longer than seven characters is not
            // treated as a version, so null is returned. Any exception, including a five-second
            // timeout, logs a warning and also returns null.
            if(version.length() <= 7) {
                return version;
            }
        } catch (Exception ex) {
            this.getLogger().warning("Failed to check for a update on Spigot.");
        }
        return null;
    }
}

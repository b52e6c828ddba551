// Stand-in for Bukkit's JavaPlugin: the config, logger and description of the server's one plugin.
package org.bukkit.plugin.java;

import java.util.Scanner;
import java.util.logging.*;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.configuration.file.*;
import org.bukkit.plugin.*;

public class JavaPlugin {
    private final String configPath = "plugins/" + getDescription().getName() + "/config.yml";
    private final String defaults = new Scanner(getClass().getClassLoader().getResourceAsStream("config.yml"), "UTF-8").useDelimiter("\\z").next();
    private FileConfiguration config;
    private final Logger logger = new Logger(getDescription().getName(), null) {
        @Override
        public void log(LogRecord record) {
            System.out.println("[" + record.getLevel() + "] [" + getName() + "] " + record.getMessage());
        }
    };

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public PluginDescriptionFile getDescription() {
        return getServer().description;
    }

    public Logger getLogger() {
        return logger;
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = new FileConfiguration(Server.read(configPath), defaults);
    }

    public void saveConfig() {
        getConfig().save(configPath);
    }

    public void saveDefaultConfig() {
        // An existing but empty config file is overwritten here, where Bukkit only checks that the
        // file exists.
        if (Server.read(configPath).isEmpty()) {
            Server.write(configPath, defaults);
        }
    }
}

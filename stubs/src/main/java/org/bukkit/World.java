// Stand-in for a Bukkit world: a name, its players and an auto-save flag.
package org.bukkit;

import java.util.*;

import org.bukkit.entity.Player;

public class World {
    private final String name;
    private final List<Player> players = new ArrayList<>();
    boolean autoSave = true;

    World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Player> getPlayers() {
        return players;
    }

    public void setAutoSave(boolean value) {
        autoSave = value;
    }

    public void save() {
        Server.write(name + "/level.dat", "level " + name + "\n");
    }
}

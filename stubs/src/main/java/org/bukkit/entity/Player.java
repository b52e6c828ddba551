// Stand-in for a Bukkit player: a sender in one world, holding every permission when op.
package org.bukkit.entity;

import org.bukkit.*;
import org.bukkit.command.*;

public class Player extends CommandSender {
    private final String name;
    private final World world;

    public Player(String name, World world) {
        this.name = name;
        this.world = world;
        world.getPlayers().add(this);
    }

    @Override
    public void sendMessage(String message) {
        super.sendMessage("[to " + name + "] " + message);
    }

    public void saveData() {
        Server.write(world.getName() + "/playerdata/" + name + ".dat", "player " + name + "\n");
    }
}

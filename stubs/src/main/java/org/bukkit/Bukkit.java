// Stand-in for Bukkit's static API: hands each call to the one running stand-in server.
package org.bukkit;

import java.util.*;

public class Bukkit {
    static Server server;

    public static Server getServer() {
        return server;
    }

    public static List<World> getWorlds() {
        return new ArrayList<>(server.worlds);
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }

    public static void broadcast(String message, String permission) {
        server.broadcast(message, permission);
    }

    public static void broadcastMessage(String message) {
        server.broadcast(message, null);
    }
}

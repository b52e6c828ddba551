// Stand-in for Bukkit's WorldCreator: the name of a world to load.
package org.bukkit;

public class WorldCreator {
    final String name;

    public WorldCreator(String name) {
        this.name = name;
    }
}

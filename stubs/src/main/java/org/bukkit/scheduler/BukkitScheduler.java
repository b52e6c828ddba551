// Stand-in for Bukkit's scheduler: tasks run on the server's main thread as it ticks.
package org.bukkit.scheduler;

import java.util.*;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<long[]> times = new ArrayList<>();
    private final List<Runnable> tasks = new ArrayList<>();
    private long now;

    public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task) {
        scheduleSyncRepeatingTask(plugin, task, 1, 0);
    }

    /**
     * Accepts a null plugin and returns no task id, unlike Bukkit.
     */
    public void scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        times.add(new long[] {now + Math.max(delay, 1), period});
        tasks.add(task);
    }

    public void tick() {
        now++;
        for (int i = 0; i < tasks.size(); i++) {
            long[] time = times.get(i);
            if (time[0] == now) {
                time[0] += time[1];
                tasks.get(i).run();
            }
        }
    }
}

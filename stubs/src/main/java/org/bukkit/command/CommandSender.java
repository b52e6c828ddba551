// Stand-in for Bukkit's CommandSender, here the console: an op holds every permission.
package org.bukkit.command;

public class CommandSender {
    public boolean op;

    public boolean hasPermission(String permission) {
        return op;
    }

    public void sendMessage(String message) {
        System.out.println(message);
    }
}

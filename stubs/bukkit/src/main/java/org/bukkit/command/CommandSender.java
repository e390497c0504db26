package org.bukkit.command;

/** Stand-in for Bukkit's CommandSender: only the members the plug-in calls. */
public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();
}

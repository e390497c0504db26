package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

/** Stand-in for Bukkit's Player: only the members the plug-in calls. */
public interface Player extends CommandSender {
    UUID getUniqueId();

    void kickPlayer(String message);
}

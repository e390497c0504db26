package org.bukkit.scheduler;

/** Stand-in for Bukkit's scheduled task; the stand-in server does not track its tasks. */
public interface BukkitTask {
}

package org.bukkit.plugin;

/** Stand-in for Bukkit's Plugin: what the stand-in server calls. */
public interface Plugin {
    void onEnable();

    void onDisable();
}

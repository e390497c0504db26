package org.bukkit.plugin;

/** Stand-in for Bukkit's plug-in manager: only the member the plug-in calls. */
public interface PluginManager {
    void disablePlugin(Plugin plugin);
}

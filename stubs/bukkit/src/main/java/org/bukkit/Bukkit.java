package org.bukkit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for the Bukkit API's static entry point (the API is not served): only the members the
 * plug-in calls, backed by the stand-in server's state.
 */
public final class Bukkit {
    static final Map<String, Player> PLAYERS = new ConcurrentHashMap<>();
    static final StandInServer.Scheduler SCHEDULER = new StandInServer.Scheduler();
    static final StandInServer.Plugins PLUGIN_MANAGER = new StandInServer.Plugins();
    private static final ConsoleCommandSender CONSOLE = new ConsoleCommandSender() {
        public void sendMessage(String message) { StandInServer.print(message); }
        public boolean hasPermission(String permission) { return true; }
        public String getName() { return "CONSOLE"; }
    };

    public static BukkitScheduler getScheduler() {
        return SCHEDULER;
    }

    public static PluginManager getPluginManager() {
        return PLUGIN_MANAGER;
    }

    public static ConsoleCommandSender getConsoleSender() {
        return CONSOLE;
    }

    public static Player getPlayerExact(String name) {
        return PLAYERS.get(name);
    }

    public static int broadcastMessage(String message) {
        StandInServer.print("[Broadcast] " + message);
        return PLAYERS.size();
    }

    /** The stand-in's setting: the system property online-mode. */
    public static boolean getOnlineMode() {
        return Boolean.getBoolean("online-mode");
    }
}

package mc.chronantivpn.hu.utils;

import java.util.function.Consumer;

import mc.chronantivpn.hu.createconf.CacheConf;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;

/**
 * Runs tasks and sends messages on whichever platform loaded the plugin: Bukkit when its API is
 * present, the BungeeCord proxy otherwise. The plugin and the users are held as Object and cast
 * inside each platform's branch, so the class loads where the other platform's types are missing.
 */
public class PlatformUtils {
    private static final boolean CHECK_BUKKIT = StartUtils.checkPlatform("org.bukkit.Bukkit");

    private final Object plugin;

    public PlatformUtils(final Object plugin) {
        this.plugin = plugin;
    }

    // Returns whether the task was handed to the scheduler.
    public boolean runTaskAsynchronously(final Runnable task) {
        try {
            if (CHECK_BUKKIT)
                Bukkit.getScheduler().runTaskAsynchronously((org.bukkit.plugin.Plugin) plugin, task);
            else
                ProxyServer.getInstance().getScheduler().runAsync((net.md_5.bungee.api.plugin.Plugin) plugin, task);
            return true;
        } catch (final RuntimeException ex) {
            sendError("&cError! &cThe task could not be started!", ex);
            return false;
        }
    }

    // On Bukkit with checkSynchronously the consumer runs on the main thread, else right here.
    public <T> void callback(final Consumer<T> consumer, final T value, final boolean checkSynchronously) {
        if (CHECK_BUKKIT && checkSynchronously)
            Bukkit.getScheduler().runTask((org.bukkit.plugin.Plugin) plugin, () -> consumer.accept(value));
        else
            consumer.accept(value);
    }

    // Sends the message, with its & colour codes translated, to the user or to the console when null.
    public void sendError(final Object user, final String message) {
        if (CHECK_BUKKIT) {
            final String text = org.bukkit.ChatColor.translateAlternateColorCodes('&', message);
            if (user == null)
                Bukkit.getConsoleSender().sendMessage(text);
            else
                ((org.bukkit.command.CommandSender) user).sendMessage(text);
        } else {
            final BaseComponent[] text = TextComponent.fromLegacyText(net.md_5.bungee.api.ChatColor.translateAlternateColorCodes('&', message));
            if (user == null)
                ProxyServer.getInstance().getConsole().sendMessage(text);
            else
                ((net.md_5.bungee.api.CommandSender) user).sendMessage(text);
        }
    }

    public void sendError(final String message) {
        sendError(null, message);
    }

    public void sendError(final String message, final Exception ex) {
        sendError(null, message + " &7(" + ex + ")");
    }

    // True on Bukkit, false on the proxy.
    public boolean getPlatform() {
        return CHECK_BUKKIT;
    }

    // Checks whether the value is the UNKNOWN marker, or null when checkNull is set.
    public boolean checkUnknown(final String value, final boolean checkNull) {
        return (checkNull && value == null) || CacheConf.UNKNOWN.equals(value);
    }
}

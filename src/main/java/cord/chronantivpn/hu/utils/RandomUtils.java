/*
 * Wraps the proxy calls the blacklist commands need: permission checks, message sending, reason
 * joining, player look-up, kicks and broadcasts. Messages go out at once on the calling thread.
 * Kicks and broadcasts pass through text, which turns & codes into components.
 */
package cord.chronantivpn.hu.utils;

import java.util.Arrays;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.PlatformUtils;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Sender, player and message helpers for the proxy commands. Messages take & colour codes.
 */
public class RandomUtils {
    private final PlatformUtils PlatformUtils;

    public RandomUtils(final PlatformUtils PlatformUtils) {
        this.PlatformUtils = PlatformUtils;
    }

    public boolean hasPermission(final CommandSender sender, final String permission) {
        return sender.hasPermission(permission);
    }

    public void sendUser(final CommandSender sender, final String message) {
        PlatformUtils.sendError(sender, message);
    }

    // The words from the index on, or UNKNOWN when there are none.
    public String getReason(final int index, final String[] split) {
        // Example: split [add, bob, vpn, use] with index 2 gives "vpn use"; index 4 gives UNKNOWN.
        return index < split.length ? String.join(" ", Arrays.copyOfRange(split, index, split.length)) : CacheConf.UNKNOWN;
    }

    public ProxiedPlayer getUser(final String username) {
        // Null when no such player is on the proxy, which disconnect allows for.
        return ProxyServer.getInstance().getPlayer(username);
    }

    public void disconnect(final ProxiedPlayer user, final String reason) {
        if (user != null)
            user.disconnect(text(reason));
    }

    public void broadcast(final String message) {
        ProxyServer.getInstance().broadcast(text(message));
    }

    public String getName(final CommandSender sender) {
        return sender.getName();
    }

    private static BaseComponent[] text(final String message) {
        // Colour codes are translated before the legacy text is split into components.
        return TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', message));
    }
}

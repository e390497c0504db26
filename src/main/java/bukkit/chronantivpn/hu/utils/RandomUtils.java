package bukkit.chronantivpn.hu.utils;

import java.util.Arrays;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.PlatformUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Sender, player and message helpers for the Bukkit commands. Messages take & colour codes; with
 * checkSynchronously they are sent on the main thread.
 */
public class RandomUtils {
    private final PlatformUtils PlatformUtils;

    public RandomUtils(final PlatformUtils PlatformUtils) {
        this.PlatformUtils = PlatformUtils;
    }

    public boolean hasPermission(final CommandSender sender, final String permission) {
        return sender.hasPermission(permission);
    }

    public void sendUser(final CommandSender sender, final String message, final boolean checkSynchronously) {
        PlatformUtils.callback(text -> PlatformUtils.sendError(sender, text), message, checkSynchronously);
    }

    // The words from the index on, or UNKNOWN when there are none.
    public String getReason(final int index, final String[] split) {
        return index < split.length ? String.join(" ", Arrays.copyOfRange(split, index, split.length)) : CacheConf.UNKNOWN;
    }

    public Player getUser(final String username) {
        return Bukkit.getPlayerExact(username);
    }

    public void disconnect(final Player user, final String reason) {
        if (user != null)
            user.kickPlayer(ChatColor.translateAlternateColorCodes('&', reason));
    }

    public void broadcast(final String message, final boolean checkSynchronously) {
        PlatformUtils.callback(Bukkit::broadcastMessage, ChatColor.translateAlternateColorCodes('&', message), checkSynchronously);
    }

    public String getName(final CommandSender sender) {
        return sender.getName();
    }
}

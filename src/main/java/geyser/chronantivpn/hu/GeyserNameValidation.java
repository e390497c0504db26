/*
 * Forwards Bedrock name handling to the Bukkit or proxy variant, using platform checks made once
 * at class load. When Geyser is absent, it returns the name as is, an empty prefix, or false.
 */
package geyser.chronantivpn.hu;

import mc.chronantivpn.hu.utils.StartUtils;

import net.md_5.bungee.api.connection.ProxiedPlayer;

import org.bukkit.entity.Player;

public class GeyserNameValidation {
    /**
     * The Geyser flag is tested first in every method, so without Geyser neither platform class is
     * loaded and their initializers, which call GeyserApi, never run.
     */
    private static final boolean CHECK_GEYSER = StartUtils.checkPlatform("org.geysermc.geyser.api.GeyserApi");
    private static final boolean CHECK_BUKKIT = StartUtils.checkPlatform("org.bukkit.Bukkit");

    // Get the Bedrock username without the prefix
    public static String getUsername(String username, boolean checkOnlineOrOffline) {
        return CHECK_GEYSER
                ? (CHECK_BUKKIT
                    ? BukkitNameValidation.getUsername(username, checkOnlineOrOffline)
                    : CordNameValidation.getUsername(username, checkOnlineOrOffline)
                  )
                : username;
    }

    // Returns the Bedrock username prefix.
    public static String getUsernamePrefix() {
        // This returns an empty string when Geyser is absent, whereas the platform classes may
        // return null when no prefix is set.
        return CHECK_GEYSER
                ? (CHECK_BUKKIT
                    ? BukkitNameValidation.getUsernamePrefix()
                    : CordNameValidation.getUsernamePrefix()
                  )
                : "";
    }

    public static boolean checkBedrock(Player user) {
        return CHECK_GEYSER && BukkitNameValidation.checkBedrock(user);
    }

    public static boolean checkBedrock(ProxiedPlayer user) {
        return CHECK_GEYSER && CordNameValidation.checkBedrock(user);
    }

    public static boolean checkPlatform() {
        return CHECK_GEYSER;
    }
}

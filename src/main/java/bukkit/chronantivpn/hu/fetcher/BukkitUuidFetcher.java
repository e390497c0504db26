package bukkit.chronantivpn.hu.fetcher;

import bukkit.chronantivpn.hu.Main;

import org.bukkit.entity.Player;

public class BukkitUuidFetcher {
    // The UUID of the connected player.
    public static String getOnlineUuid(final Object user) {
        return ((Player) user).getUniqueId().toString();
    }

    // The profile service's id for the name, through the plugin's UuidFetcher.
    public static String handleGenerateOnlineUuid(final String username) {
        return Main.getInstance().getUuidFetcher().getProfileUuid(username);
    }
}

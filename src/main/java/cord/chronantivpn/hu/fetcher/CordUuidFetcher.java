package cord.chronantivpn.hu.fetcher;

import cord.chronantivpn.hu.Main;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class CordUuidFetcher {
    // The UUID of the connected player.
    public static String getOnlineUuid(final Object user) {
        return ((ProxiedPlayer) user).getUniqueId().toString();
    }

    // The profile service's id for the name, through the plugin's UuidFetcher.
    public static String handleGenerateOnlineUuid(final String username) {
        return Main.getInstance().getUuidFetcher().getProfileUuid(username);
    }
}

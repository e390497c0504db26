package cord.chronantivpn.hu.fetcher;

import com.google.gson.JsonParser;

import cord.chronantivpn.hu.Main;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import mc.chronantivpn.hu.createconf.CacheConf;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class CordUuidFetcher {
    // The UUID of the connected player.
    public static String getOnlineUuid(final Object user) {
        return ((ProxiedPlayer) user).getUniqueId().toString();
    }

    // The undashed id that the profile service gives for the name, or UNKNOWN.
    public static String handleGenerateOnlineUuid(final String username) {
        try (Reader reader = new InputStreamReader(new URL(Main.getInstance().getUuidFetcher().getWebsiteUrl(username)).openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject().get("id").getAsString();
        } catch (final Exception ex) {
            return CacheConf.UNKNOWN;
        }
    }
}

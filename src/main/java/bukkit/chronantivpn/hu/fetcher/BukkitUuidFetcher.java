package bukkit.chronantivpn.hu.fetcher;

import bukkit.chronantivpn.hu.Main;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import mc.chronantivpn.hu.createconf.CacheConf;

import org.bukkit.entity.Player;

public class BukkitUuidFetcher {
    // The UUID of the connected player.
    public static String getOnlineUuid(final Object user) {
        return ((Player) user).getUniqueId().toString();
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

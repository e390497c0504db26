/*
 * Strips the Floodgate username prefix from Bedrock player names on a Bukkit server. On first use,
 * the static block fetches the Geyser API and the plugin components, then reads the prefix once
 * from the Floodgate config. getUsername removes the prefix only from names it judges to be
 * Bedrock.
 */
package geyser.chronantivpn.hu;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.createconf.CreateUserdata;
import bukkit.chronantivpn.hu.utils.RandomUtils;

import java.io.File;
import java.util.regex.Pattern;

import mc.chronantivpn.hu.fetcher.UuidFetcher;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.geysermc.geyser.api.GeyserApi;

public class BukkitNameValidation {
    private static String usernamePrefix;

    private static GeyserApi instance;
    private static Main main;
    private static UuidFetcher UuidFetcher;
    private static CreateUserdata CreateUserdata;
    private static RandomUtils RandomUtils;

    static {
        // A throw from here fails class initialization, so every later use of this class throws as
        // well.
        initializeComponents();
        loadUsernamePrefix();
    }


    private static void initializeComponents() {
        instance = GeyserApi.api();
        main = Main.getInstance();
        UuidFetcher = main.getUuidFetcher();
        CreateUserdata = main.getCreateUserdata();
        RandomUtils = main.getRandomUtils();

        if (instance == null
                || main == null
                || UuidFetcher == null
                || CreateUserdata == null
                || RandomUtils == null
        ) {
            throw new NullPointerException("BukkitNameValidation class failed to load!");
        }
    }

    private static void loadUsernamePrefix() {
        final File file = new File("plugins/floodgate/config.yml");
        if (file.exists()) {
            final FileConfiguration conf = YamlConfiguration.loadConfiguration(file);
            // The prefix is kept only when the key holds a string. A missing file or a non-string
            // value leaves it null, and then every prefix check is false.
            usernamePrefix = (conf != null && conf.isSet("username-prefix") && conf.isString("username-prefix")) ? conf.getString("username-prefix") : null;
        } else
            usernamePrefix = null;
    }

    // Get the Bedrock username without the prefix
    static String getUsername(String username, boolean checkOnlineOrOffline) {
        // With the flag set, the connected player for the name is looked up and Geyser judges the
        // player by UUID, and a null player counts as not Bedrock. Without the flag, the name
        // alone is judged by its prefix.
        final boolean CHECK_BEDROCK = checkOnlineOrOffline ? checkBedrock(RandomUtils.getUser(username)) : checkBedrock(username);
        return CHECK_BEDROCK ? removePrefix(username) : username;
    }

    private static String removePrefix(final String username) {
        // The trailing plus quantifies only the last character of the quoted prefix, so with
        // prefix "." the name "..Steve" becomes "Steve". An empty prefix leaves names unchanged.
        return (usernamePrefix != null && !usernamePrefix.isEmpty() && username.startsWith(usernamePrefix)) ? username.replaceFirst("^" + Pattern.quote(usernamePrefix) + "+", "") : username;
    }

    static boolean checkBedrock(Player user) {
        return (user != null && instance.isBedrockPlayer(user.getUniqueId()));
    }

    static boolean checkBedrock(String username) {
        // No empty check is made here, so an empty prefix makes every name count as Bedrock.
        return (usernamePrefix != null && username.startsWith(usernamePrefix));
    }

    // Returns the Bedrock username prefix.
    static String getUsernamePrefix() {
        return usernamePrefix;
    }
}

/*
 * Strips the Floodgate username prefix from Bedrock player names on a BungeeCord-style proxy. The
 * static block resolves the Geyser API and the proxy plugin components, then loads the prefix
 * through the plugin's configuration provider. getUsername removes the prefix only from names
 * judged to be Bedrock, either by Geyser's UUID lookup of the connected ProxiedPlayer or by the
 * prefix itself.
 */
package geyser.chronantivpn.hu;

import cord.chronantivpn.hu.Main;
import cord.chronantivpn.hu.createconf.CreateUserdata;
import cord.chronantivpn.hu.utils.RandomUtils;

import java.io.File;
import java.util.regex.Pattern;

import mc.chronantivpn.hu.fetcher.UuidFetcher;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.config.Configuration;

import org.geysermc.geyser.api.GeyserApi;

public class CordNameValidation {
    private static String usernamePrefix;

    private static GeyserApi instance;
    private static Main main;
    private static UuidFetcher UuidFetcher;
    private static CreateUserdata CreateUserdata;
    private static RandomUtils RandomUtils;

    static {
        // The order matters: loadUsernamePrefix reads main.CONF_PROVIDER, so main must already be
        // assigned by initializeComponents.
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
            // This is thrown inside static initialization, so the class fails to load and every
            // later use of it throws as well.
            throw new NullPointerException("CordNameValidation class failed to load!");
        }
    }

    private static void loadUsernamePrefix() {
        final File file = new File("plugins/floodgate/config.yml");
        if (file.exists()) {
            try {
                final Configuration conf = main.CONF_PROVIDER.load(file);
                // Only the key's presence is checked here, not that its value is a string.
                usernamePrefix = (conf != null && conf.contains("username-prefix")) ? conf.getString("username-prefix") : null;
            } catch (final Exception ex) {
                // Any load or parse error is treated as having no prefix, which makes every prefix
                // check false.
                usernamePrefix = null;
            }
        } else
            usernamePrefix = null;
    }

    // Get the Bedrock username without the prefix
    static String getUsername(String username, boolean checkOnlineOrOffline) {
        // A null player from the lookup counts as not Bedrock, so the name comes back unchanged.
        final boolean CHECK_BEDROCK = checkOnlineOrOffline ? checkBedrock(RandomUtils.getUser(username)) : checkBedrock(username);
        return CHECK_BEDROCK ? removePrefix(username) : username;
    }

    private static String removePrefix(final String username) {
        // Example: prefix "ab" becomes a pattern for "a" followed by one or more "b", so
        // "abbSteve" becomes "Steve".
        return (usernamePrefix != null && !usernamePrefix.isEmpty() && username.startsWith(usernamePrefix)) ? username.replaceFirst("^" + Pattern.quote(usernamePrefix) + "+", "") : username;
    }

    static boolean checkBedrock(ProxiedPlayer user) {
        return (user != null && instance.isBedrockPlayer(user.getUniqueId()));
    }

    static boolean checkBedrock(String username) {
        // An empty prefix matches every name here, though removePrefix then returns the name
        // unchanged.
        return (usernamePrefix != null && username.startsWith(usernamePrefix));
    }

    // Returns the Bedrock username prefix.
    static String getUsernamePrefix() {
        return usernamePrefix;
    }
}

/*
 * Resolves player names to UUID strings and caches them per name. getOfflineUuid validates the
 * name, then uses the UUID of a connected Geyser user, a live cache entry, a platform fetch in
 * online mode, or a name-based offline UUID, in that order. Fetched and generated ids pass length,
 * dashing, format and version checks, and are cached only when resolved. Failures are reported
 * through PlatformUtils.sendError and return CacheConf.UNKNOWN. The asynchronous overload runs the
 * same lookup off-thread and hands its result to a consumer.
 */
package mc.chronantivpn.hu.fetcher;

import bukkit.chronantivpn.hu.fetcher.BukkitUuidFetcher;

import com.google.common.base.Charsets;
import com.google.gson.JsonParser;

import cord.chronantivpn.hu.fetcher.CordUuidFetcher;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.regex.PatternSyntaxException;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.CacheUtils;
import mc.chronantivpn.hu.utils.PlatformUtils;
import mc.chronantivpn.hu.utils.ShutdownUtils;
import mc.chronantivpn.hu.utils.StartUtils;

public class UuidFetcher {
    private final PlatformUtils PlatformUtils;
    private final Boolean online_mode;

    private final boolean CHECK_GEYSER;
    private final boolean CHECK_BUKKIT;

    /**
     * Maps each name to its cached UUID. Expired entries count as absent but stay in the map until
     * a new value for the name replaces them.
     */
    private final ConcurrentHashMap<String, CacheUtils<String>> cacheUuid;


    public UuidFetcher(final PlatformUtils PlatformUtils, final Boolean online_mode) {
        this.PlatformUtils = PlatformUtils;
        // online_mode is assigned inside the condition, so it is set only when PlatformUtils is
        // non-null. On either null, the plugin is shut down before the throw.
        if (this.PlatformUtils == null
                || (this.online_mode = online_mode) == null
        ) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("UuidFetcher class failed to load!");
        }
        cacheUuid = new ConcurrentHashMap<>();

        CHECK_GEYSER = StartUtils.checkPlatform("org.geysermc.geyser.api.GeyserApi");
        CHECK_BUKKIT = StartUtils.checkPlatform("org.bukkit.Bukkit");
    }


    public String getWebsiteUrl(final String username) {
        final StringBuilder sb = new StringBuilder();
        sb.append(CacheConf.PROFILE_SERVICE_URL);
        // The name is appended unencoded, directly after the configured base URL.
        sb.append(username);
        return sb.toString();
    }


    // The undashed id that the profile service gives for the name, or UNKNOWN.
    public String getProfileUuid(final String username) {
        // Any failure, such as a network error, a non-JSON reply, or a reply without an id field,
        // lands in the catch and yields UNKNOWN.
        try (Reader reader = new InputStreamReader(new URL(getWebsiteUrl(username)).openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject().get("id").getAsString();
        } catch (final Exception ex) {
            return CacheConf.UNKNOWN;
        }
    }


    public boolean getOfflineUuid(final Object user, final String username, final boolean checkUsername, final Consumer<String> consumer, final boolean checkSynchronously) {
        // A null name returns false without scheduling anything. Otherwise the result is whatever
        // runTaskAsynchronously reports, and the consumer gets the UUID later through
        // PlatformUtils.callback.
        return username != null
               && PlatformUtils.runTaskAsynchronously(() -> PlatformUtils.callback(consumer, getOfflineUuid(user, username, checkUsername), checkSynchronously));
    }


    // Checks if the name is valid and returns the corresponding UUID.
    public String getOfflineUuid(final Object user, final String username, final boolean checkUsername) {
        // isValidName gets a null user, so its errors go to no player. The cache is consulted only
        // after the Geyser branch, so a given Geyser user is always resolved afresh.
        if (checkUsername && !isValidName(null, username))
            return CacheConf.UNKNOWN;

        // Geyser is present and a user is given: take the UUID of the connected user.
        if (CHECK_GEYSER && user != null)
            return getOnlineUuid(user);

        // Check if the UUID of the username is already cached.
        else if (isUuidCached(username))
            return getCachedUuid(username);

        // Fetch the UUID in online mode.
        else if (online_mode)
            return handleOnlineMode(username);

        // Get an offline user's UUID.
        else
            return handleOfflineMode(username);
    }


    public String getOnlineUuid(final Object user) {
        // A false CHECK_BUKKIT means any non-Bukkit platform, which is routed to the proxy
        // fetcher.
        return CHECK_BUKKIT
                ? BukkitUuidFetcher.getOnlineUuid(user)
                : CordUuidFetcher.getOnlineUuid(user);
    }

    public boolean isValidName(final Object user, final String username) {
        // The blank check runs first, and length is then measured on the untrimmed name. For
        // example, "ab" fails the range of 3 to 16, while "Steve!" passes length but fails the
        // pattern.
        if (username == null || username.trim().isEmpty()) {
            PlatformUtils.sendError(user, CacheConf.USERNAME_CANNOT_BE_NULL_OR_EMPTY);
            return false;
        }

        final int usernameSize = username.length();
        if (usernameSize < 3 || usernameSize > 16) {
            PlatformUtils.sendError(user, CacheConf.YOUR_USERNAME_SIZE_IS_INVALID);
            return false;
        }
        // Only letters, digits and underscores are allowed.
        if (!username.matches("[a-zA-Z0-9_]+")) {
            PlatformUtils.sendError(user, CacheConf.USERNAME_CANNOT_CONTAIN_SPECIAL_CHARACTERS);
            return false;
        }
        return true;
    }


    private boolean isUuidCached(final String username) {
        final CacheUtils<String> saveUuid = cacheUuid.get(username);
        return (saveUuid != null && !saveUuid.isExpiration());
    }


    private String getCachedUuid(final String username) {
        // Precondition: isUuidCached returned true for this name. Otherwise get returns null and
        // this line throws NullPointerException.
        return cacheUuid.get(username).getValue();
    }


    public String getValidUuid(String uuid, final int size, final int version, final boolean format) {
        // Example: a 32-character online id passes checkSize. formatUuid dashes it to 8-4-4-4-12,
        // which is 36 characters, and isValidUuid then checks the layout and requires version 4.
        // Any failed step returns UNKNOWN.
        if (checkSize(uuid, size)) {
            if (format) {
                try { uuid = formatUuid(uuid); }
                catch (final PatternSyntaxException ex) {
                    PlatformUtils.sendError(
                            null,
                            "&cError! &cUUID format failed!"
                    );
                    return CacheConf.UNKNOWN;
                }
            }
            if (isValidUuid(uuid, version))
                return uuid;
        }
        return CacheConf.UNKNOWN;
    }


    // Validates the UUID and caches it for the username.
    private String get(final String username, String uuid, final int size, final int version, final boolean format) {
        uuid = getValidUuid(uuid, size, version, format);
        // UNKNOWN is never cached, so a failed lookup is tried again on the next call.
        if (!isUnresolved(uuid)) saveOfflineUuid(username, uuid);
        return uuid;
    }


    private String handleOfflineMode(final String username) {
        // nameUUIDFromBytes already yields the dashed 36-character form with version 3, so no
        // formatting is asked for.
        return get(username, handleGenerateOfflineUuid(username), 36, 3, false);
    }


    private String handleOnlineMode(final String username) {
        // The platform fetch must return the 32-character undashed form, which is then dashed and
        // must be version 4.
        return get(username, handleGenerateOnlineUuid(username), 32, 4, true);
    }


    private boolean checkSize(final String uuid, final int size) {
        if (uuid == null || uuid.trim().isEmpty()) {
            PlatformUtils.sendError("&cError! &cUUID cannot be null!");
            return false;
        }
        // Unresolved markers are caught before the length test, so they get their own message.
        if (isUnresolved(uuid)) {
            PlatformUtils.sendError("&cError! &cUnknown UUID creation!");
            return false;
        }
        if (uuid.length() != size) {
            final StringBuilder sb = new StringBuilder();
            sb.append("&cError! &cThe size of UUID must be ");
            sb.append(size);
            sb.append(" characters!");
            PlatformUtils.sendError(sb.toString());
            return false;
        }
        return true;
    }

    private boolean isValidUuid(final String uuid, final int version) {
        // \w also admits underscores and non-hex letters, so UUID.fromString rejects those through
        // the caught IllegalArgumentException.
        if (!isValidUuidFormat(uuid)) {
            PlatformUtils.sendError("&cError! &cInvalid UUID format!");
            return false;
        }
        try {
            final UUID id = UUID.fromString(uuid);
            if (id.version() != version) {
                PlatformUtils.sendError("&cError! &cIncorrect UUID version!");
                return false;
            }
        } catch (final IllegalArgumentException ex) {
            PlatformUtils.sendError("&cError! &cUUID format is incorrect!", ex);
            return false;
        }
        return true;
    }


    private boolean isValidUuidFormat(final String uuid) {
        try { return uuid.matches("\\w{8}-\\w{4}-\\w{4}-\\w{4}-\\w{12}"); }
        catch (final PatternSyntaxException ex) {
            PlatformUtils.sendError(
                    null,
                    "&cError! &cUUID format check failed!"
            );
            return false;
        }
    }

    private String formatUuid(final String uuid) throws PatternSyntaxException {
        // Only a run of 32 word characters is rewritten. Any other input comes back unchanged and
        // then fails the format check.
        return uuid.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5");
    }

    private String handleGenerateOnlineUuid(final String username) {
        return PlatformUtils.getPlatform()
                ? BukkitUuidFetcher.handleGenerateOnlineUuid(username)
                : CordUuidFetcher.handleGenerateOnlineUuid(username);
    }


    private String handleGenerateOfflineUuid(final String username) {
        final UUID offlineRealUuid;
        // Hashing "OfflinePlayer:" plus the name into a version 3 UUID is the well-known scheme
        // that offline-mode Minecraft servers use.
        try { offlineRealUuid = UUID.nameUUIDFromBytes(new StringBuilder().append("OfflinePlayer:").append(username).toString().getBytes(Charsets.UTF_8)); }
        catch (final IllegalArgumentException ex) {
            PlatformUtils.sendError(
                    "&cError! &cThe UUID creation failed!",
                    ex
            );
            return CacheConf.UNKNOWN;
        }
        return offlineRealUuid.toString();
    }


    private void saveOfflineUuid(final String username, final String uuid) {
        if (username == null || uuid == null) {
            PlatformUtils.sendError("&cError! &cUUID or username cannot be null!");
            return;
        }
        // A live entry is kept. The clash is reported with both values and the expiry, and the new
        // id is discarded.
        if (isUuidCached(username)) {
            final StringBuilder sb = new StringBuilder();
            sb.append("&cError! &5");
            sb.append(username);
            sb.append(" &cUUID has been saved already!");
            sb.append("\n&f &8» &fCached UUID: &b");
            sb.append(getCachedUuid(username));
            sb.append("\n&f &8» &fUncached UUID: &b");
            sb.append(uuid);
            sb.append("\n&f &8» &fExpiration: &b");
            sb.append(cacheUuid.get(username).getExpirationFormatted());
            PlatformUtils.sendError(sb.toString());
            return;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("&8[&3»&8] &fUUID &b'");
        sb.append(uuid);
        sb.append("' &ffor value &b'");
        sb.append(username);
        sb.append("' &fretrieved and cached successfully!");
        // The success notice also goes through sendError, and the entry is stored only after the
        // notice is sent.
        PlatformUtils.sendError(sb.toString());
        cacheUuid.put(username, new CacheUtils<>(uuid));
    }


    public boolean isUnresolved(final String uuid) {
        // Every resolved-or-not test in this class goes through here, so this decides what counts
        // as a failed lookup.
        return PlatformUtils.checkUnknown(uuid, true);
    }
}

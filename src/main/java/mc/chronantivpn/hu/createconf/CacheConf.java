package mc.chronantivpn.hu.createconf;

import java.util.function.Function;

/**
 * The settings and messages of config.yml, loaded by both Mains through {@link #load}. Messages
 * keep their & colour codes and the %...% placeholders that the callers replace.
 */
public class CacheConf {
    public static String YOU_DO_NOT_HAVE_ACCESS_TO_THIS_COMMAND;
    public static String BLACKLIST_HELP;
    public static String YOU_ENTERED_THE_COMMAND_INCORRECTLY;
    public static String UUID_DATA_RETRIEVAL_STARTED;
    public static String THE_RETRIEVAL_OF_THE_UUID_WAS_UNSUCCESSFUL;
    public static String ADDED_TO_THE_BLACKLIST;
    public static String ADDED_TO_THE_BLACKLIST_BECAUSE_OF_THEM;
    public static String USER_IS_NOT_ON_THE_BLACKLIST;
    public static String REMOVED_TO_THE_BLACKLIST;
    public static String REMOVED_TO_THE_BLACKLIST_BECAUSE_OF_THEM;
    public static String BLACKLIST_DATA_RETRIEVAL;
    public static String ON_THE_BLACKLIST;
    public static String USERNAME_CANNOT_BE_NULL_OR_EMPTY;
    public static String YOUR_USERNAME_SIZE_IS_INVALID;
    public static String USERNAME_CANNOT_CONTAIN_SPECIAL_CHARACTERS;
    public static String UNKNOWN;
    public static boolean LOCALHOST;
    public static String PROFILE_SERVICE_URL;
    public static boolean DATABASE_ENABLED;
    public static String DATABASE_URL;
    public static String DATABASE_USERNAME;
    public static String DATABASE_PASSWORD;

    // The function reads a dotted path of the loaded config.yml on either platform.
    public static void load(final Function<String, Object> conf) {
        UNKNOWN = string(conf, "unknown");
        LOCALHOST = Boolean.parseBoolean(string(conf, "localhost"));
        PROFILE_SERVICE_URL = string(conf, "profile-service-url");
        DATABASE_ENABLED = Boolean.parseBoolean(string(conf, "database.enabled"));
        DATABASE_URL = string(conf, "database.url");
        DATABASE_USERNAME = string(conf, "database.username");
        DATABASE_PASSWORD = string(conf, "database.password");
        YOU_DO_NOT_HAVE_ACCESS_TO_THIS_COMMAND = string(conf, "messages.you-do-not-have-access-to-this-command");
        BLACKLIST_HELP = string(conf, "messages.blacklist-help");
        YOU_ENTERED_THE_COMMAND_INCORRECTLY = string(conf, "messages.you-entered-the-command-incorrectly");
        UUID_DATA_RETRIEVAL_STARTED = string(conf, "messages.uuid-data-retrieval-started");
        THE_RETRIEVAL_OF_THE_UUID_WAS_UNSUCCESSFUL = string(conf, "messages.the-retrieval-of-the-uuid-was-unsuccessful");
        ADDED_TO_THE_BLACKLIST = string(conf, "messages.added-to-the-blacklist");
        ADDED_TO_THE_BLACKLIST_BECAUSE_OF_THEM = string(conf, "messages.added-to-the-blacklist-because-of-them");
        USER_IS_NOT_ON_THE_BLACKLIST = string(conf, "messages.user-is-not-on-the-blacklist");
        REMOVED_TO_THE_BLACKLIST = string(conf, "messages.removed-to-the-blacklist");
        REMOVED_TO_THE_BLACKLIST_BECAUSE_OF_THEM = string(conf, "messages.removed-to-the-blacklist-because-of-them");
        BLACKLIST_DATA_RETRIEVAL = string(conf, "messages.blacklist-data-retrieval");
        ON_THE_BLACKLIST = string(conf, "messages.on-the-blacklist");
        USERNAME_CANNOT_BE_NULL_OR_EMPTY = string(conf, "messages.username-cannot-be-null-or-empty");
        YOUR_USERNAME_SIZE_IS_INVALID = string(conf, "messages.your-username-size-is-invalid");
        USERNAME_CANNOT_CONTAIN_SPECIAL_CHARACTERS = string(conf, "messages.username-cannot-contain-special-characters");
    }

    private static String string(final Function<String, Object> conf, final String path) {
        return String.valueOf(conf.apply(path));
    }
}

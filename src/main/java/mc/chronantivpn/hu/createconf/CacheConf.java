package mc.chronantivpn.hu.createconf;

import java.lang.reflect.Field;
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

    // Each field takes the config.yml key of its name in lower case with "-" for "_"; the
    // function reads a key of the loaded config.yml on either platform.
    public static void load(final Function<String, Object> conf) {
        for (final Field field : CacheConf.class.getFields()) {
            final String value = String.valueOf(conf.apply(field.getName().toLowerCase().replace('_', '-')));
            try {
                field.set(null, field.getType() == boolean.class ? Boolean.parseBoolean(value) : value);
            } catch (final IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }
}

package cord.chronantivpn.hu.createconf;

import cord.chronantivpn.hu.Main;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.PlatformUtils;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;

/**
 * The userdata file, userdata.yml in the data folder: each blacklisted username with its uuid,
 * its addresses and the reason. Used while the database is not connected, and for the names and
 * addresses of tab completion. The work runs off the main thread, one task at a time.
 */
public class CreateUserdata {
    private final PlatformUtils PlatformUtils;
    private final ConfigurationProvider CONF_PROVIDER;
    private final File file;
    private Configuration userdata = new Configuration();

    public CreateUserdata(final Main main, final PlatformUtils PlatformUtils) {
        this.PlatformUtils = PlatformUtils;
        CONF_PROVIDER = main.CONF_PROVIDER;
        file = new File(main.getDataFolder(), "userdata.yml");
        try {
            file.createNewFile();
            userdata = CONF_PROVIDER.load(file);
        } catch (final IOException ex) {
            PlatformUtils.sendError("&cError! &cThe userdata file could not be loaded!", ex);
        }
    }

    public Configuration getUserdata() {
        return userdata;
    }

    // The typed address is added to the entry's addresses only when checkAddressBlocked is set.
    public boolean userdataCreate(final Configuration conf, final String username, final String uuid, final String address, final String reason, final boolean checkAddressBlocked, final Consumer<Boolean> consumer) {
        return run(() -> {
            final List<String> addresses = conf.getStringList(username + ".addresses");
            if (checkAddressBlocked && !addresses.contains(address))
                addresses.add(address);
            conf.set(username + ".uuid", uuid);
            conf.set(username + ".addresses", addresses);
            conf.set(username + ".reason", reason);
            return save(conf);
        }, consumer);
    }

    public boolean avaliableUserdata(final Configuration conf, final String username, final Consumer<Boolean> consumer) {
        return run(() -> conf.contains(username), consumer);
    }

    public boolean userdataClear(final Configuration conf, final String username, final Consumer<Boolean> consumer) {
        return run(() -> {
            conf.set(username, null);
            return save(conf);
        }, consumer);
    }

    // The consumer gets the blacklisted usernames, separated by commas.
    public boolean getBlacklist(final Consumer<String> consumer) {
        return run(() -> String.join(", ", userdata.getKeys()), consumer);
    }

    // The consumer gets [flag, username, uuid, address, reason]; only [0] = "false" when not found.
    public boolean getUserdata(final String username, final Consumer<String[]> consumer) {
        return run(() -> {
            if (!userdata.contains(username))
                return new String[] {"false"};
            final List<String> addresses = userdata.getStringList(username + ".addresses");
            return new String[] {"true", username, userdata.getString(username + ".uuid"),
                    addresses.isEmpty() ? CacheConf.UNKNOWN : String.join(", ", addresses), userdata.getString(username + ".reason")};
        }, consumer);
    }

    // Each entry's addresses.
    public synchronized List<List<String>> getAddresses() {
        final List<List<String>> addresses = new ArrayList<>();
        userdata.getKeys().forEach(username -> addresses.add(userdata.getStringList(username + ".addresses")));
        return addresses;
    }

    public synchronized List<String> getUsernames() {
        return new ArrayList<>(userdata.getKeys());
    }

    private boolean save(final Configuration conf) {
        try {
            CONF_PROVIDER.save(conf, file);
            return true;
        } catch (final IOException ex) {
            PlatformUtils.sendError("&cError! &cThe userdata file could not be saved!", ex);
            return false;
        }
    }

    private <T> boolean run(final Supplier<T> task, final Consumer<T> consumer) {
        return PlatformUtils.runTaskAsynchronously(() -> {
            final T value;
            synchronized (this) {
                value = task.get();
            }
            PlatformUtils.callback(consumer, value, false);
        });
    }
}

/*
 * Keeps userdata.yml loaded in one FileConfiguration and reads or changes it through small tasks.
 * Each public method wraps its work in run, which schedules it off the main thread, runs it under
 * this object's lock and passes the result to the consumer. The boolean returned only says whether
 * the task was scheduled; when it is false the consumer is never called. Writing methods end with
 * save, which writes the configuration passed in to userdata.yml.
 */
package bukkit.chronantivpn.hu.createconf;

import bukkit.chronantivpn.hu.Main;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.PlatformUtils;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The userdata file, userdata.yml in the data folder: each blacklisted username with its uuid,
 * its addresses and the reason. Used while the database is not connected. The work runs off the
 * main thread, one task at a time; results come back through PlatformUtils.callback.
 */
public class CreateUserdata {
    private final PlatformUtils PlatformUtils;
    private final File file;
    private final FileConfiguration userdata;

    public CreateUserdata(final Main main, final PlatformUtils PlatformUtils) {
        this.PlatformUtils = PlatformUtils;
        file = new File(main.getDataFolder(), "userdata.yml");
        try {
            // Creates the file only when it is missing; an existing file is left untouched.
            file.createNewFile();
        } catch (final IOException ex) {
            PlatformUtils.sendError("&cError! &cThe userdata file could not be created!", ex);
        }
        // Loaded even after a failed create, so the field is set either way.
        userdata = YamlConfiguration.loadConfiguration(file);
    }

    public FileConfiguration getUserdata() {
        return userdata;
    }

    // The typed address is added to the entry's addresses only when checkAddressBlocked is set.
    public boolean userdataCreate(final FileConfiguration conf, final String username, final String uuid, final String address, final String reason, final boolean checkAddressBlocked, final Consumer<Boolean> consumer, final boolean checkSynchronously) {
        return run(() -> {
            final List<String> addresses = conf.getStringList(username + ".addresses");
            if (checkAddressBlocked && !addresses.contains(address))
                addresses.add(address);
            conf.set(username + ".uuid", uuid);
            conf.set(username + ".addresses", addresses);
            conf.set(username + ".reason", reason);
            return save(conf);
        }, consumer, checkSynchronously);
    }

    public boolean avaliableUserdata(final FileConfiguration conf, final String username, final Consumer<Boolean> consumer, final boolean checkSynchronously) {
        return run(() -> conf.contains(username), consumer, checkSynchronously);
    }

    public boolean userdataClear(final FileConfiguration conf, final String username, final Consumer<Boolean> consumer, final boolean checkSynchronously) {
        return run(() -> {
            // Setting the username key to null drops the whole entry; the result is save's, so it
            // is true even when the name was not there.
            conf.set(username, null);
            return save(conf);
        }, consumer, checkSynchronously);
    }

    // The consumer gets the blacklisted usernames, separated by commas.
    public boolean getBlacklist(final Consumer<String> consumer, final boolean checkSynchronously) {
        // Only the top-level keys, the usernames, are joined; an empty file gives an empty string.
        return run(() -> String.join(", ", userdata.getKeys(false)), consumer, checkSynchronously);
    }

    // The consumer gets [flag, username, uuid, address, reason]; only [0] = "false" when not found.
    public boolean getUserdata(final String username, final Consumer<String[]> consumer, final boolean checkSynchronously) {
        return run(() -> {
            if (!userdata.contains(username))
                return new String[] {"false"};
            final List<String> addresses = userdata.getStringList(username + ".addresses");
            // An entry with no stored addresses shows UNKNOWN in place of the list.
            return new String[] {"true", username, userdata.getString(username + ".uuid"),
                    addresses.isEmpty() ? CacheConf.UNKNOWN : String.join(", ", addresses), userdata.getString(username + ".reason")};
        }, consumer, checkSynchronously);
    }

    private boolean save(final FileConfiguration conf) {
        try {
            conf.save(file);
            return true;
        } catch (final IOException ex) {
            PlatformUtils.sendError("&cError! &cThe userdata file could not be saved!", ex);
            return false;
        }
    }

    private <T> boolean run(final Supplier<T> task, final Consumer<T> consumer, final boolean checkSynchronously) {
        return PlatformUtils.runTaskAsynchronously(() -> {
            final T value;
            // The lock keeps tasks on different scheduler threads from reading, changing or saving
            // the configuration at the same time.
            synchronized (this) {
                value = task.get();
            }
            // Runs outside the lock, so a slow consumer does not hold up the next task.
            PlatformUtils.callback(consumer, value, checkSynchronously);
        });
    }
}

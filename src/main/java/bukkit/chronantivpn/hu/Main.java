/*
 * Brings the plugin up on a Bukkit server and holds its services for the rest of the code.
 * onEnable publishes the static instance, loads config.yml into CacheConf, then builds one shared
 * PlatformUtils and hands it to every service before registering the blacklist command. onDisable
 * closes the database connection.
 */
package bukkit.chronantivpn.hu;

import bukkit.chronantivpn.hu.commands.BlacklistCommands;
import bukkit.chronantivpn.hu.createconf.CreateUserdata;
import bukkit.chronantivpn.hu.utils.RandomUtils;

import mc.chronantivpn.hu.checker.IPChecker;
import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.database.SQLDatabase;
import mc.chronantivpn.hu.fetcher.UuidFetcher;
import mc.chronantivpn.hu.utils.PlatformUtils;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin on a Bukkit server, started through plugin.yml.
 */
public class Main extends JavaPlugin {
    private static Main instance;

    private CreateUserdata CreateUserdata;
    private IPChecker IPChecker;
    private UuidFetcher UuidFetcher;
    private RandomUtils RandomUtils;
    private SQLDatabase SQLDatabase;

    @Override
    public void onEnable() {
        // Set first, so static helpers that reach the plugin through getInstance find it while the
        // services are being built.
        instance = this;
        saveDefaultConfig();
        // CacheConf must be filled before the services are built, since SQLDatabase reads the
        // database settings in its constructor.
        CacheConf.load(getConfig()::get);

        final PlatformUtils PlatformUtils = new PlatformUtils(this);
        UuidFetcher = new UuidFetcher(PlatformUtils, Bukkit.getOnlineMode());
        CreateUserdata = new CreateUserdata(this, PlatformUtils);
        RandomUtils = new RandomUtils(PlatformUtils);
        IPChecker = new IPChecker(PlatformUtils);
        SQLDatabase = new SQLDatabase(PlatformUtils);
        getCommand("blacklist").setExecutor(new BlacklistCommands(this));
    }

    @Override
    public void onDisable() {
        // Null when onEnable stopped before the database was built.
        if (SQLDatabase != null)
            SQLDatabase.close();
    }

    public static Main getInstance() {
        return instance;
    }

    public CreateUserdata getCreateUserdata() {
        return CreateUserdata;
    }

    public IPChecker getIPChecker() {
        return IPChecker;
    }

    public UuidFetcher getUuidFetcher() {
        return UuidFetcher;
    }

    public RandomUtils getRandomUtils() {
        return RandomUtils;
    }

    public SQLDatabase getSQLDatabase() {
        return SQLDatabase;
    }
}

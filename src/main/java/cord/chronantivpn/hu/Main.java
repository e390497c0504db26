/*
 * Brings the plugin up on a BungeeCord proxy and holds its services for the rest of the code.
 * onEnable publishes the static instance, makes sure config.yml exists and loads it into
 * CacheConf, then builds one shared PlatformUtils, hands it to every service and registers the
 * blacklist command. onDisable closes the database connection.
 */
package cord.chronantivpn.hu;

import cord.chronantivpn.hu.commands.BlacklistCommands;
import cord.chronantivpn.hu.createconf.CreateUserdata;
import cord.chronantivpn.hu.utils.RandomUtils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import mc.chronantivpn.hu.checker.IPChecker;
import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.database.SQLDatabase;
import mc.chronantivpn.hu.fetcher.UuidFetcher;
import mc.chronantivpn.hu.utils.PlatformUtils;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * The plugin on a BungeeCord proxy, started through bungee.yml.
 */
public class Main extends Plugin {
    private static Main instance;

    public final ProxyServer SERVER = ProxyServer.getInstance();
    /**
     * Shared with CreateUserdata, which loads and saves userdata.yml through the same YAML
     * provider.
     */
    public final ConfigurationProvider CONF_PROVIDER = ConfigurationProvider.getProvider(YamlConfiguration.class);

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
        // The default config.yml is written to the data folder once, then loaded from there.
        final File file = new File(getDataFolder(), "config.yml");
        try {
            if (!file.exists()) {
                getDataFolder().mkdirs();
                // The data folder is made first because the copy needs its target folder; the
                // exists check keeps Files.copy from failing on a file that is already there.
                Files.copy(getResourceAsStream("config.yml"), file.toPath());
            }
            CacheConf.load(CONF_PROVIDER.load(file)::get);
        } catch (final IOException ex) {
            // Failing here ends onEnable before any service is built, so the getters stay null.
            throw new UncheckedIOException("config.yml could not be loaded!", ex);
        }

        final PlatformUtils PlatformUtils = new PlatformUtils(this);
        UuidFetcher = new UuidFetcher(PlatformUtils, SERVER.getConfig().isOnlineMode());
        CreateUserdata = new CreateUserdata(this, PlatformUtils);
        RandomUtils = new RandomUtils(PlatformUtils);
        IPChecker = new IPChecker(PlatformUtils);
        // Built after CacheConf.load, since its constructor reads the database settings.
        SQLDatabase = new SQLDatabase(PlatformUtils);
        SERVER.getPluginManager().registerCommand(this, new BlacklistCommands(this, "blacklist"));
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

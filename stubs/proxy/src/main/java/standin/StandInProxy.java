/*
 * Players join from typed lines rather than network connections, and there are no backend servers,
 * so every server, channel and title member throws UnsupportedOperationException.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

/**
 * Stand-in for a BungeeCord proxy, the host program, which is not rebuilt. It hands the jars in
 * plugins/ to the bungeecord-api's own PluginManager (detect, load, enable), runs async tasks on a
 * thread pool, and prints what senders, kicks and broadcasts show as plain text. Typed lines:
 * <pre>
 *   join NAME ADDRESS [bedrock]   connect a player (bedrock: a Floodgate-style UUID)
 *   as NAME COMMAND...            run a command as that player, who has no permissions
 *   tab LINE                      print the completions of a typed command line
 *   COMMAND...                    run a console command
 * </pre>
 * Online mode is the system property online-mode. Members the plug-in never reaches are not served.
 */
public final class StandInProxy extends ProxyServer {
    private final ExecutorService async = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "Async task");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, ProxiedPlayer> players = new ConcurrentHashMap<>();
    private final Logger logger = Logger.getLogger("Proxy");
    private final PluginManager pluginManager = new PluginManager(this);
    private final CommandSender console = sender(CommandSender.class, "CONSOLE", null, null);
    /**
     * Unlike BungeeCord's scheduler, runAsync here returns null instead of a ScheduledTask, and
     * the task cannot be cancelled.
     */
    private final TaskScheduler scheduler = serve(TaskScheduler.class, (method, args) -> {
        async.execute((Runnable) args[1]);
        return null;
    }, "runAsync");
    /**
     * Online mode comes from the online-mode system property, not config.yml, and isLogCommands
     * always answers false.
     */
    private final ProxyConfig config = serve(ProxyConfig.class,
            (method, args) -> method.getName().equals("isOnlineMode") && Boolean.getBoolean("online-mode"), "isOnlineMode", "isLogCommands");

    public static void main(String[] args) throws IOException {
        StandInProxy proxy = start(new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            proxy.run(line);
        }
        proxy.stop();
    }

    public static StandInProxy start(File folder) {
        StandInProxy proxy = new StandInProxy();
        ProxyServer.setInstance(proxy);
        proxy.pluginManager.detectPlugins(folder);
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();
        print("Done: " + proxy.pluginManager.getPlugins().size() + " plug-in(s) enabled");
        return proxy;
    }

    /** Runs one typed line on the calling thread. */
    public void run(String line) {
        String[] words = line.trim().split(" +");
        if (words[0].equals("join") && words.length >= 3) {
            UUID uuid = words.length > 3 && words[3].equals("bedrock")
                    ? new UUID(0, ThreadLocalRandom.current().nextLong())
                    : UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(StandardCharsets.UTF_8));
            // The address always carries port 25565, whereas a real connection reports the
            // client's own source port.
            players.put(words[1], sender(ProxiedPlayer.class, words[1], uuid, new InetSocketAddress(words[2], 25565)));
            print(words[1] + " joined from " + words[2] + " with UUID " + uuid);
        } else if (words[0].equals("as") && words.length >= 3 && players.containsKey(words[1])) {
            dispatch(players.get(words[1]), line.trim().split(" +", 3)[2], null);
        } else if (words[0].equals("tab")) {
            List<String> completions = new ArrayList<>();
            dispatch(console, line.replaceFirst("^\\s*tab ", ""), completions);
            Collections.sort(completions);
            print("Completions: " + completions);
        } else if (!words[0].isEmpty()) {
            dispatch(console, line.trim(), null);
        }
    }

    private void dispatch(CommandSender sender, String line, List<String> completions) {
        if (!pluginManager.dispatchCommand(sender, line.replaceFirst("^/", ""), completions)) {
            print("Unknown command: " + line.split(" ")[0]);
        }
    }

    private static void print(String text) {
        System.out.println(text);
    }

    private static String text(Object message) {
        return message instanceof BaseComponent[] ? BaseComponent.toPlainText((BaseComponent[]) message)
                : message instanceof BaseComponent ? ((BaseComponent) message).toPlainText() : String.valueOf(message);
    }

    private interface Handler {
        Object answer(java.lang.reflect.Method method, Object[] args);
    }

    /** An object of an API interface that answers the named methods and refuses the others. */
    private static <T> T serve(Class<T> type, Handler handler, String... served) {
        List<String> names = List.of(served);
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (object, method, args) -> {
            if (method.getName().equals("hashCode")) {
                return System.identityHashCode(object);
            } else if (method.getName().equals("equals")) {
                return object == args[0];
            } else if (!names.contains(method.getName())) {
                throw new UnsupportedOperationException(method.getName() + " is not served by the proxy stand-in");
            }
            return handler.answer(method, args);
        }));
    }

    /** A connected player, or the console when uuid is null: only the console has permissions. */
    private <T> T sender(Class<T> type, String name, UUID uuid, InetSocketAddress address) {
        return serve(type, (method, args) -> {
            switch (method.getName()) {
                case "getUniqueId": return uuid;
                case "getAddress": case "getSocketAddress": return address;
                // Only the console has permissions here: every player permission check fails,
                // whatever the proxy's permission settings would grant.
                case "hasPermission": return uuid == null;
                case "sendMessage": print((uuid == null ? "" : "[to " + name + "] ") + text(args[args.length - 1])); return null;
                case "disconnect":
                    players.remove(name);
                    print(name + " was kicked: " + text(args[0]));
                    return null;
                default: return name;
            }
        }, "getName", "toString", "getUniqueId", "getAddress", "getSocketAddress", "hasPermission", "sendMessage", "disconnect");
    }

    @Override public String getName() { return "Proxy stand-in"; }
    @Override public String getVersion() { return "1.0"; }
    @Override public Logger getLogger() { return logger; }
    @Override public Collection<ProxiedPlayer> getPlayers() { return players.values(); }
    @Override public ProxiedPlayer getPlayer(String name) { return players.get(name); }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public CommandSender getConsole() { return console; }
    @Override public File getPluginsFolder() { return new File("plugins"); }
    @Override public TaskScheduler getScheduler() { return scheduler; }
    @Override public int getOnlineCount() { return players.size(); }
    @Override public void broadcast(String message) { print("[Broadcast] " + message); }
    @Override public void broadcast(BaseComponent... message) { print("[Broadcast] " + text(message)); }
    @Override public void broadcast(BaseComponent message) { print("[Broadcast] " + text(message)); }
    /**
     * Always empty, unlike a real proxy, whose disabled-commands list comes from its
     * configuration.
     */
    @Override public Collection<String> getDisabledCommands() { return Collections.emptyList(); }
    @Override public ProxyConfig getConfig() { return config; }
    @Override public void stop() { stop("Stopped"); }

    /**
     * Only the plug-ins' onDisable runs here, and players stay listed; a real BungeeCord stop also
     * disconnects every player with the reason and shuts down the proxy.
     */
    @Override
    public void stop(String reason) {
        pluginManager.getPlugins().forEach(plugin -> plugin.onDisable());
        print(reason);
    }

    @Override public String getTranslation(String name, Object... args) { throw unserved(); }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { throw unserved(); }
    @Override public Map<String, ServerInfo> getServers() { throw unserved(); }
    @Override public ServerInfo getServerInfo(String name) { throw unserved(); }
    @Override public ConfigurationAdapter getConfigurationAdapter() { throw unserved(); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw unserved(); }
    @Override public ReconnectHandler getReconnectHandler() { throw unserved(); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { throw unserved(); }
    @Override public void registerChannel(String channel) { throw unserved(); }
    @Override public void unregisterChannel(String channel) { throw unserved(); }
    @Override public Collection<String> getChannels() { throw unserved(); }
    @Override public String getGameVersion() { throw unserved(); }
    @Override public int getProtocolVersion() { throw unserved(); }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw unserved(); }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw unserved(); }
    @Override public Collection<ProxiedPlayer> matchPlayer(String partialName) { throw unserved(); }
    @Override public Title createTitle() { throw unserved(); }
    @Override public Unsafe unsafe() { throw unserved(); }

    private static UnsupportedOperationException unserved() {
        return new UnsupportedOperationException("not served by the proxy stand-in");
    }
}

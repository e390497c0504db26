/*
 * Queues plug-in loading, every typed line and the final stop on one single-thread main executor,
 * so they run in submit order. The Done line therefore prints only after each jar's onEnable has
 * returned or failed. Async tasks go to a separate pool.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Stand-in for a Bukkit server, the host program, which is not rebuilt. It loads each jar in
 * plugins/ by its plugin.yml, runs every typed line on its one main thread, and prints what
 * senders, kicks and broadcasts show, without colour codes. Typed lines:
 * <pre>
 *   join NAME ADDRESS [bedrock]   connect a player (bedrock: a Floodgate-style UUID)
 *   as NAME COMMAND...            run a command as that player, who has no permissions
 *   COMMAND...                    run a console command
 * </pre>
 * Online mode is the system property online-mode.
 */
public final class StandInServer {
    public static void main(String[] args) throws IOException, InterruptedException {
        start(new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            run(line);
        }
        CountDownLatch stopped = new CountDownLatch(1);
        Bukkit.SCHEDULER.runTask(null, () -> {
            handle(new String[] {"stop"});
            stopped.countDown();
        });
        stopped.await();
    }

    /** Loads and enables each jar in the folder, on the main thread. */
    public static void start(File folder) {
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            Bukkit.SCHEDULER.runTask(null, () -> Bukkit.PLUGIN_MANAGER.enablePlugin(jar));
        }
        Bukkit.SCHEDULER.runTask(null, () -> print("Done: " + Bukkit.PLUGIN_MANAGER.plugins.size() + " plug-in(s) enabled"));
    }

    /** Runs one typed line on the main thread. */
    public static void run(String line) {
        Bukkit.SCHEDULER.runTask(null, () -> handle(line.trim().split(" +")));
    }

    private static void handle(String[] words) {
        if (words[0].equals("join") && words.length >= 3) {
            UUID uuid = words.length > 3 && words[3].equals("bedrock")
                    ? new UUID(0, ThreadLocalRandom.current().nextLong())
                    : UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(StandardCharsets.UTF_8));
            Bukkit.PLAYERS.put(words[1], new StandInPlayer(words[1], uuid));
            print(words[1] + " joined from " + words[2] + " with UUID " + uuid);
        } else if (words[0].equals("as") && words.length >= 3 && Bukkit.PLAYERS.containsKey(words[1])) {
            dispatch(Bukkit.PLAYERS.get(words[1]), Arrays.copyOfRange(words, 2, words.length));
        } else if (words[0].equals("stop")) {
            Bukkit.PLUGIN_MANAGER.plugins.forEach(Bukkit.PLUGIN_MANAGER::disablePlugin);
            print("Stopped");
        } else if (!words[0].isEmpty()) {
            dispatch(Bukkit.getConsoleSender(), words);
        }
    }

    private static void dispatch(CommandSender sender, String[] words) {
        String label = words[0].replaceFirst("^/", "").toLowerCase();
        for (JavaPlugin plugin : Bukkit.PLUGIN_MANAGER.plugins) {
            PluginCommand command = plugin.getCommand(label);
            if (command != null) {
                command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
        print("Unknown command: " + label);
    }

    static void print(String text) {
        System.out.println(text.replaceAll("\u00a7.", ""));
    }

    static final class Scheduler implements BukkitScheduler {
        private final ExecutorService main = Executors.newSingleThreadExecutor(task -> daemon(task, "Server thread"));
        private final ExecutorService async = Executors.newCachedThreadPool(task -> daemon(task, "Async task"));

        private static Thread daemon(Runnable task, String name) {
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            return thread;
        }

        @Override
        public BukkitTask runTask(Plugin plugin, Runnable task) {
            main.execute(task);
            return null;
        }

        @Override
        public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
            async.execute(task);
            return null;
        }
    }

    static final class Plugins implements PluginManager {
        final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();

        void enablePlugin(File jar) {
            JavaPlugin plugin = null;
            try {
                URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
                String main = YamlConfiguration.loadConfiguration(new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)).getString("main");
                plugin = loader.loadClass(main).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
                plugins.add(plugin);
                plugin.onEnable();
            } catch (Exception | LinkageError ex) {
                ex.printStackTrace();
                disablePlugin(plugin);
            }
        }

        @Override
        public void disablePlugin(Plugin plugin) {
            if (plugins.remove(plugin)) {
                plugin.onDisable();
            }
        }
    }

    private static final class StandInPlayer implements Player {
        private final String name;
        private final UUID uuid;

        StandInPlayer(String name, UUID uuid) {
            this.name = name;
            this.uuid = uuid;
        }

        public String getName() { return name; }

        public UUID getUniqueId() { return uuid; }

        public boolean hasPermission(String permission) { return false; }

        public void sendMessage(String message) { print("[to " + name + "] " + message); }

        /**
         * Only drops the name from the player map and prints the kick. No kick or quit event fires
         * here, unlike Bukkit.
         */
        public void kickPlayer(String message) {
            Bukkit.PLAYERS.remove(name);
            print(name + " was kicked: " + message);
        }
    }
}

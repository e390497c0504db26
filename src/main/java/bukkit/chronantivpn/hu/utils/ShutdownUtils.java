package bukkit.chronantivpn.hu.utils;

import bukkit.chronantivpn.hu.Main;

import org.bukkit.Bukkit;

public class ShutdownUtils {
    // Disables the plugin on the server.
    public static void shutdown() {
        if (Main.getInstance() != null)
            Bukkit.getPluginManager().disablePlugin(Main.getInstance());
    }
}

package mc.chronantivpn.hu.utils;

public class ShutdownUtils {
    // Stops the plugin on whichever platform loaded it.
    public static void shutdown() {
        if (StartUtils.checkPlatform("org.bukkit.Bukkit"))
            bukkit.chronantivpn.hu.utils.ShutdownUtils.shutdown();
        else
            cord.chronantivpn.hu.utils.ShutdownUtils.shutdown();
    }
}

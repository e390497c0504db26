package cord.chronantivpn.hu.utils;

import cord.chronantivpn.hu.Main;

public class ShutdownUtils {
    // A proxy cannot unload a plugin: its commands are unregistered and it is disabled.
    public static void shutdown() {
        final Main main = Main.getInstance();
        if (main != null) {
            main.getProxy().getPluginManager().unregisterCommands(main);
            main.onDisable();
        }
    }
}

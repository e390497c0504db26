package host;

import org.bukkit.StandInServer;
import org.junit.jupiter.api.BeforeAll;

/** The database of the README's MariaDB, reachable: entries go to its table. */
class BukkitOnlineModeTest extends OnlineMode {
    @BeforeAll
    static void start() throws Exception {
        StandInServer.start(prepare("jdbc:mariadb://localhost:3306/blacklist"));
        Host.started(StandInServer::run);
    }

    @Override
    boolean database() {
        return true;
    }
}

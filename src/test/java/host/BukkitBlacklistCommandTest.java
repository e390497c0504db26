package host;

import org.bukkit.StandInServer;
import org.junit.jupiter.api.BeforeAll;

class BukkitJobsTest extends Jobs {
    @BeforeAll
    static void start() throws Exception {
        StandInServer.start(Host.prepare());
        Host.started(StandInServer::run);
    }
}

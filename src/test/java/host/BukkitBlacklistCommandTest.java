/*
 * Starts StandInServer once before all tests, with a fresh plugins folder and no config.yml
 * overrides.
 */
package host;

import org.bukkit.StandInServer;
import org.junit.jupiter.api.BeforeAll;

class BukkitBlacklistCommandTest extends BlacklistCommand {
    @BeforeAll
    static void start() throws Exception {
        StandInServer.start(Host.prepare());
        Host.started(StandInServer::run);
    }
}

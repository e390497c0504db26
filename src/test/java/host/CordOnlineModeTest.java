package host;

import org.junit.jupiter.api.BeforeAll;

import standin.StandInProxy;

/** A database that no server answers: the commands fall back to userdata.yml. */
class CordOnlineModeTest extends OnlineMode {
    @BeforeAll
    static void start() throws Exception {
        Host.started(StandInProxy.start(prepare("jdbc:mariadb://localhost:1/blacklist"))::run);
    }

    @Override
    boolean database() {
        return false;
    }
}

package host;

import static host.Host.expect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import standin.ProfileService;

/**
 * Online mode with the database enabled: UUIDs come from the profile service stand-in, entries go
 * to MariaDB while it is connected and to userdata.yml otherwise.
 */
abstract class OnlineMode {
    private static String profiles;

    static File prepare(String databaseUrl) throws IOException {
        // Port 0 lets the system pick a free port. The URL ends with the service path, so
        // appending a name forms one lookup.
        profiles = "http://localhost:" + ProfileService.start(0).getAddress().getPort() + ProfileService.PATH;
        System.setProperty("online-mode", "true");
        return Host.prepare("database-enabled", "true", "database-url", databaseUrl, "profile-service-url", profiles);
    }

    /** Whether the database is reachable, so that userdata.yml must stay untouched. */
    abstract boolean database();

    @Test
    void addStoresTheProfileServiceUuidInTheStore() throws Exception {
        expect("blacklist add Alice 192.0.2.11 spam", "Alice added to the blacklist!");
        expect("blacklist add Bob spam", "Bob added to the blacklist!");
        String alice = uuid("Alice");
        // Asks the service directly. Splitting a response shaped like {"key":"value",...} on
        // quotes puts the first field's value at index 3, the undashed id.
        String id = new String(new URL(profiles + "Alice").openStream().readAllBytes()).split("\"")[3];
        assertEquals(id, alice.replace("-", ""));
        assertEquals(4, UUID.fromString(alice).version());
        assertNotEquals(alice, uuid("Bob"));
        // userdata.yml lacks Alice exactly when the database took the entry.
        assertEquals(database(), !Files.readString(Path.of("plugins/Blacklist/userdata.yml")).contains("Alice"));

        String list = expect("blacklist list", "On the blacklist: ");
        assertTrue(list.contains("Alice") && list.contains("Bob"), list);
        expect("blacklist remove Alice", "Alice removed from the blacklist!");
        expect("blacklist check Alice", "Alice is not on the blacklist.");
    }

    private static String uuid(String name) throws InterruptedException {
        // Keeps only what follows "UUID: " in the check output.
        return expect("blacklist check " + name, "UUID: ").replaceFirst(".*UUID: ", "");
    }
}

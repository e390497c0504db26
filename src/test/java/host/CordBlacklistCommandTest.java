package host;

import static host.Host.expect;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInProxy;

class CordBlacklistCommandTest extends BlacklistCommand {
    @BeforeAll
    static void start() throws Exception {
        Host.started(StandInProxy.start(Host.prepare())::run);
    }

    @Test
    void tabCompletesSubcommandsNamesAndAddresses() throws Exception {
        expect("join Tabby 192.0.2.10", "Tabby joined");
        // A trailing space leaves an empty last word, which offers all four subcommands in sorted
        // order.
        expect("tab blacklist ", "Completions: [add, check, list, remove]");
        // Subcommand words match regardless of case, and remove offers online player names.
        assertTrue(expect("tab blacklist REMOVE ", "Completions: ").contains("Tabby"));
        assertTrue(expect("tab blacklist add Tabby ", "Completions: ").contains("192.0.2.10"));
        // list takes no argument, so nothing is offered.
        expect("tab blacklist list ", "Completions: []");
    }
}

package host;

import static host.Host.await;
import static host.Host.expect;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The /blacklist subcommands, typed on a host with the plug-in enabled from its jar and userdata file. */
abstract class BlacklistCommand {
    @Test
    void startWritesTheConfigAndUserdataAndRegistersTheCommand() throws Exception {
        // Host.prepare was called without settings, so it wrote no Blacklist folder; both files
        // come from the plug-in's own start.
        assertTrue(Files.exists(Path.of("plugins/Blacklist/config.yml")));
        assertTrue(Files.exists(Path.of("plugins/Blacklist/userdata.yml")));
        expect("blacklist", "Blacklist commands:");
    }

    @Test
    void refusesWithoutPermissionAndRejectsWrongWords() throws Exception {
        expect("join Visitor 192.0.2.5", "Visitor joined");
        expect("as Visitor blacklist list", "[to Visitor] [»] You do not have access to this command! (chronantivpn.blacklist.help)");
        // The console holds every permission, so missing arguments and an unknown subcommand reach
        // the usage error instead.
        expect("blacklist check", "You entered the command incorrectly!");
        expect("blacklist add Visitor", "You entered the command incorrectly!");
        expect("blacklist ban Visitor", "You entered the command incorrectly!");
    }

    @Test
    void rejectsInvalidNames() throws Exception {
        // Two characters is too short and a hyphen is outside the allowed set. A lone "." is the
        // Floodgate prefix that Host.prepare configures, so no name is left after it.
        expect("blacklist check ab", "must be 3 to 16 characters long");
        expect("blacklist remove a-bc", "may only contain letters, digits and underscores");
        expect("blacklist check .", "cannot be empty");
    }

    @Test
    void addWithAnAddressKicksThePlayerAndCheckShowsTheEntry() throws Exception {
        String joined = expect("join Griefer 192.0.2.7", "Griefer joined");
        // With the player online, add kicks them using the reason as the kick message. await
        // searches every line since the typed one, so the following lines match in any order.
        expect("blacklist add Griefer 192.0.2.7 griefing the spawn", "Griefer was kicked: griefing the spawn");
        await("Griefer added to the blacklist! (Address: 192.0.2.7, Reason: griefing the spawn)");
        await("[Broadcast] [»] Griefer was added to the blacklist by CONSOLE.");
        expect("blacklist check Griefer", "Username: Griefer");
        await("UUID: " + joined.substring(joined.lastIndexOf(' ') + 1));
        await("Address: 192.0.2.7");
        await("Reason: griefing the spawn");
    }

    @Test
    void addWithoutAnAddressStartsTheReasonAndCachesTheOfflineUuid() throws Exception {
        // With no address given, the third word already starts the reason and the address is
        // stored as Unknown.
        expect("blacklist add Spammer spam in chat", "Spammer added to the blacklist! (Address: Unknown, Reason: spam in chat)");
        // Adding the same name again replaces the reason. The name's UUID was looked up and cached
        // once, and the second add reuses it.
        expect("blacklist add Spammer spam again", "Reason: spam again");
        assertEquals(1, Host.count("for value 'Spammer' retrieved and cached"));
        expect("blacklist check Spammer", "UUID: " + UUID.nameUUIDFromBytes("OfflinePlayer:Spammer".getBytes(UTF_8)));
    }

    @Test
    void removeDeletesTheEntryOnce() throws Exception {
        expect("blacklist add Leaver quit", "Leaver added");
        expect("blacklist remove Leaver", "Leaver removed from the blacklist!");
        await("[Broadcast] [»] Leaver was removed from the blacklist by CONSOLE.");
        // A second remove finds nothing, and check agrees.
        expect("blacklist remove Leaver", "Leaver is not on the blacklist.");
        expect("blacklist check Leaver", "Leaver is not on the blacklist.");
    }

    @Test
    void listShowsTheBlacklistedNames() throws Exception {
        expect("blacklist add Listed1 one", "Listed1 added");
        expect("blacklist add Listed2 two", "Listed2 added");
        // Only the one list line is checked, for both names and in either order.
        String list = expect("blacklist list", "On the blacklist: ");
        assertTrue(list.contains("Listed1") && list.contains("Listed2"), list);
    }

    @Test
    void bedrockNamesAreStoredWithoutThePrefixAndWithTheirOwnUuid() throws Exception {
        // A bedrock join gets a random UUID, so the check below must return that very UUID rather
        // than one derived from the name. The name is stored and looked up without its "." prefix.
        String joined = expect("join .Crafter 192.0.2.9 bedrock", ".Crafter joined");
        expect("blacklist add .Crafter 192.0.2.9 x-ray", "[»] Crafter added to the blacklist!");
        expect("blacklist check Crafter", "UUID: " + joined.substring(joined.lastIndexOf(' ') + 1));
    }
}

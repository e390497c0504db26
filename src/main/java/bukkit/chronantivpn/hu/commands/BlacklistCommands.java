/*
 * Handles the blacklist command and its check, add, remove and list subcommands, checking a
 * permission and an argument count before dispatching each one. Each handler validates the name
 * and then calls one of the storage helpers. Those helpers use the SQL database unless it reports
 * a disconnect, and otherwise fall back to the file-based userdata store. A helper returns only
 * whether the operation could be started and delivers the outcome later through a callback, so
 * each reply to the sender is sent from a callback chain rather than from onCommand. Adding runs a
 * UUID lookup before storing, and removing first checks that the name is blacklisted.
 */
package bukkit.chronantivpn.hu.commands;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.createconf.CreateUserdata;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;

import geyser.chronantivpn.hu.GeyserNameValidation;

import java.util.function.Consumer;

import mc.chronantivpn.hu.checker.IPChecker;
import mc.chronantivpn.hu.database.SQLDatabase;
import mc.chronantivpn.hu.fetcher.UuidFetcher;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

import static mc.chronantivpn.hu.createconf.CacheConf.*;

public class BlacklistCommands implements CommandExecutor {
    /**
     * These fields share the names of their types, so calls such as RandomUtils.sendUser in this
     * class resolve to these instances, not to static methods.
     */
    private final IPChecker IPChecker;
    private final RandomUtils RandomUtils;
    private final CreateUserdata CreateUserdata;
    private final UuidFetcher UuidFetcher;
    private final SQLDatabase SQLDatabase;

    public BlacklistCommands(Main main) {
        // Each service is assigned inside the condition, and evaluation stops at the first null.
        // On a null, the plugin is shut down and construction throws, so a constructed instance
        // has all five fields non-null.
        if (main == null || (CreateUserdata = main.getCreateUserdata()) == null ||
        (IPChecker = main.getIPChecker()) == null ||
        (UuidFetcher = main.getUuidFetcher()) == null ||
        (RandomUtils = main.getRandomUtils()) == null ||
        (SQLDatabase = main.getSQLDatabase()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("BlacklistCommands class failed to load!");
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] split) {
        // The help permission is required before any subcommand is considered, so a sender needs
        // both it and the subcommand's own permission.
        String checkPermission = "chronantivpn.blacklist.help";
        if (!RandomUtils.hasPermission(sender, checkPermission)) {
            RandomUtils.sendUser(sender, YOU_DO_NOT_HAVE_ACCESS_TO_THIS_COMMAND.replace("%permission%", checkPermission), false);
            return true;
        }
        int checkCommandSize = split.length;
        // A bare command with no arguments only shows the help text.
        if (checkCommandSize == 0) {
            RandomUtils.sendUser(sender, BLACKLIST_HELP, false);
            return true;
        }

        String subCommand = split[0].toLowerCase();
        // Check and remove take exactly the subcommand and a name, e.g. "check Steve" gives length
        // 2.
        boolean checkCommandCorrect = checkCommandSize == 2;
        // Built from the lowercased subcommand, so "ADD" checks chronantivpn.blacklist.add. An
        // unknown subcommand builds a permission that is never checked.
        checkPermission = "chronantivpn.blacklist." + subCommand;
        switch (subCommand) {
            case "check": {
                if (checkPermissionAndCommand(sender, checkPermission, checkCommandCorrect)) {
                    handleCheckCommand(sender, split[1]);
                }
                return true;
            }

            case "add": {
                // Add needs at least a name and an address, and any further words are handed on to
                // the reason builder.
                if (checkPermissionAndCommand(sender, checkPermission, checkCommandSize >= 3)) {
                    handleAddCommand(sender, split);
                }
                return true;
            }

            case "remove": {
                if (checkPermissionAndCommand(sender, checkPermission, checkCommandCorrect)) {
                    handleRemoveCommand(sender, split[1]);
                }
                return true;
            }

            case "list": {
                if (checkPermissionAndCommand(sender, checkPermission, checkCommandSize == 1)) {
                    handleListCommand(sender);
                }
                return true;
            }
        }

        // Reached only when no case matched. Every path returns true, so Bukkit never prints the
        // command's usage text.
        RandomUtils.sendUser(sender, YOU_ENTERED_THE_COMMAND_INCORRECTLY, false);
        return true;
    }

    private void handleCheckCommand(CommandSender sender, String bedrockUsername) {
        String username = GeyserNameValidation.getUsername(bedrockUsername, false);

        if (!UuidFetcher.isValidName(sender, username)) {
            return;
        }

        // False here means the fetch could not be started. The fetched data itself arrives later
        // in handleUserdataTasks.
        if (!getUserdata(username, (userdata) -> handleUserdataTasks(sender, username, userdata), true)) {
            RandomUtils.sendUser(sender, "§cError! §cFailed to initiate Userdata fetch!", false);
        }
    }

    private void handleAddCommand(CommandSender sender, String split[]) {
        String bedrockUsername = split[1];
        // The raw argument is kept for the online-player lookup and the UUID fetch, while the
        // converted username is what gets stored and reported.
        String username = GeyserNameValidation.getUsername(bedrockUsername, true);
        if (!UuidFetcher.isValidName(sender, username)) {
            return;
        }

        String address = split[2];
        // Whether the address resolved chooses the index handed to getReason: 2 when unresolved, 3
        // when it resolved.
        boolean unresolved = isUnresolved(sender, address);
        int index = getIndex(unresolved);
        String reason = RandomUtils.getReason(index, split);

        RandomUtils.sendUser(sender, UUID_DATA_RETRIEVAL_STARTED, false);
        // The player is captured now so the success callback can disconnect them once the entry is
        // saved.
        Player user = RandomUtils.getUser(bedrockUsername);

        // The fetched UUID is passed to handleCreateUuidTasks, and false means the fetch was never
        // started.
        if (!UuidFetcher.getOfflineUuid(user, bedrockUsername, false,
        (uuid) -> handleCreateUuidTasks(sender, user, username, uuid, address, reason, unresolved), true)) {
            RandomUtils.sendUser(sender, "§cError! §cFailed to initiate UUID fetch!", false);
        }
    }

    private boolean isUnresolved(CommandSender sender, String address) {
        // IPChecker returns two flags, and the address counts as unresolved if either one is set.
        boolean[] unresolved = IPChecker.isUnresolved(sender, address, false, false);
        if (unresolved[0] || unresolved[1]) {
            return true;
        }
        return false;
    }

    private int getIndex(boolean unresolved) {
        return unresolved ? 2 : 3;
    }

    private void handleRemoveCommand(CommandSender sender, String bedrockUsername) {
        String username = GeyserNameValidation.getUsername(bedrockUsername, false);

        if (!UuidFetcher.isValidName(sender, username)) {
            return;
        }

        // The configuration is read once and passed through the whole remove chain. The SQL
        // branches of the helpers ignore it.
        FileConfiguration conf = CreateUserdata.getUserdata();
        // Availability is checked first, so a name that is not blacklisted gets a clear message
        // instead of a failed delete.
        if (!avaliableUsername(conf, username, (blacklisted) -> handleBlacklistedTasks(conf, sender, username, blacklisted), true)) {
            RandomUtils.sendUser(sender, "§cError! §cFailed to initiate Blacklisted fetch!", false);
        }
    }

    private void handleListCommand(CommandSender sender) {
        // Each string the backend passes to the consumer is sent as its own message through
        // ON_THE_BLACKLIST.
        if (!getBlacklist((blacklisted) -> RandomUtils.sendUser(sender, ON_THE_BLACKLIST.replace("%blacklisted%", blacklisted), false), true)) {
            RandomUtils.sendUser(sender, "§cError! §cFailed to initiate Blacklist users fetch!", false);
        }
    }

    /**
     * The permission is checked before the argument shape, so a sender without permission gets the
     * access message even when the arguments are also wrong.
     */
    private boolean checkPermissionAndCommand(CommandSender sender, String permission, boolean condition) {
        if (!RandomUtils.hasPermission(sender, permission)) {
            RandomUtils.sendUser(sender, YOU_DO_NOT_HAVE_ACCESS_TO_THIS_COMMAND.replace("%permission%", permission), false);
            return false;
        }

        if (!condition) {
            RandomUtils.sendUser(sender, YOU_ENTERED_THE_COMMAND_INCORRECTLY, false);
            return false;
        }

        return true;
    }

    /**
     * Like the four helpers below, this picks SQL while checkDisconnect is false and the file
     * store otherwise. The return value only reports whether the operation started, and the
     * consumer receives the real result. This class always passes true for checkSynchronously.
     */
    private boolean userdataCreate(String username, String uuid, String address, String reason, boolean checkAddressBlocked, Consumer<Boolean> consumer, boolean checkSynchronously) {
        if (!SQLDatabase.checkDisconnect()) {
            return SQLDatabase.setBlacklist(username, uuid, address, reason, checkAddressBlocked, consumer, checkSynchronously);
        } else {
            return CreateUserdata.userdataCreate(CreateUserdata.getUserdata(), username, uuid, address, reason, checkAddressBlocked, consumer, checkSynchronously);
        }
    }

    private boolean avaliableUsername(FileConfiguration conf, String username, Consumer<Boolean> consumer, boolean checkSynchronously) {
        if (!SQLDatabase.checkDisconnect()) {
            return SQLDatabase.availableUserdata(username, consumer, checkSynchronously);
        } else {
            return CreateUserdata.avaliableUserdata(conf, username, consumer, checkSynchronously);
        }
    }

    private boolean userdataClear(FileConfiguration conf, String username, Consumer<Boolean> consumer, boolean checkSynchronously) {
        if (!SQLDatabase.checkDisconnect()) {
            return SQLDatabase.removeBlacklist(username, consumer, checkSynchronously);
        } else {
            return CreateUserdata.userdataClear(conf, username, consumer, checkSynchronously);
        }
    }

    private boolean getBlacklist(Consumer<String> consumer, boolean checkSynchronously) {
        if (!SQLDatabase.checkDisconnect()) {
            return SQLDatabase.getBlacklist(consumer, checkSynchronously);
        } else {
            return CreateUserdata.getBlacklist(consumer, checkSynchronously);
        }
    }

    private boolean getUserdata(String username, Consumer<String[]> consumer, boolean checkSynchronously) {
        if (!SQLDatabase.checkDisconnect()) {
            return SQLDatabase.getUserdata(username, consumer, checkSynchronously);
        } else {
            return CreateUserdata.getUserdata(username, consumer, checkSynchronously);
        }
    }

    private void handleCreateUuidTasks(CommandSender sender, Player user, String username, String uuid, String address, String reason, boolean unresolved) {
        // An unresolved UUID ends the add before anything is stored.
        if (!UuidFetcher.isUnresolved(uuid)) {
            // The address is marked as blocked only when LOCALHOST is off and the address
            // resolved. For example, LOCALHOST false with a resolved address gives true, while
            // LOCALHOST true always gives false.
            boolean checkAddressBlocked = !LOCALHOST && !unresolved;

            if (!userdataCreate(username, uuid, address, reason, checkAddressBlocked,
            (successful) -> handleCreateSuccessTasks(sender, user, username, uuid, address, reason, successful, unresolved, checkAddressBlocked), true)) {
                // This covers a save that could not be started. The callback reports a save that
                // started but failed with the same text.
                RandomUtils.sendUser(sender, "§8[§3»§8] §bFailed to blacklist, as the data could not be saved!", false);
            }
        } else {
            RandomUtils.sendUser(sender, THE_RETRIEVAL_OF_THE_UUID_WAS_UNSUCCESSFUL, false);
        }
    }

    private void handleCreateSuccessTasks(CommandSender sender, Player user, String username, String uuid, String address, String reason, boolean successful, boolean unresolved, boolean checkAddressBlocked) {
        if (!successful) {
            RandomUtils.sendUser(sender, "§8[§3»§8] §bFailed to blacklist, as the data could not be saved!", false);
            return;
        }

        // The player is disconnected only after the save is confirmed, using the same reason that
        // was stored.
        RandomUtils.disconnect(user, reason);
        // The real address is shown only when it was stored as blocked, and UNKNOWN is shown
        // otherwise.
        RandomUtils.sendUser(sender, ADDED_TO_THE_BLACKLIST.replace("%name%", username).replace("%address%", checkAddressBlocked ? address : UNKNOWN).replace("%reason%", reason), false);
        RandomUtils.broadcast(ADDED_TO_THE_BLACKLIST_BECAUSE_OF_THEM.replace("%name%", username).replace("%sender%", RandomUtils.getName(sender)), false);
    }

    private void handleBlacklistedTasks(FileConfiguration conf, CommandSender sender, String username, boolean blacklisted) {
        if (!blacklisted) {
            RandomUtils.sendUser(sender, USER_IS_NOT_ON_THE_BLACKLIST.replace("%name%", username), false);
            return;
        }

        // Clearing is attempted only for names the availability check reported as blacklisted.
        handleRemoveUuidTasks(conf, sender, username);
    }

    private void handleRemoveUuidTasks(FileConfiguration conf, CommandSender sender, String username) {
        // False means the delete could not be started, and a delete that ran but failed is
        // reported by handleRemoveSuccessTasks.
        if (!userdataClear(conf, username, (successful) -> handleRemoveSuccessTasks(conf, sender, username, successful), true)) {
            RandomUtils.sendUser(sender, "§8[§3»§8] §bFailed to remove from the blacklist, as the data could not be deleted!", false);
        }
    }

    private void handleRemoveSuccessTasks(FileConfiguration conf, CommandSender sender, String username, boolean successful) {
        if (!successful) {
            RandomUtils.sendUser(sender, "§8[§3»§8] §bFailed to remove from the blacklist, as the data could not be deleted!", false);
            return;
        }

        RandomUtils.sendUser(sender, REMOVED_TO_THE_BLACKLIST.replace("%name%", username), false);
        RandomUtils.broadcast(REMOVED_TO_THE_BLACKLIST_BECAUSE_OF_THEM.replace("%name%", username).replace("%sender%", RandomUtils.getName(sender)), false);
    }

    private void handleUserdataTasks(CommandSender sender, String username, String[] userdata) {
        // Element 0 holds the blacklisted flag as text. Boolean.valueOf is true only for "true" in
        // any letter case, so null or any other value reports the user as not listed. Elements 1
        // to 4 (username, UUID, address, reason) are read only when the flag is true.
        if (!Boolean.valueOf(userdata[0])) {
            RandomUtils.sendUser(sender, USER_IS_NOT_ON_THE_BLACKLIST.replace("%name%", username), false);
        } else {
            RandomUtils.sendUser(sender, BLACKLIST_DATA_RETRIEVAL
            .replace("%username%", userdata[1]).replace("%uuid%", userdata[2])
            .replace("%address%", userdata[3]).replace("%reason%", userdata[4]), false);
        }
    }
}

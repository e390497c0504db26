/*
 * Handles the proxy's /blacklist command and its tab completion, letting staff add, remove, look
 * up and list blacklisted players. execute first checks the general help permission, then routes
 * the first argument to a handler once checkPermissionAndCommand has checked that subcommand's own
 * permission and argument count. Each handler validates the name and then calls a small wrapper
 * that uses SQLDatabase while checkDisconnect reports false and falls back to the CreateUserdata
 * configuration otherwise. Results come back through consumers, so replies, kicks and broadcasts
 * happen in those callbacks; a false return from a wrapper is reported to the sender as a failure
 * to start the operation.
 */
package cord.chronantivpn.hu.commands;

import cord.chronantivpn.hu.Main;
import cord.chronantivpn.hu.createconf.CreateUserdata;
import cord.chronantivpn.hu.utils.RandomUtils;
import cord.chronantivpn.hu.utils.ShutdownUtils;

import geyser.chronantivpn.hu.GeyserNameValidation;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import mc.chronantivpn.hu.checker.IPChecker;
import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.database.SQLDatabase;
import mc.chronantivpn.hu.fetcher.UuidFetcher;
import mc.chronantivpn.hu.tab.CheckSubCommands;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;
import net.md_5.bungee.config.Configuration;

public class BlacklistCommands extends Command implements TabExecutor {
    private final ProxyServer server;
    private final IPChecker IPChecker;
    private final UuidFetcher UuidFetcher;
    private final CreateUserdata CreateUserdata;
    private final RandomUtils RandomUtils;
    private final SQLDatabase SQLDatabase;
    /**
     * Holds only add, remove and check; tab completion uses it to decide which subcommands get
     * name suggestions for their second argument, so list gets none.
     */
    private final List<String> subCommands;

    public BlacklistCommands(Main main, String command, String... aliases) {
        super(command, null, aliases);
        // Each final field is assigned inside the condition, and the && chain stops at the first
        // null, so a missing collaborator triggers the plugin shutdown and an exception before the
        // object can be used.
        if (main != null && (server = main.SERVER) != null && (CreateUserdata = main.getCreateUserdata()) != null
                && (IPChecker = main.getIPChecker()) != null && (UuidFetcher = main.getUuidFetcher()) != null
                && (RandomUtils = main.getRandomUtils()) != null && (SQLDatabase = main.getSQLDatabase()) != null) {
            subCommands = new ArrayList<>();
            subCommands.add("add");
            subCommands.add("remove");
            subCommands.add("check");
        } else {
            ShutdownUtils.shutdown();
            throw new NullPointerException("BlacklistCommands class failed to load!");
        }
    }

    @Override
    public void execute(CommandSender sender, String[] split) {
        // Starts as the help permission because no subcommand has been read yet, so a sender
        // denied at this stage is told about the help permission.
        String checkPermission = "chronantivpn.blacklist.help";
        if (RandomUtils.hasPermission(sender, checkPermission)) {
            // Processing the correct command defined by the subcommands
            // Remove and check require a command length of 2,
            // add requires at least 3, and list requires exactly 1.
            int checkCommandSize = split.length;
            if (checkCommandSize == 0) { // If zero, it shows some information about the methods.
                // With no arguments the help text is sent and no further permission is checked.
                RandomUtils.sendUser(sender, CacheConf.BLACKLIST_HELP);
            } else { // To improve the readability of the code, everything is in a switch().
                String subCommand = split[0].toLowerCase();
                // Shared by remove and check, which both take exactly one name after the
                // subcommand.
                boolean checkCommandCorrect = checkCommandSize == 2;
                // Built from the lowercased subcommand, so "/blacklist ADD" checks
                // chronantivpn.blacklist.add.
                checkPermission = "chronantivpn.blacklist." + subCommand;
                switch (subCommand) {
                    case "add":{
                        // add needs at least the name and address; any words after them are
                        // treated as the reason.
                        if (checkPermissionAndCommand(sender, checkPermission, checkCommandSize >= 3)) {
                            handleAddCommand(sender, split);
                        }

                        break;
                    }
                    case "remove":{
                        if (checkPermissionAndCommand(sender, checkPermission, checkCommandCorrect)) {
                            handleRemoveCommand(sender, split[1]);
                        }

                        break;
                    }
                    case "check":{
                        if (checkPermissionAndCommand(sender, checkPermission, checkCommandCorrect)) {
                            handleCheckCommand(sender, split[1]);
                        }

                        break;
                    }
                    case "list":{
                        // list accepts no extra arguments, so "/blacklist list x" is rejected as
                        // incorrect.
                        if (checkPermissionAndCommand(sender, checkPermission, checkCommandSize == 1)) {
                            handleListCommand(sender);
                        }

                        break;
                    }
                    default: {
                        // If the player specifies some other subcommand
                        RandomUtils.sendUser(sender, CacheConf.YOU_ENTERED_THE_COMMAND_INCORRECTLY);
                    }
                }
            }
        } else {
            RandomUtils.sendUser(sender, CacheConf.YOU_DO_NOT_HAVE_ACCESS_TO_THIS_COMMAND
                    .replace("%permission%", checkPermission));
        }
    }

    // It checks permission in the subcommands.
    // Wrapper methods:
    private boolean checkPermissionAndCommand(CommandSender sender, String permission, boolean condition) {
        // The permission is tested before the argument count, so a sender without the permission
        // gets the access message even when the syntax is also wrong.
        if (RandomUtils.hasPermission(sender, permission)) {
            if (condition) {
                return true;
            } else RandomUtils.sendUser(sender, CacheConf.YOU_ENTERED_THE_COMMAND_INCORRECTLY);
        } else {
            RandomUtils.sendUser(sender, CacheConf.YOU_DO_NOT_HAVE_ACCESS_TO_THIS_COMMAND
                    .replace("%permission%", permission));
        }

        return false;
    }

    // /blacklist add (1) <name (2)> <address (3)> (reason)
    private void handleAddCommand(CommandSender sender, String[] split) {
        String bedrockUsername = split[1];
        String username = GeyserNameValidation.getUsername(bedrockUsername, true);

        if (UuidFetcher.isValidName(sender, username)) {
            String address = split[2];
            // Decides whether the third argument really is an address; if it is not, it is taken
            // to be the first word of the reason.
            boolean unresolved = isUnresolved(sender, address);
            // If the address is unresolved, the reason starts at the address's position.
            int index = getIndex(unresolved);
            String reason = RandomUtils.getReason(index, split);

            RandomUtils.sendUser(sender, CacheConf.UUID_DATA_RETRIEVAL_STARTED);
            ProxiedPlayer user = RandomUtils.getUser(bedrockUsername);
            // The save, kick and broadcast all run in the UUID callback; a false return here means
            // the fetch never started and nothing is stored.
            if (!UuidFetcher.getOfflineUuid(user, bedrockUsername, false,
                    uuid -> handleCreateUuidTasks(sender, user, username, uuid, address, reason, unresolved), true)) {
                RandomUtils.sendUser(sender, "§cError! §cFailed to initiate UUID fetch!");
            }
        }
    }

    private boolean isUnresolved(CommandSender sender, String address) {
        // IPChecker returns two flags; the argument counts as unresolved when either one is set.
        boolean[] unresolved = IPChecker.isUnresolved(sender, address, false, false);
        return unresolved[0] || unresolved[1];
    }

    private int getIndex(boolean unresolved) {
        return !unresolved ? 3 : 2;
    }

    private void handleCreateUuidTasks(CommandSender sender, ProxiedPlayer user,
            String username, String uuid, String address, String reason, boolean unresolved) {
        // An unresolved UUID stops the add before any storage call, so no entry is written without
        // a UUID.
        if (!UuidFetcher.isUnresolved(uuid)) {
            // The address is stored as blocked only when CacheConf.LOCALHOST is off and the
            // argument resolved; the same flag later decides whether the reply shows the address
            // or CacheConf.UNKNOWN.
            boolean checkAddressBlocked = !CacheConf.LOCALHOST && !unresolved;
            if (!userdataCreate(username, uuid, address, reason, checkAddressBlocked,
                    successful -> handleCreateSuccessTasks(
                            sender, user, username, uuid, address, reason, successful, unresolved, checkAddressBlocked),
                    true)) {
                RandomUtils.sendUser(sender,
                        "§8[§3»§8] §bFailed to blacklist, as the data could not be saved!");
            }
        } else {
            RandomUtils.sendUser(sender, CacheConf.THE_RETRIEVAL_OF_THE_UUID_WAS_UNSUCCESSFUL);
        }
    }

    private void handleCreateSuccessTasks(CommandSender sender, ProxiedPlayer user,
            String username, String uuid, String address, String reason,
            boolean successful, boolean unresolved, boolean checkAddressBlocked) {
        if (successful) {
            // The player is disconnected with the reason only after storage reports success.
            RandomUtils.disconnect(user, reason);
            RandomUtils.sendUser(sender,
                    CacheConf.ADDED_TO_THE_BLACKLIST
                            .replace("%name%", username)
                            .replace("%address%",
                                    (checkAddressBlocked ? address : CacheConf.UNKNOWN))
                            .replace("%reason%", reason));
            // Broadcast to others alongside the direct reply to the sender, naming the staff
            // member through RandomUtils.getName.
            RandomUtils.broadcast(CacheConf.ADDED_TO_THE_BLACKLIST_BECAUSE_OF_THEM
                    .replace("%name%", username)
                    .replace("%sender%", RandomUtils.getName(sender)));
        } else RandomUtils.sendUser(sender,
                "§8[§3»§8] §bFailed to blacklist, as the data could not be saved!");
    }

    private boolean userdataCreate(String username, String uuid, String address, String reason,
            boolean checkAddressBlocked, Consumer<Boolean> consumer, boolean checkSynchronously) {
        // The same pattern recurs in every storage wrapper below: SQL while checkDisconnect is
        // false, otherwise the userdata configuration.
        if (!SQLDatabase.checkDisconnect()) {
            return SQLDatabase.setBlacklist(
                    username, uuid, address, reason, checkAddressBlocked, consumer, checkSynchronously);
        } else {
            return CreateUserdata.userdataCreate(
                    CreateUserdata.getUserdata(),
                    username, uuid, address, reason, checkAddressBlocked, consumer);
        }
    }

    // /blacklist remove (1) <name (2)>
    private void handleRemoveCommand(CommandSender sender, String bedrockUsername) {
        String username = GeyserNameValidation.getUsername(bedrockUsername, false);

        if (UuidFetcher.isValidName(sender, username)) {
            Configuration conf = CreateUserdata.getUserdata();
            // The configuration is read once and passed through the existence check and the
            // removal, so both steps work on the same object when the configuration store is in
            // use.
            if (!avaliableUsername(conf, username,
                    blacklisted -> handleBlacklistedTasks(conf, sender, username, blacklisted),
                    true)) {
                RandomUtils.sendUser(sender, "§cError! §cFailed to initiate Blacklisted fetch!");
            }
        }
    }

    private void handleBlacklistedTasks(Configuration conf, CommandSender sender,
            String username, boolean blacklisted) {
        // Removal is attempted only for names found on the blacklist; otherwise the sender is told
        // the name is not listed and nothing is deleted.
        if (blacklisted) {
            handleRemoveUuidTasks(conf, sender, username);
        } else RandomUtils.sendUser(sender, CacheConf.USER_IS_NOT_ON_THE_BLACKLIST.replace("%name%", username));
    }

    private boolean avaliableUsername(
            Configuration conf, String username, Consumer<Boolean> consumer, boolean checkSynchronously) {
        if (!SQLDatabase.checkDisconnect()) {
            return SQLDatabase.availableUserdata(username, consumer, checkSynchronously);
        } else {
            return CreateUserdata.avaliableUserdata(conf, username, consumer);
        }
    }

    private void handleRemoveUuidTasks(Configuration conf, CommandSender sender, String username) {
        // A false return means the delete could not be started; the success or failure of a
        // started delete is handled in handleRemoveSuccessTasks.
        if (!userdataClear(conf, username, successful -> handleRemoveSuccessTasks(conf, sender, username, successful),
                true)) {
            RandomUtils.sendUser(sender,
                    "§8[§3»§8] §bFailed to remove from the blacklist, as the data could not be deleted!");
        }
    }

    private void handleRemoveSuccessTasks(Configuration conf, CommandSender sender, String username, boolean successful) {
        if (successful) {
            RandomUtils.sendUser(sender, CacheConf.REMOVED_TO_THE_BLACKLIST.replace("%name%", username));
            RandomUtils.broadcast(CacheConf.REMOVED_TO_THE_BLACKLIST_BECAUSE_OF_THEM
                    .replace("%name%", username)
                    .replace("%sender%", RandomUtils.getName(sender)));
        } else RandomUtils.sendUser(sender,
                    "§8[§3»§8] §bFailed to remove from the blacklist, as the data could not be deleted!");
    }

    private boolean userdataClear(Configuration conf, String username, Consumer<Boolean> consumer, boolean checkSynchronously) {
        if (!SQLDatabase.checkDisconnect()) {
            return SQLDatabase.removeBlacklist(username, consumer, checkSynchronously);
        } else {
            return CreateUserdata.userdataClear(conf, username, consumer);
        }
    }

    // /blacklist check (1) <name (2)>
    private void handleCheckCommand(CommandSender sender, String bedrockUsername) {
        String username = GeyserNameValidation.getUsername(bedrockUsername, false);

        if (UuidFetcher.isValidName(sender, username)) {
            // The stored record is delivered to the callback as a string array, whose layout
            // handleUserdataTasks relies on.
            if (!getUserdata(username, userdata -> handleUserdataTasks(sender, username, userdata), true)) {
                RandomUtils.sendUser(sender, "§cError! §cFailed to initiate Userdata fetch!");
            }
        }
    }

    private boolean getUserdata(String username, Consumer<String[]> consumer, boolean checkSynchronously) {
        if (!SQLDatabase.checkDisconnect()) {
            return SQLDatabase.getUserdata(username, consumer, checkSynchronously);
        } else {
            return CreateUserdata.getUserdata(username, consumer);
        }
    }

    private void handleUserdataTasks(CommandSender sender, String username, String[] userdata) {
        // Index 0 carries the found flag as text; Boolean.valueOf yields true only for "true" in
        // any case, and indexes 1 to 4 are then read as username, UUID, address and reason.
        if (Boolean.valueOf(userdata[0])) {
            RandomUtils.sendUser(sender, CacheConf.BLACKLIST_DATA_RETRIEVAL
                    .replace("%username%", userdata[1])
                    .replace("%uuid%", userdata[2])
                    .replace("%address%", userdata[3])
                    .replace("%reason%", userdata[4]));
        } else RandomUtils.sendUser(sender, CacheConf.USER_IS_NOT_ON_THE_BLACKLIST.replace("%name%", username));
    }

    // /blacklist list
    private void handleListCommand(CommandSender sender) {
        // The whole blacklist arrives as one string that is substituted into the message, and
        // unlike the other wrappers this call has no start-failure check.
        getBlacklist(blacklisted -> RandomUtils.sendUser(sender, CacheConf.ON_THE_BLACKLIST
                        .replace("%blacklisted%", blacklisted)),
                true);
    }

    private void getBlacklist(Consumer<String> consumer, boolean checkSynchronously) {
        if (!SQLDatabase.checkDisconnect()) {
            SQLDatabase.getBlacklist(consumer, checkSynchronously);
        } else CreateUserdata.getBlacklist(consumer);
    }

    // Tab completion for the subcommands and their arguments.
    @Override
    public Iterable<String> onTabComplete(CommandSender sender, String[] split) {
        // This code basically just checks if the subcommands exist and if they do,
        // it should send the following tip.
        int checkCommandSize = split.length;
        // With one argument the sender is offered only the subcommands they hold the permission
        // for, including list.
        if (checkCommandSize == 1) {
            // It is listing the available subcommands to proxy players.
            List<String> subCommands = new ArrayList<>();

            if (RandomUtils.hasPermission(sender, "chronantivpn.blacklist.add")) subCommands.add("add");
            if (RandomUtils.hasPermission(sender, "chronantivpn.blacklist.remove")) subCommands.add("remove");
            if (RandomUtils.hasPermission(sender, "chronantivpn.blacklist.check")) subCommands.add("check");
            if (RandomUtils.hasPermission(sender, "chronantivpn.blacklist.list")) subCommands.add("list");

            return subCommands;
        } else {
            String subCommand = split[0];
            // The permission is built from the raw first argument, so completion for a later
            // argument is given only when that permission is held.
            boolean checkPermission = RandomUtils.hasPermission(sender, "chronantivpn.blacklist." + subCommand);
            if (checkCommandSize == 3) {
                // The third argument of add is the address, so suggestions are addresses of online
                // players plus the stored addresses.
                if (subCommand.toLowerCase().equals("add") && checkPermission) {
                    // List of online players' addresses.
                    Set<String> addresses = new HashSet<>();
                    server.getPlayers().forEach(online -> {
                        // The host address is added only when a player's InetAddress is not null.
                        InetAddress address = online.getAddress().getAddress();
                        if (address != null) {
                            addresses.add(address.getHostAddress());
                        }
                    });
                    // Each element returned by getAddresses is a collection, so all of its entries
                    // are merged into the set.
                    CreateUserdata.getAddresses().forEach(address -> addresses.addAll(address));

                    return addresses;
                }
            } else if (checkCommandSize == 2 && CheckSubCommands.checkSubCommands(subCommand, subCommands) && checkPermission) {
                // List of online players' names:
                Set<String> usernames = new HashSet<>();
                server.getPlayers().forEach(online -> usernames.add(online.getName()));
                // Stored usernames are merged with online names; the set removes duplicates, such
                // as an online player who is also on the blacklist.
                CreateUserdata.getUsernames().forEach(username -> usernames.add(username));

                return usernames;
            }
        }

        // Any other argument position, or a subcommand that fails the checks, gets an empty
        // suggestion list.
        return new ArrayList<>();
    }
}

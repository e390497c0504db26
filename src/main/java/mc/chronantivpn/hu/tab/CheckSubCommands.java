package mc.chronantivpn.hu.tab;

import java.util.List;

public class CheckSubCommands {
    // Checks whether the typed subcommand is one of the list, in any case.
    public static boolean checkSubCommands(final String subCommand, final List<String> subCommands) {
        return subCommands.stream().anyMatch(subCommand::equalsIgnoreCase);
    }
}

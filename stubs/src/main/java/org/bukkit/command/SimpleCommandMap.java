// Stand-in for Bukkit's command map: finds commands by name, alias or prefix:name.
package org.bukkit.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleCommandMap {

    private final Map<String, Command> knownCommands = new HashMap<>();

    public boolean register(String fallbackPrefix, Command command) {
        knownCommands.put(command.getName().toLowerCase(), command);
        knownCommands.put((fallbackPrefix + ":" + command.getName()).toLowerCase(), command);
        for (String alias : command.getAliases()) {
            knownCommands.put(alias.toLowerCase(), command);
        }
        return true;
    }

    public Command getCommand(String name) { return knownCommands.get(name.toLowerCase()); }

    /** Runs a command line without its slash; false when no command answers to its first word. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] args = commandLine.split(" ");
        Command command = getCommand(args[0]);
        if (command == null) {
            return false;
        }
        command.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
        return true;
    }

    public List<String> tabComplete(CommandSender sender, String cmdLine) {
        String[] args = cmdLine.split(" ", -1);
        Command command = getCommand(args[0]);
        return command == null ? null : command.tabComplete(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
    }
}

/*
 * Handles the admin command. Every use first needs aurachannels.admin. A first argument of
 * "reload" (any case) runs the plugin's disable and enable hooks, and anything else prints the
 * help list. Tab completion offers "reload" for the first argument only.
 */
package com.dalmerix.aurachannels.commands;

import com.dalmerix.aurachannels.AuraChannelsPlugin;
import com.dalmerix.aurachannels.utils.AuraAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class AuraChannelsCommand implements CommandExecutor, TabCompleter {

    /**
     * Kept so the reload branch can call the plugin's lifecycle hooks.
     */
    private AuraChannelsPlugin plugin;

    public AuraChannelsCommand(AuraChannelsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("aurachannels.admin")) {
            sender.sendMessage(AuraAPI.color("&cYou do not have the permission to execute this command!"));
            return true;
        }
        // Only the first argument is checked, so extra arguments after "reload" are ignored and
        // any other first argument falls through to the help text.
        if (args.length >= 1) {
            if (args[0].equalsIgnoreCase("reload")) {
                if (!sender.hasPermission("aurachannels.admin.reload")) {
                    sender.sendMessage(AuraAPI.color("&cYou do not have the permission to execute this command!"));
                    return true;
                }
                // The reload calls the plugin's own disable hook and then its enable hook, in that
                // order.
                plugin.onDisable();
                plugin.onEnable();
                sender.sendMessage(AuraAPI.color("&aSuccessfully reloaded config files!"));
                return true;
            }
        }
        if (!sender.hasPermission("aurachannels.admin.help")) {
            sender.sendMessage(AuraAPI.color("&cYou do not have the permission to execute this command!"));
            return true;
        }
        sender.sendMessage(AuraAPI.color("&b-------  &3&lAuraChannels  &b-------"));
        // label is the alias the sender typed, so the help line shows the name they used.
        sender.sendMessage(AuraAPI.color("&9/" + label + " reload &7- &fReloads the plugin."));
        sender.sendMessage(AuraAPI.color("&b---------------------------------"));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Returning null lets Bukkit fall back to its default completion for any other command
        // name and for senders without aurachannels.admin.
        if (!command.getName().equalsIgnoreCase("aurachannels")) return null;
        if(sender.hasPermission("aurachannels.admin")) {
            ArrayList<String> subCommands = new ArrayList<>();
            if (args.length == 1) {
                subCommands.add("reload");
            }
            Collections.sort(subCommands);
            for (String cmd : new ArrayList<>(subCommands)) {
                // The prefix match on the last typed argument is case-sensitive, so "re" keeps
                // "reload" and "RE" drops it; looping over a copy lets items be removed from the
                // original list.
                if (!cmd.startsWith(args[args.length - 1])) {
                    subCommands.remove(cmd);
                }
            }
            return subCommands;
        }
        return null;
    }
}

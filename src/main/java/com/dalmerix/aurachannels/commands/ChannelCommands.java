/*
 * Handles each channel's own command, finding the channel by passing the command's name to the
 * channel manager. A lone "ignore" argument toggles whether the player ignores that channel, other
 * arguments are joined and sent to the channel as a message, and no arguments toggle the player's
 * talk channel. Both toggles change an in-memory map owned by the channel manager inside a block
 * synchronized on that map. Each change is mirrored in the plugin's data file, keyed by UUID when
 * isOnlineMode is true and by player name otherwise, and saveData is called before a lang message
 * is sent back.
 */
package com.dalmerix.aurachannels.commands;

import com.dalmerix.aurachannels.AuraChannelsPlugin;
import com.dalmerix.aurachannels.utils.AuraAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class ChannelCommands implements CommandExecutor, TabCompleter {

    private AuraChannelsPlugin plugin;

    public ChannelCommands(AuraChannelsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // "ignore" is matched case-insensitively and only as the sole argument, so a one-word chat
        // message reading "ignore" is taken as this subcommand instead.
        if(args.length == 1 && args[0].equalsIgnoreCase("ignore")) {
            if (!sender.hasPermission("aurachannels.ignore." + plugin.getChannelManager().getChannel(command.getName()).getID())) {
                sender.sendMessage(AuraAPI.color("&cYou do not have the permission to execute this command!"));
                return true;
            }
            // Console senders that pass the permission check get no reply, and nothing changes.
            if (sender instanceof Player) {
                // Entries are keyed "playerName_channelID" with the channel ID as the value, so
                // player Steve ignoring channel staff gives key "Steve_staff" mapped to "staff";
                // the lookup below only tests whether the key is present.
                Map<String, String> ignored = plugin.getChannelManager().getIgnored();
                // Synchronizing on the shared map keeps the lookup and the following put or remove
                // together for any other code that locks the same map.
                synchronized (ignored) {
                    String channel = ignored.get(sender.getName() + "_" + plugin.getChannelManager().getChannel(command.getName()).getID());
                    if (channel == null) {
                        ignored.put(sender.getName() + "_" + plugin.getChannelManager().getChannel(command.getName()).getID(), plugin.getChannelManager().getChannel(command.getName()).getID());
                        if (AuraAPI.isOnlineMode()) {
                            // The player's stored list is read, changed and written back whole,
                            // and it changes together with the in-memory map so both agree after
                            // saveData.
                            List<String> ignoredList = plugin.getData().getStringList("ignored." + ((Player) sender).getUniqueId());
                            ignoredList.add(plugin.getChannelManager().getChannel(command.getName()).getID());
                            plugin.getData().set("ignored." + ((Player) sender).getUniqueId(), ignoredList);
                        } else {
                            List<String> ignoredList = plugin.getData().getStringList("ignored." + sender.getName());
                            ignoredList.add(plugin.getChannelManager().getChannel(command.getName()).getID());
                            plugin.getData().set("ignored." + sender.getName(), ignoredList);
                        }
                        plugin.saveData();
                        // The {name} placeholder takes the display name from channels.<id>.name in
                        // the main config, while the toggle messages further down use the channel
                        // object's getName.
                        sender.sendMessage(AuraAPI.color(plugin.getLang().getString("general.ignored.enabled-message").replace("{name}",
                                plugin.getConfig().getString("channels." + plugin.getChannelManager().getChannel(command.getName()).getID() + ".name"))));
                    } else {
                        ignored.remove(sender.getName() + "_" + plugin.getChannelManager().getChannel(command.getName()).getID());
                        if (AuraAPI.isOnlineMode()) {
                            List<String> ignoredList = plugin.getData().getStringList("ignored." + ((Player) sender).getUniqueId());
                            // List.remove(Object) drops only the first matching ID from the stored
                            // list.
                            ignoredList.remove(plugin.getChannelManager().getChannel(command.getName()).getID());
                            plugin.getData().set("ignored." + ((Player) sender).getUniqueId(), ignoredList);
                        } else {
                            List<String> ignoredList = plugin.getData().getStringList("ignored." + sender.getName());
                            ignoredList.remove(plugin.getChannelManager().getChannel(command.getName()).getID());
                            plugin.getData().set("ignored." + sender.getName(), ignoredList);
                        }
                        plugin.saveData();
                        sender.sendMessage(AuraAPI.color(plugin.getLang().getString("general.ignored.disabled-message").replace("{name}",
                                plugin.getConfig().getString("channels." + plugin.getChannelManager().getChannel(command.getName()).getID() + ".name"))));
                    }
                }
            }
            return true;
        }
        if(args.length >= 1) {
            // Only players are permission-checked here, so console can always post to the channel.
            if(sender instanceof Player && !sender.hasPermission("aurachannels.chat." + plugin.getChannelManager().getChannel(command.getName()).getID())) {
                sender.sendMessage(AuraAPI.color("&cYou do not have the permission to execute this command!"));
                return true;
            }
            // Arguments are joined with single spaces and the trailing space is trimmed, so "hi",
            // "there" becomes "hi there".
            StringBuilder message = new StringBuilder();
            for(String s : args) {
                message.append(s + " ");
            }
            String name;
            if(sender instanceof Player) {
                name = sender.getName();
            } else {
                // Console messages carry the sender name from the lang key general.console.
                name = plugin.getLang().getString("general.console");
            }
            plugin.getChannelManager().sendMinecraftMessage(plugin.getChannelManager().getChannel(command.getName()).getID(), name, message.toString().trim());
            return true;
        }
        // With no arguments only players toggle, and console gets no reply.
        if(sender instanceof Player) {
            if(!sender.hasPermission("aurachannels.chat." + plugin.getChannelManager().getChannel(command.getName()).getID())) {
                sender.sendMessage(AuraAPI.color("&cYou do not have the permission to execute this command!"));
                return true;
            }
            // The toggled map holds at most one channel ID per player name, the channel their
            // plain chat goes to.
            Map<String, String> toggled = plugin.getChannelManager().getToggled();
            synchronized (toggled) {
                String channel = toggled.get(sender.getName());
                // The channel ID comparison ignores case.
                if (channel != null && plugin.getChannelManager().getChannel(command.getName()).getID().equalsIgnoreCase(channel)) {
                    toggled.remove(sender.getName());
                    // The file records "global" for the player instead of deleting the key.
                    if (AuraAPI.isOnlineMode()) {
                        plugin.getData().set("toggled." + ((Player) sender).getUniqueId(), "global");
                    } else {
                        plugin.getData().set("toggled." + sender.getName(), "global");
                    }
                    plugin.saveData();
                    // When global chat is disallowed and the default isn't "global", the player is
                    // put straight back on general.default. With default "staff", toggling off
                    // "trade" leaves them in "staff", and toggling off "staff" itself also leaves
                    // them in "staff" while still showing the disabled message.
                    if (!plugin.getConfig().getBoolean("general.allow-global") && !plugin.getConfig().getString("general.default").equalsIgnoreCase("global")) {
                        toggled.put(sender.getName(), plugin.getConfig().getString("general.default"));
                        if (AuraAPI.isOnlineMode()) {
                            plugin.getData().set("toggled." + ((Player) sender).getUniqueId(), plugin.getConfig().getString("general.default"));
                        } else {
                            plugin.getData().set("toggled." + sender.getName(), plugin.getConfig().getString("general.default"));
                        }
                        plugin.saveData();
                    }
                    sender.sendMessage(AuraAPI.color(plugin.getLang().getString("general.toggled.disabled-message").replace("{name}",
                            plugin.getChannelManager().getChannel(command.getName()).getName())));
                } else {
                    // Switching from another channel first announces that channel as disabled. Its
                    // name is found by looking up the channel through its configured main command,
                    // channels.<id>.commands.main, because getChannel here takes a command name.
                    if (channel != null) {
                        toggled.remove(sender.getName());
                        sender.sendMessage(AuraAPI.color(plugin.getLang().getString("general.toggled.disabled-message").replace("{name}",
                                plugin.getChannelManager().
                                        getChannel(plugin.getConfig().getString("channels." + channel + ".commands.main")).getName())));
                    }
                    // put replaces any earlier entry, so a player is toggled into only one channel
                    // at a time.
                    toggled.put(sender.getName(), plugin.getChannelManager().getChannel(command.getName()).getID());
                    if (AuraAPI.isOnlineMode()) {
                        plugin.getData().set("toggled." + ((Player) sender).getUniqueId(), plugin.getChannelManager().getChannel(command.getName()).getID());
                    } else {
                        plugin.getData().set("toggled." + sender.getName(), plugin.getChannelManager().getChannel(command.getName()).getID());
                    }
                    plugin.saveData();
                    sender.sendMessage(AuraAPI.color(plugin.getLang().getString("general.toggled.enabled-message").replace("{name}",
                            plugin.getChannelManager().getChannel(command.getName()).getName())));
                }
            }
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        ArrayList<String> subCommands = new ArrayList<>();
        // "ignore" is suggested only for the first argument and only to senders with that
        // channel's ignore permission; an empty list returned here means no suggestions rather
        // than Bukkit's defaults.
        if (args.length == 1 && sender.hasPermission("aurachannels.ignore." + plugin.getChannelManager().getChannel(command.getName()).getID())) {
            subCommands.add("ignore");
        }
        Collections.sort(subCommands);
        for (String cmd : new ArrayList<>(subCommands)) {
            if (!cmd.startsWith(args[args.length - 1])) {
                subCommands.remove(cmd);
            }
        }
        return subCommands;
    }
}

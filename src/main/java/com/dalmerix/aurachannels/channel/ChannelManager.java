/*
 * Builds channels from the "channels" config section, keyed by main command, and gives each chat,
 * read and ignore permissions. It then creates a command for each channel by reflection and
 * registers it in the server's command map. Setup also registers ChannelListener and resets an
 * unknown default to "global". Three maps are shared state: channels, toggled (player name to
 * channel command) and ignored (player name plus channel name), the last read by sendMessage when
 * choosing recipients.
 */
package com.dalmerix.aurachannels.channel;

import com.dalmerix.aurachannels.AuraChannelsPlugin;
import com.dalmerix.aurachannels.ChannelListener;
import com.dalmerix.aurachannels.commands.ChannelCommands;
import com.dalmerix.aurachannels.utils.AuraAPI;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.SimplePluginManager;

public class ChannelManager {

    private AuraChannelsPlugin plugin;

    public ChannelManager(AuraChannelsPlugin plugin) {
        this.plugin = plugin;
        // Field initializers run before the constructor body, so the maps exist by the time setup
        // fills them.
        setup();
    }

    private final Map<String, Channel> channels = new ConcurrentHashMap<String, Channel>();
    private final Map<String, String> toggled = new ConcurrentHashMap<String, String>();
    /**
     * Keys join player name and channel name with no separator, e.g. "Steve" + "staff" gives
     * "Stevestaff"; only the key's presence is checked.
     */
    private final Map<String, String> ignored = new ConcurrentHashMap<String, String>();

    public void setup() {
        ConfigurationSection channelsSection = plugin.getConfig().getConfigurationSection("channels");
        // getKeys(false) returns only the direct children, so each key is one channel name.
        for (String channel : channelsSection.getKeys(false)) {
            String format = plugin.getConfig().getString("channels." + channel + ".format");
            String cmdMain = plugin.getConfig().getString("channels." + channel + ".commands.main");
            List<String> cmdAliases = plugin.getConfig().getStringList("channels." + channel + ".commands.aliases");
            // Entries without a format or main command are skipped, as are entries that claim
            // "aurachannels" as their main command (any case) or as an alias (exact case). Two
            // channels with the same main command keep only the later one in the map.
            if (format != null && cmdMain != null && !cmdMain.equalsIgnoreCase("aurachannels") && !cmdAliases.contains("aurachannels")) {
                channels.put(cmdMain, new Channel(channel, cmdMain, cmdAliases, format));

                Permission chat = new Permission("aurachannels.chat." + channel);
                Permission read = new Permission("aurachannels.read." + channel);
                Permission ignore = new Permission("aurachannels.ignore." + channel);

                // For channel "staff", aurachannels.chat.staff becomes a child of
                // aurachannels.chat.*, so granting the wildcard grants it.
                chat.addParent("aurachannels.chat.*", true);
                read.addParent("aurachannels.read.*", true);
                ignore.addParent("aurachannels.ignore.*", true);
                plugin.addPermission(chat);
                plugin.addPermission(read);
                plugin.addPermission(ignore);
            }
        }

        SimpleCommandMap commandMap = null;
        Field field;
        try {
            // The command map is a private field of SimplePluginManager, so it is read by
            // reflection; the cast assumes the server's plugin manager is that class.
            field = SimplePluginManager.class.getDeclaredField("commandMap");
            field.setAccessible(true);
            commandMap = (SimpleCommandMap) field.get(Bukkit.getPluginManager());

            // Register channel commands
            synchronized (commandMap) {
                if (!channels.keySet().isEmpty()) {
                    for (String s : channels.keySet()) {
                        // A null result means the reflective construction failed and was logged;
                        // that channel gets no command.
                        Command command = getCommand(s, plugin);
                        if (command != null) {
                            command.setAliases(channels.get(s).getAliases());
                            // Bukkit registers the command under its name and aliases, and also as
                            // "a:<name>".
                            commandMap.register("a", command);
                            // The lookup finds the command just registered for this plugin. The
                            // executor and the tab completer are separate ChannelCommands
                            // instances.
                            plugin.getCommand(s).setExecutor(new ChannelCommands(plugin));
                            plugin.getCommand(s).setTabCompleter(new ChannelCommands(plugin));
                            if (plugin.getConfig().getBoolean("general.debug")) {
                                plugin.getLogger().info("Registered command: " + command.getName());
                            }
                        }
                    }
                }
            }
        } catch (NoSuchFieldException ex) {
            plugin.getLogger().severe("commandMap field does not exist in SimplePluginManager!");
        } catch (SecurityException ex) {
            plugin.getLogger().severe("SecurityException accessing commandMap in SimplePluginManager!");
        } catch (IllegalArgumentException ex) {
            plugin.getLogger().severe("Bad arguments passed to register method in SimplePluginManager!");
        } catch (IllegalAccessException ex) {
            plugin.getLogger().severe("IllegalAccessException in SimplePluginManager!");
        }
        plugin.getServer().getPluginManager().registerEvents(new ChannelListener(plugin), plugin);
        // The default must match a main command key; aliases don't count. For example, a default
        // of "staff" for a channel whose main command is "sc" is reset to "global", saved and
        // reloaded.
        if (!isChannel(plugin.getConfig().getString("general.default"))) {
            plugin.getConfig().set("general.default", "global");
            plugin.saveConfig();
            plugin.updateConfig();
        }
    }

    /**
     * Uses PluginCommand's non-public (String, Plugin) constructor; any reflective failure is
     * logged and the method returns null.
     */
    private PluginCommand getCommand(String name, Plugin plugin) {
        PluginCommand command = null;
        try {
            Constructor<PluginCommand> c = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
            c.setAccessible(true);
            command = c.newInstance(name, plugin);
        } catch (SecurityException e) {
            this.plugin.getLogger().severe(e.toString());
        } catch (IllegalArgumentException e) {
            this.plugin.getLogger().severe(e.toString());
        } catch (IllegalAccessException e) {
            this.plugin.getLogger().severe(e.toString());
        } catch (InstantiationException e) {
            this.plugin.getLogger().severe(e.toString());
        } catch (InvocationTargetException e) {
            this.plugin.getLogger().severe(e.toString());
        } catch (NoSuchMethodException e) {
            this.plugin.getLogger().severe(e.toString());
        }
        return command;
    }

    public Map<String, String> getToggled() {
        return toggled;
    }

    public Map<String, String> getIgnored() {
        return ignored;
    }

    public Map<String, Channel> getChannels() {
        return channels;
    }

    /**
     * Synchronizes on this manager, which is a different lock from the one ChannelListener takes
     * on the toggled map.
     */
    public synchronized Channel getChannel(String cmd) {
        Channel channel = channels.get(cmd);
        if (channel == null) {
            plugin.getLogger().warning("Unknown Channel command: &c" + cmd);
            return null;
        }
        return channel;
    }

    public synchronized boolean isChannel(String cmd) {
        return channels.containsKey(cmd);
    }

    /**
     * The name argument is a channel's main command key. The username is either a player name or
     * the console label from the lang file. An unknown channel is logged by getChannel and the
     * message is dropped.
     */
    public void sendMessage(String name, String username, String message) {
        Channel channel = getChannel(name);
        Player player = null;
        if (channel == null) {
            return;
        }
        // The console is recognised by a case-insensitive match against the lang "general.console"
        // label. Only players must hold the channel's chat permission.
        if (!username.equalsIgnoreCase(plugin.getLang().getString("general.console"))) {
            player = plugin.getServer().getPlayer(username);
            if (!player.hasPermission("aurachannels.chat." + channel.getName())) {
                player.sendMessage(AuraAPI.color("&cYou don't have permission to chat in " + channel.getName() + "."));
                return;
            }
        }
        String send = channel.getFormat();
        if (!username.equalsIgnoreCase(plugin.getLang().getString("general.console"))) {
            send = send.replace("{displayName}", player.getDisplayName());
        } else {
            send = send.replace("{displayName}", plugin.getLang().getString("general.console"));
        }
        send = send.replace("{name}", username);

        //Support PlaceholderAPI
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // For console senders, player is still null here.
            send = PlaceholderAPI.setPlaceholders(player, send);
        }
        // {message} is inserted after AuraAPI.color, so text the sender typed is not passed through
        // it.
        send = AuraAPI.color(send).replace("{message}", message);
        // The fully built line is logged to the server console once per message, before delivery.
        plugin.getServer().getLogger().info(send);
        for (Player p : plugin.getServer().getOnlinePlayers()) {
            // A recipient needs the channel's read permission and no ignored entry for its name
            // plus the channel name. A sender who holds that permission also receives their own
            // message.
            if (p.hasPermission("aurachannels.read." + channel.getName())) {
                String chan = ignored.get(p.getName() + channel.getName());
                if (chan == null) {
                    p.sendMessage(send);
                }
            }
        }
    }
}

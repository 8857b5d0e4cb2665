/*
 * Loads chat channels from the plugin config and delivers channel messages from in-game chat and
 * from Discord. The constructor runs setup, which builds a Channel per config entry, loads the
 * toggled and ignored maps from the data file and registers per-channel permissions. setup then
 * builds and registers each channel's command through reflection, and registers the chat listener
 * and, when DiscordSRV is enabled, the Discord listener. The channel map is keyed by main command,
 * so both send methods first turn a config id into its main command through the config.
 */
package com.dalmerix.aurachannels.channels;

import com.dalmerix.aurachannels.AuraChannelsPlugin;
import com.dalmerix.aurachannels.commands.ChannelCommands;
import com.dalmerix.aurachannels.utils.AuraAPI;

import github.scarsz.discordsrv.DiscordSRV;
import github.scarsz.discordsrv.dependencies.jda.api.entities.Member;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.SimplePluginManager;

public class ChannelManager {

    private AuraChannelsPlugin plugin;
    private DiscordSRV_Listener discordListener;

    public ChannelManager(AuraChannelsPlugin plugin) {

        this.plugin = plugin;

        // The map field initializers below run before this constructor body, so setup can already
        // fill them.
        setup();
    }

    private final Map<String, Channel> channels = new ConcurrentHashMap<>();
    /**
     * Player name to channel id for players whose plain chat is redirected; ChannelListener reads
     * and writes it under this map's lock.
     */
    private final Map<String, String> toggled = new ConcurrentHashMap<>();
    /**
     * Keys are player name, underscore, channel id, for example Steve_staff. The send methods only
     * test whether a key is present.
     */
    private final Map<String, String> ignored = new ConcurrentHashMap<>();

    public void setup() {

        Channel channel;

        // Each key under channels is a channel id. For example, channels.staff gives id staff,
        // with its settings read from channels.staff.name, channels.staff.commands.main and so on.
        for (String s : plugin.getConfig().getConfigurationSection("channels").getKeys(false)) {

            String name = plugin.getConfig().getString("channels." + s + ".name");
            String minecraft = plugin.getConfig().getString("channels." + s + ".format.minecraft");
            String discord = plugin.getConfig().getString("channels." + s + ".format.discord");
            String cmdMain = plugin.getConfig().getString("channels." + s + ".commands.main");
            List<String> cmdAliases = plugin.getConfig().getStringList("channels." + s + ".commands.aliases");

            // A channel with no main command, or with aurachannels as its main command, is
            // skipped. List.remove drops only the first aurachannels entry from the aliases.
            if (cmdMain == null || cmdMain.equalsIgnoreCase("aurachannels")) {

                continue;
            } else if (cmdAliases.contains("aurachannels")) {

                cmdAliases.remove("aurachannels");
            }

            // When neither format sub-key exists, the plain format key is used for both outputs.
            // When only one exists, it is read again for the other, so both formats end up equal.
            if (minecraft == null && discord == null) {

                minecraft = plugin.getConfig().getString("channels." + s + ".format");
                discord = plugin.getConfig().getString("channels." + s + ".format");
            } else if (minecraft != null && discord == null) {

                discord = plugin.getConfig().getString("channels." + s + ".format.minecraft");
            } else if (minecraft == null && discord != null) {

                minecraft = plugin.getConfig().getString("channels." + s + ".format.discord");
            }

            channel = new Channel(s, name, cmdMain, cmdAliases, minecraft, discord);

            channels.put(cmdMain, channel);

            // This loop sits inside the channel loop, so the whole toggled section is processed
            // again for every channel, and later passes see any values rewritten by earlier ones.
            for (String p : plugin.getData().getConfigurationSection("toggled").getKeys(false)) {

                if (!plugin.getData().getString("toggled." + p).equalsIgnoreCase("global")) {

                    // A stored channel that is no longer a config section is rewritten. It becomes
                    // global if global chat is allowed or the default is global; otherwise it
                    // becomes the default. The data file is saved after each such rewrite.
                    if (!plugin.getConfig().isConfigurationSection("channels." + plugin.getData().getString("toggled." + p))) {

                        if (plugin.getConfig().getBoolean("general.allow-global") || plugin.getConfig().getString("general.default").equalsIgnoreCase("global")) {

                            plugin.getData().set("toggled." + p, "global");
                        } else {

                            plugin.getData().set("toggled." + p, plugin.getConfig().getString("general.default"));
                        }

                        plugin.saveData();
                    }

                    // In online mode the data keys are UUID strings, turned into the last known
                    // player name, and players with no known name are skipped. In offline mode the
                    // keys are already names, so the toggled map is keyed by name either way.
                    if (AuraAPI.isOnlineMode()) {

                        String player = plugin.getServer().getOfflinePlayer(UUID.fromString(p)).getName();

                        if (player != null) {

                            toggled.put(player, plugin.getData().getString("toggled." + p));
                        }
                    } else {

                        toggled.put(p, plugin.getData().getString("toggled." + p));
                    }
                }
            }

            for (String p : plugin.getData().getConfigurationSection("ignored").getKeys(false)) {

                for (String c : plugin.getData().getStringList("ignored." + p)) {

                    if (AuraAPI.isOnlineMode()) {

                        ignored.put(plugin.getServer().getOfflinePlayer(UUID.fromString(p)).getName() + "_" + c, c);
                    } else {

                        ignored.put(p + "_" + c, c);
                    }
                }
            }

            // Each channel gets chat, read and ignore permissions named with its config id. Each
            // is added as a child of the matching wildcard, so aurachannels.read.* grants read on
            // every channel.
            Permission chat = new Permission("aurachannels.chat." + s);
            Permission read = new Permission("aurachannels.read." + s);
            Permission ignore = new Permission("aurachannels.ignore." + s);

            chat.addParent("aurachannels.chat.*", true);
            read.addParent("aurachannels.read.*", true);
            ignore.addParent("aurachannels.ignore.*", true);

            plugin.addPermission(chat);
            plugin.addPermission(read);
            plugin.addPermission(ignore);
        }

        try {

            // The server's command map is not exposed, so it is read via reflection to register channel commands at runtime
            final Field f = SimplePluginManager.class.getDeclaredField("commandMap");

            f.setAccessible(true);

            SimpleCommandMap map = (SimpleCommandMap) f.get(Bukkit.getPluginManager());

            synchronized (map) {

                if (!channels.keySet().isEmpty()) {

                    // Each main command gets a PluginCommand from getCommand, which is given the
                    // channel's aliases and registered under the aurachannels prefix. The command
                    // is then looked up again by name to attach ChannelCommands as executor and
                    // tab completer.
                    for (String s : channels.keySet()) {

                        PluginCommand pluginCommand = getCommand(s, plugin);

                        if (pluginCommand != null) {

                            pluginCommand.setAliases(channels.get(s).getAliases());

                            map.register("aurachannels", pluginCommand);

                            plugin.getCommand(s).setExecutor(new ChannelCommands(plugin));
                            plugin.getCommand(s).setTabCompleter(new ChannelCommands(plugin));

                            if (plugin.getConfig().getBoolean("general.debug")) {

                                plugin.getLogger().info("Registered command: " + pluginCommand.getName());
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

        // Without DiscordSRV enabled, no Discord listener is made and getDiscordListener returns
        // null.
        if (Bukkit.getPluginManager().isPluginEnabled("DiscordSRV")) {

            discordListener = new DiscordSRV_Listener(plugin);

            DiscordSRV.api.subscribe(discordListener);
        }

        // The default must be a channel id in the config. Otherwise it is reset to global and the
        // config is saved.
        if (!plugin.getConfig().isConfigurationSection("channels." + plugin.getConfig().getString("general.default"))) {

            plugin.getConfig().set("general.default", "global");

            plugin.saveConfig();
            plugin.updateConfig();
        }
    }

    /**
     * PluginCommand's constructor is not public, so it is opened by reflection. Any failure is
     * logged and null is returned, and setup then skips that command.
     */
    private PluginCommand getCommand(String name, Plugin plugin) {

        PluginCommand command = null;

        try {

            Constructor<PluginCommand> c = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
            c.setAccessible(true);

            command = c.newInstance(name, plugin);
        } catch (SecurityException | IllegalArgumentException | IllegalAccessException | InstantiationException | InvocationTargetException | NoSuchMethodException e) {

            plugin.getLogger().severe(e.toString());
        }

        return command;
    }

    /**
     * The id is a channel config id, resolved to its main command to find the channel. An
     * unknown channel returns without sending.
     */
    public void sendMinecraftMessage(String id, String username, String message) {

        Channel channel = getChannel(plugin.getConfig().getString("channels." + id + ".commands.main"));

        if (channel == null) return;

        Player player = null;
        // {name} takes the raw username before placeholders or colors are applied.
        String send = channel.getMinecraftFormat().replace("{name}", username);

        // A username equal to the language file's console name is treated as console. It skips the
        // permission check, {displayName} becomes the username, and player stays null.
        if (!username.equalsIgnoreCase(plugin.getLang().getString("general.console"))) {

            player = plugin.getServer().getPlayer(username);

            // Permissions use the channel's config id, not its command.
            if (!player.hasPermission("aurachannels.chat." + channel.getID())) {

                player.sendMessage(AuraAPI.color("&cYou don't have permission to chat in " + channel.getName() + "&c."));
                return;
            }

            send = send.replace("{displayName}", player.getDisplayName());
        } else {

            send = send.replace("{displayName}", username);
        }

        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {

            // For console messages, player is still null at this point.
            send = PlaceholderAPI.setPlaceholders(player, send);
        }

        // Colors are applied before {message} is filled in, so color codes typed by the sender are
        // not turned into colors.
        send = AuraAPI.color(send).replace("{message}", message);

        plugin.getServer().getLogger().info(send);

        for (Player p : plugin.getServer().getOnlinePlayers()) {

            // A player receives the message only with the channel's read permission and no ignored
            // entry; the sender is held to the same test.
            if (p.hasPermission("aurachannels.read." + channel.getID()) && ignored.get(p.getName() + "_" + channel.getID()) == null) {

                p.sendMessage(send);
            }
        }

        if (plugin.getServer().getPluginManager().isPluginEnabled("DiscordSRV")) {

            // Only player messages go on to DiscordSRV, with the config id passed as the game
            // channel name.
            if (player != null) {

                DiscordSRV.getPlugin().processChatMessage(player, message, id, false);
            }
        }
    }

    /**
     * The first role gives {topRole}. Its color is looked up as general.colors.<RRGGBB>, so red
     * 255,0,0 reads general.colors.FF0000. No role, no role color or no such key leaves them empty.
     */
    public void sendDiscordMessage(String id, Member member, String message) {

        Channel channel = getChannel(plugin.getConfig().getString("channels." + id + ".commands.main"));

        if (channel == null) return;

        // Every placeholder, {message} included, is replaced before AuraAPI.color runs, so Discord
        // text is colored as well. {nickname} falls back to the user name when no nickname is set.
        String send = AuraAPI.color(channel.getDiscordFormat()
                .replace("{topRole}", member.getRoles().isEmpty() ? "" : member.getRoles().get(0).getName())
                .replace("{topRoleColor}", member.getRoles().isEmpty() || member.getRoles().get(0).getColor() == null ? "" : plugin.getConfig().getString("general.colors." + String.format("%02X%02X%02X", member.getRoles().get(0).getColor().getRed(), member.getRoles().get(0).getColor().getGreen(), member.getRoles().get(0).getColor().getBlue()), "")))
                .replace("{nickname}", member.getNickname() != null ? member.getNickname() : member.getUser().getName())
                .replace("{name}", member.getUser().getName())
                .replace("{message}", message);

        plugin.getServer().getLogger().info(send);

        // Delivery uses the same read-permission and ignore test as in-game messages, and nothing
        // is forwarded back to Discord.
        for (Player p : plugin.getServer().getOnlinePlayers()) {

            if (p.hasPermission("aurachannels.read." + channel.getID()) && ignored.get(p.getName() + "_" + channel.getID()) == null) {

                p.sendMessage(send);
            }
        }
    }

    public DiscordSRV_Listener getDiscordListener() { return discordListener; }

    public Map<String, String> getToggled() { return toggled; }

    public Map<String, String> getIgnored() { return ignored; }

    public Map<String, Channel> getChannels() { return channels; }

    /**
     * Returns null and logs a warning when no channel has this main command.
     */
    public Channel getChannel(String cmd) {

        Channel channel = channels.get(cmd);

        if (channel == null) {

            plugin.getLogger().warning("Unknown Channel command: " + cmd);
            return null;
        }

        return channel;
    }
}

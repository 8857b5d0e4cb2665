// Stand-in for the Bukkit 1.16 server; its package gives the server version. Its main enables the
// stand-in DiscordSRV and PlaceholderAPI, then the plug-in jars or folders named as arguments, and
// reads console lines until "stop" or the end of input:
//   a console command ("staff hello"), "NAME: text" (the player chats, or runs a command when the
//   text starts with '/'), "op NAME", or "perm NAME NODE" (grants one node).
// A name seen for the first time joins first. It runs in the working directory, where it reads
// server.properties (online-mode) and gives each plug-in the data folder plugins/<name>/.
package org.bukkit.craftbukkit.v1_16_R3;

import github.scarsz.discordsrv.DiscordSRV;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class CraftServer implements Server {

    private static final Pattern CHAT = Pattern.compile("(\\w+): (.*)");

    private final Map<String, Player> players = new LinkedHashMap<>();
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final SimplePluginManager pluginManager = new SimplePluginManager(commandMap);
    private final Properties properties = new Properties();
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() { return "CONSOLE"; }

        @Override
        public boolean hasPermission(String name) { return true; }

        @Override
        public void sendMessage(String message) { System.out.println("[console] " + message); }
    };

    public CraftServer() throws Exception {
        if (new File("server.properties").exists()) {
            try (Reader reader = Files.newBufferedReader(new File("server.properties").toPath())) {
                properties.load(reader);
            }
        }
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        CraftServer server = start(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            server.line(line);
        }
        server.getPluginManager().disablePlugins();
    }

    public static CraftServer start(String... plugins) throws Exception {
        CraftServer server = new CraftServer();
        server.enable(new DiscordSRV(), "DiscordSRV");
        server.enable(new PlaceholderAPI(), "PlaceholderAPI");
        for (String plugin : plugins) {
            server.load(new File(plugin));
        }
        return server;
    }

    /** Loads a plug-in from a jar or folder holding plugin.yml (name, main, commands) and enables it. */
    public void load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, getClass().getClassLoader());
        YamlConfiguration description = YamlConfiguration.loadConfiguration(new InputStreamReader(loader.findResource("plugin.yml").openStream()));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
        for (String command : description.getConfigurationSection("commands").getKeys(false)) {
            commandMap.register(description.getString("name"), new PluginCommand(command, plugin) {});
        }
        enable(plugin, description.getString("name"));
    }

    private void enable(JavaPlugin plugin, String name) {
        plugin.init(name);
        pluginManager.enablePlugin(plugin);
    }

    /** Handles one console line. */
    public void line(String line) {
        String[] words = line.split(" ");
        Matcher chat = CHAT.matcher(line);
        if (words[0].equals("op") && words.length == 2) {
            join(words[1]).setOp(true);
        } else if (words[0].equals("perm") && words.length == 3) {
            join(words[1]).grant(words[2]);
        } else if (!chat.matches()) {
            dispatch(console, line);
        } else if (chat.group(2).startsWith("/")) {
            dispatch(join(chat.group(1)), chat.group(2).substring(1));
        } else {
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(join(chat.group(1)), chat.group(2));
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                for (Player player : players.values()) {
                    player.sendMessage("<" + chat.group(1) + "> " + chat.group(2));
                }
            }
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        if (!commandMap.dispatch(sender, commandLine)) {
            sender.sendMessage("Unknown command.");
        }
    }

    /** The player of that name, joining first when the name is new. */
    public Player join(String name) {
        Player player = players.get(name);
        if (player == null) {
            player = new Player(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()));
            players.put(name, player);
            pluginManager.callEvent(new PlayerJoinEvent(player));
        }
        return player;
    }

    public SimpleCommandMap getCommandMap() { return commandMap; }

    @Override
    public Collection<Player> getOnlinePlayers() { return players.values(); }

    @Override
    public Player getPlayer(String name) { return players.get(name); }

    @Override
    public Player getOfflinePlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(new Player(null, id));
    }

    @Override
    public boolean getOnlineMode() { return Boolean.parseBoolean(properties.getProperty("online-mode")); }

    @Override
    public Logger getLogger() { return Logger.getLogger("Minecraft"); }

    @Override
    public SimplePluginManager getPluginManager() { return pluginManager; }

    @Override
    public PluginCommand getPluginCommand(String name) {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand ? (PluginCommand) command : null;
    }
}

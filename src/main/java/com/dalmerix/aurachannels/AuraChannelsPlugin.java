/*
 * Starts the plug-in: on enable it copies any missing bundled YAML files into the data folder,
 * loads config, lang and data, then builds the ChannelManager and binds /aurachannels to command
 * handlers that receive this plug-in. Other classes reach the shared lang, data and manager
 * through the getters and persist data changes with saveData. onDisable drops the plug-in's Bukkit
 * listeners and the manager's Discord listener, if it has one.
 */
package com.dalmerix.aurachannels;

import com.dalmerix.aurachannels.channels.ChannelManager;
import com.dalmerix.aurachannels.commands.AuraChannelsCommand;

import github.scarsz.discordsrv.DiscordSRV;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.HandlerList;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Reads config.yml, lang.yml and data.yml from the data folder, writing the bundled ones first
 * when they are missing, and starts the channel manager and /aurachannels.
 */
public class AuraChannelsPlugin extends JavaPlugin {

    private ChannelManager channelManager;
    private FileConfiguration lang;
    private FileConfiguration data;

    @Override
    public void onEnable() {
        // Existing files are left as they are, so edits survive each enable; only missing ones are
        // copied from the jar.
        for (String file : new String[]{"config.yml", "lang.yml", "data.yml"}) {
            if (!new File(getDataFolder(), file).exists()) {
                saveResource(file, false);
            }
        }
        // Rereads config.yml from disk, so getConfig also reflects a file that was just written.
        reloadConfig();
        lang = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "lang.yml"));
        data = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "data.yml"));
        // Created only after config, lang and data are loaded, so their getters already return
        // values when the manager receives this plug-in.
        channelManager = new ChannelManager(this);
        getCommand("aurachannels").setExecutor(new AuraChannelsCommand(this));
        // A second AuraChannelsCommand instance serves tab completion, so the executor and the
        // completer share no instance state.
        getCommand("aurachannels").setTabCompleter(new AuraChannelsCommand(this));
    }

    /**
     * Also run before onEnable by /aurachannels reload, so that a reload leaves one listener and
     * one Discord subscription.
     */
    @Override
    public void onDisable() {
        // Removes every Bukkit listener registered for this plug-in, not only the manager's.
        HandlerList.unregisterAll(this);
        if (channelManager.getDiscordListener() != null) {
            DiscordSRV.api.unsubscribe(channelManager.getDiscordListener());
        }
    }

    public ChannelManager getChannelManager() {
        return channelManager;
    }

    public FileConfiguration getLang() {
        return lang;
    }

    public FileConfiguration getData() {
        return data;
    }

    public void saveData() {
        try {
            // Writes the whole in-memory data over data.yml; on failure the change is logged and
            // stays only in memory.
            data.save(new File(getDataFolder(), "data.yml"));
        } catch (IOException e) {
            getLogger().severe("Could not save data.yml: " + e);
        }
    }

    /**
     * Adds each key of the bundled config.yml that the file lacks, outside "channels", keeping the
     * file's own values, and saves.
     */
    public void updateConfig() {
        FileConfiguration defaults = YamlConfiguration.loadConfiguration(new InputStreamReader(getResource("config.yml"), StandardCharsets.UTF_8));
        // Deep keys include section paths, so a missing section is copied whole: with no general,
        // the key general copies it and general.debug is then found present.
        for (String key : defaults.getKeys(true)) {
            // Only the first segment is compared, so channels and every path under it, such as
            // channels.staff.format, is never filled in.
            if (!key.split("\\.")[0].equals("channels") && getConfig().get(key) == null) {
                getConfig().set(key, defaults.get(key));
            }
        }
        saveConfig();
    }

    public void addPermission(Permission perm) {
        try {
            Bukkit.getPluginManager().addPermission(perm);
            if (getConfig().getBoolean("general.debug")) {
                getLogger().warning("Registered Permission: " + perm.getName());
            }
        } catch (IllegalArgumentException e) {
            if (getConfig().getBoolean("general.debug")) {
                getLogger().warning("The permission " + perm.getName() + " is already registered!");
            }
        }
    }
}

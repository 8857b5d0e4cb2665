// Stand-in for Bukkit's Java plug-in: its name, data folder plugins/<name>/, config.yml and
// bundled resources.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private String name;
    private boolean enabled;
    private FileConfiguration config;

    /** Called by the server before the plug-in is enabled. */
    public void init(String name) { this.name = name; }

    @Override
    public String getName() { return name; }

    @Override
    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public void onEnable() {}

    public void onDisable() {}

    public Server getServer() { return Bukkit.getServer(); }

    @Override
    public Logger getLogger() { return Logger.getLogger(name); }

    public File getDataFolder() { return new File("plugins", name); }

    @Override
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * Unlike Bukkit, the bundled config.yml is not set as defaults, so keys missing from the file
     * read as null.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml")); }

    public void saveConfig() {
        try {
            getConfig().save(new File(getDataFolder(), "config.yml"));
        } catch (IOException e) {
            getLogger().severe("Could not save config.yml: " + e);
        }
    }

    public InputStream getResource(String filename) { return getClass().getClassLoader().getResourceAsStream(filename); }

    /** Copies a bundled resource into the data folder; an existing file stays unless replace is set. */
    public void saveResource(String resourcePath, boolean replace) {
        File file = new File(getDataFolder(), resourcePath);
        // Bukkit throws IllegalArgumentException for a resource the jar lacks and warns when an
        // existing file is kept; this stub does neither.
        if (replace || !file.exists()) {
            try (InputStream in = getResource(resourcePath)) {
                file.getParentFile().mkdirs();
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                getLogger().severe("Could not save " + resourcePath + ": " + e);
            }
        }
    }

    /** This plug-in's command of that name, or null. */
    public PluginCommand getCommand(String name) {
        PluginCommand command = getServer().getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }
}

// Stand-in for Bukkit's plug-in interface.
package org.bukkit.plugin;

import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Bukkit's Plugin also extends TabExecutor; this one does not.
 */
public interface Plugin {

    String getName();

    boolean isEnabled();

    FileConfiguration getConfig();

    Logger getLogger();
}

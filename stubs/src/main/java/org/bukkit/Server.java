// Stand-in for Bukkit's server interface, with the members that the plug-in calls.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.SimplePluginManager;

public interface Server {

    Collection<Player> getOnlinePlayers();

    Player getPlayer(String name);

    /** A player this server has seen, or one with that id and no name. */
    Player getOfflinePlayer(UUID id);

    boolean getOnlineMode();

    Logger getLogger();

    SimplePluginManager getPluginManager();

    PluginCommand getPluginCommand(String name);
}

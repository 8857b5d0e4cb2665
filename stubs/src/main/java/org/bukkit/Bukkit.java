// Stand-in for Bukkit's static access to the running server.
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.plugin.SimplePluginManager;

public final class Bukkit {

    private static Server server;

    public static Server getServer() { return server; }

    /**
     * Resettable here; Bukkit throws on a second set.
     */
    public static void setServer(Server server) { Bukkit.server = server; }

    public static SimplePluginManager getPluginManager() { return server.getPluginManager(); }

    public static Logger getLogger() { return server.getLogger(); }
}

/*
 * Hooks chat and join events into the toggled map shared through ChannelManager, which maps a
 * player name to a channel command key. A join seeds that map with the configured default. Later
 * chat from a mapped player is cancelled and handed to sendMinecraftMessage, so it does not go to
 * public chat.
 */
package com.dalmerix.aurachannels;

import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Routes chat of players whose name has a toggled channel, and gives joining players the
 * configured default channel unless it is global.
 */
public class ChannelListener implements Listener {

    private AuraChannelsPlugin plugin;

    public ChannelListener(AuraChannelsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void channelChat(AsyncPlayerChatEvent event) {
        String name = event.getPlayer().getName();
        String channel;
        Map<String, String> toggled = plugin.getChannelManager().getToggled();
        // Locking the map itself makes the lookup and the cancel one step for any other code that
        // locks the same map, such as the check-then-put on join below.
        synchronized (toggled) {
            channel = toggled.get(name);
            if (channel != null) {
                event.setCancelled(true);
                plugin.getChannelManager().sendMinecraftMessage(channel, name, event.getMessage());
            }
        }
    }

    @EventHandler
    public void defaultChannel(PlayerJoinEvent event) {
        String name = event.getPlayer().getName();
        String channel;
        Map<String, String> toggled = plugin.getChannelManager().getToggled();
        synchronized (toggled) {
            channel = toggled.get(name);
            // Only players with no entry are given the default, so an existing toggle is kept; a
            // default of "global" in any case leaves the player unmapped, so their chat stays
            // public.
            if (channel == null && !plugin.getConfig().getString("general.default").equalsIgnoreCase("global")) {
                toggled.put(name, plugin.getConfig().getString("general.default"));
            }
        }
    }
}

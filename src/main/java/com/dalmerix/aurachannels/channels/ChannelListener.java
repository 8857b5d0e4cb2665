/*
 * Bukkit listener that routes plain chat into channels. On chat, a player with an entry in the
 * manager's toggled map, keyed by player name, has normal chat cancelled and the message sent
 * through that channel. On join, a player without an entry is given the configured default channel
 * unless that default is global. Both handlers hold the toggled map's lock while they use it.
 */
package com.dalmerix.aurachannels.channels;

import com.dalmerix.aurachannels.AuraChannelsPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class ChannelListener implements Listener {

    private AuraChannelsPlugin plugin;

    public ChannelListener(AuraChannelsPlugin plugin) {

        this.plugin = plugin;
    }

    @EventHandler
    public void channelChat(AsyncPlayerChatEvent event) {

        String name = event.getPlayer().getName();

        // Chat events can arrive off the main thread, so the lookup runs under the same lock that
        // defaultChannel takes.
        synchronized (plugin.getChannelManager().getToggled()) {

            String channel = plugin.getChannelManager().getToggled().get(name);

            if (channel != null) {

                event.setCancelled(true);
                plugin.getChannelManager().sendMinecraftMessage(channel, name, event.getMessage());
            }
        }
    }

    @EventHandler
    public void defaultChannel(PlayerJoinEvent event) {

        String name = event.getPlayer().getName();

        synchronized (plugin.getChannelManager().getToggled()) {

            String channel = plugin.getChannelManager().getToggled().get(name);

            // A default of global adds no entry, so that player keeps chatting normally.
            if (channel == null && !plugin.getConfig().getString("general.default").equalsIgnoreCase("global")) {

                plugin.getChannelManager().getToggled().put(name, plugin.getConfig().getString("general.default"));
            }
        }
    }
}

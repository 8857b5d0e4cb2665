/*
 * Takes over Discord messages after DiscordSRV has processed them. When a text channel's
 * destination game channel name is also a channel id in this plugin's config, DiscordSRV's own
 * handling is cancelled and ChannelManager.sendDiscordMessage delivers the message instead. Other
 * messages are left to DiscordSRV.
 */
package com.dalmerix.aurachannels.channels;

import com.dalmerix.aurachannels.AuraChannelsPlugin;

import github.scarsz.discordsrv.DiscordSRV;
import github.scarsz.discordsrv.api.Subscribe;
import github.scarsz.discordsrv.api.events.DiscordGuildMessagePostProcessEvent;

public class DiscordSRV_Listener {

    private AuraChannelsPlugin plugin;

    public DiscordSRV_Listener(AuraChannelsPlugin plugin) {

        this.plugin = plugin;
    }

    @Subscribe
    public void discordMessage(DiscordGuildMessagePostProcessEvent event) {

        if (plugin.getConfig().isConfigurationSection("channels." + DiscordSRV.getPlugin().getDestinationGameChannelNameForTextChannel(event.getChannel()))) {

            // Cancelling stops DiscordSRV's own in-game delivery of this message.
            event.setCancelled(true);

            plugin.getChannelManager().sendDiscordMessage(DiscordSRV.getPlugin().getDestinationGameChannelNameForTextChannel(event.getChannel()),
                    event.getMember(),
                    event.getMessage().getContentDisplay());
        }
    }
}

// Stand-in for the DiscordSRV plug-in. A Discord text channel is linked to the game channel of its
// own name, and a chat line for Discord is logged instead of sent.
package github.scarsz.discordsrv;

import github.scarsz.discordsrv.api.ApiManager;
import github.scarsz.discordsrv.dependencies.jda.api.entities.TextChannel;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class DiscordSRV extends JavaPlugin {

    public static final ApiManager api = new ApiManager();

    private static DiscordSRV plugin;

    public DiscordSRV() { plugin = this; }

    public static DiscordSRV getPlugin() { return plugin; }

    public String getDestinationGameChannelNameForTextChannel(TextChannel source) { return source.getName(); }

    /** Logs the line that would reach the Discord channel linked to the game channel. */
    public void processChatMessage(Player player, String message, String channel, boolean cancelled) {
        if (!cancelled) {
            getLogger().info("#" + channel + ": " + player.getName() + " > " + message);
        }
    }
}

// Stand-in for the PlaceholderAPI plug-in: fills in %player_name%.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPI extends JavaPlugin {

    /** The text unchanged when there is no player. */
    public static String setPlaceholders(Player player, String text) {
        return player == null ? text : text.replace("%player_name%", player.getName());
    }
}

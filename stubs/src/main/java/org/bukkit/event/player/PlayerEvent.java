// Stand-in for Bukkit's player event.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public abstract class PlayerEvent extends Event {

    /**
     * Private and final, unlike Bukkit's protected player field.
     */
    private final Player player;

    protected PlayerEvent(Player who) { this.player = who; }

    public Player getPlayer() { return player; }
}

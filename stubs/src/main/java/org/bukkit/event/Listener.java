// Stand-in for Bukkit's listener: its @EventHandler methods receive events.
package org.bukkit.event;

public interface Listener {
}

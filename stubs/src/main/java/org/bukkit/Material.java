// Stand-in for Bukkit's block types: AIR and the few that are placed in a stand-in world.
package org.bukkit;

public enum Material {
    AIR, STONE, RED_CARPET
}

/*
 * Checks AuraAPI's static helpers on a fresh server from ServerTest. The areas covered are
 * colour-code translation, case-insensitive matching, online-mode detection, server version and
 * class lookup, coordinate maths over two corners, and the search for a standing spot between two
 * locations. Each geometry test builds its own World, whose blocks read as AIR until set, so
 * ground and headroom are placed block by block before a search. The online-mode test writes
 * spigot.yml and server.properties in the working directory, and ServerTest deletes them before
 * the next test.
 */
package com.dalmerix.aurachannels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalmerix.aurachannels.utils.AuraAPI;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;

class AuraAPITest extends ServerTest {

    @Test
    void colorsTextAndLists() {
        // &L becomes §l, so the code letter is lowered, while &z stays as typed because z is
        // neither a colour nor a format code.
        assertEquals("\u00A7cHi \u00A7l&z", AuraAPI.color("&cHi &L&z"));
        assertEquals(List.of("\u00A7aA", "B"), AuraAPI.colorList(List.of("&aA", "B")));
        // The placeholder {c} is replaced by &b before translation, which is how "{c}x" ends up as
        // §bx.
        assertEquals(List.of("\u00A7bx"), AuraAPI.colorList(List.of("{c}x"), "{c}", "&b"));
    }

    @Test
    void equalsIgnoresCaseAndNeedsValues() {
        // The first argument is compared with each of the rest, ignoring case, so "Air" matches
        // "AIR".
        assertTrue(AuraAPI.equals("Air", "stone", "AIR"));
        assertFalse(AuraAPI.equals("Air", "stone"));
        // With no candidates at all the result is false.
        assertFalse(AuraAPI.equals("Air", new String[0]));
    }

    @Test
    void onlineModeFromServerOrBungeecord() throws Exception {
        // Neither spigot.yml nor server.properties has been written yet, so the helper reports
        // offline.
        assertFalse(AuraAPI.isOnlineMode());
        // bungeecord: true counts as online while the server itself is offline, and the file is
        // read again on each call, since no restart comes between the write and the check.
        Files.writeString(Path.of("spigot.yml"), "settings:\n  bungeecord: true\n");
        assertTrue(AuraAPI.isOnlineMode());
        Files.writeString(Path.of("spigot.yml"), "settings:\n  bungeecord: false\n");
        assertFalse(AuraAPI.isOnlineMode());
        // online-mode in server.properties is only checked after a restart.
        Files.writeString(Path.of("server.properties"), "online-mode=true\n");
        restart();
        assertTrue(AuraAPI.isOnlineMode());
    }

    @Test
    void serverVersionAndClasses() {
        // getServerVersion drops the R part of v1_16_R3.
        assertEquals("v1_16", AuraAPI.getServerVersion());
        assertEquals("v1_16_R3", AuraAPI.getServerVersionWithR());
        assertEquals(CraftServer.class, AuraAPI.getCBClass("CraftServer"));
        // A class that cannot be loaded gives null rather than an exception.
        assertNull(AuraAPI.getNMSClass("MinecraftServer"));
    }

    @Test
    void middleLengthsAndArea() {
        World world = new World();
        Location first = new Location(world, 10, 0, 4);
        Location second = new Location(world, 15, 4, 0);
        // The middle is the average of each axis: (10+15)/2 = 12.5, (0+4)/2 = 2 and (4+0)/2 = 2.
        Location middle = AuraAPI.getMiddle(first, second);
        assertEquals(List.of(12.5, 2.0, 2.0), List.of(middle.getX(), middle.getY(), middle.getZ()));
        // Lengths are absolute differences, so Z is 4 even though the second corner's z is
        // smaller.
        assertEquals(List.of(5.0, 4.0, 4.0), List.of(AuraAPI.getLengthX(first, second), AuraAPI.getLengthY(first, second), AuraAPI.getLengthZ(first, second)));
        // Offsets from the middle are 0.5 in X and 1 in Y, exactly at the bounds, so the bounds
        // are inclusive.
        assertTrue(AuraAPI.inArea(new Location(world, 12, 1, 2), middle, 0.5, 1, 0));
        // Negative sizes give the same answer, so their sign is ignored.
        assertTrue(AuraAPI.inArea(new Location(world, 13, 3, 2), middle, -0.5, -1, 0));
        // An X offset of 1 exceeds the size 0.5.
        assertFalse(AuraAPI.inArea(new Location(world, 13.5, 2, 2), middle, 0.5, 0, 0));
    }

    @Test
    void locationNeedsGroundBelowAndAirAbove() {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("AuraChannels");
        plugin.getConfig().set("general.debug", true);
        World world = new World();
        // No ground anywhere, so both searches fail; with general.debug on, each logs one failure
        // line through the Minecraft logger.
        assertNull(AuraAPI.getLocation(plugin, new Location(world, 0, 1, 0), new Location(world, 1, 1, 0)));
        assertNull(AuraAPI.getOptimizedLocation(plugin, new Location(world, 0, 1, 0), new Location(world, 1, 1, 0), 0, 3));
        assertEquals(List.of("Minecraft: Failed to find a location!", "Minecraft: Failed to find a location!"),
                log.stream().filter(line -> line.startsWith("Minecraft")).toList());

        // Stone at y 0 gives ground under x 1, and the carpet at y 1 still leaves room to stand,
        // so the spot is (1, 1, 0).
        world.getBlockAt(1, 0, 0).setType(Material.STONE);
        world.getBlockAt(1, 1, 0).setType(Material.RED_CARPET);
        Location spot = AuraAPI.getLocation(plugin, new Location(world, 0, 1, 0), new Location(world, 1, 1, 0));
        assertEquals(List.of(1, 1, 0), List.of(spot.getBlockX(), spot.getBlockY(), spot.getBlockZ()));
        // The optimised search from x 1 to x 2 finds the same spot.
        spot = AuraAPI.getOptimizedLocation(plugin, new Location(world, 1, 1, 0), new Location(world, 2, 1, 0), 0, 3);
        assertEquals(List.of(1, 1, 0), List.of(spot.getBlockX(), spot.getBlockY(), spot.getBlockZ()));
        // Stone at y 2 removes the headroom above the spot, so the search fails again.
        world.getBlockAt(1, 2, 0).setType(Material.STONE);
        assertNull(AuraAPI.getLocation(plugin, new Location(world, 0, 1, 0), new Location(world, 1, 1, 0)));
    }
}

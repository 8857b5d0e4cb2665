/*
 * Static helpers used across the plugin: color-code translation for strings and lists, reflection
 * lookups of server classes by the running server's package version, an online-mode test that also
 * counts a BungeeCord setup, and block geometry. The geometry helpers work on the block box
 * spanned by two locations. getLength and getMiddle size and centre the box, getLocation scans all
 * of it for a standing spot, and getOptimizedLocation samples random columns instead. inArea tests
 * whether a point lies within a box around another point.
 */
package com.dalmerix.aurachannels.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class AuraAPI {

	/**
	 * Each '&' followed by a color code becomes Bukkit's section-sign code, so "&cNo" shows in
	 * red.
	 */
	public static String color(String msg) {
		return ChatColor.translateAlternateColorCodes('&', msg);
	}

	public static List<String> colorList(List<String> msgs) {
		List<String> newMsgs = new ArrayList<>();
		for(String s : msgs) {
			newMsgs.add(ChatColor.translateAlternateColorCodes('&', s));
		}
		return newMsgs;
	}

	/**
	 * The replacement runs before translation, so '&' codes inside the replacement are colored
	 * too.
	 */
	public static List<String> colorList(List<String> msgs, String toReplace, String replacement) {
		List<String> newMsgs = new ArrayList<>();
		for(String s : msgs) {
			newMsgs.add(ChatColor.translateAlternateColorCodes('&', s.replace(toReplace, replacement)));
		}
		return newMsgs;
	}

	/**
	 * When the class is absent it prints the stack trace and returns null, so callers must handle
	 * null.
	 */
	public static Class<?> getNMSClass(String className) {
		try {
			return Class.forName("net.minecraft.server." + getServerVersionWithR() + "." + className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Class<?> getCBClass(String className) {
		try {
			return Class.forName("org.bukkit.craftbukkit." + getServerVersionWithR() + "." + className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getServerVersion() {
		// Takes the fourth dot-separated segment of the server class's package name and keeps its
		// first two underscore-separated parts.
		String[] ver = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3].split("_");
		return ver[0] + "_" + ver[1];
	}

	public static String getServerVersionWithR() {
		return Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
	}

	/**
	 * Returns true when the server authenticates players itself, or when it doesn't but spigot.yml
	 * in the working directory sets settings.bungeecord; callers use this to choose between UUID
	 * and name keys for stored data.
	 */
	public static boolean isOnlineMode() {
		if(Bukkit.getServer().getOnlineMode()) {
			return true;
		}
		File spigotYML = new File("spigot.yml");
		if (spigotYML.exists()) {
			if (YamlConfiguration.loadConfiguration(spigotYML).getBoolean("settings.bungeecord")) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Matches case-insensitively against any of the values and returns false when no values are
	 * given.
	 */
	public static boolean equals(String equaler, String... values) {
		boolean equals = false;
		for(String value : values) {
			if(equaler.equalsIgnoreCase(value)) {
				equals = true;
				break;
			}
		}
		return equals;
	}

	public static Location getMiddle(Location first, Location second) {
		return new Location(first.getWorld(), getMiddleX(first, second), getMiddleY(first, second), getMiddleZ(first, second));
	}

	public static double getMiddleX(Location first, Location second) {
		// The length is a double, so odd spans give a half block: blocks 3 and 8 give 3 + 5/2 =
		// 5.5.
		return Math.min(first.getBlockX(), second.getBlockX()) + (getLengthX(first, second) / 2);
	}

	public static double getMiddleY(Location first, Location second) {
		return Math.min(first.getBlockY(), second.getBlockY()) + (getLengthY(first, second) / 2);
	}

	public static double getMiddleZ(Location first, Location second) {
		return Math.min(first.getBlockZ(), second.getBlockZ()) + (getLengthZ(first, second) / 2);
	}

	public static double getLengthX(Location first, Location second) {
		return Math.max(first.getBlockX(), second.getBlockX()) - Math.min(first.getBlockX(), second.getBlockX());
	}

	public static double getLengthY(Location first, Location second) {
		return Math.max(first.getBlockY(), second.getBlockY()) - Math.min(first.getBlockY(), second.getBlockY());
	}

	public static double getLengthZ(Location first, Location second) {
		return Math.max(first.getBlockZ(), second.getBlockZ()) - Math.min(first.getBlockZ(), second.getBlockZ());
	}

	/**
	 * Block type names treated as passable: a spot needs its own block in this list, the block
	 * below not in it, and the block above exactly AIR.
	 */
	private static String[] air = new String[]{"AIR", "CARPET", "BLACK_CARPET", "BLUE_CARPET", "BROWN_CARPET",
			"CYAN_CARPET", "GRAY_CARPET", "GREEN_CARPET", "LIGHT_BLUE_CARPET", "LIGHT_GRAY_CARPET", "LIME_CARPET",
			"MAGENTA_CARPET", "ORANGE_CARPET", "PINK_CARPET", "PURPLE_CARPET", "RED_CARPET", "WHITE_CARPET",
			"YELLOW_CARPET", "LEGACY_IRON_TRAPDOOR", "LEGACY_TRAP_DOOR", "LEGACY_CARPET"};

	public static Location getLocation(Plugin plugin, Location first, Location second) {
		// The int cast truncates toward zero, so a negative coordinate of -2.7 becomes -2, not -3.
		int maxX = (int) Math.max(first.getX(), second.getX());
		int minX = (int) Math.min(first.getX(), second.getX());

		int maxZ = (int) Math.max(first.getZ(), second.getZ());
		int minZ = (int) Math.min(first.getZ(), second.getZ());

		int maxY = (int) Math.max(first.getY(), second.getY());
		int minY = (int) Math.min(first.getY(), second.getY());

		List<Location> locs = new ArrayList<>();

		// Every block in the box is tested with three block reads each, so the cost grows with the
		// box volume; the block at minY - 1 is also read as ground.
		for (int x = minX; x <= maxX; x++) {
			for (int z = minZ; z <= maxZ; z++) {
				for (int y = minY; y <= maxY; y++) {
					Location loc1 = new Location(first.getWorld(), x, y - 1, z);
					Location loc2 = new Location(first.getWorld(), x, y, z);
					Location loc3 = new Location(first.getWorld(), x, y + 1, z);
					if(!equals(loc1.getBlock().getType().name(), air)) {
						if(equals(loc2.getBlock().getType().name(), air)) {
							if(equals(loc3.getBlock().getType().name(), "AIR")) {
								locs.add(loc2);
							}
						}
					}
				}
			}
		}

		if(locs.isEmpty()) {
			if(plugin.getConfig().getBoolean("general.debug")) {
				Bukkit.getLogger().severe("Failed to find a location!");
			}
			return null;
		}

		// Picks one candidate uniformly at random; Math.random() is below 1, so the index stays
		// below the list size.
		return locs.get((int) Math.floor(Math.random() * locs.size()));
	}

	/**
	 * times counts the attempts made so far and the search stops once it equals maxTimes, so a
	 * call with 0 and 10 tries at most ten random columns.
	 */
	public static Location getOptimizedLocation(Plugin plugin, Location first, Location second, int times, int maxTimes) {
		if(times == maxTimes) {
			if(plugin.getConfig().getBoolean("general.debug")) {
				Bukkit.getLogger().severe("Failed to find a location!");
			}
			return null;
		}

		// The random offset lies in [0, length), so the column at the max coordinate is never
		// chosen, and a zero length always gives the min coordinate.
		int x = (int) Math.floor(Math.random() * getLengthX(first, second)) + (int) Math.min(first.getX(), second.getX());
		int z = (int) Math.floor(Math.random() * getLengthZ(first, second)) + (int) Math.min(first.getZ(), second.getZ());

		List<Location> locs = new ArrayList<>();

		for (int y = (int) Math.min(first.getY(), second.getY()); y <= (int) Math.max(first.getY(), second.getY()); y++) {
			Location loc1 = new Location(first.getWorld(), x, y - 1, z);
			Location loc2 = new Location(first.getWorld(), x, y, z);
			Location loc3 = new Location(first.getWorld(), x, y + 1, z);

			if(!equals(loc1.getBlock().getType().name(), air)) {
				if(equals(loc2.getBlock().getType().name(), air)) {
					if(equals(loc3.getBlock().getType().name(), "AIR")) {
						locs.add(loc2);
					}
				}
			}
		}

		try {
			// An empty column retries through recursion with times + 1. A StackOverflowError from
			// deep recursion is caught and ends the search with null, which is logged only when
			// general.debug is set.
			if(locs.isEmpty()) {
				return getOptimizedLocation(plugin, first, second, times + 1, maxTimes);
			}
		} catch (StackOverflowError e) {
			if(plugin.getConfig().getBoolean("general.debug")) {
				Bukkit.getLogger().severe("Failed to find a location!");
			}
			return null;
		}

		return locs.get((int) Math.floor(Math.random() * locs.size()));
	}

	/**
	 * Each axis bound is inclusive and built with min and max, so a negative distance gives the
	 * same box as a positive one: with loc x at 10, an xDis of 2 or -2 accepts x from 8 to 12.
	 */
	public static boolean inArea(Location que, Location loc, double xDis, double yDis, double zDis) {
		if(que.getX() >= Math.min(loc.getX() - xDis, loc.getX() + xDis) && que.getX() <= Math.max(loc.getX() - xDis, loc.getX() + xDis)) {
			if(que.getY() >= Math.min(loc.getY() - yDis, loc.getY() + yDis) && que.getY() <= Math.max(loc.getY() - yDis, loc.getY() + yDis)) {
				if(que.getZ() >= Math.min(loc.getZ() - zDis, loc.getZ() + zDis) && que.getZ() <= Math.max(loc.getZ() - zDis, loc.getZ() + zDis)) {
					return true;
				}
			}
		}
		return false;
	}
}

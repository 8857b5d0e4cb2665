/*
 * Holds one chat channel read from the config: its config key, display name, main command, aliases
 * and its in-game and Discord format strings. The constructor sets them once and getters return
 * them.
 */
package com.dalmerix.aurachannels.channels;

import java.util.List;

public class Channel {

    /**
     * id is the key under channels in the config, and permission names are built from it;
     * ChannelManager keys its channel map by command instead.
     */
    private String id, name, command, minecraftFormat, discordFormat;
    private List<String> aliases;

    public Channel(String id, String name, String cmd, List<String> aliases, String minecraftFormat, String discordFormat) {

        this.id = id;
        this.name = name;
        this.command = cmd;
        this.minecraftFormat = minecraftFormat;
        this.discordFormat = discordFormat;
        this.aliases = aliases;
    }

    public String getID() { return id; }

    public String getName() { return name; }

    public String getCommand() { return command; }

    public List<String> getAliases() { return aliases; }

    public String getMinecraftFormat() { return minecraftFormat; }

    public String getDiscordFormat() { return discordFormat; }
}

/*
 * Holds one channel's definition as read from config: its config key, main command, alias list and
 * message format, whose {displayName}, {name} and {message} placeholders ChannelManager fills.
 */
package com.dalmerix.aurachannels.channel;

import java.util.List;

public class Channel {
    private String name;
    private String command;
    private String format;
    private List<String> aliases;

    /**
     * Arguments come in name, command, aliases, format order, which differs from the field order.
     */
    public Channel(String name, String cmd, List<String> aliases, String format) {
        this.name = name;
        this.command = cmd;
        this.format = format;
        this.aliases = aliases;
    }

    public String getName() {
        return name;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public String getFormat() {
        return format;
    }
}

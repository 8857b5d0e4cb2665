// Stand-in for Bukkit's player. It keeps each message that it is sent, and prints it as
// "[NAME] text". It holds a node when it is an op, when the node was granted to it, or when the
// node is a child of one granted.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;

public class Player implements CommandSender {

    private final String name;
    private final UUID uniqueId;
    private final Set<String> granted = new HashSet<>();
    private final List<String> messages = new ArrayList<>();
    private boolean op;

    public Player(String name, UUID uniqueId) {
        this.name = name;
        this.uniqueId = uniqueId;
    }

    @Override
    public String getName() { return name; }

    public String getDisplayName() { return name; }

    public UUID getUniqueId() { return uniqueId; }

    public void setOp(boolean op) { this.op = op; }

    public void grant(String node) { granted.add(node); }

    public List<String> getMessages() { return messages; }

    @Override
    public boolean hasPermission(String name) {
        for (String node : granted) {
            Permission permission = Bukkit.getPluginManager().getPermission(node);
            if (node.equals(name) || permission != null && Boolean.TRUE.equals(permission.getChildren().get(name))) {
                return true;
            }
        }
        return op;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }
}

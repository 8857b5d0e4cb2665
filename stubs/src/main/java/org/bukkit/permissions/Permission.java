// Stand-in for Bukkit's permission: a node and its children.
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;

public class Permission {

    private final String name;
    private final Map<String, Boolean> children = new LinkedHashMap<>();

    public Permission(String name) { this.name = name; }

    public String getName() { return name; }

    public Map<String, Boolean> getChildren() { return children; }

    /** Registers the parent when it is missing, and makes this permission its child. */
    public Permission addParent(String name, boolean value) {
        Permission parent = Bukkit.getPluginManager().getPermission(name);
        if (parent == null) {
            parent = new Permission(name);
            Bukkit.getPluginManager().addPermission(parent);
        }
        parent.getChildren().put(this.name, value);
        return parent;
    }
}

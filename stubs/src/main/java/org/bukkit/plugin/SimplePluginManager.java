// Stand-in for Bukkit's plug-in manager: plug-ins, permissions and event listeners.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.SimpleCommandMap;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

public class SimplePluginManager {

    private record RegisteredListener(Plugin plugin, Listener listener, Method method) {}

    // Read by plug-ins through reflection, as on a real server.
    private final SimpleCommandMap commandMap;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, Permission> permissions = new HashMap<>();
    private final List<RegisteredListener> listeners = new ArrayList<>();

    public SimplePluginManager(SimpleCommandMap commandMap) { this.commandMap = commandMap; }

    public void enablePlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
        plugin.setEnabled(true);
    }

    /** Disables the plug-ins in the reverse of the order they were enabled in. */
    public void disablePlugins() {
        List<JavaPlugin> enabled = new ArrayList<>(plugins.values());
        Collections.reverse(enabled);
        for (JavaPlugin plugin : enabled) {
            // Unlike Bukkit, disabling does not unregister the plug-in's listeners.
            plugin.setEnabled(false);
        }
    }

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public boolean isPluginEnabled(String name) { return plugins.containsKey(name) && plugins.get(name).isEnabled(); }

    public Permission getPermission(String name) { return permissions.get(name); }

    public void addPermission(Permission perm) {
        if (permissions.putIfAbsent(perm.getName(), perm) != null) {
            throw new IllegalArgumentException("The permission " + perm.getName() + " is already defined!");
        }
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned here; Bukkit also takes the listener class's own
        // non-public handlers.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                listeners.add(new RegisteredListener(plugin, listener, method));
            }
        }
    }

    public void unregisterEvents(Plugin plugin) { listeners.removeIf(registered -> registered.plugin() == plugin); }

    /** Hands the event to each registered handler that takes its type. */
    public void callEvent(Event event) {
        // Unlike Bukkit, handlers run in registration order, without priorities or
        // ignoreCancelled, and a failing handler throws instead of being logged, so later handlers
        // are skipped.
        for (RegisteredListener registered : listeners) {
            if (registered.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    registered.method().invoke(registered.listener(), event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to " + registered.plugin().getName(), e);
                }
            }
        }
    }
}

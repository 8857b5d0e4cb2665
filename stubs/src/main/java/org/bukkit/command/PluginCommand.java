// Stand-in for Bukkit's plug-in command: hands execution and tab completion to the plug-in.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {

    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    protected PluginCommand(String name, Plugin owner) {
        super(name);
        this.owningPlugin = owner;
    }

    public Plugin getPlugin() { return owningPlugin; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Unlike Bukkit, this skips the enabled and permission checks, and the executor does not
        // default to the owning plug-in, so an unset one throws NullPointerException.
        return executor.onCommand(sender, this, label, args);
    }

    /** Without a completer, or when it answers null, offers the online players' names. */
    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> completions = completer == null ? null : completer.onTabComplete(sender, this, alias, args);
        if (completions == null) {
            completions = new ArrayList<>();
            // Unlike Bukkit, names are not filtered by the last argument's prefix.
            for (Player player : Bukkit.getServer().getOnlinePlayers()) {
                completions.add(player.getName());
            }
        }
        return completions;
    }
}

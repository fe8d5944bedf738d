// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/** A command declared in a plugin.yml; the host runs it through the executor set here. */
public class PluginCommand extends Command {
    private final Plugin owner;
    private TabExecutor executor;
    private TabExecutor tabCompleter;

    public PluginCommand(Plugin owner) { this.owner = owner; }

    public Plugin getPlugin() { return owner; }
    public TabExecutor getExecutor() { return executor; }
    public TabExecutor getTabCompleter() { return tabCompleter; }
    public void setExecutor(TabExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabExecutor tabCompleter) { this.tabCompleter = tabCompleter; }
}

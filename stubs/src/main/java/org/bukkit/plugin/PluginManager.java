// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    /** The plug-in of that name, enabled or not; null when none is loaded. */
    Plugin getPlugin(String name);

    /** Registers the listener's {@link org.bukkit.event.EventHandler} methods for the plug-in. */
    void registerEvents(Listener listener, Plugin plugin);
}

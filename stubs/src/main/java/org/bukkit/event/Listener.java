// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit.event;

/** Marks a class whose {@link EventHandler} methods the plugin manager registers. */
public interface Listener {
}

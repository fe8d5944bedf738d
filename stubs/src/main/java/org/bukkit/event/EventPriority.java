// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit.event;

/** Handlers run from LOWEST to HIGHEST. */
public enum EventPriority {
    LOWEST, NORMAL, HIGHEST
}

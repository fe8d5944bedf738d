// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit.event;

/** An event the host hands to the registered handlers; every event here can be cancelled. */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}

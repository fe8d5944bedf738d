// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}

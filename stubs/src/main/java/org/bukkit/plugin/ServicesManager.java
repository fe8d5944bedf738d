// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit.plugin;

/** Services that plug-ins provide to each other by type. No plug-in here registers one. */
public class ServicesManager {

    /** The provider of the service: null, since none is registered. */
    public <T> T load(Class<T> service) { return null; }
}

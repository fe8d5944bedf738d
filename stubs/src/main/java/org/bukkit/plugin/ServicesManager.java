// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

/** Services that plug-ins provide to each other by type. No plug-in here registers one. */
public class ServicesManager {
    private final Map<Class<?>, Object> providers = new HashMap<>();

    /** The provider of the service, or null when none is registered. */
    public <T> T load(Class<T> service) { return service.cast(providers.get(service)); }
}

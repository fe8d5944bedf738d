// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit.configuration.file;

import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/** A configuration kept in a file. */
public abstract class FileConfiguration extends ConfigurationSection {
    protected FileConfiguration(Map<?, ?> map) { super(map); }
}

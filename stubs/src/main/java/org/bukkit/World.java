// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;

public class World {
    private final List<Entity> entities = new ArrayList<>();

    /** The live list of loaded entities; the host adds to it. */
    public List<Entity> getEntities() { return entities; }
}

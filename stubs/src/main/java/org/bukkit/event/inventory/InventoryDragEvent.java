// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

/** Items dragged across slots of an open view. */
public class InventoryDragEvent extends Event {
    private final InventoryView view;

    public InventoryDragEvent(InventoryView view) { this.view = view; }

    public InventoryView getView() { return view; }
}

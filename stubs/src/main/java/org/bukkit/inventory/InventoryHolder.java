// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit.inventory;

/** Whatever an inventory belongs to. */
public interface InventoryHolder {
    Inventory getInventory();
}

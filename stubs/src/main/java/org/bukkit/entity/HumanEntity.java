// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.inventory.Inventory;

public interface HumanEntity extends Entity {
    Inventory getInventory();
    UUID getUniqueId();
    void openInventory(Inventory inventory);
}

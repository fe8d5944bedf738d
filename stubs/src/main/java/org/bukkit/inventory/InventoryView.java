// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** What a player sees: an opened inventory on top of the player's own. */
public class InventoryView {
    private final HumanEntity player;
    private final Inventory top;

    public InventoryView(HumanEntity player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public HumanEntity getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
}

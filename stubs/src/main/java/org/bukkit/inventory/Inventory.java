// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit.inventory;

import java.util.Arrays;

/**
 * Slots of item stacks. The first storageSize slots take added items: a player's inventory has 41
 * slots, of which 36 are storage and the rest armor and off-hand.
 */
public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] items;
    private final int storageSize;

    public Inventory(InventoryHolder holder, int size, String title, int storageSize) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
        this.storageSize = storageSize;
    }

    public InventoryHolder getHolder() { return holder; }
    public String getTitle() { return title; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item == null ? null : item.clone(); }

    /** The slots' own stacks, in a new array. */
    public ItemStack[] getContents() { return items.clone(); }
    public ItemStack[] getStorageContents() { return Arrays.copyOf(items, storageSize); }

    public void setContents(ItemStack[] contents) {
        for (int i = 0; i < items.length; i++) items[i] = i < contents.length ? contents[i] : null;
    }

    /** Tops up similar stacks first, then fills empty storage slots; what does not fit is dropped. */
    public void addItem(ItemStack... add) {
        for (ItemStack stack : add) {
            int left = stack.getAmount();
            int max = stack.getMaxStackSize();
            for (int i = 0; i < storageSize && left > 0; i++) {
                if (items[i] == null || !items[i].isSimilar(stack)) continue;
                int put = Math.max(0, Math.min(left, max - items[i].getAmount()));
                items[i].setAmount(items[i].getAmount() + put);
                left -= put;
            }
            for (int i = 0; i < storageSize && left > 0; i++) {
                if (items[i] != null) continue;
                items[i] = stack.clone();
                items[i].setAmount(Math.min(left, max));
                left -= items[i].getAmount();
            }
        }
    }
}

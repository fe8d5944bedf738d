/*
 * An immutable buy offer: the GUI slot it sits in, the item spec and amount handed out, the price
 * charged, and an optional extra permission.
 */
package de.branotor.progressionshop.shop;

public final class ShopEntryBuy {
    private final int slot;
    private final ItemSpec item;
    private final int amount;
    private final long price;

    /**
     * Null or blank means only the base shop permission is checked when buying.
     */
    private final String permission;

    public ShopEntryBuy(int slot, ItemSpec item, int amount, long price, String permission) {
        this.slot = slot;
        this.item = item;
        this.amount = amount;
        this.price = price;
        this.permission = permission;
    }

    public int getSlot() { return slot; }
    public ItemSpec getItem() { return item; }
    public int getAmount() { return amount; }
    public long getPrice() { return price; }
    public String getPermission() { return permission; }
}

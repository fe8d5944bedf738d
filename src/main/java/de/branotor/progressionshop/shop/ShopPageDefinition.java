/*
 * Mutable description of a shop page: an id, a title, a size, an icon, and buy and sell entries
 * keyed by slot. It has the same layout as ShopPage but without an icon slot. Entries are added
 * through putBuy and putSell and exposed only as read-only map views.
 */
package de.branotor.progressionshop.shop;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ShopPageDefinition {
    private final String id;
    private String title;
    private int size;
    private ItemSpec icon;

    private final Map<Integer, ShopEntryBuy> buyBySlot = new HashMap<>();
    private final Map<Integer, ShopEntrySell> sellBySlot = new HashMap<>();

    public ShopPageDefinition(String id) {
        this.id = id;
    }

    public String getId() { return id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }

    public ItemSpec getIcon() { return icon; }
    public void setIcon(ItemSpec icon) { this.icon = icon; }

    public Map<Integer, ShopEntryBuy> getBuyBySlot() { return Collections.unmodifiableMap(buyBySlot); }
    public Map<Integer, ShopEntrySell> getSellBySlot() { return Collections.unmodifiableMap(sellBySlot); }

    /**
     * An entry whose slot is already taken replaces the existing one.
     */
    public void putBuy(ShopEntryBuy e) { buyBySlot.put(e.getSlot(), e); }
    public void putSell(ShopEntrySell e) { sellBySlot.put(e.getSlot(), e); }
}

/*
 * Mutable page of a shop, filled by ShopManager.parsePage. It carries its own title, size, icon
 * and optional icon slot, plus separate buy and sell entries keyed by slot. Entries go in through
 * putBuy and putSell, and the getters hand out read-only views of both maps.
 */
package de.branotor.progressionshop.shop;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ShopPage {
    private final String id;
    private String title;
    private int size;

    private ItemSpec icon;
    /**
     * Null when the page's icon map gave no slot.
     */
    private Integer iconSlot;

    private final Map<Integer, ShopEntryBuy> buyBySlot = new HashMap<>();
    private final Map<Integer, ShopEntrySell> sellBySlot = new HashMap<>();

    public ShopPage(String id) {
        this.id = id;
    }

    public String getId() { return id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }

    public ItemSpec getIcon() { return icon; }
    public void setIcon(ItemSpec icon) { this.icon = icon; }

    public Integer getIconSlot() { return iconSlot; }
    public void setIconSlot(Integer iconSlot) { this.iconSlot = iconSlot; }

    public Map<Integer, ShopEntryBuy> getBuyBySlot() { return Collections.unmodifiableMap(buyBySlot); }
    public Map<Integer, ShopEntrySell> getSellBySlot() { return Collections.unmodifiableMap(sellBySlot); }

    /**
     * Keyed by the entry's own slot, so a later entry for the same slot replaces the earlier one.
     */
    public void putBuy(ShopEntryBuy e) { buyBySlot.put(e.getSlot(), e); }
    public void putSell(ShopEntrySell e) { sellBySlot.put(e.getSlot(), e); }
}

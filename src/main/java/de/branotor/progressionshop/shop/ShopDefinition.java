/*
 * Holds one shop's configuration: its key, NPC id, title, inventory size, buy and sell entries by
 * slot, and optional pages. Entries and pages are added with the put methods, and pages are kept
 * under lower-cased ids in insertion order. finalizePages must run after every page is added and
 * the size is set. It fixes each page's main-menu icon slot and builds the slot-to-page map that
 * getPageByIconSlot reads.
 */
package de.branotor.progressionshop.shop;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class ShopDefinition {
    private final String key;
    private int npcId;
    private String title;
    private int size;

    /**
     * One entry per slot; a second entry on the same slot replaces the first.
     */
    private final Map<Integer, ShopEntryBuy> buyBySlot = new HashMap<>();
    private final Map<Integer, ShopEntrySell> sellBySlot = new HashMap<>();

    // Seiten
    private final Map<String, ShopPage> pagesById = new LinkedHashMap<>();
    /**
     * Filled only by finalizePages and empty until it runs.
     */
    private final Map<Integer, ShopPage> pagesBySlot = new HashMap<>(); // Hauptmenü-Icon-Slot -> Seite

    public ShopDefinition(String key) {
        this.key = key;
    }

    public String getKey() { return key; }
    public int getNpcId() { return npcId; }
    public void setNpcId(int npcId) { this.npcId = npcId; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }

    /**
     * Read-only views; changes go through putBuy and putSell.
     */
    public Map<Integer, ShopEntryBuy> getBuyBySlot() { return Collections.unmodifiableMap(buyBySlot); }
    public Map<Integer, ShopEntrySell> getSellBySlot() { return Collections.unmodifiableMap(sellBySlot); }

    public boolean hasPages() { return !pagesById.isEmpty(); }

    /**
     * A new list in page insertion order, so callers may change it without affecting the shop.
     */
    public List<ShopPage> getPages() { return new LinkedList<>(pagesById.values()); }

    public Optional<ShopPage> getPage(String id) {
        if (id == null) return Optional.empty();
        // The lookup ignores case because putPage lower-cases ids.
        return Optional.ofNullable(pagesById.get(id.toLowerCase()));
    }

    public Optional<ShopPage> getPageByIconSlot(int slot) {
        return Optional.ofNullable(pagesBySlot.get(slot));
    }

    public void putBuy(ShopEntryBuy e) { buyBySlot.put(e.getSlot(), e); }
    public void putSell(ShopEntrySell e) { sellBySlot.put(e.getSlot(), e); }

    public void putPage(ShopPage p) {
        // Pages without a usable id are dropped silently, and a repeated id, ignoring case,
        // replaces the earlier page.
        if (p == null || p.getId() == null || p.getId().isBlank()) return;
        pagesById.put(p.getId().toLowerCase(), p);
    }

    /** Nimmt feste Icon-Slots (im Hauptmenü) und vergibt Auto-Slots. */
    public void finalizePages() {
        pagesBySlot.clear();
        if (pagesById.isEmpty()) return;

        // Size is clamped to 9 through 54, so a size of 0 gives 9 and 72 gives 54.
        int invSize = Math.max(9, Math.min(54, size));
        boolean[] used = new boolean[invSize];

        // 1) Feste Slots übernehmen (Konfliktfrei)
        for (ShopPage p : pagesById.values()) {
            Integer s = p.getIconSlot();
            if (s == null) continue;
            // A fixed slot that is out of range or already taken is cleared, and that page gets an
            // auto slot; in a clash, the page added first keeps the slot.
            if (s < 0 || s >= invSize) { p.setIconSlot(null); continue; }
            if (used[s]) { p.setIconSlot(null); continue; }
            used[s] = true;
        }

        // 2) Auto-Slots vergeben (Slots, die noch frei sind)
        int cursor = 0;
        for (ShopPage p : pagesById.values()) {
            if (p.getIconSlot() != null) continue;

            // nächster freier Slot
            while (cursor < invSize && used[cursor]) cursor++;
            // Once every slot is taken, the remaining pages keep a null icon slot and cannot be
            // reached from the main menu.
            if (cursor >= invSize) break;

            p.setIconSlot(cursor);
            used[cursor] = true;
            cursor++;
        }

        // 3) Map aufbauen
        for (ShopPage p : pagesById.values()) {
            // Pages still without a slot are left out of the lookup.
            Integer s = p.getIconSlot();
            if (s == null) continue;
            pagesBySlot.put(s, p);
        }
    }
}

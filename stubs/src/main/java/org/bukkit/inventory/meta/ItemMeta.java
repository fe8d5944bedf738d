// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.persistence.PersistentDataContainer;

/** Display name, lore, custom model data and persistent data of an item. */
public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private PersistentDataContainer data = new PersistentDataContainer();

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { this.displayName = name; }

    public boolean hasLore() { return lore != null; }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    /** An empty or null list removes the lore. */
    public void setLore(List<String> lore) { this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore); }

    public boolean hasCustomModelData() { return customModelData != null; }
    /**
     * An unset value throws NullPointerException here, from unboxing null, whereas the server's
     * item meta checks first and throws IllegalStateException.
     */
    public int getCustomModelData() { return customModelData; }
    public void setCustomModelData(Integer data) { this.customModelData = data; }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta c = (ItemMeta) super.clone();
            c.data = data.clone();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(m.displayName, displayName) && Objects.equals(m.lore, lore)
                && Objects.equals(m.customModelData, customModelData) && m.data.equals(data);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore, customModelData, data); }

    @Override
    public String toString() {
        return (displayName == null ? "" : " name='" + displayName + "'") + (lore == null ? "" : " lore=" + lore)
                + (customModelData == null ? "" : " cmd=" + customModelData) + (data.isEmpty() ? "" : " pdc=" + data);
    }
}

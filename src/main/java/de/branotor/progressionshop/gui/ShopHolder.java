/*
 * Tags a shop inventory with its shop key, an optional page id and a main-menu flag, so the view
 * an inventory belongs to can be read back from its holder. It keeps no reference to the
 * inventory, and getInventory returns null.
 */
package de.branotor.progressionshop.gui;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class ShopHolder implements InventoryHolder {

    private final String shopKey;
    private final String pageId; // null => main menu or legacy shop
    private final boolean mainMenu;

    public ShopHolder(String shopKey) {
        this(shopKey, null, false);
    }

    public ShopHolder(String shopKey, String pageId, boolean mainMenu) {
        this.shopKey = shopKey;
        this.pageId = pageId;
        this.mainMenu = mainMenu;
    }

    public String getShopKey() { return shopKey; }
    public String getPageId() { return pageId; }
    public boolean isMainMenu() { return mainMenu; }

    @Override
    public Inventory getInventory() { return null; }
}

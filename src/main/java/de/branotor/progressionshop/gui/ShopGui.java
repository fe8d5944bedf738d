/*
 * Builds the shop chest inventories from a ShopDefinition and opens them for a player. open picks
 * between two layouts: a main menu of page icons when the shop has pages, or a single flat legacy
 * inventory when it does not. openPage draws one page's entries and an optional back button. Every
 * inventory gets a ShopHolder carrying the shop key, the page id and the menu flag, so the holder
 * identifies which view an inventory shows. All views share the optional filler pass and
 * renderBuySell, which draws the buy and sell icons and adds price or payout lore.
 */
package de.branotor.progressionshop.gui;

import de.branotor.progressionshop.Main;
import de.branotor.progressionshop.shop.ShopDefinition;
import de.branotor.progressionshop.shop.ShopEntryBuy;
import de.branotor.progressionshop.shop.ShopEntrySell;
import de.branotor.progressionshop.shop.ShopPage;
import de.branotor.progressionshop.util.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class ShopGui {

    /**
     * Holds only static methods; the private constructor prevents instances.
     */
    private ShopGui() {}

    public static void open(Main plugin, Player p, ShopDefinition shop) {
        // Any null argument makes the call a silent no-op, and no inventory is opened.
        if (plugin == null || p == null || shop == null) return;

        if (shop.hasPages()) {
            openMainMenu(plugin, p, shop);
        } else {
            openLegacy(plugin, p, shop);
        }
    }

    public static void openMainMenu(Main plugin, Player p, ShopDefinition shop) {
        if (plugin == null || p == null || shop == null) return;

        // MENU holder
        ShopHolder holder = new ShopHolder(shop.getKey(), null, true);
        // A null page id with mainMenu true marks the menu; the legacy view also has a null page
        // id but mainMenu false. Bukkit expects chest sizes to be multiples of 9.
        Inventory inv = Bukkit.createInventory(holder, shop.getSize(), Text.color(shop.getTitle()));

        // Filler goes in first so later setItem calls overwrite it; the same ItemStack instance is
        // placed in every slot.
        if (plugin.isFillEnabled()) {
            ItemStack fill = buildFillItem(plugin);
            for (int i = 0; i < inv.getSize(); i++) inv.setItem(i, fill);
        }

        // Icons der Seiten
        for (ShopPage page : shop.getPages()) {
            // Pages without an icon slot are left off the menu. A page with no icon configured
            // falls back to a single book.
            if (page.getIconSlot() == null) continue;
            ItemStack icon = page.getIcon() != null
                    ? page.getIcon().build(plugin.getApiItems(), 1)
                    : new ItemStack(Material.BOOK, 1);

            inv.setItem(page.getIconSlot(), icon);
        }

        p.openInventory(inv);
    }

    public static void openPage(Main plugin, Player p, ShopDefinition shop, ShopPage page) {
        if (plugin == null || p == null || shop == null || page == null) return;

        // Page views carry their page id and mainMenu false.
        ShopHolder holder = new ShopHolder(shop.getKey(), page.getId(), false);
        Inventory inv = Bukkit.createInventory(holder, page.getSize(), Text.color(page.getTitle()));

        if (plugin.isFillEnabled()) {
            ItemStack fill = buildFillItem(plugin);
            for (int i = 0; i < inv.getSize(); i++) inv.setItem(i, fill);
        }

        // Items dieser Seite
        renderBuySell(plugin, inv, page.getBuyBySlot(), page.getSellBySlot());

        // Back-Button (global, optional)
        if (plugin.isBackEnabled()) {
            // The plugin computes the slot from the inventory size, and the bounds check drops
            // anything outside 0..size-1. For example, slot 54 in a 54-slot page places no button.
            int backSlot = plugin.getBackSlot(inv.getSize());
            if (backSlot >= 0 && backSlot < inv.getSize()) {
                inv.setItem(backSlot, plugin.buildBackItem());
            }
        }

        p.openInventory(inv);
    }

    private static void openLegacy(Main plugin, Player p, ShopDefinition shop) {
        // In the legacy view, both the page id and the menu flag stay unset.
        ShopHolder holder = new ShopHolder(shop.getKey(), null, false);
        Inventory inv = Bukkit.createInventory(holder, shop.getSize(), Text.color(shop.getTitle()));

        if (plugin.isFillEnabled()) {
            ItemStack fill = buildFillItem(plugin);
            for (int i = 0; i < inv.getSize(); i++) inv.setItem(i, fill);
        }

        renderBuySell(plugin, inv, shop.getBuyBySlot(), shop.getSellBySlot());

        p.openInventory(inv);
    }

    /**
     * Draws the buy entries first, then the sell entries. Each icon goes into the entry's own slot
     * rather than the map key, so if a buy and a sell share a slot, the sell icon, placed later,
     * is the one shown.
     */
    private static void renderBuySell(Main plugin, Inventory inv, Map<Integer, ShopEntryBuy> buys, Map<Integer, ShopEntrySell> sells) {
        for (Map.Entry<Integer, ShopEntryBuy> e : buys.entrySet()) {
            ShopEntryBuy be = e.getValue();
            ItemStack icon = be.getItem().build(plugin.getApiItems(), be.getAmount());
            // Buy icons show their price, with payout fixed at 0.
            applyLore(plugin, icon, true, be.getPrice(), 0L);
            inv.setItem(be.getSlot(), icon);
        }

        for (Map.Entry<Integer, ShopEntrySell> e : sells.entrySet()) {
            ShopEntrySell se = e.getValue();

            // Tool-tier payouts are computed at render time as tier price times amount. For
            // example, a tier price of 40 with amount 3 shows 120; otherwise the entry's fixed
            // payout is shown.
            long payout = se.isPayoutFromToolTier()
                    ? (plugin.getToolPrices().getTierPrice(se.getMatch().getToolTier()) * se.getAmount())
                    : se.getPayout();

            ItemStack icon = se.getIcon().build(plugin.getApiItems(), se.getAmount());
            applyLore(plugin, icon, false, 0L, payout);
            inv.setItem(se.getSlot(), icon);
        }
    }

    /**
     * Appends the configured buy or sell lines after any existing lore, substituting %price% and
     * %payout% with the plain numbers and applying colour codes. Items without meta are left
     * unchanged.
     */
    private static void applyLore(Main plugin, ItemStack is, boolean buy, long price, long payout) {
        if (is == null) return;
        ItemMeta im = is.getItemMeta();
        if (im == null) return;

        List<String> lore = im.hasLore() ? new ArrayList<>(im.getLore()) : new ArrayList<>();
        List<String> add = plugin.getLoreLines(buy);
        if (add != null) {
            for (String line : add) {
                String t = line.replace("%price%", String.valueOf(price));
                t = t.replace("%payout%", String.valueOf(payout));
                lore.add(Text.color(t));
            }
        }
        // setItemMeta is required because getItemMeta returns a copy that does not write back to
        // the stack.
        im.setLore(lore);
        is.setItemMeta(im);
    }

    /**
     * Reads shop.fill from the config. A missing section, an unknown material name or any
     * exception all yield a plain black glass pane. The default name is a single space, so the
     * pane shows no visible label.
     */
    private static ItemStack buildFillItem(Main plugin) {
        try {
            ConfigurationSection sec = plugin.getConfig().getConfigurationSection("shop.fill");
            if (sec == null) return new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
            Material mat = Material.matchMaterial(sec.getString("material", "BLACK_STAINED_GLASS_PANE"));
            if (mat == null) mat = Material.BLACK_STAINED_GLASS_PANE;
            ItemStack is = new ItemStack(mat);
            ItemMeta im = is.getItemMeta();
            if (im != null) {
                im.setDisplayName(Text.color(sec.getString("name", " ")));
                is.setItemMeta(im);
            }
            return is;
        } catch (Exception ignored) {
            return new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        }
    }
}

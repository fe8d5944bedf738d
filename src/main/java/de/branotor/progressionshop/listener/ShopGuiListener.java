/*
 * Handles clicks in shop inventories, recognised by a ShopHolder on the top inventory, and turns
 * them into navigation, purchases or sales. Every click and drag in such a view is cancelled and
 * the shop is resolved again by key. The click then opens a page from the main menu, returns
 * through the back slot, or looks up the raw slot in the buy map and then the sell map. handleBuy
 * checks permissions, economy, free space and balance before taking money and adding items.
 * handleSell counts matching items, removes them, then pays out.
 */
package de.branotor.progressionshop.listener;

import de.branotor.progressionshop.Main;
import de.branotor.progressionshop.gui.ShopGui;
import de.branotor.progressionshop.gui.ShopHolder;
import de.branotor.progressionshop.hook.EconomyHook;
import de.branotor.progressionshop.shop.MatchCriteria;
import de.branotor.progressionshop.shop.ShopDefinition;
import de.branotor.progressionshop.shop.ShopEntryBuy;
import de.branotor.progressionshop.shop.ShopEntrySell;
import de.branotor.progressionshop.shop.ShopPage;
import de.branotor.progressionshop.util.Text;

import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class ShopGuiListener implements Listener {

    private final Main plugin;
    /**
     * Economy access for balance, withdrawal and deposit; its isAvailable check gates every buy
     * and sell.
     */
    private final EconomyHook eco;

    public ShopGuiListener(Main plugin, EconomyHook eco) {
        this.plugin = plugin;
        this.eco = eco;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        if (e.getView() == null) return;

        Inventory top = e.getView().getTopInventory();
        // Views whose top inventory is not held by a ShopHolder are ignored, so normal inventories
        // are unaffected.
        if (!(top.getHolder() instanceof ShopHolder holder)) return;

        // Cancel every click while a shop GUI is open
        e.setCancelled(true);

        int rawSlot = e.getRawSlot();
        // Raw slots below the top size belong to the shop inventory, higher ones to the player's
        // own inventory, and negative ones are clicks outside the window; these stay cancelled but
        // do nothing.
        if (rawSlot < 0 || rawSlot >= top.getSize()) {
            return; // player inventory clicks
        }

        String shopKey = holder.getShopKey();
        // The shop is looked up by key on each click, so if a shop has disappeared, clicks in its
        // open GUI do nothing.
        ShopDefinition shop = plugin.getShopManager().getByKey(shopKey).orElse(null);
        if (shop == null) return;

        // If this is the main menu and the shop has pages, clicking a page icon opens that page.
        if (holder.isMainMenu() && shop.hasPages()) {
            // On a main menu with pages only page icons react; a click on any other slot returns
            // without trying buy or sell entries.
            ShopPage page = shop.getPageByIconSlot(rawSlot).orElse(null);
            if (page != null) {
                ShopGui.openPage(plugin, p, shop, page);
            }
            return;
        }

        // Back button (pages)
        ShopPage page = null;
        // An id that no longer resolves to a page leaves page null, so the shop's top-level
        // entries are used below.
        if (holder.getPageId() != null && shop.hasPages()) {
            page = shop.getPage(holder.getPageId()).orElse(null);
        }
        if (page != null && plugin.isBackEnabled()) {
            // The back slot depends on the inventory size and is checked before the entries, so a
            // buy or sell entry placed on that slot cannot be reached.
            int backSlot = plugin.getBackSlot(top.getSize());
            if (rawSlot == backSlot) {
                ShopGui.openMainMenu(plugin, p, shop);
                return;
            }
        }

        // A page view uses the page's own slot maps; otherwise the shop's top-level maps apply.
        Map<Integer, ShopEntryBuy> buys = page != null ? page.getBuyBySlot() : shop.getBuyBySlot();
        Map<Integer, ShopEntrySell> sells = page != null ? page.getSellBySlot() : shop.getSellBySlot();

        // If a slot is in both maps, the buy entry wins.
        ShopEntryBuy be = buys.get(rawSlot);
        if (be != null) {
            handleBuy(p, shop, be);
            return;
        }

        ShopEntrySell se = sells.get(rawSlot);
        if (se != null) {
            handleSell(p, shop, se);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDrag(InventoryDragEvent e) {
        if (e.getView() == null) return;
        Inventory top = e.getView().getTopInventory();
        if (top.getHolder() instanceof ShopHolder) {
            e.setCancelled(true);
        }
    }

    private void handleBuy(Player p, ShopDefinition shop, ShopEntryBuy be) {
        if (!p.hasPermission("progressionshop.use")) {
            plugin.msg(p, plugin.getMsg("no_permission"));
            return;
        }

        // The per-entry permission is optional; null or blank means only the base permission is
        // required.
        if (be.getPermission() != null && !be.getPermission().isBlank() && !p.hasPermission(be.getPermission())) {
            plugin.msg(p, plugin.getMsg("no_permission"));
            return;
        }

        if (!eco.isAvailable()) {
            plugin.msg(p, plugin.getMsg("economy_missing"));
            return;
        }

        // The stack is built before paying, so the space check uses the exact item and amount
        // handed over.
        ItemStack give = be.getItem().build(plugin.getApiItems(), be.getAmount());
        if (!canFit(p.getInventory(), give)) {
            plugin.msg(p, plugin.getMsg("buy_no_space"));
            return;
        }

        long bal = eco.getBalance(p.getUniqueId());
        // Example: a balance of 40 against a price of 50 stops here, and the message reports the
        // balance of 40.
        if (bal < be.getPrice()) {
            plugin.msg(p, Text.apply(plugin.getMsg("buy_no_money"), Text.vars("balance", String.valueOf(bal))));
            return;
        }

        try {
            // The reference joins the shop key and the entry slot; for shop key a and slot 12 it
            // is a:12.
            boolean ok = eco.take(p.getUniqueId(), be.getPrice(), "shop_buy", shop.getKey() + ":" + be.getSlot());
            if (!ok) {
                plugin.msg(p, plugin.getMsg("buy_error"));
                return;
            }

            // Items are added only after the withdrawal reported success.
            p.getInventory().addItem(give);

            String itemName = be.getItem().displayName(give);
            plugin.msg(p, Text.apply(plugin.getMsg("buy_success"), Text.vars(
                    "amount", String.valueOf(be.getAmount()),
                    "item", itemName,
                    "price", String.valueOf(be.getPrice())
            )));

        } catch (Exception ex) {
            plugin.getLogger().warning("Buy failed: " + ex.getMessage());
            plugin.msg(p, plugin.getMsg("buy_error"));
        }
    }

    private void handleSell(Player p, ShopDefinition shop, ShopEntrySell se) {
        if (!p.hasPermission("progressionshop.use")) {
            plugin.msg(p, plugin.getMsg("no_permission"));
            return;
        }

        if (se.getPermission() != null && !se.getPermission().isBlank() && !p.hasPermission(se.getPermission())) {
            plugin.msg(p, plugin.getMsg("no_permission"));
            return;
        }

        if (!eco.isAvailable()) {
            plugin.msg(p, plugin.getMsg("economy_missing"));
            return;
        }

        Inventory inv = p.getInventory();
        MatchCriteria mc = se.getMatch();

        // count and remove use the same MatchCriteria, so the amount verified here is the amount
        // removed.
        int have = count(inv, mc);
        if (have < se.getAmount()) {
            plugin.msg(p, plugin.getMsg("sell_not_enough"));
            return;
        }

        try {
            // Items leave the inventory before the payout is computed and credited.
            remove(inv, mc, se.getAmount());

            // A tool-tier payout multiplies the tier price by the entry amount, so a tier price of
            // 20 and an amount of 3 pay 60; otherwise the entry's fixed payout is paid.
            long payout = se.isPayoutFromToolTier()
                    ? plugin.getToolPrices().getTierPrice(mc.getToolTier()) * se.getAmount()
                    : se.getPayout();

            eco.add(p.getUniqueId(), payout, "shop_sell", shop.getKey() + ":" + se.getSlot());

            // The icon is built only to get a display name for the message.
            ItemStack icon = se.getIcon().build(plugin.getApiItems(), se.getAmount());
            String itemName = se.getIcon().displayName(icon);

            plugin.msg(p, Text.apply(plugin.getMsg("sell_success"), Text.vars(
                    "amount", String.valueOf(se.getAmount()),
                    "item", itemName,
                    "payout", String.valueOf(payout)
            )));

        } catch (Exception ex) {
            plugin.getLogger().warning("Sell failed: " + ex.getMessage());
            plugin.msg(p, plugin.getMsg("sell_error"));
        }
    }

    /**
     * Sums the amounts of all matching stacks in getContents; matches returns false for null or
     * air, so empty slots add nothing.
     */
    private int count(Inventory inv, MatchCriteria mc) {
        int sum = 0;
        for (ItemStack it : inv.getContents()) {
            if (mc.matches(it, plugin.getApiItems())) {
                sum += it.getAmount();
            }
        }
        return sum;
    }

    /**
     * Reduces matching stacks in slot order until the amount is met, clearing emptied slots, then
     * writes the whole array back with setContents. Example: stacks of 5 and 10 with an amount of
     * 8 leave an empty slot and 7.
     */
    private void remove(Inventory inv, MatchCriteria mc, int amount) {
        int need = amount;
        ItemStack[] contents = inv.getContents();
        for (int i = 0; i < contents.length; i++) {
            ItemStack it = contents[i];
            if (!mc.matches(it, plugin.getApiItems())) continue;

            int take = Math.min(need, it.getAmount());
            it.setAmount(it.getAmount() - take);
            if (it.getAmount() <= 0) {
                contents[i] = null;
            }
            need -= take;
            if (need <= 0) break;
        }
        inv.setContents(contents);
    }

    /**
     * Simulates insertion into the storage slots: an empty slot takes up to one full max stack,
     * and a similar stack takes its free space. Example: 20 items with max 16 and a similar stack
     * of 10 put 6 there and 14 into an empty slot.
     */
    private boolean canFit(Inventory inv, ItemStack stack) {
        // A null stack needs no room.
        if (stack == null) return true;
        int remaining = stack.getAmount();
        int max = stack.getMaxStackSize();

        for (ItemStack it : inv.getStorageContents()) {
            if (remaining <= 0) return true;
            if (it == null || it.getType().isAir()) {
                remaining -= Math.min(max, remaining);
                continue;
            }
            if (it.isSimilar(stack)) {
                int space = max - it.getAmount();
                if (space > 0) {
                    int use = Math.min(space, remaining);
                    remaining -= use;
                }
            }
        }
        return remaining <= 0;
    }
}

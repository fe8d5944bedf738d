/*
 * Checks the rules the shop tasks rest on, partly through the console server of ShopServerBase and
 * partly by calling MatchCriteria, ItemSpec and ToolPrices directly on items built by the two
 * helpers at the end. Shop files are written with writeShop and the config is changed with
 * editConfig, and both reload before the printed view or inventory is read. The cases cover size
 * rounding, dropped entries, icon placement, matching by tool tier, model data and spec, payouts,
 * the back slot, refused buys, free space, and the order in which items are removed when selling.
 */
package de.branotor.progressionshop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.branotor.progressionshop.shop.ItemSpec;
import de.branotor.progressionshop.shop.MatchCriteria;
import de.branotor.progressionshop.shop.ToolPrices;

import java.io.IOException;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

/** The rules those tasks rest on: shop files, matching, item specs, tool prices, back slot, space and removal. */
class ShopRulesTest extends ShopServerBase {

    @Test
    void shopFileParsingRoundsSizeDropsBadEntriesAndPlacesPageIcons() throws IOException {
        // Size 10 rounds up to 18, the next multiple of nine. The buy entry at 54 lies outside
        // that, and the sell entry at 3 has no match, so both are dropped. Page b asks for slot 2,
        // which a already holds, and c asks for 99, outside the menu.
        writeShop("rules", """
                size: 10
                pages:
                  - id: a
                    icon: {material: BOOK, slot: 2}
                    buy:
                      - {slot: 54, material: BREAD}
                      - {slot: 1, material: BREAD}
                    sell:
                      - {slot: 3, payout: 1}
                      - {slot: 4, match: {material: COBBLESTONE}}
                  - id: b
                    icon: {material: CHEST, slot: 2}
                  - id: c
                    icon: {material: EMERALD, slot: 99}
                """);
        // The split drops the "sees" line. Icons that cannot keep their slot take the lowest free
        // slots in page order: b's chest goes to 0 and c's emerald to 1, while a keeps 2.
        assertEquals("'§8Shop' size 18\n0: CHEST x1\n1: EMERALD x1\n2: BOOK x1\n", run("pshop open rules Alex", "view Alex").split("\n", 2)[1]);
        // The split drops the "sees" and "click cancelled" lines. Missing prices show as 0, and
        // the back arrow takes slot 17, the last of 18.
        assertEquals("'§8Shop' size 18\n"
                + "1: BREAD x1 lore=[§7Preis: §e0, §8Klicken zum Kaufen]\n"
                + "4: COBBLESTONE x1 lore=[§7Auszahlung: §e0, §8Klicken zum Verkaufen]\n"
                + "17: ARROW x1 name='§7Zurück'\n", run("click Alex 2", "view Alex").split("\n", 3)[2]);
    }

    @Test
    void toolTierMatchesTheStartOfTheToolTypeOnTopOfTheMaterial() {
        // The tier must be a case-insensitive prefix of the item's tool_type tag, and it is
        // checked in addition to the material.
        MatchCriteria diamondAxe = new MatchCriteria(null, Material.DIAMOND_AXE, null, "diamond");
        assertTrue(diamondAxe.matches(tool(Material.DIAMOND_AXE, "DIAMOND_AXE"), null));
        assertFalse(diamondAxe.matches(tool(Material.DIAMOND_AXE, "IRON_AXE"), null));
        // An axe without the tool_type tag fails the tier check.
        assertFalse(diamondAxe.matches(new ItemStack(Material.DIAMOND_AXE), null));
        // With the tier as the only criterion, this item does not match, even though its tag
        // starts with DIAMOND.
        assertFalse(new MatchCriteria(null, null, null, "DIAMOND").matches(tool(Material.DIAMOND_AXE, "DIAMOND_AXE"), null));
    }

    @Test
    void customModelDataAndMinecraftSpecsMatch() {
        // Model data 5 must be present and equal, so 6 and none both fail.
        MatchCriteria cmd5 = new MatchCriteria(null, Material.STICK, 5, null);
        assertTrue(cmd5.matches(withCmd(Material.STICK, 5), null));
        assertFalse(cmd5.matches(withCmd(Material.STICK, 6), null));
        assertFalse(cmd5.matches(new ItemStack(Material.STICK), null));
        // A vanilla spec matches by material alone, with the namespace in any case, so model data
        // 9 on the diamond does not matter.
        MatchCriteria diamond = new MatchCriteria("Minecraft:diamond", null, null, null);
        assertTrue(diamond.matches(withCmd(Material.DIAMOND, 9), null));
        assertFalse(diamond.matches(new ItemStack(Material.EMERALD), null));
        // ruby is the API item, an emerald with model data 1001, so a plain emerald fails.
        assertFalse(new MatchCriteria("ruby", null, null, null).matches(new ItemStack(Material.EMERALD), null));
    }

    @Test
    void sellByApiItemMatchesLooselySimilarItemsAndPaysTierTimesAmount() throws IOException {
        // The first entry pays the tier price times the amount, and the second sells two ruby
        // matches for a fixed 50.
        writeShop("tools", """
                sell:
                  - {slot: 0, match: {material: DIAMOND_AXE, toolTier: diamond}, amount: 2, payoutFromToolTier: true}
                  - {slot: 1, match: {spec: ruby}, amount: 2, payout: 50}
                """);
        // The axes land in slots 0 and 1, the API ruby in 2, the emerald with model data 1001 in 3
        // and the one with 1002 in 4.
        run("give Bob diamond_axe 2 pdc=progressiontools:tool_type=DIAMOND_AXE", "give Bob ruby 1",
                "give Bob emerald 1 cmd=1001 name=Rubin", "give Bob emerald 1 cmd=1002 name=Rubin", "pshop open tools Bob");
        // The lore already shows 200 × 2 = 400.
        assertPrints("0: DIAMOND_AXE x2 lore=[§7Auszahlung: §e400, §8Klicken zum Verkaufen]", "view Bob");
        assertPrints("§a2x DIAMOND_AXE für §e400 §averkauft.", "click Bob 0");
        assertPrints("für §e50 §averkauft.", "click Bob 1");
        // The sale took the API ruby and the 1001 emerald despite its different name, and only the
        // 1002 emerald is left.
        assertEquals("4: EMERALD x1 name='Rubin' cmd=1002\n", run("inv Bob"));
    }

    @Test
    void unknownSpecBuildsOneBarrierNamingIt() {
        // An unknown spec ignores both the amount 5 and the name &aX.
        ItemStack it = new ItemSpec("nope", null, 3, "&aX", null).build(null, 5);
        assertEquals("BARRIER x1 name='§cSPEC nicht gefunden: §fnope'", it.toString());
    }

    @Test
    void toolPricesIgnoreCaseAndGiveZeroForUnknownTiers() {
        ToolPrices prices = new ToolPrices();
        prices.load(data("tool_prices.yml").toFile());
        // The tier is trimmed and matched in any case, and 200 is the diamond price in the default
        // tool_prices.yml.
        assertEquals(200, prices.getTierPrice(" diamond "));
        assertEquals(0, prices.getTierPrice("COPPER"));
    }

    @Test
    void configuredBackSlotIsUsedWhenItFits() throws IOException {
        // The default -1 puts the back arrow in the last slot, and slot 3 fits in the 27-slot
        // page, so it is used.
        editConfig("slot: -1", "slot: 3");
        run("pshop open example Alex", "click Alex 13");
        assertPrints("\n3: ARROW x1 name='§7Zurück'\n", "view Alex");
        assertPrints("Alex sees '§8Beispiel-Shop'", "click Alex 3");
    }

    @Test
    void buyIsRefusedWithoutEntryPermissionMoneyOrSpace() throws IOException {
        // The entry's own permission is checked when it is clicked.
        writeShop("vip", "buy:\n  - {slot: 0, material: DIAMOND, price: 5, permission: shop.vip}\n");
        run("money Bob 4", "pshop open vip Bob");
        assertPrints("[to Bob] §8[§6Shop§8] §r§cDazu hast du keine Berechtigung.", "click Bob 0");
        run("perm Bob shop.vip true");
        // 4 is short of the price of 5, and the message shows the balance.
        assertPrints("[to Bob] §8[§6Shop§8] §r§cNicht genug Geld. Kontostand: §e4", "click Bob 0");
        // 2304 = 36 × 64 cobblestone fill every storage slot.
        run("money Bob 5", "give Bob cobblestone 2304");
        assertPrints("[to Bob] §8[§6Shop§8] §r§cDein Inventar ist voll.", "click Bob 0");
        // None of the refused clicks took any money.
        assertEquals("Bob has 5\n", run("money Bob"));
    }

    @Test
    void buyFitsIntoWhatAPartialStackLacks() {
        // 2240 = 35 × 64 fill slots 0 to 34. The 49 bread in slot 35 leave room for 15, one short
        // of the 16 bought.
        run("money Alex 100", "give Alex cobblestone 2240", "give Alex bread 49", "pshop open example Alex", "click Alex 13");
        assertPrints("§cDein Inventar ist voll.", "click Alex 10");
        // With 48 bread the 16 fit exactly and make slot 35 a full stack.
        run("money Bob 100", "give Bob cobblestone 2240", "give Bob bread 48", "pshop open example Bob", "click Bob 13");
        assertPrints("gekauft", "click Bob 10");
        assertPrints("\n35: BREAD x64\n", "inv Bob");
    }

    @Test
    void sellRemovesAcrossStacksInSlotOrderAndNothingWhenShort() {
        run("give Bob cobblestone 63", "pshop open example Bob", "click Bob 0");
        // 63 is one short of the 64 per click, so nothing is taken.
        assertPrints("§cDu hast nicht genug Items.", "click Bob 10");
        assertEquals("0: COBBLESTONE x63\n", run("inv Bob"));
        // The 37 fill slot 0 to 64 and put 36 in slot 1, and the sale empties slot 0. The 40 given
        // afterwards top slot 1 up to 64 and put 12 in slot 0.
        run("give Bob cobblestone 37", "click Bob 10", "give Bob cobblestone 40");
        assertEquals("0: COBBLESTONE x12\n1: COBBLESTONE x64\n", run("inv Bob"));
        // The sale takes 12 from slot 0 first, then 52 from slot 1, which leaves 12 there.
        run("click Bob 10");
        assertEquals("1: COBBLESTONE x12\n", run("inv Bob"));
    }

    /**
     * Builds an item carrying a progressiontools:tool_type string tag for the tier tests.
     */
    private static ItemStack tool(Material material, String toolType) {
        ItemStack it = new ItemStack(material);
        ItemMeta im = it.getItemMeta();
        im.getPersistentDataContainer().set(NamespacedKey.fromString("progressiontools:tool_type"), PersistentDataType.STRING, toolType);
        // The edited meta is written back with setItemMeta, as the Bukkit API requires.
        it.setItemMeta(im);
        return it;
    }

    /**
     * Builds an item with the given custom model data for the matching tests.
     */
    private static ItemStack withCmd(Material material, int cmd) {
        ItemStack it = new ItemStack(material);
        ItemMeta im = it.getItemMeta();
        im.setCustomModelData(cmd);
        it.setItemMeta(im);
        return it;
    }
}

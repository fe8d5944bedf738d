/*
 * Drives the plug-in end to end by typing console lines into the server that ShopServerBase starts
 * fresh for each test, with the operator Alex and the plain player Bob joined, then checks the
 * printed text. Each test covers one player or admin task: the first start, the /pshop subcommands
 * and their tab completion, opening shops by command or by right-clicking an NPC, browsing pages,
 * buying, selling, locking the inventory and marking NPCs. Tests that change shop or config files
 * on disk reload afterwards, through writeShop, editConfig or an explicit "pshop reload".
 */
package de.branotor.progressionshop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** One test per task of a player or admin, run through the console of the stand-in server as they would. */
class ShopJobsTest extends ShopServerBase {

    @Test
    void firstStartWritesTheDefaultsAndLoadsTheExampleShop() {
        // The three default files appear in the plug-in's data folder, and startLog holds what
        // enableAll printed.
        assertTrue(Files.exists(data("config.yml")));
        assertTrue(Files.exists(data("tool_prices.yml")));
        assertTrue(Files.exists(data("shops/example.yml")));
        // shops=1 means only the example file was loaded, and both flags show that the economy and
        // the API items were available at enable time.
        assertTrue(startLog.contains("[ProgressionShop] [Shop] Enabled. shops=1 economy=true apiItems=true"), startLog);
    }

    @Test
    void pshopPrintsItsUsageAndListsTheShops() {
        // With no arguments the command prints its usage line.
        assertPrints("[to console] /pshop reload | list | open <shopKey> [player] | bind <shopKey> <npcId>", "pshop");
        // The example shop starts bound to npcId 0, the value its default file holds.
        assertPrints("[to console] Shops: example(npcId=0)", "pshop list");
    }

    @Test
    void reloadRereadsChangedShopFilesForAdminsOnly() throws IOException {
        // This rebinds the example shop on disk only, so the change needs a reload to show up.
        Files.writeString(data("shops/example.yml"), Files.readString(data("shops/example.yml")).replace("npcId: 0", "npcId: 5"));
        // Bob lacks the admin permission, so his reload is refused, while Alex as operator reloads
        // and gets the count of loaded shops.
        assertPrints("[to Bob] §cDazu hast du keine Berechtigung.", "as Bob pshop reload");
        assertPrints("[to Alex] §a1 Shops geladen.", "as Alex pshop reload");
        assertPrints("example(npcId=5)", "pshop list");
    }

    @Test
    void openForOneselfForAnotherPlayerAndFromTheConsole() {
        assertPrints("Alex sees '§8Beispiel-Shop'", "as Alex pshop open example");
        // The shop key matches in any case, and a named online target gets the menu instead of the
        // sender.
        assertPrints("Bob sees '§8Beispiel-Shop'", "as Alex pshop open EXAMPLE Bob");
        // The console has no inventory of its own, so it must name a target player, and without
        // one it gets this usage line.
        assertPrints("[to console] Console: /pshop open <shopKey> <player>", "pshop open example");
        assertPrints("[to console] §cShop nicht gefunden.", "pshop open nope Bob");
        // A known shop with an offline player name fails on the player lookup.
        assertPrints("[to console] Player nicht online.", "pshop open example Ghost");
        // Bob may not open shops by command, not even for himself.
        assertPrints("[to Bob] §cDazu hast du keine Berechtigung.", "as Bob pshop open example");
    }

    @Test
    void bindWritesTheNpcIdIntoTheShopFile() throws IOException {
        // The key matches in any case here too, and the id is written into shops/example.yml.
        assertPrints("[to console] OK", "pshop bind Example 7");
        assertTrue(Files.readString(data("shops/example.yml")).contains("npcId: 7"));
        // The id is still there after a reload, because bind saved the file.
        assertPrints("example(npcId=7)", "pshop reload", "pshop list");
        assertPrints("[to console] npcId muss eine Zahl sein.", "pshop bind example seven");
        // An unknown key has no file to update, so it gets the generic error.
        assertPrints("[to console] Fehler (Shop-Datei fehlt?)", "pshop bind nope 3");
        assertPrints("[to Bob] §cDazu hast du keine Berechtigung.", "as Bob pshop bind example 3");
    }

    @Test
    void tabCompletesSubcommandsThenShopKeys() {
        // The trailing space makes an empty last argument, so all four subcommands are offered, in
        // this order.
        assertEquals("[reload, list, open, bind]\n", run("tab Bob pshop "));
        // Prefix matching ignores case, so "OP" completes to open.
        assertEquals("[open]\n", run("tab Bob pshop OP"));
        // The second argument of bind completes to shop keys, also ignoring case.
        assertEquals("[example]\n", run("tab console pshop bind EX"));
        // list takes no further argument, so nothing is offered.
        assertEquals("[]\n", run("tab console pshop list e"));
    }

    @Test
    void rightClickOnABoundNpcOpensItsShop() {
        // The two NPCs become entities 1 and 2 in spawn order, and only entity 1 (npc 7) is bound.
        run("npc 7", "npc 8", "pshop bind example 7");
        // A main-hand right-click on a bound NPC opens its shop and cancels the interaction.
        assertEquals("Bob sees '§8Beispiel-Shop'\ninteract cancelled=true\n", run("interact Bob 1"));
        assertEquals("interact cancelled=false\n", run("interact Bob 1 offhand"));
        // Entity 2 is npc 8, which no shop is bound to, so the event stays uncancelled.
        assertEquals("interact cancelled=false\n", run("interact Bob 2"));
        run("perm Bob progressionshop.use false");
        // Without progressionshop.use the click is still cancelled, but it is answered with the
        // prefixed permission message.
        assertEquals("[to Bob] §8[§6Shop§8] §r§cDazu hast du keine Berechtigung.\ninteract cancelled=true\n", run("interact Bob 1"));
        // Permission is restored, so the next refusal can only come from the disabled economy.
        run("perm Bob progressionshop.use true", "disable ProgressionEconomy", "pshop reload");
        assertEquals("[to Bob] §8[§6Shop§8] §r§cDas Geldsystem ist nicht verfügbar.\ninteract cancelled=true\n", run("interact Bob 1"));
        run("disable ProgressionNPC");
        // With the NPC plug-in disabled, the interaction passes through untouched.
        assertEquals("interact cancelled=false\n", run("interact Bob 1"));
    }

    @Test
    void menuShowsPageIconsAndPagesShowTheirEntriesWithLoreAndBack() {
        // The main menu of a shop with pages holds only the page icons: Verkaufen at 0 and Kaufen
        // at 13 with its description as lore.
        assertEquals("Alex sees '§8Beispiel-Shop'\n'§8Beispiel-Shop' size 27\n"
                + "0: CHEST x1 name='§6Verkaufen'\n"
                + "13: EMERALD x1 name='§aKaufen' lore=[§7Brot und Diamanten]\n", run("as Alex pshop open example", "view Alex"));
        // Clicking the Kaufen icon is cancelled and opens that page, and its back arrow sits in
        // slot 26, the last of 27.
        assertEquals("Alex sees '§8Kaufen'\nclick cancelled=true\n'§8Kaufen' size 27\n"
                + "10: BREAD x16 lore=[§7Preis: §e20, §8Klicken zum Kaufen]\n"
                + "12: DIAMOND x1 name='§bFunkelnder Diamant' lore=[§7Preis: §e500, §8Klicken zum Kaufen]\n"
                + "26: ARROW x1 name='§7Zurück'\n", run("click Alex 13", "view Alex"));
        assertPrints("Alex sees '§8Beispiel-Shop'", "click Alex 26");
        // The sell page lists the diamond pickaxe at 200, the tier price, not a fixed payout.
        assertPrints("12: DIAMOND_PICKAXE x1 name='§bDiamant-Spitzhacke' lore=[§7Auszahlung: §e200, §8Klicken zum Verkaufen]",
                "click Alex 0", "view Alex");
    }

    @Test
    void shopWithoutPagesShowsItsEntriesDirectlyOnTheFiller() throws IOException {
        // This shop has no pages and size 9, and its buy entry gives no amount, so it shows x1.
        Files.writeString(data("shops/flat.yml"), "title: Flat\nsize: 9\nbuy:\n  - {slot: 4, material: BREAD, price: 3}\n");
        // editConfig reloads, which also loads the flat.yml written just above.
        editConfig("enabled: false", "enabled: true");
        String out = run("pshop open flat Alex", "view Alex");
        // Every slot without an entry, from 0 through 8 around the bread at 4, shows a black pane
        // named by a single space.
        assertTrue(out.contains("'Flat' size 9\n0: BLACK_STAINED_GLASS_PANE x1 name=' '\n"), out);
        assertTrue(out.contains("\n4: BREAD x1 lore=[§7Preis: §e3, §8Klicken zum Kaufen]\n"), out);
        assertTrue(out.endsWith("8: BLACK_STAINED_GLASS_PANE x1 name=' '\n"), out);
    }

    @Test
    void buyTakesThePriceAndGivesTheItem() {
        // Bob opens the buy page first by clicking icon 13 on the menu.
        run("money Bob 30", "pshop open example Bob", "click Bob 13");
        assertPrints("[to Bob] §8[§6Shop§8] §r§a16x BREAD für §e20 §agekauft.", "click Bob 10");
        assertEquals("0: BREAD x16\n", run("inv Bob"));
        // 30 minus the price of 20 leaves 10.
        assertEquals("Bob has 10\n", run("money Bob"));
    }

    @Test
    void sellTakesTheItemsAndPaysFixedOrByToolTier() {
        // The 100 cobblestone fill slot 0 (64) and slot 1 (36), and the two pickaxes, each
        // stacking to 1, take slots 2 and 3.
        run("give Bob cobblestone 100", "give Bob diamond_pickaxe 1 pdc=progressiontools:tool_type=DIAMOND_PICKAXE",
                "give Bob iron_pickaxe 1 pdc=progressiontools:tool_type=IRON_PICKAXE", "pshop open example Bob", "click Bob 0");
        // One click sells one entry amount of 64, taken from slot 0, for 8.
        assertPrints("[to Bob] §8[§6Shop§8] §r§a64x COBBLESTONE für §e8 §averkauft.", "click Bob 10");
        assertPrints("[to Bob] §8[§6Shop§8] §r§a1x Diamant-Spitzhacke für §e200 §averkauft.", "click Bob 12");
        // The only pickaxe left is iron, which the diamond entry does not match.
        assertPrints("§cDu hast nicht genug Items.", "click Bob 12");
        assertEquals("1: COBBLESTONE x36\n3: IRON_PICKAXE x1 pdc={progressiontools:tool_type=IRON_PICKAXE}\n", run("inv Bob"));
        // 8 plus 200 gives 208.
        assertEquals("Bob has 208\n", run("money Bob"));
    }

    @Test
    void clicksInTheOwnInventoryAndDragsAreLockedWhileAShopIsOpen() {
        run("pshop open example Bob");
        // Raw slot 40 lies past the 27 top slots, so it is in Bob's own inventory, yet the click
        // is still cancelled.
        assertEquals("click cancelled=true\n", run("click Bob 40"));
        assertEquals("drag cancelled=true\n", run("drag Bob 30 31"));
    }

    @Test
    void timerMarksBoundNpcsUnlessMarkingIsOff() throws IOException {
        run("npc 7", "npc 9", "pshop bind example 7", "tick 20");
        // Only entity 1, bound as npc 7, gets the shop marker and key beside its NPC id.
        assertEquals("entity 1: {progressionnpc:npc_id=7, progressionshop:shop=1, progressionshop:shop_key=example}\n", run("pdc 1"));
        assertEquals("entity 2: {progressionnpc:npc_id=9}\n", run("pdc 2"));
        editConfig("mark_npc_pdc: true", "mark_npc_pdc: false");
        // With marking switched off, binding npc 9 and waiting 200 ticks adds no marker.
        run("pshop bind example 9", "tick 200");
        assertEquals("entity 2: {progressionnpc:npc_id=9}\n", run("pdc 2"));
    }
}

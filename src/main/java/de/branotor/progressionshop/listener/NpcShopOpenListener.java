/*
 * Opens a shop GUI when a player right-clicks an entity whose persistent data holds a positive
 * integer NPC id that a shop is bound to. The handler first filters out off-hand events, a missing
 * NPC plugin, entities without an id and NPCs with no shop. It does this before touching the
 * event, so clicks on unrelated entities pass through uncancelled. Once a shop matches, it can
 * stamp the entity with shop marker keys. It then cancels the interaction and checks permission
 * and economy before handing off to ShopGui.open.
 */
package de.branotor.progressionshop.listener;

import de.branotor.progressionshop.Main;
import de.branotor.progressionshop.gui.ShopGui;
import de.branotor.progressionshop.shop.ShopDefinition;

import java.util.Optional;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Opens a Shop when a player interacts with an NPC, mapped to ShopDefinition.npcId.
 *
 * The NPC id is read from the PersistentDataContainer (PDC) key "progressionnpc:npc_id".
 */
public final class NpcShopOpenListener implements Listener {

    /**
     * fromString returns null for an unparsable key; getNpcId checks for that and treats every
     * entity as having no NPC id instead of throwing.
     */
    private static final NamespacedKey PNPC_ID = NamespacedKey.fromString("progressionnpc:npc_id");

    private final Main plugin;

    public NpcShopOpenListener(Main plugin) {
        this.plugin = plugin;
    }



    /**
     * LOWEST priority runs this before other listeners, so they see the cancellation set below;
     * ignoreCancelled = false means it still fires when the event was already cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onInteract(PlayerInteractEntityEvent e) {
        // Prevent double-processing (MAIN + OFF hand)
        if (e.getHand() == EquipmentSlot.OFF_HAND) return;

        Player p = e.getPlayer();
        Entity ent = e.getRightClicked();
        if (ent == null) return;

        if (!plugin.isNpcPluginPresent()) return;

        Integer npcId = getNpcId(ent).orElse(null);
        if (npcId == null) return;

        // When no shop is bound to the id, the event is left as it is; only clicks on NPCs that
        // have a shop are cancelled below.
        ShopDefinition shop = plugin.getShopManager().getByNpcId(npcId).orElse(null);
        if (shop == null) return;

        // Optional: mark NPC as shop NPC
        if (plugin.isMarkNpcPdc()) {
            // The marker keys are rewritten on every click, and any PDC error is swallowed so the
            // shop still opens.
            try {
                PersistentDataContainer pdc = ent.getPersistentDataContainer();
                pdc.set(plugin.getShopFlagKey(), PersistentDataType.BYTE, (byte) 1);
                pdc.set(plugin.getShopKeyKey(), PersistentDataType.STRING, shop.getKey());
            } catch (Exception ignored) {
                // ignore PDC failures
            }
        }

        // Cancelled before the permission and economy checks, so a refused player still does not
        // trigger the NPC's normal interaction.
        e.setCancelled(true);

        if (!p.hasPermission("progressionshop.use")) {
            plugin.msg(p, plugin.getMsg("no_permission"));
            return;
        }

        if (!plugin.isEconomyPresent()) {
            plugin.msg(p, plugin.getMsg("economy_missing"));
            return;
        }

        ShopGui.open(plugin, p, shop);
    }

    /**
     * Reads the id as an INTEGER; a null key, a missing value, zero or below, or an exception from
     * a type mismatch all give empty. Example: a stored 7 gives Optional.of(7), a stored 0 gives
     * empty.
     */
    private Optional<Integer> getNpcId(Entity ent) {
        if (PNPC_ID == null) return Optional.empty();
        try {
            var pdc = ent.getPersistentDataContainer();
            Integer id = pdc.get(PNPC_ID, PersistentDataType.INTEGER);
            if (id == null || id <= 0) return Optional.empty();
            return Optional.of(id);
        } catch (Exception ignored) {
            return Optional.empty();
        }
    }
}

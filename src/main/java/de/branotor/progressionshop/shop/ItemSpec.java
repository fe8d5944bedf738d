/*
 * Describes an item by a spec string or by a Bukkit material, with optional custom model data,
 * name and lore, and builds the matching ItemStack. build resolves a minecraft: spec locally, then
 * asks the API item registry, and falls back to a single labelled barrier. Without a spec it uses
 * the material, or a barrier when none is set. Colour-translated name and lore are applied through
 * applyMeta to every stack except that fallback barrier. displayName turns a built stack into a
 * plain name for chat messages.
 */
package de.branotor.progressionshop.shop;

import de.branotor.progressionshop.hook.ProgressionApiItems;
import de.branotor.progressionshop.util.Text;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A simple item specifier used for buy-offers and sell icons.
 * Can point to either an API item ID or a vanilla Bukkit material.
 */
public final class ItemSpec {

    private final String spec;         // api item id OR null
    private final Material material;   // vanilla material OR null
    /**
     * Custom model data applied in applyMeta; null leaves the model unchanged.
     */
    private final Integer cmd;
    private final String name;
    private final List<String> lore;

    public ItemSpec(String spec, Material material, Integer cmd, String name, List<String> lore) {
        // Blank strings and empty lore become null, so build and applyMeta need only null checks;
        // the lore is copied, so later changes to the caller's list do not affect this spec.
        this.spec = (spec == null || spec.isBlank()) ? null : spec;
        this.material = material;
        this.cmd = cmd;
        this.name = (name == null || name.isBlank()) ? null : name;
        this.lore = (lore == null || lore.isEmpty()) ? null : new ArrayList<>(lore);
    }

    public String getSpec() { return spec; }
    public Material getMaterial() { return material; }
    public Integer getCmd() { return cmd; }


    public ItemStack build(ProgressionApiItems api, int amount) {
        // Amounts of zero or less are raised to 1.
        int amt = Math.max(1, amount);

        if (spec != null) {
            // If the spec is a Minecraft material (minecraft:...), handle it locally.
            // Otherwise ask the API item registry.
            if (spec.toLowerCase().startsWith("minecraft:")) {
                String id = spec.substring("minecraft:".length());
                Material m = Material.matchMaterial(id.toUpperCase());
                if (m != null) {
                    ItemStack is = new ItemStack(m, amt);
                    applyMeta(is);
                    return is;
                }
            }

            if (api != null) {
                // The API gets the spec unchanged, including a minecraft: prefix that did not
                // resolve.
                ItemStack fromApi = api.create(spec, amt);
                if (fromApi != null) {
                    applyMeta(fromApi);
                    return fromApi;
                }
            }

            // Fallback: show something informative (safe).
            ItemStack fail = new ItemStack(Material.BARRIER, 1);
            // This barrier is always one item and skips applyMeta, so the configured name and lore
            // never replace its not-found label.
            ItemMeta im = fail.getItemMeta();
            if (im != null) {
                im.setDisplayName(Text.color("&cSPEC nicht gefunden: &f" + spec));
                fail.setItemMeta(im);
            }
            return fail;
        }

        // With neither spec nor material, the result is a barrier that still gets the configured
        // meta.
        Material m = material != null ? material : Material.BARRIER;
        ItemStack is = new ItemStack(m, amt);
        applyMeta(is);
        return is;
    }

    /**
     * Returns the display name with § codes stripped, else the material enum name such as
     * DIAMOND_SWORD; a null stack gives Item.
     */
    public String displayName(ItemStack stack) {
        if (stack == null) return "Item";
        ItemMeta im = stack.getItemMeta();
        if (im != null && im.hasDisplayName()) return ChatStrip.strip(im.getDisplayName());
        return stack.getType().name();
    }

    private void applyMeta(ItemStack is) {
        if (is == null) return;
        ItemMeta im = is.getItemMeta();
        if (im == null) return;

        // Errors from setCustomModelData are swallowed so that name and lore are still applied.
        if (cmd != null) {
            try {
                im.setCustomModelData(cmd);
            } catch (Exception ignored) {
                // ignore
            }
        }
        if (name != null) im.setDisplayName(Text.color(name));
        if (lore != null) {
            List<String> l = new ArrayList<>();
            for (String s : lore) l.add(Text.color(s));
            im.setLore(l);
        }
        // getItemMeta returns a copy, so the meta must be written back for the changes to show.
        is.setItemMeta(im);
    }

    private static final class ChatStrip {
        static String strip(String s) {
            if (s == null) return "";
            // Removes § followed by one colour or format character, ignoring case; & codes are
            // left as they are.
            return s.replaceAll("(?i)§[0-9A-FK-OR]", "");
        }
    }
}

package de.branotor.progressionshop.shop;

import de.branotor.progressionshop.hook.ProgressionApiItems;

import java.util.List;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Matching criteria for sell entries: either an item spec, or a material with optional custom model data,
 * optionally restricted to a tool tier.
 */
public final class MatchCriteria {

    // PDC key holding a tool's type (string value is e.g. DIAMOND_PICKAXE).
    private static final NamespacedKey TOOL_TYPE_KEY = NamespacedKey.fromString("progressiontools:tool_type");

    /**
     * Precedence is spec first, then material plus optional CMD. The tool tier is an extra filter
     * on top of either.
     */
    private final String spec;         // api item id OR null
    private final Material material;   // vanilla material OR null
    private final Integer cmd;
    private final String toolTier;     // tier, matched against the tool_type prefix

    public MatchCriteria(String spec, Material material, Integer cmd, String toolTier) {
        this.spec = (spec == null || spec.isBlank()) ? null : spec;
        this.material = material;
        this.cmd = cmd;
        // Uppercased so it can be compared with the uppercased tool_type value.
        this.toolTier = (toolTier == null || toolTier.isBlank()) ? null : toolTier.trim().toUpperCase();
    }

    public String getSpec() { return spec; }
    public Material getMaterial() { return material; }
    public Integer getCmd() { return cmd; }
    public String getToolTier() { return toolTier; }

    /**
     * Air and null never match. The tier filter runs first, so with a tier set only items carrying
     * the tool_type PDC key can match.
     */
    public boolean matches(ItemStack stack, ProgressionApiItems api) {
        if (stack == null || stack.getType() == Material.AIR) return false;

        // Optional tool tier check
        if (toolTier != null) {
            if (!matchesToolTier(stack, toolTier)) return false;
        }

        // 1) API spec (highest priority)
        if (spec != null) {
            String raw = spec.trim();
            String lower = raw.toLowerCase();

            // Vanilla minecraft:MATERIAL
            if (lower.startsWith("minecraft:")) {
                // Vanilla specs compare the material only. CMD, name and lore are not checked.
                String id = lower.substring("minecraft:".length());
                Material m = Material.matchMaterial(id.toUpperCase());
                return m != null && stack.getType() == m;
            }

            // Without the API, non-vanilla specs never match.
            if (api == null) return false;

            // For non-built-in specs we first try precise identification via identify(stack).
            if (!isBuiltInIdentitySyntax(lower)) {
                // 1) Exact identity match
                Optional<String> id = api.identify(stack);
                // The identity comparison ignores case.
                if (id.isPresent() && id.get().equalsIgnoreCase(raw)) return true;

                // 2) Fallback: loose similarity via prototype (more forgiving than isSimilar)
                ItemStack template = api.create(raw, 1);
                // A successful create() settles the result here, so api.matches is used only when
                // no template can be built.
                if (template != null) {
                    if (stack.isSimilar(template)) return true;
                    return looselySimilar(stack, template);
                }

                // 3) Last resort
                return api.matches(stack, raw);

            }

            // For built-in identity syntax (cmd=..., pdc=..., mat=...) we use the API's own matcher.
            return api.matches(stack, raw);
        }

        // 2) Vanilla material match
        if (material != null && stack.getType() != material) return false;

        // 3) CMD match (optional)
        if (cmd != null) {
            ItemMeta im = stack.getItemMeta();
            if (im == null) return false;
            if (im.hasCustomModelData()) {
                // cmd is unboxed here, so this compares values rather than references.
                return cmd == im.getCustomModelData();
            }
            return false;
        }

        // Reached only without spec or CMD: an entry with just a tier, or nothing at all, matches
        // no item.
        return material != null;
    }

    
    /**
     * Prefix match on the PDC tool type: tier DIAMOND matches DIAMOND_PICKAXE. The underscore
     * keeps the tier from matching in the middle of a word.
     */
    private static boolean matchesToolTier(ItemStack stack, String tierUpper) {
        if (TOOL_TYPE_KEY == null) return false;
        if (stack == null) return false;

        ItemMeta im = stack.getItemMeta();
        if (im == null) return false;

        String type = im.getPersistentDataContainer().get(TOOL_TYPE_KEY, PersistentDataType.STRING);
        if (type == null || type.isBlank()) return false;

        String u = type.trim().toUpperCase();
        // Example: DIAMOND_PICKAXE => tier DIAMOND
        return u.startsWith(tierUpper + "_");
    }

// Built-in identity syntax should be handled by the API.
    private static boolean isBuiltInIdentitySyntax(String lower) {
        // Prefixes are accepted with either "=" or ":" and expect an already lowercased string.
        if (lower == null) return false;
        return lower.startsWith("cmd=") || lower.startsWith("cmd:")
                || lower.startsWith("pdc=") || lower.startsWith("pdc:")
                || lower.startsWith("pdcns=") || lower.startsWith("pdcns:")
                || lower.startsWith("mat=") || lower.startsWith("mat:")
                || lower.startsWith("material=") || lower.startsWith("material:");
    }

    // Loose similarity: same material + matching CustomModelData (if present in template) + matching name/lore (if present).
    private static boolean looselySimilar(ItemStack a, ItemStack b) {
        // Only the properties set on the template b are required. Extra meta on the stack is
        // ignored.
        if (a == null || b == null) return false;
        if (a.getType() != b.getType()) return false;

        ItemMeta am = a.getItemMeta();
        ItemMeta bm = b.getItemMeta();

        // A template without meta cannot be compared and never matches.
        if (bm == null) return false;

        // CMD: if template defines it, it must match exactly
        if (bm.hasCustomModelData()) {
            if (am == null || !am.hasCustomModelData()) return false;
            if (am.getCustomModelData() != bm.getCustomModelData()) return false;
        }

        // Display name: if template defines it, it must match (strip colors, ignore case)
        if (bm.hasDisplayName()) {
            if (am == null || !am.hasDisplayName()) return false;
            String an = strip(am.getDisplayName());
            String bn = strip(bm.getDisplayName());
            if (!an.equalsIgnoreCase(bn)) return false;
        }

        // Lore: if template defines it, require matching lore (strip colors, ignore case)
        if (bm.hasLore()) {
            if (am == null || !am.hasLore()) return false;
            List<String> al = am.getLore();
            List<String> bl = bm.getLore();
            if (al == null || bl == null) return false;
            // Lore must have the same number of lines in the same order.
            if (al.size() != bl.size()) return false;
            for (int i = 0; i < al.size(); i++) {
                String as = strip(al.get(i));
                String bs = strip(bl.get(i));
                if (!as.equalsIgnoreCase(bs)) return false;
            }
        }

        return true;
    }

    private static String strip(String s) {
        if (s == null) return "";
        return s.replaceAll("(?i)§[0-9A-FK-OR]", "");
    }

}

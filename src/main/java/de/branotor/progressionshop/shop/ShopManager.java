/*
 * Loads every shop from the .yml files in the plugin's "shops" folder into two lookups: one by
 * lower-cased file name and one by positive NPC id. loadAll clears and rebuilds both maps. If no
 * .yml file exists yet, it first copies the bundled example. It then parses each file into a
 * ShopDefinition with its optional pages and its top-level buy and sell entries, logging and
 * skipping any file that throws. bindNpcId only rewrites a file's npcId and leaves the maps alone,
 * so the new binding takes effect only after the next loadAll.
 */
package de.branotor.progressionshop.shop;

import de.branotor.progressionshop.Main;
import de.branotor.progressionshop.hook.ProgressionApiItems;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;

public final class ShopManager {
    private final Main plugin;
    private final ProgressionApiItems apiItems;

    private final File shopsFolder;

    /**
     * Holds the shops in file-listing order, so all() iterates in that order. Keys are the
     * lower-cased file names without ".yml".
     */
    private final Map<String, ShopDefinition> byKey = new LinkedHashMap<>();
    /**
     * Holds only shops whose npcId is above 0. If two files name the same NPC, the one listed
     * later overwrites the earlier.
     */
    private final Map<Integer, ShopDefinition> byNpcId = new HashMap<>();

    public ShopManager(Main plugin, ProgressionApiItems apiItems) {
        this.plugin = plugin;
        this.apiItems = apiItems;
        this.shopsFolder = new File(plugin.getDataFolder(), "shops");
    }

    public ProgressionApiItems getApiItems() {
        return apiItems;
    }

    public Collection<ShopDefinition> all() {
        // Read-only view backed by byKey, so it reflects whatever the latest loadAll left there.
        return Collections.unmodifiableCollection(byKey.values());
    }

    public Optional<ShopDefinition> getByKey(String key) {
        if (key == null) {
            return Optional.empty();
        }
        // Keys are stored lower-cased, so getByKey("Mine") finds the shop from mine.yml.
        return Optional.ofNullable(byKey.get(key.toLowerCase()));
    }

    public Optional<ShopDefinition> getByNpcId(int npcId) {
        // An id of 0 means unbound, because loadAll clamps missing and negative ids to 0. No shop
        // is ever stored under such an id.
        if (npcId <= 0) {
            return Optional.empty();
        }
        return Optional.ofNullable(byNpcId.get(npcId));
    }

    public int loadAll() {
        // Both maps are emptied before any file is read, so a shop whose file was deleted
        // disappears on reload.
        byKey.clear();
        byNpcId.clear();

        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }
        if (!shopsFolder.exists()) {
            shopsFolder.mkdirs();
        }

        File[] existing = shopsFolder.listFiles((dir, name) -> name.toLowerCase().endsWith(".yml"));
        // The example is copied only when the folder has no .yml files at all. An existing shop
        // set is never touched.
        if (existing == null || existing.length == 0) {
            copyDefaultExample();
        }

        // The folder is listed again so that a freshly copied example.yml is loaded on this same
        // pass.
        File[] files = shopsFolder.listFiles((dir, name) -> name.toLowerCase().endsWith(".yml"));
        if (files == null) {
            return 0;
        }

        for (File f : files) {
            try {
                // Strips the four-character ".yml" suffix, for example "Mine.YML" becomes "mine".
                // Files whose names differ only in case share one key, and the later one
                // overwrites the earlier.
                String key = f.getName().substring(0, f.getName().length() - 4).toLowerCase();
                YamlConfiguration c = YamlConfiguration.loadConfiguration(f);

                ShopDefinition shop = new ShopDefinition(key);
                // A negative npcId becomes 0, which leaves the shop unbound.
                shop.setNpcId(Math.max(0, c.getInt("npcId", 0)));
                shop.setTitle(c.getString("title", "&8Shop"));
                // Shop-level title and size must be set before pages are parsed, because parsePage
                // falls back to them.
                shop.setSize(normalizeSize(c.getInt("size", 54)));

                List<Map<?, ?>> pages = c.getMapList("pages");
                if (pages != null && !pages.isEmpty()) {
                    for (Map<?, ?> pm : pages) {
                        ShopPage page = parsePage(shop, pm);
                        if (page != null) {
                            shop.putPage(page);
                        }
                    }
                    // finalizePages runs only when at least one page map was present. It runs even
                    // if every page was rejected.
                    shop.finalizePages();
                }

                // Entries that parseBuyEntry rejects, such as those with a missing or out-of-range
                // slot, are dropped without a warning.
                List<Map<?, ?>> buy = c.getMapList("buy");
                for (Map<?, ?> m : buy) {
                    ShopEntryBuy be = parseBuyEntry(m);
                    if (be != null) {
                        shop.putBuy(be);
                    }
                }

                List<Map<?, ?>> sell = c.getMapList("sell");
                for (Map<?, ?> m : sell) {
                    ShopEntrySell se = parseSellEntry(m);
                    if (se != null) {
                        shop.putSell(se);
                    }
                }

                // A shop is registered only after every part of its file has parsed without
                // throwing. A failing file leaves no partial entry.
                byKey.put(shop.getKey(), shop);
                if (shop.getNpcId() > 0) {
                    byNpcId.put(shop.getNpcId(), shop);
                }

            } catch (Exception ex) {
                // Catching per file lets one malformed file be reported while the remaining files
                // still load.
                plugin.getLogger().warning(
                        "Shop load failed: " + f.getName() + " -> " +
                                ex.getClass().getSimpleName() + ": " + ex.getMessage()
                );
            }
        }

        // Counts shops actually registered, which can be fewer than the files found.
        return byKey.size();
    }

    /**
     * Writes npcId into the shop's file and returns true only on a successful save. It returns
     * false for a blank key, a missing file or an IOException. The id is not range-checked here,
     * and on the next load a value of 0 or below leaves the shop unbound.
     */
    public boolean bindNpcId(String shopKey, int npcId) {
        if (shopKey == null || shopKey.isBlank()) {
            return false;
        }
        shopKey = shopKey.toLowerCase();

        // The file is found in any case, as loadAll lower-cases "Mine.YML" to key "mine"; the
        // last match is the one loadAll keeps.
        String fileName = shopKey + ".yml";
        File[] found = shopsFolder.listFiles((dir, name) -> name.equalsIgnoreCase(fileName));
        File f = (found != null && found.length > 0) ? found[found.length - 1] : new File(shopsFolder, fileName);
        if (!f.exists()) {
            return false;
        }

        YamlConfiguration c = YamlConfiguration.loadConfiguration(f);
        c.set("npcId", npcId);
        try {
            c.save(f);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // Clamps to 9..54 and rounds up to a full row of 9 slots.
    private int normalizeSize(int size) {
        int s = Math.max(9, Math.min(54, size));
        // Worked example: 10 gives (10+8)/9*9 = 18, 54 stays 54, and -5 is first clamped to 9.
        return ((s + 8) / 9) * 9;
    }

    /**
     * Returns null when the map is null or the slot is missing or outside 0..53. Otherwise the
     * amount is raised to at least 1 and the price to at least 0, and every item field may stay
     * null.
     */
    private ShopEntryBuy parseBuyEntry(Map<?, ?> m) {
        if (m == null) {
            return null;
        }

        int slot = asInt(m.get("slot"), -1);
        // 53 is the last slot of a six-row inventory. The check does not use the shop's own size,
        // so a slot can exceed a smaller shop's size.
        if (slot < 0 || slot > 53) {
            return null;
        }

        String spec = asString(m.get("spec"));
        Material material = asMaterial(asString(m.get("material")));
        Integer cmd = asInteger(m.get("cmd"));
        String name = asString(m.get("name"));
        List<String> lore = asStringList(m.get("lore"));

        ItemSpec item = new ItemSpec(spec, material, cmd, name, lore);

        int amount = Math.max(1, asInt(m.get("amount"), 1));
        long price = Math.max(0L, asLong(m.get("price"), 0L));
        String perm = asString(m.get("permission"));

        return new ShopEntryBuy(slot, item, amount, price, perm);
    }

    /**
     * A sell entry also needs a "match" map. Without one the entry is rejected and null is
     * returned.
     */
    private ShopEntrySell parseSellEntry(Map<?, ?> m) {
        if (m == null) {
            return null;
        }

        int slot = asInt(m.get("slot"), -1);
        if (slot < 0 || slot > 53) {
            return null;
        }

        Object matchObj = m.get("match");
        Map<?, ?> matchMap = (matchObj instanceof Map<?, ?> mm) ? mm : null;
        if (matchMap == null) {
            return null;
        }

        String spec = asString(matchMap.get("spec"));
        Material material = asMaterial(asString(matchMap.get("material")));
        Integer cmd = asInteger(matchMap.get("cmd"));
        String toolTier = asString(matchMap.get("toolTier"));

        MatchCriteria match = new MatchCriteria(spec, material, cmd, toolTier);

        String iconSpec = asString(m.get("iconSpec"));
        Material iconMat = asMaterial(asString(m.get("iconMaterial")));
        Integer iconCmd = asInteger(m.get("iconCmd"));
        String iconName = asString(m.get("iconName"));
        List<String> iconLore = asStringList(m.get("iconLore"));

        ItemSpec icon;
        // When no icon key is given, the icon reuses the match's spec, material and cmd, without a
        // name or lore. The toolTier is not carried over into the icon.
        if (iconSpec == null && iconMat == null && iconCmd == null && iconName == null && (iconLore == null || iconLore.isEmpty())) {
            icon = new ItemSpec(spec, material, cmd, null, null);
        } else {
            icon = new ItemSpec(iconSpec, iconMat, iconCmd, iconName, iconLore);
        }

        int amount = Math.max(1, asInt(m.get("amount"), 1));
        long payout = Math.max(0L, asLong(m.get("payout"), 0L));
        // asBool also accepts "yes"/"no" and "1"/"0". Any other text keeps the default false.
        boolean payoutFromToolTier = asBool(m.get("payoutFromToolTier"), false);
        String perm = asString(m.get("permission"));

        return new ShopEntrySell(slot, match, icon, amount, payout, perm, payoutFromToolTier);
    }

    /**
     * Returns null without an id. A missing title or size is taken from the root shop, and a
     * missing or non-map icon gets a book.
     */
    private ShopPage parsePage(ShopDefinition root, Map<?, ?> pm) {
        if (pm == null) {
            return null;
        }

        String id = asString(pm.get("id"));
        if (id == null) {
            return null;
        }

        ShopPage page = new ShopPage(id);
        page.setTitle(asString(pm.get("title")) != null ? asString(pm.get("title")) : root.getTitle());
        page.setSize(normalizeSize(asInt(pm.get("size"), root.getSize())));

        Object iconObj = pm.get("icon");
        if (iconObj instanceof Map<?, ?> iconMap) {
            String spec = asString(iconMap.get("spec"));
            Material mat = asMaterial(asString(iconMap.get("material")));
            Integer cmd = asInteger(iconMap.get("cmd"));
            String name = asString(iconMap.get("name"));
            List<String> lore = asStringList(iconMap.get("lore"));
            Integer iconSlot = asInteger(iconMap.get("slot"));

            // An icon map that gives only a name, lore or slot still needs an item type, so it
            // falls back to a book.
            if (spec == null && mat == null && cmd == null) {
                mat = Material.BOOK;
            }

            page.setIcon(new ItemSpec(spec, mat, cmd, name, lore));
            // The slot may be null when the icon map has no slot key.
            page.setIconSlot(iconSlot);
        } else {
            // With no icon map, the page gets a book with a fixed name and no slot.
            page.setIcon(new ItemSpec(null, Material.BOOK, null, "&aSeite", null));
        }

        // asMapList turns a missing or non-list value into an empty list and skips non-map
        // elements, so the loops never see null.
        for (Map<?, ?> bm : asMapList(pm.get("buy"))) {
            ShopEntryBuy be = parseBuyEntry(bm);
            if (be != null) {
                page.putBuy(be);
            }
        }
        for (Map<?, ?> sm : asMapList(pm.get("sell"))) {
            ShopEntrySell se = parseSellEntry(sm);
            if (se != null) {
                page.putSell(se);
            }
        }

        return page;
    }

    /**
     * Copies the bundled shops/example.yml into the shops folder. A missing resource or any copy
     * failure is ignored, which leaves the folder empty and loadAll then loads nothing.
     */
    private void copyDefaultExample() {
        try (InputStream in = plugin.getResource("shops/example.yml")) {
            if (in == null) {
                return;
            }
            File out = new File(shopsFolder, "example.yml");
            Files.copy(in, out.toPath());
        } catch (Exception ignored) {
        }
    }

    /**
     * Converts any value with String.valueOf and maps blank text to null, so an empty YAML value
     * counts as absent.
     */
    private String asString(Object o) {
        if (o == null) {
            return null;
        }
        String s = String.valueOf(o);
        return s.isBlank() ? null : s;
    }

    /**
     * Returns null for a missing or non-list value. Each element is stringified, so a numeric lore
     * line like 5 becomes "5".
     */
    private List<String> asStringList(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof List<?> l) {
            List<String> out = new ArrayList<>();
            for (Object x : l) {
                out.add(String.valueOf(x));
            }
            return out;
        }
        return null;
    }

    private List<Map<?, ?>> asMapList(Object o) {
        if (o == null) {
            return List.of();
        }
        if (o instanceof List<?> l) {
            List<Map<?, ?>> out = new ArrayList<>();
            for (Object x : l) {
                if (x instanceof Map<?, ?> mm) {
                    out.add(mm);
                }
            }
            return out;
        }
        return List.of();
    }

    /**
     * Matching ignores case and surrounding spaces. Unrecognised text such as "maybe" returns def.
     */
    private boolean asBool(Object o, boolean def) {
        if (o == null) {
            return def;
        }
        if (o instanceof Boolean b) {
            return b;
        }
        String s = String.valueOf(o).trim().toLowerCase();
        if (s.equals("true") || s.equals("yes") || s.equals("1")) {
            return true;
        }
        if (s.equals("false") || s.equals("no") || s.equals("0")) {
            return false;
        }
        return def;
    }

    /**
     * Numbers are truncated with intValue, so 3.7 gives 3. Text must be a plain integer, so "5.0"
     * or "abc" returns def.
     */
    private int asInt(Object o, int def) {
        if (o == null) {
            return def;
        }
        if (o instanceof Number n) {
            return n.intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(o));
        } catch (Exception ignored) {
            return def;
        }
    }

    private long asLong(Object o, long def) {
        if (o == null) {
            return def;
        }
        if (o instanceof Number n) {
            return n.longValue();
        }
        try {
            return Long.parseLong(String.valueOf(o));
        } catch (Exception ignored) {
            return def;
        }
    }

    /**
     * Same parsing as asInt, but returns null instead of a default so that an absent cmd stays
     * distinguishable from 0.
     */
    private Integer asInteger(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof Number n) {
            return n.intValue();
        }
        try {
            return Integer.valueOf(String.valueOf(o));
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Uses Bukkit's name lookup on the trimmed text. An unknown name yields null, which callers
     * treat like an absent material.
     */
    private Material asMaterial(String s) {
        if (s == null || s.isBlank()) {
            return null;
        }
        try {
            return Material.matchMaterial(s.trim());
        } catch (Exception ignored) {
            return null;
        }
    }
}

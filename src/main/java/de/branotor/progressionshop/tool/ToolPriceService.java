/*
 * Reads per-tier tool prices from tool_prices.yml in the plugin data folder into a map keyed by
 * trimmed, upper-cased tier name, and answers lookups from it. Until load runs, every lookup
 * returns -1.
 */
package de.branotor.progressionshop.tool;

import de.branotor.progressionshop.Main;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class ToolPriceService {

    private final Main plugin;
    private final File file;

    private final Map<String, Long> tierPrice = new HashMap<String, Long>();

    public ToolPriceService(Main plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "tool_prices.yml");
    }

    public void load() {
        // Clearing first makes a reload drop tiers removed from the file.
        tierPrice.clear();
        if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
        if (!file.exists()) {
            // Passing false keeps an existing file intact. A failed copy is ignored and leaves the
            // map empty.
            try { plugin.saveResource("tool_prices.yml", false); } catch (Exception ignored) {}
        }
        YamlConfiguration c = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection sec = c.getConfigurationSection("tools.tier");
        if (sec != null) {
            for (String k : sec.getKeys(false)) {
                // Negative prices clamp to 0, so -5 still counts as a configured price of 0.
                long v = Math.max(0L, sec.getLong(k));
                tierPrice.put(k.trim().toUpperCase(), v);
            }
        }
    }

    // Returns -1 when the tier is missing or has no configured price.
    public long getTierPrice(String tier) {
        if (tier == null || tier.isBlank()) return -1;
        // Uses the same normalisation as load, so " iron " finds the key IRON.
        return tierPrice.getOrDefault(tier.trim().toUpperCase(), -1L);
    }
}

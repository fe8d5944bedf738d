/*
 * Loads a price for each tool tier from the "tools.tier" section of a YAML file and answers tier
 * lookups. load clears earlier prices first, so a missing file or section leaves every tier at 0.
 */
package de.branotor.progressionshop.shop;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class ToolPrices {
    private final Map<String, Long> tierPrices = new HashMap<>();

    public void load(File file) {
        tierPrices.clear();

        if (file == null || !file.exists()) {
            return;
        }

        YamlConfiguration c = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection sec = c.getConfigurationSection("tools.tier");
        if (sec == null) {
            return;
        }

        for (String k : sec.getKeys(false)) {
            long v = Math.max(0L, sec.getLong(k, 0L));
            // Keys are upper-cased and negative prices are clamped to 0. For example, "diamond:
            // 250" is stored as DIAMOND=250, so getTierPrice(" diamond ") returns 250.
            tierPrices.put(k.toUpperCase(), v);
        }
    }

    public long getTierPrice(String tier) {
        if (tier == null || tier.isBlank()) {
            return 0L;
        }
        // Unknown or blank tiers yield 0.
        return tierPrices.getOrDefault(tier.trim().toUpperCase(), 0L);
    }
}

// Stand-ins (stubs/) of the plug-ins the shop reaches by name: ProgressionEconomy and ProgressionAPI.
// ProgressionNPC needs no class: the console server registers a bare plug-in under that name.
package standin;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps per-player balances in an in-memory map that starts at zero, refuses any take larger than
 * the balance, and logs each change with the name from the supplied lookup; the item side reads
 * definitions from items.yml in the plug-in's data folder on enable. ItemService builds items
 * tagged with their id in the persistent data container, reads that id back, and matches a stack
 * against an item id or a cmd, material, pdc or pdcns spec.
 */
public final class Plugins {

    private Plugins() {}

    /** ProgressionEconomy: balances per player in memory, 0 to start. */
    public static final class Economy extends JavaPlugin {
        private final Balances eco;

        Economy(Function<UUID, String> names) { eco = new Balances(this, names); }

        public Balances getEco() { return eco; }
    }

    public static final class Balances {
        final Map<UUID, Long> balances = new HashMap<>();
        private final JavaPlugin plugin;
        private final Function<UUID, String> names;

        Balances(JavaPlugin plugin, Function<UUID, String> names) {
            this.plugin = plugin;
            this.names = names;
        }

        public long getBalance(UUID id) { return balances.getOrDefault(id, 0L); }

        /** False, and nothing taken, when the balance is short. */
        public boolean takeBalance(UUID id, long amount, String reason, String ref) {
            if (getBalance(id) < amount) return false;
            balances.put(id, getBalance(id) - amount);
            log("take", id, amount, reason, ref);
            return true;
        }

        public void addBalance(UUID id, long amount, String reason, String ref) {
            balances.put(id, getBalance(id) + amount);
            log("add", id, amount, reason, ref);
        }

        private void log(String what, UUID id, long amount, String reason, String ref) {
            plugin.getLogger().info(what + " " + amount + " " + names.apply(id) + " (" + reason + ", " + ref + "), balance " + getBalance(id));
        }
    }

    /** ProgressionAPI: custom items from plugins/ProgressionAPI/items.yml, each {@code <id>: {material, cmd, name}}. */
    public static final class Api extends JavaPlugin {
        private final ItemService items = new ItemService();

        @Override
        public void onEnable() {
            File f = new File(getDataFolder(), "items.yml");
            if (f.exists()) items.defs = YamlConfiguration.loadConfiguration(f);
            getLogger().info(items.defs.getKeys(false).size() + " custom items");
        }

        public ItemService getItemService() { return items; }
    }

    /** Custom items carry their id under the STRING key progressionapi:item_id. */
    public static final class ItemService {
        private static final NamespacedKey ITEM_ID = NamespacedKey.fromString("progressionapi:item_id");
        ConfigurationSection defs = new YamlConfiguration();

        /** Null for an unknown id. */
        public ItemStack create(String id, int amount) {
            ConfigurationSection d = defs.getConfigurationSection(id);
            Material m = d == null ? null : Material.matchMaterial(d.getString("material", ""));
            if (m == null) return null;
            ItemStack it = new ItemStack(m, amount);
            ItemMeta meta = it.getItemMeta();
            if (d.getInt("cmd", 0) != 0) meta.setCustomModelData(d.getInt("cmd", 0));
            meta.setDisplayName(d.getString("name", null));
            meta.getPersistentDataContainer().set(ITEM_ID, PersistentDataType.STRING, id);
            it.setItemMeta(meta);
            return it;
        }

        public Optional<String> identify(ItemStack stack) {
            ItemMeta meta = stack.getItemMeta();
            return meta == null ? Optional.empty() : Optional.ofNullable(meta.getPersistentDataContainer().get(ITEM_ID, PersistentDataType.STRING));
        }

        /** An item id, or cmd=N, mat=M / material=M, pdc=ns:key[=value], pdcns=ns (":" works for the first "=" too). */
        public boolean matches(ItemStack stack, String spec) {
            ItemMeta meta = stack.getItemMeta();
            if (meta == null) return false;
            String[] kv = spec.split("[=:]", 2);
            String value = kv.length > 1 ? kv[1] : "";
            switch (kv[0].toLowerCase()) {
                case "cmd":
                    return meta.hasCustomModelData() && String.valueOf(meta.getCustomModelData()).equals(value);
                case "mat":
                case "material":
                    return stack.getType() == Material.matchMaterial(value);
                case "pdc": {
                    String[] p = value.split("=", 2);
                    NamespacedKey key = NamespacedKey.fromString(p[0]);
                    if (p.length == 1) return meta.getPersistentDataContainer().getKeys().contains(key);
                    return p[1].equals(meta.getPersistentDataContainer().get(key, PersistentDataType.STRING));
                }
                case "pdcns":
                    return meta.getPersistentDataContainer().getKeys().stream().anyMatch(k -> k.toString().startsWith(value + ":"));
                default:
                    return identify(stack).map(spec::equalsIgnoreCase).orElse(false);
            }
        }
    }
}

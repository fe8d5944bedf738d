/*
 * Bukkit plugin entry point that detects the item and economy hooks, loads settings, tool prices
 * and shop definitions, then registers the /pshop command and the two listeners. Settings from
 * config.yml are cached in fields and exposed through getters. An optional repeating task tags
 * loaded entities that carry ProgressionNPC's npc id with this plugin's shop marker keys.
 * reloadAll repeats the enable sequence in the same order, so settings are always read before the
 * task restarts and shops are loaded before it runs.
 */
package de.branotor.progressionshop;

import de.branotor.progressionshop.command.ShopCommand;
import de.branotor.progressionshop.hook.EconomyHook;
import de.branotor.progressionshop.hook.ProgressionApiItems;
import de.branotor.progressionshop.listener.NpcShopOpenListener;
import de.branotor.progressionshop.listener.ShopGuiListener;
import de.branotor.progressionshop.shop.ShopDefinition;
import de.branotor.progressionshop.shop.ShopManager;
import de.branotor.progressionshop.shop.ToolPrices;
import de.branotor.progressionshop.util.Text;

import java.io.File;
import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class Main extends JavaPlugin {

  private final EconomyHook economy = new EconomyHook();
  private final ProgressionApiItems apiItems = new ProgressionApiItems();
  /**
   * Assigned only in onEnable, so it is null before enable; markLoadedNpcEntities checks for that.
   */
  private ShopManager shops;
  private final ToolPrices toolPrices = new ToolPrices();

  // PDC keys (used to loosely mark ProgressionNPC entities)
  private NamespacedKey shopFlagKey; // progressionshop:shop
  private NamespacedKey shopKeyKey;  // progressionshop:shop_key

  /**
   * Gates both whether the timer is started and each individual timer run.
   */
  private boolean markNpcPdc;
  private boolean fillEnabled;
  private List<String> loreBuy;
  private List<String> loreSell;

  private boolean backEnabled;
  /**
   * Defaults to -1, which getBackSlot treats as "use the bottom-right corner".
   */
  private int backSlot;
  private Material backMaterial;
  private String backName;
  private List<String> backLore;

  /**
   * The single repeating marker task; it is cancelled before any restart so that reloads never
   * stack several timers.
   */
  private BukkitTask markTask;

  @Override
  public void onEnable() {
    // Writes config.yml from the JAR only when it is absent, so getConfig below has defaults to
    // read.
    saveDefaultConfig();

    // Must run before toolPrices.load, which reads this file.
    ensureToolPricesFile();

    apiItems.detect();
    economy.detect();

    // Built after apiItems.detect so the manager receives an already detected hook.
    shops = new ShopManager(this, apiItems);

    // Must precede startMarkTask, which reads markNpcPdc cached here.
    reloadSettings();

    toolPrices.load(new File(getDataFolder(), "tool_prices.yml"));

    int count = shops.loadAll();

    // getCommand returns null when the command is not declared in plugin.yml; the guard skips
    // registration instead of throwing.
    if (getCommand("pshop") != null) {
      ShopCommand sc = new ShopCommand(this);
      getCommand("pshop").setExecutor(sc);
      getCommand("pshop").setTabCompleter(sc);
    }

    Bukkit.getPluginManager().registerEvents(new NpcShopOpenListener(this), this);
    Bukkit.getPluginManager().registerEvents(new ShopGuiListener(this, economy), this);

    startMarkTask();

    getLogger().info("[Shop] Enabled. shops=" + count + " economy=" + economy.isAvailable() + " apiItems=" + apiItems.isAvailable());
  }

  @Override
  public void onDisable() {
    if (markTask != null) {
      markTask.cancel();
      markTask = null;
    }
    getLogger().info("[Shop] Disabled.");
  }

  /**
   * Returns the shop count reported by loadAll; the reload and bind subcommands rely on this.
   */
  public int reloadAll() {
    reloadConfig();
    apiItems.detect();
    economy.detect();
    reloadSettings();
    toolPrices.load(new File(getDataFolder(), "tool_prices.yml"));
    int count = shops.loadAll();
    startMarkTask();
    return count;
  }

  private void reloadSettings() {
    FileConfiguration c = getConfig();

    // Keys are stored using the namespace + key (not the Plugin instance).
    String flag = c.getString("shop.pdc_flag", "progressionshop:shop");
    String skey = c.getString("shop.pdc_shopkey", "progressionshop:shop_key");
    shopFlagKey = NamespacedKey.fromString(flag);
    shopKeyKey = NamespacedKey.fromString(skey);

    markNpcPdc = c.getBoolean("mark_npc_pdc", true);
    fillEnabled = c.getBoolean("shop.fill.enabled", false);

    loreBuy = c.getStringList("gui.lore.buy");
    loreSell = c.getStringList("gui.lore.sell");

    // Back/navigation button (configured slot, otherwise the bottom-right corner)
    backEnabled = c.getBoolean("gui.navigation.back.enabled", true);
    backSlot = c.getInt("gui.navigation.back.slot", -1);
    backMaterial = Material.matchMaterial(c.getString("gui.navigation.back.material", "ARROW"));
    if (backMaterial == null) backMaterial = Material.ARROW;
    backName = c.getString("gui.navigation.back.name", "&7Zurück");
    backLore = c.getStringList("gui.navigation.back.lore");

    if (shopFlagKey == null) shopFlagKey = NamespacedKey.fromString("progressionshop:shop");
    if (shopKeyKey == null) shopKeyKey = NamespacedKey.fromString("progressionshop:shop_key");
  }

  private void startMarkTask() {
    // cancel previous
    if (markTask != null) {
      markTask.cancel();
      markTask = null;
    }

    if (!markNpcPdc) return;

    // Negative values clamp to 0, and 0 disables the task; for example, -5 becomes 0 and the
    // method returns without scheduling.
    int interval = Math.max(0, getConfig().getInt("mark_task_interval_ticks", 100));
    if (interval <= 0) return;

    // The first run comes after 20 ticks, then repeats every interval ticks (100 by default), on
    // the main thread.
    markTask = Bukkit.getScheduler().runTaskTimer(this, this::markLoadedNpcEntities, 20L, interval);
  }

  /**
   * For each loaded entity that has ProgressionNPC's key `progressionnpc:npc_id`,
   * reads the npcId value and, if a shop is bound to it, writes ProgressionShop's own marker keys.
   * <p>
   * Only ProgressionShop keys are written.
   */
  private void markLoadedNpcEntities() {
    // Rechecked because a reload can turn marking off between timer runs.
    if (!markNpcPdc) return;
    if (!isNpcPluginPresent()) return;

    if (shops == null) return;

    // This is ProgressionNPC's key, which is only read; only the two configured keys are ever
    // written.
    NamespacedKey pnpcIdKey = NamespacedKey.fromString("progressionnpc:npc_id");
    if (pnpcIdKey == null) return;

    try {
      for (World w : Bukkit.getWorlds()) {
        for (Entity e : w.getEntities()) {
          Integer npcId = e.getPersistentDataContainer().get(pnpcIdKey, PersistentDataType.INTEGER);
          // Entities without the key, or with an id of 0 or less, are skipped.
          if (npcId == null || npcId <= 0) continue;

          Optional<ShopDefinition> shop = shops.getByNpcId(npcId);
          if (shop.isEmpty()) continue;

          // Write our own tag
          e.getPersistentDataContainer().set(shopFlagKey, PersistentDataType.BYTE, (byte) 1);
          e.getPersistentDataContainer().set(shopKeyKey, PersistentDataType.STRING, shop.get().getKey());
        }
      }
    } catch (Exception ignored) {
    }
  }

  public boolean isEconomyPresent() {
    return economy.isAvailable();
  }

  public boolean isNpcPluginPresent() {
    Plugin p = Bukkit.getPluginManager().getPlugin("ProgressionNPC");
    return p != null && p.isEnabled();
  }

  public ProgressionApiItems getApiItems() {
    return apiItems;
  }

  public ShopManager getShopManager() {
    return shops;
  }

  public NamespacedKey getShopFlagKey() {
    return shopFlagKey;
  }

  public NamespacedKey getShopKeyKey() {
    return shopKeyKey;
  }

  public boolean isMarkNpcPdc() {
    return markNpcPdc;
  }

  public boolean isFillEnabled() {
    return fillEnabled;
  }

  public List<String> getLoreLines(boolean buy) {
    return buy ? loreBuy : loreSell;
  }
  public ToolPrices getToolPrices() {
    return toolPrices;
  }

  public boolean isBackEnabled() {
    return backEnabled;
  }

  /** Configured back slot if it fits the inventory, otherwise the bottom-right corner. */
  public int getBackSlot(int inventorySize) {
    // Clamps the size to 9..54; for example, backSlot 49 with a 27-slot inventory falls back to
    // 26, and an inventory size of 100 is treated as 54.
    int size = Math.max(9, Math.min(54, inventorySize));
    if (backSlot >= 0 && backSlot < size) return backSlot;
    return size - 1;
  }

  public ItemStack buildBackItem() {
    // A fresh item is built on each call, so callers may modify the stack they receive.
    ItemStack is = new ItemStack(backMaterial, 1);
    ItemMeta im = is.getItemMeta();
    if (im != null) {
      im.setDisplayName(Text.color(backName));
      if (backLore != null && !backLore.isEmpty()) {
        im.setLore(backLore.stream().map(Text::color).toList());
      }
      is.setItemMeta(im);
    }
    return is;
  }

  /** Ensures tool_prices.yml exists in the plugin folder. */
  private void ensureToolPricesFile() {
    try {
      if (!getDataFolder().exists()) {
        //noinspection ResultOfMethodCallIgnored
        getDataFolder().mkdirs();
      }
      File f = new File(getDataFolder(), "tool_prices.yml");
      if (!f.exists()) {
        // Creates a default copy from the plugin JAR, but does not overwrite server edits.
        saveResource("tool_prices.yml", false);
      }
    } catch (Exception ignored) {
      // Never block plugin enable on a resource copy issue.
    }
  }

  public String getMsg(String key) {
    // A missing message yields an empty string; msg then sends nothing for it.
    return getConfig().getString("messages." + key, "");
  }

  public void msg(Player p, String msg) {
    if (p == null) return;
    if (msg == null || msg.isBlank()) return;
    // The prefix is joined before colouring, so colour codes in the prefix carry over into the
    // message.
    String prefix = getConfig().getString("messages.prefix", "");
    p.sendMessage(color(prefix + msg));
  }

  public String color(String s) {
    return Text.color(s);
  }
}

// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/** What the host server provides behind the static {@link Bukkit} calls. */
public interface Server {
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    List<World> getWorlds();
    ServicesManager getServicesManager();
    Inventory createInventory(InventoryHolder holder, int size, String title);
    Player getPlayerExact(String name);
}

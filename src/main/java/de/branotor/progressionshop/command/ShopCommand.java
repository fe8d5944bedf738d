/*
 * Executes and tab-completes the /pshop subcommands reload, list, open and bind, delegating to the
 * plugin's shop manager, reloadAll and ShopGui.open. reload, open and bind require the
 * progressionshop.admin permission or operator status, while list has no check. bind writes the
 * NPC binding and then reloads everything so lookups and entity marking use it.
 */
package de.branotor.progressionshop.command;

import de.branotor.progressionshop.Main;
import de.branotor.progressionshop.gui.ShopGui;
import de.branotor.progressionshop.shop.ShopDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

public final class ShopCommand implements TabExecutor {

  private final Main plugin;

  public ShopCommand(Main plugin) {
    this.plugin = plugin;
  }

  @Override
  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    if (args.length == 0) {
      sender.sendMessage("/pshop reload | list | open <shopKey> [player] | bind <shopKey> <npcId>");
      return true;
    }

    // Lower-casing makes the subcommand names case-insensitive.
    String sub = args[0].toLowerCase();
    switch (sub) {
      case "reload" -> {
        if (!sender.hasPermission("progressionshop.admin") && !sender.isOp()) {
          sender.sendMessage(plugin.color(plugin.getMsg("no_permission")));
          return true;
        }
        int count = plugin.reloadAll();
        // The reloaded message may contain %count%, which is replaced with the number of shops
        // loaded.
        sender.sendMessage(plugin.color(plugin.getMsg("reloaded").replace("%count%", String.valueOf(count))));
      }
      case "list" -> {
        // Produces output such as "Shops: mine(npcId=3), farm(npcId=7)".
        StringBuilder sb = new StringBuilder("Shops: ");
        boolean first = true;
        for (ShopDefinition s : plugin.getShopManager().all()) {
          if (!first) sb.append(", ");
          first = false;
          sb.append(s.getKey()).append("(npcId=").append(s.getNpcId()).append(")");
        }
        sender.sendMessage(sb.toString());
      }
      case "open" -> {
        // Console has no player to default to, so it must supply the target name as the third
        // argument.
        if (!(sender instanceof Player) && args.length < 3) {
          sender.sendMessage("Console: /pshop open <shopKey> <player>");
          return true;
        }
        if (!sender.hasPermission("progressionshop.admin") && !sender.isOp()) {
          sender.sendMessage(plugin.color(plugin.getMsg("no_permission")));
          return true;
        }
        // With only "/pshop open", an empty key is looked up.
        String key = args.length >= 2 ? args[1] : "";
        Optional<ShopDefinition> shop = plugin.getShopManager().getByKey(key);
        if (shop.isEmpty()) {
          sender.sendMessage(plugin.color(plugin.getMsg("shop_not_found")));
          return true;
        }
        Player target;
        // A player who gives a third argument opens the shop for that named player instead of for
        // themselves.
        if (sender instanceof Player sp && args.length < 3) {
          target = sp;
        } else {
          // getPlayerExact needs the exact online name; a partial name returns null.
          target = Bukkit.getPlayerExact(args[2]);
        }
        if (target == null) {
          sender.sendMessage("Player nicht online.");
          return true;
        }
        ShopGui.open(plugin, target, shop.get());
      }
      case "bind" -> {
        if (!sender.hasPermission("progressionshop.admin") && !sender.isOp()) {
          sender.sendMessage(plugin.color(plugin.getMsg("no_permission")));
          return true;
        }
        if (args.length < 3) {
          sender.sendMessage("/pshop bind <shopKey> <npcId>");
          return true;
        }
        // Only bind lower-cases the key; open passes it as typed.
        String key = args[1].toLowerCase();
        int npcId;
        try {
          npcId = Integer.parseInt(args[2]);
        } catch (Exception e) {
          sender.sendMessage("npcId muss eine Zahl sein.");
          return true;
        }
        boolean ok = plugin.getShopManager().bindNpcId(key, npcId);
        // The reload runs whether or not the bind succeeded.
        plugin.reloadAll();
        sender.sendMessage(ok ? "OK" : "Fehler (Shop-Datei fehlt?)");
      }
      default -> sender.sendMessage("Unbekannt.");
    }

    return true;
  }

  @Override
  public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
    if (args.length == 1) {
      return filter(Arrays.asList("reload", "list", "open", "bind"), args[0]);
    }
    // Shop keys are suggested for the second argument of open and bind only.
    if (args.length == 2 && (args[0].equalsIgnoreCase("open") || args[0].equalsIgnoreCase("bind"))) {
      List<String> keys = new ArrayList<>();
      for (ShopDefinition s : plugin.getShopManager().all()) keys.add(s.getKey());
      return filter(keys, args[1]);
    }
    return List.of();
  }

  private List<String> filter(List<String> in, String prefix) {
    // A null prefix returns the input list unchanged.
    if (prefix == null) return in;
    String p = prefix.toLowerCase();
    List<String> out = new ArrayList<>();
    // Matching ignores case, so "Re" completes to "reload" while the suggestion keeps its original
    // spelling.
    for (String s : in) if (s.toLowerCase().startsWith(p)) out.add(s);
    return out;
  }
}

// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit.command;

import java.util.List;

public interface TabExecutor {
    boolean onCommand(CommandSender sender, Command cmd, String label, String[] args);
    List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args);
}

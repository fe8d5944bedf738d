// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender {
}

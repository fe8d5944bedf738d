// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    boolean hasPermission(String node);
    boolean isOp();
}

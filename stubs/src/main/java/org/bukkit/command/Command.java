// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit.command;

/** A command as handed to its executor. */
public class Command {
}

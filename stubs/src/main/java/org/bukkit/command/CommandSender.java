// Stands in for the Spigot server API.
package org.bukkit.command;

/**
 * Empty here; Bukkit's declares sendMessage and getName.
 */
public interface CommandSender {
}

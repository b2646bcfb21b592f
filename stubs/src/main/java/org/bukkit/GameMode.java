// Stands in for the Spigot server API.
package org.bukkit;

public enum GameMode {
	SURVIVAL, CREATIVE, ADVENTURE
}

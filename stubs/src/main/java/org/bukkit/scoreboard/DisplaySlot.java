// Stands in for the Spigot server API.
package org.bukkit.scoreboard;

public enum DisplaySlot {
	/**
	 * This holds only SIDEBAR; Spigot also has BELOW_NAME and PLAYER_LIST.
	 */
	SIDEBAR
}

// Stands in for the Spigot server API.
package org.bukkit;

public enum Material {
	/**
	 * Only these materials exist here; Bukkit's Material has many more.
	 */
	AIR, STONE, GRAVEL, WOOL, GLOWSTONE, BARRIER, REDSTONE, NAME_TAG
}

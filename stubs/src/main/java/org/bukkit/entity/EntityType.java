// Stands in for the Spigot server API.
package org.bukkit.entity;

public enum EntityType {
	PLAYER, DROPPED_ITEM, ITEM_FRAME, MINECART
}

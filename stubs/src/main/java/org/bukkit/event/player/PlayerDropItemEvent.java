// Stands in for the Spigot server API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerDropItemEvent extends PlayerEvent {
	private boolean cancelled;

	/**
	 * Unlike Spigot's, this event carries no dropped item.
	 */
	public PlayerDropItemEvent(Player player) {
		super(player);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}

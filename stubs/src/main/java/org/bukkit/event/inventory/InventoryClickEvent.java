// Stands in for the Spigot server API.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {
	private final Player whoClicked;
	private final Inventory clicked, inventory;
	private final ItemStack current;
	private boolean cancelled;

	/** clicked and current are null for a click outside the window; inventory is the top one. */
	public InventoryClickEvent(Player whoClicked, Inventory clicked, ItemStack current, Inventory inventory) {
		this.whoClicked = whoClicked;
		this.clicked = clicked;
		this.current = current;
		this.inventory = inventory;
	}

	public Player getWhoClicked() {
		return whoClicked;
	}

	public Inventory getClickedInventory() {
		return clicked;
	}

	public ItemStack getCurrentItem() {
		return current;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}

// Stands in for the Spigot server API.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
	private int held;

	public PlayerInventory() {
		super(36);
	}

	public int getHeldItemSlot() {
		return held;
	}

	/** A hotbar slot, 0 to 8. */
	public void setHeldItemSlot(int slot) {
		if (slot < 0 || slot > 8) {
			throw new IllegalArgumentException("no hotbar slot " + slot);
		}
		held = slot;
	}

	/** An empty hand holds air. */
	public ItemStack getItemInHand() {
		ItemStack item = getItem(held);
		return item != null ? item : new ItemStack(Material.AIR);
	}
}

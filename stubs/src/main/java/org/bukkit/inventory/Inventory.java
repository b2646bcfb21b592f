// Stands in for the Spigot server API.
package org.bukkit.inventory;

import java.util.Arrays;

/**
 * A plain class here, while Bukkit's Inventory is an interface.
 */
public class Inventory {
	private final ItemStack[] items;

	public Inventory(int size) {
		items = new ItemStack[size];
	}

	public int getSize() {
		return items.length;
	}

	public ItemStack getItem(int slot) {
		return items[slot];
	}

	public void setItem(int slot, ItemStack item) {
		items[slot] = item;
	}

	public void clear() {
		Arrays.fill(items, null);
	}
}

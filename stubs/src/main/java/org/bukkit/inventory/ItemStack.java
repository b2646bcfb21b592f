// Stands in for the Spigot server API.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
	private final Material type;
	private final int amount;
	private final short durability;
	private ItemMeta meta;

	public ItemStack(Material type) {
		this(type, 1, (short) 0);
	}

	/** durability is the data value, such as a wool colour. */
	public ItemStack(Material type, int amount, short durability) {
		this.type = type;
		this.amount = amount;
		this.durability = durability;
	}

	public Material getType() {
		return type;
	}

	public short getDurability() {
		return durability;
	}

	/** Air has no meta; any other item has one, empty until set. */
	public ItemMeta getItemMeta() {
		if (type == Material.AIR) {
			return null;
		}
		// This hands back the stored meta itself, not a copy as Spigot does.
		return meta != null ? meta : new ItemMeta();
	}

	public void setItemMeta(ItemMeta meta) {
		this.meta = meta;
	}
}

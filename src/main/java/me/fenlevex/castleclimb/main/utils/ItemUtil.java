/*
 * Builds a named item from the given material, amount and data value. The item's meta gets the
 * display name and a lore of exactly one line, is stored back on the stack, and the stack is
 * returned.
 */
package me.fenlevex.castleclimb.main.utils;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemUtil {
	
	/**
	 * An item of that material, amount and data value whose meta carries the display name and the
	 * lore.
	 */
	public static ItemStack Stack(String name, Material material, String lore, int amount, short data) {
		ItemStack item = new ItemStack(material, amount, data);
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(name);
		meta.setLore(Arrays.asList(lore));
		item.setItemMeta(meta);
		return item;
	}
}

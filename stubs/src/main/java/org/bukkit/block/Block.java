// Stands in for the Spigot server API.
package org.bukkit.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

public class Block {
	private final World world;
	private final int x, y, z;
	private Material type = Material.AIR;
	private byte data;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public Material getType() {
		return type;
	}

	public byte getData() {
		return data;
	}

	/** The data value goes back to 0, as for a new block. */
	public void setType(Material type) {
		this.type = type;
		this.data = 0;
	}

	public void setData(byte data) {
		this.data = data;
	}

	public Block getRelative(BlockFace face) {
		return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ());
	}

	public Collection<ItemStack> getDrops() {
		List<ItemStack> drops = new ArrayList<ItemStack>();
		// Every non-air block drops itself here; in Bukkit a block may drop something else, as
		// stone drops cobblestone.
		if (type != Material.AIR) {
			drops.add(new ItemStack(type, 1, data));
		}
		return drops;
	}

	/** The block turns to air and its item lies in the world as an entity. */
	public boolean breakNaturally() {
		if (type == Material.AIR) {
			return false;
		}
		new Entity(world, EntityType.DROPPED_ITEM);
		setType(Material.AIR);
		return true;
	}
}

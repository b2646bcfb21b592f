// Stands in for the Spigot server API.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class World {
	private final String name;
	private final Map<List<Integer>, Block> blocks = new HashMap<List<Integer>, Block>();
	private final List<Entity> entities = new ArrayList<Entity>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Where players join. */
	public Location getSpawnLocation() {
		// Always 0 64 0 here; Bukkit keeps a spawn for each world that can be moved.
		return new Location(this, 0, 64, 0);
	}

	/** Every block is air until something is placed there. */
	public Block getBlockAt(int x, int y, int z) {
		List<Integer> key = Arrays.asList(x, y, z);
		Block block = blocks.get(key);
		if (block == null) {
			block = new Block(this, x, y, z);
			blocks.put(key, block);
		}
		return block;
	}

	public List<Entity> getEntities() {
		return new ArrayList<Entity>(entities);
	}

	public void addEntity(Entity entity) {
		entities.add(entity);
	}

	public void removeEntity(Entity entity) {
		entities.remove(entity);
	}
}

// Stands in for the Spigot server API.
package org.bukkit.entity;

import org.bukkit.World;

public class Entity {
	private final World world;
	private final EntityType type;

	/** The new entity is in the world until it is removed. */
	public Entity(World world, EntityType type) {
		this.world = world;
		this.type = type;
		world.addEntity(this);
	}

	public EntityType getType() {
		return type;
	}

	public void remove() {
		world.removeEntity(this);
	}
}

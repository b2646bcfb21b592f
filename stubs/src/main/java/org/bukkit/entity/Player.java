// Stands in for the Spigot server API.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends Entity implements CommandSender {
	private final String name;
	private final PlayerInventory inventory = new PlayerInventory();
	private final InventoryView view = new InventoryView(new Inventory(5));
	private Location location, bedSpawn;
	private boolean op;
	private int level, food = 20;
	private double health = 20;
	private GameMode gameMode = GameMode.SURVIVAL;
	private Scoreboard scoreboard;

	public Player(String name, Location location) {
		super(location.getWorld(), EntityType.PLAYER);
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	/** What the player reads in the chat is printed as [NAME] text. */
	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	/** No permission plug-in: operators have every permission, others none. */
	public boolean hasPermission(String permission) {
		return op;
	}

	public Location getLocation() {
		return location;
	}

	public boolean teleport(Location location) {
		// Teleporting always succeeds here; Bukkit fires a teleport event, and a cancelled one
		// makes teleport return false.
		if (location.getWorld() == null) {
			throw new IllegalArgumentException("the location has no world");
		}
		this.location = location;
		return true;
	}

	public Location getBedSpawnLocation() {
		return bedSpawn;
	}

	public void setBedSpawnLocation(Location location, boolean force) {
		// force is ignored; Bukkit stores the location without checking for a bed only when force
		// is true.
		bedSpawn = location;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public double getHealth() {
		return health;
	}

	public void setHealth(double health) {
		// No range check here; Bukkit's setHealth throws for health below 0 or above the maximum.
		this.health = health;
	}

	public int getFoodLevel() {
		return food;
	}

	public void setFoodLevel(int food) {
		this.food = food;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode gameMode) {
		this.gameMode = gameMode;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public ItemStack getItemInHand() {
		return inventory.getItemInHand();
	}

	/** Nothing else is ever opened, so the top inventory is the crafting grid of the player's own window. */
	public InventoryView getOpenInventory() {
		return view;
	}

	public void closeInventory() {
		System.out.println(name + " closed the inventory.");
	}

	public Scoreboard getScoreboard() {
		return scoreboard;
	}

	public void setScoreboard(Scoreboard scoreboard) {
		this.scoreboard = scoreboard;
	}
}

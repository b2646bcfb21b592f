// Stands in for a Spigot server: it loads the plug-in that plugin.yml names, and typed lines play the part of players.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.yaml.snakeyaml.Yaml;

/**
 * One world, named world, where players join at 0 64 0 and every block is air until placed. The
 * lines it reads are listed in README.md.
 */
public class Console {
	private final Map<String, Player> online = new LinkedHashMap<String, Player>();
	private final Set<String> ops = new HashSet<String>();
	private final Map<?, ?> commands;
	private final JavaPlugin plugin;
	private final Server server;
	private final World world;

	/** Creates the class that plugin.yml names as main and enables it. */
	public Console() throws Exception {
		Map<?, ?> description = new Yaml().load(Console.class.getResourceAsStream("/plugin.yml"));
		commands = (Map<?, ?>) description.get("commands");
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.setName((String) description.get("name"));
		server = new Server(plugin);
		world = server.getWorld("world");
		Bukkit.setServer(server);
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		Console console = new Console();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while (!console.server.isStopped() && (line = in.readLine()) != null) {
			if (System.console() == null) {
				System.out.println("> " + line);
			}
			console.handle(line);
		}
		console.server.stop();
	}

	/** A line that can't be run gets a one-line error, and the server goes on. */
	public void handle(String line) {
		try {
			run(line.trim().split("\\s+"));
		} catch (RuntimeException e) {
			System.out.println("Cannot run \"" + line + "\": " + e);
		}
	}

	private void run(String[] words) {
		switch (words[0]) {
		case "":
			break;
		case "op":
			ops.add(words[1]);
			if (online.containsKey(words[1])) {
				online.get(words[1]).setOp(true);
			}
			break;
		case "join":
			join(words[1]);
			break;
		case "quit":
			quit(player(words[1]));
			break;
		case "wait":
			// Time moves only here, unlike a running server: wait 3 runs 60 scheduler ticks at
			// once and ends early if a task stops the server.
			for (int ticks = 20 * Integer.parseInt(words[1]); ticks > 0 && !server.isStopped(); ticks--) {
				server.getScheduler().tick();
			}
			break;
		case "stop":
			server.stop();
			break;
		default:
			act(player(words[0]), words);
		}
	}

	private Player player(String name) {
		Player player = online.get(name);
		if (player == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return player;
	}

	private void call(Object event) {
		server.getPluginManager().callEvent(event);
	}

	private void join(String name) {
		if (online.containsKey(name)) {
			throw new IllegalArgumentException(name + " is online already");
		}
		Player player = new Player(name, world.getSpawnLocation());
		player.setOp(ops.contains(name));
		online.put(name, player);
		PlayerJoinEvent event = new PlayerJoinEvent(player, name + " joined the game");
		call(event);
		if (event.getJoinMessage() != null) {
			server.broadcastMessage(event.getJoinMessage());
		}
	}

	private void quit(Player player) {
		PlayerQuitEvent event = new PlayerQuitEvent(player, player.getName() + " left the game");
		call(event);
		online.remove(player.getName());
		player.remove();
		if (event.getQuitMessage() != null) {
			server.broadcastMessage(event.getQuitMessage());
		}
	}

	private void act(Player player, String[] words) {
		PlayerInventory inventory = player.getInventory();
		int held = inventory.getHeldItemSlot();
		if (words[1].startsWith("/")) {
			command(player, words);
			return;
		}
		switch (words[1]) {
		case "hold":
			inventory.setHeldItemSlot(Integer.parseInt(words[2]));
			break;
		case "give":
			// The held slot is replaced with one item of that type and data value 0.
			inventory.setItem(held, new ItemStack(Material.valueOf(words[2].toUpperCase())));
			break;
		case "place":
			place(player, block(words));
			break;
		case "break":
			Block block = block(words);
			BlockBreakEvent breaking = new BlockBreakEvent(block, player);
			call(breaking);
			if (!breaking.isCancelled()) {
				block.setType(Material.AIR);
			}
			break;
		case "move":
			Location from = player.getLocation();
			player.teleport(new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), from.getYaw(), from.getPitch()));
			PlayerMoveEvent move = new PlayerMoveEvent(player);
			call(move);
			if (move.isCancelled()) {
				player.teleport(from);
			}
			break;
		case "use":
			// This is always a right click: any word after use makes it a block click, though no
			// block is passed.
			call(new PlayerInteractEvent(player, words.length > 2 ? Action.RIGHT_CLICK_BLOCK : Action.RIGHT_CLICK_AIR));
			break;
		case "click":
			click(player, words[2]);
			break;
		case "drop":
			// Unlike Spigot, the event fires even with an empty hand, and a drop empties the whole
			// held slot.
			PlayerDropItemEvent drop = new PlayerDropItemEvent(player);
			call(drop);
			if (!drop.isCancelled() && inventory.getItem(held) != null) {
				inventory.setItem(held, null);
				new Entity(world, EntityType.DROPPED_ITEM);
			}
			break;
		case "look":
			look(player);
			break;
		default:
			throw new IllegalArgumentException("no such action: " + words[1]);
		}
	}

	private Block block(String[] words) {
		return world.getBlockAt(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
	}

	/** A command that plugin.yml declares goes to the plug-in. */
	private void command(Player player, String[] words) {
		String name = words[1].substring(1).toLowerCase();
		if (commands == null || !commands.containsKey(name)) {
			player.sendMessage("Unknown command");
			return;
		}
		// The result of onCommand is ignored, so false sends no usage message as Spigot would.
		plugin.onCommand(player, new Command(name), name, Arrays.copyOfRange(words, 2, words.length));
	}

	/** The held item's type and data value go into the block; a cancelled place puts it back. */
	private void place(Player player, Block block) {
		ItemStack item = player.getItemInHand();
		if (item.getType() == Material.AIR) {
			throw new IllegalArgumentException(player.getName() + " holds nothing");
		}
		Material type = block.getType();
		byte data = block.getData();
		block.setType(item.getType());
		block.setData((byte) item.getDurability());
		BlockPlaceEvent event = new BlockPlaceEvent(block, player);
		call(event);
		if (event.isCancelled()) {
			block.setType(type);
			block.setData(data);
		} else if (player.getGameMode() != GameMode.CREATIVE) {
			// The whole held slot is cleared, where Spigot takes one item from the stack.
			player.getInventory().setItem(player.getInventory().getHeldItemSlot(), null);
		}
	}

	/** A click on a slot of the player's inventory, or outside its window; a click that goes through takes the item. */
	private void click(Player player, String slot) {
		Inventory top = player.getOpenInventory().getTopInventory();
		if (slot.equals("outside")) {
			call(new InventoryClickEvent(player, null, null, top));
			return;
		}
		int index = Integer.parseInt(slot);
		Inventory clicked = player.getInventory();
		InventoryClickEvent event = new InventoryClickEvent(player, clicked, clicked.getItem(index), top);
		call(event);
		if (!event.isCancelled()) {
			// With no cursor here, a click that goes through just empties the slot, and only the
			// player's own inventory can be clicked.
			clicked.setItem(index, null);
		}
	}

	private static String where(Location location) {
		return location == null ? "none" : location.getWorld().getName() + " " + location.getX() + " " + location.getY() + " " + location.getZ();
	}

	private void look(Player player) {
		String name = player.getName();
		System.out.println(name + " at " + where(player.getLocation()) + ", level " + player.getLevel() + ", " + player.getGameMode() + ", health " + player.getHealth()
				+ ", food " + player.getFoodLevel() + ", bed spawn " + where(player.getBedSpawnLocation()) + ", held slot " + player.getInventory().getHeldItemSlot());
		Inventory inventory = player.getInventory();
		for (int slot = 0; slot < inventory.getSize(); slot++) {
			ItemStack item = inventory.getItem(slot);
			if (item != null) {
				ItemMeta meta = item.getItemMeta();
				String shown = meta == null || meta.getDisplayName() == null ? "" : " " + meta.getDisplayName();
				System.out.println(name + " slot " + slot + ": " + item.getType() + ":" + item.getDurability() + shown);
			}
		}
		Objective sidebar = player.getScoreboard() == null ? null : player.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
		if (sidebar != null) {
			List<Score> scores = new ArrayList<Score>(sidebar.getScores());
			Collections.sort(scores, new Comparator<Score>() {
				@Override
				public int compare(Score a, Score b) {
					return b.getScore() - a.getScore();
				}
			});
			StringBuilder shown = new StringBuilder(name + " sidebar: " + sidebar.getDisplayName());
			for (Score score : scores) {
				shown.append(" | ").append(score.getEntry());
			}
			System.out.println(shown);
		}
	}
}

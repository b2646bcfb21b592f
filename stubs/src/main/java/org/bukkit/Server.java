// Stands in for the Spigot server API.
package org.bukkit;

import java.util.Collections;
import java.util.List;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {
	private final World world = new World("world");
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ScoreboardManager scoreboardManager = new ScoreboardManager();
	private final JavaPlugin plugin;
	private boolean stopped;

	public Server(JavaPlugin plugin) {
		this.plugin = plugin;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	/** The main world comes first. */
	public List<World> getWorlds() {
		return Collections.singletonList(world);
	}

	public ScoreboardManager getScoreboardManager() {
		return scoreboardManager;
	}

	/** Every online player and the console see a broadcast; it is printed once. */
	public void broadcastMessage(String message) {
		// Returns nothing here; Bukkit's broadcastMessage returns how many received the message.
		System.out.println("[broadcast] " + message);
	}

	public Spigot spigot() {
		return new Spigot();
	}

	public boolean isStopped() {
		return stopped;
	}

	/** Stops the tasks and disables the plug-in, once. */
	public void stop() {
		if (stopped) {
			return;
		}
		stopped = true;
		scheduler.cancelAllTasks();
		try {
			plugin.onDisable();
		} catch (RuntimeException e) {
			System.out.println("Error disabling the plug-in: " + e);
		}
		System.out.println("Server stopped.");
	}

	public class Spigot {
		public void restart() {
			System.out.println("The server restarts.");
			stop();
		}
	}
}

// Stands in for the Spigot server API.
package org.bukkit;

import java.util.List;

import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
	private static Server server;

	/**
	 * Replaces any earlier server here, whereas Bukkit's setServer throws once a server is set.
	 */
	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static Server getServer() {
		return server;
	}

	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}

	public static World getWorld(String name) {
		return server.getWorld(name);
	}

	public static List<World> getWorlds() {
		return server.getWorlds();
	}

	public static ScoreboardManager getScoreboardManager() {
		return server.getScoreboardManager();
	}

	public static void broadcastMessage(String message) {
		server.broadcastMessage(message);
	}

	public static Server.Spigot spigot() {
		return server.spigot();
	}
}

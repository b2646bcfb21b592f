// Stands in for the Spigot server API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
	private String name;
	private FileConfiguration config;

	/** The name that plugin.yml gives; the plug-in's files lie in plugins/NAME. */
	public void setName(String name) {
		this.name = name;
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	private File configFile() {
		return new File("plugins/" + name, "config.yml");
	}

	/** plugins/NAME/config.yml, loaded once. */
	public FileConfiguration getConfig() {
		// Only the file is loaded, without the defaults that Spigot takes from the jar's
		// config.yml.
		if (config == null) {
			config = YamlConfiguration.loadConfiguration(configFile());
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile());
		} catch (IOException e) {
			System.out.println("Could not save " + configFile() + ": " + e);
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}

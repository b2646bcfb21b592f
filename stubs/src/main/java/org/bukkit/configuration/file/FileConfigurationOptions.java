// Stands in for the Spigot server API.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
	private boolean copyDefaults;

	/** There are no default values here, so nothing is ever copied. */
	public FileConfigurationOptions copyDefaults(boolean value) {
		// Only stored here; in Bukkit, copyDefaults(true) makes saving write the defaults.
		copyDefaults = value;
		return this;
	}
}

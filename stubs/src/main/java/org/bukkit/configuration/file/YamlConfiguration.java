// Stands in for the Spigot server API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	@Override
	public String saveToString() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(options).dump(root);
	}

	/** A missing file gives an empty configuration. */
	@SuppressWarnings("unchecked")
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.exists()) {
			try {
				Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
				try {
					// Malformed YAML throws here, while Bukkit logs it and returns an empty
					// configuration.
					Object data = new Yaml().load(reader);
					if (data instanceof Map) {
						config.root.putAll((Map<String, Object>) data);
					}
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				System.out.println("Cannot load " + file + ": " + e);
			}
		}
		return config;
	}
}

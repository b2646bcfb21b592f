// Stands in for the Spigot server API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Values under dotted paths; each part but the last is a nested section. */
public abstract class FileConfiguration {
	protected final Map<String, Object> root = new LinkedHashMap<String, Object>();
	private final FileConfigurationOptions options = new FileConfigurationOptions();
	private final Map<String, Object> defaults = new HashMap<String, Object>();

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		Map<String, Object> section = root;
		String[] keys = path.split("\\.");
		for (int k = 0; k < keys.length - 1; k++) {
			Object child = section.get(keys[k]);
			if (!(child instanceof Map)) {
				child = new LinkedHashMap<String, Object>();
				section.put(keys[k], child);
			}
			section = (Map<String, Object>) child;
		}
		// A null value stays under its key here; Bukkit's set removes the key.
		section.put(keys[keys.length - 1], value);
	}

	/** Read where the path has no value; never saved. */
	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	public Object get(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map)) {
				return defaults.get(path);
			}
			value = ((Map<?, ?>) value).get(key);
		}
		return value != null ? value : defaults.get(path);
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	/** A missing or non-numeric value reads as 0. */
	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public FileConfigurationOptions options() {
		return options;
	}

	public abstract String saveToString();

	public void save(File file) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			writer.write(saveToString());
		} finally {
			writer.close();
		}
	}
}

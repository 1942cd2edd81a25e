// Stand-in for the Bukkit API's YamlConfiguration: a missing file loads as an empty configuration.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.exists()) {
			try (Reader reader = Files.newBufferedReader(file.toPath())) {
				Map<String, Object> map = new Yaml().load(reader);
				if (map != null) {
					config.root = map;
				}
			} catch (IOException e) {
				// Bukkit logs a failed read and returns an empty configuration instead.
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}
}

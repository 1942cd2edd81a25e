/*
 * Keeps newbie.yml from the plugin's data folder in static fields; setup must run first, because
 * the getter and saveNewbieConfig both use what it loads, and a failed save only prints its stack
 * trace.
 */
package me.bratatro;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class NewbieConfig {
	private static File file;
	private static FileConfiguration newbieConfig;

	public static void setup(Main plugin) {
		file = new File(plugin.getDataFolder(), "newbie.yml");
		newbieConfig = YamlConfiguration.loadConfiguration(file);
	}

	public static FileConfiguration getNewbieConfig() {
		return newbieConfig;
	}

	public static void saveNewbieConfig() {
		try {
			newbieConfig.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

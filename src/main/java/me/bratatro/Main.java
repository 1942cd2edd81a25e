/*
 * Enables the plugin: it writes the default config, loads newbie.yml, registers the Listeners and
 * WorldGuardListener handlers, and schedules a task every 20 ticks. That task counts combat tags
 * down and, when newbie protection is on, adds a second to each online player already recorded in
 * newbie.yml. It then compares the plugin version with a remote one, and on disable it writes
 * newbie.yml back.
 */
package me.bratatro;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	public static boolean isUpToDate = true;
	FileConfiguration config;

	@Override
	public void onEnable() {
		saveDefaultConfig();
		config = getConfig();
		NewbieConfig.setup(this);
		getServer().getPluginManager().registerEvents(new Listeners(this), this);
		getServer().getPluginManager().registerEvents(new WorldGuardListener(this), this);
		getServer().getScheduler().runTaskTimer(this, () -> {
			// Every second each tag counts down by one and ends at 0.
			Listeners.CombatTimer.replaceAll((name, seconds) -> seconds > 0 ? seconds - 1 : seconds);
			if (getConfig().getBoolean("newbieProtection.use")) {
				for (Player player : getServer().getOnlinePlayers()) {
					String path = "players." + player.getUniqueId();
					// Only players who already have an entry gain time, and the count keeps rising
					// past any limit.
					if (NewbieConfig.getNewbieConfig().isSet(path)) {
						NewbieConfig.getNewbieConfig().set(path, NewbieConfig.getNewbieConfig().getInt(path) + 1);
					}
				}
			}
		}, 20, 20);
		// The update address can be pointed elsewhere with -Dcombatlog.updateUrl.
		String updateUrl = System.getProperty("combatlog.updateUrl", "https://api.spigotmc.org/legacy/update.php?resource=101603");
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(updateUrl).openStream()))) {
			// Any difference in the first line clears isUpToDate, including an older remote
			// version; an empty reply makes readLine return null, which ends in the warning below.
			isUpToDate = getDescription().getVersion().equals(reader.readLine().trim());
		} catch (Exception e) {
			getLogger().warning("Could not check for a new version: " + e);
		}
	}

	@Override
	public void onDisable() {
		NewbieConfig.saveNewbieConfig();
	}
}

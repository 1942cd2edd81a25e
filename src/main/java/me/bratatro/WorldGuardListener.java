/*
 * Cancels a player's entry into a WorldGuard region while their shared CombatTimer entry is
 * nonzero, and sends them the borderHop message. This does not happen when borderHopping is
 * enabled.
 */
package me.bratatro;

import de.netzkronehd.wgregionevents.events.RegionEnterEvent;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class WorldGuardListener implements Listener {
	Main plugin;
	public WorldGuardListener(Main plugin) {
		this.plugin = plugin;
	}
	@EventHandler
	public void on(RegionEnterEvent event){
		// When borderHopping is true, tagged players may enter regions freely.
		if(plugin.getConfig().getBoolean("borderHopping")) {
			return;
		}
		if(Listeners.CombatTimer.containsKey(event.getPlayer().getName())) {
			if (Listeners.CombatTimer.get(event.getPlayer().getName()) != 0) {
				if (!"".equals(plugin.getConfig().getString("Messages.borderHop"))) {
					event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix") +
							plugin.getConfig().getString("Messages.borderHop")));
				}
				event.setCancelled(true);
			}
		}
	}
}

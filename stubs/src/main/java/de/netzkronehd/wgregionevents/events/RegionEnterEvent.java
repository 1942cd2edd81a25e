// Stand-in for the region-events plug-in's RegionEnterEvent: a player entering a WorldGuard region.
package de.netzkronehd.wgregionevents.events;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class RegionEnterEvent extends PlayerEvent {
	public RegionEnterEvent(Player player) {
		super(player);
	}
}

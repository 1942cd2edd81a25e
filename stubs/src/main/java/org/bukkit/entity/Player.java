// Stand-in for the Bukkit API's Player.
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.projectiles.ProjectileSource;

public interface Player extends Entity, ProjectileSource {
	AttributeInstance getAttribute(Attribute attribute);

	Player getKiller();

	Spigot spigot();

	class Spigot {
		public void sendMessage(BaseComponent... components) {
			throw new UnsupportedOperationException();
		}
	}
}

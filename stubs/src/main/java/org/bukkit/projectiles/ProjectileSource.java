// Stand-in for the Bukkit API's ProjectileSource.
package org.bukkit.projectiles;

public interface ProjectileSource {
}

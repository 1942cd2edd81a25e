/*
 * Tracks combat between players and enforces rules while it lasts. Hits between two different
 * players, with a projectile credited to its shooter, first pass the newbie check, which may
 * cancel them. Only hits that survive it go on to set both names in the static CombatTimer map to
 * the configured combat time and to record each player as the other's last opponent. A nonzero
 * CombatTimer entry is what the quit, command and region handlers read as "in combat", and a death
 * resets it to zero. Quitting while tagged, unless the quit follows a kick, runs the console kill
 * command, broadcasts a message and can move max health to the last opponent.
 */
package me.bratatro;

import java.util.HashMap;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class Listeners implements Listener {
	Main plugin;
	public Listeners(Main plugin) {
		this.plugin = plugin;
	}
	/**
	 * Keyed by player name and shared statically with WorldGuardListener, where 0 means not
	 * tagged. putIfAbsent seeds 0 before each unguarded get, so the unboxing never meets null.
	 */
	public static HashMap<String, Integer> CombatTimer = new HashMap<>();
	/**
	 * A kick stores true here so that the quit which follows skips the combat-log penalty, and
	 * that quit sets the flag back to false.
	 */
	HashMap<Player, Boolean> kicked = new HashMap<>();
	/**
	 * Runs at MONITOR priority, after onNewbieHit at normal priority. With ignoreCancelled, a hit
	 * that newbie protection cancelled never tags either player.
	 */
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void on(EntityDamageByEntityEvent event){
		Entity damager = event.getDamager();
		// If the shooter is not an Entity, the damager stays the projectile, fails the Player
		// check and tags nobody.
		if(damager instanceof Projectile) {
			if(((Projectile) damager).getShooter() instanceof Entity) {
				damager = (Entity) ((Projectile) damager).getShooter();
			}
		}
		Entity damaged = event.getEntity();
		if (damager instanceof Player) {
			if (damaged instanceof Player) {
				// Skips self-damage, such as a player hit by their own arrow.
				if (damager != damaged) {
					CombatTimer.putIfAbsent(damager.getName(), 0);
					CombatTimer.putIfAbsent(damaged.getName(), 0);
					last.put((Player) damaged, (Player) damager);
					last.put((Player) damager, (Player) damaged);
					// These reads happen before both timers are refreshed below, so the messages
					// go out only on a fresh tag (value 0, including one just seeded) and not on
					// every hit while already tagged.
					if (CombatTimer.get(damager.getName()) == 0) {
						String Message = plugin.getConfig().getString("Messages.TaggerMessage");
						if (Message != null && !Message.equals("")) {
							damager.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix") + Message
									.replace("%player%", damaged.getName())));
						}
					}
					if (CombatTimer.get(damaged.getName()) == 0) {
						String Message = plugin.getConfig().getString("Messages.TaggedMessage");
						if (Message != null && !Message.equals("")) {
							damaged.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix") + Message
									.replace("%player%", damager.getName())));
						}
					}
					// Every hit resets both players to the full time: with CombatTime 15, someone
					// at 3 goes back to 15.
					CombatTimer.put(damager.getName(), plugin.getConfig().getInt("Timer.CombatTime"));
					CombatTimer.put(damaged.getName(), plugin.getConfig().getInt("Timer.CombatTime"));
				}
			}
		}
	}

	/**
	 * Runs at normal priority, before the MONITOR tagging handler, so a hit cancelled here never
	 * tags anyone.
	 */
	@EventHandler(ignoreCancelled = true)
	public void onNewbieHit(EntityDamageByEntityEvent event) {
		Entity damager = event.getDamager();
		if (damager instanceof Projectile) {
			if (((Projectile) damager).getShooter() instanceof Entity) {
				damager = (Entity) ((Projectile) damager).getShooter();
			}
		}
		Entity damaged = event.getEntity();
		if (damager instanceof Player) {
			if (damaged instanceof Player) {
				if (damager != damaged) {
					if (plugin.getConfig().getBoolean("newbieProtection.use") ) {
						int maxSeconds = plugin.getConfig().getInt("newbieProtection.seconds");
						// getInt returns 0 for an unset path, so a player with no entry counts as
						// protected whenever the configured seconds are above 0.
						int secondsD = NewbieConfig.getNewbieConfig().getInt("players." + damaged.getUniqueId());
						int secondsR = NewbieConfig.getNewbieConfig().getInt("players." + damager.getUniqueId());
						// Example: maxSeconds 300, damaged at 120 and damager at 500 cancels the
						// hit, and the damager gets the hasNewbie text because only the victim is
						// still protected.
						if (secondsD < maxSeconds || secondsR < maxSeconds) {
							event.setCancelled(true);
							// The attacker's own protection takes precedence when choosing which
							// message to send.
							if( secondsR < maxSeconds) {
								if (!"".equals(plugin.getConfig().getString("Messages.whileNewbie"))) {
									damager.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix") + (""
											+ plugin.getConfig().getString("Messages.whileNewbie")).replace("%player%", damaged.getName())));
								}
							} else {
								if (!"".equals(plugin.getConfig().getString("Messages.hasNewbie"))) {
									damager.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix") + (""
											+ plugin.getConfig().getString("Messages.hasNewbie")).replace("%player%", damaged.getName())));
								}
							}
						}
					}
				}
			}
		}
	}

	@EventHandler
	public void on(PlayerKickEvent event){
		kicked.put(event.getPlayer(), true);
	}

	@EventHandler(priority = EventPriority.LOW)
	public void on(PlayerQuitEvent event){
		if(kicked.containsKey(event.getPlayer())){
			if(kicked.get(event.getPlayer())){
				kicked.put(event.getPlayer(), false);
				return;
			}
		}
		Player player = event.getPlayer();
		CombatTimer.putIfAbsent(player.getName(), 0);
		if(CombatTimer.get(player.getName())!=0) {
			// Kills the player through the console's kill command, looked up by name.
			Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "kill "+player.getName());
			String Message = plugin.getConfig().getString("Messages.CombatLoggedMessage");
			if(Message!=null && !Message.equals("")){
				Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix") + Message
						.replace("%player%", player.getName())));
			}
			CombatTimer.put(player.getName(), 0);
			// Life steal: the last opponent gains a heart, the combat logger loses one
			AttributeInstance health = last.containsKey(player) ? last.get(player).getAttribute(Attribute.GENERIC_MAX_HEALTH) : null;
			if(plugin.getConfig().getBoolean("LifeSteal.GiveHeart") && health != null) {
				// The value is read from getValue, which includes modifiers, and written to the
				// base. For example, 20 becomes 22.
				health.setBaseValue(health.getValue() + 2.0);
			}
			health = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
			if(plugin.getConfig().getBoolean("LifeSteal.RemoveHeart") && health != null) {
				health.setBaseValue(health.getValue() - 2.0);
			}
		}
	}

	/**
	 * Holds each player's most recent opponent in both directions. The shown handlers overwrite
	 * entries but never remove them.
	 */
	HashMap<Player, Player> last = new HashMap<>();

	@EventHandler
	public void on(PlayerJoinEvent event){
		Player player = event.getPlayer();
		CombatTimer.putIfAbsent(player.getName(), 0);
		// Creates the newbie entry at 0 only once per UUID and only while protection is enabled,
		// then saves the file immediately.
		if(!NewbieConfig.getNewbieConfig().isSet("players." + player.getUniqueId()) && plugin.getConfig().getBoolean("newbieProtection.use")) {
			NewbieConfig.getNewbieConfig().set("players." + player.getUniqueId(), 0);
			NewbieConfig.saveNewbieConfig();
		}
		// Only operators see the update notice, and only when Main.isUpToDate is false.
		if(Bukkit.getServer().getOperators().contains(event.getPlayer()) && Main.isUpToDate == false) {
			TextComponent partPrefix = new TextComponent( ChatColor.translateAlternateColorCodes('&', ""+plugin.getConfig().getString("prefix")));
			// part1 to part3 are shared fields, so their colour and click settings are reapplied
			// on every qualifying join.
			part1.setColor(net.md_5.bungee.api.ChatColor.RED);
			part2.setColor(net.md_5.bungee.api.ChatColor.GOLD);
			part2.setClickEvent( new ClickEvent( ClickEvent.Action.OPEN_URL,
					"https://www.spigotmc.org/resources/simplecl.101603/" ) );
			part2.setHoverEvent( new HoverEvent( HoverEvent.Action.SHOW_TEXT,
					new Text( "Click to open URL" ) ) );
			part3.setColor(net.md_5.bungee.api.ChatColor.RED);
			player.spigot().sendMessage(partPrefix, part1, part2, part3 );

		}
	}

	private final TextComponent part1 = new TextComponent("There is a new version of the plugin available! Go to ");
	private final TextComponent part2 = new TextComponent("\"https://www.spigotmc.org/resources/simplecl.101603/\"");
	private final TextComponent part3 = new TextComponent(" to download it!");

	@EventHandler
	public void on(PlayerDeathEvent event){
		Player player = event.getEntity();
		// Uses put rather than putIfAbsent, so the victim's entry exists afterwards even if they
		// were never tagged.
		CombatTimer.put(player.getName(), 0);
		if(event.getEntity().getKiller()!=null){
			CombatTimer.put(event.getEntity().getKiller().getName(), 0);
		}
	}

	@EventHandler
	public void on(PlayerCommandPreprocessEvent event){
		// Players who have no entry, or whose entry is 0, can run any command.
		if(CombatTimer.containsKey(event.getPlayer().getName())) {
			if (CombatTimer.get(event.getPlayer().getName()) != 0) {
				for (String i : plugin.getConfig().getStringList("Timer.BannedCommands")) {
					// A "none" entry ends the scan at its position in the list, so entries after
					// it are never checked.
					if (i.equals("none")) {
						return;
					}
					// Only the first word is compared, ignoring case. For example, "/Spawn home"
					// matches the entry "spawn".
					String[] type = event.getMessage().split(" ");
					if (type[0].equalsIgnoreCase("/" + i)) {
						if (!"".equals(plugin.getConfig().getString("Messages.NonAllowed"))) {
							event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix") +
									plugin.getConfig().getString("Messages.NonAllowed")));
						}
						// Cancelling stops the command from running.
						event.setCancelled(true);
						return;
					}
				}
			}
		}
	}
}

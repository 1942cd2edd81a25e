/*
 * Tags players as in combat in a Bukkit plugin and punishes them for leaving while tagged. A hit
 * between two different players, direct or through a projectile they shot, sets both players'
 * entries in the shared CombatTimer map to the configured combat time and records each as the
 * other's last opponent. While a player's entry is nonzero, listed commands are cancelled, and
 * quitting without a kick kills the player, broadcasts a message and can move one heart of max
 * health to the last opponent. Death resets the timers of both victim and killer.
 */
package me.bratatro;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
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

public class HelloWorld implements Listener{
	Main plugin;
	public HelloWorld(Main plugin) {
		this.plugin = plugin;
	}
	/**
	 * Keyed by player name, where 0 means not in combat. It is public and static, so every
	 * instance and other classes share one map.
	 */
	public static HashMap<String, Integer> CombatTimer = new HashMap<>();
	/**
	 * Set by onKick and reset to false by the quit that follows, so a kicked player is not treated
	 * as a combat logger.
	 */
	HashMap<Player, Boolean> kicked = new HashMap<>();
	/**
	 * Maps each player to whoever they last traded hits with; onLeave uses it to pick who gains
	 * the heart.
	 */
	HashMap<Player, Player> last = new HashMap<>();
	
  @EventHandler
  public void onPVP(EntityDamageByEntityEvent event) {
	  if(event.isCancelled())return;
	  Entity damager = event.getDamager();
	  // Credits a projectile hit to its shooter, so an arrow tags the archer just as a melee hit
	  // would.
	  if(damager instanceof Projectile && ((Projectile)damager).getShooter() instanceof Entity) {
		  damager = (Entity)((Projectile)damager).getShooter();
	  }
	  Entity damaged = event.getEntity();
	  if(damager instanceof Player && damaged instanceof Player && damager != damaged) {
		  CombatTimer.putIfAbsent(damager.getName(), 0);
		  
		  CombatTimer.putIfAbsent(damaged.getName(), 0);
		  
		  last.put((Player)damaged,(Player)damager);
		  last.put((Player)damager,(Player)damaged);
		  
		  // putIfAbsent runs first so get never returns null here. The message is sent only when
		  // the timer is still 0 before this hit, which means once when a tag starts and not on
		  // every hit; the timer is reset afterwards.
		  if(CombatTimer.get(damager.getName()) == 0) {
			  String Message = plugin.getConfig().getString("Messages.TaggerMessage");
			  if(Message != null && !Message.equals("")) {
				  damager.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.config.getString("prefix")+Message.replace("%player%", damaged.getName())));			  
			  }
		  }
		  if(CombatTimer.get(damaged.getName()) == 0) {
			  String Message = plugin.getConfig().getString("Messages.TaggedMessage");
			  if(Message != null && !Message.equals("")) {
				  damaged.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.config.getString("prefix")+Message.replace("%player%", damager.getName())));
			  }		  
		  }
		  CombatTimer.put(damager.getName(), plugin.config.getInt("Timer.CombatTime"));
		  CombatTimer.put(damaged.getName(), plugin.config.getInt("Timer.CombatTime"));
	  }		  
  }
  @EventHandler
  public void onKick(PlayerKickEvent event) {
	  kicked.put(event.getPlayer(), true);
  }
  /**
   * LOW priority runs this before listeners at normal priority.
   */
  @EventHandler(priority = EventPriority.LOW)
  public void onLeave(PlayerQuitEvent event) {
	  
	  // The kick event comes before the quit, so the flag is read and cleared here.
	  if(kicked.containsKey(event.getPlayer()) && kicked.get(event.getPlayer())) {
		  kicked.put(event.getPlayer(), false);		  
	  }else {
		  Player player = event.getPlayer();
		  CombatTimer.putIfAbsent(player.getName(), 0);
		  if(CombatTimer.get(player.getName()) != 0) {
			  // The player is killed through the console before leaving.
			  Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "kill "+player.getName());
			  String Message = plugin.getConfig().getString("Messages.CombatLoggedMessage");
			  if(Message != null && !Message.equals("")) {
				  Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', plugin.config.getString("prefix")+Message.replace("%player%", player.getName())));
			  }
			  CombatTimer.put(player.getName(), 0);
			  if(plugin.getConfig().getBoolean("LifeSteal.GiveHeart")) {
				  
				  last.get(player).getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(last.get(player).getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()+2);
				  
			  }
			  if(plugin.getConfig().getBoolean("LifeSteal.RemoveHeart")) {
				  player.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()-2);  
			  }
		  }
      }
  }
  @EventHandler
  public void onJoin(PlayerJoinEvent event) {
	  Player player = event.getPlayer();
	  CombatTimer.putIfAbsent(player.getName(), 0);
  }
  @EventHandler
  public void onDeath(PlayerDeathEvent event) {
	  Player player = event.getEntity();
	  // Death ends combat for the victim and, if there is one, the killer.
	  CombatTimer.put(player.getName(), 0);
	  if(event.getEntity().getKiller() != null) {
		  CombatTimer.put(event.getEntity().getKiller().getName(), 0);
	  }	  
  }
  @EventHandler
  public void onCommand(PlayerCommandPreprocessEvent event) {
    if(CombatTimer.containsKey(event.getPlayer().getName())) {    	
      if (CombatTimer.get(event.getPlayer().getName()) != 0) {
        // Each entry is compared, ignoring case, with the first word of the message after a "/" is
        // added to the entry. For example, the entry "spawn" blocks "/Spawn home".
        for(String i : plugin.config.getStringList("Timer.BannedCommands")) {
          if(!i.equals("none")) {
            String[] type = event.getMessage().split(" ");
            if (type[0].equalsIgnoreCase("/"+i)) {
              if(!plugin.config.getString("Messages.NonAllowed").equals("")) {
                  event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.config.getString("prefix")+plugin.config.getString("Messages.NonAllowed")));  
              }
              event.setCancelled(true);
              return;
            }
          }else {
            // "none" ends the banned command list
            return;
          }
        }
      }
    }
  }   
}

// Stand-in for a Minecraft server: loads the plug-in jar named on its command line and takes player actions typed on its console.
package org.bukkit.plugin.java;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import de.netzkronehd.wgregionevents.events.RegionEnterEvent;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInServer implements Server, PluginManager, BukkitScheduler, ConsoleCommandSender {
	public final JavaPlugin plugin;
	private final PrintStream out;
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<String, Double> maxHealth = new LinkedHashMap<>();
	private final Set<String> operators = new HashSet<>();
	private final List<Handler> handlers = new ArrayList<>();
	private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
	private long tick;

	record Handler(Listener listener, Method method, EventHandler annotation) {
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File(args[0]), new File("plugins"), System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			server.run(line);
		}
		server.stop();
	}

	public StandInServer(File jar, File pluginsFolder, PrintStream out) throws Exception {
		this.out = out;
		Bukkit.setServer(this);
		URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
		PluginDescriptionFile description = new PluginDescriptionFile(loader.findResource("plugin.yml").openStream());
		plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.description = description;
		plugin.dataFolder = new File(pluginsFolder, description.getName());
		plugin.onEnable();
		out.println(description.getName() + " " + description.getVersion() + " enabled");
	}

	public void run(String line) {
		String[] words = line.trim().split(" ", 3);
		Player player = players.get(words.length > 1 ? words[1] : "");
		try {
			switch (words[0]) {
				case "op" -> operators.add(words[1]);
				case "join" -> {
					players.put(words[1], new OnlinePlayer(words[1]));
					fire(new PlayerJoinEvent(players.get(words[1])), line);
				}
				case "hit" -> fire(new EntityDamageByEntityEvent(player, players.get(words[2])), line);
				case "shoot" -> fire(new EntityDamageByEntityEvent(new Arrow(player), players.get(words[2])), line);
				case "cmd" -> fire(new PlayerCommandPreprocessEvent(player, words[2]), line);
				case "enter" -> fire(new RegionEnterEvent(player), line);
				case "kick" -> {
					fire(new PlayerKickEvent(player), line);
					run("quit " + words[1]);
				}
				case "quit" -> {
					fire(new PlayerQuitEvent(player), line);
					players.remove(words[1]);
				}
				case "kill" -> {
					((OnlinePlayer) player).killer = words.length > 2 ? players.get(words[2]) : null;
					fire(new PlayerDeathEvent(player), line);
				}
				case "health" -> out.println(words[1] + " max health " + maxHealth.getOrDefault(words[1], 20.0));
				case "wait" -> {
					for (long end = tick + 20 * Long.parseLong(words[1]); tick < end;) {
						tick++;
						tasks.forEach((task, time) -> {
							if (tick >= time[0]) {
								time[0] += time[1];
								task.run();
							}
						});
					}
					out.println(line + ": done");
				}
				default -> out.println("unknown command: " + line);
			}
		} catch (RuntimeException e) {
			out.println("error: " + e);
		}
	}

	private void fire(Event event, String line) {
		callEvent(event);
		out.println(line + (event.isCancelled() ? ": cancelled" : ": done"));
	}

	public void stop() {
		plugin.onDisable();
		out.println("stopped");
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods are scanned, so a private or package-access @EventHandler is never
		// called here, while Bukkit also registers declared methods of any access.
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				handlers.add(new Handler(listener, method, method.getAnnotation(EventHandler.class)));
			}
		}
		handlers.sort(Comparator.comparing(handler -> handler.annotation().priority()));
	}

	public void callEvent(Event event) {
		for (Handler handler : handlers) {
			if (handler.method().getParameterTypes()[0].isInstance(event) && !(handler.annotation().ignoreCancelled() && event.isCancelled())) {
				try {
					handler.method().invoke(handler.listener(), event);
				} catch (ReflectiveOperationException e) {
					// A throwing handler stops the remaining handlers and shows up as an error
					// line from run; Bukkit logs the exception and goes on to the next handler.
					throw new RuntimeException(e.getCause());
				}
			}
		}
	}

	public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		tasks.put(task, new long[] {tick + delay, period});
		return new BukkitTask() {
		};
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public BukkitScheduler getScheduler() {
		return this;
	}

	public Collection<? extends Player> getOnlinePlayers() {
		return players.values();
	}

	public Set<Player> getOperators() {
		// Only online players are returned; Bukkit also lists operators who are offline.
		return players.values().stream().filter(player -> operators.contains(player.getName())).collect(Collectors.toSet());
	}

	public ConsoleCommandSender getConsoleSender() {
		return this;
	}

	/**
	 * Each line is replayed as a console action, so kill bob fires a death event, and true comes
	 * back even for unknown lines, where Bukkit returns false.
	 */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		out.println(sender.getName() + " runs /" + commandLine);
		run(commandLine);
		return true;
	}

	public int broadcastMessage(String message) {
		out.println("[to all] " + message);
		return players.size();
	}

	public void sendMessage(String message) {
		out.println("[to console] " + message);
	}

	public String getName() {
		return "CONSOLE";
	}

	class OnlinePlayer implements Player, AttributeInstance {
		private final String name;
		Player killer;

		OnlinePlayer(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public UUID getUniqueId() {
			return UUID.nameUUIDFromBytes(name.getBytes());
		}

		public void sendMessage(String message) {
			out.println("[to " + name + "] " + message);
		}

		public Player getKiller() {
			return killer;
		}

		public AttributeInstance getAttribute(Attribute attribute) {
			// Every attribute shares this single max-health value, unlike Bukkit's separate
			// instance per attribute.
			return this;
		}

		public double getValue() {
			return maxHealth.getOrDefault(name, 20.0);
		}

		public void setBaseValue(double value) {
			maxHealth.put(name, value);
		}

		public Spigot spigot() {
			return new Spigot() {
				public void sendMessage(BaseComponent... components) {
					StringBuilder text = new StringBuilder();
					for (BaseComponent component : components) {
						text.append(component.toPlainText());
						if (component.getClickEvent() != null) {
							text.append(" <").append(component.getClickEvent().getValue()).append(">");
						}
					}
					OnlinePlayer.this.sendMessage(text.toString());
				}
			};
		}
	}

	class Arrow implements Projectile {
		private final ProjectileSource shooter;

		Arrow(ProjectileSource shooter) {
			this.shooter = shooter;
		}

		public ProjectileSource getShooter() {
			return shooter;
		}

		public UUID getUniqueId() {
			// Gives a new random id on each call, while a Bukkit entity keeps one id.
			return UUID.randomUUID();
		}

		public String getName() {
			return "Arrow";
		}

		public void sendMessage(String message) {
		}
	}
}

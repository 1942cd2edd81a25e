/*
 * Runs Main end to end: each test builds a StandInServer over target/classes with a fresh
 * temporary data folder and points the update check at a local file. It then feeds console lines
 * and asserts on the captured output and on the static Listeners.CombatTimer map, which start
 * clears so that tags do not leak between tests.
 */
package me.bratatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.StandInServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Enables Main on the stand-in server and plays console lines, as a server would deliver them. */
class CombatLogTest {
	@TempDir
	File dir;
	StandInServer server;
	ByteArrayOutputStream out = new ByteArrayOutputStream();

	@BeforeEach
	void start() throws Exception {
		start("1.0");
	}

	/**
	 * The property must be set before the server is built, because Main reads it in onEnable
	 * inside the constructor; a second call replaces the server but keeps the same data folder.
	 */
	void start(String latestVersion) throws Exception {
		Listeners.CombatTimer.clear();
		File version = new File(dir, "latest.txt");
		Files.writeString(version.toPath(), latestVersion);
		System.setProperty("combatlog.updateUrl", version.toURI().toString());
		server = new StandInServer(new File("target/classes"), dir, new PrintStream(out, true));
	}

	/**
	 * Resetting first makes the result hold only these lines' output; out itself keeps everything
	 * written since the last reset.
	 */
	String run(String... lines) {
		out.reset();
		for (String line : lines) {
			server.run(line);
		}
		return out.toString();
	}

	/**
	 * Changes only the loaded configuration in memory, so the change applies to later lines
	 * without a restart.
	 */
	void set(String path, Object value) {
		server.plugin.getConfig().set(path, value);
	}

	static void has(String output, String... parts) {
		for (String part : parts) {
			assertTrue(output.contains(part), part + " not in:\n" + output);
		}
	}

	@Test
	void hitsAndArrowsTagBothPlayersWithMessagesOnlyWhenFresh() {
		run("join alice", "join bob", "join carol", "join dave", "join erin");
		has(run("hit alice bob"), "[to alice] §c[CombatLog] §rYou tagged bob.", "[to bob] §c[CombatLog] §rYou were tagged by alice.");
		// Both players are already tagged, so a return hit messages no one.
		assertFalse(run("hit bob alice").contains("[to "));
		has(run("shoot carol dave"), "[to carol] §c[CombatLog] §rYou tagged dave.", "[to dave] §c[CombatLog] §rYou were tagged by carol.");
		// 15 is the full combat time in seconds, the same figure tagsEndAfterCombatTime counts
		// down.
		assertEquals(15, Listeners.CombatTimer.get("dave"));
		assertFalse(run("shoot erin erin", "hit erin erin").contains("[to "));
		assertEquals(0, Listeners.CombatTimer.get("erin"));
	}

	@Test
	void combatLogKillsBroadcastsAndStealsAHeart() {
		set("LifeSteal.GiveHeart", true);
		set("LifeSteal.RemoveHeart", true);
		run("join alice", "join bob", "join carol", "hit alice bob");
		// One heart moves: alice goes from the default 20 to 22 and bob from 20 to 18, and the
		// kill is run by the console.
		has(run("quit bob", "join bob", "health alice", "health bob"), "CONSOLE runs /kill bob", "kill bob: done",
				"[to all] §c[CombatLog] §rbob logged out in combat.", "alice max health 22.0", "bob max health 18.0");
		assertEquals(0, Listeners.CombatTimer.get("bob"));
		assertFalse(run("quit carol").contains("kill"));
	}

	@Test
	void kickExcusesOnlyTheQuitThatFollows() {
		set("LifeSteal.RemoveHeart", true);
		run("join alice", "join bob", "hit alice bob");
		// The kick quits bob without a kill but leaves his tag, so his next ordinary quit is
		// punished.
		assertFalse(run("kick bob").contains("kill"));
		has(run("join bob", "quit bob", "health bob"), "CONSOLE runs /kill bob", "bob max health 18.0");
	}

	@Test
	void deathClearsTheTagsOfVictimAndKiller() {
		run("join alice", "join bob", "hit alice bob", "kill bob alice");
		assertEquals(0, Listeners.CombatTimer.get("alice") + Listeners.CombatTimer.get("bob"));
	}

	@Test
	void bannedCommandsAreCancelledInCombatUntilNone() {
		run("join alice", "join bob", "hit alice bob");
		// Case and arguments do not matter; the following line shows that /spawnpoint and spawn
		// without a slash are not matched.
		has(run("cmd alice /Spawn now"), "[to alice] §c[CombatLog] §rYou cannot use this command in combat.", "cmd alice /Spawn now: cancelled");
		has(run("cmd alice /spawnpoint", "cmd alice spawn"), "cmd alice /spawnpoint: done", "cmd alice spawn: done");
		set("Timer.BannedCommands", List.of("none", "spawn"));
		has(run("cmd alice /spawn"), "cmd alice /spawn: done");
	}

	@Test
	void taggedPlayersCannotHopIntoRegions() {
		run("join alice", "join bob", "join carol", "hit alice bob");
		// Only tagged players are held back, and borderHopping set to true lets them through.
		has(run("enter alice castle"), "[to alice] §c[CombatLog] §rYou cannot enter this region in combat.", "enter alice castle: cancelled");
		has(run("enter carol castle"), "enter carol castle: done");
		set("borderHopping", true);
		has(run("enter alice castle"), "enter alice castle: done");
	}

	@Test
	void tagsEndAfterCombatTime() {
		// The timer first runs at tick 20, so wait 14 runs it 14 times and leaves the 15-second
		// tag at 1; one more second brings it to 0, and the quit then draws no kill.
		run("join alice", "join bob", "hit alice bob", "wait 14");
		has(run("cmd alice /spawn"), "cmd alice /spawn: cancelled");
		has(run("wait 1", "cmd alice /spawn", "quit alice"), "cmd alice /spawn: done", "quit alice: done");
		assertFalse(out.toString().contains("kill"));
	}

	@Test
	void newbiesAreProtectedUntilTheirSecondsAreUp() throws Exception {
		set("newbieProtection.use", true);
		set("newbieProtection.seconds", 3);
		run("join alice", "join bob");
		// A newbie attacker is refused as well as a newbie target, and no tag is set.
		has(run("hit alice bob"), "[to alice] §c[CombatLog] §rYou are still a newbie and cannot hit bob.", "hit alice bob: cancelled");
		assertEquals(0, Listeners.CombatTimer.get("alice"));
		// After 3 seconds alice and bob are no longer protected, while carol, who has just joined,
		// is.
		has(run("wait 3", "join carol", "hit alice carol"), "[to alice] §c[CombatLog] §rcarol is a newbie and cannot be hit.");
		has(run("hit alice bob"), "You tagged bob.", "hit alice bob: done");
		run("wait 1");
		// stop calls onDisable, which writes newbie.yml; bob has 3 + 1 = 4 seconds and carol 1,
		// keyed by the name-based UUID that OnlinePlayer returns.
		server.stop();
		YamlConfiguration saved = YamlConfiguration.loadConfiguration(new File(dir, "CombatLog/newbie.yml"));
		assertEquals(4, saved.getInt("players." + UUID.nameUUIDFromBytes("bob".getBytes())));
		assertEquals(1, saved.getInt("players." + UUID.nameUUIDFromBytes("carol".getBytes())));
	}

	@Test
	void operatorsHearOfANewerVersion() throws Exception {
		assertTrue(new File(dir, "CombatLog/config.yml").exists());
		run("op alice");
		// The version file holds 1.0, so the test expects the built version to match and no notice
		// to be sent.
		assertFalse(run("join alice").contains("[to alice]"));
		// A new server forgets operators, so alice is made an operator again.
		start("1.1");
		has(run("op alice", "join alice"), "[to alice] §c[CombatLog] §rThere is a new version", "<https://www.spigotmc.org/resources/simplecl.101603/>");
		assertFalse(run("join bob").contains("[to bob]"));
	}
}

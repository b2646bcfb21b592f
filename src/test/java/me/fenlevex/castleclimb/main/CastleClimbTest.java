/*
 * Drives the CastleClimb plug-in through a console object that lives in a class loader of its own,
 * then checks what was printed, the world's blocks and entities, and the saved config.yml. Each
 * test deletes plugins/ and calls restartServer, which builds the loader, sends System.out to a
 * buffer and creates the console. Calling restartServer again within a test starts over on the
 * same files. send feeds lines to the console and returns their output, and the helpers chain as
 * setup, round, courses, ready, each expecting the state the one before leaves. Blocks and
 * entities are read only by reflection through that loader.
 */
package me.fenlevex.castleclimb.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.yaml.snakeyaml.Yaml;

/**
 * Each test starts the stand-in server as a fresh server would start: the plug-in's static round
 * comes new with its own class loader, in a working directory under target/. Lines are typed as in
 * the README.
 */
public class CastleClimbTest {
	/**
	 * Receives everything printed once restartServer redirects System.out; send empties it before
	 * each batch of lines.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * Kept so that restoreOut can put the real stream back; otherwise the output of later tests
	 * and of JUnit would land in a buffer nobody reads.
	 */
	private final PrintStream standardOut = System.out;
	/**
	 * Replaced on each restartServer; every reflective lookup of the world, blocks and enum
	 * constants goes through it.
	 */
	private ClassLoader loader;
	private Object console;

	@Before
	public void startServer() throws Exception {
		// Config and language files from an earlier test would otherwise leak into this one;
		// restartServer keeps them, which the language-file test relies on.
		delete(new File("plugins"));
		restartServer();
	}

	@After
	public void restoreOut() {
		System.setOut(standardOut);
	}

	private void restartServer() throws Exception {
		URL[] classpath = { Bukkit.class.getProtectionDomain().getCodeSource().getLocation(), Yaml.class.getProtectionDomain().getCodeSource().getLocation() };
		// The parent is the loader above the system class loader, so nothing comes from the
		// application class path. Classes at the two locations load again with fresh static
		// fields, and they differ from the test's own Bukkit class, so the rest of the test must
		// use reflection.
		loader = new URLClassLoader(classpath, ClassLoader.getSystemClassLoader().getParent());
		// Redirected before the console is created, so whatever starting up prints also goes to
		// the buffer; autoflush makes each println visible at once.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		// The console is built with its no-argument constructor from the new loader's class, so
		// the test can only hold it as an Object.
		console = loader.loadClass("standin.Console").getConstructor().newInstance();
	}

	/**
	 * Deletes depth first, because File.delete fails on a directory that still has entries;
	 * listFiles gives null for a plain or missing file, which ends the recursion, and a failed
	 * delete is ignored.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int k = 0; children != null && k < children.length; k++) {
			delete(children[k]);
		}
		file.delete();
	}

	/** What the server prints for these lines. */
	private String send(String... lines) throws Exception {
		// Reset first, so the result holds only the output of these lines.
		printed.reset();
		for (String line : lines) {
			// handle is looked up again for each line; an exception it throws arrives wrapped in
			// InvocationTargetException and fails the test.
			console.getClass().getMethod("handle", String.class).invoke(console, line);
		}
		// Decoded as UTF-8, the encoding of the redirected stream, so § and » compare intact.
		return printed.toString("UTF-8");
	}

	/** The operator A sets the lobby at 0 64 0, arena 1 at 100 64 0 and arena 2 at 200 64 0. */
	private void setup() throws Exception {
		// With no move before /setlobby, A is still where joining put it, 0 64 0. op has to come
		// first because only an operator's commands take effect.
		send("op A", "join A", "A /setlobby", "A move 100 64 0", "A /setarena 1", "A move 200 64 0", "A /setarena 2");
	}

	private String round() throws Exception {
		setup();
		// B's join makes two players online, which starts the 15-second countdown; wait 15 runs it
		// out, so the returned text holds every countdown broadcast.
		return send("join B", "wait 15");
	}

	/** Start, checkpoint and finish along z, for A in arena 1 and B in arena 2. */
	private void courses() throws Exception {
		// Each block goes one below standing height, at y 63 and z 5, 8 and 10 of the arena's x. B
		// places its start without a hold line, so this relies on B still holding slot 0, the
		// start block.
		send("A hold 0", "A place 100 63 5", "A hold 1", "A place 100 63 8", "A hold 2", "A place 100 63 10",
				"B place 200 63 5", "B hold 1", "B place 200 63 8", "B hold 2", "B place 200 63 10");
	}

	private String ready() throws Exception {
		// Slot 8 holds the READY name tag; B's use names a block and A's does not, and the one
		// second lets the jump phase begin.
		return send("A hold 8", "A use", "B hold 8", "B use 200 63 5", "wait 1");
	}

	private Map<?, ?> config() throws Exception {
		return new Yaml().load(new FileInputStream("plugins/CastleClimb/config.yml"));
	}

	private Object world() throws Exception {
		// Goes through the Bukkit class of the new loader, because the test's own Bukkit class
		// never gets a server.
		return loader.loadClass("org.bukkit.Bukkit").getMethod("getWorld", String.class).invoke(null, "world");
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Object constant(String type, String name) throws Exception {
		// The raw cast lets valueOf run on an enum class known only at runtime; a name the loaded
		// enum lacks throws IllegalArgumentException.
		return Enum.valueOf((Class) loader.loadClass(type), name);
	}

	private Object block(int x, int y, int z) throws Exception {
		return world().getClass().getMethod("getBlockAt", int.class, int.class, int.class).invoke(world(), x, y, z);
	}

	private String type(int x, int y, int z) throws Exception {
		Object block = block(x, y, z);
		// Joins the type and the data with a colon: wool with data 13 gives WOOL:13, and a block
		// never set gives AIR:0.
		return block.getClass().getMethod("getType").invoke(block) + ":" + block.getClass().getMethod("getData").invoke(block);
	}

	private void setType(int x, int y, int z, String material) throws Exception {
		Object block = block(x, y, z);
		// The Material class and the constant must both come from the new loader, or getMethod
		// would not find setType.
		block.getClass().getMethod("setType", loader.loadClass("org.bukkit.Material")).invoke(block, constant("org.bukkit.Material", material));
	}

	private String entities() throws Exception {
		List<String> types = new ArrayList<String>();
		// Gives the types in the order the world holds them, for example [PLAYER, PLAYER,
		// MINECART, ITEM_FRAME].
		for (Object entity : (List<?>) world().getClass().getMethod("getEntities").invoke(world())) {
			types.add(entity.getClass().getMethod("getType").invoke(entity).toString());
		}
		return types.toString();
	}

	@Test
	public void enableWritesTheLanguageFileOnlyWhenAbsentAndSavesTheConfig() throws Exception {
		File language = new File("plugins/CastleClimb/Language.yml");
		assertTrue(new File("plugins/CastleClimb/config.yml").exists());
		String text = new String(Files.readAllBytes(language.toPath()), "UTF-8");
		// Edits the join text and starts the server again; if enabling rewrote an existing
		// Language.yml, both the join line and the file would show the old text.
		Files.write(language.toPath(), text.replace("has joined the game", "is here").getBytes("UTF-8"));
		restartServer();
		assertTrue(send("join A").contains("[broadcast] §cCastleClimb §8> §eA §fis here."));
		assertTrue(new String(Files.readAllBytes(language.toPath()), "UTF-8").contains("is here"));
	}

	@Test
	public void setlobbyStoresTheOperatorsPlaceOnly() throws Exception {
		send("op A", "join A", "join B", "B move 1 2 3");
		// A non-operator gets no reply, and nothing is stored.
		assertEquals("", send("B /setlobby"));
		assertEquals(null, config().get("spawn"));
		assertTrue(send("A move 3.5 70 -4", "A /setlobby").contains("[A] §cCastleClimb §8» §fLobbyspawn set."));
		// x 3.5, y 70 and z -4 come back as doubles, with yaw and pitch 0.
		assertEquals("{world=world, x=3.5, y=70.0, z=-4.0, yaw=0.0, pitch=0.0}", config().get("spawn").toString());
	}

	@Test
	public void setarenaStoresArenaOneOrTwoAndElseAnswersTheUsage() throws Exception {
		send("op A", "join A", "A move 7 65 8");
		assertTrue(send("A /setarena 2").contains("Arena 2 set."));
		// A number other than 1 or 2 and a missing argument both give the usage line.
		for (String wrong : new String[] { "A /setarena 3", "A /setarena" }) {
			assertTrue(send(wrong).contains("[A] §cCastleClimb §8» §fCorrect usage /setarena <1,2>"));
		}
		// Only Arena2 is stored, because the refused commands wrote nothing.
		assertEquals("{Arena2={world=world, x=7.0, y=65.0, z=8.0, yaw=0.0, pitch=0.0}}", config().toString());
	}

	@Test
	public void joinSendsToTheLobbyAndTheSecondJoinStartsTheCountdown() throws Exception {
		// A sets the lobby at 5 70 5 and leaves, so the next join must send A there rather than to
		// the world spawn.
		send("op A", "join A", "A move 5 70 5", "A /setlobby", "quit A");
		String out = send("join A", "A look");
		assertTrue(out.contains("[broadcast] §cCastleClimb §8> §eA §fhas joined the game."));
		assertTrue(out.contains("A at world 5.0 70.0 5.0, level 0, ADVENTURE, health 20.0, food 20"));
		out = send("join B", "wait 1", "B look");
		assertTrue(out.contains("[broadcast] §cCastleClimb §8> §fThe game will start in§e 15 §fseconds."));
		// The countdown shows in the level: 15 at the start, so 14 one second later.
		assertTrue(out.contains("B at world 5.0 70.0 5.0, level 14"));
	}

	@Test
	public void countdownSendsThePlayersToTheirArenasWithTheKit() throws Exception {
		String out = round();
		for (int count : new int[] { 10, 5, 3, 2, 1 }) {
			assertTrue(out.contains("Starting game in§e " + count + " §fseconds."));
		}
		assertTrue(out.contains("[broadcast] §cCastleClimb §8> §aRound started, good luck!"));
		out = send("A look", "B look");
		assertTrue(out.contains("A at world 100.0 64.0 0.0, level 0, CREATIVE"));
		assertTrue(out.contains("A slot 0: WOOL:13 §aSTART-BLOCK\nA slot 1: WOOL:11 §9CHECKPOINT\nA slot 2: WOOL:14 §cFINISH-BLOCK\nA slot 8: NAME_TAG:0 §a§lREADY\n"));
		assertTrue(out.contains("B at world 200.0 64.0 0.0, level 0, CREATIVE"));
	}

	@Test
	public void countdownStopsUnlessTwoAreOnlineAndStartsOverAtTheNextSecondJoin() throws Exception {
		setup();
		// The timeline runs as follows. B's join starts the count, C joins after 3 seconds, and
		// the next second, with three online, stops it. After C and B leave and B rejoins, the
		// round starts only after the full 15 seconds, so the count began again rather than
		// resuming.
		send("join B", "wait 3", "join C");
		assertTrue(send("wait 1").contains("Not enough players online to start the round."));
		assertFalse(send("quit C", "quit B", "join B", "wait 14").contains("Round started"));
		assertTrue(send("wait 1").contains("Round started"));
	}

	@Test
	public void buildingTimerShowsTheTimeAndCallsOffARoundWithoutAFinish() throws Exception {
		round();
		// One second into building, the level and the sidebar both read 499.
		String out = send("wait 1", "A look");
		assertTrue(out.contains("A at world 100.0 64.0 0.0, level 499"));
		assertTrue(out.contains("A sidebar: §cCastleClimb | §7Time: | §e499"));
		// A sets only a start; B sets a start and a finish.
		send("A place 100 63 5", "B place 200 63 5", "B hold 2", "B place 200 63 10");
		// The remaining 499 seconds end building, with warnings at 10 and 5 seconds, and only A is
		// named for the missing block.
		out = send("wait 499");
		assertTrue(out.contains("[broadcast] §cCastleClimb §8> §fBuilding time ends in §c10 §fseconds."));
		assertTrue(out.contains("Building time ends in §c5 §fseconds."));
		assertTrue(out.contains("[broadcast] §cCastleClimb §8> §eA §fhas forgotten Finish/Start Point§f!"));
		assertFalse(out.contains("§eB §fhas forgotten"));
		// One second later the level reads 14, as it does one second after a quit in
		// quitDuringARoundStartsTheRestartCountdown.
		assertTrue(send("wait 1", "B look").contains("level 14"));
	}

	@Test
	public void placingSetsEachKitBlockOnceAndRefusesBarrierAndGravel() throws Exception {
		setup();
		// Before the round even an operator cannot place, and the block stays air.
		assertTrue(send("A give stone", "A place 1 64 1").contains("You cannot place this block!"));
		assertEquals("AIR:0", type(1, 64, 1));
		send("join B", "wait 15");
		assertTrue(send("A place 100 63 5").contains("[A] §cCastleClimb §8> §fYou have set the §astart §fblock!"));
		assertEquals("WOOL:13", type(100, 63, 5));
		// B's bed spawn becomes one above A's start block: y 64 over y 63.
		assertTrue(send("B look").contains("bed spawn world 100.0 64.0 5.0"));
		// A second start placement prints nothing and changes nothing, because each kit block goes
		// down once.
		assertEquals("", send("A place 100 63 6"));
		assertEquals("AIR:0", type(100, 63, 6));
		assertTrue(send("A hold 1", "A place 100 63 8").contains("You have set a §9checkpoint §fblock!"));
		assertTrue(send("A hold 2", "A place 100 63 10").contains("You have set a §cfinish §fblock!"));
		// Other blocks from the hand, here stone in slot 3, may be placed while building.
		send("A hold 3", "A give stone", "A place 100 64 3");
		assertEquals("STONE:0", type(100, 64, 3));
		for (String refused : new String[] { "barrier", "gravel" }) {
			assertTrue(send("A give " + refused, "A place 100 64 4").contains("You cannot place this block!"));
			assertEquals("AIR:0", type(100, 64, 4));
		}
	}

	@Test
	public void breakingGivesKitBlocksBackAndKeepsBarrierAndGravel() throws Exception {
		setup();
		setType(1, 64, 1, "STONE");
		// Before the round, breaking is refused and the block stays.
		assertTrue(send("A break 1 64 1").contains("You cannot destroy this block!"));
		assertEquals("STONE:0", type(1, 64, 1));
		send("join B", "wait 15", "A place 100 63 5", "A give stone");
		// Breaking the start block clears it and puts it back in slot 0, so it can go down again
		// elsewhere, as at 100 63 6.
		String out = send("A break 100 63 5", "A look");
		assertTrue(out.contains("[A] §cCastleClimb §8> §fYou breaked the §astart §fblock!"));
		assertTrue(out.contains("A slot 0: WOOL:13 §aSTART-BLOCK"));
		assertEquals("AIR:0", type(100, 63, 5));
		assertTrue(send("A place 100 63 6").contains("You have set the §astart §fblock!"));
		// Barrier and gravel set directly into the world stay unbreakable even during building.
		for (String kept : new String[] { "BARRIER", "GRAVEL" }) {
			setType(100, 64, 1, kept);
			assertTrue(send("A break 100 64 1").contains("You cannot destroy this block!"));
			assertEquals(kept + ":0", type(100, 64, 1));
		}
	}

	@Test
	public void readyEndsBuildingAndBothReadyStartTheJumpPhase() throws Exception {
		round();
		courses();
		// Using the READY tag announces A as done and removes the tag; after that, A's placements
		// are ignored without a message.
		assertTrue(send("A hold 8", "A use").contains("[broadcast] §cCastleClimb §8> §eA §ahas finished his map§f!"));
		assertFalse(send("A look").contains("A slot 8"));
		assertEquals("", send("A hold 3", "A give stone", "A place 100 64 3"));
		assertEquals("AIR:0", type(100, 64, 3));
		// Once B is ready too, a second later A stands one above B's start block, with 499 on the
		// level and BACK in slot 4.
		String out = send("B hold 8", "B use 200 63 5", "wait 1", "A look");
		assertTrue(out.contains("A at world 200.0 64.0 5.0, level 499, ADVENTURE"));
		assertTrue(out.contains("A slot 4: REDSTONE:0 §cBACK"));
	}

	@Test
	public void readyWithAMissingFinishCallsTheRoundOffWithoutAFinisher() throws Exception {
		round();
		send("A place 100 63 5", "B place 200 63 5", "B hold 2", "B place 200 63 10");
		// Readying with A's finish missing names A at once, and the called-off round gives no
		// finish message when B steps above B's finish block.
		assertTrue(ready().contains("§eA §fhas forgotten Finish/Start Point"));
		assertFalse(send("B move 200 64 10").contains("finished§f!"));
	}

	@Test
	public void jumpPhaseRunsTheOpponentsCourseToTheFinish() throws Exception {
		round();
		courses();
		// Here building runs its full 500 seconds with nobody ready; afterwards the level reads 0,
		// where readying gave 499.
		String out = send("wait 500", "A look", "B look");
		assertTrue(out.contains("A at world 200.0 64.0 5.0, level 0, ADVENTURE"));
		assertTrue(out.contains("B at world 100.0 64.0 5.0"));
		assertTrue(out.contains("B slot 4: REDSTONE:0 §cBACK"));
		assertTrue(out.contains("B sidebar: §cCastleClimb | §7Mode | §eJumpMode"));
		// In the jump phase, placing and breaking are refused without a message: the stone is not
		// placed and B's start block stays.
		assertEquals("", send("A hold 3", "A give stone", "A place 200 64 3", "A break 200 63 5"));
		assertEquals("AIR:0", type(200, 64, 3));
		assertEquals("WOOL:13", type(200, 63, 5));
		// Standing over 200 63 8, B's checkpoint, broadcasts the checkpoint, sets A's bed spawn to
		// the exact standing point and turns the block to glowstone.
		out = send("A move 200.5 64 8.5", "A look");
		assertTrue(out.contains("[broadcast] §cCastleClimb §8> §eA §fhas reached a §9Checkpoint§f!"));
		assertTrue(out.contains("bed spawn world 200.5 64.0 8.5"));
		assertEquals("GLOWSTONE:0", type(200, 63, 8));
		// Once A reaches the finish, B's later arrival at A's finish is not announced, and the
		// server restarts 15 seconds later.
		assertTrue(send("A move 200 64 10").contains("[broadcast] §cCastleClimb §8> §eA §fhas §afinished§f!"));
		assertFalse(send("B move 100 64 10").contains("finished"));
		assertTrue(send("wait 15").contains("The server restarts."));
	}

	@Test
	public void backReturnsToTheLastCheckpoint() throws Exception {
		round();
		courses();
		ready();
		// A passes the checkpoint at z 8 and walks on to z 20, then uses BACK from slot 4.
		send("A move 200 64 8", "A move 200 64 20", "A hold 4", "A use");
		assertTrue(send("A look").contains("A at world 200.0 64.0 8.0"));
	}

	@Test
	public void quitDuringARoundStartsTheRestartCountdown() throws Exception {
		setup();
		// A quit before the round starts begins no restart, even 16 seconds later.
		assertFalse(send("join B", "quit B", "wait 16").contains("restart"));
		send("join B", "wait 15");
		String out = send("quit B", "wait 1", "A look");
		assertTrue(out.contains("[broadcast] §cCastleClimb §8> §eB §fhas left the game!"));
		assertTrue(out.contains("level 14"));
	}

	@Test
	public void restartCountdownBroadcastsAndRestartsTheServer() throws Exception {
		round();
		// After 14 seconds of the restart count, the 10 and 5 warnings are out but there is no
		// restart yet; the 15th second restarts, which stops the server and disables the plug-in.
		String out = send("quit B", "wait 14");
		assertTrue(out.contains("[broadcast] §cCastleClimb §8> §fServer restart in §c10 §fseconds."));
		assertTrue(out.contains("Server restart in §c5 §fseconds."));
		assertFalse(out.contains("The server restarts."));
		out = send("wait 1");
		assertTrue(out.contains("The server restarts."));
		assertTrue(out.contains("[CastleClimb] CastleClimb has stopped."));
	}

	@Test
	public void disableRemovesPlacedBlocksAndSweepsTheLobbyWorld() throws Exception {
		round();
		// A start block and a stone go down, and a minecart and an item frame are created directly
		// in the world.
		send("A place 100 63 5", "A hold 3", "A give stone", "A place 100 64 3");
		for (String kept : new String[] { "MINECART", "ITEM_FRAME" }) {
			loader.loadClass("org.bukkit.entity.Entity").getConstructors()[0].newInstance(world(), constant("org.bukkit.entity.EntityType", kept));
		}
		send("stop");
		// After stop both placed blocks are air, while the two players and both created entities
		// remain.
		assertEquals("AIR:0", type(100, 63, 5));
		assertEquals("AIR:0", type(100, 64, 3));
		assertEquals("[PLAYER, PLAYER, MINECART, ITEM_FRAME]", entities());
	}

	@Test
	public void itemsAreNeverDropped() throws Exception {
		// The dropped stone stays in slot 0, and no item entity appears.
		send("join A", "A give stone", "A drop");
		assertTrue(send("A look").contains("A slot 0: STONE:0"));
		assertEquals("[PLAYER]", entities());
	}

	@Test
	public void inventoryLocksTheKitAndEveryItemInTheJumpPhase() throws Exception {
		round();
		// Clicks on slots 0 and 8 are refused and a click on slot 3 takes the stone away; the
		// click outside then closes the window.
		send("A hold 3", "A give stone", "A click 0", "A click 8", "A click 3");
		String out = send("A look");
		assertTrue(out.contains("A slot 0: WOOL:13"));
		assertTrue(out.contains("A slot 8: NAME_TAG:0"));
		assertFalse(out.contains("A slot 3"));
		assertTrue(send("A click outside").contains("A closed the inventory."));
		courses();
		ready();
		// In the jump phase even BACK in slot 4 cannot be clicked away.
		assertTrue(send("A click 4", "A look").contains("A slot 4: REDSTONE:0"));
	}
}

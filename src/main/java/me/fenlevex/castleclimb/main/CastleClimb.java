/*
 * Runs a two-player build-then-race minigame on a Bukkit server, with every player-facing text
 * read from Language.yml and its & colour codes turned into §. Joining players wait in the lobby;
 * once exactly two are online, startCountdown sends them to their arenas in creative mode with
 * start, checkpoint and finish wool and a READY tag, then hands over to Roundtimer for the
 * building time. When both press READY or the time runs out, jumpandrun turns on and each player
 * is sent to the start block the other one placed. From then on, onMove watches for checkpoint and
 * finish wool until a finish or a quit calls restart. The phase flags and the static player lists
 * and counters are shared by the timers and the event handlers, and most phase changes cancel all
 * scheduled tasks before the next timer is scheduled.
 */
package me.fenlevex.castleclimb.main;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.fenlevex.castleclimb.main.utils.ItemUtil;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

public class CastleClimb extends JavaPlugin implements Listener{
	
	
	@Override
	public void onEnable() {
	
		// Defaults are written only when Language.yml does not exist yet, so edited texts in an
		// existing file are kept. ChatFile was already loaded when the class initialised, so for a
		// missing file it starts empty and setupLanguage fills it in memory as well as on disk.
		if (!Chat.exists()) {
			setupLanguage();
		}
		// Registers this class as its own listener so the @EventHandler methods below receive
		// events.
		getServer().getPluginManager().registerEvents(this,this);
		System.out.println("[CastleClimb] CastleClimb has started.");	
		// loadConfig only turns on copyDefaults, so the saveConfig call right after it writes any
		// default values into config.yml alongside saved spawn and arena keys.
		loadConfig();
		saveConfig();
		// Game flags start false on every enable; the static lists and counters are not touched
		// here.
		InGame = false;
		jumpandrun = false;
	}
	@Override
	public void onDisable() {
		// Removes every block that onBlockPlace accepted during building, so the arenas are
		// emptied when the plugin stops.
		for(Block b : placedblocks) {
			b.breakNaturally();
			b.getDrops().remove(true);
			b.getDrops().clear();
		}
		// Clears all non-player entities except item frames and minecarts, but only in the lobby's
		// world as returned by getspawn.
		for (Entity entity : getspawn().getWorld().getEntities()) {
			if ((entity.getType() != EntityType.PLAYER) && (entity.getType() != EntityType.ITEM_FRAME) && (entity.getType() != EntityType.MINECART)) {
			entity.remove();
			}
		}
		System.out.println("[CastleClimb] CastleClimb has stopped.");
	}
	/**
	 * Sets copyDefaults on the plugin config; nothing is written until saveConfig runs.
	 */
	public void loadConfig() {
		FileConfiguration cfg = this.getConfig();
		
				
		cfg.options().copyDefaults(true);
	}
	
	//Lists
	public static File Chat = new File("plugins/CastleClimb","Language.yml");
	/**
	 * Loaded once when the class initialises from the Language.yml path above, and every message
	 * lookup in this class reads this object, so edits to the file on disk are not seen until the
	 * class is loaded again.
	 */
	public static FileConfiguration ChatFile = YamlConfiguration.loadConfiguration(Chat);
	/**
	 * Join order matters: startCountdown sends the first entry to Arena1 and the second to Arena2.
	 * Players are added on join and removed on quit.
	 */
	public static ArrayList<Player> online = new ArrayList<Player>();
	/**
	 * Each of these three lists holds a player at most once, since onBlockPlace refuses a second
	 * block of the same kind; onBlockBreak removes the entry when the player breaks that kind of
	 * block, letting them place it again. Roundtimer needs two players in both startplaced and
	 * finishplaced to begin the race.
	 */
	public static ArrayList<Player> finishplaced = new ArrayList<Player>();
	public static ArrayList<Player> startplaced = new ArrayList<Player>();
	public static ArrayList<Player> checkpointplaced = new ArrayList<Player>();
	/**
	 * Players here can neither place nor break blocks. They are added on pressing READY and when
	 * building time runs out, and nothing removes them.
	 */
	public static ArrayList<Player> nobuild = new ArrayList<Player>();
	/**
	 * Every block accepted during building, later broken by onDisable.
	 */
	public ArrayList<Block> placedblocks = new ArrayList<Block>();
	/**
	 * countdown is the lobby's seconds (starts at 14), jump counts READY presses, timer is the
	 * building time in seconds, and restart is the seconds before the server restarts. Only
	 * countdown is ever reset.
	 */
	public static int countdown = 14,jump = 0,timer = 500,restart = 15;
	/**
	 * InGame turns true when the arenas are filled and enables building; jumpandrun marks the race
	 * phase; win stops further finish detection and is also set when a player forgot a marker.
	 * None of them is set back to false outside onEnable.
	 */
	public boolean InGame = false,win = false,jumpandrun = false;
	
	
	/**
	 * Only player senders are handled; from the console it returns false. Without castle.setup a
	 * player gets no reply, and true is returned in every player case.
	 */
	public boolean onCommand(CommandSender sender, org.bukkit.command.Command cmd, String commandLabel, String[] args) {
		
		if(!(sender instanceof Player)) {
			return false;
		}
		Player p = (Player)sender;
		// Stores the sender's exact location, rotation included, under the spawn keys that
		// getspawn reads, then saves at once so it survives a restart.
		if(cmd.getName().equalsIgnoreCase("setlobby")) {
			if(p.hasPermission("castle.setup")) {
				getConfig().set("spawn.world", p.getLocation().getWorld().getName());
				getConfig().set("spawn.x", p.getLocation().getX());
				getConfig().set("spawn.y", p.getLocation().getY());
				getConfig().set("spawn.z", p.getLocation().getZ());
				getConfig().set("spawn.yaw", p.getLocation().getYaw());
				getConfig().set("spawn.pitch",p.getLocation().getPitch());	
				p.sendMessage("§cCastleClimb §8» §fLobbyspawn set.");
				saveConfig();
			}
		} else if(cmd.getName().equalsIgnoreCase("setarena")) {
			if(p.hasPermission("castle.setup")) {
				// Exactly one argument, 1 or 2, picks the Arena1 or Arena2 keys read by getArena;
				// anything else only prints the usage line.
				if(args.length == 1) {
					if(args[0].equalsIgnoreCase("1")) {
						getConfig().set("Arena1.world", p.getLocation().getWorld().getName());
						getConfig().set("Arena1.x", p.getLocation().getX());
						getConfig().set("Arena1.y", p.getLocation().getY());
						getConfig().set("Arena1.z", p.getLocation().getZ());
						getConfig().set("Arena1.yaw", p.getLocation().getYaw());
						getConfig().set("Arena1.pitch",p.getLocation().getPitch());	
						p.sendMessage("§cCastleClimb §8» §fArena 1 set.");
						saveConfig();
					} else if(args[0].equalsIgnoreCase("2")) {
						getConfig().set("Arena2.world", p.getLocation().getWorld().getName());
						getConfig().set("Arena2.x", p.getLocation().getX());
						getConfig().set("Arena2.y", p.getLocation().getY());
						getConfig().set("Arena2.z", p.getLocation().getZ());
						getConfig().set("Arena2.yaw", p.getLocation().getYaw());
						getConfig().set("Arena2.pitch",p.getLocation().getPitch());	
						p.sendMessage("§cCastleClimb §8» §fArena 2 set.");
						saveConfig();
					} else {
						p.sendMessage("§cCastleClimb §8» §fCorrect usage /setarena <1,2>");
					}
				} else {
					p.sendMessage("§cCastleClimb §8» §fCorrect usage /setarena <1,2>");
				}
			}
		}
		
		return true;
	}
	/**
	 * Reads the keys written by /setlobby. Unset coordinates read as 0. Before /setlobby has run, it
	 * is the spawn of the server's main world.
	 */
	public Location getspawn() {
		String world = getConfig().getString("spawn.world");
		if(world == null) {
			return Bukkit.getWorlds().get(0).getSpawnLocation();
		}
		double x = getConfig().getDouble("spawn.x");
		double y = getConfig().getDouble("spawn.y");
		double z = getConfig().getDouble("spawn.z");
		float yaw = (float) getConfig().getDouble("spawn.yaw");
		float pitch = (float) getConfig().getDouble("spawn.pitch");
		return new Location(Bukkit.getWorld(world), x, y, z, yaw, pitch);
	}
	/**
	 * Builds the location from the keys written by /setarena with the same number; r is 1 or 2 as
	 * counted in startCountdown. Unlike getspawn it has no fallback for an unset arena.
	 */
	public Location getArena(int r) {
		String world = getConfig().getString("Arena" + r + ".world");
		double x = getConfig().getDouble("Arena" + r + ".x");
		double y = getConfig().getDouble("Arena" + r + ".y");
		double z = getConfig().getDouble("Arena" + r + ".z");
		float yaw = (float) getConfig().getDouble("Arena" + r + ".yaw");
		float pitch = (float) getConfig().getDouble("Arena" + r + ".pitch");
		return new Location(Bukkit.getWorld(world), x, y, z, yaw, pitch);
	}
	/**
	 * Writes the default text for every message, item name and scoreboard line and saves the file.
	 * Callers replace the placeholders %PLAYER%, %COUNT% and %TIME% and turn & into §. If saving
	 * fails, the stack trace is printed and the values stay in memory for this run.
	 */
	public void setupLanguage() {
		ChatFile.set("Messages.Join", "&cCastleClimb &8> &e%PLAYER% &fhas joined the game.");
		// The 15 in this text is fixed; it matches startCountdown only while countdown starts at
		// 14.
		ChatFile.set("Messages.StartAnnounce", "&cCastleClimb &8> &fThe game will start in&e 15 &fseconds.");
		ChatFile.set("Messages.Timer","&cCastleClimb &8> &fStarting game in&e %COUNT% &fseconds.");
		ChatFile.set("Messages.RestartTimer","&cCastleClimb &8> &fServer restart in &c%COUNT% &fseconds.");
		ChatFile.set("Messages.RoundTimer","&cCastleClimb &8> &fBuilding time ends in &c%COUNT% &fseconds.");
		ChatFile.set("Messages.NotEnoughPlayers","&cCastleClimb &8> &fNot enough players online to start the round.");
		ChatFile.set("Messages.RoundStarted","&cCastleClimb &8> &aRound started, good luck!");
		ChatFile.set("Messages.Unbreakable","&cCastleClimb &8> &fYou cannot destroy this block!");
		ChatFile.set("Messages.Unplaceable","&cCastleClimb &8> &fYou cannot place this block!");
		//Block set/break messages
		ChatFile.set("Messages.StartBlockSet","&cCastleClimb &8> &fYou have set the &astart &fblock!");
		ChatFile.set("Messages.CheckPointSet","&cCastleClimb &8> &fYou have set a &9checkpoint &fblock!");
		ChatFile.set("Messages.FinishBlockSet","&cCastleClimb &8> &fYou have set a &cfinish &fblock!");
		ChatFile.set("Messages.FinishBlockBreak","&cCastleClimb &8> &fYou breaked the &cfinish &fblock!");
		ChatFile.set("Messages.CheckPointBreak","&cCastleClimb &8> &fYou breaked the &9checkpoint &fblock!");
		ChatFile.set("Messages.StartBlockBreak","&cCastleClimb &8> &fYou breaked the &astart &fblock!");
		//Broadcasts
		ChatFile.set("Messages.Checkpoint","&cCastleClimb &8> &e%PLAYER% &fhas reached a &9Checkpoint&f!");
		ChatFile.set("Messages.NoPointsSet","&cCastleClimb &8> &e%PLAYER% &fhas forgotten Finish/Start Point&f!");
		ChatFile.set("Messages.FinishPoint","&cCastleClimb &8> &e%PLAYER% &fhas &afinished&f!");
		ChatFile.set("Messages.BuildFinished","&cCastleClimb &8> &e%PLAYER% &ahas finished his map&f!");
		//Quit----------------------------------------------------------------------------------------------------------------------------//
		ChatFile.set("Messages.Quit","&cCastleClimb &8> &e%PLAYER% &fhas left the game!");
		//Items
		ChatFile.set("Blocks.FinishDisplayname","&cFINISH-BLOCK");
		ChatFile.set("Blocks.CheckpointDisplayname","&9CHECKPOINT");
		ChatFile.set("Blocks.StartDisplayname","&aSTART-BLOCK");
		// The READY item is found by comparing its display name with this text after & is turned
		// into §, so renaming it here renames the check too.
		ChatFile.set("Blocks.NameTagDisplayname","&a&lREADY");
		// Roundtimer also adds this as a default before reading it, so the BACK name exists even
		// in a language file without this key.
		ChatFile.set("Blocks.BackToCheckpoint","&cBACK");
		//Scoreboard
		ChatFile.set("Scoreboard.header","&cCastleClimb");
		ChatFile.set("Scoreboard.Line","&7Time:");
		ChatFile.set("Scoreboard.Line2","&e%TIME%");
		ChatFile.set("Scoreboard.Mode","&7Mode");
		ChatFile.set("Scoreboard.JumpMode","&eJumpMode");

		try {
			ChatFile.save(Chat);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds a new sidebar on every call; Roundtimer calls it for each player once a second, so
	 * the second line shows the remaining building seconds, for example 499 on the first run. The
	 * score 1 line sorts above the score 0 line.
	 */
	public static void sendScoreboard(Player p) {
	String Header = ChatFile.getString("Scoreboard.header").replace("&", "§");
	String Line = ChatFile.getString("Scoreboard.Line").replace("&", "§");
	String Line2 = ChatFile.getString("Scoreboard.Line2").replace("&", "§");
	Line2 = Line2.replace("%TIME%", timer + "");
	ScoreboardManager manager = Bukkit.getScoreboardManager();
	Scoreboard board = manager.getNewScoreboard();
	// A new board is made each time, so registering the same objective name does not clash with
	// earlier boards.
	Objective objective = board.registerNewObjective("test", "dummy");
	objective.setDisplaySlot(DisplaySlot.SIDEBAR);
	objective.setDisplayName(Header);
	Score LineScore = objective.getScore(Line);
	LineScore.setScore(1);
	Score Line2Score = objective.getScore(Line2);
	Line2Score.setScore(0);
	p.setScoreboard(board);	
	}
	/**
	 * Same layout as sendScoreboard with the Mode and JumpMode texts; the %TIME% replacement only
	 * changes anything if the language file puts that placeholder into JumpMode.
	 */
	public static void sendJumpboard(Player p) {
	String Header = ChatFile.getString("Scoreboard.header").replace("&", "§");
	String Line = ChatFile.getString("Scoreboard.Mode").replace("&", "§");
	String Line2 = ChatFile.getString("Scoreboard.JumpMode").replace("&", "§");
	Line2 = Line2.replace("%TIME%", timer + "");
	ScoreboardManager manager = Bukkit.getScoreboardManager();
	Scoreboard board = manager.getNewScoreboard();
	Objective objective = board.registerNewObjective("test", "dummy");
	objective.setDisplaySlot(DisplaySlot.SIDEBAR);
	objective.setDisplayName(Header);
	Score LineScore = objective.getScore(Line);
	LineScore.setScore(1);
	Score Line2Score = objective.getScore(Line2);
	Line2Score.setScore(0);
	p.setScoreboard(board);	
	}
	
	
	

	/**
	 * Counts down once a second (20 ticks). The server restarts on the 15th run, when restart
	 * reaches 0.
	 */
	public void restart() {
		BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
		scheduler.scheduleSyncRepeatingTask(this, new Runnable(){

			@Override
			public void run() {
				String Timer = ChatFile.getString("Messages.RestartTimer").replace("&", "§");
				// Decremented before use, so the first run shows 14, the fifth 10 and the tenth 5.
				restart--;
				 Timer = Timer.replace("%COUNT%", restart+"");
				
				
				// The XP level bar of each online player shows the seconds left.
				for(Player all : online) {
					all.setLevel(restart);
				}
				

				
				if(restart == 10) {
					Bukkit.broadcastMessage(Timer);
				}
				if(restart == 5) {
					Bukkit.broadcastMessage(Timer);
				}
				if(restart == 0) {
					// Bukkit.spigot() is the Spigot API, so this call needs a Spigot-based server.
					Bukkit.spigot().restart();
				}
				
			}
			}, 20, 20);
	}
	
	/**
	 * Counts the building time down once a second from the shared timer (500), redrawing each
	 * player's scoreboard. The race starts early when jump reaches 2, or when timer reaches 0; in
	 * both cases each player must have placed a start and a finish block, otherwise the first
	 * online player missing one is named, win is set and restart is scheduled.
	 */
	public void Roundtimer() {
		BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
		scheduler.scheduleSyncRepeatingTask(this, new Runnable(){

			@Override
			public void run() {
				String Timer = ChatFile.getString("Messages.RoundTimer").replace("&", "§");
				// Decremented first, so 500 gives 499 on the first run and 0 on the 500th.
				timer--;
				Timer = Timer.replace("%COUNT%", timer+"");
				

				for(Player all : online) {
					sendScoreboard(all);
				}
				
			// both players pressed READY: start the jump phase early
			if(jump == 2) {
				// Turns on race mode for onMove and for the BACK item in onInteract.
				jumpandrun = true;
				// Cancels every scheduled task, this repeating one too, so no further runs follow;
				// the current run still goes on to its end.
				Bukkit.getScheduler().cancelAllTasks();
				// Players can only enter these lists once (onBlockPlace checks
				// contains), so a size of 2 means each of the two players has set one block.
				if(startplaced.size() == 2) {
				if(finishplaced.size() == 2) {
					for(Player all : online) {
						// onBlockPlace set this bed spawn to the start block the other player
						// placed, so each player races on the opponent's course.
						all.teleport(all.getBedSpawnLocation());
						// The default BACK name counts only where the language file has none.
						ChatFile.addDefault("Blocks.BackToCheckpoint","&cBACK");
						String itemname = ChatFile.getString("Blocks.BackToCheckpoint").replace("&", "§");
						// Slot 4 gets a redstone item; while jumpandrun is true, right-clicking
						// with any redstone in hand sends the player back to their bed spawn,
						// which is the opponent's start block or their latest checkpoint.
						ItemStack back = ItemUtil.Stack(itemname, Material.REDSTONE, "", 1, (short) 0);
						all.teleport(all.getBedSpawnLocation());
						all.getInventory().clear();
						all.getInventory().setItem(4, back);
						all.setGameMode(GameMode.ADVENTURE);
						sendJumpboard(all);
					}
				} else {
					// At least one player lacks a finish block. The loop names the first online
					// player missing either marker, and return then ends this run, skipping the
					// rest of it.
					for(Player all : online) {
						if(!startplaced.contains(all)) {
							Bukkit.getScheduler().cancelAllTasks();
							String NoPoint = ChatFile.getString("Messages.NoPointsSet").replace("&", "§");
							NoPoint = NoPoint.replace("%PLAYER%", all.getName());
							Bukkit.broadcastMessage(NoPoint);
							// win true keeps onMove from treating a finish block as a win during
							// the restart countdown.
							win = true;
							// Starts the 15-second restart countdown; all other tasks were
							// cancelled just before.
							restart();
							return;
							} if(!finishplaced.contains(all)) {
							Bukkit.getScheduler().cancelAllTasks();
							String NoPoint = ChatFile.getString("Messages.NoPointsSet").replace("&", "§");
							NoPoint = NoPoint.replace("%PLAYER%", all.getName());
							Bukkit.broadcastMessage(NoPoint);
							win = true;
							restart();
							return;
							}
					}
				}
				} else {
					// startplaced does not hold two players, so the same announcement and restart
					// as above follow.
					for(Player all : online) {
						if(!startplaced.contains(all)) {
							Bukkit.getScheduler().cancelAllTasks();
							String NoPoint = ChatFile.getString("Messages.NoPointsSet").replace("&", "§");
							NoPoint = NoPoint.replace("%PLAYER%", all.getName());
							Bukkit.broadcastMessage(NoPoint);
							win = true;
							restart();
							return;
							} if(!finishplaced.contains(all)) {
							Bukkit.getScheduler().cancelAllTasks();
							String NoPoint = ChatFile.getString("Messages.NoPointsSet").replace("&", "§");
							NoPoint = NoPoint.replace("%PLAYER%", all.getName());
							Bukkit.broadcastMessage(NoPoint);
							win = true;
							restart();
							return;
							}
					}
				}
			}
				
			
				// Runs on every pass that did not return after a missing marker, including the
				// pass that started the race early.
				for(Player all : online) {
					all.setLevel(timer);
				}
				
				if(timer == 10) {
					Bukkit.broadcastMessage(Timer);
				}
				if(timer == 5) {
					Bukkit.broadcastMessage(Timer);
				}
				// Building time is over: the same check as the early start, but here players who
				// never pressed READY could still build, so everyone is added to nobuild.
				if(timer == 0) {
					jumpandrun = true;
					Bukkit.getScheduler().cancelAllTasks();
					if(startplaced.size() == 2) {
					if(finishplaced.size() == 2) {
						for(Player all : online) {
							ChatFile.addDefault("Blocks.BackToCheckpoint","&cBACK");
							String itemname = ChatFile.getString("Blocks.BackToCheckpoint").replace("&", "§");
							ItemStack back = ItemUtil.Stack(itemname, Material.REDSTONE, "", 1, (short) 0);
							all.teleport(all.getBedSpawnLocation());
							all.getInventory().clear();
							all.getInventory().setItem(4, back);
							all.setGameMode(GameMode.ADVENTURE);
							// A player who pressed READY is added a second time; the duplicate has
							// no effect, since nobuild is only checked with contains.
							nobuild.add(all);
							sendJumpboard(all);
						}
					} else {
						for(Player all : online) {
							if(!startplaced.contains(all)) {
								Bukkit.getScheduler().cancelAllTasks();
								String NoPoint = ChatFile.getString("Messages.NoPointsSet").replace("&", "§");
								NoPoint = NoPoint.replace("%PLAYER%", all.getName());
								Bukkit.broadcastMessage(NoPoint);
								win = true;
								restart();
								// break leaves the loop after the first missing marker, which ends
								// the run just as return does above, since nothing follows the
								// loop.
								break;
								} if(!finishplaced.contains(all)) {
								Bukkit.getScheduler().cancelAllTasks();
								String NoPoint = ChatFile.getString("Messages.NoPointsSet").replace("&", "§");
								NoPoint = NoPoint.replace("%PLAYER%", all.getName());
								Bukkit.broadcastMessage(NoPoint);
								win = true;
								restart();
								break;
								}
						}
					}
					} else {
						for(Player all : online) {
							if(!startplaced.contains(all)) {
								Bukkit.getScheduler().cancelAllTasks();
								String NoPoint = ChatFile.getString("Messages.NoPointsSet").replace("&", "§");
								NoPoint = NoPoint.replace("%PLAYER%", all.getName());
								Bukkit.broadcastMessage(NoPoint);
								win = true;
								restart();
								break;
								} if(!finishplaced.contains(all)) {
								Bukkit.getScheduler().cancelAllTasks();
								String NoPoint = ChatFile.getString("Messages.NoPointsSet").replace("&", "§");
								NoPoint = NoPoint.replace("%PLAYER%", all.getName());
								Bukkit.broadcastMessage(NoPoint);
								win = true;
								restart();
								break;
								}
						}
					}
				}
				
			}
		}, 20, 20);
	}
	/**
	 * Runs once a second while exactly two players are online. countdown starts at 14 and reaches 0
	 * on the 15th run, about 15 seconds after the second join, matching the StartAnnounce text. If
	 * the player count changes, the countdown stops and goes back to 14.
	 */
	public void startCountdown() {
		BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
		scheduler.scheduleSyncRepeatingTask(this, new Runnable(){

			@Override
			public void run() {
				if(online.size() == 2) {
					// The lobby count is announced at 10, 5, 3, 2 and 1 seconds.
					if(countdown == 10) {
						String Timer = ChatFile.getString("Messages.Timer").replace("&", "§");
						Timer = Timer.replace("%COUNT%", countdown+"");
						Bukkit.broadcastMessage(Timer);
					}
					if(countdown == 5) {
						String Timer = ChatFile.getString("Messages.Timer").replace("&", "§");
						Timer = Timer.replace("%COUNT%", countdown+"");
						Bukkit.broadcastMessage(Timer);
					}
					if(countdown == 3) {
						String Timer = ChatFile.getString("Messages.Timer").replace("&", "§");
						Timer = Timer.replace("%COUNT%", countdown+"");
						Bukkit.broadcastMessage(Timer);
					}
					if(countdown == 2) {
						String Timer = ChatFile.getString("Messages.Timer").replace("&", "§");
						Timer = Timer.replace("%COUNT%", countdown+"");
						Bukkit.broadcastMessage(Timer);
					}
					if(countdown == 1) {
						String Timer = ChatFile.getString("Messages.Timer").replace("&", "§");
						Timer = Timer.replace("%COUNT%", countdown+"");
						Bukkit.broadcastMessage(Timer);
					}
					//Items
					String Finish = ChatFile.getString("Blocks.FinishDisplayname").replace("&", "§");
					String Checkpoint = ChatFile.getString("Blocks.CheckpointDisplayname").replace("&", "§");
					String Start = ChatFile.getString("Blocks.StartDisplayname").replace("&", "§");
					String NameTagd = ChatFile.getString("Blocks.NameTagDisplayname").replace("&", "§");
					ItemStack Finishblock = ItemUtil.Stack(Finish, Material.WOOL, "", 1, (short) 14);
					ItemStack Startblock = ItemUtil.Stack(Start, Material.WOOL, "", 1, (short) 13);
					ItemStack Checkpointblock = ItemUtil.Stack(Checkpoint, Material.WOOL, "", 1, (short) 11);
					ItemStack NameTag = ItemUtil.Stack(NameTagd, Material.NAME_TAG, "", 1, (short) 0);
					
					if(countdown == 0) {
						// arena follows join order, so the first player to join goes to Arena1 and
						// the second to Arena2. Only two players reach this loop.
						int arena = 0;
						for(Player all : online) {
							arena++;
							all.teleport(getArena(arena));
							all.getInventory().clear();
							// Slots 0, 1 and 2 are the ones onBlockBreak refills when a marker is
							// broken, and slot 8 is the one onInteract empties when READY is used.
							all.getInventory().setItem(0, Startblock);
							all.getInventory().setItem(1, Checkpointblock);
							all.getInventory().setItem(2, Finishblock);
							all.getInventory().setItem(8, NameTag);
							all.setGameMode(GameMode.CREATIVE);	
							// Enables building in onBlockPlace and onBlockBreak; it stays true for
							// the rest of the server run.
							InGame = true;
						}
					String start = ChatFile.getString("Messages.RoundStarted").replace("&", "§");
					Bukkit.broadcastMessage(start);
					// All tasks, this one included, are cancelled before Roundtimer schedules its
					// own, so the new timer is not caught by the cancel. This pass still
					// continues, leaving countdown at -1.
					Bukkit.getScheduler().cancelAllTasks();
					Roundtimer();
					}
					
					
					
					// Levels show 14 down to 0 because countdown is shown before it is decreased.
					for(Player all : online) {
						all.setLevel(countdown);
					}
					
					countdown--;
				} else {
				String cancel = ChatFile.getString("Messages.NotEnoughPlayers").replace("&", "§");
				// cancelAllTasks stops every scheduled task, not only this countdown.
				Bukkit.getScheduler().cancelAllTasks();
				Bukkit.broadcastMessage(cancel);
				countdown = 14;
				}
			}
			}, 20, 20);
	}

	
	//Events
	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		// Every joining player is reset and sent to the lobby, whatever phase is running. The
		// countdown starts only when the list reaches exactly two: on a third join the size is 3,
		// so no new countdown starts and the running one stops at its next check.
		Player p = e.getPlayer();
		String RoundStartMessage = ChatFile.getString("Messages.StartAnnounce").replace("&", "§");
		String JoinMessage = ChatFile.getString("Messages.Join").replace("&", "§");
		JoinMessage = JoinMessage.replace("%PLAYER%", p.getName());
		e.setJoinMessage(JoinMessage);
		p.getInventory().clear();
		online.add(p);
		p.setHealth(20);
		p.setFoodLevel(20);
		p.teleport(getspawn());
		p.setGameMode(GameMode.ADVENTURE);
		if(online.size() == 2) {
		Bukkit.broadcastMessage(RoundStartMessage);
		startCountdown();
		}
	}
	
	
	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		// During the lobby countdown a quit only shrinks the list and the countdown stops itself;
		// once the arenas are filled, a quit cancels all tasks and starts the restart countdown.
		Player p = e.getPlayer();
		String Quit = ChatFile.getString("Messages.Quit").replace("&", "§");
		Quit = Quit.replace("%PLAYER%", p.getName());
		e.setQuitMessage(Quit);
		online.remove(p);
		if(InGame || jumpandrun) {
			Bukkit.getScheduler().cancelAllTasks();
			restart();
		}
	}
	
	
	@EventHandler
	public void onInteract(PlayerInteractEvent e) {
		// Both right-click actions run the same checks. READY is matched by display name; using it
		// empties slot 8, where startCountdown put the tag, adds one to jump and stops that player
		// building. Two uses make jump 2, which Roundtimer checks on its next run. Items without
		// meta skip the name check.
		Player p = e.getPlayer();
		String NameTagd = ChatFile.getString("Blocks.NameTagDisplayname").replace("&", "§");
		String Finished = ChatFile.getString("Messages.BuildFinished").replace("&", "§");
		Finished = Finished.replace("%PLAYER%", p.getName());
		if(e.getAction() == Action.RIGHT_CLICK_AIR) {
			if(p.getItemInHand().getItemMeta() != null && NameTagd.equals(p.getItemInHand().getItemMeta().getDisplayName())) {
				p.getInventory().setItem(8, null);
				jump++;
				nobuild.add(p);
				Bukkit.broadcastMessage(Finished);
			} else if(p.getItemInHand().getType() == Material.REDSTONE && jumpandrun) {
				p.teleport(p.getBedSpawnLocation());
			}
		}
		if(e.getAction() == Action.RIGHT_CLICK_BLOCK) {
			if(p.getItemInHand().getItemMeta() != null && NameTagd.equals(p.getItemInHand().getItemMeta().getDisplayName())) {
				p.getInventory().setItem(8, null);
				jump++;
				nobuild.add(p);
				Bukkit.broadcastMessage(Finished);
			} else if(p.getItemInHand().getType() == Material.REDSTONE && jumpandrun) {
				p.teleport(p.getBedSpawnLocation());
			}
		}
		
	}
	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent e) {
		// Players in nobuild are cancelled silently, and outside InGame every break is cancelled
		// with a message. During building, barrier and gravel stay, any other non-wool block may
		// be broken, and marker wool is judged by its data value.
		Player p = e.getPlayer();
		//Items
		String Finish = ChatFile.getString("Blocks.FinishDisplayname").replace("&", "§");
		String Checkpoint = ChatFile.getString("Blocks.CheckpointDisplayname").replace("&", "§");
		String Start = ChatFile.getString("Blocks.StartDisplayname").replace("&", "§");
		String NameTagd = ChatFile.getString("Blocks.NameTagDisplayname").replace("&", "§");
		String unbreakable = ChatFile.getString("Messages.Unbreakable").replace("&", "§");
		String Startblockbreak = ChatFile.getString("Messages.StartBlockBreak").replace("&", "§");
		String finishbreak = ChatFile.getString("Messages.FinishBlockBreak").replace("&", "§");
		String checkpointbreak = ChatFile.getString("Messages.CheckPointBreak").replace("&", "§");
		ItemStack Finishblock = ItemUtil.Stack(Finish, Material.WOOL, "", 1, (short) 14);
		ItemStack Startblock = ItemUtil.Stack(Start, Material.WOOL, "", 1, (short) 13);
		ItemStack Checkpointblock = ItemUtil.Stack(Checkpoint, Material.WOOL, "", 1, (short) 11);
		if(nobuild.contains(p)) {
			e.setCancelled(true);
		} else {
		if(InGame) {
			if(e.getBlock().getType() == Material.BARRIER) {
				e.setCancelled(true);
				p.sendMessage(unbreakable);
				return;
			}
			if(e.getBlock().getType() == Material.GRAVEL) {
				e.setCancelled(true);
				p.sendMessage(unbreakable);
				return;
			}
			// setCancelled(false) explicitly allows the break, even if an earlier listener
			// cancelled it.
			if(e.getBlock().getType() != Material.WOOL) {
				e.setCancelled(false);
				return;
			}
			// A start marker can be broken only by a player who currently has one placed; the item
			// goes back to slot 0 and the entry is removed so it can be placed again. Finish and
			// checkpoint below work the same with slots 2 and 1.
			if(e.getBlock().getData() == 13) {
				if(startplaced.contains(p)) {
				p.sendMessage(Startblockbreak);
				p.getInventory().setItem(0, Startblock);
				startplaced.remove(p);
				return;
				} else {
					e.setCancelled(true);
					return;
				}
			}
			if(e.getBlock().getData() == 14) {
				if(finishplaced.contains(p)) {
					p.sendMessage(finishbreak);
					p.getInventory().setItem(2, Finishblock);
					finishplaced.remove(p);
					return;
				} else {
					e.setCancelled(true);
					return;
				}
			}
			if(e.getBlock().getData() == 11) {
				if(checkpointplaced.contains(p)) {
					p.sendMessage(checkpointbreak);
					p.getInventory().setItem(1, Checkpointblock);
					checkpointplaced.remove(p);
					return;
				} else {
					e.setCancelled(true);
					return;
				}
			}
			// Wool with any other data value can be broken freely.
			e.setCancelled(false);
		} else {
			e.setCancelled(true);
			p.sendMessage(unbreakable);
			
			return;
		}
		}
	}
	
	@EventHandler
	public void onMove(PlayerMoveEvent e) {
		// Only the race phase is checked, against the block below the player's feet. A checkpoint
		// sets the player's bed spawn to the spot they stand on and the finish ends the game; each
		// is turned into glowstone so it fires once. Start wool is ignored.
		Player p = e.getPlayer();
		if (jumpandrun) {
		if (p.getLocation().getBlock().getRelative(BlockFace.DOWN).getType() == Material.WOOL) {
			
			if (p.getLocation().getBlock().getRelative(BlockFace.DOWN).getData() == 11) {
				String checkpoint = ChatFile.getString("Messages.Checkpoint").replace("&", "§");
				checkpoint = checkpoint.replace("%PLAYER%", p.getName());
			
			Bukkit.broadcastMessage(checkpoint);
			
			String world = p.getLocation().getWorld().getName();
			double x = p.getLocation().getX();
			double y = p.getLocation().getY();
			double z = p.getLocation().getZ();
			float yaw = p.getLocation().getYaw();
			float pitch = p.getLocation().getPitch();
			Location loc = new Location(Bukkit.getWorld(world), x, y, z, yaw, pitch);
			
			// The true argument forces the spawn without a bed; the BACK item teleports the player
			// here.
			p.setBedSpawnLocation(loc, true);
			Block b = p.getLocation().getBlock().getRelative(BlockFace.DOWN);
			b.setType(Material.GLOWSTONE);
			
			} else if (p.getLocation().getBlock().getRelative(BlockFace.DOWN).getData() == 14 && win == false) {
				
				String finish = ChatFile.getString("Messages.FinishPoint").replace("&", "§");
				finish = finish.replace("%PLAYER%", p.getName());

				Bukkit.broadcastMessage(" ");
				Bukkit.broadcastMessage(finish);
				Bukkit.broadcastMessage(" ");
				// After the first finish, win blocks any later one, and restart() then schedules
				// the server restart.
				win = true;
				Block b = p.getLocation().getBlock().getRelative(BlockFace.DOWN);
				b.setType(Material.GLOWSTONE);
				restart();
			
			}
	
		}
		}
	}
	
	@EventHandler
	public void onBlockPlace(BlockPlaceEvent e) {
		// Mirrors onBlockBreak: nobuild cancels silently, outside InGame every place is refused
		// with a message, and barrier and gravel are refused. Each accepted block goes into
		// placedblocks for removal on disable.
		Player p = e.getPlayer();
		String unplaceable = ChatFile.getString("Messages.Unplaceable").replace("&", "§");
		String Startblockset = ChatFile.getString("Messages.StartBlockSet").replace("&", "§");
		String finishset = ChatFile.getString("Messages.FinishBlockSet").replace("&", "§");
		String checkpointset = ChatFile.getString("Messages.CheckPointSet").replace("&", "§");
		if(nobuild.contains(p)) {
			e.setCancelled(true);
		} else {
		if(InGame) {
			if(e.getBlock().getType() == Material.BARRIER) {
				e.setCancelled(true);
				p.sendMessage(unplaceable);
				return;
			}
			if(e.getBlock().getType() == Material.GRAVEL) {
				e.setCancelled(true);
				p.sendMessage(unplaceable);
				return;
			}
			if(e.getBlock().getType() != Material.WOOL) {
				e.setCancelled(false);
				placedblocks.add(e.getBlock());
				return;
			}
			// One start marker per player; a second is cancelled without a message.
			if(e.getBlock().getData() == 13) {
				if(!startplaced.contains(p)) {
				p.sendMessage(Startblockset);

				placedblocks.add(e.getBlock());
				startplaced.add(p);
				// The spawn is the block position one above the marker, at whole-block
				// coordinates; for example, a block at 10, 64, 20 gives 10, 65, 20.
				String world = e.getBlock().getWorld().getName();
				double x = e.getBlock().getX();
				double y = e.getBlock().getY() + 1;
				double z = e.getBlock().getZ();
				Location loc = new Location(Bukkit.getWorld(world), x, y, z);
				// the other players start their run on this start block
				for(Player all : online) {
					if(all != p) {
						all.setBedSpawnLocation(loc, true);
					}
				}
				return;
				} else {
					e.setCancelled(true);
					return;
				}
			}
			if(e.getBlock().getData() == 14) {
				if(!finishplaced.contains(p)) {
				p.sendMessage(finishset);
				placedblocks.add(e.getBlock());
				finishplaced.add(p);
				return;
				} else {
					e.setCancelled(true);
					return;
				}
			}
			// One checkpoint per player; breaking it returns the item, so it can be moved.
			if(e.getBlock().getData() == 11) {
				if(!checkpointplaced.contains(p)) {
				p.sendMessage(checkpointset);
				placedblocks.add(e.getBlock());
				checkpointplaced.add(p);
				return;
				} else {
					e.setCancelled(true);
					return;
				}
			}
			placedblocks.add(e.getBlock());
		} else {
			e.setCancelled(true);
			p.sendMessage(unplaceable);
			
			return;
		}
		}
	}
	
	@EventHandler
	public void ondrop(PlayerDropItemEvent e) {
		// Every drop is cancelled in every phase, so marker wool, READY and BACK can't be thrown
		// away.
		e.setCancelled(true);
	}
	
	
	@EventHandler
	public void onClick(InventoryClickEvent e) {
		Player p = (Player) e.getWhoClicked();
		// A click outside any inventory closes the open view.
		if(e.getClickedInventory() == null) {
			e.getWhoClicked().closeInventory();
			return;
			}

			
		
			if (p.getOpenInventory().getTopInventory() == null) {
			return;
			}
		
			if(e.getClickedInventory() == null) {
			return;
			}
			
			if(e.getCurrentItem() == null) {
			return;
			}
			
			// Clicks on empty slots or items without meta are never cancelled, even during the
			// race.
			if(e.getCurrentItem().getItemMeta() == null) {
			return;
			}
			 // In the player's own inventory, wool and name tags can't be moved, so the marker and
			 // READY items stay in the slots that the handlers refill and clear.
			 if(e.getClickedInventory() == p.getInventory()) {
				 if(e.getCurrentItem().getType() == Material.WOOL) {
					 e.setCancelled(true);
					 return;
				 }
				 if(e.getCurrentItem().getType() == Material.NAME_TAG) {
					
					 e.setCancelled(true);
					
					 return;
				 }
			 }
			// During the race every remaining click on an item is cancelled.
			if(jumpandrun) {
			 e.setCancelled(true);
			 return;
			 }
	}
	
}

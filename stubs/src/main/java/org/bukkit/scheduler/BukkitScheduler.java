// Stands in for the Spigot server API.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Time moves only when the server ticks, 20 times a second. */
public class BukkitScheduler {
	private final List<Task> tasks = new ArrayList<Task>();
	private long tick;
	private int ids;

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(task, tick + delay, period));
		// Ids count up from 1, but this stub has no cancelTask, so only cancelAllTasks stops a
		// task.
		return ++ids;
	}

	/** A cancelled task never runs again, even later in the tick that cancels it. */
	public void cancelAllTasks() {
		for (Task task : tasks) {
			task.cancelled = true;
		}
		tasks.clear();
	}

	public void tick() {
		tick++;
		for (Task task : new ArrayList<Task>(tasks)) {
			if (!task.cancelled && task.next <= tick) {
				task.next += task.period;
				task.runnable.run();
			}
		}
	}

	private static class Task {
		final Runnable runnable;
		final long period;
		long next;
		boolean cancelled;

		Task(Runnable runnable, long next, long period) {
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}
	}
}

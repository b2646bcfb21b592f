// Stands in for the Spigot server API.
package org.bukkit.scoreboard;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Objective {
	private final Map<String, Score> scores = new LinkedHashMap<String, Score>();
	private DisplaySlot slot;
	private String displayName;

	public DisplaySlot getDisplaySlot() {
		return slot;
	}

	public void setDisplaySlot(DisplaySlot slot) {
		this.slot = slot;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Score getScore(String entry) {
		Score score = scores.get(entry);
		if (score == null) {
			score = new Score(entry);
			scores.put(entry, score);
		}
		return score;
	}

	/**
	 * Spigot's Objective has no getScores; this one lists every entry ever asked for, first-asked
	 * first.
	 */
	public Collection<Score> getScores() {
		return scores.values();
	}
}

package com.telrilin.engine.tournament.event;

/**
 * One line of an event's leaderboard: a player's name and score.
 */
public class TournamentLeaderBoardRow {
	private String name;
	private long score;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getScore() {
		return score;
	}

	public void setScore(long score) {
		this.score = score;
	}

	@Override
	public String toString() {
		return "TournamentLeaderBoardRow [name=" + name + ", score=" + score + "]";
	}
}

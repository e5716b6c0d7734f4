/*
 * Ordered list of name and score rows; addRow appends, so the order is the order in which callers
 * add rows.
 */
package com.telrilin.engine.tournament.event;

import java.util.ArrayList;

public class TournamentLeaderBoard {
	/**
	 * 10 is only the starting capacity, not a limit.
	 */
	private ArrayList<TournamentLeaderBoardRow> rows = new ArrayList<>(10);

	public ArrayList<TournamentLeaderBoardRow> getRows() {
		return rows;
	}
	public void setRows(ArrayList<TournamentLeaderBoardRow> rows) {
		this.rows = rows;
	} 
	public void addRow(String playerName, long score) {
		TournamentLeaderBoardRow row = new TournamentLeaderBoardRow();
		row.setName(playerName);
		row.setScore(score);
		rows.add(row);
	}
	
	// Helpers 
	public TournamentLeaderBoardRow getRow(int pos) {
		// Throws IndexOutOfBoundsException for a position outside the list.
		return rows.get(pos);
	}
}

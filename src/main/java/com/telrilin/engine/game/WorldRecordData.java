/*
 * Immutable record of one world-record entry: player, car, time, rating, level and distance, read
 * through getters.
 */
package com.telrilin.engine.game;

public class WorldRecordData {
	private final String mPlayerName;
	private final int mTime;
	private final int mElo;
	private final int mCarID;
	private final int mLvl;
	private final int mDistance;
	
	
	/**
	 * Takes carID before time, unlike the field order; WorldRecordManager always passes 0 for elo.
	 */
	public WorldRecordData(String playerName, int carID, int time, int elo, int lvl, int distance) {
		super();
		mPlayerName = playerName;
		mCarID = carID;
		mTime = time;
		mElo = elo;
		mLvl = lvl;
		mDistance = distance;
	}
	public int getLvl() {
		return mLvl;
	}
	public String getPlayerName() {
		return mPlayerName;
	}
	public int getTime() {
		return mTime;
	}
	public int getElo() {
		return mElo;
	}
	public int getCarID() {
		return mCarID;
	}
	public int getDistance() {
		return mDistance;
	}
}

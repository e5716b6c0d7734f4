/*
 * Parses a record table fetched from DragRacingAPI into static grids and answers lookups on them.
 * initWorldRecords fetches the string and passes it to setData. setData stores each record through
 * setValues and tracks the fastest time per level and distance. All state is static and shared.
 */
package com.telrilin.engine.game;

import com.mastercode.dragracing.DragRacingAPI;

public class WorldRecordManager {
	
	/**
	 * Indexed [type][distanceId][level][carID]; clearDaily empties type 1, and distanceId is 1 for
	 * 800 and 0 for any other distance.
	 */
	private static WorldRecordData[][][][] allData = new WorldRecordData[2][2][10][120];
	/**
	 * Holds the fastest entry per [level][distanceId] across all loaded types; clearDaily leaves
	 * it alone.
	 */
	private static WorldRecordData[][] top = new WorldRecordData[10][2];
		
	public static boolean isWorldRecordsAvailible = false;
	public static boolean isDailyRecordsAvailible = false;
	public static boolean isWorldRecordUpdating = false;
	public static int lastTime = -10; 
	
	public static void clear(){
		allData = new WorldRecordData[2][2][10][120];
		top = new WorldRecordData[10][2];
	}

	public static void clearDaily() {
		for (int i= 0; i < allData[1].length; i++){
			for (int j = 0; j < allData[1][i].length; j++){
				WorldRecordData[] temp = allData[1][i][j];
				for (int k = 0; k < temp.length; k++){
					temp[k] = null;
				}
			}
		}
	}
	
	/**
	 * Records are split on "~~" and fields on "~"; empty records and those without exactly five
	 * fields are skipped.
	 */
	public static void setData(String data, int type){
		String[] records = data.split("~~");
		for (int i = 0; i < records.length; i++){
			if (records[i].equals("")) continue;
			String[] recordFields = records[i].split("~");
			if (recordFields.length != 5) continue;
			setValues(recordFields, type);
		}
	}
	/**
	 * Fields are level, distance, carID, name and time; a bad number or an out-of-range index
	 * drops just that record. The top entry changes only on a strictly lower time.
	 */
	private static void setValues(String[] strings, int type) {
		try {
			int distance = Integer.valueOf(strings[1]);			
			int distanceId = getDistanceId(distance);
			int level = Integer.valueOf(strings[0]);			
			String name = strings[3];
			int carID = Integer.valueOf(strings[2]);
			int time = Integer.valueOf(strings[4]);		
			allData[type][distanceId][level][carID] = new WorldRecordData(name, carID, time, 0, level, distance);
			if (top[level][distanceId]==null) {
				top[level][distanceId] = new WorldRecordData(name, carID, time, 0, level, distance);
			}
			else if (top[level][distanceId].getTime() > time)
					top[level][distanceId] = new WorldRecordData(name, carID, time, 0, level, distance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static WorldRecordData[][] getTop() {
		return top;
	}
	
	public static WorldRecordData getWorldRecordData(int type, int level, int distance, int carID){
		WorldRecordData[][] temp = allData[type][getDistanceId(distance)];
		// level is 1-based here: level 1 reads index 0.
		if (temp[level-1][carID] == null) return null;
		return allData[type][getDistanceId(distance)][level-1][carID];
	}

	public static WorldRecordData getWorldRecordDataTop(int level, int distance){
		return top[level-1][getDistanceId(distance)];
	}
	
	/**
	 * Compares against type 0: a missing entry or a stored time of 0 counts as new, otherwise only
	 * a lower time does; exceptions give false.
	 */
	public static boolean checkIsNewRecord(int distance, int level, int carId, int newRecod){
		try {
			int oldRecord = 0;
			if (allData[0][getDistanceId(distance)][level][carId]!=null)
				oldRecord = allData[0][getDistanceId(distance)][level][carId].getTime();
			if (oldRecord == 0) return true;
			if (oldRecord > newRecod) return true;				
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static String getWorldRecordString(int type) {
		String ret = null;
		try {
			// Table 0 is requested whatever type is passed; an empty reply or an exception gives
			// null.
			ret = DragRacingAPI.WorldRecords.receiveRecordFullTable(0);				
			if (ret != null) if (ret.equals("")) return null;
		} catch (Exception e) {
		}
		return ret;
	}
	
	public static void initWorldRecords() {
		// Returns at once while a load is running; the flag is reset at the end.
		if (isWorldRecordUpdating) return;
		isWorldRecordUpdating = true;
		String data = getWorldRecordString(0);
		System.out.println("");
		if (data != null)
			if (!data.equals(""))
				try {
					WorldRecordManager.setData(data, 0);
					WorldRecordManager.isWorldRecordsAvailible = true;
				} catch (Exception e) {
					WorldRecordManager.isWorldRecordsAvailible = false;
					e.printStackTrace();
				}
		isWorldRecordUpdating = false;
	}
	private static int getDistanceId(int distance) {
		return distance == 800 ? 1 : 0; 
	}	
}

/*
 * Tracks career progress for two modes, classic with 10 levels of 5 races and 4x4 with 7 levels of
 * 10 races. Every mode-aware getter and setter picks its arrays from selectedMode, where anything
 * other than MODE_4x4, including the initial null, means classic. setup reads the classic race
 * table from NetworkFileManager and the 4x4 table from an asset file, and saved pass and unlock
 * flags then come from Options via loadProgress. setPassedStage and setUnlockedLevel write flags
 * back to Options, save the preferences file and fire notices; passing a level's last race unlocks
 * the next level. Call setSelectedMode before the mode-aware methods, and setup before reading
 * race data or prize cars.
 */
package com.telrilin.engine.game;

import android.os.Environment;
import android.util.Log;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.app.SetupListener;
import cm.common.gdx.notice.NoticeHandler;
import cm.common.util.io.IOHelper;
import cm.graphics.EngineInterface;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.FileStreamProvider;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.billing.gutils.BillingItemReceiver;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.storage.Options;
import com.telrilin.utils.NetworkFileManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Career extends AppHandler implements SetupListener {
	/**
	 * Prefix for the two event names below; EVENT_LEVEL_UNLOCKED is fired with the level index,
	 * EVENT_STAGE_PASSED with the level and race indices.
	 */
	private static final String PREFIX = NoticeHandler.getNoticePrefix(BillingItemReceiver.class);
	public static final String EVENT_LEVEL_UNLOCKED = PREFIX + "EVENT_LEVEL_UNLOCKED";
	public static final String EVENT_STAGE_PASSED = PREFIX + "EVENT_STAGE_PASSED";
	
	public enum CAREER_MODE{
		CLASSIC, MODE_4x4
	}
	private CAREER_MODE selectedMode;
	
	public enum CAREER_LEVEL_STATUS {
		DONE, UNLOCKED, LOCKED	}
	
	public int selectedLevel;	
	
	/** Пройденные уровни */
	private boolean[][] passedStages = new boolean[10][5];
	/**
	 * One flag per classic level; loadProgress always sets index 0 to true, whatever is stored.
	 */
	private boolean[] unlockedStages = new boolean[10];
	
	private boolean[][] passedStages4x4 = new boolean[7][10];
	private boolean[] unlockedStages4x4 = new boolean[7];
	
	/**
	 * Filled by load; entries stay null until then, and a read failure part way through leaves the
	 * remaining entries null.
	 */
	private CarreerRaceData[][] raceData = new CarreerRaceData[10][5];
	private CarreerRaceData[][] raceData4x4 = new CarreerRaceData[7][10];
	
	/**
	 * Default prize car per level; load replaces each entry with the car type of that level's race
	 * index 4. prizeCars4x4 has 10 slots, but load4x4 fills only as many as it reads stages (at
	 * most 7), from race index 9.
	 */
	final int[] prizeCars = new int[]{0,1,2,3,4,5,6,7,8,9};
	final int[] prizeCars4x4 = new int[]{0,1,2,3,4,5,6,7,8,9};
	
	/**
	 * Total races, from the player statistic, needed before getCareerLevelStatus opens a level
	 * through progress. The same table is used in both modes, indexed by level, e.g. level 3 needs
	 * 40.
	 */
	final int[] racesToInlock = {0, 10, 25, 40, 60, 80, 110, 130, 160, 200};

	
	public Career() {
		passedStages = new boolean[10][5];
		unlockedStages = new boolean[10];
		
		passedStages4x4 = new boolean[7][10];
		unlockedStages4x4 = new boolean[7];
		
		raceData = new CarreerRaceData[10][5];
		raceData4x4 = new CarreerRaceData[7][10];
	}
	
	
	/**
	 * Number of levels in the selected mode: 7 for 4x4, otherwise 10.
	 */
	public int getCareerStageCount(){
		if (selectedMode==CAREER_MODE.MODE_4x4){
			return raceData4x4.length;
		}
		return raceData.length;
	}
	
	/**
	 * Indexed by level, then race, with no range check, so callers must stay within
	 * getCareerStageCount() and the mode's race count. An entry can be null if its data failed to
	 * load.
	 */
	public CarreerRaceData getRaceData(int i, int j) {
		if (selectedMode==CAREER_MODE.MODE_4x4){
			return raceData4x4[i][j];
		}
		return raceData[i][j];
	}
	
	public void setSelectedMode(CAREER_MODE mode){
		selectedMode = mode;
	}
	
	public CAREER_MODE getSelectedMode(){
		return selectedMode;
	}
	
	/**
	 * Classic data comes from NetworkFileManager. A failure is logged and leaves the
	 * remaining raceData entries null; saved progress still loads. The 4x4 data still loads afterwards.
	 */
	public void setup() {
		try {
			// Classic data is 10 levels of 5 records read back to back with no count header; see
			// load.
			byte[] data = App.get(NetworkFileManager.class).getCareerData();
			final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
			load(dataInputStream);
			IOHelper.safeClose(dataInputStream);
		} catch (Exception e) {
			e.printStackTrace();
			loadProgress();
		}
		setup4x4();
	}	

	/**
	 * Reads the whole asset into memory first, sizing the buffer from stream.available(), so the
	 * asset stream must report its full length. Any failure is only printed and leaves the 4x4
	 * entries null. Progress is not reloaded here because setup has already done it.
	 */
	public void setup4x4() {
		try {			
			String rawName = MainMenu.instance.getString(R.string.career4x4BinFileName);
			InputStream stream = App.get(FileStreamProvider.class).getAssetsStream(rawName);				
			byte[] data = new byte[stream.available()];
			new DataInputStream(stream).readFully(data);
			IOHelper.safeClose(stream);
			
			final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
			load4x4(dataInputStream);
			IOHelper.safeClose(dataInputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Fills every classic slot in level-major order and takes each level's prize car from its race
	 * index 4, then loads the saved flags.
	 */
	private void load(final DataInputStream dataInputStream) throws IOException {
		for (int i = 0; i < raceData.length; i++) {
				for (int j = 0; j < raceData[i].length; j++) {
						raceData[i][j] = new CarreerRaceData();
						raceData[i][j].load(dataInputStream);
						if (j == 4) {
							prizeCars[i] = raceData[i][j].settings.getCarType();
						}
				}
		}
		loadProgress();
	}


	/**
	 * Reads a stage count capped at 7, then for each stage its own race count and that many
	 * records. Rewards are not in the file: cash is 400 + 100 per race index (race 0 gives 400,
	 * race 9 gives 1300). Races whose index exceeds length minus 4, i.e. 7, 8 and 9, get respect 2
	 * + j (9, 10 and 11). A race count above 10 throws ArrayIndexOutOfBoundsException, which
	 * setup4x4 catches.
	 */
	private void load4x4(final DataInputStream dataInputStream) throws IOException {
		final int sizeStage = Math.min(7, CarreerRaceData.readInt(dataInputStream));
		Log.d("Career", "sizeStage="+sizeStage);
		for (int i = 0; i < sizeStage; i++) {
			final int sizeRaces = CarreerRaceData.readInt(dataInputStream);	
			Log.d("Career", "sizeRaces="+sizeRaces);
			for (int j = 0; j < sizeRaces; j++) {
				raceData4x4[i][j] = new CarreerRaceData();
				raceData4x4[i][j].load4x4(dataInputStream);
				raceData4x4[i][j].cashReward = 400 + 100*j;
				if (j > raceData4x4[0].length - 4){
					raceData4x4[i][j].respectReward = 2 + j;	
				}
				if (j==raceData4x4[0].length-1){ //last stage				
					prizeCars4x4[i] = raceData4x4[i][j].settings.getCarType();
				}
			}
		}
	}
	
	
	/**
	 * Writes the 4x4 table in the layout load4x4 reads, always 7 stages of 10 races, to
	 * career4x4.bin in a dr folder on external storage. Every race slot must be loaded: a null
	 * entry throws inside the try, the exception is only printed, and no file is written.
	 */
	public void saveTo4x4(){
		Log.d("Career","save4x4");
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024*2);
		DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		try {
			int sizeStage = raceData4x4.length;
			CarreerRaceData.writeInt(dataOutputStream,sizeStage);
			Log.d("Career","save4x4 writeInt sizeStage="+sizeStage);
			for (int i = 0; i < sizeStage; i++) {
				int sizeRaces = raceData4x4[0].length; 
				Log.d("Career","save4x4 writeInt sizeRaces="+sizeRaces);
				CarreerRaceData.writeInt(dataOutputStream,sizeRaces);				
				for (int j = 0; j < sizeRaces; j++) {
					raceData4x4[i][j].save4x4(dataOutputStream);						
				}
			}
			// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
			// whole buffer.
			byteArrayOutputStream.close();
			byte[] result = byteArrayOutputStream.toByteArray();
			File path = Environment.getExternalStorageDirectory();				
			File dir = new File(path.getAbsolutePath()+"/dr");
			dir.mkdirs();
			File file = new File(dir,"career4x4.bin");
	
			FileOutputStream f = new FileOutputStream(file);
			try {
				f.write(result, 0, result.length);
			} finally {
				f.close();
			}
			Log.d("Career","save4x4 complete len="+result.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Index of the last race in a level, which is the boss slot: 9 for 4x4 and 4 otherwise, one
	 * less than the race count.
	 */
	public int getCareerStageRacesCount(){
		if (selectedMode==CAREER_MODE.MODE_4x4){
			return raceData4x4[0].length - 1;
		}

		return raceData[0].length - 1;
	}

	/**
	 * Pass flags are read under keys such as optionName2:4 and optionName4x42:4, and unlock flags
	 * under unlockedStages2 and unlockedStages4x42. A missing key reads as false.
	 */
	public void loadProgress() {
		final Options options = App.get(Options.class);
		for (int i = 0; i < passedStages.length; i++) {
			for (int j = 0; j < passedStages[i].length; j++) {
				passedStages[i][j] = options.getBooleanOption("optionName" + i + ":" + j, false);
			}
		}
		for (int i = 0; i < passedStages4x4.length; i++) {
			for (int j = 0; j < passedStages4x4[i].length; j++) {
				passedStages4x4[i][j] = options.getBooleanOption("optionName4x4" + i + ":" + j, false);
			}
		}

		for (int i = 0; i < unlockedStages.length; i++) {
			unlockedStages[i] = options.getBooleanOption("unlockedStages" + i, false);
			if (i==0)
			unlockedStages[i] = true;
		}
		for (int i = 0; i < unlockedStages4x4.length; i++) {
			unlockedStages4x4[i] = options.getBooleanOption("unlockedStages4x4" + i, false);
			if (i==0)
			unlockedStages4x4[i] = true;
		}

	}

	/**
	 * Highest classic level whose race 4 is passed, or -1 if none, read from the classic array
	 * whatever the selected mode. Gaps are ignored, e.g. bosses passed at levels 0 and 3 give 3.
	 */
	public int getHighestCareerLevelComplete() {
		int res = -1;
		for (int i = 0; i < passedStages.length; i++) {
			if (passedStages[i][4])
				res = i;
		}
		return res;
	}

	/**
	 * Highest passed race index within that level, using level 0 when no boss is passed; returns
	 * -1 when that level has no passed race.
	 */
	public int getHighestStageComplete() {
		int lvl = getHighestCareerLevelComplete();
		if (lvl < 0)
			lvl = 0;
		int res = -1;
		for (int i = 0; i < passedStages[lvl].length; i++) {
			if (passedStages[lvl][i])
				res = i;
		}
		return res;
	}

	/**
	 * Counts last-race passes across both modes, so the result ranges from 0 to 17.
	 */
	public int getBossDefeatedCount() {
		int res = 0;
		for (int i = 0; i < passedStages.length; i++) {
			if (passedStages[i][4])
				res++;
		}
		for (int i = 0; i < passedStages4x4.length; i++) {
			if (passedStages4x4[i][9])
				res++;
		}
		
		return res;
	}

	/**
	 * Returns the index just before the first locked level in the selected mode, so an unlocked
	 * level after a gap is not counted; e.g. flags T,T,F,T give 1. The result is -1 only when
	 * level 0 is locked, which loadProgress prevents.
	 */
	public int getHighestCareerLevelUnlocked() {
		for (int i = 0; i < getUnlockedStages().length; i++) {
			if (!getUnlockedStages()[i]) {
				return i - 1;
			}
		}
		return getUnlockedStages().length-1;
	}
	
	/**
	 * Same scan, always on the classic flags whatever the selected mode.
	 */
	public int getHighestCareerLevelUnlockedSport() {
		for (int i = 0; i < unlockedStages.length; i++) {
			if (!unlockedStages[i]) {
				return i - 1;
			}
		}
		return unlockedStages.length-1;
	}
	
	/**
	 * Same scan, always on the 4x4 flags.
	 */
	public int getHighestCareerLevelUnlocked4x4() {
		for (int i = 0; i < unlockedStages4x4.length; i++) {
			if (!unlockedStages4x4[i]) {
				return i - 1;
			}
		}
		return unlockedStages4x4.length-1;
	}

	/**
	 * Unlocks level i of the selected mode, persists it and fires EVENT_LEVEL_UNLOCKED with i. If
	 * the level was already unlocked, the mode's stored selected career is first reset to 0
	 * through the registered Career instance. i must lie within the mode's level range.
	 */
	public void setUnlockedLevel(int i) {
		if (getUnlockedStages()[i]) {
			App.get(Career.class).storeSelectedCareer(0);
		}
		getUnlockedStages()[i] = true;
		// The tag goes between the key prefix and the index, so the key matches the one
		// loadProgress reads for this mode.
		final String tag =  (selectedMode==CAREER_MODE.MODE_4x4)?"4x4":"";
		App.get(Options.class).setBooleanOption("unlockedStages" +tag+ i, true);
		App.get(Options.class).savePreferencesToFile();
		fireNotice(EVENT_LEVEL_UNLOCKED, i);
	}


	public boolean[][] getPassedStages() {
		if (selectedMode==CAREER_MODE.MODE_4x4){
			return passedStages4x4;
		}
		return passedStages;
	}
	
	public boolean[] getUnlockedStages() {
		if (selectedMode==CAREER_MODE.MODE_4x4){
			return unlockedStages4x4;
		}
		return unlockedStages;
	}


	/**
	 * Checked in this order: a passed last race gives DONE, a stored unlock flag gives UNLOCKED,
	 * and otherwise the level opens when the previous level's last race is passed and total races
	 * reach needRacesToUnlock(level). E.g. classic level 3 with level 2 done is UNLOCKED at 40
	 * races and LOCKED at 39.
	 */
	public CAREER_LEVEL_STATUS getCareerLevelStatus(ViewListener application, int level) {
		int maxLength = getCareerStageRacesCount();
		Log.d("caree","selectedMode="+selectedMode+" maxLength="+maxLength+" level="+level);
		if (getPassedStages()[level][maxLength])
			return CAREER_LEVEL_STATUS.DONE;
		if (getUnlockedStages()[level])
			return CAREER_LEVEL_STATUS.UNLOCKED;
		// The level > 0 guard keeps level 0 from reading index -1.
		if (level > 0 && getPassedStages()[level - 1][maxLength]) {
			if (App.get(PlayerDataHolder.class).getPlayerStatistic().totalRaces >= needRacesToUnlock(level))
				return CAREER_LEVEL_STATUS.UNLOCKED;
		}
		return CAREER_LEVEL_STATUS.LOCKED;
	}

	/**
	 * Marks race j of level i passed for the selected mode, persists it and fires
	 * EVENT_STAGE_PASSED with i and j. A repeat pass first resets the stored selected career to 0.
	 * Passing the last race of any level except the final one also calls setUnlockedLevel(i + 1),
	 * whose notice follows this one.
	 */
	public void setPassedStage(int i, int j) {
		if (getPassedStages()[i][j])
			App.get(Career.class).storeSelectedCareer(0);

		getPassedStages()[i][j] = true;
		final String tag =  (selectedMode==CAREER_MODE.MODE_4x4)?"4x4":"";
		App.get(Options.class).setBooleanOption("optionName" +tag+ i + ":" + j, true);
		App.get(Options.class).savePreferencesToFile();
		
		fireNotice(EVENT_STAGE_PASSED, i, j);
		if (j == getCareerStageRacesCount()){
			if (i < getCareerStageCount() - 1){
				setUnlockedLevel(i + 1);
			}
		}
	}
	
	/**
	 * No bounds check: level must be 0 to 9.
	 */
	public int needRacesToUnlock(int level){
		return racesToInlock[level];
	}
				

	/**
	 * careerLevel indexes the selected mode's prize table, which has 10 slots in both modes.
	 */
	public int getPrizeCarID(int careerLevel) {
		if (selectedMode==CAREER_MODE.MODE_4x4){
			return prizeCars4x4[careerLevel];
		}
		
		return prizeCars[careerLevel];
	}


	
	/**
	 * carettes should be loaded before. method load needed graphics also
	 */
	public Car getStageCar(EngineInterface engineInterface, ViewListener application, int carID) throws IOException {
		// carID is used as a career level: it picks the prize car and is appended to each texture
		// key, so every level gets its own tinted textures. Each of the four textures (body,
		// details, rim, wheel) is added only when no texture with that key exists, so repeated
		// calls reuse them. With a null engineInterface only the base car is returned.
		Car car = application.getBaseCar(engineInterface, getPrizeCarID(carID));
		
		final PlayerCarSetting playerCarSetting = new PlayerCarSetting(car, carID);
		String name = car.getCarName();
		if (engineInterface!=null){
			if(engineInterface.getTexture(name + "_" + carID) == null) {
				// A NaN red in the level's car setting means it has no custom colour, so the car
				// model's default body colours are used; the rim branch below does the same for
				// rim colours.
				if (!Float.isNaN(playerCarSetting.getRed())) {					
					engineInterface.addTexture(name + "_" + carID, "graphics/cars/" + car.getCarName() + ".png", Config.ARGB_8888, 
							playerCarSetting.getRed(), playerCarSetting.getGreen(), playerCarSetting.getBlue());
				} else {
					engineInterface.addTexture(name + "_" + carID, "graphics/cars/" + car.getCarName() +".png", Config.ARGB_8888, 
							 car.getRedColor(),  car.getGreenColor(),  car.getBlueColor());
				}
			}
			if(engineInterface.getTexture(name + "_" + carID + "_Details") == null) {
				engineInterface.addTexture(name + "_" + carID + "_Details", "graphics/cars/" + car.getCarName() + "_Detail.png",Config.ARGB_8888);
			}
			if(engineInterface.getTexture(name + "_" + carID + "_Disk") == null) {
				if (!Float.isNaN(playerCarSetting.getRimRed())) {
					engineInterface.addTexture(name + "_" + carID + "_Disk", "graphics/cars/" + car.getCarName() + "_Disk.png", Config.ARGB_8888, playerCarSetting.getRimRed(), playerCarSetting.getRimGreen(), playerCarSetting.getRimBlue()).setOneSizeResize();
				} else {
					engineInterface.addTexture(name + "_" + carID + "_Disk", "graphics/cars/" + car.getCarName() + "_Disk.png", Config.ARGB_8888, car.getRimRedColor(), car.getRimGreenColor(), car.getRimBlueColor()).setOneSizeResize();
				}
						
			}
			if(engineInterface.getTexture(name + "_" + carID + "_Wheel") == null) {
				engineInterface.addTexture(name + "_" + carID + "_Wheel", "graphics/cars/" + car.getWheel1Name() + ".png", Config.ARGB_8888).setOneSizeResize();
			}
		}
		return car;
	}


	/**
	 * Stored separately per mode, under selectedCareer or selectedCareer4x4. Unlike the flag
	 * setters, this does not call savePreferencesToFile itself.
	 */
	public void storeSelectedCareer(int id) {
		if (selectedMode==CAREER_MODE.MODE_4x4){
			App.get(Options.class).setIntOption("selectedCareer4x4", id);
		}else{
			App.get(Options.class).setIntOption("selectedCareer", id);
		}
	}

	/**
	 * Returns 0 when nothing is stored for the mode.
	 */
	public int getStoredSelectedCareer() {
		if (selectedMode==CAREER_MODE.MODE_4x4){
			return App.get(Options.class).getIntOption("selectedCareer4x4", 0);
		}		
		return App.get(Options.class).getIntOption("selectedCareer", 0);
	}
}

/*
 * Keeps the game's settings and progress as typed key/value entries in five change-tracking
 * tables, one per value type, and persists them as a single binary snapshot. The constructor loads
 * the snapshot from preference.dat and then records the first-launch time. After that, any put or
 * clear marks its table updated, and the next render() call writes the whole snapshot back through
 * autoSave. The same layout is used for Base64 strings in serialize and deserialize and for the
 * load and save stream methods. On top of the tables sit boss-progress keys, a rating store and
 * sound or display flags cached in fields.
 */
package com.telrilin.engine.storage;

import android.content.SharedPreferences;
import android.util.Base64;

import cm.common.gdx.app.App;
import cm.common.gdx.app.Renderable;
import cm.common.gdx.app.SetupListener;
import cm.common.serialize.SerializeDataInput;
import cm.common.serialize.SerializeDataOutput;
import cm.common.util.io.IOHelper;

import com.telrilin.DragRacing.api.FileStreamProvider;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.dragracingtrucks.api.GooglePlayServiceApi.IStorage;
import com.telrilin.engine.Util;
import com.telrilin.engine.bsixtyfour;
import com.telrilin.engine.game.DragRacingConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

public class Options implements Renderable, SetupListener, IStorage, OptionsProvider {
	public final String fileName = "preference.dat";
	/**
	 * Distances counted by getBossStatistic; each beaten level scores once per entry here, so at
	 * most twice.
	 */
	private int[] distances = new int[] {DragRacingConstants.DISTANCE_400, DragRacingConstants.DISTANCE_800};
	public static final int MAX_BOSS_LEVELS = 10;
	private final String OptionName = "DragRacingOptions";
	
	private static final String FIRST_LAUNCH = "firstLaunch";
	
	/**
	 * Boss keys are formatted with the level, then the distance; for example, level 3 and distance
	 * 800 give "BeatBossMask on level 3 distance 800".
	 */
	private String BeatBossMask = "BeatBossMask on level %1$d distance %2$d";
	
	/**
	 * Initial values before loadPreferences first runs: these three are true and the flags below
	 * are false. getAntialiasing, getHideDownshift and getSmoke return their fields without
	 * reloading, so they see these values until some reloading getter has run.
	 */
	private boolean mVibrationOn = true, mXmasTree = true, mTireSmoke = true;
	
	private boolean mIndicator;
	private boolean mEnableAA;
	private boolean mHideDownshift;
	private boolean mMultitouch;
	private boolean mMusicOn;
	private boolean mSoundOn;
	private boolean mOldSounds;

	/**
	 * Set only in preferences(), and only when no first-launch timestamp was found in either
	 * store.
	 */
	private boolean firstStart;
	
	/**
	 * Starts true so the first call to a reloading getter fills the cached flags; each setter of a
	 * cached flag sets it to true again.
	 */
	private boolean mNeedReloadPrefs = true;
	

	private OptionsHashtable<String, String> stringPreferences = new OptionsHashtable<String, String>();
	private OptionsHashtable<String, Integer> intPreferences = new OptionsHashtable<String, Integer>();
	private OptionsHashtable<String, Float> floatPreferences = new OptionsHashtable<String, Float>();
	private OptionsHashtable<String, Long> longPreferences = new OptionsHashtable<String, Long>();
	private OptionsHashtable<String, Boolean> booleanPreferences = new OptionsHashtable<String, Boolean>();
	
	public Options() {
		// A missing or unreadable file is ignored before the first-launch check runs, leaving the
		// tables empty, or partly filled if read() stopped midway.
		try {
			readPreferencesFromFile();
		} catch (Exception e) {}
		preferences();
	}

	@Override
	public void setup() {
		if (firstStart) {
			savePreferencesToFile();
		}
	}

	/**
	 * Uses the activity's private SharedPreferences (mode 0) only to move an older first-launch
	 * value. In both stores -1 stands for "absent", so a stored timestamp of -1 would count as
	 * missing.
	 */
	protected void preferences() {
		SharedPreferences prefs = MainMenu.instance.getPreferences(0);
		// если в старом файле преференсов есть поле первого запуска - перенос в новый файл
		long first = prefs.getLong(FIRST_LAUNCH, -1);
		if (first != -1) {
			// The old entry is removed and committed before it is copied, so the move happens at
			// most once.
			prefs.edit().remove(FIRST_LAUNCH).commit();
			setLongOption(FIRST_LAUNCH, first);
		}
		// проверяем первый запуск
		if (getLongOption(FIRST_LAUNCH, -1) == -1) {
			// The new entry marks longPreferences updated, so the next render() persists it.
			setLongOption(FIRST_LAUNCH, System.currentTimeMillis());
			firstStart = true;
		}
	}
	
	public boolean isFirstStart() {
		return firstStart;
	}

	/**
	 * The whole snapshot is built in memory first, then written to the file in one call. The flags
	 * are cleared only after the write succeeded, so a failed save is tried again on the next
	 * render().
	 */
	private void autoSave() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream(16384);
			DataOutputStream dos = new DataOutputStream(bos);
			write(dos);
			byte[] bytes = bos.toByteArray();
			// Closing after toByteArray loses nothing: DataOutputStream has no buffer of its own,
			// so every byte is already in bos.
			IOHelper.safeClose(dos);
			FileStreamProvider fileStreamProvider = App.get(FileStreamProvider.class);
			FileOutputStream fos = fileStreamProvider.openFileOutput(fileName);
			try {
				fos.write(bytes);
			} finally {
				IOHelper.safeClose(fos);
			}
			resetUpdated();
		} catch (Exception ioex) {
			ioex.printStackTrace();
		}
	}
	
	/**
	 * Returns the snapshot as Base64 with flag 0 (DEFAULT), whose output may contain line breaks;
	 * deserialize takes the same form. Returns null if encoding throws.
	 */
	public String serialize() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream(16384);
			DataOutputStream dos = new DataOutputStream(bos);
			write(dos);
			byte[] bytes = bos.toByteArray();
			IOHelper.safeClose(dos);
			return Base64.encodeToString(bytes, 0);
		} catch (Exception ioex) {
			ioex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Replaces the tables with the decoded content. read() clears and fills them without
	 * resetUpdated, so the restored data is written to the file on the next render(). read()
	 * catches its own errors, so true only means that Base64 decoding and stream setup succeeded.
	 */
	public boolean deserialize(String data) {
		try {
			byte[] bytes = Base64.decode(data, 0);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
			read(dis);
			IOHelper.safeClose(dis);
			return true;
		} catch (Exception ioex) {
			ioex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Each table is written as a true flag before every entry, then the key via writeUTF and the
	 * value with the matching typed write, and a false flag to end the table. For example, strings
	 * {"a"="b"} followed by empty ints write true,"a","b",false,false. The order is string, int,
	 * float, long, boolean, and read() must follow it exactly; entries within a table come in
	 * Hashtable enumeration order, which is undefined.
	 */
	private void write(DataOutputStream dos) {
		try {
			Enumeration<String> strings = stringPreferences.keys();
			while (strings.hasMoreElements()) {
				dos.writeBoolean(true);
				String key = strings.nextElement();
				dos.writeUTF(key);
				// writeUTF takes at most 65535 encoded bytes. A longer key or value throws, the
				// catch below prints it, and the bytes written so far remain the output.
				dos.writeUTF(stringPreferences.get(key));
			}
			dos.writeBoolean(false);
			
			Enumeration<String> ints = intPreferences.keys();
			while (ints.hasMoreElements()) {
				dos.writeBoolean(true);
				String key = ints.nextElement();
				dos.writeUTF(key);
				dos.writeInt(intPreferences.get(key));
			}
			dos.writeBoolean(false);

			Enumeration<String> floats = floatPreferences.keys();
			while (floats.hasMoreElements()) {
				dos.writeBoolean(true);
				String key = floats.nextElement();
				dos.writeUTF(key);
				dos.writeFloat(floatPreferences.get(key));
			}
			dos.writeBoolean(false);

			Enumeration<String> longs = longPreferences.keys();
			while (longs.hasMoreElements()) {
				dos.writeBoolean(true);
				String key = longs.nextElement();
				dos.writeUTF(key);
				dos.writeLong(longPreferences.get(key));
			}
			dos.writeBoolean(false);
			// An extra false follows the long section. read() skips it with a bare readBoolean, so
			// removing either side would shift every boolean entry.
			dos.writeBoolean(false);
			
			Enumeration<String> booleans = booleanPreferences.keys();
			while (booleans.hasMoreElements()) {
				dos.writeBoolean(true);
				String key = booleans.nextElement();
				dos.writeUTF(key);
				dos.writeBoolean(booleanPreferences.get(key));
			}
			dos.writeBoolean(false);
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
	}

	/**
	 * Reads the file into a buffer sized by available() with one read call, then parses it from
	 * memory.
	 */
	public void readPreferencesFromFile() throws IOException {
		FileStreamProvider fileStreamProvider = App.get(FileStreamProvider.class);
		FileInputStream fis = fileStreamProvider.openFileInput(fileName);
		byte[] bytes;
		try {
			bytes = new byte[fis.available()];
			fis.read(bytes);
		} finally {
			IOHelper.safeClose(fis);
		}
		
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
		read(dis);
		IOHelper.safeClose(dis);
		// read() leaves every table marked updated, because clear and put set the flag, so it is
		// reset here; otherwise the just-loaded data would be written straight back on the next
		// render().
		resetUpdated();
	}
	
	/**
	 * Each table is cleared only after its first flag has been read. If the stream ends or is
	 * malformed partway, the exception is printed: tables already read keep the new data and later
	 * ones keep their old entries.
	 */
	private void read(DataInputStream dis) {
		try {
			boolean hasNext;
			String key;
			hasNext = dis.readBoolean();
			stringPreferences.clear();
			while (hasNext) {
				key = dis.readUTF();
				String value = dis.readUTF();
				stringPreferences.put(key, value);
				hasNext = dis.readBoolean();
			}
			
			hasNext = dis.readBoolean();
			intPreferences.clear();
			while (hasNext) {
				key = dis.readUTF();
				int value = dis.readInt();
				intPreferences.put(key, value);
				hasNext = dis.readBoolean();
			}
			
			hasNext = dis.readBoolean();
			floatPreferences.clear();
			while (hasNext) {
				key = dis.readUTF();
				float value = dis.readFloat();
				floatPreferences.put(key, value);
				hasNext = dis.readBoolean();
			}
			
			hasNext = dis.readBoolean();
			longPreferences.clear();
			while (hasNext) {
				key = dis.readUTF();
				long value = dis.readLong();
				longPreferences.put(key, value);
				hasNext = dis.readBoolean();
			}
			// Consumes the extra flag written after the long section.
			dis.readBoolean();
			
			hasNext = dis.readBoolean();
			booleanPreferences.clear();
			while (hasNext) {
				key = dis.readUTF();
				boolean value = dis.readBoolean();
				booleanPreferences.put(key, value);
				hasNext = dis.readBoolean();
			}
		} catch (Exception ioex) {
			ioex.printStackTrace();
		}
	}
	
	@Deprecated
	public void savePreferencesToFile() { // NOT NEED SINCE AUTOSAVE
	}

	/**
	 * Called after a full file write in autoSave and after readPreferencesFromFile, so the flags
	 * mean "changed since the last save or file load".
	 */
	private void resetUpdated() {
		booleanPreferences.resetUpdated();
		longPreferences.resetUpdated();
		floatPreferences.resetUpdated();
		intPreferences.resetUpdated();
		stringPreferences.resetUpdated();
	}

	
	public void beatBoss(int level, int distance) {// если босс был повержен
		setBooleanOption(String.format(BeatBossMask, level, distance), true);
	}

	/**
	 * Returns the lowest level with no beaten flag for this distance, checking 0 through
	 * MAX_BOSS_LEVELS inclusive; with levels 0 and 1 beaten it returns 2. If all eleven flags are
	 * set, the result is MAX_BOSS_LEVELS - 1, that is 9.
	 */
	public int getBossLevel(int distance) {
		for (int i = 0; i <= MAX_BOSS_LEVELS; i++) {
			if (!getBooleanOption(String.format(BeatBossMask, i, distance), false)) {
				return i;
			}
		}
		return MAX_BOSS_LEVELS - 1;
	}
	
	/**
	 * stat[i] counts how many entries of distances have level i beaten, so each value is 0, 1 or
	 * 2; level 0 beaten at both distances gives stat[0] = 2.
	 */
	public int[] getBossStatistic() {
		int[] stat = new int[MAX_BOSS_LEVELS];
		for (int i = 0; i < MAX_BOSS_LEVELS; i++) {
			for (int j = 0; j < distances.length; j++) {
				if (getBooleanOption(String.format(BeatBossMask, i, distances[j]), false)) {
					stat[i]++;
				}
			}
		}
		return stat;
	}

	/**
	 * Every setter marks its table updated even when the value is unchanged, which triggers a save
	 * on the next render(). A null key or a null string value throws NullPointerException from
	 * Hashtable.
	 */
	@Override
	public void setIntOption(String key, int value) {
		intPreferences.put(key, value);
	}
	

	@Override
	public void setLongOption(String key, long value) {
		longPreferences.put(key, value);
	}

	@Override
	public void setFloatOption(String key, float value) {
		floatPreferences.put(key, value);
	}

	@Override
	public void setBooleanOption(String key, boolean value) {
		booleanPreferences.put(key, value);
	}
	
	@Override
	public void setStringOption(String key, String value) {
		stringPreferences.put(key, value);
	}

	/**
	 * Getters return defValue only when the key is absent from that type's table; a key stored
	 * under another type is not seen.
	 */
	@Override
	public long getLongOption(String key, long defValue) {
		Long v = longPreferences.get(key);
		return v != null ? v : defValue;
	}
	
	@Override
	public float getFloatOption(String key, float defValue) {
		Float v = floatPreferences.get(key);
		return v != null ? v : defValue;
	}

	@Override
	public boolean getBooleanOption(String key, boolean defValue) {
		Boolean v = booleanPreferences.get(key);
		return v != null ? v : defValue;
	}
	
	@Override
	public boolean getBooleanOption(String key) {
		return getBooleanOption(key, false);
	}
	

	/**
	 * Returns null when the key is absent.
	 */
	@Override
	public String getStringOption(String key) {
		return stringPreferences.get(key);
	}
	public String getStringOption(String key, String defValue) {
		String v = stringPreferences.get(key);
		return v != null ? v : defValue;
	}

	/**
	 * Absent keys read as -1.
	 */
	@Override
	public int getIntOption(String key) {
		return getIntOption(key, -1);
	}
	
	@Override
	public int getIntOption(String key, int defValue) {
		Integer v = intPreferences.get(key);
		return v != null ? v : defValue;
	}

	
	/**
	 * Refreshes every cached flag from booleanPreferences. Sound, music, vibration, indicator,
	 * multitouch, christmas and smoke default to true; antialias, nodownshift and oldsounds
	 * default to false.
	 */
	private void loadPreferences() {
		mSoundOn = getBooleanOption("sound", true);
		mMusicOn = getBooleanOption("music", true);
		mVibrationOn = getBooleanOption("vibration", true);
		mIndicator = getBooleanOption("indicator", true);
		mMultitouch = getBooleanOption("multitouch", true);
		mEnableAA = getBooleanOption("antialias", false);
		mHideDownshift = getBooleanOption("nodownshift", false);
		mXmasTree = getBooleanOption("christmas", true);
		mTireSmoke = getBooleanOption("smoke", true);
		mOldSounds = getBooleanOption("oldsounds", false);
	}
	
	/**
	 * Reloads the cached flags while mNeedReloadPrefs is true, so a value set through setSound is
	 * seen on the next call.
	 */
	public boolean getSound() {
		if (mNeedReloadPrefs) {
			loadPreferences();
		}
		
		return mSoundOn;
	}
	
	public boolean getMusic() {
		if (mNeedReloadPrefs) {
			loadPreferences();
		}
		
		return mMusicOn;
	}

	public boolean getVibration() {
		if (mNeedReloadPrefs) {
			loadPreferences();
		}
		
		return mVibrationOn;
	}

	public boolean getMultitouch() {
		if (mNeedReloadPrefs) {
			loadPreferences();
		}
		
		return mMultitouch;
	}

	public boolean getIndicator() {
		if (mNeedReloadPrefs) {
			loadPreferences();
		}
		
		return mIndicator;
	}

	/**
	 * Skips the reload, so it returns false until a reloading getter such as getSound has run
	 * once.
	 */
	public boolean getAntialiasing() {
		return mEnableAA;
	}

	/**
	 * Also skips the reload and follows the same rule as getAntialiasing.
	 */
	public boolean getHideDownshift() {
		return mHideDownshift;
	}

	/**
	 * False whenever MainMenu reports smoke unavailable; otherwise returns the cached field, which
	 * stays true until a reloading getter runs.
	 */
	public boolean getSmoke() {
		if (!MainMenu.isSmokeAvailible()) return false;
		return mTireSmoke;
	}

	public boolean getOldSounds() {
		if (mNeedReloadPrefs) {
			loadPreferences();
		}
		
		return mOldSounds;
	}

	
	public boolean isXmasTree() {
		if (mNeedReloadPrefs) {
			loadPreferences();
		}
		
		return mXmasTree;
	}

	
	/**
	 * Marks the cache stale so the next reloading getter picks up the new value.
	 */
	public void setSound(boolean sound) {
		mNeedReloadPrefs = true;
		setBooleanOption("sound", sound);
	}

	public void setVibration(boolean vibration) {
		mNeedReloadPrefs = true;
		setBooleanOption("vibration", vibration);
	}

	public void setIndicator(boolean data) {
		mNeedReloadPrefs = true;
		setBooleanOption("indicator", data);
	}
	
	/**
	 * No cached field exists for this key, so the reload flag is left alone.
	 */
	public void setMetricUnits(boolean data) {
		setBooleanOption("metricUnits", data);
	}

	/**
	 * The key ("Rating_Level" plus the level) and the value ("garbage" plus the rating, for
	 * example "garbage1500" for 1500) are both passed through bsixtyfour.ec before storing. The
	 * change to the string table is saved on the next render().
	 */
	public void setRating(int level, int newRR) {
		String result = "garbage" + newRR;
		result = bsixtyfour.ec(result.getBytes());
		setStringOption(bsixtyfour.ec(("Rating_Level" + level).getBytes()), result);
		savePreferencesToFile();
	}
	
	/**
	 * Returns 0 when no entry exists for the level, and 100 when any step of turning the stored
	 * text into a number throws. Otherwise it parses the text after its first seven characters,
	 * the length of the "garbage" prefix that setRating writes.
	 */
	public int getRating(int level) {
		int rating = 100;
		
		try {
			String s = getStringOption(bsixtyfour.ec(("Rating_Level" + level).getBytes()));

			if (s == null) {
				return 0;
			}

			s = new String(bsixtyfour.dc(s)).substring(7);
			
			rating = Integer.parseInt(s);
			
		} catch (Exception e) {
		}
		
		return rating;
	}

	public boolean usePhoneIdAsPassword() {
		return getBooleanOption("USE_Phone_ID_PASSWORD", false);
	}
	
	public void setUsePhoneIdAsPassword() throws IOException {
		setBooleanOption("USE_Phone_ID_PASSWORD", true);
		
		savePreferencesToFile();
	}
	
	
	/**
	 * True when a string entry exists under the bsixtyfour.ec form of "encoded_level"; the value
	 * itself is not checked.
	 */
	public boolean isFileEncoded() {
		return getStringOption(bsixtyfour.ec("encoded_level".getBytes())) != null;
	}
	
	/**
	 * SerializeDataInput goes straight to read(DataInputStream), so this uses the file layout,
	 * replaces the tables and leaves them marked updated.
	 */
	@Override
	public void load(SerializeDataInput data) {
		read(data);
	}

	@Override
	public void save(SerializeDataOutput data) {
		write(data);
	}

	/**
	 * Deletes preference.dat before the tables are emptied through Util.clear.
	 */
	@Override
	public void clear() {
		FileStreamProvider fileStreamProvider = App.get(FileStreamProvider.class);
		fileStreamProvider.deleteFile(fileName);
		Util.clear(intPreferences, longPreferences, stringPreferences, booleanPreferences, floatPreferences);
	}

	@Override
	public void save() {
		savePreferencesToFile();
	}

	@Override
	public String toString() {
		return "Options [stringPreferences=" + stringPreferences + ", intPreferences=" + intPreferences
				+ ", floatPreferences=" + floatPreferences + ", longPreferences=" + longPreferences
				+ ", booleanPreferences=" + booleanPreferences + "]";
	}

	/**
	 * When any of the five tables has changed since the last save or load, the whole snapshot is
	 * rewritten; delta is not used.
	 */
	@Override
	public void render(float delta) {
		if (intPreferences.isUpdated() || stringPreferences.isUpdated() || booleanPreferences.isUpdated() ||
				longPreferences.isUpdated() || floatPreferences.isUpdated()) {
			autoSave();
		}
	}
	
}

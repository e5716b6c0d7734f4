/*
 * Records which catalogue skins the player has bought for each owned car, which skin each car
 * currently wears, and the colour settings saved per car and skin, and persists all three to
 * skins.dat and to serializer streams. Bought lists are keyed by carID*100000+playerCarIdx,
 * current skins by carID+"xx"+playerCarIdx, and colours by that key plus "xx"+skin, with a null
 * skin stored as "default". setSkin rewrites colours and the current skin, saves, then fires
 * EVENT_SKIN_SET. loadSkins reads the file, afterLoad rekeys saves whose flag is false, and
 * setupSkins pushes the result onto the player's cars.
 */
package com.telrilin.utils;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.app.SetupListener;
import cm.common.gdx.notice.NoticeHandler;
import cm.common.serialize.SerializeDataInput;
import cm.common.serialize.SerializeDataOutput;
import cm.common.util.array.ArrayUtils;
import cm.common.util.io.IOHelper;

import com.telrilin.DragRacing.api.FileStreamProvider;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.dragracingtrucks.api.GooglePlayServiceApi.IStorage;
import com.telrilin.engine.Util;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.view.RacingSurfaceView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SkinManager extends AppHandler implements IStorage, SetupListener {
	/**
	 * Catalogue of skins: the same skin name recurs across car types, so an entry is identified by
	 * the pair (typeID, skinName). rpCost is its price, canPaint whether it may be repainted,
	 * red/green/blue its base body colour, and locked entries are listed only once unlocked.
	 */
	public static enum SKINS {
		HENESY_AMERICAN(32, "American", false, 5000, 1.0f, 1.0f, 1.0f),
		SHELBY_AMERICAN(40, "American", false, 500, 1.0f, 1.0f, 1.0f),
		SALEEN_AMERICAN(30, "American", false, 1200, 1.0f, 1.0f, 1.0f),
		GOLF_GTI_POLICE(9, "police", false, 100, 1.0f, 1.0f, 1.0f),
		BMW_M5_E60_POLICE(61, "police", false, 400, 1.0f, 1.0f, 1.0f),
		CORVETTE_ZR1_POLICE(44, "police", false, 600, 1.0f, 1.0f, 1.0f),
		FORD_GT_GEIGERCARS_HP790_POLICE(22, "police", false, 600, 1.0f, 1.0f, 1.0f),
		
		CORVETTE_ZR1_XMAS(44, "xmas", true,600, 1.0f,0.0f,0.0f),
		XJ220_XMAS(70, "xmas", true,600, 1.0f,1.0f,1.0f),
		ALPHA_ROMEO_8C_COMP_XMAS(13, "xmas", true,600, 1.0f,1.0f,1.0f),
		
		NISSAN_SILVIA_SPEC(71, "Special", false, 600, 1.0f,1.0f,1.0f),
		
		
		//hidden
		LAMBORGHINI_POLICE(12, "police", false, 100, 1.0f, 1.0f, 1.0f, true),
		DODGE_POLICE(47, "police", false, 50, 1.0f, 1.0f, 1.0f, true),
		M3_POLICE(0, "police", false, 30, 1.0f, 1.0f, 1.0f, true),
		ALFA_POLICE(13, "police", false, 30, 1.0f, 1.0f, 1.0f, true),
		GTR_POLICE(33, "police", false, 40, 1.0f, 1.0f, 1.0f, true),
		CAMARO_POLICE(52, "police", false, 50, 1.0f, 1.0f, 1.0f, true);
		
		int typeID;
		String skinName;
		int rpCost;
		boolean canPaint;
		public float red;
		public float green;
		public float blue;
		
		private boolean locked;

		public String getSkinName() {
			return skinName;
		}
		
		public int getRpCost() {
			return rpCost;
		}

		SKINS(int typeID, String skinName, boolean canPaint, int rpCost, float r, float g, float b, boolean locked) {
			this.typeID = typeID;
			this.skinName = skinName;
			this.rpCost = rpCost;
			this.canPaint = canPaint;
			this.red = r;
			this.green = g;
			this.blue = b;
			this.locked = locked;
		}
		
		/**
		 * Entries declared with seven arguments are never locked.
		 */
		SKINS(int typeID, String skinName, boolean canPaint, int rpCost, float r, float g, float b) {
			this(typeID, skinName, canPaint, rpCost, r, g, b, false);
		}

		/**
		 * Linear scan returning the first entry matching both fields, or null when none does; a
		 * null skinName never matches, so the unskinned "default" case yields null.
		 */
		public static SKINS getSkin(int typeID, String skinName) {
			for (SKINS skins : values()) {
				if (skins.typeID == typeID && skins.skinName.equals(skinName)) {
					return skins;
				}
			}
			return null;
		}

		/**
		 * Unknown pairs, including the null default skin, cost 0.
		 */
		public static int getSkinCost(int typeID, String skinName) {
			SKINS skin = SKINS.getSkin(typeID, skinName);
			if (skin != null) {
				return skin.rpCost;
			}
			return 0;
		}

		/**
		 * Unknown pairs cannot be painted.
		 */
		public static boolean canPaint(int typeID, String skinName) {
			SKINS skin = SKINS.getSkin(typeID, skinName);
			if (skin != null) {
				return skin.canPaint;
			}
			return false;
		}

		/**
		 * Names come back in declaration order. For type 13 the result is ["xmas"], or ["xmas",
		 * "police"] once ALFA_POLICE is among the player's unlocked skins.
		 */
		public static ArrayList<String> getSkinNames(int typeID) {
			ArrayList<String> result = new ArrayList<String>();
			List<SKINS> unlockedSkins = App.get(PlayerDataHolder.class).getUnlockedSkins();
			
			for (SKINS skins : SKINS.values()) {
				if (skins.typeID == typeID && (!skins.locked || ArrayUtils.containsList(unlockedSkins, skins))) {					
					result.add(skins.getSkinName());
				}
			}
			return result;
		}
	}

	/**
	 * The notice prefix comes from NoticeHandler, so EVENT_SKIN_SET is namespaced to this class.
	 */
	private static final String PREFIX = NoticeHandler.getNoticePrefix(SkinManager.class);

	public static final String EVENT_SKIN_SET = PREFIX + "EVENT_SKIN_SET";

	/**
	 * Bought skin names per owned car; car 44 at player index 3 is stored under 4400003, so
	 * indexes must stay below 100000 to keep keys distinct.
	 */
	HashMap<Integer, ArrayList<String>> mySkins;

	/**
	 * Keys look like "44xx3xxpolice" or "44xx3xxdefault".
	 */
	HashMap<String, ColorSettings> colorSettings;

	/**
	 * Keyed by "44xx3"; the value is a skin name or "default" for the unskinned car.
	 */
	HashMap<String, String> myCurrentSkins;

	/**
	 * True once bought skins are keyed per owned car; it is written to the save, and when it loads
	 * as false afterLoad rekeys the entries.
	 */
	boolean isSaveChanged = false;

	/**
	 * Unlocked skins live in PlayerDataHolder, which getSkinNames consults for locked entries.
	 */
	public void unlockSkin(SKINS skin) {
		App.get(PlayerDataHolder.class).addUnlockedSkin(skin);
	}

	public SkinManager() {
		mySkins = new HashMap<Integer, ArrayList<String>>();
		// <carID xx playerCarIdx xx "default" | name of skin>;
		colorSettings = new HashMap<String, ColorSettings>();
		myCurrentSkins = new HashMap<String, String>();
	}

	/**
	 * Builds the hangar choices for one player car: an unskinned clone first, then one clone per
	 * listed skin. Each takes its stored colours, or for a skin without stored colours, the
	 * default colour setting with that skin's base RGB.
	 */
	public ArrayList<PlayerCarSetting> getPlayerCarSkins(int idx) {
		ArrayList<PlayerCarSetting> result = new ArrayList<PlayerCarSetting>();

		// получаем автомобиль игрока
		PlayerCarSetting defaultCar = App.get(PlayerDataHolder.class).getCarSetting(idx);
		// создаем из него машину, которая будет не раскрашена
		PlayerCarSetting unpainted = defaultCar.cloneMe();

		// обнуляем скин и название.
		// название +спец слово, которое позволит различить машины в ангаре
		unpainted.setSkinName(null);
		// The name "default" lets the hangar tell the unskinned entry apart from skinned ones.
		unpainted.carName = "default";

		// ставим ей растраску из настроек, которые автоматически создадутся когда
		// закончиться загрузка
		ColorSettings defColorSetting = getColorSetting(defaultCar.getCarType(), defaultCar.getIdx(), unpainted.getSkinName());
		// With nothing stored yet, the clone keeps the colours of the player's car.
		if (defColorSetting != null) {
			unpainted.setColorSettings(defColorSetting);
		}

		result.add(unpainted);
		for (String skin : SKINS.getSkinNames(unpainted.getCarType())) {
			PlayerCarSetting skinned = defaultCar.cloneMe(); // создаем новый
																// скин
			skinned.setSkinName(skin);
			skinned.carName = skin; // название =скин

			// The clone shares the player car's index, so this reads the same per-car key that
			// setSkin writes.
			ColorSettings skCol = getColorSetting(defaultCar.getCarType(), skinned.getIdx(), skinned.getSkinName());
			if (skCol == null) {
				// The name came from getSkinNames for this same type, so the lookup finds its
				// entry.
				SKINS skinEnum = SKINS.getSkin(defaultCar.getCarType(), skin);
				skCol = ColorSettings.getDefaultColorSetting();

				skCol.red = skinEnum.red;
				skCol.green = skinEnum.green;
				skCol.blue = skinEnum.blue;
			}
			// устанавливаем ему название и цвет из настроек.
			skinned.setColorSettings(skCol);
			// соотвественно автомобиль не купленные скины будет дефолтным

			result.add(skinned);
		}
		return result;
	}

	/**
	 * A null skin is filed under "default", matching getColorSetting and setSkin.
	 */
	public void setColorSetting(ColorSettings settings, int carID, int playerCarIdx, String skinName) {
		String skinIdx = skinName == null ? "default" : skinName;
		colorSettings.put(carID + "xx" + playerCarIdx + "xx" + skinIdx, settings);
	}

	/**
	 * Clears the default entry and every skin name currently listed for this type; entries for
	 * locked skins not currently unlocked are not reached.
	 */
	public void removeColorSettings(int carID, int playerCarIdx) {
		ArrayList<PlayerCarSetting> skins = getPlayerCarSkins(playerCarIdx);
		colorSettings.remove(carID + "xx" + playerCarIdx + "xxdefault");
		for (String skinName : SKINS.getSkinNames(carID)) {
			colorSettings.remove(carID + "xx" + playerCarIdx + "xx" + skinName);
		}
	}

	/**
	 * Returns null when no colours were stored for this car and skin.
	 */
	public ColorSettings getColorSetting(int carID, int playerCarIdx, String skinName) {
		String skinIdx = skinName == null ? "default" : skinName;
		return colorSettings.get(carID + "xx" + playerCarIdx + "xx" + skinIdx);
	}

	/**
	 * Appends the name without checking for duplicates, then applies it through setSkin, which
	 * also saves and fires the notice.
	 */
	public void buySkin(int carID, int playerCarIdx, String skinName) {
		ArrayList<String> result = mySkins.get(carID * 100000 + playerCarIdx);
		if (result == null) {
			result = new ArrayList<String>();
			mySkins.put(carID * 100000 + playerCarIdx, result);
		}

		result.add(skinName);
		setSkin(carID, playerCarIdx, skinName);
	}

	/**
	 * Switches a player car to a skin. First the car's current colours are stored under its
	 * current skin, so returning to it restores them. A bought or default target also stores them
	 * under the previous current skin. An unbought target is previewed in the skin's base colour
	 * with white rims. The target's stored colours are then applied, and the new skin is recorded
	 * and saved.
	 */
	public void setSkin(int carID, int playerCarIdx, String skinName) {
		// Normalised so the bought check and the key below both use "default" instead of null.
		skinName = skinName == null ? "default" : skinName;
		PlayerCarSetting carSetting = App.get(PlayerDataHolder.class).getCarSetting(playerCarIdx);

		setColorSetting(new ColorSettings(carSetting), carID, playerCarIdx, carSetting.getSkinName() == null ? "default" : carSetting.getSkinName()); // при переключении
																																						// скина,
																																						// иметь
																																						// возможность
																																						// вернуться
																																						// на
																																						// дефолтный
																																						// скин
																																						// из
																																						// ангара
		String prevSkin = myCurrentSkins.get(carID + "xx" + playerCarIdx);
		// prevSkin may be null; setColorSetting files that under "default".
		if (skinName.equals("default") || isSkinBought(carID, playerCarIdx, skinName)) {
			setColorSetting(new ColorSettings(carSetting), carID, playerCarIdx, prevSkin);
		} else { // если это еще не купленный скин, то при применении цвет машины
					// игрока остается равным цвет скина
			carSetting.setRed(SKINS.getSkin(carID, skinName).red);
			carSetting.setGreen(SKINS.getSkin(carID, skinName).green);
			carSetting.setBlue(SKINS.getSkin(carID, skinName).blue);

			carSetting.setRimRed(1.0f);
			carSetting.setRimGreen(1.0f);
			carSetting.setRimBlue(1.0f);
			setColorSetting(new ColorSettings(carSetting), carID, playerCarIdx, skinName);
		}
		// For a bought skin this restores the colours last stored for it; with none stored the car
		// keeps its present colours.
		ColorSettings skinColors = getColorSetting(carID, playerCarIdx, skinName);
		if (skinColors != null) {
			carSetting.setColorSettings(skinColors);
		}
		myCurrentSkins.put(carID + "xx" + playerCarIdx, skinName);
		// getCurrentSkin maps "default" back to null, so an unskinned car carries a null skin
		// name.
		carSetting.setSkinName(getCurrentSkin(carID, playerCarIdx));

		saveSkins();
		// The player data is saved too, since the car's colours were changed above.
		RacingSurfaceView.instance.saveData();

		fireNotice(EVENT_SKIN_SET);
	}

	/**
	 * Null both when nothing is recorded and when the recorded value is "default".
	 */
	public String getCurrentSkin(int carID, int playerCarIdx) {
		String result = myCurrentSkins.get(carID + "xx" + playerCarIdx);
		if (result != null && result.equals("default"))
			result = null;
		return result;
	}

	/**
	 * False when the car has no bought list; otherwise an exact, case-sensitive name match.
	 */
	public Boolean isSkinBought(int carID, int playerCarIdx, String skinName) {
		ArrayList<String> result = mySkins.get(carID * 100000 + playerCarIdx);
		if (result == null || result.size() < 1) {
			return false;
		}

		for (String str : result) {
			if (str.equals(skinName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops the current skin, the bought list and the colour entries for one car, then saves; any
	 * exception is swallowed.
	 */
	public void removeSkin(int carID, int playerCarIdx) {
		try {
			myCurrentSkins.remove(carID + "xx" + playerCarIdx);
			mySkins.remove(carID * 100000 + playerCarIdx);
			removeColorSettings(carID, playerCarIdx);
			saveSkins();
		} catch (Exception ex) {
		}
	}

	/**
	 * Serialises to memory first and only then writes the whole byte array to the file; any
	 * exception is swallowed, leaving the file as it was or partly written.
	 */
	public void saveSkins() {
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(2048);
			saveSkins(new DataOutputStream(byteArrayOutputStream));
			byte[] dataInBytes = byteArrayOutputStream.toByteArray();
			IOHelper.safeClose(byteArrayOutputStream);

			FileOutputStream fos = App.get(FileStreamProvider.class).openFileOutput(fileName);
			try {
				fos.write(dataInBytes);
			} finally {
				IOHelper.safeClose(fos);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Layout: an int count, then per car an int key, an int count and that many UTF names; an int
	 * count of UTF key/value pairs for current skins; the boolean flag; an int count, then per
	 * colour a UTF key followed by ColorSettings.save. loadSkins must read in this same order.
	 */
	private void saveSkins(DataOutputStream out) {
		try {
			out.writeInt(mySkins.size()); // количество записей в мапе с
											// купленными скинами (число автомобилей)
			for (Integer i : mySkins.keySet()) { // перебираем их ( skinID =
													// car id*100000 + owner car
													// idx), list - купленные
													// скины для этих моделей
				ArrayList<String> list = mySkins.get(i); // список купленных
															// скинов
				out.writeInt(i); // записываем id ( skinID = car id*100000 +
									// owner car idx)
				out.writeInt(list.size()); // количество купленных скинов для
											// автомобиля
				for (String str : list) { // перебираем спиок скинов, записываем
											// их в поток
					out.writeUTF(str);
				}
			}
			out.writeInt(myCurrentSkins.size()); // записываем число записей в
													// мапе с текущими скинами
													// игроков
			for (String keys : myCurrentSkins.keySet()) {
				String carID_ownerID = myCurrentSkins.get(keys); // в свойствах
																	// (key)
																	// прописаны
																	// carID +
																	// "xx" +
																	// playerCarIdx
				// в map мы записываем "default" если скин дефолтный или название скина
				out.writeUTF(keys);
				out.writeUTF(carID_ownerID);
			}
			out.writeBoolean(isSaveChanged);

			// writing colors:
			out.writeInt(colorSettings.size());
			for (String key : colorSettings.keySet()) {
				ColorSettings color = colorSettings.get(key);

				out.writeUTF(key);

				color.save(out);
			}
		} catch (IOException ex) {
		}

	}

	/**
	 * The whole file is read into memory using available() as its size. A missing or unreadable
	 * file is caught, and afterLoad still runs so cars get set up.
	 */
	public void loadSkins() {
		try {
			FileInputStream fis = App.get(FileStreamProvider.class).openFileInput(fileName);
			byte[] dataInBytes;
			try {
				int size = fis.available();
				dataInBytes = new byte[size];
				fis.read(dataInBytes);
			} finally {
				IOHelper.safeClose(fis);
			}

			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(dataInBytes));
			loadSkins(dis);
			IOHelper.safeClose(dis);
		} catch (Exception e) {
			// no save, start from the beginning
		}
		afterLoad();
	}

	/**
	 * When the flag is false, each bought-list key is taken as a car type, and every skin is
	 * rebought for each owned car of that type. Key 44 with ["police"] and owned cars of type 44
	 * at indexes 0 and 2 becomes 4400000 and 4400002, then key 44 is removed.
	 */
	private void afterLoad() {
		ViewListener viewListener = App.get(ViewListener.class);
		// перезаписываем скины, если у нас была старая система и до этого
		// записи шли ownerID=0 или = курам на смех
		if (!isSaveChanged) {
			ArrayList<Integer> removedList = new ArrayList<Integer>();

			// Set before buySkin runs, since each buySkin call saves through setSkin, and those
			// saves must already record the new keying.
			isSaveChanged = true;

			// iterate over a copy: buySkin adds new keys to mySkins
			for (Integer carID : new ArrayList<Integer>(mySkins.keySet())) {
				removedList.add(carID);
				ArrayList<String> skins = mySkins.get(carID);
				for (PlayerCarSetting setting : App.get(PlayerDataHolder.class).getVar().getPlayerCars()) {
					if (setting.getCarType() == carID) {
						for (String skin : skins) {
							buySkin(carID, setting.getIdx(), skin);
						}
					}
				}
			}
			for (Integer carID : removedList) {
				mySkins.remove(carID);
			}

			isSaveChanged = true;

			saveSkins();
		}
		// Runs whether or not migration happened, so each car picks up its loaded skin and
		// colours.
		setupSkins(viewListener);
	}

	/**
	 * For every player car, looks up the recorded skin (null for default), applies that skin's
	 * stored colours if any, and sets the skin name.
	 */
	public void setupSkins(ViewListener viewListener) {
		for (PlayerCarSetting setting : App.get(PlayerDataHolder.class).getVar().getPlayerCars()) {
			String skinName = getCurrentSkin(setting.getCarType(), setting.getIdx());
			ColorSettings skinColors = getColorSetting(setting.getCarType(), setting.getIdx(), skinName);
			if (skinColors != null) {
				setting.setColorSettings(skinColors);
			}
			setting.setSkinName(skinName);
		}
	}

	/**
	 * Reads bought skins, current skins and colors from the stream.
	 *
	 * @param in
	 */
	private void loadSkins(DataInputStream in) {
		// If the stream fails before both skin maps are read, the catch sets the flag to true so
		// afterLoad does not rekey partial data. A stream ending just after the current-skin map
		// leaves the flag false, so rekeying runs.
		boolean skinsRead = false;
		try {
			int ss = in.readInt();
			for (int i = 0; i < ss; ++i) {
				int id = in.readInt();
				int max = in.readInt();
				ArrayList<String> skins = new ArrayList<String>();
				for (int j = 0; j < max; ++j) {
					skins.add(in.readUTF());
				}
				mySkins.put(id, skins);
			}
			ss = in.readInt();
			for (int i = 0; i < ss; ++i) {
				String id = in.readUTF();
				String skin = in.readUTF();
				myCurrentSkins.put(id, skin);
			}
			skinsRead = true;

			isSaveChanged = in.readBoolean();

			// reading colors:
			int colorsSize = in.readInt();
			for (int i = 0; i < colorsSize; ++i) {
				String key = in.readUTF();

				// Each entry starts from the default setting before load overwrites it from the
				// stream.
				ColorSettings color = ColorSettings.getDefaultColorSetting();
				color.load(in);

				colorSettings.put(key, color);
			}
		} catch (IOException ex) {
			if (!skinsRead) {
				isSaveChanged = true;
			}
		}
	}

	@Override
	public void load(SerializeDataInput sdi) {
		// Serializer input is read with the same layout as the file.
		loadSkins(sdi);
	}

	@Override
	public void save(SerializeDataOutput sdo) {
		saveSkins(sdo);
	}

	@Override
	public void clear() {
		// Deletes the save file and empties all three maps; the flag returns to false, so an empty
		// load counts as needing migration.
		App.get(FileStreamProvider.class).deleteFile(fileName);
		Util.clear(colorSettings, mySkins, myCurrentSkins);
		isSaveChanged = false;
	}

	@Override
	public void save() {
		saveSkins();
	}

	/**
	 * The single file used by saveSkins, loadSkins and clear.
	 */
	private final String fileName = "skins.dat";

	/**
	 * Nothing happens on setup; state is restored through loadSkins.
	 */
	@Override
	public void setup() {
	}
}

/*
 * Holds one player-owned car setup. It copies a Car's type, upgrades, gearing, nitro, body and rim
 * colours, name and skin, and adds a base price, per-slot default upgrade levels and best-time
 * statistics. getFullPrice adds to the base price the price of every upgrade level above the
 * default, and compareTo orders settings by that total. The nested mapping writes saveAll's
 * record, then the base price int, then the statistics, and reads them back in that order. cloneMe
 * copies field by field, using new upgrade points and a new default-level array.
 */
package com.telrilin.engine.game;

import cm.common.gdx.app.App;
import cm.common.serialize.SerializeDataInput;
import cm.common.serialize.SerializeDataOutput;
import cm.common.serialize.SerializeHelper;
import cm.common.util.impl.MixedInt;
import cm.graphics.Point;

import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.PersistenceApi;
import com.telrilin.engine.CarStatistic;
import com.telrilin.engine.ViewListener;
import com.telrilin.utils.ColorSettings;
import com.google.android.gms.common.annotation.KeepName;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Distinct car setup stored for player
 */
@KeepName
public class PlayerCarSetting extends CarSetting implements Comparable {
	/**
	 * Stays the placeholder until the Car constructor or a read overwrites it.
	 */
	public String carName = "My Car";
	/** basic price WITHOUT upgrades */
	private final MixedInt basePrice = new MixedInt();
	/** default upgrade level */
	private int[]defaultUpgradeLevels = new int[6];
	/** Car statistics for best 1/4 mile, 1/2 mile and 1 mile times and best speed */
	private final CarStatistic carStats = new CarStatistic();

	/**
	 * Set to false when built from a Car. saveAll and readAll carry it, and equals and hashCode
	 * include it.
	 */
	public boolean hasTuning = false;

	@Override
	public String toString() { return "\nPlayerCarSetting " + getIdx() + " " + carName + " " + carStats; }

	/**
	 * Combines the parent hash with the same fields equals compares, so settings that equals
	 * matches also hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((basePrice == null) ? 0 : basePrice.hashCode());
		result = prime * result + ((carName == null) ? 0 : carName.hashCode());
		result = prime * result + ((carStats != null) ? carStats.hashCode() : 0);
		result = prime * result + Arrays.hashCode(defaultUpgradeLevels);
		result = prime * result + (hasTuning ? 1231 : 1237);
		return result;
	}

	/**
	 * The parent's state is compared first, then base price, name, statistics, default levels and
	 * tuning flag.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj){return true;}
		if (!super.equals(obj)){return false;}
		if (getClass() != obj.getClass()){return false;}
		PlayerCarSetting other = (PlayerCarSetting)obj;
		if (basePrice == null) {
			if (other.basePrice != null){return false;}
		} else if (!basePrice.equals(other.basePrice)){return false;}
		if (carName == null) {
			if (other.carName != null){return false;}
		} else if (!carName.equals(other.carName)){return false;}
		if (carStats == null) {
			if (other.carStats != null){return false;}
		} else if (!carStats.equals(other.carStats)){return false;}
		if (!Arrays.equals(defaultUpgradeLevels, other.defaultUpgradeLevels)){return false;}
		if (hasTuning != other.hasTuning){return false;}
		return true;
	}

	public PlayerCarSetting() { }

	public PlayerCarSetting(Car car, int idx) {
		setCarType(car.getType());
		basePrice.setValue(car.getCarTotalPrice());
		setIdx(idx);
		// Clearing before addAll leaves the list holding only the car's upgrades.
		upgrades.clear();
		upgrades.addAll(car.getUpgrades());
		setFinalDrive(car.getFinalDrive());
		setTransmissionCopy(car.getTransmissionNumbers());
		defaultUpgradeLevels = car.getDefaultUpgradeArray();
		setNitroTime(car.getNitroDuration());
		setRed(car.getRedColor());
		setGreen(car.getGreenColor());
		setBlue(car.getBlueColor());
		setRimRed(car.getRimRedColor());
		setRimGreen(car.getRimGreenColor());
		setRimBlue(car.getRimBlueColor());
		carName = car.getShortDescription();
		hasTuning = false;
		setSkinName(car.getSkinName());
	}

	/**
	 * Returns the preloaded model car for this type. A base price of zero means the price and
	 * default levels were never filled, for example after the no-arg constructor, so both are
	 * taken from the model car then.
	 */
	public Car getBaseCar(ViewListener parent) {
		CarModelData carModelData = App.get(CarModelData.class);
		Car car = carModelData.getCarPreloaded(getCarType());
		if (basePrice.getValue() == 0) {
			basePrice.setValue(car.getCarTotalPrice());
			defaultUpgradeLevels = car.getDefaultUpgradeArray();
		}
		return car;
	}

	public int getPrice() { return App.get(CarModelData.class).getCar(getCarType()).getPrice(); }

	/**
	 * Each upgrade's slot for pricing is its list position, not the point's x. Levels above the
	 * slot's default are priced from the base price. Example: default 2 and installed level 4 add
	 * Upgrade.getPrice for levels 3 and 4. An installed level at or below the default adds
	 * nothing.
	 */
	public int getFullPrice() {
		int upgradesPrice = 0;
		for (int upgradePos = 0; upgradePos < upgrades.size(); upgradePos++) {
			Point currentUpgrade = upgrades.get(upgradePos);
			for (int j = 0; j <= currentUpgrade.y; j++) {
				// defaultUpgradeLevels needs an entry for every list position; otherwise this
				// throws ArrayIndexOutOfBoundsException.
				if (defaultUpgradeLevels[upgradePos] < j) {
					upgradesPrice += Upgrade.getPrice(basePrice.getValue(), upgradePos, j);
				}
			}
		}
		return upgradesPrice + basePrice.getValue();
	}

	/**
	 * Reads a signed count byte, then an x and y byte per upgrade, the same layout save uses. A
	 * count byte of 128 or more reads as negative and leaves the list empty.
	 */
	public void readUpgrades(DataInputStream stream) throws IOException {
		upgrades.clear();
		final int len = stream.readByte();
		for (int i = 0; i < len; i ++) {
			upgrades.add(new Point(stream.readByte(), stream.readByte()));
		}
	}

	/**
	 * ColorSettings' disk colours become the rim colours.
	 */
	public void setColorSettings(ColorSettings colorSettings) {
		this.setRed(colorSettings.red);
		this.setGreen(colorSettings.green);
		this.setBlue(colorSettings.blue);

		this.setRimRed(colorSettings.diskRed);
		this.setRimGreen(colorSettings.diskGreen);
		this.setRimBlue(colorSettings.diskBlue);
	}

	/**
	 * The order is fixed: basic record, tuning flag, transmission, body colours, rim colours.
	 * readAll must consume exactly this sequence, and any new field has to go into both at the
	 * same position.
	 */
	public void saveAll(SerializeDataOutput stream) throws IOException {
		save(stream);
		stream.writeBoolean(hasTuning);
		saveTransmission(stream);
		saveColors(stream);
		saveRimColors(stream);
	}

	public void readAll(SerializeDataInput stream) throws IOException {
		read(stream);
		hasTuning = stream.readBoolean();
		readTransmission(stream);
		readColors(stream);
		readRimColors(stream);
	}

	/**
	 * Layout: index byte, car type byte, name byte length as a short, the name's UTF-8 bytes, upgrade
	 * count byte, then x and y bytes per upgrade. Index, type, count and upgrade values keep only
	 * their low byte.
	 */
	private void save(DataOutputStream stream) throws IOException {
		stream.write((byte)getIdx());
		stream.write((byte)getCarType());
		// The length is the UTF-8 byte count, not the character count, so non-ASCII names read
		// back intact.
		byte[] nameBytes = carName.getBytes("UTF-8");
		stream.writeShort(nameBytes.length);
		stream.write(nameBytes);
		stream.write((byte)upgrades.size());
		for (Point p : upgrades) {
			stream.write((byte) p.x);
			stream.write((byte) p.y);
		}
	}

	private void read(DataInputStream stream) throws IOException {
		// readByte sign-extends, so index, type and upgrade values round-trip unchanged only
		// within -128..127. For example, 200 written comes back as -56.
		setIdx(stream.readByte());
		setCarType(stream.readByte());
		final int length = stream.readShort();
		byte[] bytes = new byte[length];
		stream.read(bytes, 0, length);
		carName = new String(bytes, "UTF-8");
		final int n = stream.readByte();
		// Cleared here because read can run on a setting that already holds upgrades.
		upgrades.clear();
		for (int i = 0; i < n; i ++) {
			upgrades.add(new Point(stream.readByte(), stream.readByte()));
		}
	}

	/**
	 * Always writes all three floats, NaN included, so readColors stays aligned.
	 */
	public void saveColors(DataOutputStream stream) throws IOException {
		stream.writeFloat(getRed());
		stream.writeFloat(getGreen());
		stream.writeFloat(getBlue());
	}

	/**
	 * Always writes all three floats, NaN included, so readRimColors stays aligned.
	 */
	public void saveRimColors(DataOutputStream stream) throws IOException {
		stream.writeFloat(getRimRed());
		stream.writeFloat(getRimGreen());
		stream.writeFloat(getRimBlue());
	}

	/**
	 * Consumes the red, green, blue floats in the order saveColors writes them.
	 */
	public void readColors(DataInputStream stream) throws IOException {
		setRed(stream.readFloat());
		setGreen(stream.readFloat());
		setBlue(stream.readFloat());
	}

	public void readRimColors(DataInputStream stream) throws IOException {
		setRimRed(stream.readFloat());
		setRimGreen(stream.readFloat());
		setRimBlue(stream.readFloat());
	}

	/**
	 * Upgrade points and the default-level array are rebuilt as new objects, so later edits to the
	 * clone's upgrades or levels leave this setting unchanged.
	 */
	@Override
	public PlayerCarSetting cloneMe() {
		PlayerCarSetting second = new PlayerCarSetting();
		second.setIdx(idx);
		second.hasTuning = hasTuning;
		second.setCarType(carType);
		second.setSlotIdx(slotIdx);

		for (Point p : upgrades) {
			second.upgrades.add(new Point(p.x, p.y));
		}
		second.setRed(red);
		second.setGreen(green);
		second.setBlue(blue);
		second.setRimRed(rimRed);
		second.setRimGreen(rimGreen);
		second.setRimBlue(rimBlue);
		second.setFinalDrive(finalDrive);
		second.setNitroTime(nitroTime);
		second.setTransmissionCopy(getTransmission());
		second.carName = this.carName;
		second.basePrice.setValue(this.basePrice.getValue());
		// With null default levels, the clone keeps the six-entry zero array from its own
		// constructor.
		if (defaultUpgradeLevels != null) {
			second.defaultUpgradeLevels = new int[this.defaultUpgradeLevels.length];
			for (int i = 0; i < defaultUpgradeLevels.length; i++) {
				second.defaultUpgradeLevels[i] = this.defaultUpgradeLevels[i];
			}
		}
		second.setSkinName(skinName);
		// Copies the four statistic values into the clone's own CarStatistic instead of sharing
		// the instance.
		second.setCarStats(getCarStats());

		return second;
	}

	public CarStatistic getCarStats() { return carStats; }

	/**
	 * Copies the 1/2, 1/4 and 1 mile bests and max speed into the existing final carStats object.
	 * Callers that already hold getCarStats' result see the new values.
	 */
	public void setCarStats(CarStatistic carStats) {
		this.carStats.setBest12Mile(carStats.getBest12Mile());
		this.carStats.setBest14Mile(carStats.getBest14Mile());
		this.carStats.setBest1Mile(carStats.getBest1Mile());
		this.carStats.setMaxSpeed(carStats.getMaxSpeed());
		System.out.println("CarStatisticsLoader.save() PlayerCarSetting.setCarStats() SET " + carStats);
	}

	/**
	 * Cheapest full price first. An argument that is not a PlayerCarSetting throws
	 * ClassCastException at the cast.
	 */
	@Override
	public int compareTo(Object o) {
		PlayerCarSetting setting = (PlayerCarSetting)o;
		return getFullPrice() - setting.getFullPrice();
	}

	static public SerializeHelper.ClassMapping<PlayerCarSetting> mapping = PersistenceApi.asTest(new PlayerCarSettingMapping());

	private static class PlayerCarSettingMapping extends SerializeHelper.ClassMapping<PlayerCarSetting> {
		public PlayerCarSettingMapping() {super(PlayerCarSetting.class);}

		/**
		 * Base price and statistics follow the saveAll record, and read below consumes them in the
		 * same order.
		 */
		@Override
		public void write(PlayerCarSetting data, SerializeDataOutput output) throws IOException {
			data.saveAll(output);
			output.writeInt(data.basePrice.getValue());
			CarStatistic.mapping.write(data.carStats, output);
		}

		@Override
		public PlayerCarSetting read(SerializeDataInput input) throws IOException {
			// defaultUpgradeLevels is not in the stream, so a read setting keeps the constructor's
			// six zero entries.
			PlayerCarSetting setting = new PlayerCarSetting();
			setting.readAll(input);
			setting.basePrice.setValue(input.readInt());
			// Fills the existing carStats in place, since the field is final.
			CarStatistic.CarStatisticMapping.readData(input, setting.carStats);
			return setting;
		}
	}
}

/*
 * Holds one car's configuration: type, slot and index bytes, body and rim colours, upgrade levels
 * stored as points, final drive, nitro time, transmission numbers, skin name and an extra engine
 * efficiency value. cloneMe and getPlayerCarSetting build new objects with fresh upgrade points
 * and a fresh transmission array, so later upgrade, downgrade or array edits on a copy leave the
 * source unchanged. The nested mapping writes and reads fields in one fixed order and hands the
 * final drive, nitro time and transmission block to saveTransmission and readTransmission. The
 * reader and writer must therefore change together. The mapping, equals and hashCode leave
 * additionEngineEfficiency out, so it lives only in memory.
 */
package com.telrilin.engine.game;

import cm.common.serialize.SerializeDataInput;
import cm.common.serialize.SerializeDataOutput;
import cm.common.serialize.SerializeHelper;
import cm.common.util.array.ArrayUtils;
import cm.graphics.Point;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/** serialize */
public class CarSetting {
	/**
	 * Shared mapping instance; CarSettingMapping below defines the byte layout.
	 */
	public static final SerializeHelper.ClassMapping mapping = new CarSettingMapping();

	public float getAdditionEngineEfficiency() {
		return additionEngineEfficiency;
	}

	public void setAdditionEngineEfficiency(float additionEngineEfficiency) {
		this.additionEngineEfficiency = additionEngineEfficiency;
	}

	/**
	 * Null means no values; readTransmission stores null whenever the stored count is zero or
	 * negative.
	 */
	protected float transmissionNumbers[];
	/**
	 * Stored as bytes, so setIdx and setSlotIdx narrow their int argument.
	 */
	protected byte idx;
	protected int carType;
	protected byte slotIdx;
	protected int nitroTime = 0;
	/**
	 * NaN until set, like the colour fields.
	 */
	protected float finalDrive = Float.NaN;

	/**
	 * NaN marks an unset colour; isPainted and isRimPainted look only at the red channels.
	 */
	protected float red = Float.NaN, green = Float.NaN, blue = Float.NaN;
	protected float rimRed = Float.NaN, rimGreen = Float.NaN, rimBlue = Float.NaN;
	/** upgrade points: x is the upgrade index, y its level */
	public final ArrayList<Point> upgrades = new ArrayList<Point>();
	private float additionEngineEfficiency = 0;

	protected String skinName = null;

	public CarSetting() {
	}

	/**
	 * Each array slot becomes a point with x set to its position, e.g. {1, 3} gives (0,1) and
	 * (1,3).
	 */
	public CarSetting(int carType, int upgrades_[]) {
		setCarType(carType);

		for (int i = 0, n = upgrades_.length; i < n; i++) {
			this.upgrades.add(new Point(i, upgrades_[i]));
		}
	}


	public CarSetting cloneMe() {
		// The skin name string is shared, which is harmless for an immutable String; everything
		// mutable is copied.
		CarSetting clone = new CarSetting();
		clone.setIdx(getIdx());
		clone.setCarType(getCarType());
		clone.setSlotIdx(getSlotIdx());
		for (Point p : upgrades) {
			clone.upgrades.add(new Point(p.x, p.y));
		}
		clone.setRed(getRed());
		clone.setGreen(getGreen());
		clone.setBlue(getBlue());
		clone.setRimRed(getRimRed());
		clone.setRimGreen(getRimGreen());
		clone.setRimBlue(getRimBlue());
		clone.setFinalDrive(getFinalDrive());
		clone.setNitroTime(getNitroTime());
		if (transmissionNumbers != null) {
			clone.transmissionNumbers = new float[transmissionNumbers.length];
			for (int i = 0; i < transmissionNumbers.length; i++) {
				clone.transmissionNumbers[i] = transmissionNumbers[i];
			}
		}
		clone.setSkinName(skinName);
		clone.setAdditionEngineEfficiency(additionEngineEfficiency);
		return clone;
	}

	/* convert to playerCartSetting */
	public PlayerCarSetting getPlayerCarSetting() {
		// Same field copy as cloneMe, but into a PlayerCarSetting; additionEngineEfficiency is not
		// carried over.
		PlayerCarSetting clone = new PlayerCarSetting();

		clone.setIdx(getIdx());
		clone.setCarType(getCarType());
		clone.setSlotIdx(getSlotIdx());
		for (Point p : upgrades) {
			clone.upgrades.add(new Point(p.x, p.y));
		}
		clone.setRed(getRed());
		clone.setGreen(getGreen());
		clone.setBlue(getBlue());
		clone.setRimRed(getRimRed());
		clone.setRimGreen(getRimGreen());
		clone.setRimBlue(getRimBlue());
		clone.setFinalDrive(getFinalDrive());
		clone.setNitroTime(getNitroTime());
		if (transmissionNumbers != null) {
			clone.transmissionNumbers = new float[transmissionNumbers.length];
			for (int i = 0; i < transmissionNumbers.length; i++) {
				clone.transmissionNumbers[i] = transmissionNumbers[i];
			}
		}
		clone.setSkinName(skinName);
		return clone;
	}
	
	@Override
	public String toString() {
		return "CarSetting [upgrades=" + upgrades + ", transmissionNumbers=" + Arrays.toString(transmissionNumbers) + ", idx=" + idx
				+ ", carType=" + carType + ", slotIdx=" + slotIdx + ", nitroTime=" + nitroTime + ", finalDrive=" + finalDrive
				+ ", red=" + red + ", green=" + green + ", blue=" + blue + ", rimRed=" + rimRed + ", rimGreen=" + rimGreen
				+ ", rimBlue=" + rimBlue + ", skinName=" + skinName + "]";
	}

	@Override
	public int hashCode() {
		// Floats are hashed by their bit pattern, matching equals, so two unset NaN colours give
		// equal hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result + Float.floatToIntBits(getBlue());
		result = prime * result + getCarType();
		result = prime * result + Float.floatToIntBits(getFinalDrive());
		result = prime * result + Float.floatToIntBits(getGreen());
		result = prime * result + getIdx();
		result = prime * result + getNitroTime();
		result = prime * result + Float.floatToIntBits(getRed());
		result = prime * result + Float.floatToIntBits(getRimBlue());
		result = prime * result + Float.floatToIntBits(getRimGreen());
		result = prime * result + Float.floatToIntBits(getRimRed());
		result = prime * result + ((skinName == null) ? 0 : skinName.hashCode());
		result = prime * result + getSlotIdx();
		result = prime * result + Arrays.hashCode(transmissionNumbers);
		result = prime * result + ((upgrades == null) ? 0 : upgrades.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a PlayerCarSetting from getPlayerCarSetting never equals the
		// CarSetting it came from.
		if (getClass() != obj.getClass())
			return false;
		CarSetting other = (CarSetting) obj;
		// Comparing bit patterns makes NaN equal to NaN, so two unpainted cars can be equal, while
		// 0.0f and -0.0f differ.
		if (Float.floatToIntBits(getBlue()) != Float.floatToIntBits(other.getBlue()))
			return false;
		if (getCarType() != other.getCarType())
			return false;
		if (Float.floatToIntBits(getFinalDrive()) != Float.floatToIntBits(other.getFinalDrive()))
			return false;
		if (Float.floatToIntBits(getGreen()) != Float.floatToIntBits(other.getGreen()))
			return false;
		if (getIdx() != other.getIdx())
			return false;
		if (getNitroTime() != other.getNitroTime())
			return false;
		if (Float.floatToIntBits(getRed()) != Float.floatToIntBits(other.getRed()))
			return false;
		if (Float.floatToIntBits(getRimBlue()) != Float.floatToIntBits(other.getRimBlue()))
			return false;
		if (Float.floatToIntBits(getRimGreen()) != Float.floatToIntBits(other.getRimGreen()))
			return false;
		if (Float.floatToIntBits(getRimRed()) != Float.floatToIntBits(other.getRimRed()))
			return false;
		if (skinName == null) {
			if (other.skinName != null)
				return false;
		} else if (!skinName.equals(other.skinName))
			return false;
		if (getSlotIdx() != other.getSlotIdx())
			return false;
		if (!Arrays.equals(transmissionNumbers, other.transmissionNumbers))
			return false;
		if (upgrades == null) {
			if (other.upgrades != null)
				return false;
		} else if (!upgrades.equals(other.upgrades))
			return false;
		return true;
	}

	/** get value of all upgrades */
	public int[] getUpgradeLevels() {
		// Six fixed slots: an index outside 0..5 throws, missing indices stay 0, and for a
		// repeated index the last point wins, e.g. (0,2),(3,4) gives {2,0,0,4,0,0}.
		int[] array = new int[6];

		for (Point p : upgrades) {
			array[p.x] = p.y;
		}
		return array;
	}

	public int getUpgradeCount() {
		// Counts levels above 1, e.g. levels 1, 3 and 2 give 0 + 2 + 1 = 3; a level of 0 subtracts
		// one.
		int count = 0;
		for (Point p : upgrades) {
			count += p.y - 1;
		}
		return count;
	}

	/** up upgrade by index */
	public void upgrade(int index) {
		// Only the first point with a matching index changes; an unknown index changes nothing and
		// no upper limit is enforced.
		for (Point p : upgrades) {
			if (p.x == index) {
				p.y++;
				break;
			}
		}
	}

	/**
	 * Same lookup as upgrade with no lower limit, so a level can drop below zero.
	 */
	public void downgrade(int index) {
		for (Point p : upgrades) {
			if (p.x == index) {
				p.y--;
				break;
			}
		}
	}

	/** read the transmission from input */
	public void readTransmission(SerializeDataInput input) throws IOException {
		// Reads in the order saveTransmission writes: final drive, nitro time, a signed byte
		// count, then that many floats.
		setFinalDrive(input.readFloat());
		setNitroTime(input.readInt());
		int n = input.readByte();
		// Zero or negative counts both come back as a null array.
		if (n <= 0) {
			transmissionNumbers = null;
		} else {
			transmissionNumbers = new float[n];
			for (int i = 0; i < n; i++) {
				transmissionNumbers[i] = input.readFloat();
			}
		}
	}

	/** save the transmission */
	public void saveTransmission(SerializeDataOutput output) throws IOException {
		output.writeFloat(getFinalDrive());
		output.writeInt(getNitroTime());
		// An empty array and null both write a zero count, so an empty array reads back as null.
		output.writeByte(transmissionNumbers == null ? 0 : (byte) transmissionNumbers.length);
		if (transmissionNumbers != null) {
			for (float f : transmissionNumbers) {
				output.writeFloat(f);
			}
		}
	}

	/**
	 * A car counts as painted when its red channel is set (not NaN).
	 */
	public boolean isPainted() {
		return !Float.isNaN(getRed());
	}

	public boolean isRimPainted() {
		// Only the red rim channel decides, as isPainted does for the body.
		return !Float.isNaN(getRimRed());
	}

	public float getGreenColor() {
		return getGreen();
	}

	public float getBlueColor() {
		return getBlue();
	}

	public float getRedColor() {
		return getRed();
	}

	public String getSkinName() {
		return skinName;
	}

	public void setSkinName(String skinName) {
		this.skinName = skinName;
	}

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		// The byte cast wraps values outside -128..127, e.g. setIdx(200) makes getIdx() return
		// -56.
		this.idx = (byte) idx;
	}

	public int getCarType() {
		return carType;
	}

	public void setCarType(int carType) {
		this.carType = carType;
	}

	public int getSlotIdx() {
		return slotIdx;
	}

	public void setSlotIdx(int slotIdx) {
		// Same byte narrowing as setIdx.
		this.slotIdx = (byte) slotIdx;
	}

	public float getFinalDrive() {
		return finalDrive;
	}

	public void setFinalDrive(float finalDrive) {
		this.finalDrive = finalDrive;
	}

	public int getNitroTime() {
		return nitroTime;
	}

	public void setNitroTime(int nitroTime) {
		this.nitroTime = nitroTime;
	}

	public float getRed() {
		return red;
	}

	public void setRed(float red) {
		this.red = red;
	}

	public float getGreen() {
		return green;
	}

	public void setGreen(float green) {
		this.green = green;
	}

	public float getBlue() {
		return blue;
	}

	public void setBlue(float blue) {
		this.blue = blue;
	}

	public float getRimRed() {
		return rimRed;
	}

	public void setRimRed(float rimRed) {
		this.rimRed = rimRed;
	}

	public float getRimGreen() {
		return rimGreen;
	}

	public void setRimGreen(float rimGreen) {
		this.rimGreen = rimGreen;
	}

	public float getRimBlue() {
		return rimBlue;
	}

	public void setRimBlue(float rimBlue) {
		this.rimBlue = rimBlue;
	}

	public float[] getTransmission() {
		return transmissionNumbers;
	}

	public void setTransmission(float[] transmission) {
		// Keeps the caller's array, so later edits to it show up here; setTransmissionCopy avoids
		// that.
		this.transmissionNumbers = transmission;
	}

	public void setTransmissionCopy(float[] transmission) {
		// Copies the array so later edits to the caller's array do not reach this object; null
		// stays null.
		this.transmissionNumbers = transmission == null ? null : ArrayUtils.copy(transmission);
	}

	public static void main(String[] args) {
	}

	/**
	 * Writes and reads the class data in a fixed field order.
	 */
	private static class CarSettingMapping extends SerializeHelper.ClassMapping<CarSetting> {
		public CarSettingMapping() {
			super(CarSetting.class);
		}

		@Override
		public void write(CarSetting object, SerializeDataOutput output) throws IOException {
			// Field order here must match read exactly: skin, type, slot, index, six colours,
			// upgrades, then the transmission block.
			output.writeObject(object.skinName);
			output.writeInt(object.getCarType());
			// Slot is written before index; swapping these two lines without changing read would
			// swap the values on load.
			output.writeByte((byte) object.getSlotIdx());
			output.writeByte((byte) object.getIdx());
			output.writeFloat(object.red);
			output.writeFloat(object.green);
			output.writeFloat(object.blue);
			output.writeFloat(object.rimRed);
			output.writeFloat(object.rimGreen);
			output.writeFloat(object.rimBlue);
			output.writeList(object.upgrades);
			object.saveTransmission(output);
		}

		@Override
		public CarSetting read(SerializeDataInput input) throws IOException {
			CarSetting object = new CarSetting();
			object.skinName = (String) input.readObject();
			object.setCarType(input.readInt());
			// readByte is signed, and the setter keeps that signed byte value.
			object.setSlotIdx(input.readByte());
			object.setIdx(input.readByte());
			// Colours are assigned directly, so NaN values written for an unpainted car come back
			// as NaN.
			object.red = input.readFloat();
			object.green = input.readFloat();
			object.blue = input.readFloat();
			object.rimRed = input.readFloat();
			object.rimGreen = input.readFloat();
			object.rimBlue = input.readFloat();
			object.upgrades.clear();
			input.readList(object.upgrades);
			// The transmission block comes last, mirroring saveTransmission at the end of write.
			object.readTransmission(input);
			return object;
		}
	}
}

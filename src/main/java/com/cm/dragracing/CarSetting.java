/*
 * Holds one car's saved setup: an index, upgrade id and level pairs, optional gearing and nitro
 * timing, and an optional paint colour, with NaN marking unset values. Upgrades, transmission and
 * colours each have their own save and read methods, and each pair must agree on field order.
 * cloneMe gives an independent deep copy for editing.
 */
package com.cm.dragracing;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CarSetting {

	/**
	 * NaN in red marks the car as unpainted; isPainted and saveColors test only red.
	 */
	public CarSetting() {
		nitroTime = 0;

		red = Float.NaN;
		green = Float.NaN;
		blue = Float.NaN;

	}

	public CarSetting(int idx, int upgradeLevel) {
		this();
		this.idx = idx;
		for (int i = 0; i < DR_Utils.UPGRADE_TYPE_AMOUNT; ++i)
			upgrades.add(new Point(i, upgradeLevel));

	}

	public CarSetting(int idx, int[] upgradeLevelsTmp) {
		this();
		this.idx = idx;
		for (int i = 0; i < upgradeLevelsTmp.length; ++i)
			upgrades.add(new Point(i, upgradeLevelsTmp[i]));
	}

	public CarSetting(int idx, ArrayList<Point> upgrades) {
		this();
		this.idx = idx;
		// Keeps the caller's list itself, so later changes through either reference affect both.
		this.upgrades = upgrades;
	}

	public CarSetting(int idx, ArrayList<Point> upgrades, float finalDrive, float[] transmissionNumbers) {
		this();
		this.idx = idx;
		this.upgrades = upgrades;
		this.finalDrive = finalDrive;
		this.transmissionNumbers = transmissionNumbers;
	}

	int idx;
	int slotIdx;
	ArrayList<Point> upgrades = new ArrayList<Point>();

	float finalDrive = Float.NaN;
	float[] transmissionNumbers = null;
	int nitroTime;
	float red, green, blue;

	public CarSetting cloneMe() {
		CarSetting cs = new CarSetting();
		cs.idx = idx;
		cs.slotIdx = slotIdx;
		for (Point p : upgrades)
			cs.upgrades.add(new Point(p.x, p.y));
		cs.red = red;
		cs.green = green;
		cs.blue = blue;
		cs.finalDrive = finalDrive;
		cs.nitroTime = nitroTime;
		if (transmissionNumbers != null) {
			cs.transmissionNumbers = new float[transmissionNumbers.length];
			for (int i = 0; i < transmissionNumbers.length; ++i)
				cs.transmissionNumbers[i] = transmissionNumbers[i];
		}
		return cs;
	}

	public int[] getUpgradeLevels() {
		// Upgrade ids index a six-slot array, so ids must lie in 0..5; ids missing from the list
		// stay at level 0.
		int[] ret = new int[6];
		for (Point p : upgrades)
			ret[p.x] = p.y;
		return ret;
	}

	public void upgrade(int upgradeId) {
		// Changes only the first entry with a matching id and applies no level bounds; an absent
		// id does nothing.
		for (Point p : upgrades)
			if (p.x == upgradeId) {
				++p.y;
				break;
			}
	}

	public void downgrade(int upgradeId) {
		for (Point p : upgrades)
			if (p.x == upgradeId) {
				--p.y;
				break;
			}
	}

	/**
	 * Reads only the fields that saveTransmission writes after its index byte, so the stream must
	 * already be past that byte.
	 */
	public void readTransmission(DataInputStream dis) throws IOException {
		finalDrive = dis.readFloat();
		nitroTime = dis.readInt();
		byte n = dis.readByte();
		transmissionNumbers = new float[n];
		for (int i = 0; i < n; ++i)
			transmissionNumbers[i] = dis.readFloat();
	}

	public void saveTransmission(DataOutputStream dos) throws IOException {
		// Writes nothing unless both gearing values are set, so a missing record means no custom
		// transmission.
		if (Float.isNaN(finalDrive))
			return;
		if (transmissionNumbers == null)
			return;
		dos.write((byte) idx);
		dos.writeFloat(finalDrive);
		dos.writeInt(nitroTime);
		dos.writeByte((byte) transmissionNumbers.length);
		for (float f : transmissionNumbers)
			dos.writeFloat(f);
	}

	public void saveColors(DataOutputStream dos) throws IOException {
		if (Float.isNaN(red))
			return;
		dos.write((byte) idx);
		dos.writeFloat(red);
		dos.writeFloat(green);
		dos.writeFloat(blue);
	}

	public void readColors(DataInputStream dis) throws IOException {
		red = dis.readFloat();
		green = dis.readFloat();
		blue = dis.readFloat();
	}

	public void save(DataOutputStream dos) throws IOException {
		// Each value is cast to a byte and read back with readByte, so it round-trips only within
		// -128..127; for example idx 200 comes back as -56.
		dos.write((byte) idx);
		dos.write((byte) upgrades.size());
		for (Point p : upgrades) {
			dos.write((byte) p.x);
			dos.write((byte) p.y);
		}
	}

	public void read(DataInputStream dis) throws IOException {
		idx = dis.readByte();
		byte n = dis.readByte();
		upgrades.clear();
		for (int j = 0; j < n; ++j)
			upgrades.add(new Point(dis.readByte(), dis.readByte()));
	}

	public boolean isPainted() {
		return !Float.isNaN(red);
	}

}

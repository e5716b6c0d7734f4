/*
 * Records one race result: level, whether the distance is 400, time and an opaque byte payload. It
 * has a binary save/read pair and a key that packs level and distance together.
 */
package com.telrilin.engine.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RaceResult {
	public int level = 0;
	public boolean distance400 = true;
	public int time = 0;
	public byte[] data = null;

	private RaceResult() {}

	public RaceResult(int level, boolean distance400, int time, byte[] data) {
		super();
		this.level = level;
		this.distance400 = distance400;
		this.time = time;
		this.data = data;
	}

	public int getHash() { return getHash(level, distance400); }

	/**
	 * The level is written as one byte and read back sign-extended. The length is read unsigned,
	 * so payloads up to 65535 bytes round-trip.
	 */
	public void save(DataOutputStream stream) throws IOException {
		stream.writeByte(level);
		stream.writeBoolean(distance400);
		stream.writeInt(time);
		stream.writeShort(data.length);
		stream.write(data);
	}

	public static RaceResult read(DataInputStream stream) throws IOException {
		RaceResult result = new RaceResult();
		result.readMe(stream);
		return result;
	}

	private void readMe(DataInputStream stream) throws IOException {
		level = stream.readByte();
		distance400 = stream.readBoolean();
		time = stream.readInt();
		int len = stream.readUnsignedShort();
		data = new byte[len];
		stream.readFully(data);
	}

	/**
	 * Packs level and distance into one int. Example: level 3 gives 6 for 400 and 7 otherwise, so
	 * keys don't collide for non-negative levels.
	 */
	public static int getHash(int level, boolean distance400) {
		int d = distance400 ?0 :1;
		return level * 2 + d;
	}
}

/*
 * Holds a body colour and a rim colour as float RGB triples and writes them to or reads them from
 * a binary data stream. Values come from the six-float constructor or from a PlayerCarSetting's
 * colour and rim getters.
 */
package com.telrilin.utils;

import com.telrilin.engine.game.PlayerCarSetting;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ColorSettings {
	public float red, green, blue;
	/**
	 * These are the rim colour, filled from the car setting's rim getters.
	 */
	public float diskRed, diskGreen, diskBlue;
	
	public ColorSettings(float red, float green, float blue, float diskRed,
			float diskGreen, float diskBlue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.diskRed = diskRed;
		this.diskGreen = diskGreen;
		this.diskBlue = diskBlue;
	}
	
	public ColorSettings(PlayerCarSetting carSetting) {
		this.red = carSetting.getRedColor();
		this.green = carSetting.getGreenColor();
		this.blue = carSetting.getBlueColor();
		
		this.diskRed = carSetting.getRimRed();
		this.diskGreen = carSetting.getRimGreen();
		this.diskBlue = carSetting.getRimBlue();
	}
	
	public void save(DataOutputStream stream) throws IOException {
		stream.writeFloat(red);
		stream.writeFloat(green);
		stream.writeFloat(blue);
		
		stream.writeFloat(diskRed);
		stream.writeFloat(diskGreen);
		stream.writeFloat(diskBlue);
	}
	/**
	 * Reads six floats in the same order that save writes them: body red, green and blue, then the
	 * rim channels. A stream that ends early throws EOFException.
	 */
	public void load(DataInputStream stream) throws IOException {		
		red = stream.readFloat();
		green = stream.readFloat();
		blue = stream.readFloat();
		
		diskRed = stream.readFloat();
		diskGreen = stream.readFloat();
		diskBlue = stream.readFloat();
	}
	
	static public ColorSettings getDefaultColorSetting()	{
		// Sets all six channels to 1.
		return new ColorSettings( 1, 1, 1, 1, 1, 1 );
	}
}

/*
 * Holds one career race: its rewards, distance and the opponent's car setting. load parses classic
 * records, and load4x4 parses 4x4 records and turns their packed colours into CarSetting tints.
 * save4x4 writes fields back in the order load4x4 reads them, and fixCareer4x4Balance rebuilds a
 * 4x4 opponent's upgrades toward a price target. The static little-endian int helpers are shared
 * with Career for the 4x4 file's count headers.
 */
package com.telrilin.engine.game;

import android.util.Log;

import cm.common.gdx.app.App;
import cm.graphics.Point;

import com.telrilin.DragRacing.api.CarModelData;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CarreerRaceData {
	public int distance;
	public int cashReward = 0;
	public int respectReward = 0;
	public CarSetting settings;

	
	/**
	 * Raw 4x4 record fields kept so that save4x4 can write them back unchanged; colours are packed
	 * with red in the top byte.
	 */
	int id;
	int truckId;
	int truckBodyColor;
	int truckRimColor;

	@Override
	public String toString() {
		return "CarreerRaceData [distance=" + distance + ", cashReward="
				+ cashReward + ", respectReward=" + respectReward;
	}
	
	/**
	 * Writes the low byte first, e.g. 0x01020304 becomes bytes 04 03 02 01, which is the reverse
	 * of DataOutputStream.writeInt.
	 */
	public static void writeInt(final DataOutputStream dataOutputStream, int intValue) throws IOException  {
		dataOutputStream.write((intValue >>> 0) & 0xFF);
		dataOutputStream.write((intValue >>> 8) & 0xFF);
		dataOutputStream.write((intValue >>> 16) & 0xFF);
		dataOutputStream.write((intValue >>> 24) & 0xFF);
	}
	
	/**
	 * Inverse of writeInt. Bytes are masked before shifting so sign bits don't spill, and the top
	 * byte can still produce a negative int. readByte throws EOFException at the end of the
	 * stream.
	 */
	public static int readInt(final DataInputStream dataInputStream) throws IOException  {
		int ch1 = dataInputStream.readByte() & 0xFF;
		int ch2 = (dataInputStream.readByte() & 0xFF) << 8;
		int ch3 = (dataInputStream.readByte() & 0xFF) << 16;
		int ch4 = (dataInputStream.readByte() & 0xFF) << 24;
		return (ch1 + ch2 + ch3 + ch4);
	}
	
	/**
	 * Reads two bytes, low byte first, giving 0 to 65535 with no sign extension.
	 */
	public static int readShort(final DataInputStream dataInputStream) throws IOException  {

		int ch1 = dataInputStream.readByte() & 0xFF;
		int ch2 = (dataInputStream.readByte() & 0xFF) << 8;
		return (ch1 + ch2);
	}
	
	// reads a little-endian float
	private float readFloat(final DataInputStream dataInputStream) throws IOException {
		// The byte order is reversed so that DataInputStream's big-endian readFloat decodes the
		// IEEE 754 value.
		byte[] bytes = new byte[4];
		dataInputStream.readFully(bytes);
		byte[] data = new byte[4];
		data[0] = bytes[3];
		data[1] = bytes[2];
		data[2] = bytes[1];
		data[3] = bytes[0];
		return new DataInputStream(new ByteArrayInputStream(data)).readFloat();
	}
	
	
	/**
	 * Classic record layout: cash, respect and distance as ints; car type as one signed byte; an
	 * upgrade count and that many key/value int pairs; final drive as a float; nitro time as an
	 * int; then a gear count and that many floats. A gear count of zero or less leaves the
	 * transmission as CarSetting sets it. Exceptions propagate to Career.load.
	 */
	public void load(final DataInputStream dataInputStream) throws IOException {
		
		cashReward = readInt(dataInputStream);
		respectReward = readInt(dataInputStream);
		distance = readInt(dataInputStream);
		settings = new CarSetting();
		settings.setCarType(dataInputStream.readByte());
		int sizeUpgrade = readInt(dataInputStream);
		for (int i = 0; i < sizeUpgrade; i++) {
			final int keyUpgrade = readInt(dataInputStream);
			final int valueUpgrade = readInt(dataInputStream);
			settings.upgrades.add(new Point(keyUpgrade, valueUpgrade));
		}
		settings.setFinalDrive(readFloat(dataInputStream));
		settings.setNitroTime(readInt(dataInputStream));
		final int sizeTransmission = readInt(dataInputStream);
		if (sizeTransmission > 0) {
			final float[] transmission = new float[sizeTransmission];
			for (int i = 0; i < transmission.length; i++) {
				transmission[i] = readFloat(dataInputStream);
			}
			settings.setTransmission(transmission);
		}
	}
	
	/**
	 * 4x4 record layout: id, distance, truck id, an upgrade count with that many ints, then the
	 * body and rim colours, all little-endian ints. Rewards are not read here; Career sets them.
	 * Errors are printed, not thrown, so a short stream leaves later fields as they were and
	 * settings possibly unset.
	 */
	public void load4x4(final DataInputStream dataInputStream) {
		try {
			id = readInt(dataInputStream);
			distance = readInt(dataInputStream);
			truckId = readInt(dataInputStream);
			
			int size = readInt(dataInputStream);
	        int[] upgrades = new int[size];
	        for(int i=0; i<size; i++){
	        	upgrades[i] = readInt(dataInputStream);
	        }
	        
	        truckBodyColor = readInt(dataInputStream); // RRGGBBAA
	        truckRimColor = readInt(dataInputStream); // RRGGBBAA
			
	        // convert RRGGBBAA to car colors
			int carType = App.get(CarModelData.class).getTrackIDID(truckId);
			settings = new CarSetting(carType, upgrades);
		
	        int sourceB = truckBodyColor;
	        // The top three bytes become channels from 0 to 1 and the low byte is dropped; e.g.
	        // 0xFF8000FF gives red 1.0, green 128/255 ≈ 0.502 and blue 0. The 0xff mask removes
	        // the sign extension that >> adds on the top byte.
	        float red = ((sourceB >> 24) & 0xff) / 255f;
	        float green = ((sourceB >> 16) & 0xff) / 255f;
	        float blue = ((sourceB >>  8) & 0xff) / 255f;
	        settings.setRed(red);
	        settings.setGreen(green);
	        settings.setBlue(blue);
	        
	        int sourceR = truckRimColor;
	        float rimRed = ((sourceR >> 24) & 0xff) / 255f;
	        float rimGreen = ((sourceR >> 16) & 0xff) / 255f;
	        float rimBlue = ((sourceR >>  8) & 0xff) / 255f;
	        settings.setRimRed(rimRed);
	        settings.setRimGreen(rimGreen);
	        settings.setRimBlue(rimBlue);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Replaces the upgrade list with keys 0 to 5 at level 0, then raises levels toward a price
	 * target. The target lies between the value of this career level and that of the next one,
	 * capped at index 10. The fraction runs from 0.87 at stage 0 to 0.99 at stage 9, e.g. values
	 * 1000 and 2000 at stage 9 give 1990.
	 */
	public void fixCareer4x4Balance(int careerLevel, int stageId){
		settings.upgrades.clear();
		for (int i = 0; i <=5; i++) {//clear ->init
			settings.upgrades.add(new Point(i,0));
		}
		
		Car playerCar = App.get(CarModelData.class).getCarPreloaded(settings.getCarType());		
		int startBalance = Car.carLevels[careerLevel].getValue(); 
		int newBalance = Car.carLevels[Math.min(10, careerLevel+1)].getValue() - 0;
		int needBalance = (int)(startBalance+(newBalance-startBalance)*(0.87F+0.12F*((float)stageId/9))); // from 87% to 99%
		int maxLevel = 5;
		if (stageId==9){ //boss
			maxLevel = 6;
		}
		// Makes 6 passes, 7 for the boss, each raising every upgrade by one while the price,
		// re-read before each step, is below the target. The preloaded car's upgrade array is
		// raised alongside the setting.
		for (int k=0; k<=maxLevel; k++){
			for (int i = 0; i <=5; i++) {
				int price = playerCar.getCarTotalPrice();
				
				if (price<needBalance ){
					if (k<=maxLevel){
						int val = settings.upgrades.get(i).y+1;
						settings.upgrades.set(i, new Point(i,val));
						playerCar.getUpgradeArray()[i] += 1;
					}
				}
			}
		}
		if (stageId>=9){ //boss
			settings.setAdditionEngineEfficiency(0.1f);
		}
		// Nitro time is set to 3000 for every level and stage.
		settings.setNitroTime(3000);
		
	}
	 
	/**
	 * Writes fields in the order load4x4 reads them, taking upgrades from
	 * settings.getUpgradeLevels() and writing the colours back as they were read. Errors are only
	 * printed, so a failure can leave a partial record in the stream.
	 */
	public void save4x4(DataOutputStream dataOutputStream) {
		try {
			writeInt(dataOutputStream,id);
			writeInt(dataOutputStream,distance);
			writeInt(dataOutputStream,truckId);
			
			int sz =  settings.getUpgradeLevels().length; 
			writeInt(dataOutputStream,sz);
			for (int i = 0; i < sz; i++) {
				int value = settings.getUpgradeLevels()[i];
				writeInt(dataOutputStream, value);
				Log.d("Career","save4x4 writeInt "+i+" value="+value);
			}
			writeInt(dataOutputStream,truckBodyColor);
			writeInt(dataOutputStream,truckRimColor);				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Parses one offer record from a binary stream into getter-only fields. The record is a count
 * followed by that many int-length-prefixed byte blocks. Block 4 is kept raw as the data array,
 * and the other blocks become strings.
 */
package com.telrilin.utils;

import java.io.DataInputStream;
import java.io.IOException;

public class Offer {
	
	
	private String link2Advert;
	private String link2Market;
	private byte[] dataArray;
	private String title;
	private String description;
	private int prize;
	private String id;
	private String mode;
	private int condition;
	private int conditional_value;

	public byte[] getData()	{
		return dataArray;
	}

	public String getId()	{
		return id;
	}
	
	public String getTitle()	{
		return title;
	}
	
	public String getLink2Market() {
		return link2Market;
	}

	public String getLink2Advert() {
		return link2Advert;
	}

	public String getDescription() {
		return description;
	}

	public int getPrize() {
		return prize;
	}	
	
	public String getMode() {
		return mode;
	}
	
	public void loadData(DataInputStream stream) throws IOException {
		
		// Indexes up to 9 are read below, so fewer than ten blocks throws
		// ArrayIndexOutOfBoundsException.
		int count = stream.readInt();
		
		String[] arr = new String[count];
		for (int i=0; i<count; i++)	{
			
			int count1 = stream.readInt();
			byte[] b = new byte[count1];
			
			stream.read(b);
			
			if (i!=4)
				arr[i] = new String(b);
			else
				dataArray = b;
		}
		
		id = arr[0];
		title = arr[1];
		mode = arr[2];
		
		// Indexes 7 to 9 become ints only when non-empty; for example, "150" at index 7 gives a
		// prize of 150.
		if (!arr[8].isEmpty())
			condition = Integer.valueOf(arr[8]);
		
		if (!arr[9].isEmpty())
			conditional_value = Integer.valueOf(arr[9]);
		
		description = arr[3];
		link2Market = arr[5];
		link2Advert = arr[6];
		
		if (!arr[7].isEmpty())
			prize = Integer.valueOf(arr[7]);


	}
	
	
	
}

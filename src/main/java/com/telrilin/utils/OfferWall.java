/*
 * Reads a count and then that many offers, in order, from one shared stream. A count above 32
 * returns early without reading any offers.
 */
package com.telrilin.utils;

import java.io.DataInputStream;
import java.io.IOException;

public class OfferWall {
	
	private Offer[] offers;
	
	public void loadOffers(DataInputStream stream) throws IOException {
		
		int count = stream.readInt();
		if (count>32)
			return;
		
		offers = new Offer[count];
		for (int i=0; i<count; i++)	{
			
			Offer offer = new Offer();
			offers[i] = offer;
			offer.loadData(stream);
			
		}
	}
	

	public Offer[] getOffers()	{
		return offers;
	}


}

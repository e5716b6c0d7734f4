/*
 * Picks the close-button bitmap for a screen density by choosing the largest bucket the dpi
 * reaches. For example, 400 dpi lies between XHIGH (320) and XXHIGH (480), so xhdpi loads, and
 * anything below MEDIUM loads ldpi.
 */
package com.evvavo.sdk.android.resources;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

public class CloseButtons {
	public static Bitmap load(int dpi) {
		if(dpi >= DisplayMetrics.DENSITY_XXXHIGH){
			return Resource.load(cancel_xxxhdpi.class);
		}else if(dpi >= DisplayMetrics.DENSITY_XXHIGH){
			return Resource.load(cancel_xxhdpi.class);
		}else if(dpi >= DisplayMetrics.DENSITY_XHIGH){
			return Resource.load(cancel_xhdpi.class);
		}else if(dpi >= DisplayMetrics.DENSITY_HIGH){
			return Resource.load(cancel_hdpi.class);
		}else if(dpi >= DisplayMetrics.DENSITY_MEDIUM){
			return Resource.load(cancel_mdpi.class);
		}else{
			return Resource.load(cancel_ldpi.class);
		}
		
	}
}

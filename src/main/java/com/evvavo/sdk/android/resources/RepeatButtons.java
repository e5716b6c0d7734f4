/*
 * Picks the repeat-button bitmap with the same density thresholds as the close button, taking the
 * largest bucket the dpi reaches. So 240 dpi loads hdpi and 100 dpi loads ldpi.
 */
package com.evvavo.sdk.android.resources;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

public class RepeatButtons {
	public static Bitmap load(int dpi) {
		if(dpi >= DisplayMetrics.DENSITY_XXXHIGH){
			return Resource.load(repeat_xxxhdpi.class);
		}else if(dpi >= DisplayMetrics.DENSITY_XXHIGH){
			return Resource.load(repeat_xxhdpi.class);
		}else if(dpi >= DisplayMetrics.DENSITY_XHIGH){
			return Resource.load(repeat_xhdpi.class);
		}else if(dpi >= DisplayMetrics.DENSITY_HIGH){
			return Resource.load(repeat_hdpi.class);
		}else if(dpi >= DisplayMetrics.DENSITY_MEDIUM){
			return Resource.load(repeat_mdpi.class);
		}else{
			return Resource.load(repeat_ldpi.class);
		}
		
	}
}

/*
 * Packed ARGB colour ints. Both use alpha 0xff, so they are fully opaque.
 */
package com.telrilin.utils;

public class GameColors {

	public static final int YELLOW = 0xffeedaab;
	public static final int BLUE = 0xff8addff;
	
}

/*
 * Lists four pixel storage formats as plain enum constants, with no fields or methods.
 */
package com.cm.Bitmap.Config;

public enum Config {
	ARGB_8888, RGB_565, ARGB_4444, ALPHA_8;
}

package com.telrilin.engine;

import android.util.Base64;

/**
 * Base64 for the saved options: ec encodes bytes to text, dc decodes it back. The output has no
 * line breaks, so encoded keys stay on one line.
 */
public class bsixtyfour {

	public static String ec(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] dc(String text) throws bsixtyfourException {
		try {
			return Base64.decode(text, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			throw new bsixtyfourException(e.getMessage());
		}
	}
}

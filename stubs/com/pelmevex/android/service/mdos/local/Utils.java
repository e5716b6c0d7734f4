// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): device checks.
package com.pelmevex.android.service.mdos.local;

import android.os.Environment;

public class Utils {
	public static boolean isSdCardPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}

// Stand-in for part of the CalmeRex area metrics SDK (outside SDK, not rebuilt): the user facts it reports, kept in preferences.
package com.calmerex.areametricssdk;

import android.content.Context;
import android.content.SharedPreferences;

final class UserData {
    private final SharedPreferences preferences;

    UserData(Context context) {
        preferences = context.getSharedPreferences("com.calmerex.areametricssdk.userdata", Context.MODE_PRIVATE);
    }

    void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}

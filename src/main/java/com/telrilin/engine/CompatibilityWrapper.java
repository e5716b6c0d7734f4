package com.telrilin.engine;

import android.media.SoundPool;

/**
 * Calls that exist only from API level 8 on, kept in their own class so that older versions never
 * load them.
 */
public class CompatibilityWrapper {

    public static void autoPause(SoundPool soundPool) {
        soundPool.autoPause();
    }

    public static void autoResume(SoundPool soundPool) {
        soundPool.autoResume();
    }
}

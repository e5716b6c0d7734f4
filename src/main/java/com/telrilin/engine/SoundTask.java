/*
 * Timer task that plays one sound through SoundManager.playSound, using the index and loop flag
 * given when it was constructed.
 */
package com.telrilin.engine;

import java.util.TimerTask;

class SoundTask extends TimerTask {
    private int soundId = -1;
    private boolean mLoop;

    public SoundTask(final int soundId, final boolean loop) {
        this.soundId = soundId;
        this.mLoop = loop;
    }

    @Override
    public void run() {
        SoundManager.playSound(soundId, mLoop);
    }
}

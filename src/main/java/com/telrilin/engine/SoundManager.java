/*
 * Plays sound effects and music through static state. init loads the effect table into a SoundPool
 * on a background thread. playSound plays an effect by its SND_ index and records the returned
 * stream id under that same index, so stopSound, setRate, setVolume and isPlaying can reach the
 * stream later. A separate pool plays single resources through loadAndPlayOnce, and music goes to
 * MusicPlayer, with fadeOut and fadeIn changing mMusicVolume a step per call. setContext must run
 * before init or loadAndPlayOnce, because loading reads mContext.
 */
package com.telrilin.engine;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import cm.common.gdx.app.App;
import cm.common.util.lang.LangHelper;

import com.telrilin.DragRacing.R;
import com.telrilin.engine.storage.Options;

import java.util.HashMap;
import java.util.Timer;

public class SoundManager {
    private static final String LOG_TAG = "SoundManager";

    /**
     * These values index both mSoundIds and mStreamIDs.
     */
    public static final int SND_ENGINE = 0;
    public static final int SND_TIRES = 1;
    public static final int SND_GEAR = 2;
    public static final int SND_NITRO = 3;
    public static final int SND_BOV = 4;
    public static final int SND_TURBO = 5;
    public static final int SND_ENGINE_START = 6;
    public static final int SND_ENGINE_LOW = 7;
    public static final int SND_ENGINE_MID = 8;
    public static final int SND_ENGINE_HIGH = 9;
    public static final int SND_BACKFIRE = 10;
    public static final int SND_CLICK = 11;
    public static final int SND_OPEN_CONTEINER = 12;

    /**
     * Set by init even when loading fails, and cleared by releaseSounds and stopSoundPool, which
     * makes init load again.
     */
    public static boolean mInitComplete = false;
    /**
     * Updated on each playSound call that passes the sound option check, before the readiness
     * check.
     */
    public static long mLastSoundTime;

    /**
     * Length of mStreamIDs; the stop and release loops walk all 128 slots.
     */
    private static final int MAX_STREAMS = 128;
    private static final float MAX_VOLUME = 1;
    public static float VOL_STEP = .1f;
    private static SoundPool mSoundPool;
    private static long mLastSound;
    private static HashMap<Integer, Integer> soundPoolMap;

    private static Context mContext;
    private static int mSoundId = -1;
    private static boolean mLoop = false;
    private static MediaPlayer mp;
    private static float mVolume = 1.0f;
    private static float mMusicVolume = 1.0f;

    /**
     * The last stream id played for each sound index; 0 means none is recorded.
     */
    private static int[] mStreamIDs;
    /**
     * Entries of -1 have no resource and are skipped by init, so playing their index finds no map
     * entry and ends in playSound's catch block.
     */
    public static int[] mSoundIds = new int[]{
            -1,
            R.raw.tires_1,
            R.raw.gearchange,
            R.raw.nitro,
            R.raw.bov0,
            R.raw.turbo_0,
            R.raw.engine_0_start,
            -1,
            -1,
            -1,
            -1,
            R.raw.click,
            R.raw.reward_window
    };

    /**
     * One-shot pool separate from the main one; loadAndPlayOnce reads and swaps it only while
     * holding the SoundManager.class lock.
     */
    static SoundPool playOnece = null;
    static int playOnceLastStreamID = -1;

    public static void init() {
        // Returns at once after a completed load; otherwise loading happens off the calling
        // thread.
        if (mInitComplete) return;
        App.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // The pool allows up to 16 streams at once on the music stream type.
                    mSoundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
                    soundPoolMap = new HashMap<Integer, Integer>();
                    mStreamIDs = new int[MAX_STREAMS];

                    for (int i = 0; i < mSoundIds.length; i++) {
                        if (mSoundIds[i] > -1) {
                            // Map key is the table index and value is the sample id returned by
                            // load.
                            soundPoolMap.put(i, mSoundPool.load(mContext.getApplicationContext(), mSoundIds[i], 1));
                        }
                    }
                    mInitComplete = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                    mInitComplete = true; //to avoid dead lock loop
                }
            }
        });
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    /**
     * Stops the last one-shot stream and releases its pool.
     */
    public static void releaseLoadAndPlayOnce() {
        if (playOnece != null) {
            playOnece.stop(playOnceLastStreamID);
            playOnece.release();
        }
    }

    /**
     * Does nothing when sound is off; otherwise the work runs on a background thread.
     */
    public static void loadAndPlayOnce(final int resId) {
        if (!App.get(Options.class).getSound()) {
            return;
        }
        App.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    final SoundPool pool;
                    final int soundId;
                    // Under the lock, any previous one-shot pool is stopped and released before a
                    // new one loads the resource.
                    synchronized (SoundManager.class) {
                        if (playOnece != null) {
                            playOnece.stop(playOnceLastStreamID);
                            playOnece.release();
                            playOnceLastStreamID = -1;
                            playOnece = null;
                        }
                        playOnece = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
                        pool = playOnece;

                        soundId = pool.load(mContext.getApplicationContext(), resId, 1);
                    }

                    // Retries up to 10 times, 100 ms apart (about one second), and stops at the
                    // first positive stream id.
                    for (int i = 0; i < 10; i++) {
                        try {
                            Thread.sleep(100);
                            // Another call may have replaced or cleared the pool during the
                            // sleep.
                            synchronized (SoundManager.class) {
                                if (playOnece != pool) break;
                                playOnceLastStreamID = pool.play(soundId, 1.0f, 1.0f, 1, 0, 1);
                                if (playOnceLastStreamID > 0) break;
                            }
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Запустить через Таймер метод playSound
     *
     * @param soundId
     * @param loop
     * @param time    - через какое время запустится
     */
    public static void playSound(final int soundId, final boolean loop, final int time) {
        // Each call creates its own Timer, whose thread runs SoundTask after time milliseconds.
        new Timer().schedule(new SoundTask(soundId, loop), time);
    }

    public static void stopMusic() {
        MusicPlayer.stop();
    }

    public static void playMusic(String file2play, boolean loop) {
        if (!App.get(Options.class).getMusic()) {
            return;
        }
        // Any current music is stopped before the new file starts.
        stopMusic();
        MusicPlayer.play(mContext, file2play, loop);
    }

    public static void pauseMusic() {
        MusicPlayer.pause();
    }

    public static void resumeMusic() {
        MusicPlayer.resume();
    }

    /**
     * The player gets the volume before each decrement: with deltaTime 0.016 and threshold_frame
     * 0.5 the step is 0.032, so about 32 calls take it from 1 to 0, and the music is then paused.
     */
    public static void fadeOut(float deltaTime, float threshold_frame) {
        if (mMusicVolume <= 0)
            return;

        MusicPlayer.setVolume(mMusicVolume);

        mMusicVolume -= deltaTime / threshold_frame;
        if (mMusicVolume <= 0) {
            MusicPlayer.pause();
        }
    }

    public static void fadeIn(float deltaTime, float threshold_frame) {
        if (mMusicVolume >= 1.0f)
            return;

        // A volume at or below zero is clamped to 0 and the paused music resumed; later calls
        // apply the volume before each increment, until it reaches 1.
        if (mMusicVolume <= 0) {
            mMusicVolume = 0;
            MusicPlayer.resume();
        } else {
            MusicPlayer.setVolume(mMusicVolume);
        }

        mMusicVolume += deltaTime / threshold_frame;
    }

    /**
     * Play a given sound in the soundPool
     */
    public static void playSound(final int index, final boolean loop) {
        if (!App.get(Options.class).getSound()) {
            return;
        }
        mLastSoundTime = System.currentTimeMillis();
        // If init has finished but the pool is missing, as after releaseSounds, the sound is
        // dropped; otherwise a worker polls every 10 ms for up to 1000 ms and replays the call
        // once loading completes.
        if (mSoundPool == null || mStreamIDs == null || soundPoolMap == null || !mInitComplete) {
            if (mInitComplete) {
                return;
            }
            App.runAsync(new Runnable() {
                @Override
                public void run() {
                    long endTime = System.currentTimeMillis() + 1000;
                    while (!mInitComplete && System.currentTimeMillis() < endTime) LangHelper.sleep(10);
                    if (mInitComplete) {
                        playSound(index, loop);
                    }
                }
            });
            return;
        }
        // mSoundId and mLoop hold values only for this call; mSoundId returns to -1 at the end.
        mSoundId = index;
        mLoop = loop;
        mLastSound = SystemClock.uptimeMillis();


        try {
            Integer snd = soundPoolMap.get(mSoundId);
            // A loop count of -1 repeats until stopped; the stream id is stored under the index
            // for the per-stream methods.
            mStreamIDs[index] = mSoundPool.play(snd,
                    mVolume, mVolume, 1, (mLoop == true ? -1 : 0),
                    1.01f);

        } catch (Exception e) {
            Log.w(LOG_TAG, "Error playing sample " + index);
            e.printStackTrace();
        }

        mSoundId = -1;
    }

    /**
     * Play a sound in the soundPool once
     */
    public static void playSound(final int index) {
        playSound(index, false);
    }

    /**
     * Stop all the sounds currently playing
     */
    public static void stopAllSounds() {
        // Pauses rather than stops each recorded stream and clears every slot.
        if (mSoundPool == null) return;

        for (int i = 0; i < MAX_STREAMS; i++) {
            mSoundPool.pause(mStreamIDs[i]);
            mStreamIDs[i] = 0;
        }
    }

    /**
     * After this, mInitComplete is false, so init must run again before playSound can play.
     */
    public static void releaseSounds() {
        if (mSoundPool == null) return;

        for (int i = 0; i < MAX_STREAMS; i++) {
            mSoundPool.stop(mStreamIDs[i]);
        }

        mSoundPool.release();
        mSoundPool = null;
        mSoundId = -1;
        mInitComplete = false;
    }

    public static void stopAll() {
        releaseSounds();
        stopMusic();
    }

    public static void pause() {
        if (mSoundPool == null) return;
        // On API 8 and later the pool is auto-paused; on older versions everything, including
        // music, is released, and resume then has no pool to act on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            CompatibilityWrapper.autoPause(mSoundPool);
        } else {
            stopAll();
        }
    }

    public static void resume() {
        if (mSoundPool == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            CompatibilityWrapper.autoResume(mSoundPool);
        }
    }

    /**
     * Clamped to 0..1; it affects only sounds started afterwards, since playSound reads it at play
     * time.
     */
    public static void setMasterVolume(float volume) {
        mVolume = volume;
        if (mVolume < 0) mVolume = 0;
        if (mVolume > MAX_VOLUME) mVolume = MAX_VOLUME;
    }

    public static float getSoundVolume() {
        return mVolume;
    }

    public static void stopSoundPool() {
        if (mSoundPool == null) return;

        // Same as releaseSounds, except the recorded stream ids are also zeroed.
        for (int i = 0; i < MAX_STREAMS; i++) {
            mSoundPool.stop(mStreamIDs[i]);
            mStreamIDs[i] = 0;
        }

        mSoundPool.release();
        mSoundPool = null;
        mSoundId = -1;
        mInitComplete = false;
    }

    public static void setRate(int index, float rate) {
        if (mSoundPool != null) {
            int streamID = mStreamIDs[index];
            mSoundPool.setRate(streamID, rate);
        }
    }

    public static void stopSound(int soundIndex) {
        if (mSoundPool != null) {
            int streamID = mStreamIDs[soundIndex];
            mSoundPool.pause(streamID);
            mStreamIDs[soundIndex] = 0;
        }
    }

    public static boolean isPlaying(int soundIndex) {
        // A stored id is cleared only by stopSound, stopAllSounds and stopSoundPool, so this
        // reflects what was recorded, not whether audio is still audible.
        return (mInitComplete && mStreamIDs != null) ? mStreamIDs[soundIndex] == 0 ? false : true : false;
    }

    public static void setMusicVolume(float volume) {
        // Sets the same value that fadeOut and fadeIn step from.
        mMusicVolume = volume;
        MusicPlayer.setVolume(mMusicVolume);
    }

    public static void setVolume(int index, float volume) {
        if (mSoundPool != null) {
            int streamID = mStreamIDs[index];
            mSoundPool.setVolume(streamID, volume, volume);
        }
    }
}

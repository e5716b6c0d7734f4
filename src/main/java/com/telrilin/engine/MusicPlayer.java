/*
 * Plays one background track at a time from the app's assets through a single static MediaPlayer
 * shared by all callers. play releases any previous player before creating the next one.
 * mIsStopped records that playback stopped or failed, and while it is set, pause, resume and stop
 * do nothing. end releases the player and clears the reference; isContinuous and end assume a
 * player exists.
 */
package com.telrilin.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class MusicPlayer {
    
    private static MediaPlayer mMediaPlayer;
    private static boolean mIsStopped = true;
    private static String mFilename = "";
    private static boolean mIsLooping;
    
    public static void play(Context context, String filename, boolean isLooping) {
        // The name is stored before loading, so it is kept even when playback fails.
        mFilename = filename;
        if (mMediaPlayer != null) {
            end();
        }        
        
        try {
            mMediaPlayer = new MediaPlayer();
            mIsLooping = isLooping;
            // Looping is set on the fresh player and also saved in mIsLooping so that resume can
            // apply it again.
            if (mIsLooping) {                
                setContinuous(true);
            }
            
            // filename is an asset path. Failures are only printed, and mIsStopped is then set to
            // true.
            AssetFileDescriptor descriptor = context.getAssets().openFd(filename);
            try {
                mMediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            } finally {
                // Closed right after setDataSource, even if that call throws.
                descriptor.close();
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepare();
            
            mMediaPlayer.start();
            mIsStopped = false;
            
        } catch (Exception e) {
            mIsStopped = true;
            e.printStackTrace();
        }        
    }
    
    public static boolean isContinuous() {
        return mMediaPlayer.isLooping();
    }
    
    public static boolean isPlaying() {
        if (mMediaPlayer == null) {
            return false;
        }
        return mMediaPlayer.isPlaying();
    }
    
    public static void setContinuous(boolean continuous) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(continuous);
        }
    }
    
    public static void setVolume(float volume) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volume, volume);
        }
    }
    
    public static void pause() {
        if (mMediaPlayer != null && !mIsStopped) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }
    }
    
    public static void resume() {
        if (mMediaPlayer != null && !mIsStopped) {
            mMediaPlayer.start();
            mMediaPlayer.setLooping(mIsLooping);
        }
    }
    
    public static void restart() {
        if (mMediaPlayer != null) {
            // A stopped MediaPlayer must be prepared again before it can seek or play. If prepare
            // fails, the method returns and the stopped flag stays set. Otherwise it only seeks to
            // 0 and does not call start.
            if (mIsStopped) {
                try {
                    mMediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            mIsStopped = false;
            mMediaPlayer.seekTo(0);
        }
    }
    
    public static void stop() {
        if (mMediaPlayer != null && !mIsStopped) {
            // The flag is set before stopping, so pause and resume ignore the player from now on.
            mIsStopped = true;
            mMediaPlayer.stop();
        }
    }
    
    public static MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }
    
    public static void end() {
        // mIsStopped is left as it was; play sets it again for the next track.
        if (mMediaPlayer.isPlaying())
            mMediaPlayer.stop();
        mMediaPlayer.release();
        mMediaPlayer = null;
    }

    public static boolean isStopped() {
        return mIsStopped;
    }

    public static String getFilename() {
        return mFilename;
    }
}

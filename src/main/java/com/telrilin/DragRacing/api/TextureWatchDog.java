package com.telrilin.DragRacing.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import cm.graphics.Texture;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Memory debugging: remembers every texture and bitmap the engine makes (weakly, so it keeps
 * nothing alive) and prints how many are still alive and how many bitmap bytes they hold.
 */
public class TextureWatchDog {
    private static final String TAG = "TextureWatchDog";
    private final ArrayList<WeakReference<Texture>> textures = new ArrayList<WeakReference<Texture>>();
    private final ArrayList<WeakReference<Bitmap>> bitmaps = new ArrayList<WeakReference<Bitmap>>();

    public TextureWatchDog(Context context) {
    }

    public synchronized void add(Texture texture) {
        if (texture != null) textures.add(new WeakReference<Texture>(texture));
    }

    public synchronized void add(Bitmap bitmap) {
        if (bitmap != null) bitmaps.add(new WeakReference<Bitmap>(bitmap));
    }

    /**
     * Logs the live counts; references already collected are dropped on the way.
     */
    public synchronized void print() {
        int liveTextures = 0;
        for (Iterator<WeakReference<Texture>> it = textures.iterator(); it.hasNext(); ) {
            if (it.next().get() == null) it.remove();
            else liveTextures++;
        }
        int liveBitmaps = 0;
        long bytes = 0;
        for (Iterator<WeakReference<Bitmap>> it = bitmaps.iterator(); it.hasNext(); ) {
            Bitmap bitmap = it.next().get();
            if (bitmap == null || bitmap.isRecycled()) {
                it.remove();
            } else {
                liveBitmaps++;
                bytes += bitmap.getByteCount();
            }
        }
        Log.d(TAG, "textures=" + liveTextures + " bitmaps=" + liveBitmaps + " bitmapBytes=" + bytes);
    }
}

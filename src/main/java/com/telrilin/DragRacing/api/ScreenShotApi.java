package com.telrilin.DragRacing.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import cm.common.gdx.app.App;
import cm.common.util.lang.LangHelper;
import cm.graphics.Engine;

import java.io.File;

/**
 * Saves what the engine draws as a PNG in the pictures folder and offers it for sharing. The
 * engine is switched to drawing into a bitmap file until one frame has been written.
 */
public class ScreenShotApi {
    private static final long WAIT_FRAME_MILLIS = 3000;
    private final Activity activity;

    public ScreenShotApi(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns false at once when no engine runs or it already draws into a file.
     */
    public boolean takeScreenshot() {
        final Engine engine = Engine.instance;
        if (engine == null || engine.isDrawToBitmap()) return false;
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = activity.getFilesDir();
        final File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
        App.runAsync(new Runnable() {
            @Override
            public void run() {
                engine.setDrawToBitmap(true, file.getAbsolutePath());
                long end = System.currentTimeMillis() + WAIT_FRAME_MILLIS;
                while (!file.exists() && System.currentTimeMillis() < end) {
                    LangHelper.sleep(20);
                }
                engine.setDrawToBitmap(false, null);
                onSaved(file.exists() ? file : null);
            }
        });
        return true;
    }

    private void onSaved(final File file) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (file == null) {
                    Toast.makeText(activity, "Screenshot failed", Toast.LENGTH_SHORT).show();
                    return;
                }
                Uri uri = null;
                try {
                    String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
                    if (url != null) uri = Uri.parse(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (uri == null) {
                    Toast.makeText(activity, "Screenshot saved: " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/png");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                activity.startActivity(Intent.createChooser(share, "Share"));
            }
        });
    }
}

package com.telrilin.DragRacing;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import cm.graphics.Engine;

import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.view.GeneralView;
import com.telrilin.engine.view.RacingSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the device's part for the game under Robolectric: starts MainMenu, hands its game view the
 * surface callbacks a device makes, lets time pass for the engine's own thread, sends taps (in the
 * game's 800x480 units; run with an 800x480 display) and keys, and draws the engine's frame into a
 * bitmap.
 */
public class GamePlayer {
    private static final int STEP_MS = 20;

    public final ActivityController<MainMenu> controller;
    public final MainMenu activity;
    private final Bitmap scratch = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);

    public GamePlayer() {
        controller = Robolectric.buildActivity(MainMenu.class).setup();
        activity = controller.get();
        RacingSurfaceView view = activity.getMainView();
        SurfaceHolder holder = view.getHolder();
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, PixelFormat.RGBA_8888, 800, 480);
    }

    public GeneralView screen() {
        return activity.getMainView().getView();
    }

    /**
     * Lets the given time pass on the device's clock while the engine runs.
     */
    public void waitMs(long ms) {
        for (long waited = 0; waited < ms; waited += STEP_MS) {
            // The host's surface gives the engine no canvas, so the frames a device shows are
            // drawn here.
            if (waited % 100 == 0) {
                draw(scratch);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Waits until the given screen is shown and its loading screen is gone.
     */
    public <T extends GeneralView> T waitFor(Class<T> screen, long maxMs) {
        // Screens are set up on worker threads that take real time, which a busy machine stretches.
        long end = System.currentTimeMillis() + Math.max(maxMs, 20000);
        for (long waited = 0; waited < maxMs || System.currentTimeMillis() < end; waited += 100) {
            Engine engine = Engine.instance;
            if (screen.isInstance(screen()) && engine != null && engine.isRunning() && !engine.isLoading()) {
                waitMs(100);
                return screen.cast(screen());
            }
            waitMs(100);
        }
        throw new AssertionError("expected " + screen.getSimpleName() + ", the screen is " + screen().getClass().getSimpleName());
    }

    public void tap(float x, float y) {
        press(x, y);
        waitMs(60);
        release(x, y);
        waitMs(200);
    }

    /** A finger put down and held (released by {@link #release}). */
    public void press(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
    }

    public void release(float x, float y) {
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.onTouchEvent(event);
        event.recycle();
    }

    public void key(int keyCode) {
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        waitMs(200);
    }

    public void back() {
        key(KeyEvent.KEYCODE_BACK);
    }

    /**
     * The frame the current engine draws now.
     */
    public Bitmap frame() {
        return draw(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
    }

    private Bitmap draw(Bitmap bitmap) {
        Engine engine = Engine.instance;
        // An engine draws once it is started, after its screen has been set up.
        if (engine != null && engine.isRunning()) {
            Canvas canvas = new Canvas(bitmap);
            try {
                if (engine.isLoading()) {
                    engine.drawLoadingScreen(canvas);
                } else {
                    engine.draw(canvas, false);
                }
            } catch (RuntimeException e) {
                // as the engine's own loop does with a frame that fails
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public void saveFrame(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public void finish() {
        RacingSurfaceView view = activity.getMainView();
        view.surfaceDestroyed(view.getHolder());
        controller.pause().stop().destroy();
        // The process would end here: its engine stops with it.
        Engine engine = Engine.instance;
        if (engine != null) {
            engine.stopAndExit(true);
        }
    }
}

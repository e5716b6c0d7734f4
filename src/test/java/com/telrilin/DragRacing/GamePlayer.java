package com.telrilin.DragRacing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cm.graphics.Engine;

import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.view.GeneralView;
import com.telrilin.engine.view.RacingSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the device's part for the game under Robolectric: starts MainMenu, hands its game view the
 * surface callbacks a device makes, lets time pass for the engine's own thread, sends taps (in the
 * game's 800x480 units; run with an 800x480 display) and keys, and draws the engine's frame into a
 * bitmap. Beside the frame it plays and reads what Android itself shows: the game's native dialogs
 * (typing and their buttons), the answer to a permission request, and toasts.
 */
public class GamePlayer {
    private static final int STEP_MS = 20;

    public final ActivityController<MainMenu> controller;
    public final MainMenu activity;
    private final Bitmap scratch = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
    /** The permissions the user has refused before. */
    private final Set<String> refused = new HashSet<String>();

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

    /** The native dialog showing now (the latest one shown, if several are), or null. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** The title of the native dialog showing now, or null. */
    public CharSequence dialogTitle() {
        Dialog dialog = dialog();
        return dialog == null ? null : shadowOf(dialog).getTitle();
    }

    /** The user types the text into the showing dialog's text field, in place of what it held. */
    public void type(String text) {
        EditText field = find(openDialog().getWindow().getDecorView(), EditText.class, null);
        if (field == null) throw new IllegalStateException("the dialog has no text field");
        field.requestFocus();
        field.setText(text);
        waitMs(100);
    }

    /**
     * Presses the showing dialog's OK (positive) or Cancel (negative) button: the AlertDialog's
     * own button, or where the dialog lays out its own buttons, the one with that word.
     */
    public void pressDialogButton(boolean positive) {
        Dialog dialog = openDialog();
        View button = null;
        if (dialog instanceof AlertDialog) {
            button = ((AlertDialog) dialog).getButton(positive ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
        }
        if (button == null || button.getVisibility() != View.VISIBLE) {
            String word = activity.getString(positive ? R.string.TXT_OK : R.string.TXT_CANCEL);
            button = find(dialog.getWindow().getDecorView(), Button.class, word);
        }
        if (button == null) throw new IllegalStateException("the dialog has no " + (positive ? "OK" : "Cancel") + " button");
        button.performClick();
        waitMs(200);
    }

    private Dialog openDialog() {
        Dialog dialog = dialog();
        if (dialog == null) throw new IllegalStateException("no dialog is showing");
        return dialog;
    }

    /** The first view of the type in the tree (with the text, for a button), or null. */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE
                && (text == null || text.equalsIgnoreCase(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Answers the permission request the game made last, as the device's permission dialog does.
     * A refused permission may be asked for again with a reason once; refused twice, not again.
     */
    public void answerPermission(boolean allow) {
        Intent dialog = permissionDialog();
        String[] permissions = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[permissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = permissions[i];
            if (allow) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
                results[i] = PackageManager.PERMISSION_GRANTED;
            } else {
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, refused.add(permission));
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        // The dialog's answer comes back through the activity's result path, which closes the
        // request, so that a later one opens.
        Intent answer = new Intent();
        answer.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions);
        answer.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, answer);
        waitMs(200);
    }

    /** The permission dialog the game's last request started and nobody has answered yet. */
    private Intent permissionDialog() {
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) return started.intent;
        }
        throw new IllegalStateException("no permission request is open");
    }

    /** The texts of every toast the app has shown, oldest first. */
    public static List<String> toasts() {
        List<String> texts = new ArrayList<String>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            texts.add(ReflectionHelpers.<String>getField(shadowOf(toast), "text"));
        }
        return texts;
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
        controller.pause();
        if (activity.isFinishing()) {
            // A game that finishes itself destroys its activity 200 ms after this pause, from a
            // thread of its own (GdxApp2Activity.onPause): let that happen here, not in the next
            // start.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } else {
            controller.stop().destroy();
        }
        // The process would end here: its engine stops with it.
        Engine engine = Engine.instance;
        if (engine != null) {
            engine.stopAndExit(true);
        }
    }
}

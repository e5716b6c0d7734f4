package com.telrilin.DragRacing.api;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilin.DragRacing.menus.dialog.Dialogs;

/**
 * Android toasts and the activity's native dialogs for code that runs off the UI thread. The
 * duration is Toast.LENGTH_SHORT / LENGTH_LONG or a time in milliseconds; 3000 ms or more shows a
 * long toast.
 */
public class ToastHelper {
    private static final int LONG_FROM_MILLIS = 3000;
    private final Activity activity;

    public ToastHelper(Activity activity) {
        this.activity = activity;
    }

    public void showToast(String text) {
        showToast(text, null, Toast.LENGTH_SHORT);
    }

    public void showToast(final String text, final Drawable icon, final int duration) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(activity, text, toastLength(duration));
                if (icon != null) {
                    LinearLayout layout = new LinearLayout(activity);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.setGravity(Gravity.CENTER_VERTICAL);
                    ImageView image = new ImageView(activity);
                    image.setImageDrawable(icon);
                    layout.addView(image);
                    TextView textView = new TextView(activity);
                    textView.setText(text);
                    textView.setPadding(10, 0, 0, 0);
                    layout.addView(textView);
                    toast.setView(layout);
                }
                toast.show();
            }
        });
    }

    static int toastLength(int duration) {
        return duration == Toast.LENGTH_LONG || duration >= LONG_FROM_MILLIS ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }

    /**
     * Opens one of the activity's native dialogs on the UI thread.
     */
    public void showDialog(final Dialogs.DialogType type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showDialog(type.getId());
            }
        });
    }
}

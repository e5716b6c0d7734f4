/*
 * Shows a countdown button: a three-tile button sprite with centred text whose label is rewritten
 * every second as minutes and seconds left until an absolute finish time in milliseconds, and
 * which hides itself when the countdown ends. The sprite, the text and the timer are all set up in
 * the constructor, so no separate start call is needed.
 */
package com.telrilin.engine.view.component;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.util.Log;

import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.engine.ViewListener;

import java.util.Locale;

public class TimerButton extends ButtonMain {
    private static final String TAG = "TimerButton";

    public TimerButton(final long finishTime, final EngineInterface engine, final ViewListener mListener, final OnClickListener mClickListener) {
        super();
        this.mClickListener = mClickListener;
        this.mListener = mListener;
        // The texture is loaded only when absent, so every timer button reuses one "button1"
        // texture.
        if (engine.getTexture("button1") == null)
            engine.addTexture("button1", "graphics/menu/button1.png", Config.ARGB_8888);

        mSprite = engine.addSprite(System.currentTimeMillis() + "", "button1", 800.0F, 0, 15);
        mSprite.setTiles(1, 3);
        mSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);

        mText = new Text(finishTime + "", 800.0F, 0);
        initPaints();
        mText.setOwnPaint(30, Color.WHITE, Paint.Align.CENTER, mListener.getMainFont());
        engine.addText(mText);

        // Remaining time in milliseconds; if finishTime has already passed, this is zero or
        // negative, and CountDownTimer then calls onFinish at once, hiding the button.
        final long timeToLive = finishTime - System.currentTimeMillis();
        ((Activity) mListener.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created on the UI thread because CountDownTimer delivers its ticks through a
                // Handler tied to the creating thread's Looper.
                new CountDownTimer(timeToLive, 1000) { // 1 second
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Example: 125,000 ms left gives minutes 2 and seconds 5, shown as
                        // "02:05"; whole hours fall away through the modulo.
                        int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                        int seconds = (int) (millisUntilFinished / 1000) % 60;
                        String time = String.format(Locale.getDefault(), "%02d", minutes) + ":" +
                                String.format(Locale.getDefault(), "%02d", seconds);

                        setLabel(time);
                    }

                    @Override
                    public void onFinish() {
                        Log.d(TAG, "onFinish()");
                        hide();

                    }
                }.start();
            }
        });
    }
}

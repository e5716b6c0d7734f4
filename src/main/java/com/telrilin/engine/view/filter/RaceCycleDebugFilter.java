/*
 * Drives an unattended loop of races by injecting scripted taps when a race finishes or when the
 * race or mode selection screen appears. setup registers the handler for ViewManager and PlayerApi
 * events. Each notice then reaches consumeNotice, which schedules taps through mouse, each tap
 * with its own delay.
 */
package com.telrilin.engine.view.filter;

import cm.common.gdx.DebugUtils;
import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.app.SetupListener;
import cm.common.gdx.notice.Notice;
import cm.graphics.Engine;

import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.TextureWatchDog;
import com.telrilin.DragRacing.api.ToastHelper;
import com.telrilin.DragRacing.api.ViewManager;
import com.telrilin.engine.view.modeselection.ModeSelectionView;
import com.telrilin.engine.view.race.RaceView;

public class RaceCycleDebugFilter extends AppHandler implements SetupListener {

    @Override
    public void consumeNotice(Notice notice) {
        super.consumeNotice(notice);
        if (notice.is(PlayerApi.EVENT_RACE_FINISHED)) {
            mouse(647.197f, 444.51666f, 5000);
        }
        if (ViewManager.isScreen(notice, RaceView.class)) {
            mouse(699.0f, 229.0f, 500);
            mouse(736.0f, 49.0f, 1500);
            mouse(709.9637f, 235.63213f, 1600);
            mouse(647.197f, 445.0f, 1500);
        }

        if (ViewManager.isScreen(notice, ModeSelectionView.class)) {
            mouse(625.0f, 419.0f, 500);
            mouse(681.08276f, 421.17703f, 1000);
            raceCount++;
            // raceCount rises on every mode selection visit, so with this modulo check the memory
            // trace is dumped on visits 1, 31, 61 and so on. Texture usage is printed on every
            // visit.
            if (raceCount % 30 == 1) DebugUtils.debugAndroidDumpTrace("memory_data");
            App.get(TextureWatchDog.class).print();
        }
    }
    int raceCount = 0;

    @Override
    public void setup() {
        consumeEventsFor(ViewManager.class, PlayerApi.class);
    }

    /** Simulates a tap at the given unscaled screen coordinates after the given delay. */
    private void mouse(final float x, final float y, final int delay) {
        App.run(new Runnable() {
            @Override
            public void run() {
                App.get(ToastHelper.class).showToast("mouse " + x + " " + y);
                // The coordinates are unscaled and are multiplied by the engine's resize
                // coefficients, so the same script lands on the same spots at any screen size. A
                // press followed by a release makes one full tap.
                Engine.instance.mousePressed(x * Engine.instance.getXResizeCoef(), y * Engine.instance.getYResizeCoef());
                Engine.instance.mouseReleased(x * Engine.instance.getXResizeCoef(), y * Engine.instance.getYResizeCoef());
            }
        }, delay);
    }
}

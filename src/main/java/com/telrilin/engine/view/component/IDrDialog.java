/*
 * Contract for engine-drawn dialogs: drawing with a canvas and two paints, touch down and up
 * handling with boolean results, dismissal, and back-key enabling and handling.
 */
package com.telrilin.engine.view.component;

import android.graphics.Paint;

import cm.graphics.Canvas;
import cm.graphics.EngineInterface;

public interface IDrDialog {
    boolean isBackEnabled();
    boolean isDismissable();
    void setBackEnabled(boolean backEnabled);
    void setOnBackKeyClick(OnClickListener onClickListener);
    void draw(Canvas c, Paint p1, Paint p2);
    void dismiss(EngineInterface engine);
    void onBackKeyClosed();
    boolean touchDown(EngineInterface engine, float x, float y);
    boolean touchUp(EngineInterface engine, float x, float y);
}

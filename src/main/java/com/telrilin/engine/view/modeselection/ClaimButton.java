/*
 * A claim button sized 110 by 100 with 20-point text, placed relative to its parent group. setXY
 * stores local coordinates, and coordinatesUpdated adds the parent's absolute position before
 * moving the sprite and the text.
 */
package com.telrilin.engine.view.modeselection;

import android.util.Log;

import com.telrilin.DragRacing.R;
import com.telrilin.engine.ui.CoordinatesUpdater;
import com.telrilin.engine.ui.Group;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.OnClickListener;

public class ClaimButton extends Button implements CoordinatesUpdater {

    public ClaimButton(int id, OnClickListener listener) {
        super("graphics/menu/btn_claim.png", RacingSurfaceView.getString(R.string.TXT_CLAIM), listener, false, "claim"+id);
        mText.setTextSize(20);
        mSprite.setHeight(100);
        mSprite.setWidth(110);
    }

    /**
     * Local offsets within the parent; they stay 0 until setXY is called.
     */
    float cX;
    float cY;

    @Override
    public void setXY(float x, float y) {
        cX = x;
        cY = y;
        coordinatesUpdated();
    }

    public void setVisible(boolean visible) {
        // Does nothing when no sprite exists.
        if (mSprite == null) return;
        mSprite.setVisible(visible);
        mText.setVisible(visible);
    };

    @Override
    public void coordinatesUpdated() {        
        // With no parent the offset is 0, so the local coordinates are used as absolute ones.
        float parentOffsetX = getParent() == null ? 0 : getParent().getAbsoluteX();
        float parentOffsetY = getParent() == null ? 0 : getParent().getAbsoluteY();
        Log.d("claim","coordinatesUpdated parentOffsetX" +parentOffsetX +" parentOffsetY="+ parentOffsetY+" cx"+cX);
        setX(parentOffsetX+cX);
        setY(parentOffsetY+cY);
    }

    @Override
    public void setY(float y) {
        mSprite.setY(y);
        // The text keeps a fixed offset of 21 units below the sprite's y.
        mText.setY(y + 21);
    }
}

/*
 * ButtonMain variant whose face is a three-tile button sprite with a label and a gplus icon placed
 * side by side. The constructor registers the sprite and text with the engine, using the label as
 * the sprite name. setXY places the background and then aligns the icon and label as one group
 * inside it. setVisible toggles all three together.
 */
package com.telrilin.engine.view.component;

import android.graphics.Paint;

import cm.graphics.Canvas;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.badlogic.gdx.scenes.scene2d.CreateHelper2;
import com.cm.Bitmap.Config.Config;
import com.telrilin.engine.ui.IActor;
import com.telrilin.engine.view.RacingSurfaceView;

/** RACING Small Button w/ Image */
public class SmallImageButton extends ButtonMain {
    private ISprite image;
    private IActor actors[];

    public SmallImageButton(String text) {
        EngineInterface engine = Engine.instance;
        mListener = RacingSurfaceView.instance;

        // load textures

        if (engine.getTexture("button1") == null) {
            engine.addTexture("button1", "graphics/menu/button1.png", Config.ARGB_8888);
        }

        // create sprite

        mSprite = engine.addSprite(text, "button1", 800, 0, 8);

        mSprite.setTiles(1, 3);

        // prepare text

        mText = new Text(text, 800, 0);

        mText.setOwnPaint(24, -1, Paint.Align.LEFT, mListener.getMainFont());
        engine.addText(mText);

        engine.addTexture("gplus", "graphics/main_menu/gplus.png", Config.ARGB_8888);
        image = engine.addSprite("gplus" + text, "gplus", 800, 0, 9);
        actors = new IActor[] { image, mText };

    }

    @Override
    public void setVisible(boolean visible) {
        mSprite.setVisible(visible);
        mText.setVisible(visible);
        image.setVisible(visible);
    }

    @Override
    public void setXY(float x, float y) {
        mSprite.setXY(x, y);
        ((SSprite) image).preloadTexture();
        ((SSprite) mSprite).preloadTexture();
        // Icon and label are centered across the sprite width with 4 px spacing at the sprite's
        // vertical middle; the label is then offset by its height minus 3.
        CreateHelper2.alignCenterW(x, y + mSprite.height() / 2, 4f, mSprite.width(), actors);
        CreateHelper2.offsetY(mText.height() - 3f, mText);
    }

    @Override
    @Deprecated
    public void drawSelf(Canvas canvas, Paint textPaint) {
        ((SSprite) image).preloadTexture();
        // The icon is drawn after the base button so it appears over it.
        super.drawSelf(canvas, textPaint);
        ((SSprite) image).setCanvas(canvas);
        image.draw();
    }
}

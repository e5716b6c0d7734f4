package com.telrilin.DragRacing.menus.dialog;

import android.graphics.Paint;

import cm.graphics.Canvas;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.SSprite;

import com.cm.Bitmap.Config.Config;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.view.component.DrDialog;

/**
 * One picture in the middle of the screen with a close button on its corner. A tap on the picture
 * closes it and runs the button listener.
 */
public class SimpleDialog extends DrDialog {
    private static final int SCREEN_WIDTH = 800, SCREEN_HEIGHT = 480;

    private final ISprite image;
    private final ISprite close;
    private ActionListener buttonListener;

    /**
     * The picture is loaded into the given engine; the listener is the view the dialog is shown
     * over.
     */
    public SimpleDialog(String imagePath, EngineInterface engine, ViewListener listener) {
        if (engine.getTexture(imagePath) == null) {
            engine.addTexture(imagePath, imagePath, Config.ARGB_8888);
        }
        if (engine.getTexture("dialog_close") == null) {
            engine.addTexture("dialog_close", "graphics/menu/dialog_close.png", Config.RGB_565);
        }
        image = engine.createSprite(engine.getTexture(imagePath));
        ((SSprite) image).preloadTexture();
        float x = (SCREEN_WIDTH - image.getSpriteWidth()) / 2;
        float y = (SCREEN_HEIGHT - image.getSpriteHeight()) / 2;
        image.setXY(x, y);
        image.setLayer(14);

        close = engine.createSprite(engine.getTexture("dialog_close"));
        close.setTiles(1, 2);
        close.setTileIndex(0);
        ((SSprite) close).preloadTexture();
        close.setXY(x + image.getSpriteWidth() - close.getSpriteWidth(), y);
        close.setLayer(15);
    }

    public void setButtonListener(ActionListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, Paint paintText) {
        drawSprite(canvas, paint, image);
        drawSprite(canvas, paint, close);
    }

    @Override
    public boolean touchDown(EngineInterface engine, float x, float y) {
        close.setTileIndex(close.touchedIn(x, y, 30) ? 1 : 0);
        return image.touchedIn(x, y);
    }

    /**
     * The close button closes only when the press began on it; a release elsewhere on the picture
     * takes the offer.
     */
    @Override
    public boolean touchUp(EngineInterface engine, float x, float y) {
        if (close.touchedIn(x, y, 30) && close.getTileIndex() == 1) {
            engine.closeDialog();
            return true;
        }
        close.setTileIndex(0);
        if (image.touchedIn(x, y)) {
            engine.closeDialog();
            if (buttonListener != null) {
                buttonListener.actionPerformed();
            }
            return true;
        }
        return false;
    }

    @Override
    public void dismiss(EngineInterface engine) {
    }

    @Override
    public boolean isDismissable() {
        return true;
    }
}

package com.telrilin.DragRacing.menus.dialog;

import android.graphics.Color;
import android.graphics.Paint;

import cm.graphics.Canvas;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.DrDialog;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.utils.advertisement.CrossPromoManager;

import java.util.ArrayList;

/**
 * Dialog of a promoted game: its logo, the prize car (or the game's banner), the promo girl, a
 * message and one button. The button closes the dialog and runs the button listener.
 */
public class CrossPromotionDialog2 extends DrDialog {

    public enum CrossPromotionButton {
        DOWNLOAD, THANKS, GARAGE
    }

    /** Wrap width of the message beside the picture, before setExpandTextWith. */
    private static final int TEXT_WIDTH = 260;
    private static final float TEXT_X = 170, TEXT_Y = 200, LINE_HEIGHT = 28;

    private final boolean dismissable;
    private final String message;
    private final ISprite frame, close, logo, picture, tutor;
    private final ButtonMain button;
    private ArrayList<Text> lines = new ArrayList<Text>();
    private ActionListener buttonListener;

    public CrossPromotionDialog2(CrossPromoManager.CrossPromoModelInterface promo, String message,
                                 CrossPromotionButton buttonType, boolean dismissable) {
        this(promo, message, buttonType, dismissable, false);
    }

    /**
     * @param showBanner show the game's banner picture instead of the prize car
     */
    public CrossPromotionDialog2(CrossPromoManager.CrossPromoModelInterface promo, String message,
                                 CrossPromotionButton buttonType, boolean dismissable, boolean showBanner) {
        this.dismissable = dismissable;
        this.message = message;
        EngineInterface engine = Engine.instance;
        frame = sprite(engine, "graphics/menu/dialog_frame.png", 400, 95, true);
        close = sprite(engine, "graphics/menu/dialog_close.png", 620, 102, true);
        close.setTiles(1, 2);
        close.setTileIndex(0);
        logo = sprite(engine, promo.getLogoPath(), 170, 110, false);
        picture = sprite(engine, showBanner ? promo.getFirstPopUpPath() : promo.getPrizePath(), 540, 170, true);
        picture.setScaleIndex(0.5f);
        tutor = sprite(engine, promo.getTutorPath(), 110, 140, true);
        tutor.setLayer(14);

        button = new ButtonFixed(RacingSurfaceView.getString(getButtonText(buttonType)), new OnClickListener() {
            @Override
            public void click() {
                Engine.instance.closeDialog();
                if (buttonListener != null) {
                    buttonListener.actionPerformed();
                }
            }
        }, true);
        button.setXY(400, 320);
        button.select();
        setMessage(TEXT_WIDTH);
    }

    private static int getButtonText(CrossPromotionButton buttonType) {
        switch (buttonType) {
            case DOWNLOAD:
                return R.string.TXT_INSTALL;
            case GARAGE:
                return R.string.TXT_GARAGE;
            default:
                return R.string.TXT_OK;
        }
    }

    private static ISprite sprite(EngineInterface engine, String path, float x, float y, boolean centered) {
        if (engine.getTexture(path) == null) {
            engine.addTexture(path, path, Config.ARGB_8888);
        }
        ISprite sprite = engine.createSprite(engine.getTexture(path));
        if (centered) {
            sprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
        }
        sprite.setXY(x, y);
        return sprite;
    }

    public void setButtonListener(ActionListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    /** Lets the message run the given pixels wider, over the picture's place. */
    public void setExpandTextWith(int width) {
        setMessage(TEXT_WIDTH + width);
    }

    private void setMessage(int width) {
        Text sample = new Text("", 0, 0);
        sample.setOwnPaint(24, Color.WHITE, Paint.Align.LEFT, RacingSurfaceView.instance.getMainFont());
        ArrayList<Text> texts = new ArrayList<Text>();
        ArrayList<String> split = Engine.instance.splitString(message, sample.getOwnPaintWhite(), width, 0, ' ');
        for (int i = 0; i < split.size(); i++) {
            Text line = new Text(split.get(i), TEXT_X, TEXT_Y + i * LINE_HEIGHT);
            line.setOwnPaint(24, Color.WHITE, Paint.Align.LEFT, RacingSurfaceView.instance.getMainFont());
            texts.add(line);
        }
        lines = texts;
    }

    @Override
    public boolean isDismissable() {
        return dismissable;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, Paint paintText) {
        drawSprite(canvas, paint, frame);
        if (dismissable) {
            drawSprite(canvas, paint, close);
        }
        drawSprite(canvas, paint, logo);
        drawSprite(canvas, paint, picture);
        drawSprite(canvas, paint, tutor);
        for (Text line : lines) {
            line.setCanvas(canvas);
            line.drawSelf();
        }
        button.drawSelf(canvas, paintText);
    }

    private boolean inFrame(float x, float y) {
        return x > frame.getX() - frame.getSpriteWidth() / 2 && x < frame.getX() + frame.getSpriteWidth() / 2
                && y > frame.getY() && y < frame.getY() + frame.getSpriteHeight();
    }

    @Override
    public boolean touchDown(EngineInterface engine, float x, float y) {
        if (!inFrame(x, y)) return false;
        close.setTileIndex(dismissable && close.touchedIn(x, y, 30) ? 1 : 0);
        button.touchDown(engine, x, y);
        return true;
    }

    /**
     * Closing needs a press that began on the close button. Every release in the frame is taken.
     */
    @Override
    public boolean touchUp(EngineInterface engine, float x, float y) {
        if (!inFrame(x, y)) {
            close.setTileIndex(0);
            return false;
        }
        if (dismissable && close.touchedIn(x, y, 30) && close.getTileIndex() == 1) {
            engine.closeDialog();
            return true;
        }
        close.setTileIndex(0);
        button.touchUp(engine, x, y);
        return true;
    }

    @Override
    public void dismiss(EngineInterface engine) {
    }
}

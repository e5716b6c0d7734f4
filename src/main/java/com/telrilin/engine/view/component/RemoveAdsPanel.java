/*
 * Panel offering ad removal, made of a background sprite, a price button sprite and two Text
 * labels for the title and the price, all registered with the engine when the panel is built. show
 * and hide switch these four elements along with the panel's own state. touchUp reports a tap on
 * the price button to the OnRemoveAdsPanelListener, but only while the panel is shown.
 */
package com.telrilin.engine.view.component;

import android.graphics.Paint;

import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Color;
import com.cm.Bitmap.Config.Config;
import com.telrilin.engine.ViewListener;

public class RemoveAdsPanel extends ViewPanel {
    private OnRemoveAdsPanelListener panelListener;

    private ISprite background;
    private ISprite priceButton;
    private Text headerText;
    private Text priceText;

    public RemoveAdsPanel(EngineInterface engine, final ViewListener listener, float x, float y, float width,
            float height, int layer, String title, String price, OnRemoveAdsPanelListener panelListener) {
        super(engine, listener, x, y, width, height);
        this.panelListener = panelListener;

        // register textures

        if (engine.getTexture("removeAdsPanelBg") == null) {
            // Each texture is added only if none with that name exists yet, so several panels
            // reuse them.
            engine.addTexture("removeAdsPanelBg", "graphics/removeAdsPanelBg.png", Config.ARGB_8888);
        }

        if (engine.getTexture("listitemPrice") == null) {
            engine.addTexture("listitemPrice", "graphics/menu/payments/RPpriceButton.png", Config.ARGB_8888);
        }

        // create sprites

        background = engine.addSprite("removeAdsPanelBg", "removeAdsPanelBg", getCurrentX(), getCurrentY(), layer);
        // The price button goes on layer + 1 and is offset by (33, 60) from the panel's current
        // position.
        priceButton = engine.addSprite("priceButton", "listitemPrice", getCurrentX() + 33, getCurrentY() + 60,
                layer + 1);

        // prepare texts

        // header

        headerText = new Text(title, getCurrentX() + 60, getCurrentY() + 35);

        Paint paint = new Paint();
        paint.setColor(-1);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(24);
        paint.setTypeface(mListener.getMainFont());
        paint.setAntiAlias(true);
        paint.setShadowLayer(3, 0, 0, -16777216);

        headerText.setOwnPaintWhite(paint);
        engine.addText(headerText);

        // price

        priceText = new Text(price, priceButton.getX() + 40, priceButton.getY() + 40);

        paint = new Paint();
        paint.setColor(0xffe8d123);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(34);
        paint.setTypeface(mListener.getMainFont());
        paint.setAntiAlias(true);
        paint.setShadowLayer(4, 0, 0, Color.rgb(15, 80, 2));

        priceText.setOwnPaintWhite(paint);
        engine.addText(priceText);
    }

    @Override
    public boolean touchDown(EngineInterface engine, float x, float y) {
        // Presses are never consumed, so the panel reacts only to the release.
        return false;
    }

    @Override
    public boolean touchUp(EngineInterface e, float x, float y) {
        // skip if hidden
        if (!isShown()) {
            return false;
        }

        // check touch
        if (priceButton.touchedIn(x, y)) {
            panelListener.onRemoveAdsClick();

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void hide() {
        // super runs first, then each sprite and text is hidden one by one, because they are
        // registered with the engine separately from the panel.
        super.hide();

        // hide elements
        background.setVisible(false);
        priceButton.setVisible(false);
        headerText.setVisible(false);
        priceText.setVisible(false);
    }

    @Override
    public void show() {
        super.show();

        // show elements
        background.setVisible(true);
        priceButton.setVisible(true);
        headerText.setVisible(true);
        priceText.setVisible(true);
    }

    // listener

    public interface OnRemoveAdsPanelListener {
        void onRemoveAdsClick();
    }
}

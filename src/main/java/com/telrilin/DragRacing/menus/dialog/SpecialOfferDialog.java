package com.telrilin.DragRacing.menus.dialog;

import android.graphics.Paint;

import cm.common.gdx.app.App;
import cm.common.util.lang.StringHelper;
import cm.common.util.link.Link;
import cm.graphics.Canvas;
import cm.graphics.Engine;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.telrilin.DragRacing.api.SpecialOfferApi;
import com.telrilin.DragRacing.billing.ShopStaticData;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.ui.Ui;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.component.OnClickListener;

/**
 * The running special offer: what the item gives, how much more than usual, the time left and a
 * buy button with the store price.
 */
public class SpecialOfferDialog extends DrDialog2 implements Link<SpecialOfferApi.OfferLevelType> {
    private SpecialOfferApi.OfferLevelType offer;

    SSprite bg = Ui.sprite(this, "graphics/dialogs/offer_popup.png").align(CreateHelper.Align.CENTER).done();
    SSprite close = Ui.sprite(this, "graphics/menu/dialog_close.png").tiles(0, 1, 2).align(bg, CreateHelper.Align.TOP_RIGHT, -10, 10).done();
    SSprite badge = Ui.sprite(this, "graphics/payment/badge.png").align(bg, CreateHelper.Align.TOP_LEFT, 20, 20).done();
    Text discount = Ui.text(this, "", RacingSurfaceView.instance.getMainFont(), 28).align(badge, CreateHelper.Align.CENTER).color(-1).angle(-20).done();
    Text title = Ui.text(this, "", RacingSurfaceView.instance.getMainFont(), 30).align(bg, CreateHelper.Align.CENTER_TOP, 0, 40).color(255, 255, 255).done();
    Text amount = Ui.text(this, "", RacingSurfaceView.instance.getMainFont(), 36).align(bg, CreateHelper.Align.CENTER, 0, -20).color(232, 209, 35).done();
    Text timer = Ui.text(this, "", RacingSurfaceView.instance.getMainFont(), 24).align(bg, CreateHelper.Align.CENTER, 0, 30).color(255, 255, 255).done();
    SSprite buy = Ui.sprite(this, "graphics/menu/payments/RPpriceButton.png").align(bg, CreateHelper.Align.CENTER_BOTTOM, 0, -30).done();
    Text price = Ui.text(this, "", RacingSurfaceView.instance.getMainFont(), 30).align(buy, CreateHelper.Align.CENTER).color(255, 255, 255).done();

    public SpecialOfferDialog() {
        close.addListener(new OnClickListener() {
            @Override
            public void click() {
                Engine.instance.closeDialog();
            }
        });
        buy.addListener(new OnClickListener() {
            @Override
            public void click() {
                Engine.instance.closeDialog();
                if (offer != null) {
                    MainMenu.buyItem(offer.sku.getSku(), RacingSurfaceView.instance);
                }
            }
        });
    }

    /**
     * Shows the offer's item, e.g. "5000 RP" with the amount 5000 and the badge "-40%".
     */
    @Override
    public void link(SpecialOfferApi.OfferLevelType offer) {
        this.offer = offer;
        if (offer == null) return;
        ShopStaticData.SKUS sku = offer.sku;
        discount.setText("-" + offer.discount + "%");
        title.setText(sku.getText());
        ShopStaticData.ResourceSkuValue value = sku.getResource();
        amount.setText(value == null ? "" : String.valueOf(value.getTotalAmount()));
        String storePrice = MainMenu.mPayingInterface == null ? null : MainMenu.mPayingInterface.getPrice(sku);
        price.setText(storePrice == null ? "..." : storePrice);
        realign();
    }

    @Override
    public void draw(Canvas canvas, Paint paint, Paint paintText) {
        timer.setText(StringHelper.getTimeFormattedMMSS((int) App.get(SpecialOfferApi.class).getOfferTimer()));
        super.draw(canvas, paint, paintText);
    }

    @Override
    public boolean isDismissable() {
        return true;
    }
}

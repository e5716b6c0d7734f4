/*
 * Builds and runs a purchase screen for point packs. init loads textures, lays out five buyable
 * rows inside a vertical HorisontalScroll, and creates the remove-ads button, the remove-ads panel
 * and the cash box. process, touchDown and touchUp then pass frames and touches on to those
 * components, and the scroll gets the first chance at each touch. Touching a row sprite named
 * buy_points_1 to buy_points_5 starts a purchase through MainMenu.buyItem, using the SKU the
 * current platform assigns to that row. init must run before the other methods, because it creates
 * every component they use.
 */
package com.telrilin.engine.view;

import static com.telrilin.DragRacing.billing.ShopStaticData.SKUS.DISABLE_ADS;
import static com.telrilin.DragRacing.billing.ShopStaticData.SKUS.RESP_10000_2;
import static com.telrilin.DragRacing.billing.ShopStaticData.SKUS.RESP_1800;
import static com.telrilin.DragRacing.billing.ShopStaticData.SKUS.RESP_2000;
import static com.telrilin.DragRacing.billing.ShopStaticData.SKUS.RESP_25000;
import static com.telrilin.DragRacing.billing.ShopStaticData.SKUS.RESP_3100;
import static com.telrilin.DragRacing.billing.ShopStaticData.SKUS.RESP_450;
import static com.telrilin.DragRacing.billing.ShopStaticData.SKUS.RESP_5000_2;
import static com.telrilin.DragRacing.billing.ShopStaticData.SKUS.RESP_600;
import static com.telrilin.DragRacing.billing.ShopStaticData.SKUS.RESP_6500;
import static com.telrilin.utils.PlatformConfigurator.Platforms.C2M;
import static com.telrilin.utils.PlatformConfigurator.Platforms.KOREAN;

import android.graphics.Paint;

import cm.common.gdx.app.App;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Color;
import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.FlurryEventsMapper;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.ToastHelper;
import com.telrilin.DragRacing.billing.ShopStaticData.SKUS;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.CashBox;
import com.telrilin.engine.view.component.HorisontalScroll;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.RemoveAdsPanel;
import com.telrilin.utils.FlurryEventManager;
import com.telrilin.utils.PlatformConfigurator;
import com.telrilin.utils.advertisement.DRAdsManager;

public class AmazonPaymentsView extends GeneralView {

    /**
     * Matches the divider sprite's x in init, which passes the literal 260 rather than this
     * constant.
     */
    public static final int BORDER_LEFT = 260;
    /**
     * Matches the divider's and scroll's top y of 75 in init, which also uses literals.
     */
    public static final int BORDER_TOP = 75;
    public boolean fromGarage;

    /**
     * String resource ids for the row names, chosen per platform in init and indexed by row 0 to
     * 4.
     */
    private int[] moneyTextIds;
    private static final String SPRITE_INFINITY = "infinity";
    ViewListener mListener;
    HorisontalScroll horisontalScroll;
    /**
     * Filled in init's second loop with one empty text per row.
     */
    private Text[] mButtonText = new Text[5];
    private Text[] mDiscountText = new Text[5];
    /**
     * Screen class that handleBack opens. When it is null, back is reported as not handled.
     */
    private Class mNextScreen = null;
    private CashBox mCashPanel;
    private ButtonMain mAdsButton;
    private RemoveAdsPanel removeAdsPanel;
    /**
     * Lets process initialise the scroll once, on its first call, after init has registered every
     * row sprite and text with it.
     */
    private boolean isFirstTime = true;
    /**
     * Frame counter that makes the ads-ownership check in process run on every sixth frame instead
     * of every frame.
     */
    int adscounter = 0;

    /**
     * SKU for each row, in the same order as moneyTextIds and the buy_points_N sprites.
     */
    private SKUS[] skus;
    /**
     * Set as the last step of init. keyDown returns early until then.
     */
    private boolean initComplete = false;

    @Override
    public void process(EngineInterface engineInterface, long updateTime) {
        if (isFirstTime) {
            isFirstTime = false;
            horisontalScroll.init();
        }
        if (mAdsButton.isVisible() || removeAdsPanel.isShown()) {
            // Periodically re-check whether ads removal has been purchased
            adscounter++;
            // While the button or panel is showing, the counter goes 1 to 6, the check runs on the
            // sixth frame and the counter resets to 0.
            if (adscounter > 5) {
                adscounter = 0;
                if (MainMenu.mPayingInterface != null) {
                    // Once DISABLE_ADS is owned, both the button and the panel are hidden, which
                    // also stops the counting above.
                    if (MainMenu.mPayingInterface.hasItem(SKUS.DISABLE_ADS)) {
                        mAdsButton.hide();
                        removeAdsPanel.hide();
                    }
                }
            }
        }
        mAdsButton.process(engineInterface, updateTime);
        mCashPanel.process(engineInterface, updateTime);
        // The balance is re-read from the listener every frame, so the cash box follows purchases
        // and bonuses without any separate notification.
        mCashPanel.setPlayerMoney(mListener.getPlayerCash(), mListener.getPlayerRespectPoints());
    }

    @Override
    public void touchDown(EngineInterface engineInterface, float inX, float inY) {
        // A touch the scroll consumes is not passed to the ads button or the cash box.
        if (horisontalScroll.touchDown(inX, inY)) return;
        mAdsButton.touchDown(engineInterface, inX, inY);
        mCashPanel.touchDown(engineInterface, inX, inY);
    }

    @Override
    public void touchUp(EngineInterface engineInterface, float inX, float inY) {
        // A release the scroll consumes, for example the end of a drag, skips the buttons and
        // purchase checks below, so scrolling never triggers a buy.
        if (horisontalScroll.touchUp(inX, inY)) return;
        mAdsButton.touchUp(engineInterface, inX, inY);
        mCashPanel.touchUp(engineInterface, inX, inY);
        // The remove-ads panel receives only touch-up, not touch-down.
        removeAdsPanel.touchUp(engineInterface, inX, inY);

        // offers_check is tested before the rows, with a padding of 10. A hit shows a toast and
        // requests a bonus check instead of a purchase.
        if (engineInterface.isTouched("offers_check", inX, inY, 10)) {
            App.get(ToastHelper.class).showToast(RacingSurfaceView.getString(R.string.TXT_CHECKING_BONUSES));
            App.get(PlayerApi.class).checkBonuses();

        } else {
            // Row hits count only when horisontalScroll.isIn reports the point inside the scroll.
            if (horisontalScroll.isIn(inX, inY)) {
                // On C2M the rows map to RESP_450, RESP_1800, RESP_3100, RESP_6500 and
                // RESP_10000_2, the same order as skus in init, and no click event is logged. If
                // the rows in init are reordered, both branches here must change too, because the
                // prices come from skus while the purchases use these literals.
                if (App.get(PlatformConfigurator.class).isCurrentPlatform(C2M)) {
                    if (engineInterface.isTouched("buy_points_1", inX, inY, 10)) {
                        //450
                        MainMenu.buyItem(RESP_450.getSku(), mListener);
                    } else if (engineInterface.isTouched("buy_points_2", inX, inY, 10)) {
                        //1800
                        MainMenu.buyItem(RESP_1800.getSku(), mListener);
                    } else if (engineInterface.isTouched("buy_points_3", inX, inY, 10)) {
                        //3100
                        MainMenu.buyItem(RESP_3100.getSku(), mListener);
                    } else if (engineInterface.isTouched("buy_points_4", inX, inY, 10)) {
                        //6500
                        MainMenu.buyItem(RESP_6500.getSku(), mListener);
                    } else if (engineInterface.isTouched("buy_points_5", inX, inY, 10)) {
                        //10000
                        MainMenu.buyItem(RESP_10000_2.getSku(), mListener);
                    }
                } else {
                    // On other platforms the rows map to RESP_600, RESP_2000, RESP_5000_2,
                    // RESP_10000_2 and RESP_25000, and each click also logs an event named after
                    // the SKU constant.
                    if (engineInterface.isTouched("buy_points_1", inX, inY, 10)) {
                        //600
                        MainMenu.buyItem(RESP_600.getSku(), mListener);
                        App.get(FlurryEventManager.class).CLICK_TO_BUY_RP("RESP_600");
                    } else if (engineInterface.isTouched("buy_points_2", inX, inY, 10) == true) {
                        //2000
                        MainMenu.buyItem(RESP_2000.getSku(), mListener);
                        App.get(FlurryEventManager.class).CLICK_TO_BUY_RP("RESP_2000");
                    } else if (engineInterface.isTouched("buy_points_3", inX, inY, 10)) {
                        // 5000
                        MainMenu.buyItem(RESP_5000_2.getSku(), mListener);
                        App.get(FlurryEventManager.class).CLICK_TO_BUY_RP("RESP_5000_2");
                    } else if (engineInterface.isTouched("buy_points_4", inX, inY, 10)) {
                        // 10000
                        MainMenu.buyItem(RESP_10000_2.getSku(), mListener);
                        App.get(FlurryEventManager.class).CLICK_TO_BUY_RP("RESP_10000_2");
                    } else if (engineInterface.isTouched("buy_points_5", inX, inY, 10)) {
                        // 25000
                        MainMenu.buyItem(RESP_25000.getSku(), mListener);
                        App.get(FlurryEventManager.class).CLICK_TO_BUY_RP("RESP_25000");
                    }
                }
            }
        }
    }

    @Override
    public void keyDown(EngineInterface engineInterface, int keycode) {
        if (!initComplete) return;
    }

    @Override
    public void keyUp(EngineInterface engineInterface, int keycode) {
    }

    @Override
    public void unloadView(EngineInterface engineInterface) {
    }

    @Override
    public void init(EngineInterface engineInterface, ViewListener inListener) throws Exception {
        this.mListener = inListener;

        // The platform chooses both arrays. They must keep five entries in matching order, because
        // the row loop indexes both by i from 0 to 4.
        if (App.get(PlatformConfigurator.class).isCurrentPlatform(C2M)) {
            moneyTextIds = new int[]{com.bytedance.sdk.openadsdk.R.string.tt_request_permission_descript_external_storage,
                    com.bytedance.sdk.openadsdk.R.string.appdownloader_wifi_required_title,
                    com.bytedance.sdk.openadsdk.R.string.tt_permission_denied,
                    com.bytedance.sdk.openadsdk.R.string.tt_unlike,
                    com.bytedance.sdk.openadsdk.R.string.appdownloader_wifi_required_body};
            skus = new SKUS[]{SKUS.RESP_450, SKUS.RESP_1800, SKUS.RESP_3100, SKUS.RESP_6500, SKUS.RESP_10000_2};
        } else {
            moneyTextIds = new int[]{com.bytedance.sdk.openadsdk.R.string.tt_tip,
                    com.bytedance.sdk.openadsdk.R.string.tt_no_network,
                    com.bytedance.sdk.openadsdk.R.string.tt_splash_skip_tv,
                    com.bytedance.sdk.openadsdk.R.string.appdownloader_wifi_required_body,
                    com.bytedance.sdk.openadsdk.R.string.tt_label_ok};
            skus = new SKUS[]{SKUS.RESP_600, SKUS.RESP_2000, SKUS.RESP_5000_2, SKUS.RESP_10000_2, SKUS.RESP_25000};
        }
        engineInterface.setLoadingImage("graphics/loading.jpg");
        engineInterface.setBackgroundColor(0xFF888888);
        engineInterface.addTexture("menu_bg", "graphics/moregames/bg.jpg", Config.RGB_565);
        engineInterface.addTexture("settings_graphic", "graphics/menu/payments/RPcar_image.jpg", Config.RGB_565);
        engineInterface.addSprite("menu_bg", "menu_bg", 0, 0f).setLayer(2);
        engineInterface.addSprite("settings_graphic", "settings_graphic", 0, 75);

        engineInterface.addTexture("divider", "graphics/menu/payments/RPborder.png", Config.RGB_565);
        engineInterface.addSprite("divider", "divider", 260, 75).setLayer(9);

        engineInterface.addTexture("RPdiscount", "graphics/menu/payments/RPdiscount.png", Config.ARGB_8888);
        engineInterface.addTexture("listitem", "graphics/menu/payments/RPslot.png", Config.ARGB_8888);
        engineInterface.addTexture("listitemPrice", "graphics/menu/payments/RPpriceButton.png", Config.ARGB_8888);
        engineInterface.addTexture(SPRITE_INFINITY, "graphics/menu/infinity.png", Config.ARGB_8888);

        engineInterface.addTexture("shade", "graphics/shade.png", Config.ARGB_8888);
        // Both shade sprites use layer 14, higher than the row layers of 8 to 10. Both are
        // stretched four times horizontally, and the bottom one is rotated 180 degrees.
        ISprite shadeBottom = engineInterface.addSprite("shade_bt", "shade", 298, 441);
        shadeBottom.setLayer(14);
        shadeBottom.setScale(4, 1);
        shadeBottom.setRotationDegree(180);

        ISprite shadeBottom2 = engineInterface.addSprite("shade_top", "shade", 298, 75);
        shadeBottom2.setScale(4, 1);
        shadeBottom2.setLayer(14);

        Text mText = new Text(RacingSurfaceView.getString(R.string.TXT_ADD_RP), 10, 110);
        mText.setOwnPaint(32, 0xFFFFFFFF, Paint.Align.LEFT, this.mListener.getMainFont());
        engineInterface.addText(mText);

        // Every row sprite and text created below is also added to this scroll so they move
        // together. The scroll's own init runs later, in process.
        horisontalScroll = new HorisontalScroll(498, 405, 302, 75);
        horisontalScroll.isVertical = true;
        horisontalScroll.overScroll = 5;
        // Fallback labels per row, drawn in place of a price only when all five price lookups in
        // the loop return nothing. Row 0's fallback is empty.
        String[] discountString = {"", "-20%", "-35%", "-40%", "-55%"};
        // Rows start at y 80 and are 108 apart, giving 80, 188, 296, 404 and 512.
        for (int i = 0, y = 75 + 5; i < 5; i++, y += 108) {
            ISprite buy_point_bt = engineInterface.addSprite("buy_points_" + (i + 1), "listitem", 315, y);
            buy_point_bt.setLayer(8);
            horisontalScroll.addSprite(buy_point_bt);


            // Each row loads its own icon texture, RPicon0 to RPicon4, from the files RPicon1 to
            // RPicon5. The sprite names are numbered 1 to 5.
            engineInterface.addTexture("RPicon" + i, "graphics/menu/payments/RPicon" + (i + 1) + ".png");
            ISprite buy_point_icon = engineInterface.addSprite("RPicon" + (i + 1), "RPicon" + i, 333, y + 19);
            buy_point_icon.setLayer(9);
            horisontalScroll.addSprite(buy_point_icon);

            // The price button sits at x 595, 26 below the row top, and the price text is
            // right-aligned at x 725 over it.
            ISprite money_bt = engineInterface.addSprite("RPpriceButton" + (i + 1), "listitemPrice", 295 + 300, y + 26);
            money_bt.setLayer(9);
            horisontalScroll.addSprite(money_bt);

            String price = "";
            // The first lookup is guarded, so a null paying interface or a throwing lookup leaves
            // price empty.
            try {
                price = MainMenu.mPayingInterface.getPrice(skus[i]);
            } catch (Exception e) {
            }
            int errorcount = 0;
            // With a paying interface, the price is fetched five more times without a guard, and
            // errorcount counts the null or empty results. Only errorcount 5 selects the fallback
            // label, and the value kept is the one from the last lookup. With no interface the
            // loop is skipped, errorcount stays 0 and price stays empty, so no price text is drawn
            // for the row.
            if (MainMenu.mPayingInterface != null) {
                for (int j = 0; j < 5; j++) {
                    price = MainMenu.mPayingInterface.getPrice(skus[i]);
                    if (price == null || price.equals("")) {
                        errorcount++;
                    }
                }
            }

            if ((price != null && !price.equals("")) || errorcount == 5) {
                String textToDraw;
                if (errorcount == 5) {
                    textToDraw = discountString[i];
                } else {
                    // Trailing zero cents are removed from the shown price, so 4.00 is drawn as 4
                    // and 12,00 as 12.
                    textToDraw = price.replace(",00", "").replace(".00", "");
                }
                int textSize = 34;
                int offsetY = 0;
                // Labels longer than seven characters drop from size 34 to 25 and move up 3
                // pixels. An 8-character price gets 25, and a 5-character price keeps 34.
                if (textToDraw.length() > 7) {
                    textSize = 25;
                    offsetY = -3;
                }
                Text mPrice = new Text(textToDraw, 725, y + 66 + offsetY);
                mPrice.setOwnPaint(textSize, 0xFFE8D123, Paint.Align.RIGHT, this.mListener.getMainFont());
                // Adds a shadow of radius 4 with no offset behind the price.
                mPrice.getOwnPaintWhite().setShadowLayer(4.0f, 0.0f, 0.0f, Color.rgb(15, 80, 2));
                engineInterface.addText(mPrice);
                horisontalScroll.addText(mPrice);
            }
            // The null check must come before the comparison with 0, because comparing a null
            // Integer with 0 unboxes it and throws. The badge is added only for a non-null,
            // non-zero discount.
            if (MainMenu.mPayingInterface != null && MainMenu.mPayingInterface.getDiscount(skus[i]) != null
                    && MainMenu.mPayingInterface.getDiscount(skus[i]) != 0) {
                ISprite discount = engineInterface.addSprite("RPdiscount" + (i + 1), "RPdiscount", 725, y + 26 - 30);
                discount.setLayer(10);
                horisontalScroll.addSprite(discount);
                Integer d = 0;
                try {
                    d = MainMenu.mPayingInterface.getDiscount(skus[i]);
                } catch (Exception e) {
                }
                // Example: a discount of 35 is drawn as -35%, centred at x 762 and 41 below the
                // row top.
                Text mOldPrice = new Text("-" + d + "%", 762, y + 66 - 25);
                mOldPrice.setOwnPaint(24, 0xFFE8D123, Paint.Align.CENTER, this.mListener.getMainFont());
                engineInterface.addText(mOldPrice);
                horisontalScroll.addText(mOldPrice);
            }

            // The row name comes from moneyTextIds[i] and is left-aligned at x 445.
            Text mName = new Text(RacingSurfaceView.getString(moneyTextIds[i]), 280 + 15 + 150, y + 66);
            mName.setOwnPaint(28, 0xFFFFFFFF, Paint.Align.LEFT, this.mListener.getMainFont());
            engineInterface.addText(mName);
            horisontalScroll.addText(mName);
        }
        // Creates five empty texts per column, stored in mButtonText and mDiscountText, at y 182,
        // 187, 192, 197 and 202 for i from 0 to 4.
        for (int i = 0; i < 5; i++) {
            int y = 150 + 32 + (i * 5);
            Text mPrice = new Text("", 55f , y);
            mPrice.setOwnPaint(30, 0xFFFFFFFF, Paint.Align.LEFT, this.mListener.getMainFont());
            engineInterface.addText(mPrice);
            mButtonText[i] = mPrice;
            Text mDiscount = new Text("", 379f, y);
            mDiscount.setOwnPaint(26, 0xFF8ADDFF, Paint.Align.LEFT, this.mListener.getMainFont());
            engineInterface.addText(mDiscount);
            mDiscountText[i] = mDiscount;
        }
        // The infinity sprite is added hidden.
        engineInterface.addSprite(SPRITE_INFINITY, SPRITE_INFINITY, 190, 355 + 89).setVisible(false);

        // Requests a bonus check each time the screen is built. handleBack requests one again when
        // leaving.
        App.get(PlayerApi.class).checkBonuses();

        // The remove-ads button buys DISABLE_ADS through the same MainMenu.buyItem path as the
        // rows.
        mAdsButton = new Button(RacingSurfaceView.getString(R.string.TXT_REMOVE_ADS), new OnClickListener() {

            @Override
            public void click() {
                MainMenu.buyItem(DISABLE_ADS.getSku(), mListener);
            }
        });
        mAdsButton.setXY(130, 355);
        // Hidden up front if ads are already disabled or the item is owned. Otherwise process
        // keeps rechecking ownership while the button is visible.
        if (App.get(DRAdsManager.class).isAdsDisabled() || (MainMenu.mPayingInterface != null && MainMenu.mPayingInterface.hasItem(DISABLE_ADS))) {
            mAdsButton.hide();
        }
        String removeAdsLabel = RacingSurfaceView.getString(R.string.TXT_REMOVE_ADS);
        // With no paying interface the panel shows an empty price.
        String price = MainMenu.mPayingInterface == null ? "" : MainMenu.mPayingInterface.getPrice(SKUS.DISABLE_ADS);
        removeAdsPanel = new RemoveAdsPanel(engineInterface, mListener, 14, 14, 337, 337, 10, removeAdsLabel, price, new RemoveAdsPanel.OnRemoveAdsPanelListener() {
            @Override
            public void onRemoveAdsClick() {
                MainMenu.buyItem(SKUS.DISABLE_ADS.getSku(), mListener);
            }
        });
        // The panel starts hidden on every platform, and only the KOREAN branch below can show it.
        removeAdsPanel.hide();
        if (App.get(PlatformConfigurator.class).isCurrentPlatform(KOREAN)) { // Korean platform offers ads removal through the panel instead of the button
            mAdsButton.hide();
            // A missing paying interface counts as ads already disabled, so the panel stays hidden
            // in that case.
            boolean isDisableAds = MainMenu.mPayingInterface == null ? true : MainMenu.mPayingInterface.hasItem(DISABLE_ADS);
            if (!isDisableAds) {
                removeAdsPanel.show();
            }
        }

        // The cash box is filled with the player's money straight away and shown. process then
        // keeps its values current every frame.
        mCashPanel = new CashBox(engineInterface, mListener, 735, 735, 15, 15, false, false, true);
        mCashPanel.setPlayerMoney(mListener.getPlayerCash(), mListener.getPlayerRespectPoints());
        mCashPanel.show();

        // Reached only if every earlier step succeeded. If init throws partway, this flag stays
        // false.
        initComplete = true;
        App.get(FlurryEventsMapper.class).onEvent("IAP_menu_show");
    }

    @Override
    public boolean handleBack(EngineInterface engineInterface) {
        // A bonus check is requested on every back press, even when no next screen is set.
        App.get(PlayerApi.class).checkBonuses();
        if (mNextScreen != null) {
            try {
                // CarLotView is built with its last filter string and the listener. Any other
                // class is created by reflection, so it needs an accessible no-argument
                // constructor and must be a GeneralView to survive the cast.
                if (mNextScreen.equals(CarLotView.class)) {
                    mListener.setNewView(new CarLotView(CarLotView.mLastFilterString, mListener), false);
                } else {
                    mListener.setNewView((GeneralView) mNextScreen.newInstance(), false);
                }
                // true tells the caller that back was handled. If construction throws, the stack
                // trace is printed and false is returned, the same as when no screen is set.
                return true;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return false;
        }
        return false;
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public AmazonPaymentsView setNextScreen(Class nextScreen) {
        mNextScreen = nextScreen;
        return this;
    }
}

/*
 * Draws the player's cash and respect-point counters with an add-cash sprite, settings and like
 * icons with labels, a purchase-verification warning and an optional sale badge, all registered
 * with the engine in the constructor. process() moves these each frame relative to the panel's
 * current position. It shows the warning while PurchaseVerifier needs verification and swaps the
 * respect text for an infinity sprite when respect is unlimited. touchUp() sends taps to the bank
 * screen or a Fortumo purchase, a forced purchase check, a logged like event with a link, or the
 * settings view. setPlayerMoney() updates the counters and resetText() adds the texts to the
 * engine again.
 */
package com.telrilin.engine.view.component;

import android.graphics.Paint;
import android.graphics.Typeface;

import cm.common.gdx.app.App;
import cm.common.util.array.ArrayUtils;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.FlurryEventsMapper;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.billing.BillingConfigurator;
import com.telrilin.DragRacing.billing.ShopStaticData;
import com.telrilin.DragRacing.billing.gutils.FortumoBilling;
import com.telrilin.DragRacing.billing.gutils.PurchaseVerifier;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.SoundManager;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.view.BankScreen;
import com.telrilin.engine.view.MainMenuView2;
import com.telrilin.engine.view.PaymentsView;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.SettingsView;
import com.telrilin.engine.view.TournamentResultView;
import com.telrilin.engine.view.race.RaceView;
import com.telrilin.utils.FlurryEventManager;
import com.telrilin.utils.PlatformConfigurator;

import java.util.HashMap;

public class CashBox extends ViewPanel {
    private ISprite mAddCashSprite;
    private Text mCashText;
    private Text mRpText;
    private Text settingsText;
    private Text likeText;
    private ISprite warrningImage;
    private ISprite infinitySprite;
    private ISprite icon_settings;
    private ISprite icon_facebook;
    private Typeface electrotomeFont;
    private ISprite cashbox_sale;

    /**
     * SKUs captured when the panel is built, or an empty array when there is no paying interface;
     * the constructor reads entries 0 to 4 to decide whether any discount exists.
     */
    private Object[] skus = (MainMenu.mPayingInterface == null) ? ArrayUtils.EMPTY_OBJECT_ARRAY : MainMenu.mPayingInterface.getAvailableConsumableSkus().toArray();

    /**
     * Passes false for all three hide flags, so the add-cash button, social icons and sale badge
     * are not suppressed by the caller.
     */
    public CashBox(EngineInterface gfx, ViewListener listener, float x, float y, float w, float h) {
        this(gfx, listener, x, y, w, h, false, false, false);
    }

    /**
     * The flags suppress, in order, the add-cash button, the settings/like icons with their
     * labels, and the sale badge; further platform and screen checks below can hide parts even
     * when a flag is false.
     */
    public CashBox(EngineInterface gfx, ViewListener listener, float x, float y, float w, float h, boolean hideAddCash, boolean hideSocial, boolean hideSale) {
        super(gfx, listener, x, y, w, h);
        // Each texture is registered under a name, and the addSprite calls below refer to it by
        // that name.
        gfx.addTexture("addcash", "graphics/menu/addcash.png", Config.ARGB_8888);
        gfx.addTexture("cashbox_sale", "graphics/main_menu/dr_sale.png", Config.ARGB_8888);
        gfx.addTexture("warrning", "graphics/warning.png", Config.ARGB_8888);
        mAddCashSprite = gfx.addSprite("addcash", "addcash", getCurrentX(), mCurrentY, 14);
        // Starts hidden; process() sets its visibility every frame from PurchaseVerifier.
        warrningImage = gfx.addSprite("warrning", "warrning", getCurrentX() - 50, 7);
        warrningImage.setVisible(false);

        //cash text
        Paint p = new Paint();
        p.setColor(android.graphics.Color.WHITE);
        // Right alignment makes the text's x its right edge, so a longer amount grows leftwards,
        // away from the add-cash sprite.
        p.setTextAlign(Paint.Align.RIGHT);
        p.setTextSize(24);
        p.setTypeface(mListener.getMainFont());
        p.setAntiAlias(true);
        p.setShadowLayer(3.0F, 0.0F, 0.0F, 0xFF000000);
        // These start coordinates only last until the first process() call, which places the cash
        // text at getCurrentX() - 15, mCurrentY + 19.
        mCashText = new Text("$" + mListener.getPlayerCash(), getCurrentX() - 60, mCurrentY + 23);
        mCashText.setOwnPaintWhite(p);
        gfx.addText(mCashText);

        //respect text
        p = new Paint();
        p.setColor(0xFF8ADDFF);
        p.setTextAlign(Paint.Align.RIGHT);
        p.setTextSize(24);
        p.setTypeface(mListener.getMainFont());
        p.setAntiAlias(true);
        p.setShadowLayer(3.0F, 0.0F, 0.0F, 0xFF000000);
        // The label here uses the rating from PlayerDataHolder, while setPlayerMoney() later
        // writes the respect points it is given.
        mRpText = new Text(RacingSurfaceView.getString(R.string.TXT_RP) + ' ' + App.get(PlayerDataHolder.class).getPlayerRating(), getCurrentX(), mCurrentY + 47);
        mRpText.setOwnPaintWhite(p);
        gfx.addText(mRpText);

        //social links
        electrotomeFont = mListener.getMainFont();
        // One centered paint is used for both labels, which sit at fixed screen coordinates rather
        // than relative to the panel, over the icons added below at x 17 and 97.
        p = new Paint();
        p.setColor(android.graphics.Color.WHITE);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(20);
        p.setTypeface(electrotomeFont);
        p.setAntiAlias(true);
        p.setShadowLayer(3.0F, 0.0F, 0.0F, 0xFF000000);
        settingsText = new Text(RacingSurfaceView.getString(R.string.TXT_SETTINGS_LABEL), 38, 67);
        settingsText.setOwnPaintWhite(p);
        gfx.addText(settingsText);
        likeText = new Text(RacingSurfaceView.getString(R.string.TXT_LIKE), 118, 67);
        likeText.setOwnPaintWhite(p);
        gfx.addText(likeText);

        //textures for icons
        gfx.addTexture("icon_settings", "graphics/main_menu/icon_settings.png", Config.ARGB_8888);
        gfx.addTexture("icon_facebook", "graphics/main_menu/icon_facebook.png", Config.ARGB_8888);

        //infinity for RP
        gfx.addTexture("infinity", "graphics/menu/infinity.png", Config.ARGB_8888);
        // Hidden at first; process() moves it and shows it in place of the RP text while
        // MainMenu.isUnlimitedRespect() is true.
        infinitySprite = gfx.addSprite("infinity", "infinity", getCurrentX(), mCurrentY + 48);
        infinitySprite.setVisible(false);
        infinitySprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);

        //buttons
        icon_settings = gfx.addSprite("icon_settings", "icon_settings", 17, 7);
        icon_facebook = gfx.addSprite("icon_facebook", "icon_facebook", 97, 7);
        // showButtons dereferences all four social fields, so it can run only after both icons and
        // both labels exist.
        showButtons(false);

        //google play (button)
        if (App.get(PlatformConfigurator.class).isPlayServicesEnabled()) {
            gfx.addTexture("btn_g_plus", "graphics/playservices/btn_g_plus.png", Config.ARGB_8888);
            gfx.addSprite("btn_g_plus", "btn_g_plus", 220, 3);
        }
        // Any of the first five SKUs having a non-null discount sets the flag.
        boolean discountAvailable = false;
        //sale
        if (MainMenu.mPayingInterface != null) {
            for (int index = 0; index < 5; index++) {
                if (MainMenu.mPayingInterface.getDiscount((ShopStaticData.SKUS) skus[index]) != null) {
                    discountAvailable = true;
                }
            }
        }
        if (discountAvailable) {
            // The badge is created hidden and only outside a first launch and outside C2M;
            // otherwise cashbox_sale stays null, which is why later code checks it.
            if (!App.get(FlurryEventManager.class).isGameFirstLaunched && !App.get(PlatformConfigurator.class).isCurrentPlatform(PlatformConfigurator.Platforms.C2M)) {
                cashbox_sale = gfx.addSprite("cashbox_sale", "cashbox_sale", getCurrentX() + 10, 20 + mCurrentY, 15);
                cashbox_sale.setVisible(false);
            }
        }
        // The same first-launch or C2M condition forces hideSale, so callers cannot show the badge
        // in those cases.
        if (App.get(FlurryEventManager.class).isGameFirstLaunched || App.get(PlatformConfigurator.class).isCurrentPlatform(PlatformConfigurator.Platforms.C2M)) {
            hideSale = true;
        }
        if (hideSocial) {
            if (settingsText != null) {
                settingsText.setVisible(false);
            }
            if (likeText != null) {
                likeText.setVisible(false);
            }
            if (icon_settings != null) {
                icon_settings.setVisible(false);
            }
            if (icon_facebook != null) {
                icon_facebook.setVisible(false);
            }
        }
        // Either hideSale or hideAddCash hides the badge; the null check covers the cases where it
        // was never created.
        if ((hideSale || hideAddCash) && (cashbox_sale != null)) {
            cashbox_sale.setVisible(false);
        }
        // The view is compared by exact class, so a subclass of PaymentsView or BankScreen does
        // not match and keeps the button.
        if ((hideAddCash) || PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.NO_SHOP_SCREEN) ||
                (mListener.getView().getClass() == PaymentsView.class) || (mListener.getView().getClass() == BankScreen.class)) {
            hideAddCashButton();
        }
    }

    /**
     * Only changes the sprite's visibility; the hit test in touchUp reads the sprite's position
     * and does not check visibility.
     */
    public void hideAddCashButton() {
        if (mAddCashSprite != null) {
            mAddCashSprite.setVisible(false);
        }
    }

    /**
     * Toggles the settings and like icons together with their labels; the constructor calls it
     * with false straight after creating them.
     */
    public void showButtons(boolean visible) {
        settingsText.setVisible(visible);
        likeText.setVisible(visible);
        icon_settings.setVisible(visible);
        icon_facebook.setVisible(visible);
    }

    @Override
    public void process(EngineInterface gfx, long dt) {
        super.process(gfx, dt);
        //for purchase verifier warnning
        if (PurchaseVerifier.get().isNeedVerify()) {
            warrningImage.setVisible(true);
        } else {
            warrningImage.setVisible(false);
        }
        mAddCashSprite.setXY(getCurrentX(), mCurrentY);
        mCashText.setXY(getCurrentX() - 15, mCurrentY + 19);
        mRpText.setXY(getCurrentX() - 15, mCurrentY + 44);
        //for purchase verifier warnning
        warrningImage.setXY(getCurrentX() - 15 - mRpText.getTextWidth() - 50, mCurrentY + 44 - 20);

        infinitySprite.setXY(getCurrentX() - 35, mCurrentY + 25);

        // Visibility is reapplied every frame, so a change in unlimited respect shows up without
        // any other call.
        if (MainMenu.isUnlimitedRespect()) {
            infinitySprite.setVisible(true);
            mRpText.setVisible(false);
        } else {
            infinitySprite.setVisible(false);
            mRpText.setVisible(true);
        }
    }

    @Override
    public boolean touchDown(EngineInterface gfx, float x, float y) {
        return false;
    }

    @Override
    public boolean touchUp(EngineInterface gfx, float x, float y) {
        // A hidden panel consumes no taps.
        if (!isShown) {
            return false;
        }
        boolean touched = mAddCashSprite.touchedIn(x, y);
        // The add-cash hit area is widened to anything right of 90 px before the sprite's x and
        // above y 75, e.g. sprite x 700 gives x > 610, which also takes in the cash and RP texts.
        if (x > mAddCashSprite.getX() - 90 && y < 75) {
            touched = true;
        }
        if (touched) {
            // On the shop screens the tap is consumed without navigating, and the warning and
            // social checks below are skipped.
            if (mListener.getView().getClass() == PaymentsView.class) {
                return true;
            }
            if (mListener.getView().getClass() == BankScreen.class) {
                return true;
            }
            SoundManager.playSound(SoundManager.SND_CLICK);
            if (!PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.NO_SHOP_SCREEN)) {
                // Fortumo billing buys the respect item directly, except on Nook, which falls
                // through to the bank screen like every other provider.
                if (BillingConfigurator.getInstance().isCurrentBilling(BillingConfigurator.BillingProvider.FORTUMO)
                        && !App.get(PlatformConfigurator.class).isCurrentPlatform(PlatformConfigurator.Platforms.NOOK)) {
                    FortumoBilling.buyItem(mListener.getContext(), ShopStaticData.SKUS.FORTUMO_RESP.getSku(), ShopStaticData.SKUS.FORTUMO_RESP.isConsumable());
                } else {
                    BankScreen bankScreen = new BankScreen();
                    Class clazz = mListener.getView().getClass();
                    // After a race or tournament result the bank returns to MainMenuView2; from
                    // any other screen it returns to that screen's class.
                    Class nextScreen = clazz.equals(RaceView.class) || clazz.equals(TournamentResultView.class) ? MainMenuView2.class : clazz;
                    bankScreen.setNextScreen(nextScreen);
                    mListener.setNewView(bankScreen, false);
                }
            }
        }

        // Only the first of these icon hits is handled, and this runs even after an add-cash hit;
        // that earlier result is kept unless a branch sets touched.
        if (gfx.isTouched("warrning", x, y, 20)) {
            SoundManager.playSound(SoundManager.SND_CLICK);
            RacingSurfaceView.instance.showToast("Payment verification");
            PurchaseVerifier.get().verifyPurchaseForce();
            touched = true;
        } else if (gfx.isTouched("icon_facebook", x, y, 20)) {
            SoundManager.playSound(SoundManager.SND_CLICK);
            // Event parameters are the cash and RP ranges, the number of owned cars and the
            // highest car level, all as strings.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Cash",  "$" + mListener.getPlayerCashRange());
            params.put("RP", "" + mListener.getPlayerRespectPointsRange());
            params.put("Cars", String.valueOf(App.get(PlayerDataHolder.class).getVar().getPlayerCars().size()));
            params.put("Level", String.valueOf(App.get(PlayerApi.class).getPlayerCarMaxLevel()));

            App.get(FlurryEventsMapper.class).onEvent("FB_like_link", params);
            RacingSurfaceView.instance.openURL("http://www.social.example/racing-game");
            touched = true;
        } else if (gfx.isTouched("icon_settings", x, y, 20)) {
            SoundManager.playSound(SoundManager.SND_CLICK);
            // Opening settings also makes the main menu ad visible.
            mListener.setNewView(new SettingsView(), false);
            MainMenu.instance.setAdVisible(true);
            touched = true;
        } else if (gfx.isTouched("btn_g_plus", x, y, 20)) {
            // This branch leaves touched unchanged, so the method still returns the add-cash
            // result.
            SoundManager.playSound(SoundManager.SND_CLICK);
        }
        return touched;
    }

    /**
     * Both texts are rebuilt from the arguments, so callers must pass the current totals and not
     * changes to them.
     */
    public void setPlayerMoney(int playerCash, int playerRespectPoints) {
        mCashText.setText("$" + playerCash);
        mRpText.setText(RacingSurfaceView.getString(R.string.TXT_RP) + ' ' + playerRespectPoints);
    }

    /**
     * Adds the cash, respect and social link texts to the engine again.
     *
     * @param gfx
     */
    public void resetText(EngineInterface gfx) {
        // Only the four texts are added again; the sprites are not registered again here.
        gfx.addText(mCashText);
        gfx.addText(mRpText);
        //social links
        gfx.addText(settingsText);
        gfx.addText(likeText);
    }
}

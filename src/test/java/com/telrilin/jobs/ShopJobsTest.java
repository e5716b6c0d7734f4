package com.telrilin.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import cm.common.gdx.app.App;
import cm.graphics.Engine;

import cm.graphics.ISprite;
import cm.graphics.ISprite.SAlign;

import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.scenes.scene2d.ui.TabPanel;
import com.telrilin.DragRacing.GamePlayer;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.SpecialOfferApi;
import com.telrilin.DragRacing.billing.gutils.GooglePlayBilling;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.DragRacing.menus.dialog.SpecialOfferDialog;
import com.telrilin.DragRacing.api.terms_of_service.TermsServiceManager;
import com.telrilin.DragRacing.billing.ShopStaticData;
import com.telrilin.engine.game.booster.BoosterManager;
import com.telrilin.engine.game.booster.MonetizationDialog;
import com.telrilin.engine.game.booster.StarterPackMonetizationDialog;
import com.telrilin.engine.game.starterpack.StarterPackManager;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.game.ChipsUtils;
import com.telrilin.engine.ui.Group;
import com.telrilin.engine.ui.IActor;
import com.telrilin.engine.ui.SpecialOfferTimer;
import com.telrilin.engine.view.BankScreen;
import com.telrilin.engine.view.CarLotView;
import com.telrilin.engine.view.GeneralView;
import com.telrilin.engine.view.MainMenuView2;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.CashBox2;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.engine.view.component.payment.ShopItem;
import com.telrilin.engine.view.modeselection.ModeSelectionView;
import com.telrilin.engine.view.popup.NotEnoughResourcesPopup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The bank and the offers around it, played by taps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ShopJobsTest {
    private GamePlayer player;

    @Before
    public void setUp() {
        player = new GamePlayer();
    }

    @After
    public void tearDown() {
        player.finish();
        MainMenu.mPayingInterface = null;
        System.clearProperty("ConfigurationFeature");
    }

    @Test
    public void bankPurchaseAnsweredUnpaidLeavesTheCash() {
        BankScreen bank = Steps.open(player, new BankScreen(), BankScreen.class);
        int cash = App.get(PlayerApi.class).getPlayerCash();
        Steps.tapShown(player, Steps.find(bank, ShopItem.class).get(0));
        player.waitMs(500);
        assertEquals("The purchase failed", ShadowToast.getTextOfLatestToast());
        assertEquals(cash, App.get(PlayerApi.class).getPlayerCash());
    }

    @Test
    public void bankListsNoOfferTileWhoseServiceTheGameLacks() {
        BankScreen bank = Steps.open(player, new BankScreen(), BankScreen.class);
        List<Object> tiles = new ArrayList<Object>();
        for (ShopItem item : Steps.find(bank, ShopItem.class)) tiles.add(item.getModel());
        assertTrue(tiles.contains(ShopStaticData.SKUS.STARTER_PACK));
        assertFalse(tiles.contains(ShopStaticData.SKUS.FREE_RP_OFFER));
        assertFalse(tiles.contains(ShopStaticData.SKUS.VIDEO_OFFER));
    }

    @Test
    public void cashPanelOpensTheBankAndBackReturns() {
        App.get(TermsServiceManager.class).onTermsShown();
        MainMenuView2 menu = Steps.open(player, new MainMenuView2(), MainMenuView2.class);
        CashBox2 cashBox = Steps.find(menu, CashBox2.class).get(0);
        Steps.tap(player, Steps.find(cashBox, ISprite.class).get(0));
        player.waitFor(BankScreen.class, 5000);
        player.back();
        player.waitFor(MainMenuView2.class, 5000);
    }

    @Test
    public void chipShortagePopupOpensTheBankOnTheChipsTab() {
        Steps.open(player, new CarLotView(null, player.activity.getMainView()), CarLotView.class);
        Engine.instance.showDialog(new NotEnoughResourcesPopup(0, 0, 5, ChipsUtils.CHIP_TYPE_RARE));
        player.waitMs(200);
        Steps.tap(player, ((RacingDialog) Engine.instance.getCurrentDialog()).getButton(0));
        BankScreen bank = player.waitFor(BankScreen.class, 5000);
        assertEquals(BankScreen.BankScreenTabs.Chips, Steps.find(bank, TabPanel.class).get(0).getSelected());
    }

    @Test
    public void paymentEntryFromAPopupOpensTheBankAndReturnsToTheCaller() {
        Steps.open(player, new CarLotView(null, player.activity.getMainView()), CarLotView.class);
        Engine.instance.showDialog(new NotEnoughResourcesPopup(1000, 0, 0, 0));
        player.waitMs(200);
        Steps.tap(player, ((RacingDialog) Engine.instance.getCurrentDialog()).getButton(0));
        player.waitFor(BankScreen.class, 5000);
        assertNull(Engine.instance.getCurrentDialog());
        player.back();
        player.waitFor(CarLotView.class, 5000);
    }

    @Test
    public void paidCashBoostDoublesTheCashMultiplier() {
        Steps.payingStore(player);
        assertEquals(1, App.get(BoosterManager.class).getCashMultiplier());
        ModeSelectionView modes = Steps.open(player, new ModeSelectionView(), ModeSelectionView.class);
        Steps.tap(player, (ButtonMain) StartJobsTest.field(modes, "boosterActivationButton"));
        MonetizationDialog dialog = (MonetizationDialog) Engine.instance.getCurrentDialog();
        Steps.tap(player, (ISprite) StartJobsTest.field(dialog, "buyButton"));
        player.waitMs(300);
        assertEquals(2, App.get(BoosterManager.class).getCashMultiplier());
    }

    @Test
    public void boughtStarterPackPaysItsCashAndRpAndEndsTheOffer() {
        System.setProperty("ConfigurationFeature", "OLD_SP");
        Steps.payingStore(player);
        StarterPackManager pack = App.get(StarterPackManager.class);
        pack.activateSPOffer();
        int cash = App.get(PlayerApi.class).getPlayerCash();
        int rp = App.get(PlayerApi.class).getPlayerRP();
        Steps.open(player, new ModeSelectionView(), ModeSelectionView.class);
        MonetizationDialog dialog = (MonetizationDialog) Engine.instance.getCurrentDialog();
        assertTrue(dialog instanceof StarterPackMonetizationDialog);
        Steps.tap(player, (ISprite) StartJobsTest.field(dialog, "buyButton"));
        player.waitMs(300);
        assertFalse(pack.isSPActive());
        assertTrue(App.get(PlayerApi.class).getPlayerCash() > cash);
        assertTrue(App.get(PlayerApi.class).getPlayerRP() > rp);
    }

    @Test
    public void specialOfferTimerOpensTheOfferWhosePurchaseGivesItsRp() {
        Steps.payingStore(player);
        Options options = App.get(Options.class);
        options.setIntOption("specialOfferLevel", 0);
        options.setLongOption("specialOfferEnd", System.currentTimeMillis() + 600000);
        SpecialOfferApi.OfferLevelType offer = App.get(SpecialOfferApi.class).getOffer();
        int rp = App.get(PlayerApi.class).getPlayerRP();
        BankScreen bank = Steps.open(player, new BankScreen(), BankScreen.class);
        SpecialOfferTimer timer = Steps.find(bank, SpecialOfferTimer.class).get(0);
        assertTrue(timer.isVisible());
        Steps.tap(player, Steps.find(timer, ISprite.class).get(0));
        SpecialOfferDialog dialog = (SpecialOfferDialog) Engine.instance.getCurrentDialog();
        Steps.tap(player, (ISprite) StartJobsTest.field(dialog, "buy"));
        player.waitMs(300);
        assertNull(Engine.instance.getCurrentDialog());
        assertEquals(rp + offer.sku.getResource().getTotalAmount(), App.get(PlayerApi.class).getPlayerRP());
    }

    /** Ways a player's taps reach the game's sprites, buttons and screens. */
    static class Steps {
        static <T extends GeneralView> T open(GamePlayer player, GeneralView view, Class<T> type) {
            player.activity.getMainView().setNewView(view, false);
            return player.waitFor(type, 5000);
        }

        /** Test-only store that takes the money: every purchase comes back paid. */
        static void payingStore(GamePlayer player) {
            MainMenu.mPayingInterface = new GooglePlayBilling(player.activity) {
                @Override
                protected BillingClient createClient(Context context, BillingClient.PurchasesUpdatedListener listener) {
                    return new BillingClient(context, listener) {
                        @Override
                        public boolean isReady() {
                            return true;
                        }

                        @Override
                        public int launchBillingFlow(Activity activity, String sku) {
                            Purchase paid = new Purchase(sku, "paid" + System.nanoTime(), Purchase.PURCHASED);
                            this.listener.onPurchasesUpdated(OK, Collections.singletonList(paid));
                            return OK;
                        }
                    };
                }
            };
        }

        /** The actors of the given type under a screen or group, in drawing order. */
        static <T> List<T> find(Object root, Class<T> type) {
            List<T> found = new ArrayList<T>();
            for (Object child : children(root)) {
                if (type.isInstance(child)) found.add(type.cast(child));
                found.addAll(find(child, type));
            }
            return found;
        }

        @SuppressWarnings("unchecked")
        private static List<Object> children(Object root) {
            for (Class<?> c = root.getClass(); c != null; c = c.getSuperclass()) {
                for (String name : new String[]{"actors", "children"}) {
                    try {
                        Field field = c.getDeclaredField(name);
                        field.setAccessible(true);
                        if (List.class.isAssignableFrom(field.getType())) {
                            return new ArrayList<Object>((List<Object>) field.get(root));
                        }
                    } catch (NoSuchFieldException e) {
                        // not in this class
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
            return new ArrayList<Object>();
        }

        /** Taps the middle of the sprite as the screen shows it. */
        static void tap(GamePlayer player, ISprite sprite) {
            // a tiled texture shows one frame of its grid
            float w = sprite.getSpriteWidth() / (Integer) StartJobsTest.field(sprite, "xFrames");
            float h = sprite.getSpriteHeight() / (Integer) StartJobsTest.field(sprite, "yFrames");
            float x = sprite.getX();
            float y = sprite.getY();
            if (sprite.getAlignHorisontal() == SAlign.ALIGN_HORIZONTAL_CENTER) x -= w / 2;
            if (sprite.getAlignHorisontal() == SAlign.ALIGN_HORIZONTAL_RIGHT) x -= w;
            if (sprite.getAlignVertical() == SAlign.ALIGN_VERTICAL_CENTER) y -= h / 2;
            if (sprite.getAlignVertical() == SAlign.ALIGN_VERTICAL_BOTTOM) y -= h;
            for (Group g = sprite.getParent(); g != null; g = g.getParent()) {
                x += g.getX();
                y += g.getY();
            }
            player.tap(x + w / 2, y + h / 2);
        }

        /** Taps the first sprite of the group that is shown. */
        static void tapShown(GamePlayer player, Object group) {
            for (ISprite sprite : find(group, ISprite.class)) {
                if (sprite.isVisible()) {
                    tap(player, sprite);
                    return;
                }
            }
            throw new AssertionError("nothing shown in " + group);
        }

        static void tap(GamePlayer player, ButtonMain button) {
            tap(player, button.getSprite());
        }

        /** Taps the middle of an actor laid out in its groups. */
        static void tap(GamePlayer player, IActor actor) {
            float x = actor.getX() + actor.width() / 2;
            float y = actor.getY() + actor.height() / 2;
            for (Group g = actor.getParent(); g != null; g = g.getParent()) {
                x += g.getX();
                y += g.getY();
            }
            player.tap(x, y);
        }
    }
}

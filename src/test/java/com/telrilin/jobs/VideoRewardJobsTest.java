package com.telrilin.jobs;

import static org.junit.Assert.assertEquals;

import cm.common.gdx.app.App;
import cm.graphics.ISprite;

import com.badlogic.gdx.scenes.scene2d.ui.TabPanel;
import com.telrilin.DragRacing.GamePlayer;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.ads.MockVideoBannerProvider;
import com.telrilin.DragRacing.billing.ShopStaticData;
import com.telrilin.engine.ui.ComponentsScroll;
import com.telrilin.engine.view.BankScreen;
import com.telrilin.engine.view.MainMenuView2;
import com.telrilin.engine.view.component.CashBox2;
import com.telrilin.engine.view.component.payment.ShopItem;
import com.telrilin.engine.view.component.payment.TabItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Rewarded video (J44), played with taps: the bank's "Free RP" tile plays a video through the
 * game's mock video provider (a MOCK_ADS build) and pays its reward in RP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class VideoRewardJobsTest {
    private GamePlayer player;

    @After
    public void tearDown() {
        if (player != null) player.finish();
        System.clearProperty("ConfigurationFeature");
    }

    @Test
    public void bankVideoOfferPlaysAVideoAndPaysItsRp() {
        System.setProperty("ConfigurationFeature", "MOCK_ADS");
        player = StartJobsTest.startAtMainMenu();
        MainMenuView2 menu = (MainMenuView2) player.screen();
        CashBox2 cashBox = ShopJobsTest.Steps.find(menu, CashBox2.class).get(0);
        StartJobsTest.tap(player, ShopJobsTest.Steps.find(cashBox, ISprite.class).get(0));
        BankScreen bank = player.waitFor(BankScreen.class, 5000);

        TabPanel<?, ?> tabs = ShopJobsTest.Steps.find(bank, TabPanel.class).get(0);
        for (TabItem tab : ShopJobsTest.Steps.find(tabs, TabItem.class)) {
            if (tab.getModel() == BankScreen.BankScreenTabs.Offers) StartJobsTest.tap(player, shown(tab));
        }
        assertEquals(BankScreen.BankScreenTabs.Offers, tabs.getSelected());
        // the list slides to the tab's page; a finger put down on a moving list stops it instead
        final ComponentsScroll list = ShopJobsTest.Steps.find(bank, ComponentsScroll.class).get(0);
        StartJobsTest.waitUntil(player, "the list to reach the Offers page", 20000,
                () -> StartJobsTest.field(list, "offsetX").equals(StartJobsTest.field(list, "intentTo")));

        int rp = App.get(PlayerApi.class).getPlayerRP();
        for (ShopItem item : ShopJobsTest.Steps.find(bank, ShopItem.class)) {
            if (item.getModel() == ShopStaticData.SKUS.VIDEO_OFFER) StartJobsTest.tap(player, shown(item));
        }
        player.waitMs(300);
        assertEquals(rp + MockVideoBannerProvider.MOCK_REWARD, App.get(PlayerApi.class).getPlayerRP());
    }

    /** The first sprite of the group that is shown: its background. */
    private static ISprite shown(Object group) {
        for (ISprite sprite : ShopJobsTest.Steps.find(group, ISprite.class)) {
            if (sprite.isVisible()) return sprite;
        }
        throw new AssertionError("nothing shown in " + group);
    }
}

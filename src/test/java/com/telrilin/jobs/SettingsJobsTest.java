package com.telrilin.jobs;

import static com.telrilin.jobs.LegalJobsTest.dialogShown;
import static com.telrilin.jobs.LegalJobsTest.header;
import static com.telrilin.jobs.StartJobsTest.field;
import static com.telrilin.jobs.StartJobsTest.startAtMainMenu;
import static com.telrilin.jobs.StartJobsTest.tap;
import static com.telrilin.jobs.StartJobsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import cm.common.gdx.app.App;
import cm.graphics.Engine;

import com.telrilin.DragRacing.GamePlayer;
import com.telrilin.DragRacing.R;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.CarLotView;
import com.telrilin.engine.view.HelpTopicsView;
import com.telrilin.engine.view.MainMenuView2;
import com.telrilin.engine.view.MenuView;
import com.telrilin.engine.view.SettingsView;
import com.telrilin.engine.view.SplashView;
import com.telrilin.engine.view.TournamentResultView;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.engine.view.modeselection.ModeSelectionView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The settings (J45), the pro league help (J47) and a tip a new player meets (J48), played with
 * taps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SettingsJobsTest {
    private GamePlayer player;

    @After
    public void tearDown() {
        if (player != null) player.finish();
    }

    @Test
    public void audioSoundSwitchesOffAndBackLeavesTheListThenTheSettings() {
        player = startAtMainMenu();
        openSettings(player);
        tap(player, Engine.instance.getSprite("listitem1"));
        player.waitMs(100);
        tap(player, Engine.instance.getSprite("listitem0"));
        assertFalse(App.get(Options.class).getBooleanOption("sound", true));

        player.back();
        assertTrue(player.screen() instanceof SettingsView);
        assertEquals(0, field(player.screen(), "mMode"));
        player.back();
        player.waitFor(MainMenuView2.class, 5000);
    }

    @Test
    public void legalTrademarkNoticeListsTheOwnersOfTheCars() {
        player = startAtMainMenu();
        openSettings(player);
        tap(player, Engine.instance.getSprite("listitem3"));
        player.waitMs(100);
        tap(player, Engine.instance.getSprite("listitem1"));
        MenuView notice = player.waitFor(MenuView.class, 5000);
        assertSame(MenuView.class, notice.getClass().getSuperclass());
        assertEquals(SettingsView.text.length, ((Object[][]) field(notice, "mTabContent"))[0].length);
    }

    @Test
    public void legalListWrapsUpToItsLastRowWhichTheCenterKeyOpens() {
        player = startAtMainMenu();
        openSettings(player);
        tap(player, Engine.instance.getSprite("listitem3"));
        player.waitMs(100);
        player.key(KeyEvent.KEYCODE_DPAD_UP);
        player.key(KeyEvent.KEYCODE_DPAD_CENTER);
        player.waitFor(MenuView.class, 5000);
    }

    @Test
    public void proLeagueHelpSwitchesTopicsAndBackGoesToModeSelection() {
        player = startAtMainMenu();
        TournamentResultView result = new TournamentResultView();
        player.activity.getMainView().setNewView(result, false);
        player.waitFor(TournamentResultView.class, 5000);
        tap(player, (ButtonMain) field(result, "mHintButton"));
        player.waitFor(HelpTopicsView.class, 5000);

        tap(player, Engine.instance.getSprite("listitem2"));
        assertSame(Engine.instance.getTexture("listitem_hl"), Engine.instance.getSprite("listitem2").getTexture());
        assertSame(Engine.instance.getTexture("listitem"), Engine.instance.getSprite("listitem0").getTexture());
        player.back();
        player.waitFor(ModeSelectionView.class, 5000);
    }

    @Test
    public void newPlayerInTheCarLotIsToldToBuyAFirstCar() {
        player = new GamePlayer();
        player.waitFor(SplashView.class, 5000);
        tap(player, Engine.instance.getSprite("splash"));
        CarLotView lot = player.waitFor(CarLotView.class, 5000);
        waitUntil(player, "the first car tip", 3000, dialogShown());
        RacingDialog tip = (RacingDialog) Engine.instance.getCurrentDialog();
        assertEquals(player.activity.getString(R.string.TXT_BUY_FIRST_CAR).toUpperCase(), header(tip));

        tap(player, tip.getButton(0));
        assertNull(Engine.instance.getCurrentDialog());
        ButtonMain buy = (ButtonMain) ((ArrayList<?>) field(lot, "mShopButtons")).get(1);
        assertEquals(2, buy.getSprite().getTileIndex());
    }

    /** Taps the settings button of the main menu's top panel. */
    static void openSettings(GamePlayer player) {
        tap(player, StartJobsTest.topButton(player, MainMenuView2.TopButtonsModel.Settings));
        player.waitFor(SettingsView.class, 5000);
    }
}

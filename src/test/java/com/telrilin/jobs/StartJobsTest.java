package com.telrilin.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cm.common.gdx.app.App;
import cm.graphics.Engine;
import cm.graphics.ISprite;
import cm.graphics.SSprite;

import com.telrilin.DragRacing.GamePlayer;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.MoreGamesApi;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.terms_of_service.TermsServiceManager;
import com.telrilin.engine.Popup2;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.ui.Group;
import com.telrilin.engine.ui.IActor;
import com.telrilin.engine.ui.MainMenuButton;
import com.telrilin.engine.ui.TopButtonsPanel;
import com.telrilin.engine.view.BrandListView;
import com.telrilin.engine.view.CarLotView;
import com.telrilin.engine.view.GeneralView;
import com.telrilin.engine.view.LoungeView;
import com.telrilin.engine.view.MainMenuView2;
import com.telrilin.engine.view.MoreGamesView;
import com.telrilin.engine.view.MyGarageView;
import com.telrilin.engine.view.SplashView;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.modeselection.ModeSelectionView;
import com.telrilin.utils.ComeBackNotification;
import com.telrilin.utils.Offer;
import com.telrilin.utils.PlatformConfigurator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (J4), the main menu's buttons (J5) and the profile screen (J8), played with taps.
 * The small helpers here serve the other job tests of this package too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartJobsTest {
    private GamePlayer player;

    @After
    public void tearDown() {
        if (player != null) player.finish();
    }

    @Test
    public void newPlayerGoesFromTheSplashToTheTutorialCarLot() {
        player = new GamePlayer();
        player.waitFor(SplashView.class, 5000);
        tap(player, Engine.instance.getSprite("splash"));
        player.waitFor(CarLotView.class, 5000);
        assertTrue(App.get(Options.class).getBooleanOption("tutorialTaskRunning", false));
        assertEquals(9, App.get(Options.class).getIntOption("SELECTED_CAR_IDX_SHOP", 0));
        long comeBack = 0;
        AlarmManager alarms = (AlarmManager) player.activity.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(ComeBackNotification.class.getName())) comeBack = alarm.getTriggerAtMs();
        }
        long inTwoMinutes = System.currentTimeMillis() + 120000L;
        assertTrue(comeBack > inTwoMinutes - 10000L && comeBack <= inTwoMinutes);
    }

    @Test
    public void mainMenuButtonsOpenGarageDealerRaceAndBackClosesTheGame() {
        player = startAtMainMenu();
        tap(player, menuButton(player, MainMenuView2.MainMenuButtonModel.Garage));
        player.waitFor(MyGarageView.class, 5000);
        player.back();
        player.waitFor(MainMenuView2.class, 5000);
        tap(player, menuButton(player, MainMenuView2.MainMenuButtonModel.CarDealer));
        player.waitFor(BrandListView.class, 5000);
        player.back();
        player.waitFor(MainMenuView2.class, 5000);
        tap(player, menuButton(player, MainMenuView2.MainMenuButtonModel.Race));
        player.waitFor(ModeSelectionView.class, 5000);
        player.back();
        player.waitFor(MainMenuView2.class, 5000);
        tap(player, menuButton(player, MainMenuView2.MainMenuButtonModel.MoreGames));
        MoreGamesView moreGames = player.waitFor(MoreGamesView.class, 5000);
        Offer[] games = (Offer[]) field(moreGames, "offers");
        assertEquals(3, games.length);
        tap(player, Engine.instance.getSprite("greenButton" + games[1].getId()));
        assertEquals(Uri.parse(games[1].getLink2Market()), shadowOf(player.activity).getNextStartedActivity().getData());
        player.back();
        player.waitFor(MainMenuView2.class, 5000);

        tap(player, topButton(player, MainMenuView2.TopButtonsModel.Facebook));
        assertEquals(Intent.ACTION_VIEW, shadowOf(player.activity).getNextStartedActivity().getAction());

        player.back();
        assertTrue(player.activity.isFinishing());
    }

    @Test
    public void returningWinnerGetsTheOfferPopupWhoseDownloadOpensTheStore() throws Exception {
        player = startAtMainMenu();
        Field firstStart = Options.class.getDeclaredField("firstStart");
        firstStart.setAccessible(true);
        firstStart.set(App.get(Options.class), false);
        App.get(PlayerDataHolder.class).getVar().getStatistics().wonRaces = 11;
        player.activity.getMainView().setNewView(new MainMenuView2(), false);
        player.waitFor(MainMenuView2.class, 5000);
        waitUntil(player, "the offer popup", 5000, () -> Engine.instance.getCurrentDialog() instanceof Popup2);
        Offer offer = App.get(MoreGamesApi.class).getOffers()[0];
        tap(player, (ISprite) field(Engine.instance.getCurrentDialog(), "downloadButton"));
        assertEquals(Uri.parse(offer.getLink2Market()), shadowOf(player.activity).getNextStartedActivity().getData());
    }

    @Test
    public void withoutACarRaceStartsTheTutorialCarLot() {
        player = new GamePlayer();
        player.waitFor(SplashView.class, 5000);
        App.get(TermsServiceManager.class).onTermsShown();
        player.activity.getMainView().setNewView(new MainMenuView2(), false);
        player.waitFor(MainMenuView2.class, 5000);
        tap(player, menuButton(player, MainMenuView2.MainMenuButtonModel.Race));
        player.waitFor(CarLotView.class, 5000);
    }

    @Test
    public void offlineMainMenuHasNoMoreGamesButton() {
        player = new GamePlayer();
        player.waitFor(SplashView.class, 5000);
        giveCar();
        App.get(TermsServiceManager.class).onTermsShown();
        App.get(PlatformConfigurator.class).setOfflineMode(true);
        player.activity.getMainView().setNewView(new MainMenuView2(), false);
        player.waitFor(MainMenuView2.class, 5000);
        List<MainMenuView2.MainMenuButtonModel> shown = new ArrayList<MainMenuView2.MainMenuButtonModel>();
        for (IActor actor : actors(player.screen())) {
            if (actor instanceof MainMenuButton) shown.add(((MainMenuButton) actor).getModel());
        }
        assertEquals(4, shown.size());
        assertFalse(shown.contains(MainMenuView2.MainMenuButtonModel.MoreGames));
    }

    @Test
    public void profileShowsTheLoungeWhoseTabsSwitchAndChangeNameAsksForTheName() {
        player = startAtMainMenu();
        tap(player, menuButton(player, MainMenuView2.MainMenuButtonModel.Profile));
        player.waitFor(LoungeView.class, 5000);
        ISprite trophies = Engine.instance.getSprite("tab2");
        tap(player, trophies);
        assertEquals(1, trophies.getTileIndex());
        assertEquals(0, Engine.instance.getSprite("tab0").getTileIndex());

        ButtonMain changeName = ((ButtonMain[]) field(player.screen(), "mButtons"))[0];
        tap(player, changeName);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(player.activity.getString(R.string.TXT_CHANGE_NAME_BIG), shadowOf(dialog).getTitle().toString());
    }

    /**
     * Starts the game for a player who owns a car and has accepted the terms, and skips the
     * splash with a tap.
     */
    static GamePlayer startAtMainMenu() {
        GamePlayer player = new GamePlayer();
        player.waitFor(SplashView.class, 5000);
        giveCar();
        App.get(TermsServiceManager.class).onTermsShown();
        tap(player, Engine.instance.getSprite("splash"));
        player.waitFor(MainMenuView2.class, 5000);
        return player;
    }

    /** The player buys the first car of the catalogue with cash given for it. */
    static void giveCar() {
        Car car = App.get(CarModelData.class).getCar(0);
        App.get(PlayerApi.class).addPlayerCash(car.getFullPrice());
        assertNotNull(App.get(PlayerApi.class).buyCar(car));
    }

    static MainMenuButton menuButton(GamePlayer player, MainMenuView2.MainMenuButtonModel model) {
        for (IActor actor : actors(player.screen())) {
            if (actor instanceof MainMenuButton && ((MainMenuButton) actor).getModel() == model) return (MainMenuButton) actor;
        }
        throw new AssertionError("no main menu button " + model);
    }

    static IActor topButton(GamePlayer player, MainMenuView2.TopButtonsModel model) {
        for (IActor actor : actors(player.screen())) {
            if (actor instanceof TopButtonsPanel) return ((TopButtonsPanel) actor).getChildren().get(model.ordinal());
        }
        throw new AssertionError("no top buttons");
    }

    @SuppressWarnings("unchecked")
    static List<IActor> actors(GeneralView view) {
        return (List<IActor>) field(view, "actors");
    }

    /** Taps the middle of an actor placed on the screen (its parent's offset added). */
    static void tap(GamePlayer player, IActor actor) {
        float x = actor.getX() + actor.width() / 2;
        float y = actor.getY() + actor.height() / 2;
        for (Group parent = actor.getParent(); parent != null; parent = parent.getParent()) {
            x += parent.getX();
            y += parent.getY();
        }
        player.tap(x, y);
    }

    /**
     * Taps the middle of the sprite's frame, wherever its alignment puts it, within its clip: the
     * part the player sees. The frame is drawn first, as the player sees it before tapping: a
     * dialog's images load when it is drawn.
     */
    static void tap(GamePlayer player, ISprite sprite) {
        player.frame();
        SSprite s = (SSprite) sprite;
        float left = s.getX();
        float top = s.getY();
        if (s.getAlignHorisontal() == ISprite.SAlign.ALIGN_HORIZONTAL_CENTER) left -= s.width() / 2;
        if (s.getAlignHorisontal() == ISprite.SAlign.ALIGN_HORIZONTAL_RIGHT) left -= s.width();
        if (s.getAlignVertical() == ISprite.SAlign.ALIGN_VERTICAL_CENTER) top -= s.height() / 2;
        if (s.getAlignVertical() == ISprite.SAlign.ALIGN_VERTICAL_BOTTOM) top -= s.height();
        for (Group parent = s.getParent(); parent != null; parent = parent.getParent()) {
            left += parent.getX();
            top += parent.getY();
        }
        float right = left + s.width();
        float bottom = top + s.height();
        if ((Boolean) field(s, "clipped")) {
            int clipX = (Integer) field(s, "clipX");
            int clipY = (Integer) field(s, "clipY");
            left = Math.max(left, clipX);
            top = Math.max(top, clipY);
            right = Math.min(right, clipX + (Integer) field(s, "clipWidth"));
            bottom = Math.min(bottom, clipY + (Integer) field(s, "clipHeight"));
        }
        player.tap((left + right) / 2, (top + bottom) / 2);
    }

    static void tap(GamePlayer player, ButtonMain button) {
        tap(player, button.getSprite());
    }

    /** Reads a field the screen keeps to itself, e.g. one of its buttons. */
    static Object field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name + " in " + owner.getClass());
    }

    /** Lets time pass until the condition holds, as the game's own threads work. */
    static void waitUntil(GamePlayer player, String what, long maxMs, Callable<Boolean> condition) {
        try {
            for (long waited = 0; waited < maxMs; waited += 100) {
                if (condition.call()) return;
                player.waitMs(100);
            }
            if (condition.call()) return;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}

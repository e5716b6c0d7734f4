package com.telrilin.DragRacing.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;

import cm.common.gdx.app.App;

import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.billing.gutils.BillingItemReceiver;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.view.MainMenuView2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The launcher activity builds the game's pool and its game view, and opens the native dialogs by
 * id.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private ActivityController<MainMenu> controller;
    private MainMenu activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainMenu.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        MainMenu.mPayingInterface = null;
    }

    @Test
    public void startShowsTheGameViewWithTheGameApisInThePool() {
        assertSame(activity, MainMenu.instance);
        assertNotNull(activity.getMainView());
        assertSame(activity.getMainView(), App.get(ViewListener.class));
        assertNotNull(App.get(PlayerApi.class));
        assertNotNull(App.get(BillingItemReceiver.class));
        // The build is for Google Play, so the store's paying interface is in place.
        assertNotNull(MainMenu.mPayingInterface);
    }

    @Test
    public void carNameDialogRenamesTheSelectedCar() {
        PlayerCarSetting car = new PlayerCarSetting();
        car.carName = "Old";
        App.get(PlayerDataHolder.class).getVar().getPlayerCars().add(car);
        App.get(PlayerDataHolder.class).getVar().setPlayerSelectedCarIdx(car.getIdx());

        activity.showDialog(105);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tuningvalue)).setText("Blue Thunder");
        dialog.findViewById(R.id.btncreate).performClick();

        assertEquals("Blue Thunder", car.carName);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backOnTheMainMenuClosesTheGame() {
        activity.getMainView().setView(new MainMenuView2());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tuningDialogIsNotMadeOffTheTuningScreen() {
        activity.showDialog(102);
        assertNull(ShadowDialog.getLatestDialog());
    }
}

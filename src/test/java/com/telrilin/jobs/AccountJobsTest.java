package com.telrilin.jobs;

import static com.telrilin.jobs.LegalJobsTest.dialogShown;
import static com.telrilin.jobs.StartJobsTest.field;
import static com.telrilin.jobs.StartJobsTest.startAtMainMenu;
import static com.telrilin.jobs.StartJobsTest.tap;
import static com.telrilin.jobs.StartJobsTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import cm.common.gdx.app.App;
import cm.graphics.Engine;
import cm.graphics.Text;

import com.mastercode.dragracing.DragRacingAPI;
import com.mastercode.dragracing.thrift.OsType;
import com.telrilin.DragRacing.GamePlayer;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.engine.game.WorldRecordManager;
import com.telrilin.engine.view.FriendsLoader;
import com.telrilin.engine.view.PasswordLayer;
import com.telrilin.engine.view.PlayerLayer;
import com.telrilin.engine.view.component.RacingDialog;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The player's account on the race server (J51): the name dialog (100), a world record sent and
 * read back, a friend added by name (101) and an account moved by PIN (106).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AccountJobsTest {
    private GamePlayer player;

    @After
    public void tearDown() {
        if (player != null) player.finish();
    }

    @Test
    public void dialog100RegistersAPlayerWithoutAnAccountWhoseWorldRecordCarriesTheName() {
        player = startAtMainMenu();
        final PasswordLayer server = App.get(PasswordLayer.class);
        waitForAccount();
        // As if the registration at the start had not reached the server.
        App.get(PlayerDataHolder.class).getVar().setUserName(null);
        enterInDialog(100, "Ace_Driver");
        waitUntil(player, "the registration", 3000, new Callable<Boolean>() {
            public Boolean call() {
                return "Ace_Driver".equals(server.getName());
            }
        });
        assertEquals("Ace_Driver", App.get(PlayerDataHolder.class).getVar().getUserName());

        // A quarter mile in 5 s at level 9 in car 119: a record no other run beats.
        byte[] run = {119, 1, 2, 3, 4};
        assertTrue(server.publishBestData(run, 9, 402, 5000, 300));
        assertArrayEquals(run, PlayerLayer.getWorldBestResult(9, 402, 119));
        waitUntil(player, "the record table", 3000, new Callable<Boolean>() {
            public Boolean call() {
                WorldRecordManager.initWorldRecords();
                return WorldRecordManager.getWorldRecordData(0, 10, 400, 119) != null;
            }
        });
        assertEquals("Ace_Driver", WorldRecordManager.getWorldRecordData(0, 10, 400, 119).getPlayerName());
    }

    @Test
    public void dialog100KeepsTheNameWhenTheServerSaysTheNewOneIsTaken() throws Exception {
        player = startAtMainMenu();
        waitForAccount();
        String name = App.get(PlayerDataHolder.class).getVar().getUserName();
        DragRacingAPI.UserManager.register("Taken_Name", OsType.findByValue(1), "EE", null);
        enterInDialog(100, "Taken_Name");
        waitUntil(player, "the refusal", 3000, new Callable<Boolean>() {
            public Boolean call() {
                return "The name Taken_Name is taken".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(name, App.get(PlayerDataHolder.class).getVar().getUserName());
        assertEquals(name, App.get(PasswordLayer.class).getName());
    }

    @Test
    public void dialog101AddsAPlayerFoundOnTheServerButNotThePlayerThemself() throws Exception {
        player = startAtMainMenu();
        waitForAccount();
        DragRacingAPI.UserManager.register("Rival_One", OsType.findByValue(1), "EE", null);
        String me = App.get(PlayerDataHolder.class).getVar().getUserName();

        enterInDialog(101, me);
        waitUntil(player, "the refusal", 3000, new Callable<Boolean>() {
            public Boolean call() {
                return player.activity.getString(R.string.TXT_YOU_CANT_BE_YOUR_FRIEN).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        enterInDialog(101, "Rival_One");
        final FriendsLoader friends = App.get(FriendsLoader.class);
        waitUntil(player, "the friend", 3000, new Callable<Boolean>() {
            public Boolean call() {
                return friends.getFriendsAmount() == 1;
            }
        });
        assertEquals("Rival_One", friends.getFriends().get(0).getName());
    }

    @Test
    public void transferPinFromSettingsRestoresTheSavedPlayerThroughDialog106() {
        player = startAtMainMenu();
        waitForAccount();
        int savedCash = App.get(PlayerApi.class).getPlayerCash();
        SettingsJobsTest.openSettings(player);
        tap(player, Engine.instance.getSprite("listitem4"));
        player.waitMs(100);
        tap(player, Engine.instance.getSprite("listitem0"));
        tap(player, ((RacingDialog) Engine.instance.getCurrentDialog()).getButton(0));
        waitUntil(player, "the PIN", 3000, dialogShown());
        String pin = pin((RacingDialog) Engine.instance.getCurrentDialog());
        tap(player, ((RacingDialog) Engine.instance.getCurrentDialog()).getButton(0));

        App.get(PlayerApi.class).addPlayerCash(5000);
        tap(player, Engine.instance.getSprite("listitem1"));
        tap(player, ((RacingDialog) Engine.instance.getCurrentDialog()).getButton(0));
        player.waitMs(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tuningvalue)).setText(pin);
        dialog.findViewById(R.id.btncreate).performClick();
        waitUntil(player, "the restore", 3000, new Callable<Boolean>() {
            public Boolean call() {
                return player.activity.getString(R.string.TXT_TRANSFER_ACCOUNT).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(savedCash, App.get(PlayerApi.class).getPlayerCash());
    }

    /** The account the game registers on its own at the start. */
    private void waitForAccount() {
        waitUntil(player, "the server account", 3000, new Callable<Boolean>() {
            public Boolean call() {
                return App.get(PasswordLayer.class).getPassword() != null && player.activity.getMainView().isPlayerRegistered();
            }
        });
    }

    private void enterInDialog(int id, String text) {
        player.activity.showDialog(id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tuningvalue)).setText(text);
        dialog.findViewById(R.id.btncreate).performClick();
    }

    @SuppressWarnings("unchecked")
    private static String pin(RacingDialog dialog) {
        StringBuilder message = new StringBuilder();
        for (Text word : (List<Text>) field(dialog, "mDescriptionText")) {
            message.append(word.getText()).append(' ');
        }
        Matcher pin = Pattern.compile("\\d{6}").matcher(message);
        assertTrue(message.toString(), pin.find());
        return pin.group();
    }
}

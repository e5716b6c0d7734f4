package com.telrilin.DragRacing.api.transfer_account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cm.common.gdx.app.App;

import com.mastercode.dragracing.DragRacingAPI;
import com.mastercode.dragracing.thrift.OsType;
import com.mastercode.dragracing.thrift.UserResponse;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.PasswordLayer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * An account stored on the race server under a PIN comes back with that PIN, once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android")
public class TransferAccountManagerTest {
    private final Object[] answer = new Object[3];

    @After
    public void tearDown() {
        MainMenu.mPayingInterface = null;
    }

    private void store() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        App.get(TransferAccountManager.class).storeAccount(new TransferAccountManager.OnStoreAccount() {
            @Override
            public void onStore(boolean isSucced, String pin, String error) {
                answer[0] = isSucced;
                answer[1] = pin;
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private void restore(String pin) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        App.get(TransferAccountManager.class).restoreAccount(pin, new TransferAccountManager.OnRestoreAccount() {
            @Override
            public void onRestore(boolean isSucced, String error) {
                answer[0] = isSucced;
                answer[2] = error;
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void storedAccountIsRestoredByItsPinOnce() throws Exception {
        Robolectric.buildActivity(MainMenu.class).setup();
        UserResponse user = DragRacingAPI.UserManager.register("Mover" + System.nanoTime() % 10000, OsType.ANDROID, "EE", null);
        App.get(Options.class).setStringOption("password", user.getPassword());
        App.get(PasswordLayer.class).setupVariables();
        PlayerApi player = App.get(PlayerApi.class);
        int cash = player.getPlayerCash();

        store();
        assertEquals(Boolean.TRUE, answer[0]);
        String pin = (String) answer[1];
        player.addPlayerCash(500);
        App.get(Options.class).setStringOption("password", "other");
        App.get(PasswordLayer.class).setupVariables();

        restore(pin);
        assertEquals(Boolean.TRUE, answer[0]);
        assertEquals(cash, player.getPlayerCash());
        assertEquals(user.getPassword(), App.get(PasswordLayer.class).getPassword());

        restore(pin);
        assertFalse((Boolean) answer[0]);
        assertNotNull(answer[2]);
    }
}

package com.telrilin.DragRacing.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cm.common.gdx.app.App;

import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.game.Upgrade;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The player's state written to the player file and read back on the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerDataApiTest {
    private App app;

    @Before
    public void setUp() {
        app = PlayerDataPool.start();
    }

    @After
    public void tearDown() {
        PlayerDataPool.stop(app);
    }

    @Test
    public void carsCashAndUpgradesSurviveARestart() {
        PlayerApi api = App.get(PlayerApi.class);
        api.addPlayerCash(100000);
        api.addPlayerRP(40);
        PlayerCarSetting bought = new PlayerCarSetting(App.get(CarModelData.class).getCar(3), 0);
        App.get(PlayerDataHolder.class).getVar().getPlayerCars().add(bought);
        App.get(PlayerDataHolder.class).getVar().setPlayerSelectedCarIdx(0);
        bought.upgrade(Upgrade.TURBO_UPGRADE);
        App.get(PlayerDataApi.class).save();
        int cash = api.getPlayerCash();

        PlayerDataPool.stop(app);
        app = PlayerDataPool.start();

        PlayerDataVariables var = App.get(PlayerDataHolder.class).getVar();
        assertEquals(1, var.getPlayerCars().size());
        PlayerCarSetting loaded = var.getPlayerCars().get(0);
        assertEquals(3, loaded.getCarType());
        assertEquals(bought.getUpgradeLevels()[Upgrade.TURBO_UPGRADE], loaded.getUpgradeLevels()[Upgrade.TURBO_UPGRADE]);
        assertEquals(loaded.getIdx(), var.getPlayerSelectedCarIdx());
        assertEquals(cash, App.get(PlayerApi.class).getPlayerCash());
        assertEquals(40, App.get(PlayerApi.class).getPlayerRP());
    }

    @Test
    public void firstStartHasNoFileAndAnEmptyGarage() {
        App.get(FileStreamProvider.class).deleteFile(PlayerDataApi.saveFileName);
        assertFalse(App.get(PlayerDataApi.class).load());
        assertTrue(App.get(PlayerDataHolder.class).getVar().getPlayerCars().isEmpty());
    }

    @Test
    public void unreadableFileIsNotTakenAsAState() throws IOException {
        App.get(PlayerApi.class).addPlayerCash(500 - App.get(PlayerApi.class).getPlayerCash());
        FileOutputStream out = App.get(FileStreamProvider.class).openFileOutput(PlayerDataApi.saveFileName);
        out.write(new byte[] {0, 0, 0, 9, 1, 2});
        out.close();
        assertFalse(App.get(PlayerDataApi.class).load());
        assertEquals(500, App.get(PlayerApi.class).getPlayerCash());
    }
}

package com.telrilin.utils;

import static org.junit.Assert.assertEquals;

import cm.common.gdx.app.App;

import com.cm.drkeys.common.model.GroupInfo;
import com.cm.drkeys.common.model.GroupType;
import com.telrilin.DragRacing.api.PlayerDataPool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Ticket rules of the car-group tournament; every case here is refused before the server is
 * asked.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomTournamentManagerTest {
    private App app;
    private CustomTournamentManager manager;

    @Before
    public void setUp() {
        app = PlayerDataPool.start();
        manager = App.get(CustomTournamentManager.class);
        manager.clear();
    }

    @After
    public void tearDown() {
        PlayerDataPool.stop(app);
    }

    private void result(boolean passed) {
        GroupInfo info = new GroupInfo();
        info.type = GroupType.MUSCLE;
        info.passed = passed;
        manager.setRusult(info);
    }

    @Test
    public void enteringWithoutATicketIsRefused() {
        manager.startRace(0, null, null);
        assertEquals(CustomTournamentManager.StartRaceResult.NOT_ENOUGHT_TICKETS1, manager.getStartRaceResult());
        assertEquals(CustomTournamentManager.StartRaceResult.NONE, manager.getStartRaceResult());
    }

    @Test
    public void lostRunOffersAResumeThatCostsTwoTickets() {
        result(true);
        result(false);
        assertEquals(1, manager.getCurrentStage(0));
        assertEquals(2, manager.getPreviousStage(0));
        manager.addTickets(1);

        manager.startRace(0, null, null);
        assertEquals(CustomTournamentManager.StartRaceResult.NEED_RESUME_DIALOG, manager.getStartRaceResult());
        manager.nextRacePrevStage(0, true);
        manager.startRace(0, null, null);
        assertEquals(CustomTournamentManager.StartRaceResult.NOT_ENOUGHT_TICKETS2, manager.getStartRaceResult());
        assertEquals(1, manager.getTicketCount());
    }
}

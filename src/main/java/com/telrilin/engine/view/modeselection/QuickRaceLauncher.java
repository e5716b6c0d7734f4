/*
 * Starts a quick race by building a RaceView from the chosen bonus tier, distance and opponent
 * level, then hands it to the view listener and hides the ad. The constant tables are indexed by
 * opponent level (columns) and bonus tier (rows of difficultyInCash), and they set the cash and
 * respect rewards and either an opponent difficulty or an opponent car price. The RacingApi is
 * reset before the distance is set on it.
 */
package com.telrilin.engine.view.modeselection;

import cm.common.gdx.app.App;

import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.DragRacingConstants;
import com.telrilin.engine.view.race.RaceView;

public class QuickRaceLauncher {

    private final ViewListener mListener;

    public static final int cashBase = 300;
    public static final int respectBase = 1;
    public static final float[] cashKoefs = {0.8f, 1.4f, 2f, 4f, 3f};
    public static final float[] respectKoefs = {0f, 0f, 0f, 5f, 1f};
    /**
     * A zero cell means the race uses the distance-based difficulty table. A non-zero cell is an
     * opponent car price. Tier 0 and levels 3 and 4 are zero in every row.
     */
    private static final int[][] difficultyInCash = {{0, 0, 0, 0, 0}, {25000, 35000, 45000, 0, 0},
            {50000, 80000, 100000, 0, 0}, {100000, 140000, 200000, 0, 0}, {200000, 270000, 360000, 0, 0},
            {340000, 500000, 700000, 0, 0}, {650000, 800000, 1300000, 0, 0}, {1200000, 1700000, 2500000, 0, 0},
            {2500000, 3200000, 4200000, 0, 0}, {4000000, 5500000, 8400000, 0, 0}};
    private final float[] difficultyKoefs400 = new float[]{16f, 15.5f, 14f, 13f, 13f};
    private final float[] difficultyKoefs800 = new float[]{23f, 22.5f, 21.5f, 14f, 13f};
    /**
     * Row 0 is for 400 distance and row 1 for 800, chosen by distanceId in launchRace.
     */
    private final float[][] difficultyKoefs = new float[][]{difficultyKoefs400, difficultyKoefs800};

    public QuickRaceLauncher(ViewListener listener) {
        mListener = listener;
    }

    public void launchRace(int raceWinBonusKoef, int distance, int opponentAILevel) {
        // A distance equal to DISTANCE_400 gives index 0 and twice that gives 1, so only those two
        // distances fit difficultyKoefs.
        int distanceId = distance / DragRacingConstants.DISTANCE_400 - 1;
        RaceView raceView = new RaceView();
        RacingApi racingApi = App.get(RacingApi.class);
        racingApi.reset();

        // Example: level 3, tier 1 gives 4 * 300 * 2 = 2400 cash and 5 * 2 = 10 respect.
        raceView.raceWinBonus = (int) (cashKoefs[opponentAILevel] * cashBase * (raceWinBonusKoef + 1));
        raceView.raceWinRespectBonus = (int) (respectKoefs[opponentAILevel] * (raceWinBonusKoef + 1));

        if (difficultyInCash[raceWinBonusKoef][opponentAILevel] == 0) {
            raceView.difficulty = difficultyKoefs[distanceId][opponentAILevel];
        } else {
            // Replaces the base bonus with level 2's bonus scaled by price ratio. Tier 1, level 0:
            // 2*300*2*25000/45000 = 666. Difficulty stays unset on this path.
            raceView.raceWinBonus = (int) (long) (int) (cashKoefs[2] * cashBase * (raceWinBonusKoef + 1) * difficultyInCash[raceWinBonusKoef][opponentAILevel] / difficultyInCash[raceWinBonusKoef][2]);
            raceView.opponentCarPrice = difficultyInCash[raceWinBonusKoef][opponentAILevel];
        }

        racingApi.setDistance(distance);
        raceView.opponentAILevel = opponentAILevel;
        mListener.setNewView(raceView, false);
        MainMenu.instance.setAdVisible(false, true);
    }

    /**
     * Returns the same base formula as launchRace, without the price-based rescaling.
     */
    public static int getCashBonus(int raceWinBonusKoef, int opponentAILevel) {
        return (int) (cashKoefs[opponentAILevel] * cashBase * (raceWinBonusKoef + 1));
    }
}

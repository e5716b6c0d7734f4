/*
 * Launches online PvP races in three modes: face to face, drivers battle, and bet and race.
 * launchRace fetches a recorded opponent from PasswordLayer on a background thread, sets up
 * RacingApi and a new RaceView, and validates the opponent data. It then opens the race view
 * directly or, for bet and race, shows a dialog whose buttons place a respect-point bet first. The
 * static helpers give cash and respect rewards by mode and level. Toasts are posted to the view
 * handler.
 */
package com.telrilin.engine.view.modeselection;

import cm.common.gdx.app.App;
import cm.graphics.Engine;

import com.bytedance.sdk.openadsdk.R;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.DragRacing.api.ToastHelper;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.DragRacingConstants;
import com.telrilin.engine.view.PasswordLayer;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.engine.view.race.RaceView;

public class PvPRaceLauncher {

    public static final int FACE_TO_FACE = 0;
    public static final int DRIVERS_BATTLE = 1;
    public static final int BET_AND_RACE = 2;
    
    
    /**
     * Multipliers for the three bet choices, applied to the face-to-face respect reward.
     */
    private static final float[] RESPECT_BET_KOEFS = {1,3,5};
    
    /**
     * Respect rewards indexed by level. Each table has 12 entries, so getRespectBonus accepts
     * levels 0 to 11 for these modes.
     */
    private static final float[] respectKoefsOnline = {1, 2,3,4,6,8,10,12,15,18,21,25};
    private static final float[] respectDriversKoefs = {2, 3,4,5,6,8,9,10,11,12,13,15};
    
    /** just a flag for launcher class indicating downloading data from server */
    private boolean loadingGameData = false;
    
    private final ViewListener mListener;
    
    public PvPRaceLauncher(ViewListener viewListener){
        this.mListener = viewListener;
    }
    
    public void launchRace(final int gameMode, final int level, final int distance, final int eventType) {
        // Ignores repeated launches while a fetch is running. The flag is cleared once the fetch
        // returns or the network check fails.
        if(loadingGameData) {
            return;
        }
        loadingGameData = true;
        App.runAsync(new Runnable() {
            @Override
            public void run() {
                if(!MainMenu.instance.isNetworkAvailable()){
                    loadingGameData = false;
                    showToast(RacingSurfaceView.getString(R.string.appdownloader_notification_download_complete_open));
                    return;
                }            
                // Integer division then multiplying by 400 keeps only whole DISTANCE_400 units; if
                // DISTANCE_400 were 400, 999 would become 800. Bet and race adds 1, so its data
                // key differs from the other modes at the same distance.
                int dataDistance = distance / DragRacingConstants.DISTANCE_400 * 400;
                dataDistance += gameMode == BET_AND_RACE ? 1 : 0;
                
                
                // This fetch waits for its result inside App.runAsync; null means no opponent was
                // found.
                byte[] opponentData = App.get(PasswordLayer.class).getRaceData(level, dataDistance);
                loadingGameData = false;                
                RacingApi ra = App.get(RacingApi.class);
                RaceView rv = new RaceView();
                // Reset comes before the mode flags below are set.
                ra.reset();
                rv.raceWinBonus = (int) getCashBonus(gameMode, level);
                // Bet and race gets 0 here; its respect bonus is set later by the chosen bet.
                rv.raceWinRespectBonus = (int) getRespectBonus(gameMode, level);
                
                if(gameMode == DRIVERS_BATTLE){
                    ra.setRandomCarBattle(true);
                }
                if(gameMode == BET_AND_RACE){
                    ra.setBetandrace(true);
                }
                if (gameMode == FACE_TO_FACE) ra.setFace2face(true);
                
                if(opponentData == null){
                    showToast(RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_NO_OPPONENT_FOUND));
                    return;
                }
                // setRaceData parses the opponent. Each code checked below ends the launch with a
                // toast, and any other code continues.
                int responseCode = rv.setRaceData(opponentData, mListener);
                
                if(responseCode == RaceView.OPPONENT_DATA_IS_BROKEN){
                    showToast(RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_OPPONENT_DATA_BROKEN));
                    return;
                }
                if(responseCode == RaceView.OPPONENT_DATA_IS_NEW){
                    showToast(RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_OPPONENT_HAS_NEWER_VERSION));
                    return;
                }
                if(responseCode == RaceView.OPPONENT_DATA_IS_SAME_NAME_USER){
                    showToast(RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_NO_OPPONENT_FOUND));
                    return;
                }
                
                try{
                    // A level different from the requested one counts as broken data. If reading
                    // the level throws, the trace is printed and the launch continues.
                    if(level != rv.getOpponentCarLevel(mListener)) {
                        showToast(RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_OPPONENT_DATA_BROKEN));
                        return;
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                
                ra.setDistance(distance);
                ra.setOnlineOpponent(true);
                // The data distance for bet and race is distance + 1, matching the +1 added to
                // dataDistance above.
                if(gameMode == BET_AND_RACE)
                    ra.setOnlineDataDistance(ra.getDistance()+1);
                else
                    ra.setOnlineDataDistance(ra.getDistance());
                
                if(gameMode == BET_AND_RACE){
                    String title = RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_BET_AND_RACE_SMALL);
                    String body = RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_BET_AND_RACE_MSG);
                    final RacingDialog dialog = new RacingDialog(title, body);
                    // The bets are the face-to-face respect reward times 1, 3 and 5. For example,
                    // level 2 has a reward of 3, which gives bets of 3, 9 and 15.
                    int value0 = (int) (getRespectBonus(FACE_TO_FACE, level) * PvPRaceLauncher.getRespectBetCoefs()[0]);
                    int value1 = (int) (getRespectBonus(FACE_TO_FACE, level) * PvPRaceLauncher.getRespectBetCoefs()[1]);
                    int value2 = (int) (getRespectBonus(FACE_TO_FACE, level) * PvPRaceLauncher.getRespectBetCoefs()[2]);
                    String buttonText = RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_BET) + " " + value0 + " " + RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_RP);
                    BetAndRaceClickListener buttonListener = new BetAndRaceClickListener(value0, rv, 0);
                    dialog.addButton(new ButtonFixed(buttonText, buttonListener, true));
                    buttonText = RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_BET) + " " + value1 + " " + RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_RP);
                    buttonListener = new BetAndRaceClickListener(value1, rv, 1);
                    dialog.addButton(new ButtonFixed(buttonText, buttonListener, true));
                    buttonText = RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_BET) + " " + value2 + " " + RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_RP);
                    buttonListener = new BetAndRaceClickListener(value2, rv, 2);
                    dialog.addButton(new ButtonFixed(buttonText, buttonListener, true));
                    Engine.instance.showDialog(dialog);
                } else {
                    // Modes without a bet open the race at once and turn the ad's visibility off.
                    mListener.setNewView(rv, false); 
                    MainMenu.instance.setAdVisible(false, true);
                }
            }
        });  
    }
    
    private void showToast(final String text){
        mListener.getViewHandler().post(new Runnable() {
            @Override
            public void run() {
                App.get(ToastHelper.class).showToast(text, null, 2000);
            }
        });
    }
    
    /**
     * FACE_TO_FACE and DRIVERS_BATTLE ask PlayerApi; bet and race and any unknown mode give 0.
     */
    public static float getCashBonus(int gameMode, int level) {
        switch (gameMode) {
            case FACE_TO_FACE:
            case DRIVERS_BATTLE:
                return App.get(PlayerApi.class).getOnlineWinBonus(gameMode, level);
            default:
                return 0;
        }
    }

    /**
     * The level indexes the tables directly; other modes give 0.
     */
    public static float getRespectBonus(int gameMode, int level) {
        switch (gameMode) {
            case FACE_TO_FACE:
                return respectKoefsOnline [level];
            case DRIVERS_BATTLE:
                return respectDriversKoefs[level];
            default:
                return 0;
        }
    }
    
/**
 * Returns the internal array itself, not a copy.
 */
public static float[] getRespectBetCoefs() {
    return RESPECT_BET_KOEFS;
}

    /**
     * One listener per bet button, holding its stake, the prepared race view and the bet index 0
     * to 2.
     */
    private class BetAndRaceClickListener implements OnClickListener {

        private final int bonus;
        private final RaceView rv;
        private final int betType;

        private BetAndRaceClickListener(int bonus, RaceView rv, int betType) {
            this.bonus = bonus;
            this.rv = rv;
            this.betType = betType;
        }

        @Override
        public void click() {
            // With fewer respect points than the stake, a toast is shown and the dialog stays
            // open.
            if (mListener.getPlayerRespectPoints() < bonus) {
                showToast(RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_NOT_RP_FOR_BET));
                return;
            }
            mListener.makeRespectBet(bonus);
            // The win respect bonus becomes twice the stake; a bet of 9 sets it to 18.
            rv.raceWinRespectBonus = bonus * 2;
            rv.betType = betType;
            Engine.instance.closeDialog();
            mListener.setNewView(rv, false);
            MainMenu.instance.setAdVisible(false, true);
        }
    }
}

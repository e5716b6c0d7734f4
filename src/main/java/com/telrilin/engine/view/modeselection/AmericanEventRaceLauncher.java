/*
 * Computes cash bonuses for the three event types: the current or previous tournament stage from
 * CustomTournamentManager times a per-type rate of 500 for MUSCLE, 1000 for SUPER and 3000 for
 * EXOTIC.
 */
package com.telrilin.engine.view.modeselection;

import cm.common.gdx.app.App;

import com.telrilin.utils.CustomTournamentManager;

public class AmericanEventRaceLauncher {
    
    public static final int MUSCLE = 0;
    public static final int SUPER = 1;
    public static final int EXOTIC = 2;
    
    /**
     * For example, a SUPER event at stage 4 gives 4 * 1000 = 4000. Any event type other than the
     * three constants falls out of the switch and gives 0.
     */
    public static int getCashBonus(int eventType){
        switch (eventType) {        
        case MUSCLE:
            return App.get(CustomTournamentManager.class).getCurrentStage(eventType)*500;
        case SUPER:
            return App.get(CustomTournamentManager.class).getCurrentStage(eventType)*1000;
        case EXOTIC:
            return App.get(CustomTournamentManager.class).getCurrentStage(eventType)*3000;
    }
    return 0;
    }
    
    /**
     * Same rates as getCashBonus, but applied to the previous stage.
     */
    public static int getPreviousCashBonus(int eventType){
        switch (eventType) {        
        case MUSCLE:
            return App.get(CustomTournamentManager.class).getPreviousStage(eventType)*500;
        case SUPER:
            return App.get(CustomTournamentManager.class).getPreviousStage(eventType)*1000;
        case EXOTIC:
            return App.get(CustomTournamentManager.class).getPreviousStage(eventType)*3000;
    }
    return 0;
    }
    
    /**
     * Gives 0 for every event type.
     */
    public static int getRespectBonus(int eventType){
        return 0;
    }
}

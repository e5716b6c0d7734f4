/*
 * Contract through which the game model reaches the Android context, the current view, the main
 * font and the player's progress. Through it the model switches views, looks up, buys and sells
 * cars, spends cash and chips on tuning, paint and upgrades, places respect bets and reports race
 * and tournament results.
 */
package com.telrilin.engine;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;

import cm.graphics.EngineInterface;

import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.view.GeneralView;

import java.io.IOException;

/**
 * Listener of the view events used in the game model
 */
public interface ViewListener {
    public Context getContext();

    public Handler getViewHandler();

    public GeneralView getView();

    public Typeface getMainFont();

    public Car getPlayerCar(int playerCarType);

    public int getNextCarSetting(int p_PlayerCarType);

    public int getPrevCarSetting(int p_PlayerCarType);

    /**
     * Varargs form of the two-argument setNewView that follows it.
     */
    public void setNewView(GeneralView p_NewView, boolean removePrevious, Object... args);

    public void setNewView(GeneralView p_NewView, boolean removePrevious);

    public PlayerCarSetting getSelectedCar();

    public boolean isPlayerRegistered();

    public int getPlayerCash();

    public int getPlayerVipChips(int chips);

    public int getPlayerRespectPoints();

    public String getPlayerCashRange();

    public String getPlayerRespectPointsRange();

    public void sellCar(int type, int price);

    public void buyTuning(int type, int cost);

    public void upgradeCar(int type, int priceVip, int priceChips, int time, int cost, int chips);

    public void downgradeCar(int type, int cost);

    public void buyPaint(int type);

    public boolean hasPlayerCar(int index);

    public void addRespect(int respect);

    public void tournamentRaceFinished(int tournamentID, int position);

    /**
     * Declared to throw IOException, so callers must handle a failed car load.
     */
    public Car getBaseCar(EngineInterface engine, int index) throws IOException;

    public PlayerCarSetting buyNewCar(Car p_Car, int type, int tuning, int paint, int price);

    @Deprecated
    public void updateCarSetting(PlayerCarSetting p_PlayerCarSetting);

    public void makeRespectBet(int bet);

    /**
     * Receives the whole race outcome in one call, including the respect point change and the
     * player's best lap time.
     */
    public void raceFinished(boolean isMono, int opponentType, int oponentPrice, int race_mode, int rpChange, float playerLapBestTime);

}

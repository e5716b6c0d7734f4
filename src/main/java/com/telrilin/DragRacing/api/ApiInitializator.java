package com.telrilin.DragRacing.api;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.app.SetupListener;

import com.telrilin.engine.game.WorldRecordManager;
import com.telrilin.engine.view.PasswordLayer;
import com.telrilin.utils.PlatformConfigurator;

/**
 * Starts the online side once every api is set up: the player's server account, then the world
 * records. Both run off the app thread since they wait for the race server.
 */
public class ApiInitializator extends AppHandler implements SetupListener {

    @Override
    public void setup() {
        if (App.get(PlatformConfigurator.class).isOfflineMode()) {
            App.get(PasswordLayer.class).register();
            return;
        }
        App.runAsync(new Runnable() {
            @Override
            public void run() {
                App.get(PasswordLayer.class).register();
                getWorldBestResults();
            }
        });
    }

    /**
     * Reloads the world record table from the race server; does nothing offline.
     */
    public void getWorldBestResults() {
        if (App.get(PlatformConfigurator.class).isOfflineMode()) return;
        WorldRecordManager.initWorldRecords();
    }
}

package com.telrilin.DragRacing.api;

import android.content.Context;

import cm.common.gdx.GdxFakes;
import cm.common.gdx.app.App;

import com.telrilin.engine.view.PasswordLayer;
import com.telrilin.utils.CustomTournamentManager;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the App pool with the player-data components on the test application, as the game's
 * initializer puts them, and reads the saved player state.
 */
public final class PlayerDataPool {

    private PlayerDataPool() {
    }

    public static App start() {
        final Context context = RuntimeEnvironment.getApplication();
        GdxFakes.install(0.016f, context.getFilesDir());
        App app = new App(new Runnable() {
            @Override
            public void run() {
                App.put(Context.class, context);
                App.put(new FileStreamProvider(context));
                App.put(new CarModelData());
                App.put(new PlayerDataHolder());
                App.put(new PlayerDataApi());
                App.put(new CustomTournamentManager());
                App.put(new PlayerApi());
                App.put(new PasswordLayer());
            }
        }) {
            @Override
            protected void setupPoolComponents() {
            }
        };
        app.create();
        App.setup();
        App.get(PlayerDataHolder.class).setup();
        return app;
    }

    public static void stop(App app) {
        app.dispose();
        GdxFakes.uninstall();
    }
}

package com.telrilin.DragRacing.api;

import cm.common.gdx.AppSettings;
import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.app.SetupListener;

import com.telrilin.engine.storage.Options;

/**
 * Install-wide counters kept in Options: how many sessions were started and which version code
 * the game was first installed with (0 for installs older than this counter).
 */
public class StatisticsApi extends AppHandler implements SetupListener {

    public enum StatItem {
        SESSIONS_COUNT, INSTALL_VERSION;

        public int getValue() {
            return App.get(Options.class).getIntOption(key(), 0);
        }

        void setValue(int value) {
            App.get(Options.class).setIntOption(key(), value);
        }

        boolean isSet() {
            return App.get(Options.class).getIntOption(key(), -1) != -1;
        }

        private String key() {
            return "stat_" + name();
        }
    }

    /**
     * Counts the session and records the install version on the first run.
     */
    @Override
    public void setup() {
        if (!StatItem.INSTALL_VERSION.isSet()) {
            StatItem.INSTALL_VERSION.setValue(App.get(Options.class).isFirstStart() ? AppSettings.versionCode() : 0);
        }
        StatItem.SESSIONS_COUNT.setValue(StatItem.SESSIONS_COUNT.getValue() + 1);
        App.get(Options.class).save();
    }
}

/*
 * Keeps debug switches in an EnumStorable that is loaded at setup and flushed after each setter
 * call, and runs a local HTTP server that serves TimeLog at "/timelog" while time logging is on.
 * setup loads the switch storage, registers an unmanaged external storage with PersistenceApi,
 * then calls start, which applies the stored switches. The httpServer field is shared state:
 * startHttpServer requires it to be null, stopHttpServer requires it to be non-null and clears it,
 * and dispose stops it if it is running. Logging on maps to log level 3 and off maps to 1.
 */
package cm.common.gdx.api.common;

import cm.common.gdx.Log;
import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.app.SetupListener;
import cm.common.serialize.EnumStorable;
import cm.common.serialize.StringKeyArrayMapStorable;
import cm.common.util.lang.LangHelper;
import cm.common.util.net.http.HttpServerImpl;
import cm.common.util.time.TimeLog;

import java.io.IOException;

public class DebugApi extends AppHandler implements SetupListener {

    private EnumStorable<Keys> storage;

    private StringKeyArrayMapStorable externalStorage;

    MemoryStatistics statistics = new MemoryStatistics();

    float timer = 10;

    int counter = 1000;

    @Override
    public void setup() {
        // Loaded at once so that start(), called at the end of setup, can read the stored
        // switches.
        storage = new EnumStorable<>("debugApi.brb", "daerasda");
        storage.load();

        // Passing false registers it as unmanaged: PersistenceApi loads it now and flushes it each
        // render, but attaches no revision listener. PersistenceApi must already have run create,
        // because register uses the collections built there.
        externalStorage = App.get(PersistenceApi.class).register(new StringKeyArrayMapStorable("debugExternalApi.brb", "daerasda"), false);

        start();

    }

    public StringKeyArrayMapStorable getExternalStorage() {
        return externalStorage;
    }

    private static enum Keys {
        ENABLE_TIMELOG,
        ENABLE_LOG,
        DEBUG_CAREER,
        DEBUG_UNLOCK_ALL,
        DEBUG_ACHIEVEMENTS,
        DEBUG_BET_AND_RACE,
        DEBUG_TACHO,
        DEBUG_RETENTION_BONUS_TIME,
        DEBUG_UI_RECORDER_FILTER,
        DEBUG_RACING_SCREEN_FILTER,
        DEBUG_PURCHASE_OFFERS,
    }

    private void start() {
        // The null check means a second call while a server runs neither creates another server
        // nor adds the handler again. The port is fixed at 9876.
        if (isTimeLogEnabled() && httpServer == null) {
            TimeLog.getInstance().setEnabled(true);
            startHttpServer(9876);
            httpServer.addHandler(TimeLog.getInstance(), "/timelog");
        }

        // The log level is only changed once ENABLE_LOG has been stored at least once; with no
        // stored value the current level is left as it is.
        if (storage.getValue(Keys.ENABLE_LOG, null) != null) {
            Log.setLogLevel(isLogEnabled() ? 3 : 1);
        }
    }

    public void setLogEnabled(boolean enabled) {
        Log.setLogLevel(enabled ? 3 : 1);
        storage.putValue(Keys.ENABLE_LOG, enabled);
        storage.flush();
    }

    public boolean isLogEnabled() {
        return storage.getBoolean(Keys.ENABLE_LOG);
    }

    public boolean isTimeLogEnabled() {
        return storage.getBoolean(Keys.ENABLE_TIMELOG);
    }

    public void setTimeLogEnabled(boolean enabled) {
        storage.putValue(Keys.ENABLE_TIMELOG, enabled);
        storage.flush();
        // Disabling stops the server only if one runs, since stopHttpServer throws
        // IllegalStateException when none exists. Enabling while one runs changes nothing.
        if (enabled) {
            start();
        } else {
            TimeLog.getInstance().setEnabled(false);
            if (httpServer != null) {
                stopHttpServer();
            }
        }
    }

    @Override
    public void dispose() {
        // Exceptions from stopping are swallowed so that super.dispose() still runs.
        if (httpServer != null && httpServer.isStarted()) try {
            stopHttpServer();
        } catch (Exception e) {
        }
        super.dispose();
    }

    //region http server
    private HttpServerImpl httpServer;

    private void startHttpServer(int port) {
        // Only one server may exist at a time, so start() guards this with its own null check.
        if (httpServer != null) {
            throw new IllegalStateException();
        }

        httpServer = new HttpServerImpl();
        httpServer.port = port;
        try {
            // Names the returned handle after the port, for example "debugHttpServer-9876" for the
            // port used by start().
            httpServer.start().setName("debugHttpServer-" + httpServer.port);
        } catch (IOException e) {
            // Any failure to start is handed to LangHelper.wrap together with this handler and the
            // port.
            LangHelper.wrap(e, this, port);
        }
    }

    private void stopHttpServer() {
        if (httpServer == null) {
            throw new IllegalStateException();
        }

        try {
            httpServer.stop();
        } catch (IOException e) {
            LangHelper.wrap(e, this);
        }

        // Clearing the field lets a later start() create a fresh server and lets the null checks
        // elsewhere see that none is running.
        httpServer = null;
    }
    //endregion

    public void setDebugCareer(boolean value) {
        storage.putValue(Keys.DEBUG_CAREER, value);
        // Each setter flushes right after putValue so the switch is persisted immediately. The
        // setters below follow the same put-then-flush pattern.
        storage.flush();
    }

    public boolean isDebugCareer() {
        return storage.getBoolean(Keys.DEBUG_CAREER);
    }

    public void setUnlockAllModes(boolean value) {
        storage.putValue(Keys.DEBUG_UNLOCK_ALL, value);
        storage.flush();
    }

    public boolean isUnlockAllModes() {
        return storage.getBoolean(Keys.DEBUG_UNLOCK_ALL);
    }

    public void setDebugAchievements(boolean value) {
        storage.putValue(Keys.DEBUG_ACHIEVEMENTS, value);
        storage.flush();
    }

    public boolean isDebugAchievements() {
        return storage.getBoolean(Keys.DEBUG_ACHIEVEMENTS);
    }

    public void setDebugBnR(boolean value) {
        storage.putValue(Keys.DEBUG_BET_AND_RACE, value);
        storage.flush();
    }

    public boolean isDebugBnR() {
        return storage.getBoolean(Keys.DEBUG_BET_AND_RACE);
    }

    public void setDebugTacho(boolean value) {
        storage.putValue(Keys.DEBUG_TACHO, value);
        storage.flush();
    }

    public boolean isDebugTacho() {
        return storage.getBoolean(Keys.DEBUG_TACHO);
    }

    public void setDebugRetentionBonusTime(boolean value) {
        storage.putValue(Keys.DEBUG_RETENTION_BONUS_TIME, value);
        storage.flush();
    }

    public boolean isDebugRetentionBonusTime() {
        return storage.getBoolean(Keys.DEBUG_RETENTION_BONUS_TIME);
    }

    public void setDebugPurchaseOffers(boolean value) {
        storage.putValue(Keys.DEBUG_PURCHASE_OFFERS, value);
        storage.flush();
    }

    public boolean isDebugPurchaseOffers() {
        return storage.getBoolean(Keys.DEBUG_PURCHASE_OFFERS);
    }
}

/*
 * Runs a time-limited competitive event: players climb stages of boss races, collect per-stage
 * rewards, claim a prize car once, and get a daily ticket bonus. Deadlines are checked against a
 * server time fetched in background threads, moved forward by the local seconds elapsed since it
 * arrived. Progress is written to a private save file, or through the IStorage hooks, in one fixed
 * field order, and each method that changes state saves again. A daemon thread polls server time
 * to find when a daily bonus is due and sets a volatile flag. showPopup later consumes that flag
 * to grant tickets, show a dialog and reschedule the alarm-based reminder.
 */
package com.telrilin.engine.game.event;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;

import cm.common.gdx.app.App;
import cm.common.serialize.SerializeDataInput;
import cm.common.serialize.SerializeDataOutput;
import cm.common.util.array.ArrayUtils;
import cm.common.util.io.IOHelper;
import cm.common.util.lang.LangHelper;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.FileStreamProvider;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.billing.ShopStaticData;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.DragRacing.menus.dialog.ActionListener;
import com.telrilin.dragracingtrucks.api.GooglePlayServiceApi.IStorage;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.Career;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.CustomTournamentView;
import com.telrilin.engine.view.PlayerLayer;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.utils.CustomTournamentManager;
import com.telrilin.utils.PlatformConfigurator;
import com.telrilin.utils.ReminderNotificationReceiver;
import com.mastercode.dragracing.DragRacingAPI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Drag racing specific API - competitive event.
 */

public class EventApi implements IStorage {

    public final int XMAS_EVENT = 2;
    /**
     * Written as the first int of every save and compared on load; a stored header that differs
     * makes loadProgress ignore the rest of the file.
     */
    public final int NO_EVENT = -99;
    private final String saveFileName = "eventsave.sav";
    /**
     * Fixed to NO_EVENT; getEventId returns the same constant.
     */
    public final int eventID = NO_EVENT;
    private Activity activity;
    /**
     * Local clock in seconds at the moment serverTime was received; timeLeftinSec uses the pair to
     * move server time forward by elapsed local seconds. 0 means no server time yet.
     */
    private long localTime = 0;
    private long serverTime = 0;
    /**
     * Deadlines are epoch seconds compared with the server-based estimate of now.
     */
    public long DEADLINE_TIME_IN_SEC = 1388620800L;
    /**
     * 604800 seconds (seven days) after DEADLINE_TIME_IN_SEC; it bounds only isCanBuyPrize and the
     * to-buy countdowns.
     */
    private final long DEADLINE_TIME_TO_BUY_IN_SEC = 1389225600L;

    public final int MAX_STAGE = 5;
    /**
     * Stages are numbered from 1; every array lookup uses stageProgress - 1, so the range that
     * maps to a row of policeBossParams14 and stageRewardReceived is 1..MAX_STAGE.
     */
    private int stageProgress = 1;
    private boolean eventPrizeGot = false;
    private boolean welcomePopupShown = false;
    private String loadingImagePath = "graphics/xmas/loading.jpg";
    private String splashImagePath = "graphics/xmas/dr_splash_bg.jpg";
    /**
     * True for a stage already won once; it switches that stage from first-time rewards to
     * repeatable ones.
     */
    private boolean[] stageRewardReceived = new boolean[MAX_STAGE];
    /**
     * Starts true so that a missing or unreadable save still resets the tournament finish once in
     * loadProgress; a read save supplies its own value.
     */
    boolean needReset = true;
    /**
     * Career race numbers counted from 1, one per stage; getCurrentCashReward subtracts 1 before
     * looking them up.
     */
    public int[] firstRewards = new int[]{2, 4, 5, 7, 8};
    /**
     * Cash paid when replaying a stage already won, indexed by stage index.
     */
    public int[] repeatableRewards = new int[]{840, 1680, 2100, 2940};
    // car id, 6 upgrade levels, nitro, final drive, 6 gear ratios, rpm, base weight, weight spread
    private float[][] policeBossParams14 = {
                {9, 5, 5, 5, 5, 5, 5, 0, 4.233f, 4.541f, 2.360f, 1.685f, 1.380f, 1.190f, 1.090f, 5000f, 1400f, 1000f},
                {61, 5, 5, 5, 5, 5, 3, 0, 4.444f, 3.160f, 1.882f, 1.295f, 0.955f, 0.790f, 0.700f, 5000f, 1750f, 600f},
                {44, 5, 5, 5, 5, 5, 5, 0, 2.700f, 4.073f, 2.273f, 1.870f, 1.655f, 1.550f, 1.400f, 6900f, 1100f, 400f},
                {22, 5, 5, 5, 5, 5, 5, 0.7f, 2.500f, 2.000f, 1.500f, 1.220f, 1, 1.04f, 0.77f, 3000f, 1225f, 60f},
                {69, 5, 5, 5, 5, 5, 5, 1.0f, 2.200f, 3.600f, 1.850f, 1.270f, 1.040f, 0.955f, 0.830f, 4000f, 1175f, 125f},
    };

    /**
     * Prefix for the dialog textures loaded in showDailyPopup.
     */
    private final String texturesPathBase = "graphics/american/";

    /**
     * Instantiates a new event api.
     *
     * @param activity the activity
     */
    public EventApi(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sets the stage progress.
     *
     * @param progress the new stage progress
     */
    public void setStageProgress(int progress) {
        saveProgress();
    }

    /**
     * Gets the stage progress.
     *
     * @return the stage progress
     */
    public int getStageProgress() {
        return stageProgress;
    }

    /**
     * Inc progress.
     */
    public void incProgress() {
        // Marks the stage just won before advancing, so replaying it pays repeatable rewards; e.g.
        // stage 2 sets index 1 and moves to stage 3.
        stageRewardReceived[getStageProgress() - 1] = true;
        stageProgress++;
        saveProgress();
    }

    /**
     * Reset progress.
     */
    public void resetProgress() {
        // Reward flags are kept, so stages played again after a reset pay the repeatable amounts.
        stageProgress = 1;
        saveProgress();
    }

    /**
     * Show welcome popup.
     *
     * @param ei the ei
     * @return true, if successful
     */
    public boolean showWelcomePopup(EngineInterface ei) {
        // The intro view appears at most once per save, and never after the event is finished or
        // disabled.
        if (isEventFinished() || welcomePopupShown) {
            return false;
        }

        RacingSurfaceView.instance.setNewView(new CustomTournamentView(CustomTournamentView.Mode.INTRO), false);

        welcomePopupShown = true;

        // Persisted at once so a restart does not show the intro again.
        saveProgress();

        return true;
    }

    /**
     * Show final popup.
     *
     * @param engine the engine
     */
    public void showFinalPopup(final EngineInterface engine) {
        if (isEventFinished()) {
            return;
        }
        RacingSurfaceView rsView = MainMenu.instance.getMainView();

        EventDialog dialog = new EventDialog(engine, rsView,
            RacingSurfaceView.getString(R.string.X_MAS_TXT_CONGRATULATIONS), RacingSurfaceView.getString(R.string.TXT_EVENT_FINAL_MESSAGE));
        dialog.setFooterText(RacingSurfaceView.getString(R.string.TXT_TAP_TO) + " " + RacingSurfaceView.getString(R.string.TXT_CLOSE));
        // Any tap on the dialog closes it through the engine.
        dialog.setTapListener(new ActionListener() {

            @Override
            public void actionPerformed() {
                engine.closeDialog();
            }
        });
        engine.showDialog(dialog);
    }

    /**
     * Update server time.
     */
    public void updateServerTime() {
        // The server call runs on its own thread so the caller is not blocked; on failure the
        // earlier times stay.
        Thread tmp = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    long serverReturnTime = DragRacingAPI.GameGeneral.receiveServerTime();
                    serverTime = serverReturnTime;
                    localTime = System.currentTimeMillis() / 1000;
                } catch (Exception e) {
                    // keep the previously known times
                }
            }
        });
        // Daemon, so the pending request does not keep the process alive.
        tmp.setDaemon(true);
        tmp.start();
    }

    /**
     * Time left.
     *
     * @param serverTimeSec    the server time sec
     * @param locatTimeSec     the locat time sec
     * @param deadlineTimeInSc the deadline time in sc
     * @return the long
     */
    public long timeLeftinSec(long serverTimeSec, long locatTimeSec, long deadlineTimeInSc) {
        // Without a server time the local clock is used as is. Otherwise the estimate is built
        // from the stored server time and the local offset. diff is never negative, and the result
        // is never negative, so 0 means the deadline has passed.
        long nowInSec = (System.currentTimeMillis() / 1000);
        if (serverTimeSec != 0) {
            long diff = 0;
            if (locatTimeSec != 0)
                diff = ((System.currentTimeMillis() / 1000)) - locatTimeSec;
            // Clamps the case where the local clock moved back since the server time was stored.
            if (diff < 0)
                diff = 0;

            // Example: serverTime 1000, localTime 5000, local now 5600 gives diff 600 and an
            // estimated now of 1600; a deadline of 5200 then leaves 3600.
            nowInSec = serverTimeSec + diff;
        }
        long dif = deadlineTimeInSc - nowInSec;
        if (dif < 0)
            dif = 0;
        return dif;
    }

    /**
     * Gets the time left hours.
     *
     * @return the time left hours
     */
    public int getTimeLeftHours() {
        long left = timeLeftinSec(this.serverTime, this.localTime, this.DEADLINE_TIME_IN_SEC);
        if (left == 0)
            return 0;
        // The cast applies to left before dividing, then whole hours are truncated; e.g. 5400 s
        // gives 1 and 1800 s gives 0.
        int hours = (int) left / 60 / 60;
        // Any remaining time under an hour is shown as 1 hour rather than 0, so 0 only means the
        // deadline passed.
        if (hours == 0)
            hours++;
        System.out.println("getTimeLeftHours: " + hours);
        return hours;
    }

    /**
     * Gets the time left to buy hours.
     *
     * @return the time left to buy hours
     */
    public int getTimeLeftToBuyHours() {
        long left = timeLeftinSec(this.serverTime, this.localTime, DEADLINE_TIME_TO_BUY_IN_SEC);
        if (left == 0)
            return 0;
        // Same truncation and minimum of 1 hour as getTimeLeftHours, against the buy deadline.
        int hours = (int) left / 60 / 60;
        if (hours == 0)
            hours++;
        return hours;
    }

    /**
     * Gets the time left sec.
     *
     * @return the time left sec
     */
    public long getTimeLeftSec() {
        return timeLeftinSec(this.serverTime, this.localTime, DEADLINE_TIME_IN_SEC);
    }

    /**
     * Gets the time left to buy sec.
     *
     * @return the time left to buy sec
     */
    public long getTimeLeftToBuySec() {
        return timeLeftinSec(this.serverTime, this.localTime, DEADLINE_TIME_TO_BUY_IN_SEC);
    }

    /**
     * Check event is avalible on server.
     *
     * @return the int
     */
    public int checkEventIsAvalibleOnServer() {
        try {
            // Blocking network call on the calling thread; local time 0 below makes the fresh
            // server time count as now with no offset.
            long serverTimeWhenCheck = DragRacingAPI.GameGeneral.receiveServerTime();
            long timeLeft = timeLeftinSec(serverTimeWhenCheck, 0, DEADLINE_TIME_IN_SEC);
            if (timeLeft > 0) {
                return 1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            // Returns 1 before the deadline, 0 after it, and -1 when the server time could not be
            // fetched.
            return -1;
        }
    }

    /**
     * Save progress.
     */
    public synchronized void saveProgress() {
        // Builds the full byte image in memory, then writes it to the file in a single write;
        // synchronized so saves from the bonus thread and the UI do not interleave. Errors are
        // printed and swallowed.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024 * 2);
        DataOutputStream out = new DataOutputStream(byteArrayOutputStream);
        try {
            saveProgress(out);
            byte[] buffer = byteArrayOutputStream.toByteArray();
            IOHelper.safeClose(byteArrayOutputStream);
            FileOutputStream outputStream = App.get(FileStreamProvider.class).openFileOutput(saveFileName);
            try {
                outputStream.write(buffer);
            } finally {
                IOHelper.safeClose(outputStream);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save progress.
     *
     * @param out the out
     */
    private void saveProgress(DataOutputStream out) {
        try {
            // Field order here is the file format and must match loadProgress(DataInputStream)
            // step by step; changing one side breaks reading of existing saves.
            out.writeInt(NO_EVENT);
            out.writeInt(stageProgress);
            out.writeLong(serverTime);
            out.writeLong(localTime);
            out.writeBoolean(eventPrizeGot);
            out.writeBoolean(welcomePopupShown);
            // Length goes before the flags so the reader knows how many booleans follow.
            out.writeInt(stageRewardReceived.length);
            for (int i = 0, c = stageRewardReceived.length; i < c; i++)
                out.writeBoolean(stageRewardReceived[i]);
            out.writeLong(lastDailyBonusTime);
            // needReset is always stored as false, so once any save exists the tournament reset in
            // loadProgress does not repeat.
            out.writeBoolean(false);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Load progress.
     */
    public void loadProgress() {
        try {
            // A missing file throws here and is caught below, leaving the in-memory defaults; the
            // whole file is read into a buffer sized by available().
            FileInputStream in = App.get(FileStreamProvider.class).openFileInput(saveFileName);
            byte[] buffer;
            try {
                buffer = new byte[in.available()];
                in.read(buffer);
            } finally {
                IOHelper.safeClose(in);
            }
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(buffer));
            loadProgress(input);
            IOHelper.safeClose(input);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not loading succeeded: a fresh install resets the tournament finish once
        // and saves, which persists needReset as false.
        if (needReset) {
            needReset = false;
            App.get(CustomTournamentManager.class).resetFinish();
            saveProgress();
        }
    }

    /**
     * Load progress.
     *
     * @param in the in
     */
    private void loadProgress(DataInputStream in) {
        try {
            // Local variable shadows the eventID field; only the stored header is checked.
            int eventID = in.readInt();
            // On a header mismatch nothing else is read and all fields keep their current values.
            if (NO_EVENT != eventID) {
                return;
            }
            stageProgress = in.readInt();
            long serverTimeRead = in.readLong();
            long localTimeRead = in.readLong();

            // Keeps the larger value so a server time fetched by updateServerTime before loading
            // is not replaced by an older stored one; each of the two times is compared on its
            // own.
            if (serverTime == 0 || serverTime < serverTimeRead) {
                serverTime = serverTimeRead;
            }
            if (localTime == 0 || localTime < localTimeRead) {
                localTime = localTimeRead;
            }

            eventPrizeGot = in.readBoolean();
            welcomePopupShown = in.readBoolean();
            // The stored count bounds the loop, and each flag lands in the array of MAX_STAGE
            // entries.
            int len = in.readInt();
            for (int i = 0; i < len; i++) {
                stageRewardReceived[i] = in.readBoolean();
            }
            lastDailyBonusTime = in.readLong();
            // Read last, matching the final boolean written by saveProgress(DataOutputStream).
            needReset = in.readBoolean();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks if is can buy prize.
     *
     * @return true, if is can buy prize
     */
    public boolean isCanBuyPrize() {
        // The platform switch disables buying regardless of time or prize state.
        if (!App.get(PlatformConfigurator.class).isEventsEnabled()) {
            return false;
        }

        // Buyable only while the prize is unclaimed and the later buy deadline has not passed.
        if (!eventPrizeGot && 0 < timeLeftinSec(this.serverTime, this.localTime, DEADLINE_TIME_TO_BUY_IN_SEC))
            return true;

        return false;
    }

    /**
     * Checks if is event finished.
     *
     * @return true, if is event finished
     */
    public boolean isEventFinished() {
        if (!App.get(PlatformConfigurator.class).isEventsEnabled()) {
            return true;
        }

        // Finished once the prize is claimed or the event deadline is reached; timeLeftinSec never
        // returns below 0, so the test means exactly 0 left.
        if (eventPrizeGot || 0 >= timeLeftinSec(this.serverTime, this.localTime, DEADLINE_TIME_IN_SEC))
            return true;

        return false;
    }

    /**
     * Checks if is event prize got.
     *
     * @return true, if is event prize got
     */
    public boolean isEventPrizeGot() {
        return eventPrizeGot;
    }

    /**
     * Gives the prize car to the player.
     */
    public void getPrize() {
        // Repeated calls do nothing once the prize is recorded.
        if (isEventPrizeGot()) {
            return;
        }

        try {
            ViewListener listener = RacingSurfaceView.instance;
            // Model id 69 is the same car as the last row of policeBossParams14; the new car's
            // index is used to name it and make it the selected car.
            final int carIdx = listener.buyNewCar(
                listener.getBaseCar(Engine.instance, 69), 0, 0, 0, 0).getIdx();
            App.get(PlayerDataHolder.class).getCarSetting(carIdx).carName = "XKR-S Police Edition";
            // The selection is stored both in options and in player data.
            App.get(Options.class).setIntOption("SELECTED_CAR_IDX", carIdx);
            App.get(PlayerDataHolder.class).getVar().setPlayerSelectedCarIdx(carIdx);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // Called after the try, so the prize is also marked got when the purchase threw an
        // IOException.
        setEventPrizeGot();
    }

    /**
     * Sets the event prize got.
     */
    public void setEventPrizeGot() {
        eventPrizeGot = true;
        saveProgress();
    }

    /**
     * Gets the loading image path.
     *
     * @return the loading image path
     */
    public String getLoadingImagePath() {
        return loadingImagePath;
    }

    /**
     * Gets the splash image path.
     *
     * @return the splash image path
     */
    public String getSplashImagePath() {
        return splashImagePath;
    }

    /**
     * Gets the current cash reward.
     *
     * @return the current cash reward
     */
    public int getCurrentCashReward() {
        // Example for stage 2 not yet won: firstRewards[1] is 4, so career race 3, column 4,
        // supplies the cash; once won, repeatableRewards[1] gives 1680.
        if (stageRewardReceived[getStageProgress() - 1])
            return repeatableRewards[getStageProgress() - 1];
        return App.get(Career.class).getRaceData(firstRewards[getStageProgress() - 1] - 1, 4).cashReward;
    }

    /**
     * Gets the current rp reward.
     *
     * @return the current rp reward
     */
    public int getCurrentRpReward() {
        // Respect points are paid only on the first win of a stage.
        if (stageRewardReceived[getStageProgress() - 1])
            return 0;
        return App.get(Career.class).getRaceData(firstRewards[getStageProgress() - 1] - 1, 4).respectReward;
    }

    /**
     * Gets the police opponent.
     *
     * @param ei the ei
     * @return the police opponent
     */
    public Car getPoliceOpponent(EngineInterface ei) {
        int stageIndex = getStageProgress() - 1;
        // The model car is copied before it is changed, so the stored model data is not altered.
        Car car = App.get(CarModelData.class).getCar(ei, (int) policeBossParams14[stageIndex][0]).copy();

        car.setRGB(1f, 1f, 1f);
        // Stages 1 to 4 get the police skin; stage 5 keeps the model's own skin.
        if (stageIndex < 4) car.setSkinName("police");
        car.setRimRGB(0, 0, 0);

        // Stored upgrade levels are raised by 1 before being set; row 0 yields six levels of 6.
        car.setUpgrades(new int[]{(int) policeBossParams14[stageIndex][1] + 1, (int) policeBossParams14[stageIndex][2] + 1,
            (int) policeBossParams14[stageIndex][3] + 1, (int) policeBossParams14[stageIndex][4] + 1,
            (int) policeBossParams14[stageIndex][5] + 1, (int) policeBossParams14[stageIndex][6] + 1});
        // Nitro, final drive and gear ratios are set only when the nitro column is nonzero; rows 0
        // to 2 keep the model's own values.
        if (policeBossParams14[stageIndex][7] != 0) {
            // Duration is 3000 divided by the nitro value: 0.7 in row 3 gives 4285, 1.0 in row 4
            // gives 3000.
            car.setNitroDuration((int) (3000 / policeBossParams14[stageIndex][7]));
            car.setFinalDrive(policeBossParams14[stageIndex][8]);
            car.setTransmissionNumbers(new float[]{policeBossParams14[stageIndex][9], policeBossParams14[stageIndex][10],
                policeBossParams14[stageIndex][11], policeBossParams14[stageIndex][12],
                policeBossParams14[stageIndex][13], policeBossParams14[stageIndex][14]});
        }
        car.setRPM(policeBossParams14[stageIndex][15]);
        car.useNitroInSecond = true;
        // Math.random() is in [0,1), so the factor is in (0,1]; row 0 gives a weight above 1400
        // and at most 2400 after truncation.
        car.setWeight((int) (policeBossParams14[stageIndex][16] + policeBossParams14[stageIndex][17] * (1f - Math.random())));
        // Stages 4 and 5 get 25 percent more tire efficiency on top of the upgrades.
        if (stageIndex > 2) car.setTiresEfficiency(car.getTiresEfficiency() * 1.25f);
        car.eventRace = true;
        // Called after every setter above, as the last step before the car is returned.
        car.applyUpgrades();
        return car;
    }

    /**
     * Gets the remaining time.
     *
     * @return the remaining time
     */
    public int[] getRemainingTime() {
        // Uses only the local clock, not the server estimate used by timeLeftinSec. Returns days
        // capped at 99, hours, minutes and seconds; e.g. 90061 s left gives 1, 1, 1, 1.
        long finishedTimeInSec = System.currentTimeMillis() / 1000 - 0;
        long remainingLongSec = DEADLINE_TIME_IN_SEC - finishedTimeInSec;
        int remainingSec = (int) remainingLongSec;
        // After the deadline the first three parts clamp to 0, while the seconds part keeps the
        // sign of Java's remainder and can be negative.
        return new int[]{
            Math.max(Math.min(remainingSec / 86400, 99), 0),
            Math.max(remainingSec % 86400 / 3600, 0),
            Math.max((int) (remainingLongSec % 3600) / 60, 0),
            (int) (remainingLongSec % 60)
        };
    }

    /**
     * Gets the remaining time to buy.
     *
     * @return the remaining time to buy
     */
    public int[] getRemainingTimeToBuy() {
        // Same split as getRemainingTime, measured against the buy deadline.
        long finishedTimeInSec = System.currentTimeMillis() / 1000 - 0;
        long remainingLongSec = DEADLINE_TIME_TO_BUY_IN_SEC - finishedTimeInSec;
        int remainingSec = (int) remainingLongSec;
        return new int[]{
            Math.max(Math.min(remainingSec / 86400, 99), 0),
            Math.max(remainingSec % 86400 / 3600, 0),
            Math.max((int) (remainingLongSec % 3600) / 60, 0),
            (int) (remainingLongSec % 60)
        };
    }

    /**
     * The time we previously received bonus from server.
     */
    private volatile long lastDailyBonusTime = 0;
    /**
     * Interval in seconds that must pass between two daily bonuses, compared with server time.
     */
    public final long daySeconds = 86400;
    /**
     * Server time captured by the bonus thread when a bonus is due; showPopup copies it into
     * lastDailyBonusTime.
     */
    private volatile long lastServerTimeTmp = 0;
    public volatile boolean showPopup = false; // show popup about dailyBonus after app enters game

    /**
     * Show popup.
     *
     * @param ei the ei
     * @return true, if successful
     */
    public boolean showPopup(EngineInterface ei) {
        // Consumes the flag set by the bonus thread; tickets, dialog and reminder follow only when
        // an earlier bonus time exists.
        if (showPopup) {
            if (lastDailyBonusTime != 0) {
                App.get(CustomTournamentManager.class).addTickets(3);
                showDailyPopup(ei);
                sendDailyNotification();
            }
            // Recording this time makes the next bonus due daySeconds later; the value is saved
            // right away.
            lastDailyBonusTime = lastServerTimeTmp;
            showPopup = false;
            saveProgress();
            if (lastDailyBonusTime != 0)
                return true;
        }
        return false;
    }

    /**
     * Thread that periodically checks whether a new daily bonus is available.
     */
    private Thread dailyBonusThread = null;

    /**
     * Receive daily bonus.
     *
     * @param ei the ei
     */
    public void receiveDailyBonus(EngineInterface ei) {
        if (isEventFinished()) {
            return;
        }

        // At most one polling thread per instance; the field is never cleared, so a thread that
        // has ended is not started again.
        if (dailyBonusThread != null) {
            return;
        }
        dailyBonusThread = new Thread() {

            public void run() {
                // Each loop ends by returning when the event finishes or a bonus becomes due.
                while (true) {
                    if (isEventFinished())
                        return;
                    try {
                        try {
                            java.lang.System.out.println("RESIVE SERVER TIME");
                            // Polls only with network available and no unconsumed popup.
                            if (MainMenu.instance.isNetworkAvailable() && !showPopup) {
                                long ret = DragRacingAPI.GameGeneral.receiveServerTime();
                                long timeAfterPrevious = ret - lastDailyBonusTime;
                                // Example: last bonus at 1000 and server time 90000 gives 89000,
                                // which is at least a day, so the bonus is due.
                                if (timeAfterPrevious >= daySeconds) {
                                    // With an earlier bonus the popup is left to showPopup;
                                    // without one the time is only recorded as a starting point,
                                    // with no tickets.
                                    if (lastDailyBonusTime != 0) {
                                        // bonus is due: stop polling, the popup is shown later
                                        lastServerTimeTmp = ret;
                                        showPopup = true;
                                        return;
                                    } else {
                                        lastServerTimeTmp = ret;
                                        lastDailyBonusTime = lastServerTimeTmp;
                                        sendDailyNotification();
                                        saveProgress();
                                        lastServerTimeTmp = ret;
                                        // Here timeAfterPrevious is the whole server time, so the
                                        // result is negative and clamps to 10 s; four sleeps give
                                        // 40 s.
                                        long waitTime = daySeconds - timeAfterPrevious;
                                        waitTime *= LangHelper.MS_IN_SECOND;
                                        if (waitTime < 10000)
                                            waitTime = 10000;
                                        if (waitTime > LangHelper.MS_IN_MINUTE)
                                            waitTime = LangHelper.MS_IN_MINUTE;
                                        Thread.sleep(waitTime);
                                        Thread.sleep(waitTime);
                                        Thread.sleep(waitTime);
                                        Thread.sleep(waitTime);
                                    }
                                } else {
                                    // Example: 86000 s elapsed leaves 400 s, i.e. 400000 ms,
                                    // clamped to one minute, so four sleeps give four minutes; the
                                    // clamp keeps each sleep between 10 s and one minute.
                                    long waitTime = daySeconds - timeAfterPrevious;
                                    waitTime *= LangHelper.MS_IN_SECOND;
                                    if (waitTime < 10000)
                                        waitTime = 10000;
                                    if (waitTime > LangHelper.MS_IN_MINUTE)
                                        waitTime = LangHelper.MS_IN_MINUTE;
                                    Thread.sleep(waitTime);
                                    Thread.sleep(waitTime);
                                    Thread.sleep(waitTime);
                                    Thread.sleep(waitTime);
                                }
                            } else {
                                // Without network, or with a popup pending, the thread waits four
                                // minutes before checking again.
                                Thread.sleep(LangHelper.MS_IN_MINUTE);
                                Thread.sleep(LangHelper.MS_IN_MINUTE);
                                Thread.sleep(LangHelper.MS_IN_MINUTE);
                                Thread.sleep(LangHelper.MS_IN_MINUTE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } finally {
                        // Runs after every pass, including before the thread ends by returning,
                        // adding two more minutes.
                        try {
                            Thread.sleep(30000);
                            Thread.sleep(30000);
                            Thread.sleep(30000);
                            Thread.sleep(30000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        dailyBonusThread.setDaemon(true);
        dailyBonusThread.start();
    }

    /**
     * Schedule.
     *
     * @param activity the activity
     * @param reciver  the reciver
     * @param time     the time
     */
    public void schedule(Activity activity, Class<? extends BroadcastReceiver> reciver, final long time) {
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call for the same receiver yield an
        // equal PendingIntent, so a new alarm replaces the earlier one.
        Intent intent = new Intent(activity, reciver);
        PendingIntent pending = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setAlarm(activity, pending, time);
    }

    /**
     * Sets the alarm.
     *
     * @param activity the activity
     * @param pending  the pending
     * @param time     the time
     */
    public void setAlarm(Activity activity, PendingIntent pending, long time) {
        AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake the device.
        mgr.set(AlarmManager.RTC, time, pending);
    }

    /**
     * Send daily notification.
     */
    public void sendDailyNotification() {
        // The reminder fires one day plus ten minutes (600000 ms) from now.
        sendSheduledNotification(
            ReminderNotificationReceiver.class,
            System.currentTimeMillis() + LangHelper.MS_IN_DAY + 600000L);
    }

    /**
     * Send sheduled notification.
     *
     * @param reciver the reciver
     * @param time    the time
     */
    public void sendSheduledNotification(final Class<? extends BroadcastReceiver> reciver, final long time) {
        // Posted to the main handler; clears the notifications already shown, then sets the new
        // alarm.
        MainMenu.mHandler.post(new Runnable() {

            @Override
            public void run() {
                NotificationManager nm = (NotificationManager) MainMenu.instance.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancelAll();
                schedule(MainMenu.instance, reciver, time);
            }
        });
    }

    /**
     * Cancel all sheduled notification.
     */
    public void cancelAllSheduledNotification() {
        // Clears only the notifications already shown; a scheduled alarm stays set.
        MainMenu.mHandler.post(new Runnable() {

            @Override
            public void run() {
                NotificationManager nm = (NotificationManager) MainMenu.instance.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancelAll();
            }
        });
    }

    /**
     * Show daily popup.
     *
     * @param ei the ei
     */
    public void showDailyPopup(final EngineInterface ei) {
        PlayerLayer rsView = RacingSurfaceView.instance;
        AmericanEventDialog dialog = new AmericanEventDialog(ei,
            RacingSurfaceView.getString(R.string.X_MAS_TXT_DAILY_BONUS),
            RacingSurfaceView.getString(R.string.X_MAS_TXT_DAILY_BONUS_MSG), true);
        dialog.setDismissable(true);

        // Textures are loaded once and then looked up by name in the engine.
        if (ei.getTexture("dark_tickets_bg") == null) {
            ei.addTexture("dark_tickets_bg", texturesPathBase + "darkBg.png", Config.RGB_565);
        }
        ISprite darkBg = ei.createSprite(ei.getTexture("dark_tickets_bg"));
        darkBg.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
        darkBg.setXY(300, 270);
        dialog.addSprite(darkBg);

        Text text = new Text(RacingSurfaceView.getString(R.string.X_MAS_TXT_YOU_HAVE), 205, 301);
        text.setOwnPaint(28, 0xffffffff, Paint.Align.LEFT, rsView.getMainFont());
        dialog.addText(text);

        int tickets = App.get(CustomTournamentManager.class).getTicketCount();
        // The ticket count is placed right after the first text with a 7 px gap, on the same
        // baseline.
        Text text2 = new Text(String.format(RacingSurfaceView.getString(R.string.X_MAS_TXT_NUM_TICKETS), tickets), text.getX() + text.getTextWidth() + 7,
            text.getY());
        text2.setOwnPaint(28, 0xffffffff, Paint.Align.LEFT, rsView.getMainFont());

        dialog.addText(text2);

        if (ei.getTexture("get_more_tickets") == null) {
            ei.addTexture("get_more_tickets", texturesPathBase + "getMore.png", Config.RGB_565);
        }
        ISprite getMoreTickets = ei.createSprite(ei.getTexture("get_more_tickets"));
        getMoreTickets.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
        getMoreTickets.setXY(300, 315);
        // Tapping closes the dialog and starts buying the ten-ticket pack.
        dialog.addSprite(getMoreTickets, new OnClickListener() {

            @Override
            public void click() {
                Engine.instance.closeDialog();
                MainMenu.buyItem(ShopStaticData.SKUS.TICKETS_10.getSku(), RacingSurfaceView.instance);
            }
        });

        dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.X_MAS_TXT_OK), OnClickListener.Methods.closeDialog()));

        ei.showDialog(dialog);
    }

    @Override
    public void load(SerializeDataInput in) {
        // Same reader as the save file, so the IStorage stream has the same field order.
        loadProgress(in);
    }

    @Override
    public void save(SerializeDataOutput out) {
        saveProgress(out);
    }

    @Override
    public void clear() {
        // Deletes the file and restores the defaults without saving; needReset is true again, so
        // the next loadProgress resets the tournament finish.
        App.get(FileStreamProvider.class).deleteFile(saveFileName);
        stageProgress = 1;
        eventPrizeGot = false;
        welcomePopupShown = false;
        lastDailyBonusTime = 0;
        needReset = true;
        localTime = 0;
        serverTime = 0;
        ArrayUtils.set(false, stageRewardReceived);
    }

    @Override
    public void save() {
        saveProgress();
    }

    public int getEventId() {
        // Always the no-event constant, matching the header written to saves.
        return NO_EVENT;
    }
}

/*
 * Runs a time-limited starter pack offer. After repeated race losses it opens a one-hour offer and
 * saves its expiry, the car level, the next allowed activation time and the loss count in Options.
 * It then schedules an alarm 45 minutes ahead and runs a per-second countdown on the UI thread.
 * Each tick updates the button and dialog given through setupView and fires an update notice. The
 * offer ends, clearing the saved expiry and loss count, when the countdown finishes or the pack is
 * bought. pause and resume stop the timer and restart it from the saved expiry.
 */
package com.telrilin.engine.game.starterpack;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.notice.NoticeHandler;
import cm.common.util.impl.MixedInt;
import cm.common.util.lang.StringHelper;

import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.game.booster.MonetizationDialog;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.utils.FlurryEventManager;
import com.telrilin.utils.SPNotificationReceiver;

import java.util.Locale;

public class StarterPackManager extends AppHandler {

	public static final String EVENT_PREFIX = NoticeHandler.getNoticePrefix(StarterPackManager.class);
	public static final String EVENT_STARTER_PACK_UPDATE = EVENT_PREFIX + "EVENT_STARTER_PACK_UPDATE";
	public static final String EVENT_STARTER_PACK_EXPIRED = EVENT_PREFIX + "EVENT_STARTER_PACK_EXPIRED";
	
    private static final String PREFS_PREFIX = "com.telrilin.engine.a.d.a";
    private static final String EXPIRATION_TIME = "_exp";
    private static final String LAST_LVL = "_lastLvl";
    private static final String LAST_ACTIVATION_TIME = "_lastActivationTime";
    private static final String LOST_COUNT = "_lostCount";

    private static final int SP_NOTIFICATION_ID = 304;

    /**
     * Durations in milliseconds: 45×60000, 60×60000 and 3×24×3600000.
     */
    private static final int MILLISECONDS_45_MINUTES = 2700000;
    private static final int MILLISECONDS_1_HOUR = 3600000;
    private static final int MILLISECONDS_3_DAYS = 259200000;
    
    private static final MixedInt CASH_REWARD = new MixedInt(70000);
    private static final MixedInt RP_REWARD = new MixedInt(500);

    /**
     * Remaining time from the latest tick; it stays 0 until the first tick arrives.
     */
    private long millisLeft;
    private Context context;
    private CountDownTimer countDownTimer;

    private ButtonMain starterPackButton;
    private MonetizationDialog starterPackDialog;
    /**
     * Starts true so no dialog is pending until an offer activates and sets it false.
     */
    private boolean wasSPDialogShown = true;

    public StarterPackManager(Context context) {
        this.context = context;
    }

    /**
     * restarts the Starter Pack countdown if the offer is still active
     */
    public void onResume() {
        // The remaining time is recomputed from the saved expiry, so the countdown carries on
        // across pauses.
        if (isSPActive()) startSPOfferCountDown();
    }

    /**
     * turn off the StarterPack timer
     */
    private void onPause() {
        if (countDownTimer != null) countDownTimer.cancel();
    }

    public boolean isSPActive() {
        // An expiry of 0, whether the default or set on deactivation, always reads as inactive.
        return getSavedExpirationTime() > System.currentTimeMillis();
    }

    public void onRaceFinished(boolean won) {
        if (won) onRaceWon();
        else onRaceLost();
    }

    public void onSPBought() {
        deactivateSPOffer();
        if (countDownTimer != null) countDownTimer.cancel();
        RacingSurfaceView.instance.addCash(CASH_REWARD.getValue());
        RacingSurfaceView.instance.addRespect(RP_REWARD.getValue());

        if (starterPackButton != null) starterPackButton.hide();
        App.get(FlurryEventManager.class).SP_BOUGHT(getMinutesPassed());
    }

    public void onSPDialogShown() {
        wasSPDialogShown = true;
    }

    public void setupView(ButtonMain starterPackButton, MonetizationDialog starterPackDialog) {
        this.starterPackButton = starterPackButton;
        this.starterPackDialog = starterPackDialog;
    }

    /**
     * Builds a notification that opens MainMenu with its parent back stack. The fixed ID means a
     * newer notification replaces an earlier one.
     */
    public static void sendNotification(Context context) {
        Intent resultIntent = new Intent(context, MainMenu.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainMenu.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = context.getString(R.string.sp_notification_title);
        String text = context.getString(R.string.sp_notification_text);
        long when = System.currentTimeMillis();
        int smallIcon = R.drawable.icon;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(smallIcon).setContentTitle(title).setContentText(text).setAutoCancel(true)
                .setContentIntent(resultPendingIntent).setWhen(when);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(SP_NOTIFICATION_ID, builder.build());
    }


    public String getMinutesPassed() {
        // Elapsed minutes are measured against a full hour. For example, millisLeft 2,400,000
        // gives (3,600,000 − 2,400,000) / 60,000 = 20; before any tick it gives 60.
        return String.valueOf((MILLISECONDS_1_HOUR - millisLeft) / 1000 / 60);
    }

    public boolean wasSPDialogShown() {
        return wasSPDialogShown;
    }

    private void onRaceWon() {
        // A win resets the loss streak.
        saveLostCount(0);
    }

    private void onRaceLost() {
        if (!isSPActive()) {
            if (getCarMaxLvl() > 2) {

                // A loss counts only while no offer is active and the level is above 2. The player
                // must also have reached a higher level since the last offer, or the 3-day
                // cooldown must have passed. The saved level defaults to 0, so the first
                // qualifying loss always passes.
                if (getSavedLastLvl() < getCarMaxLvl() || getSavedNextActivationTime() < System.currentTimeMillis()) {
                    int lostCount = getSavedLostCount();
                    // Counted losses set the count to 1, then 2; the third counted loss activates
                    // the offer. The count is reset only on a win, on purchase or on expiry.
                    if (lostCount < 2) {
                        lostCount++;
                        saveLostCount(lostCount);
                    } else activateSPOffer();
                }
            }
        }
    }

    public void activateSPOffer() {
        // Both deadlines are taken from the current time: the offer lasts one hour, and the next
        // activation is allowed three days later.
        saveExpirationTime(System.currentTimeMillis() + MILLISECONDS_1_HOUR);
        saveLastLvl(getCarMaxLvl());
        saveNextActivationTime(System.currentTimeMillis() + MILLISECONDS_3_DAYS);
        setNotification();
        startSPOfferCountDown(MILLISECONDS_1_HOUR);
        // Marks the new offer's dialog as pending until onSPDialogShown is called.
        wasSPDialogShown = false;
        App.get(FlurryEventManager.class).SP_OFFER_ACTIVATION();
    }

    private void deactivateSPOffer() {
        // Clearing the expiry makes isSPActive false, and resetting losses restarts the activation
        // streak.
        saveExpirationTime(0);
        saveLostCount(0);
    }

    private void saveExpirationTime(long millisTime) {
        App.get(Options.class).setLongOption(PREFS_PREFIX + EXPIRATION_TIME, millisTime);
    }

    private long getSavedExpirationTime() {
        return App.get(Options.class).getLongOption(PREFS_PREFIX + EXPIRATION_TIME, 0);
    }

    private void saveLastLvl(int lvl) {
    	App.get(Options.class).setIntOption(PREFS_PREFIX + LAST_LVL, lvl);
    }

    private int getSavedLastLvl() {
        return App.get(Options.class).getIntOption(PREFS_PREFIX + LAST_LVL, 0);
    }

    private void saveNextActivationTime(long millisTime) {
    	App.get(Options.class).setLongOption(PREFS_PREFIX + LAST_ACTIVATION_TIME, millisTime);
    }

    private long getSavedNextActivationTime() {
        return App.get(Options.class).getLongOption(PREFS_PREFIX + LAST_ACTIVATION_TIME, 0);
    }

    private void saveLostCount(int count) {
        App.get(Options.class).setIntOption(PREFS_PREFIX + LOST_COUNT, count);
    }

    private int getSavedLostCount() {
        return App.get(Options.class).getIntOption(PREFS_PREFIX + LOST_COUNT, 0);
    }

    private void startSPOfferCountDown() {
        startSPOfferCountDown(getSavedExpirationTime() - System.currentTimeMillis());
    }

    private int getCarMaxLvl() {
        return App.get(FlurryEventManager.class).getMaxCarLevel() + 1;
    }

    private void startSPOfferCountDown(final long timeToLive) {
        // The old timer is cancelled first so two countdowns never update the views together.
        if (countDownTimer != null) countDownTimer.cancel();
        System.out.println("StarterPackManager.startSPOfferCountDown() timeToLive " + StringHelper.getTimeFormatted(timeToLive, false));

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countDownTimer = new CountDownTimer(timeToLive, 1000) {
                	
                	// Read once per timer and used as a format string that receives the mm:ss
                	// text.
                	String header = RacingSurfaceView.getString(R.string.TXT_LEFT);
                    @Override
                    public void onTick(long millisUntilFinished) {
                        millisLeft = millisUntilFinished;

                        // The %60 drops whole hours. For example, 125,000 ms gives minutes 2 and
                        // seconds 5, shown as "02:05".
                        int minutes = (int) ((millisUntilFinished / 60000) % 60);
                        int seconds = (int) (millisUntilFinished / 1000) % 60;
                        String timeText = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);

                        if (starterPackButton != null) starterPackButton.setLabel(timeText);
                        if (starterPackDialog != null) starterPackDialog.setHeader(String.format(header, timeText));
                        
                        fireNotice(EVENT_STARTER_PACK_UPDATE);
                    }

                    @Override
                    public void onFinish() {
                        // References are dropped on expiry, so setupView must be called again
                        // before a later offer can update any views.
                        if (starterPackButton != null) {
                            starterPackButton.hide();
                            starterPackButton = null;
                        }
                        if (starterPackDialog != null) {
                        	starterPackDialog.onOfferExpire();
                            starterPackDialog = null;
                        }
                        deactivateSPOffer();
                        fireNotice(EVENT_STARTER_PACK_EXPIRED);
                    }
                }.start();
            }
        });
    }

    private void setNotification() {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so reactivating
        // replaces the earlier alarm. RTC does not wake a sleeping device.
        long millisTime = System.currentTimeMillis() + MILLISECONDS_45_MINUTES;
        Intent intent = new Intent(context, SPNotificationReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, millisTime, alarmIntent);
    }

	@Override
	public void pause() {
		super.pause();
		// Stops the countdown; the saved expiry stays, so resume can continue it.
		onPause();
	}
	
	@Override
	public void resume() {
		super.resume();
		onResume();
	}
}

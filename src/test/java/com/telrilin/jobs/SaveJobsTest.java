package com.telrilin.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cm.common.gdx.app.App;

import com.telrilin.DragRacing.GamePlayer;
import com.telrilin.DragRacing.api.GoogleServicesApi;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.terms_of_service.TermsServiceManager;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.dragracingtrucks.api.GooglePlayServiceApi.CloudSaveApi;
import com.telrilin.engine.ui.IActor;
import com.telrilin.engine.view.CarLotView;
import com.telrilin.engine.view.MainMenuView2;
import com.telrilin.engine.view.SplashView;
import com.telrilin.utils.ComeBackNotification;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * What the game keeps: its files over a restart, the cloud save, and the reminders it schedules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SaveJobsTest {
    private GamePlayer player;

    @After
    public void tearDown() {
        player.finish();
        System.clearProperty("ConfigurationFeature");
    }

    @Test
    public void cashSurvivesARestartOfTheGame() {
        player = new GamePlayer();
        PlayerApi before = App.get(PlayerApi.class);
        before.addPlayerCash(1234);
        int cash = before.getPlayerCash();
        player.waitMs(300);
        player.finish();

        player = new GamePlayer();
        assertNotSame(before, App.get(PlayerApi.class));
        assertEquals(cash, App.get(PlayerApi.class).getPlayerCash());
    }

    @Test
    public void cloudSaveWrittenAfterSignInIsReadBack() {
        System.setProperty("ConfigurationFeature", "GOOGLE_PLUS_CLOUD_SAVE");
        player = new GamePlayer();
        App.get(TermsServiceManager.class).onTermsShown();
        MainMenuView2 menu = ShopJobsTest.Steps.open(player, new MainMenuView2(), MainMenuView2.class);
        ShopJobsTest.Steps.tap(player, (IActor) StartJobsTest.field(menu, "signInButton"));
        for (int i = 0; i < 20 && !App.get(GoogleServicesApi.class).isSignedIn(); i++) {
            player.waitMs(100);
        }
        assertTrue(App.get(GoogleServicesApi.class).isSignedIn());

        CloudSaveApi cloud = App.get(CloudSaveApi.class);
        int cash = App.get(PlayerApi.class).getPlayerCash();
        final AtomicBoolean saved = new AtomicBoolean();
        cloud.syncToServer(new Runnable() {
            @Override
            public void run() {
                saved.set(true);
            }
        });
        for (int i = 0; i < 50 && !saved.get(); i++) {
            player.waitMs(100);
        }
        App.get(PlayerApi.class).addPlayerCash(5000);
        cloud.syncFromServer(false);
        for (int i = 0; i < 50 && App.get(PlayerApi.class).getPlayerCash() != cash; i++) {
            player.waitMs(100);
        }
        assertEquals(cash, App.get(PlayerApi.class).getPlayerCash());
    }

    @Test
    public void newPlayerIsRemindedToComeBack() throws Exception {
        player = new GamePlayer();
        player.waitFor(SplashView.class, 5000);
        player.tap(400, 240);
        player.waitFor(CarLotView.class, 10000);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) player.activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm comeBack = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(ComeBackNotification.class.getName())) {
                comeBack = alarm;
            }
        }
        assertNotNull(comeBack);
        assertTrue(comeBack.getTriggerAtMs() > System.currentTimeMillis() + 60000);

        comeBack.operation.send();
        player.waitMs(100);
        NotificationManager notifications = (NotificationManager) player.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(MainMenu.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}

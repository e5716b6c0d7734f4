package com.telrilin.jobs;

import static com.telrilin.jobs.StartJobsTest.field;
import static com.telrilin.jobs.StartJobsTest.giveCar;
import static com.telrilin.jobs.StartJobsTest.startAtMainMenu;
import static com.telrilin.jobs.StartJobsTest.tap;
import static com.telrilin.jobs.StartJobsTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import cm.common.gdx.app.App;
import cm.graphics.Engine;
import cm.graphics.Text;

import com.telrilin.DragRacing.GamePlayer;
import com.telrilin.DragRacing.api.terms_of_service.TermsServiceManager;
import com.telrilin.engine.view.MainMenuView2;
import com.telrilin.engine.view.PrivacyView;
import com.telrilin.engine.view.SplashView;
import com.telrilin.engine.view.TermsOfServiceView;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.RacingDialog;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The terms gate (J6), the policy notice (J7), the location request with its GDPR popup (J9) and
 * the privacy screen (J46), played with taps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LegalJobsTest {
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    private GamePlayer player;

    @After
    public void tearDown() {
        if (player != null) player.finish();
    }

    @Test
    public void termsGateIgnoresBackAndNextAcceptsAndOpensTheMainMenu() {
        player = new GamePlayer();
        player.waitFor(SplashView.class, 5000);
        giveCar();
        tap(player, Engine.instance.getSprite("splash"));
        TermsOfServiceView terms = player.waitFor(TermsOfServiceView.class, 5000);
        player.back();
        assertTrue(player.screen() instanceof TermsOfServiceView);

        tap(player, (ButtonMain) field(terms, "mNextButton"));
        player.waitFor(MainMenuView2.class, 5000);
        assertFalse(App.get(TermsServiceManager.class).isWaitShowTerms());
    }

    @Test
    public void policyUpdatedNoticeShowsOnceToAnOlderInstall() {
        // An install from before the install counter: its first start is in the old preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("menus.MainMenu", 0).edit().putLong("firstLaunch", 1L).commit();
        player = startAtMainMenu();
        waitUntil(player, "the policy notice", 3000, dialogShown());
        RacingDialog notice = (RacingDialog) Engine.instance.getCurrentDialog();
        assertEquals("POLICY UPDATED", header(notice));
        tap(player, notice.getButton(0));
        assertNull(Engine.instance.getCurrentDialog());

        player.activity.getMainView().setNewView(new MainMenuView2(), false);
        player.waitFor(MainMenuView2.class, 5000);
        player.waitMs(800);
        assertNull(Engine.instance.getCurrentDialog());
    }

    @Test
    public void grantedLocationShowsTheGdprPopupWhosePrivacyButtonOpensPrivacy() {
        player = startAtMainMenu();
        ShadowActivity.PermissionsRequest request = locationRequest();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        player.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(player, "the GDPR popup", 2000, dialogShown());

        tap(player, ((RacingDialog) Engine.instance.getCurrentDialog()).getButton(0));
        player.waitFor(PrivacyView.class, 5000);
        assertNull(Engine.instance.getCurrentDialog());
    }

    @Test
    public void deniedLocationWithRationaleAsksAgainOnAccept() {
        player = startAtMainMenu();
        ShadowActivity.PermissionsRequest request = locationRequest();
        shadowOf(player.activity.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION, true);
        player.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        waitUntil(player, "the permission request dialog", 2000, dialogShown());

        RacingDialog dialog = (RacingDialog) Engine.instance.getCurrentDialog();
        tap(player, dialog.getButton(1));
        assertNull(Engine.instance.getCurrentDialog());
        ShadowActivity.PermissionsRequest again = shadowOf(player.activity).getLastRequestedPermission();
        assertNotSame(request, again);
        assertArrayEquals(new String[]{LOCATION}, again.requestedPermissions);
    }

    @Test
    public void settingsLegalPrivacyShowsThePolicyAndViewFullOpensItsPage() {
        player = startAtMainMenu();
        SettingsJobsTest.openSettings(player);
        tap(player, Engine.instance.getSprite("listitem3"));
        player.waitMs(100);
        tap(player, Engine.instance.getSprite("listitem0"));
        PrivacyView privacy = player.waitFor(PrivacyView.class, 5000);

        tap(player, ((ButtonMain[]) field(privacy, "mButtons"))[0]);
        Intent page = shadowOf(player.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith("/privacy-policy/"));
    }

    /** The location request the main menu makes once it is shown. */
    private ShadowActivity.PermissionsRequest locationRequest() {
        waitUntil(player, "the location request", 2000, new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(player.activity).getLastRequestedPermission() != null;
            }
        });
        ShadowActivity.PermissionsRequest request = shadowOf(player.activity).getLastRequestedPermission();
        assertEquals(3, request.requestCode);
        assertArrayEquals(new String[]{LOCATION}, request.requestedPermissions);
        return request;
    }

    static Callable<Boolean> dialogShown() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return Engine.instance.getCurrentDialog() != null;
            }
        };
    }

    static String header(RacingDialog dialog) {
        return ((Text) field(dialog, "mHeaderText")).getText();
    }
}

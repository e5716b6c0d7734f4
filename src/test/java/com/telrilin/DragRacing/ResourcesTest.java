package com.telrilin.DragRacing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The manifest, strings, sounds, images and fonts are joined into the app: each is read back
 * through the app's own context as the game reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void shownStringsTakeTheArgumentsTheirCallersPass() {
        assertEquals("Buy Cobra for $12000 and 30 RP?",
                String.format(context.getString(R.string.TXT_BUY_CAR_MSG), "Cobra", 12000, 30));
        assertEquals("You don't have a level 3 car",
                String.format(context.getString(R.string.TXT_DONT_HAVE_LEVEL_CAR), 3));
        // AchievementApi tries an int first and falls back to the float for the time stages.
        assertEquals("Accelerate to 60 mph in under 4.80 seconds",
                String.format(context.getString(R.string.TXT_ACHIEVEMENT_DESCR_4), 4.8f));
        // CustomTournamentView reads the second line without a length check.
        assertEquals(2, String.format(context.getString(R.string.X_MAS_TXT_TICKETS_GOT), 10).split("\n").length);
    }

    @Test
    public void adSdkPackageSharesTheAppStrings() {
        assertEquals(R.string.tt_comment_num, com.bytedance.sdk.openadsdk.R.string.tt_comment_num);
        assertEquals("1/4 MI", context.getString(com.bytedance.sdk.openadsdk.R.string.tt_comment_num));
    }

    @Test
    public void carSoundIsFoundByItsBuiltName() throws Exception {
        int id = context.getResources().getIdentifier("engine_" + 3 + "_idle", "raw", context.getPackageName());
        assertNotEquals(0, id);
        try (InputStream in = context.getResources().openRawResource(id)) {
            byte[] head = new byte[4];
            assertEquals(4, in.read(head));
            assertEquals("RIFF", new String(head, "US-ASCII"));
        }
        assertEquals(0, context.getResources().getIdentifier("engine_0_idle", "raw", context.getPackageName()));
    }

    @Test
    public void imageAndFontOpenFromAssets() throws Exception {
        Bitmap bg;
        try (InputStream in = context.getAssets().open("graphics/menu_bg.jpg")) {
            bg = BitmapFactory.decodeStream(in);
        }
        assertEquals(800, bg.getWidth());
        assertEquals(480, bg.getHeight());
        assertNotNull(Typeface.createFromAsset(context.getAssets(), "DragRacing.ttf"));
    }

    @Test
    public void manifestNamesThePlatform() throws Exception {
        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        assertEquals("GOOGLE", info.metaData.getString("Platforms"));
        assertTrue(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()) != null);
    }
}

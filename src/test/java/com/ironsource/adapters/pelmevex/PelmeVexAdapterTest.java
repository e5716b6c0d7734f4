package com.ironsource.adapters.pelmevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.ironsource.mediationsdk.AbstractAdapter;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoManagerListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PelmeVexAdapterTest {

    /**
     * Without appId, baseUrl and zone the adapter does not start the SDK and reports no video.
     */
    @Test
    public void emptyKeysMakeRewardedVideoUnavailable() {
        final List<Boolean> availability = new ArrayList<Boolean>();
        PelmeVexAdapter adapter = PelmeVexAdapter.startAdapter("PelmeVex", "pelmevex");
        adapter.setRewardedVideoListener(new RewardedVideoManagerListener() {
            public void onRewardedVideoAvailabilityChanged(boolean available, AbstractAdapter a) { availability.add(available); }
            public void onRewardedVideoAdOpened(AbstractAdapter a) { }
            public void onRewardedVideoAdStarted(AbstractAdapter a) { }
            public void onRewardedVideoAdEnded(AbstractAdapter a) { }
            public void onRewardedVideoAdClosed(AbstractAdapter a) { }
            public void onRewardedVideoAdRewarded(Placement p, AbstractAdapter a) { }
            public void onRewardedVideoAdShowFailed(IronSourceError e, AbstractAdapter a) { }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        adapter.initRewardedVideo(activity, "app-key", "user-1");

        assertEquals(1, availability.size());
        assertFalse(availability.get(0));
        assertFalse(adapter.isRewardedVideoAvailable());
    }
}

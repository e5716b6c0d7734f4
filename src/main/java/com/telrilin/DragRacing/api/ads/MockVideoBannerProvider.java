package com.telrilin.DragRacing.api.ads;

/**
 * Video source for MOCK_ADS builds: a video is loaded after loadVideo(), and showing it starts and
 * completes it at once with the default multiplier.
 */
public class MockVideoBannerProvider extends AbstractVideoBannerProvider {
    public static final int MOCK_REWARD = 5;
    private boolean loaded;

    @Override
    public void loadVideo() {
        loaded = true;
    }

    @Override
    public boolean videoLoaded() {
        return loaded;
    }

    @Override
    public void showVideo() {
        showVideoWithPlacement(null);
    }

    @Override
    public void showVideoWithPlacement(String placement) {
        if (!loaded) {
            AdvertisementApi.videoFailed(this);
            return;
        }
        // one video per load; the next one is fetched right after, as the networks do
        loaded = false;
        AdvertisementApi.videoStarted(this);
        AdvertisementApi.videoCompleted(this, MOCK_REWARD);
        loadVideo();
    }
}

package com.telrilin.DragRacing.api.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

/**
 * MoPub banner at the bottom centre of the activity. The view is made on the UI thread; until
 * MoPub reports a loaded ad the banner is not ready.
 */
public class MopubBannerProvider extends AbstractBannerProvider implements MoPubView.BannerAdListener {
    private final Activity activity;
    private MoPubView banner;
    private volatile boolean loaded;
    private boolean visible;

    public MopubBannerProvider(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void createBanner() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (banner != null) return;
                banner = new MoPubView(activity);
                banner.setAdUnitId(System.getProperty("mopub_banner_id", ""));
                banner.setBannerAdListener(MopubBannerProvider.this);
                banner.setVisibility(visible ? View.VISIBLE : View.GONE);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                activity.addContentView(banner, params);
                banner.loadAd();
            }
        });
    }

    @Override
    public boolean bannerReady() {
        return loaded;
    }

    @Override
    public void showBanner() {
        setVisible(true);
    }

    @Override
    public void hideBanner() {
        setVisible(false);
    }

    @Override
    public void stopBannerDownloading(final boolean stop) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (banner != null) banner.setAutorefreshEnabled(!stop);
            }
        });
    }

    private void setVisible(final boolean visible) {
        this.visible = visible;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (banner != null) banner.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        loaded = true;
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        loaded = false;
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
    }
}

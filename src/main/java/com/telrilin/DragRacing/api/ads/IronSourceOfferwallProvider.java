package com.telrilin.DragRacing.api.ads;

import android.app.Activity;
import android.util.Log;

import cm.common.gdx.app.App;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

/**
 * IronSource offer wall. Credits the wall reports go out as AdvertisementApi
 * EVENT_OFFERWALL_REWARDED with the credit count as argument 0.
 */
public class IronSourceOfferwallProvider implements OfferwallListener {

    public IronSourceOfferwallProvider(Activity activity) {
        IronSource.setOfferwallListener(this);
    }

    /**
     * Returns false when the wall has nothing to show.
     */
    public boolean showOfferwall() {
        if (!IronSource.isOfferwallAvailable()) return false;
        IronSource.showOfferwall();
        return true;
    }

    @Override
    public void onOfferwallAvailable(boolean available) {
        Log.d("IronSource", "offerwall available=" + available);
    }

    @Override
    public void onOfferwallOpened() {
    }

    @Override
    public void onOfferwallShowFailed(IronSourceError error) {
        Log.d("IronSource", "offerwall show failed " + error);
    }

    @Override
    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
        AdvertisementApi api = App.get(AdvertisementApi.class);
        if (api == null) return false;
        api.fireNotice(AdvertisementApi.EVENT_OFFERWALL_REWARDED, credits);
        // true tells the wall the credits were taken
        return true;
    }

    @Override
    public void onGetOfferwallCreditsFailed(IronSourceError error) {
    }

    @Override
    public void onOfferwallClosed() {
    }
}

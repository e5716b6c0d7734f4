package com.telrilin.DragRacing.api;

import cm.common.gdx.app.App;

import com.telrilin.DragRacing.api.ads.IronSourceOfferwallProvider;

/**
 * The free-RP catalogue of the bank: the offer wall. Credits earned there come back through
 * AdvertisementApi EVENT_OFFERWALL_REWARDED and are paid by RewardApi.
 */
public class AdContentApi {

    /**
     * Returns false when no offer wall is registered or it has nothing to show.
     */
    public boolean showCatalog() {
        IronSourceOfferwallProvider offerwall = App.get(IronSourceOfferwallProvider.class);
        return offerwall != null && offerwall.showOfferwall();
    }
}

package com.telrilin.DragRacing.api;

import com.gameofwhales.sdk.GameOfWhales;
import com.gameofwhales.sdk.SpecialOffer;
import com.telrilin.DragRacing.billing.ShopStaticData;

/**
 * Reads the GameOfWhales special offers the bank shows on its chip packs.
 */
public class GameOfWhalesHelper {
    private static final ShopStaticData.SKUS[] CHIPS = {ShopStaticData.SKUS.CHIPS_Common, ShopStaticData.SKUS.CHIPS_Rare,
            ShopStaticData.SKUS.CHIPS_Epic, ShopStaticData.SKUS.CHIPS_Legend};
    private static GameOfWhalesHelper instance;

    public static synchronized GameOfWhalesHelper getInstance() {
        if (instance == null) {
            instance = new GameOfWhalesHelper();
        }
        return instance;
    }

    /**
     * True while some chip pack has an offer that changes its count or price and has not ended.
     */
    public boolean haveChipsOffer() {
        long now = System.currentTimeMillis();
        for (ShopStaticData.SKUS sku : CHIPS) {
            SpecialOffer offer = GameOfWhales.GetSpecialOffer(sku.getSku().toString());
            if (offer == null || (!offer.hasCountFactor() && !offer.hasPriceFactor())) continue;
            if (offer.finishedAt == null || offer.finishedAt.getTime() > now) return true;
        }
        return false;
    }
}

package com.telrilin.DragRacing.api;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.app.SetupListener;

import com.telrilin.DragRacing.billing.ShopStaticData;
import com.telrilin.engine.storage.Options;

/**
 * The time-limited RP offer of the main menu, garage and bank. From the OFFER_MIN_SESSIONS-th
 * session on, the first start of a day opens an offer for OFFER_DURATION; each offer shown moves
 * the next one a level up. EVENT_OFFER_TIME (argument 0: the offer) marks the start and
 * EVENT_OFFER_TIME_END the end.
 */
public class SpecialOfferApi extends AppHandler implements SetupListener {
    public static final String EVENT_PREFIX = getNoticePrefix(SpecialOfferApi.class);
    public static final String EVENT_OFFER_TIME = EVENT_PREFIX + "EVENT_OFFER_TIME",
            EVENT_OFFER_TIME_END = EVENT_PREFIX + "EVENT_OFFER_TIME_END";

    static final long OFFER_DURATION = 60 * 60 * 1000;
    static final int OFFER_MIN_SESSIONS = 3;
    static final String OPTION_END = "specialOfferEnd", OPTION_LEVEL = "specialOfferLevel", OPTION_DAY = "specialOfferDay";

    /**
     * Offer levels: the RP pack sold and its discount in percent.
     */
    public enum OfferLevelType {
        LEVEL_1(ShopStaticData.SKUS.RESP_600, 25),
        LEVEL_2(ShopStaticData.SKUS.RESP_2000, 35),
        LEVEL_3(ShopStaticData.SKUS.RESP_5000_2, 40),
        LEVEL_4(ShopStaticData.SKUS.RESP_10000_2, 50);

        public final ShopStaticData.SKUS sku;
        public final int discount;

        OfferLevelType(ShopStaticData.SKUS sku, int discount) {
            this.sku = sku;
            this.discount = discount;
        }
    }

    @Override
    public void setup() {
        Options options = App.get(Options.class);
        long now = System.currentTimeMillis();
        int today = (int) (now / 86400000);
        if (getOfferTimer() <= 0 && StatisticsApi.StatItem.SESSIONS_COUNT.getValue() >= OFFER_MIN_SESSIONS
                && options.getIntOption(OPTION_DAY, -1) != today) {
            int level = Math.min(options.getIntOption(OPTION_LEVEL, -1) + 1, OfferLevelType.values().length - 1);
            options.setIntOption(OPTION_LEVEL, level);
            options.setIntOption(OPTION_DAY, today);
            options.setLongOption(OPTION_END, now + OFFER_DURATION);
            options.save();
            fireNotice(EVENT_OFFER_TIME, getOffer());
        }
        scheduleEnd();
    }

    private void scheduleEnd() {
        long left = getOfferTimer();
        if (left <= 0) return;
        App.schedule(new Runnable() {
            @Override
            public void run() {
                fireNotice(EVENT_OFFER_TIME_END);
            }
        }, left);
    }

    /**
     * Milliseconds left of the running offer, 0 when none runs.
     */
    public long getOfferTimer() {
        long left = App.get(Options.class).getLongOption(OPTION_END, 0) - System.currentTimeMillis();
        return Math.max(0, left);
    }

    /**
     * The running offer, or null.
     */
    public OfferLevelType getOffer() {
        if (getOfferTimer() <= 0) return null;
        int level = App.get(Options.class).getIntOption(OPTION_LEVEL, -1);
        return level < 0 ? null : OfferLevelType.values()[Math.min(level, OfferLevelType.values().length - 1)];
    }
}

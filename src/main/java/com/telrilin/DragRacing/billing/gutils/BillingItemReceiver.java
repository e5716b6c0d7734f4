package com.telrilin.DragRacing.billing.gutils;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;

import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.billing.ShopStaticData;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.ChipsUtils;
import com.telrilin.engine.game.booster.BoosterManager;
import com.telrilin.engine.game.event.EventApi;
import com.telrilin.engine.game.starterpack.StarterPackManager;
import com.telrilin.utils.CustomTournamentManager;
import com.telrilin.utils.FlurryEventManager;
import com.telrilin.utils.advertisement.DRAdsManager;

/**
 * Gives the player what a paid store item holds, then tells its consumers.
 */
public class BillingItemReceiver extends AppHandler {
    private static final String PREFIX = getNoticePrefix(BillingItemReceiver.class);
    public static final String EVENT_ITEM_RECEIVED = PREFIX + "EVENT_ITEM_RECEIVED";

    /** Tickets one TICKETS_10 item adds. */
    private static final int TICKETS_COUNT = 10;
    /** Custom tournament group whose prize car the Jaguar items sell. */
    private static final int JAGUAR_GROUP = 2;

    /**
     * Runs itemReceived on the game thread, where the player data is changed.
     */
    public static void receive(final String sku) {
        App.run(new Runnable() {
            @Override
            public void run() {
                App.get(BillingItemReceiver.class).itemReceived(sku);
            }
        });
    }

    /**
     * Returns false, and gives nothing, for a product id the shop does not know.
     */
    public boolean itemReceived(String sku) {
        ShopStaticData.SKUS item = ShopStaticData.SKUS.findSKU(sku);
        if (item == null) return false;

        switch (item) {
            case DISABLE_ADS:
                App.get(DRAdsManager.class).doDisableAds();
                break;
            case STARTER_PACK:
                App.get(StarterPackManager.class).onSPBought();
                break;
            case BOOSTER_GENERAL:
                App.get(BoosterManager.class).activateBooster(BoosterManager.BoosterType.GENERAL);
                break;
            case TICKETS_10:
                App.get(CustomTournamentManager.class).addTickets(TICKETS_COUNT);
                break;
            case CAR_XKRS_POLICE:
                App.get(EventApi.class).getPrize();
                break;
            case CAR_JAGUAR_XMAS:
            case CAR_JAGUAR_XMAS_DISCOUNT:
                givePrizeCar();
                break;
            default:
                giveResource(item.getResource());
                break;
        }
        App.get(FlurryEventManager.class).PURCHASE_COMPLETE(sku);
        fireNotice(EVENT_ITEM_RECEIVED, item);
        return true;
    }

    private void giveResource(ShopStaticData.ResourceSkuValue value) {
        if (value == null) return;
        PlayerApi playerApi = App.get(PlayerApi.class);
        switch (value.getResource()) {
            case Credits:
                playerApi.addPlayerCash(value.getTotalAmount());
                break;
            case Respect:
                playerApi.addPlayerRP(value.getTotalAmount());
                break;
            default:
                playerApi.addPlayerVipChips(value.getTotalAmount(), ChipsUtils.typeFromRes(value.getResource()));
                break;
        }
    }

    /** The car is given once; a player who has it already keeps just the one. */
    private void givePrizeCar() {
        ViewListener listener = App.get(ViewListener.class);
        Car car = App.get(CustomTournamentManager.class).getPrizeCar(JAGUAR_GROUP, listener);
        if (car != null && !listener.hasPlayerCar(car.getType())) {
            listener.buyNewCar(car, 0, 0, 0, 0);
        }
    }
}

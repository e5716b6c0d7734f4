package com.telrilin.DragRacing.billing.gutils;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.telrilin.DragRacing.billing.ShopStaticData;
import com.telrilin.DragRacing.menus.MainMenu;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * MainMenu's paying interface on Google Play: asks the store for prices and purchases and hands
 * every purchase the store reports to PurchaseVerifier.
 */
public class GooglePlayBilling implements MainMenu.PayingInterface, BillingClient.PurchasesUpdatedListener {
    static final String PURCHASE_FAILED = "The purchase failed";
    private final BillingClient client;
    /** Owned items that are not consumable, as the store last reported them. */
    private final Set<ShopStaticData.SKUS> ownedItems = new HashSet<ShopStaticData.SKUS>();

    public GooglePlayBilling(Context context) {
        client = createClient(context, this);
    }

    protected BillingClient createClient(Context context, BillingClient.PurchasesUpdatedListener listener) {
        return new BillingClient(context, listener);
    }

    @Override
    public String getPrice(ShopStaticData.SKUS sku) {
        if (sku == null || !client.isReady()) return null;
        return client.getPrice(sku.getSku());
    }

    /**
     * The bonus share of a pack in percent, e.g. 20 for 4000 + 1000 RP. Null without a bonus or
     * without the store.
     */
    @Override
    public Integer getDiscount(ShopStaticData.SKUS sku) {
        if (sku == null || !client.isReady()) return null;
        ShopStaticData.ResourceSkuValue value = sku.getResource();
        if (value == null || value.getBonus() <= 0 || value.getAmount() <= 0) return null;
        return value.getBonus() * 100 / value.getTotalAmount();
    }

    @Override
    public boolean hasItem(ShopStaticData.SKUS sku) {
        synchronized (ownedItems) {
            return ownedItems.contains(sku);
        }
    }

    @Override
    public List<ShopStaticData.SKUS> getAvailableConsumableSkus() {
        return ShopStaticData.getConsumableSkus();
    }

    /**
     * An item that is owned and not consumable is not bought twice.
     */
    @Override
    public boolean buy(Activity activity, ShopStaticData.SKUS sku) {
        if (!sku.isConsumable() && hasItem(sku)) return false;
        return client.launchBillingFlow(activity, sku.getSku()) == BillingClient.OK;
    }

    /**
     * Asks the store again for the user's purchases, e.g. those paid while the game was closed or
     * still pending at the last look.
     */
    @Override
    public void restorePurchases() {
        if (!client.isReady()) return;
        onPurchasesUpdated(BillingClient.OK, client.queryPurchases());
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<BillingClient.Purchase> purchases) {
        if (responseCode != BillingClient.OK || purchases == null) {
            // A purchase the user called off needs no word; any other failure is told.
            if (responseCode != BillingClient.USER_CANCELED && MainMenu.instance != null) {
                MainMenu.instance.showToast(PURCHASE_FAILED);
            }
            return;
        }
        for (BillingClient.Purchase purchase : purchases) {
            PurchaseVerifier.get().verify(this, purchase);
        }
    }

    /**
     * A paid purchase is given once: a consumable one is then used up at the store, another one is
     * kept as owned.
     */
    void purchasePaid(BillingClient.Purchase purchase) {
        ShopStaticData.SKUS sku = ShopStaticData.SKUS.findSKU(purchase.getSku());
        if (sku == null) return;
        if (sku.isConsumable()) {
            client.consume(purchase.getPurchaseToken());
        } else {
            synchronized (ownedItems) {
                ownedItems.add(sku);
            }
        }
        BillingItemReceiver.receive(sku.getSku());
    }
}

// Stands in for the Google Play billing client: no Play Store billing service runs here, so it never connects and no purchase is ever paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_ALREADY_OWNED = 7;

    /** One store purchase: the product, its token and whether it is paid or still pending. */
    public static class Purchase {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private final String sku;
        private final String purchaseToken;
        private final int purchaseState;

        public Purchase(String sku, String purchaseToken, int purchaseState) {
            this.sku = sku;
            this.purchaseToken = purchaseToken;
            this.purchaseState = purchaseState;
        }

        public String getSku() {
            return sku;
        }

        public String getPurchaseToken() {
            return purchaseToken;
        }

        public int getPurchaseState() {
            return purchaseState;
        }
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    protected final Context context;
    protected final PurchasesUpdatedListener listener;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** There is no billing service to connect to. */
    public boolean isReady() {
        return false;
    }

    /** Tells the listener that billing is unavailable; nothing is bought. */
    public int launchBillingFlow(Activity activity, String sku) {
        listener.onPurchasesUpdated(BILLING_UNAVAILABLE, null);
        return BILLING_UNAVAILABLE;
    }

    /** The store holds no purchases of this user. */
    public List<Purchase> queryPurchases() {
        return Collections.emptyList();
    }

    /** No store, so no localized price. */
    public String getPrice(String sku) {
        return null;
    }

    public int consume(String purchaseToken) {
        return BILLING_UNAVAILABLE;
    }
}

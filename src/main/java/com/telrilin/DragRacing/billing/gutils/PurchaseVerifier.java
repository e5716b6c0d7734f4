package com.telrilin.DragRacing.billing.gutils;

import com.android.billingclient.api.BillingClient;
import com.telrilin.DragRacing.menus.MainMenu;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Lets only paid purchases through, each once. A purchase the store still reports as pending waits
 * here until a later look at the store finds it paid; meanwhile the cash panels show a warning.
 */
public class PurchaseVerifier {
    private static PurchaseVerifier instance;

    private final Map<String, BillingClient.Purchase> pending = new HashMap<String, BillingClient.Purchase>();
    private final Set<String> given = new HashSet<String>();

    public static synchronized PurchaseVerifier get() {
        if (instance == null) {
            instance = new PurchaseVerifier();
        }
        return instance;
    }

    void verify(GooglePlayBilling billing, BillingClient.Purchase purchase) {
        String token = purchase.getPurchaseToken();
        synchronized (this) {
            if (token == null || given.contains(token)) return;
            if (purchase.getPurchaseState() != BillingClient.Purchase.PURCHASED) {
                pending.put(token, purchase);
                return;
            }
            pending.remove(token);
            given.add(token);
        }
        billing.purchasePaid(purchase);
    }

    public synchronized boolean isNeedVerify() {
        return !pending.isEmpty();
    }

    /**
     * Looks at the store again now rather than waiting for the next start.
     */
    public void verifyPurchaseForce() {
        if (MainMenu.mPayingInterface != null) {
            MainMenu.mPayingInterface.restorePurchases();
        }
    }
}

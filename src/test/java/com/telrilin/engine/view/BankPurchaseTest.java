package com.telrilin.engine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cm.common.gdx.app.App;

import com.android.billingclient.api.BillingClient;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.billing.ShopStaticData;
import com.telrilin.DragRacing.billing.gutils.FortumoBilling;
import com.telrilin.DragRacing.billing.gutils.GooglePlayBilling;
import com.telrilin.DragRacing.billing.gutils.PurchaseVerifier;
import com.telrilin.DragRacing.menus.MainMenu;

import mp.PaymentRequest;
import mp.PaymentResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A bank tile bought for money: the store's answer decides whether the player gets the item.
 */
@RunWith(RobolectricTestRunner.class)
public class BankPurchaseTest {
    private static final ShopStaticData.SKUS PACK = ShopStaticData.SKUS.CASH_70000;

    /** Test-only store that takes the money: every purchase comes back in the given state. */
    static class PayingClient extends BillingClient {
        static final AtomicInteger TOKENS = new AtomicInteger();
        int state = Purchase.PURCHASED;
        final List<Purchase> bought = new ArrayList<Purchase>();

        PayingClient(Context context, PurchasesUpdatedListener listener) {
            super(context, listener);
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public int launchBillingFlow(Activity activity, String sku) {
            // Tokens stay unique over the tests, as the verifier remembers the ones it gave.
            Purchase purchase = new Purchase(sku, "token" + TOKENS.incrementAndGet(), state);
            bought.add(purchase);
            listener.onPurchasesUpdated(OK, Collections.singletonList(purchase));
            return OK;
        }

        @Override
        public List<Purchase> queryPurchases() {
            List<Purchase> paid = new ArrayList<Purchase>();
            for (Purchase p : bought) {
                paid.add(new Purchase(p.getSku(), p.getPurchaseToken(), Purchase.PURCHASED));
            }
            return paid;
        }

        @Override
        public int consume(String purchaseToken) {
            return OK;
        }
    }

    private MainMenu activity;
    private PayingClient client;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainMenu.class).setup().get();
    }

    @After
    public void tearDown() {
        MainMenu.mPayingInterface = null;
    }

    private void installPayingStore() {
        MainMenu.mPayingInterface = new GooglePlayBilling(activity) {
            @Override
            protected BillingClient createClient(Context context, BillingClient.PurchasesUpdatedListener listener) {
                client = new PayingClient(context, listener);
                return client;
            }
        };
    }

    private void buy() {
        new BankScreen().buyCall.call(PACK);
        // The item is given on the game thread, which the engine's frames run.
        for (int i = 0; i < 20; i++) {
            App.pool.render(0.016f);
        }
    }

    private int cash() {
        return App.get(PlayerApi.class).getPlayerCash();
    }

    @Test
    public void unpaidPurchaseLeavesTheCashAsItWas() {
        int before = cash();
        buy();
        assertEquals(before, cash());
        assertEquals("The purchase failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidPurchaseAddsThePacksAmount() {
        installPayingStore();
        int before = cash();
        buy();
        assertEquals(before + PACK.getResource().getTotalAmount(), cash());
    }

    @Test
    public void fortumoGivesOnlyTheItemAskedFor() {
        int before = App.get(PlayerApi.class).getPlayerRP();
        ShopStaticData.SKUS asked = ShopStaticData.SKUS.FORTUMO_RESP;
        FortumoBilling.buyItem(activity, asked.getSku(), asked.isConsumable());
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;

        // Test-only answer of the payment screen: billed, but for another item.
        Intent other = new Intent().putExtra(PaymentResponse.EXTRA_BILLING_STATUS, PaymentResponse.MESSAGE_STATUS_BILLED)
                .putExtra(PaymentRequest.EXTRA_PRODUCT_NAME, ShopStaticData.SKUS.RESP_600.getSku());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, other);
        for (int i = 0; i < 20; i++) {
            App.pool.render(0.016f);
        }
        assertEquals(before, App.get(PlayerApi.class).getPlayerRP());

        FortumoBilling.buyItem(activity, asked.getSku(), asked.isConsumable());
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent billed = new Intent().putExtra(PaymentResponse.EXTRA_BILLING_STATUS, PaymentResponse.MESSAGE_STATUS_BILLED)
                .putExtra(PaymentRequest.EXTRA_PRODUCT_NAME, asked.getSku());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, billed);
        for (int i = 0; i < 20; i++) {
            App.pool.render(0.016f);
        }
        assertEquals(before + asked.getResource().getTotalAmount(), App.get(PlayerApi.class).getPlayerRP());
    }

    @Test
    public void pendingPurchaseIsGivenOnlyOnceItIsPaid() {
        installPayingStore();
        client.state = BillingClient.Purchase.PENDING;
        int before = cash();
        buy();
        assertEquals(before, cash());
        assertTrue(PurchaseVerifier.get().isNeedVerify());

        PurchaseVerifier.get().verifyPurchaseForce();
        PurchaseVerifier.get().verifyPurchaseForce();
        for (int i = 0; i < 20; i++) {
            App.pool.render(0.016f);
        }
        assertEquals(before + PACK.getResource().getTotalAmount(), cash());
        assertFalse(PurchaseVerifier.get().isNeedVerify());
    }
}

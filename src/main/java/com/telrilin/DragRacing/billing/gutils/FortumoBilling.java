package com.telrilin.DragRacing.billing.gutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import mp.PaymentRequest;
import mp.PaymentResponse;

/**
 * Pays an item by phone bill through Fortumo's payment screen, which answers in the activity's
 * onActivityResult.
 */
public class FortumoBilling {
    public static final int REQUEST_CODE = 1101;

    /** The item asked for last; only its answer is taken. */
    private static String pendingSku;

    public static void buyItem(Context context, String sku, boolean consumable) {
        PaymentRequest request = new PaymentRequest.PaymentRequestBuilder()
                .setProductName(sku)
                .setConsumable(consumable)
                .build();
        Intent intent = request.toIntent(context);
        synchronized (FortumoBilling.class) {
            pendingSku = sku;
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * Gives the item only for a billed answer to the request made last. Returns false for a
     * request code that is not Fortumo's.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) return false;
        PaymentResponse response = new PaymentResponse(data);
        String sku;
        synchronized (FortumoBilling.class) {
            sku = pendingSku;
            pendingSku = null;
        }
        if (resultCode == Activity.RESULT_OK && sku != null && sku.equals(response.getProductName())
                && response.getBillingStatus() == PaymentResponse.MESSAGE_STATUS_BILLED) {
            BillingItemReceiver.receive(sku);
        }
        return true;
    }
}

// Stands in for the Fortumo SDK payment response: reads the billing status the payment screen put in its result.
package mp;

import android.content.Intent;

public class PaymentResponse {
    public static final String EXTRA_BILLING_STATUS = "mp.billing_status";
    public static final int MESSAGE_STATUS_NOT_SENT = 0;
    public static final int MESSAGE_STATUS_BILLED = 2;
    public static final int MESSAGE_STATUS_FAILED = 3;

    private final int billingStatus;
    private final String productName;

    public PaymentResponse(Intent data) {
        billingStatus = data == null ? MESSAGE_STATUS_NOT_SENT : data.getIntExtra(EXTRA_BILLING_STATUS, MESSAGE_STATUS_NOT_SENT);
        productName = data == null ? null : data.getStringExtra(PaymentRequest.EXTRA_PRODUCT_NAME);
    }

    public int getBillingStatus() {
        return billingStatus;
    }

    public String getProductName() {
        return productName;
    }
}

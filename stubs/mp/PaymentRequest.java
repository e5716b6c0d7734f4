// Stands in for the Fortumo SDK payment request: the Fortumo payment screen it points at is not installed here, so no payment is made.
package mp;

import android.content.Context;
import android.content.Intent;

public class PaymentRequest {
    public static final String EXTRA_PRODUCT_NAME = "mp.product_name";
    public static final String EXTRA_CONSUMABLE = "mp.consumable";

    private final String productName;
    private final boolean consumable;

    private PaymentRequest(String productName, boolean consumable) {
        this.productName = productName;
        this.consumable = consumable;
    }

    public String getProductName() {
        return productName;
    }

    /** Intent for the Fortumo payment screen, which answers with a PaymentResponse. */
    public Intent toIntent(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, "mp.MpActivity");
        intent.putExtra(EXTRA_PRODUCT_NAME, productName);
        intent.putExtra(EXTRA_CONSUMABLE, consumable);
        return intent;
    }

    public static class PaymentRequestBuilder {
        private String productName;
        private boolean consumable;

        public PaymentRequestBuilder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public PaymentRequestBuilder setConsumable(boolean consumable) {
            this.consumable = consumable;
            return this;
        }

        public PaymentRequest build() {
            return new PaymentRequest(productName, consumable);
        }
    }
}

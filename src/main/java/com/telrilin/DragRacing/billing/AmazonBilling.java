package com.telrilin.DragRacing.billing;

import android.app.Activity;
import android.content.Context;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.telrilin.DragRacing.billing.gutils.BillingItemReceiver;
import com.telrilin.DragRacing.menus.MainMenu;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * MainMenu's paying interface on the Amazon Appstore. Each receipt is given once; a cancelled one
 * gives nothing and takes an owned item back.
 */
public class AmazonBilling implements MainMenu.PayingInterface, PurchasingListener {
    static final String PURCHASE_FAILED = "The purchase failed";

    private final Set<ShopStaticData.SKUS> ownedItems = new HashSet<ShopStaticData.SKUS>();
    private final Set<String> givenReceipts = new HashSet<String>();

    public AmazonBilling(Context context) {
        PurchasingService.registerListener(context, this);
    }

    /** The Appstore shows its own price while buying. */
    @Override
    public String getPrice(ShopStaticData.SKUS sku) {
        return null;
    }

    @Override
    public Integer getDiscount(ShopStaticData.SKUS sku) {
        return null;
    }

    @Override
    public synchronized boolean hasItem(ShopStaticData.SKUS sku) {
        return ownedItems.contains(sku);
    }

    @Override
    public List<ShopStaticData.SKUS> getAvailableConsumableSkus() {
        return ShopStaticData.getConsumableSkus();
    }

    @Override
    public boolean buy(Activity activity, ShopStaticData.SKUS sku) {
        if (!sku.isConsumable() && hasItem(sku)) return false;
        PurchasingService.purchase(sku.getSku());
        return true;
    }

    @Override
    public void restorePurchases() {
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                receiptPaid(response.getReceipt());
                break;
            case ALREADY_PURCHASED:
                restorePurchases();
                break;
            default:
                if (MainMenu.instance != null) {
                    MainMenu.instance.showToast(PURCHASE_FAILED);
                }
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) return;
        for (Receipt receipt : response.getReceipts()) {
            receiptPaid(receipt);
        }
    }

    private void receiptPaid(Receipt receipt) {
        ShopStaticData.SKUS sku = receipt == null ? null : ShopStaticData.SKUS.findSKU(receipt.getSku());
        if (sku == null) return;
        synchronized (this) {
            if (receipt.isCanceled()) {
                ownedItems.remove(sku);
                return;
            }
            if (!givenReceipts.add(receipt.getReceiptId())) return;
            if (!sku.isConsumable()) {
                ownedItems.add(sku);
            }
        }
        BillingItemReceiver.receive(sku.getSku());
        PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
    }
}

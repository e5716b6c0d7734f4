// Stands in for the Amazon Appstore's answer to a purchase: whether the app gave the item.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED, UNAVAILABLE
}

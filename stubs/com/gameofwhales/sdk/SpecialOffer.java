// Stands in for a GameOfWhales special offer: factors for a product's count and price until a date.
package com.gameofwhales.sdk;

import java.util.Date;

public class SpecialOffer {
    public float countFactor = 1f;
    public float priceFactor = 1f;
    public Date finishedAt;

    public boolean hasCountFactor() {
        return countFactor != 1f;
    }

    public boolean hasPriceFactor() {
        return priceFactor != 1f;
    }
}

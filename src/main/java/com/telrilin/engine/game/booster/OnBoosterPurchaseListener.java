package com.telrilin.engine.game.booster;

/**
 * Single-method callback; implementers supply onBoosterPurchaseSuccess, which takes no arguments.
 */
public interface OnBoosterPurchaseListener {

	public void onBoosterPurchaseSuccess();
}

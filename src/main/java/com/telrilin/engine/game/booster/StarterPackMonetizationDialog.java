/*
 * Configures a MonetizationDialog for the starter pack using the global Engine and
 * RacingSurfaceView instances. Its listener buys the starter-pack SKU, and on offer expiry it
 * closes the current dialog only if that dialog is exactly this class. The price comes from the
 * paying interface, with "1.99$" used when that returns null.
 */
package com.telrilin.engine.game.booster;

import cm.graphics.Engine;

import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.billing.ShopStaticData;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.view.RacingSurfaceView;

public class StarterPackMonetizationDialog extends MonetizationDialog {

	public StarterPackMonetizationDialog() {
		super(Engine.instance, 
				RacingSurfaceView.instance,
				new OnMonetizationDialogEventListener() {
					
					public void onOfferExpire() {
						Engine engine = Engine.instance;
						// The exact class comparison means a subclass or any other open dialog is
						// left open.
						if ((engine.getCurrentDialog() != null) && (engine.getCurrentDialog().getClass() == StarterPackMonetizationDialog.class)) {
							engine.closeDialog();						
						}
					}
					
					public void onBuyButtonClick() {
						MainMenu.buyItem(ShopStaticData.SKUS.STARTER_PACK.getSku(), RacingSurfaceView.instance);
					}
				});

		String price = MainMenu.mPayingInterface.getPrice(ShopStaticData.SKUS.STARTER_PACK);
	
		// setPrice returns void, so it must stay last in this chain.
		setBackground(Engine.instance, "offerDialog", "graphics/dialogs/offer_popup.png")
		.setHeader("Left:")
		.setMessage(Engine.instance, RacingSurfaceView.getString(R.string.TXT_ENOUGH_MONEY), 360)
		.setPrice(price == null ? "1.99$" : price);
	}
}

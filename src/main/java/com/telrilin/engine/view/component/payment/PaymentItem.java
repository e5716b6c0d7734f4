/*
 * Builds one payment pack tile from a SKU. link() clears the group and recreates its children: a
 * background image that handles touches, the pack picture, a caption, a bonus line and the price.
 * A touch on the background either opens a reward video, opens the ad catalog or starts a purchase
 * of the SKU. Both constructors end up in link() when given a model.
 */
package com.telrilin.engine.view.component.payment;

import cm.common.gdx.app.App;

import com.telrilin.DragRacing.api.AdContentApi;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.RewardApi;
import com.telrilin.DragRacing.billing.ShopStaticData;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.ui.Actor;
import com.telrilin.engine.ui.Image;
import com.telrilin.engine.ui.Label;
import com.telrilin.engine.ui.LinkModelGroup;

/** The payment item view. */
public class PaymentItem extends LinkModelGroup<ShopStaticData.SKUS> {

	/** Instantiates a new payment item. */
	public PaymentItem() {
	}

	public PaymentItem(final ShopStaticData.SKUS model) {
		link(model);
	}

	@Override
	public void link(final ShopStaticData.SKUS model) {
		super.link(model);

		// Relinking clears the previous children, so a tile never stacks labels from two models.
		clear();

		final String sku = model.getSku();
		int bonus = model.getResource() != null ? model.getResource().getBonus() : 0;
		final String imageName = model.getImageName();

		Label capture = new Label(getCapture(model));
		capture.setAlign(Actor.H_ALIGN.CENTER, Actor.V_ALIGN.TOP);
		capture.setTextSize(28);
		capture.setCoordinates(90, 30);

		Label bonusLabel = new Label(getBonusText(model));
		bonusLabel.setAlign(Actor.H_ALIGN.CENTER, Actor.V_ALIGN.TOP);
		bonusLabel.setTextSize(18);
		// The bonus line sits 20 units below the caption, at y = 50.
		bonusLabel.setCoordinates(90, capture.getY() + 20);
		// yellow
		bonusLabel.setTextColor(0xFFFFFF00);

		String price = App.get(PlayerApi.class).getPrice(model);
		// Shows "..." when PlayerApi returns no price for the SKU.
		Label priceLabel = new Label(price == null ? "..." : price);
		priceLabel.setAlign(Actor.H_ALIGN.CENTER, Actor.V_ALIGN.TOP);
		priceLabel.setTextSize(30);
		priceLabel.setCoordinates(90, 242);

		Image fill = new Image("graphics/payment/packplace.png") {
			@Override
			public boolean touchUp(final float x, final float y) {
				System.out.println("PaymentItem Image touch up");
				// Acts only when the base Image accepts the touch-up, and returns false otherwise.
				if (super.touchUp(x, y)) {
					System.out.println("PaymentItem Image touch in " + model);
					// VIDEO_OFFER and FREE_RP_OFFER open their ad flows, and every other SKU is
					// bought through MainMenu using the ViewListener registered in App.
					switch (model) {
						case VIDEO_OFFER:
							App.get(RewardApi.class).showBankScreenVideo();
							break;
						case FREE_RP_OFFER:
							AdContentApi adContentApi = App.get(AdContentApi.class);
							adContentApi.showCatalog();
							break;
						default:
							MainMenu.buyItem(sku, App.get(ViewListener.class));
							break;
					}
					return true;
				}
				return false;
			}
		};
		// Layer 12 places the background under the pack picture on layer 13.
		fill.setLayer(12);
		fill.setCoordinates(0, 0);
		addActor(fill);

		String imageFilePath = "graphics/payment/" + imageName + ".png";

		Image item = new Image(imageFilePath);
		item.setLayer(13);
		// Centres the picture on the column at x = 90. A 120-unit-wide image gets x = 30.
		item.setCoordinates(90 - item.getWidth() / 2, 70);
		// The picture takes no touches, so touch handling stays with the background image.
		item.setTouchable(false);
		addActor(item);

		addActor(priceLabel);
		addActor(capture);
		addActor(bonusLabel);
	}

	/**
	 * Returns text only for a positive bonus on Credits or Respect, for example "+$500 FREE" or
	 * "+500 RP FREE". Every other case returns an empty string.
	 */
	private String getBonusText(final ShopStaticData.SKUS model) {
		if (model.getResource() != null && model.getResource().getBonus() > 0) {
			switch (model.getResource().getResource()) {
				case Credits:
					return "+$" + model.getResource().getBonus() + " FREE";
				case Respect:
					return "+" + model.getResource().getBonus() + " RP FREE";
				default:
					break;
			}
		}
		return "";
	}

	/**
	 * Credits give "$1000" and Respect gives "1000 RP". Any other resource, or a missing resource,
	 * falls back to the model's own text.
	 */
	private String getCapture(final ShopStaticData.SKUS model) {
		if (model.getResource() != null) {
			switch (model.getResource().getResource()) {
				case Credits:
					return "$" + model.getResource().getAmount();
				case Respect:
					return model.getResource().getAmount() + " RP";
				default:
					break;
			}
		}
		return model.getText();
	}
}

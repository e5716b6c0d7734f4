/*
 * Scene-graph cash box: a Group2 that puts the add-cash image on the right, the cash and RP texts
 * to its left, an infinity image with its own RP label, a warning image and a hidden sale badge.
 * All of these are built by Ui helpers in field initializers. The constructor styles the texts,
 * shows the badge when a discount exists and wires the click handlers. draw() sets visibility each
 * frame, and refresh() reloads both numbers from RacingSurfaceView and realigns the layout.
 */
package com.telrilin.engine.view.component;

import android.graphics.Paint;

import cm.common.gdx.app.App;
import cm.common.util.Refresh;
import cm.common.util.array.ArrayUtils;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.CreateHelper2;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.billing.BillingConfigurator;
import com.telrilin.DragRacing.billing.ShopStaticData;
import com.telrilin.DragRacing.billing.gutils.FortumoBilling;
import com.telrilin.DragRacing.billing.gutils.PurchaseVerifier;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.ui.Group2;
import com.telrilin.engine.ui.Ui;
import com.telrilin.engine.view.BankScreen;
import com.telrilin.engine.view.MainMenuView2;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.TournamentResultView;
import com.telrilin.engine.view.race.RaceView;
import com.telrilin.utils.FlurryEventManager;
import com.telrilin.utils.PlatformConfigurator;

public class CashBox2 extends Group2 implements Refresh {
	/**
	 * Field initializers run in declaration order before the constructor body, so each align() can
	 * reference the siblings declared above it; moving a field above the one it aligns to would
	 * hand align a null.
	 */
	SSprite image = Ui.sprite(this, "graphics/menu/addcash.png").copyDimension().done();
	Text textCash = Ui.text(this, "", RacingSurfaceView.instance.getMainFont(), 24).align(image, CreateHelper.Align.OUTSIDE_LEFT_TOP, -10, 0).done();
	Text textRP = Ui.text(this, "", RacingSurfaceView.instance.getMainFont(), 24).align(image, CreateHelper.Align.OUTSIDE_LEFT_BOTTOM, -10, 0).done();
	SSprite imageInfinity = Ui.sprite(this, "graphics/menu/infinity.png").align(textRP, CreateHelper.Align.CENTER_RIGHT).done();
	Text textRPInfinity = Ui.text(this, "RP", RacingSurfaceView.instance.getMainFont(), 24)
			.align(imageInfinity, CreateHelper.Align.OUTSIDE_CENTER_LEFT, -5, 0).done();
	SSprite imageWarning = Ui.sprite(this, "graphics/warning.png")
			.align(textRP, CreateHelper.Align.OUTSIDE_CENTER_LEFT, -10, 0).done();
	SSprite imageSale = Ui.sprite(this, "graphics/main_menu/dr_sale.png").hide().done();
	/**
	 * The texts are created empty; the refresh() call at the end of the constructor fills them in.
	 */
	public CashBox2() {

		//cash text
		Paint p = new Paint();
		p.setColor(android.graphics.Color.WHITE);
		p.setTextSize(24);
		p.setTypeface(RacingSurfaceView.instance.getMainFont());
		p.setAntiAlias(true);
		p.setShadowLayer(3.0F, 0.0F, 0.0F, 0xFF000000);
		textCash.setOwnPaintWhite(p);

		//respect text
		p = new Paint();
		p.setColor(0xFF8ADDFF);
		p.setTextSize(24);
		p.setTypeface(RacingSurfaceView.instance.getMainFont());
		p.setAntiAlias(true);
		p.setShadowLayer(3.0F, 0.0F, 0.0F, 0xFF000000);
		textRP.setOwnPaintWhite(p);
		// The infinity RP label reuses the RP paint, so both RP texts look the same.
		textRPInfinity.setOwnPaintWhite(p);

		// Same gate as the sale badge elsewhere: no badge on first launch or on C2M.
		if (!App.get(FlurryEventManager.class).isGameFirstLaunched
				&& !App.get(PlatformConfigurator.class).isCurrentPlatform(PlatformConfigurator.Platforms.C2M)) {
			//sale
			if (MainMenu.mPayingInterface != null) {
				// The first SKU among the first five with a discount shows the badge and stops the
				// loop.
				for (int index = 0; index < 5; index++) {
					ShopStaticData.SKUS skus = ArrayUtils.safeGet(MainMenu.mPayingInterface.getAvailableConsumableSkus(), index);
					if (MainMenu.mPayingInterface.getDiscount(skus) != null) {
						imageSale.setVisible(true);
						break;
					}
				}
			}
		}
		// Runs after the paints are set so realign() measures the styled texts.
		refresh();
		imageWarning.addListener(new OnClickListener() {
			@Override
			public void click() {
				RacingSurfaceView.instance.showToast("Payment verification");
				PurchaseVerifier.get().verifyPurchaseForce();
			}
		});

		// Hiding the image does not remove the click listener attached below; the handler checks
		// the same feature again and then does nothing.
		if (PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.NO_SHOP_SCREEN)) {
			image.setVisible(false);
		}
		// A single listener is attached to both the add-cash image and the sale badge, so a tap on
		// either opens the shop path.
		OnClickListener.Methods.addListener(new OnClickListener() {
			@Override
			public void click() {
				if (!PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.NO_SHOP_SCREEN)) {
					if (BillingConfigurator.getInstance().isCurrentBilling(BillingConfigurator.BillingProvider.FORTUMO)
							&& !App.get(PlatformConfigurator.class).isCurrentPlatform(PlatformConfigurator.Platforms.NOOK)) {
						FortumoBilling.buyItem(RacingSurfaceView.instance.getContext(), ShopStaticData.SKUS.FORTUMO_RESP.getSku(), ShopStaticData.SKUS.FORTUMO_RESP.isConsumable());
					} else {
						BankScreen bankScreen = new BankScreen();
						Class clazz = RacingSurfaceView.instance.getView().getClass();
						// After a race or tournament result the bank returns to MainMenuView2;
						// otherwise it returns to the current screen's class.
						Class nextScreen = clazz.equals(RaceView.class) || clazz.equals(TournamentResultView.class) ? MainMenuView2.class : clazz;
						bankScreen.setNextScreen(nextScreen);
						RacingSurfaceView.instance.setNewView(bankScreen, false);
					}
				}
			}
		}, image, imageSale);

	}

	@Override
	public void draw() {
		// Visibility is set before super.draw() so a change to unlimited respect or to
		// verification shows in the same frame.
		CreateHelper2.setVisible(!MainMenu.isUnlimitedRespect(), textRP);
		CreateHelper2.setVisible(MainMenu.isUnlimitedRespect(), textRPInfinity, imageInfinity);
		imageWarning.setVisible(PurchaseVerifier.get().isNeedVerify());
		super.draw();
	}

	@Override
	public void refresh() {
		// realign() runs after both texts change so a wider or narrower number moves the siblings
		// aligned to them.
		textRP.setText(RacingSurfaceView.getString(R.string.TXT_RP) + " " + RacingSurfaceView.instance.getPlayerRespectPoints());
		textCash.setText("$" + RacingSurfaceView.instance.getPlayerCash());
		realign();
	}
}

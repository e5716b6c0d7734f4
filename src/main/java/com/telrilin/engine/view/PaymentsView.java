/*
 * A deprecated shop screen that lays coin offers out in a paged horizontal scroll, with arrow
 * sprites, a row of page dots and a cash panel. On Amazon platforms, init hands over to
 * AmazonPaymentsView and every touch and process handler returns at once. Otherwise init builds
 * the sprites, the cash box and the scroll, then setupUIContent places the offers and the page
 * dots. Each process call copies the scroll's page into the selection dot and the arrow
 * visibility, and handleBack opens the screen stored by setNextScreen.
 */
package com.telrilin.engine.view;

import cm.common.gdx.app.App;
import cm.common.util.link.LinkHelper;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.billing.BillingConfigurator;
import com.telrilin.DragRacing.billing.ShopStaticData;
import com.telrilin.DragRacing.billing.gutils.FortumoBilling;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.ui.Image;
import com.telrilin.engine.view.component.ActorScroll;
import com.telrilin.engine.view.component.CashBox;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.payment.PaymentItem;
import com.telrilin.utils.PlatformConfigurator;

import java.util.ArrayList;
import java.util.List;

/**
 * View with a list of coin offers (IAP items). Scroll between the pages of offers to choose one to purchase.
 */
@Deprecated
public class PaymentsView extends BasicView {

	EngineInterface e;
	private ISprite mArrowPrev;
	private ISprite mArrowNext;
	private Class mNextScreen = null;

	private CashBox mCashPanel;
	ViewListener mListener;

	/**
	 * The last scroll page applied to the dots and arrows; process compares it with
	 * payingScroll.page to spot a page change.
	 */
	int page = 0;
	Image pageSelectionIcon;

	/**
	 * Width of one page-dot slot, also used to widen the dots' touch area vertically.
	 */
	private final float pagPx = 40.0f;
	private List<Image> pageIcons = new ArrayList<Image>();

    /**
     * If Fortumo is the current billing and the platform is not NOOK, the returned listener buys
     * the Fortumo SKU directly. Otherwise it opens a BankScreen that carries nextScreen and cars,
     * then closes the engine dialog.
     */
    public static OnClickListener getPaymentDialogViewListener(final Class<? extends GeneralView> nextScreen, final Object... cars) {
		return new OnClickListener() {
			@Override
			public void click() {
				BillingConfigurator configurator = BillingConfigurator.getInstance();
				boolean fortumo = configurator.isCurrentBilling(BillingConfigurator.BillingProvider.FORTUMO);
				PlatformConfigurator platform = App.get(PlatformConfigurator.class);
				if (fortumo && !platform.isCurrentPlatform(PlatformConfigurator.Platforms.NOOK)) {
					FortumoBilling.buyItem(RacingSurfaceView.instance.getContext(), ShopStaticData.SKUS.FORTUMO_RESP.getSku(), ShopStaticData.SKUS.FORTUMO_RESP.isConsumable());
				} else {
					BankScreen newScreen = new BankScreen();
					newScreen.setNextScreen(nextScreen, cars);
					RacingSurfaceView.instance.setNewView(newScreen, false, cars);
					Engine.instance.closeDialog();
				}
			}
		};
	}

	/**
	 * Same choice as the dialog variant, but the bank path clears the main menu's pause listener
	 * instead of closing a dialog.
	 */
	public static OnClickListener getPaymentViewListener(final Class<? extends GeneralView> nextScreen, final Object... cars) {
		return new OnClickListener() {
			@Override
			public void click() {
				BillingConfigurator configurator = BillingConfigurator.getInstance();
				boolean fortumo = configurator.isCurrentBilling(BillingConfigurator.BillingProvider.FORTUMO);
				PlatformConfigurator platform = App.get(PlatformConfigurator.class);
				if (fortumo && !platform.isCurrentPlatform(PlatformConfigurator.Platforms.NOOK)) {
					FortumoBilling.buyItem(RacingSurfaceView.instance.getContext(), ShopStaticData.SKUS.FORTUMO_RESP.getSku(), ShopStaticData.SKUS.FORTUMO_RESP.isConsumable());
				} else {
					BankScreen newScreen = new BankScreen();
					newScreen.setNextScreen(nextScreen, cars);
					RacingSurfaceView.instance.setNewView(newScreen, false, cars);
					MainMenu.instance.setPauseListener(null);
				}
			}			
		};
	}
	
	@Override
	public void touchDown(EngineInterface e, float x, float y) {
		// On Amazon, init returns before payingScroll and mCashPanel are created, so this early
		// return keeps them from being touched while null.
		if (App.get(PlatformConfigurator.class).isCurrentPlatform(PlatformConfigurator.Platforms.AMAZON, PlatformConfigurator.Platforms.AMAZON_PREMIUM)) {
			return;
		}
		
		super.touchDown(x, y);
		payingScroll.touchDown(x, y);
		mCashPanel.touchDown(e, x, y);
	}

	@Override
	public void touchUp(EngineInterface e, float x, float y) {
		if (App.get(PlatformConfigurator.class).isCurrentPlatform(PlatformConfigurator.Platforms.AMAZON, PlatformConfigurator.Platforms.AMAZON_PREMIUM)) {
			return;
		}
		
		// The scroll gets the release first; the base view only sees it when the scroll did not
		// consume it.
		if (!payingScroll.touchUp(x, y)) {
			super.touchUp(x, y);
		}
		payingScroll.isIn(x, y);
		mCashPanel.touchUp(e, x, y);
		if (mArrowNext.touchedIn(x, y)) {
			payingScroll.nextPage();
		}
		
		if (mArrowPrev.touchedIn(x, y)) {
			payingScroll.prevPage();
		}
	}

	@Override
	public void process(EngineInterface e, long delta) {
		super.process(e, delta);
		
		if (App.get(PlatformConfigurator.class).isCurrentPlatform(PlatformConfigurator.Platforms.AMAZON, PlatformConfigurator.Platforms.AMAZON_PREMIUM)) {
			return;
		}
		
		// Scroll setup waits for the first frame, after setupUIContent has added all items.
		if (isFirstTime) {
			isFirstTime = false;
			payingScroll.init();
		}
		
		if (page != payingScroll.page) {
			page = payingScroll.page;
			Image currentPage = pageIcons.get(payingScroll.page);
			pageSelectionIcon.setAlpha(0.0f);

			// Centres the selection dot over the current page dot, at x + (dotWidth - selWidth) /
			// 2.
			pageSelectionIcon.setX(currentPage.getX() + ((currentPage.getWidth() - pageSelectionIcon.getWidth()) / 2));
			pageSelectionIcon.fadeIn(250);
			
			mArrowPrev.setVisible(true);
			mArrowNext.setVisible(true);
			// The first page hides the back arrow and the last page hides the forward arrow;
			// middle pages keep both.
			if (page == 0) {
				mArrowNext.setVisible(true);
				mArrowPrev.setVisible(false);
			}  else if (page == pageIcons.size() - 1) {
				mArrowNext.setVisible(false);
				mArrowPrev.setVisible(true);
			}
		}
		mCashPanel.process(e, delta);
	}

	private boolean isFirstTime = true;

	@Override
	public void init(EngineInterface e, ViewListener listener) throws Exception {
		this.mListener = listener;
		
		if (App.get(PlatformConfigurator.class).isCurrentPlatform(PlatformConfigurator.Platforms.AMAZON, PlatformConfigurator.Platforms.AMAZON_PREMIUM)) {
			// The switch is posted as a runnable rather than made inside init, and the rest of
			// this view is never built.
			App.run(new Runnable() {
				public void run() {
					mListener.setNewView(new AmazonPaymentsView(), false);
				}
			});
			return;
		}
		
		this.e = e;
		e.addTexture("arrow_rt", "graphics/menu/arrow_rt.png", Config.ARGB_8888);

		// arrow to the next page
		mArrowNext = e.addSprite("arrow_r", "arrow_rt", 762, 220, 3);
		// Both arrows use the same two-tile texture showing tile 0. The back arrow is the same
		// image turned 180 degrees and starts hidden because the scroll opens on the first page.
		mArrowNext.setTiles(1, 2);
		mArrowNext.setTileIndex(0);

		// arrow to the previous page
		mArrowPrev = e.addSprite("arrow_l", "arrow_rt", -2, 220, 3);
		mArrowPrev.setRotationDegree(180.0f);
		mArrowPrev.setTiles(1, 2);
		mArrowPrev.setTileIndex(0);
		mArrowPrev.setVisible(false);
		
		
		// Cash panel showing player cash on top right corner or each screen. 
		mCashPanel = new CashBox(e, mListener, 735, 735, 15, 15, false, false, true);
		mCashPanel.setPlayerMoney(mListener.getPlayerCash(), mListener.getPlayerRespectPoints());
		mCashPanel.show();
		
		// Scroller which shows particular offer options.
		payingScroll = new ActorScroll(800, 272, 0, 130);
		payingScroll.isPaged = true;
		payingScroll.setSensitivity(30);
		
		Image bg = new Image("graphics/payment/getCashBg.jpg");
		bg.setLayer(1);
		bg.setTouchable(false);
		addActor(bg);
		
		PlayerApi playerApi = App.get(PlayerApi.class);
		// The SKU items from PlayerApi are passed in as a PaymentItem array, one scroll entry
		// each.
		setupUIContent(LinkHelper.newArray(PaymentItem.class, playerApi.getSkuItems()));
	}
	
	private int[] moneyTextIds;
	private ShopStaticData.SKUS[] skus;
	ActorScroll payingScroll;

	public PaymentsView() {
	}
	
	private void setupUIContent(PaymentItem[] skuItems) {
		int groupIndex = 0;
		for(PaymentItem paymentItem : skuItems) {
			payingScroll.addSprite(paymentItem);
			addActor(paymentItem);
			// every group of 4 items gets an extra gap of 60
			paymentItem.setCoordinates(groupIndex * 185 + 30 + groupIndex / 4 * 60, payingScroll.getY());
			groupIndex++;
		}
		
		// Page count is length / 4 + 1, so 6 items give 2 pages.
		int pageNumber = skuItems.length / 4 + 1;
		
		// Centres the dot row on x = 400. With 2 pages, pagStart = 400 - 1*40 = 360, so the dots
		// fill 360 to 440.
		float pagStart = 400 - (pageNumber / 2f) * pagPx;
		pageSelectionIcon = new Image("graphics/car_list/currentPage.png");
		pageSelectionIcon.setCoordinates(pagStart + (pagPx - pageSelectionIcon.getWidth()) / 2, 450 - (pageSelectionIcon.getHeight() / 2));
		pageSelectionIcon.setLayer(13);
		addActor(pageSelectionIcon);
		for (int i = 0; i < pageNumber; i++) {
			final int pageNum = i;
			Image pageIcon = new Image("graphics/car_list/pagination.png") {

				@Override
				public boolean touchUp(float x, float y) {
					// The hit box reaches 12 px past each side and pagPx/2 above and below the
					// dot. A hit jumps the scroll to this page and moves the selection dot right
					// away.
					if (!isVisible() || !isTouchable()) return false;
					if (x >= getAbsoluteX() - 12 && x <= getAbsoluteX() + getWidth() + 12 
							&& y >= getAbsoluteY() -  pagPx / 2 && y <= getAbsoluteY() + getHeight() + pagPx / 2) {
						payingScroll.setPage(pageNum);
						pageSelectionIcon.setAlpha(0.0f);
						
						pageSelectionIcon.setX(getX() + ((getWidth() - pageSelectionIcon.getWidth()) / 2));
						pageSelectionIcon.fadeIn(250);
						
						return true;
					} else return false;
				}
			};
			pageIcon.setTouchable(true);
			// Dot i is centred in slot i, which is pagPx wide and starts at pagStart + i*pagPx.
			pageIcon.setCoordinates(pagPx * i + pagStart + (pagPx - pageIcon.getWidth()) / 2, 450 - pageIcon.getHeight() / 2);
			pageIcon.setLayer(12);

			pageIcons.add(pageIcon);
			addActor(pageIcon);
		}
	}

	@Override
	public void keyDown(EngineInterface e, int keyCode) {
		// not used
	}

	@Override
	public void keyUp(EngineInterface e, int keyCode) {
		// not used
	}

	@Override
	public boolean handleBack(EngineInterface e) {
		PlayerLayer activity = RacingSurfaceView.instance;
		
		// Bonuses are checked on every back press, even when no next screen is set and false is
		// returned.
		App.get(PlayerApi.class).checkBonuses();
		
		if (mNextScreen != null) {
			try {
				// CarLotView is rebuilt with its last filter and returns at once, skipping
				// checkServerRequestActions. Other screens are made by reflection and need a
				// public no-argument constructor; if that fails, false is returned.
				if (mNextScreen.equals(CarLotView.class)) {
					activity.setNewView(new CarLotView(CarLotView.mLastFilterString, activity), false);
					return true;
				} else {
					activity.setNewView((GeneralView) mNextScreen.newInstance(), false);
				}
				PlayerApi playerApi = App.get(PlayerApi.class);
				playerApi.checkServerRequestActions();
			} catch (Exception e1) {
				e1.printStackTrace();
				return false;
			}
			return true;
		}
		return false;
	}
	
	public void setNextScreen(Class nextScreen) {
		this.mNextScreen = nextScreen;
	}
}

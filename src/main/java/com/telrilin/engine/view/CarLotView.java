/*
 * Shows a car lot where the player browses the allowed cars one at a time, then buys one,
 * test-drives it or unlocks it through a cross-promotion. The constructor filters CarModelData's
 * cars into mAvailableCars. init builds the sprites, panels and buttons and restores the last
 * viewed car type from Options, and process runs every frame to drive the panels, the buttons and
 * the car fade. Changing cars takes two steps: setNextCar loads a pending car and stamps
 * mAlphaStartTime, then a later frame's updateAlpha or drawSelectedCar calls setCurrentCar, which
 * swaps sprites under a texture-name prefix and restarts the fade-in. Touch handlers pass input to
 * the panels, then the buttons, then a horizontal swipe area that steps through mAvailableCars in
 * sorted order.
 */
package com.telrilin.engine.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import cm.common.gdx.app.App;
import cm.common.gdx.notice.Notice;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.ITexture;
import cm.graphics.Text;

import com.badlogic.gdx.scenes.scene2d.UiHelper2;
import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.FlurryEventsMapper;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.DragRacing.api.RewardApi;
import com.telrilin.DragRacing.api.ToastHelper;
import com.telrilin.DragRacing.api.ads.AdvertisementApi;
import com.telrilin.DragRacing.api.extra.CarLoadTextureChanges;
import com.telrilin.DragRacing.billing.ShopStaticData;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.DragRacing.menus.dialog.ActionListener;
import com.telrilin.DragRacing.menus.dialog.CrossPromotionDialog2;
import com.telrilin.DragRacing.menus.dialog.Dialogs;
import com.telrilin.engine.SoundManager;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.CarSetting;
import com.telrilin.engine.game.ChipsUtils;
import com.telrilin.engine.game.DragRacingConstants;
import com.telrilin.engine.game.EventManager;
import com.telrilin.engine.game.KiaEvent;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.game.event.EventApi;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.CarHuePanel;
import com.telrilin.engine.view.component.CarPaintPanel;
import com.telrilin.engine.view.component.CarStatsPanel;
import com.telrilin.engine.view.component.CashBox;
import com.telrilin.engine.view.component.CustomButton;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.engine.view.popup.NotEnoughResourcesPopup;
import com.telrilin.engine.view.race.RaceView;
import com.telrilin.utils.FlurryEventManager;
import com.telrilin.utils.PlatformConfigurator;
import com.telrilin.utils.advertisement.CrossPromoManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class CarLotView extends GeneralView {
	private ViewListener mListener;
	private ISprite mArrowNext;
	private ISprite mArrowPrev;
	private Text mCarName;
	private Car mSelectedCar;
	/**
	 * Holds a car type id taken from getCarType, not a list position; arrows, cross-promotions and
	 * texture names all key on it.
	 */
	private int mSelectedCarIdx;
	private Car mNextCar;
	/**
	 * Type id of the car waiting to be shown; -1 means no car is pending.
	 */
	private int mNextCarIdx;
	private Text mPremiumLabel;
	private ISprite mPremiumIcon;

	/**
	 * Order matters: index 0 is the car list button and index 1 is the buy button, which the
	 * welcome tip selects by position; the test-drive button follows only when it was created.
	 */
	private ArrayList<Button> mShopButtons = new ArrayList<Button>();
	private Button mBuyButton;
	private ButtonMain mUnlockButton;
	private CustomButton mGetFreeButton;
	private ISprite mUnlockNew;
	private ArrayList<PlayerCarSetting> mAvailableCars;
	private CarStatsPanel mStatsPanel;
	private CashBox mCashPanel;
	private CarPaintPanel mColorPanel;
	private CarHuePanel mHuePanel;
	Button test;
	PlayerApi playerApi = App.get(PlayerApi.class);

	/**
	 * View class opened by handleBack; it is created by reflection, so it needs a no-arg
	 * constructor.
	 */
	private Class mNextScreen = null;

	/**
	 * X where a swipe began over the car area; -1 means no swipe is in progress.
	 */
	private float mSlideStartX = -1;

	public static String mLastFilterString;
	private static final float BUTTON_ROW_Y = 417;
	private static final float CAR_BOTTOM_Y = 354;
	private static final float CAR_CENTER_X = 265;
	/**
	 * Milliseconds, compared against System.currentTimeMillis differences; it paces the fade and
	 * blocks arrow steps that come too soon.
	 */
	private static final float FADE_DURATION = 100;

	/**
	 * The filter picks the cars. null means all cars not hidden from the shop. "trackMode<N>"
	 * means track cars when N > 0 and other cars otherwise, for example "trackMode1" or
	 * "trackMode0". Any other value is matched against the manufacturer logo name. A non-numeric
	 * suffix makes parseInt throw NumberFormatException.
	 */
	public CarLotView(String filter, ViewListener listener) {
		super();
		ArrayList<PlayerCarSetting> allCars = App.get(CarModelData.class).getAllCarSettings();
		mLastFilterString = filter;
		if (filter != null) {
			mAvailableCars = new ArrayList<PlayerCarSetting>();
			if (!filter.contains("trackMode")) {
				for (PlayerCarSetting c : allCars) {
					if (c.getBaseCar(listener).getManufacturerLogo().equals(filter)) {
						if (!c.getBaseCar(listener).isHiddenFromShop()) {
							mAvailableCars.add(c);
						}
					}
				}
			} else {

				boolean isTrackMode = Integer.parseInt(filter.substring("trackMode".length())) > 0;
				for (PlayerCarSetting c : allCars) {
					if ((c.getBaseCar(listener).isTrack() == isTrackMode) && !c.getBaseCar(listener).isHiddenFromShop()) {
						mAvailableCars.add(c);
					}
				}
			}
		} else {
			mAvailableCars = new ArrayList<PlayerCarSetting>();
			for (PlayerCarSetting c : allCars) {
				if (!c.getBaseCar(listener).isHiddenFromShop()) {
					mAvailableCars.add(c);
				}
			}
		}
		// Subscribes to advertisement notices so that consumeNotice receives the completed-video
		// notice.
		this.consumeEventsFor(AdvertisementApi.class);
	}

	private void showNotEnoughResourcesPopup() {
		// Picks the analytics event from the first shortfall found, checking VIP chips, then
		// respect points, then cash.
		if (mSelectedCar.getVipChipsPrice() > mListener.getPlayerVipChips(mSelectedCar.getVipChipsPriceType())) {
			App.get(FlurryEventManager.class).NOT_ENOUGH_VIP_CHIPS("buy_car");
		} else if (mSelectedCar.getPriceRp() > mListener.getPlayerRespectPoints()) {
			App.get(FlurryEventManager.class).NOT_ENOUGHT_RP("buy_car");
		} else {
			App.get(FlurryEventManager.class).NOT_ENOUGHT_MONEY("buy_car");
		}

		// These differences go to the popup as they are, so a resource the player already has
		// enough of gives zero or a negative amount.
		int neededVipChips = mSelectedCar.getVipChipsPrice() - App.get(PlayerApi.class).getPlayerVipChips(mSelectedCar.getVipChipsPriceType());
		int neededCash = mSelectedCar.getFullPrice() - App.get(PlayerApi.class).getPlayerCash();
		Engine.instance.showDialog(new NotEnoughResourcesPopup(neededCash, 0, neededVipChips, mSelectedCar.getVipChipsPriceType()));
	}

	@Override
	public void consumeNotice(Notice notice) {
		// After a rewarded video shown for this popup, the popup opens again only if the car is
		// still not affordable.
		if (notice.is(AdvertisementApi.EVENT_VIDEO_COMPLETED, RewardApi.VideoReason.NotEnoughResourcesPopup, Notice.ICheck.EQUALS, 0)) {
			if (mSelectedCar != null && !playerApi.canBuyCar(mSelectedCar)) {
				showNotEnoughResourcesPopup();
			}
		}
	}

	@Override
	public void init(final EngineInterface g, ViewListener l) {
		mListener = l;
		MainMenu.instance.setAdVisible(true, true);
		if (mAvailableCars == null) {
			mAvailableCars = App.get(CarModelData.class).getAllCarSettings();
		}

		// Sorts in PlayerCarSetting's natural order; the prev/next lookups and the arrow end
		// checks rely on this order.
		Collections.sort(mAvailableCars);
		g.setLoadingImage("graphics/loading.jpg");

		g.setBackgroundColor(Color.GRAY);
		g.addTexture("shop_bg", "graphics/garage/shop.jpg", Config.RGB_565);
		g.addTexture("shadow", "graphics/shadow_g.png", Config.ARGB_8888);
		g.addTexture("arrow_rt", "graphics/menu/arrow_rt.png", Config.ARGB_8888);
		g.addTexture("starL", "graphics/starL.png");

		g.addSprite("background", "shop_bg", 0, 0).setLayer(2);

		// Each arrow sheet has two tiles: tile 0 is the active arrow and tile 1 the disabled one,
		// and touchUp only steps when the tile is 0.
		mArrowNext = g.addSprite("arrow_r", "arrow_rt", 450, 280, 9);
		mArrowNext.setTiles(1, 2);
		mArrowNext.setTileIndex(0);
		mArrowPrev = g.addSprite("arrow_l", "arrow_rt", 40, 280, 9);
		mArrowPrev.setRotationDegree(180);
		mArrowPrev.setTiles(1, 2);
		mArrowPrev.setTileIndex(0);

		mCarName = new Text("", 213, 200);
		mCarName.setOwnPaint(24, 0xFFEEDAAB, Paint.Align.LEFT, mListener.getMainFont());
		g.addText(mCarName);

		mPremiumLabel = new Text("", 213, 200);
		mPremiumLabel.setText(RacingSurfaceView.getString(R.string.TXT_PREMIUM));
		mPremiumLabel.setOwnPaint(24, 0xFF8ADDFF, Paint.Align.LEFT, mListener.getMainFont());
		mPremiumLabel.setVisible(false);
		g.addText(mPremiumLabel);

		mPremiumIcon = g.addSprite("premiumIcon", "starL", 40, 170, 9);
		mPremiumIcon.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_RIGHT);
		mPremiumIcon.setVisible(false);

		MainMenu.instance.setAdVisible(true);
		mStatsPanel = new CarStatsPanel(g, mListener, 1050, 540, 120, 120);
		mStatsPanel.show();
		mCashPanel = new CashBox(g, mListener, 735, 735, 15, 15);
		mCashPanel.show();
		// The paint and hue panels share these two arrays, so hue changes made in one are seen by
		// the other.
		float[] hsv = new float[3];
		float[] hue = new float[3];
		mColorPanel = new CarPaintPanel(g, mListener, 1050, 540, 120, 120, hsv, hue);
		mHuePanel = new CarHuePanel(g, mListener, 0, 0, -100, 84, hsv, hue);

		mToGarageButton = new ButtonFixed(RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_MY_GARAGE), 0, new OnClickListener() {

			@Override
			public void click() {
				mListener.setNewView(new MyGarageView(), false);
			}
		});
		mToGarageButton.setXY(85, 90);

		setShopButtons(g, mListener);

		// Restores the last viewed car type; a negative value becomes 0.
		int carIdxShop = App.get(Options.class).getIntOption("SELECTED_CAR_IDX_SHOP");
		if (carIdxShop < 0) {
			carIdxShop = 0;
		}
		boolean carExist = false;
		for (PlayerCarSetting i : mAvailableCars) {
			if (i.getCarType() == carIdxShop) {
				carExist = true;
				break;
			}
		}
		if (!carExist) {
			// A stored type that is not in the filtered list falls back to the car after type 0,
			// or to the first car; with types [3,5,8] and a stored value of 4 this gives 3.
			carIdxShop = getNextCarSetting(0);
		}
		setNextCar(g, carIdxShop);
	}

	private void setShopButtons(EngineInterface g, ViewListener l) {
		Button b;

		b = new ButtonFixed(RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_CAR_LIST), new OnClickListener() {
			@Override
			public void click() {
				mListener.setNewView(new CarListView(CarLotView.class, mAvailableCars), false);
			}
		});
		b.setXY(105, BUTTON_ROW_Y);
		mShopButtons.add(b);

		mBuyButton = new ButtonFixed(RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_BUY), new OnClickListener() {
			@Override
			public void click() {
				// Captures the car selected at click time so that the confirm callback buys that
				// car even if the selection changes later.
				final Car car = mSelectedCar;

				if (playerApi.hasNoCars()) {
					App.get(FlurryEventsMapper.class).reportFlurryBuyCar(car, "tutorial_firstcar_attempt");
				}
				// This car is sold only as an in-app purchase, and only while EventApi allows the
				// prize to be bought; otherwise the click does nothing.
				if (car.getType() == CarsConstant.CAR_TYPE_XKRS_POLICE) {
					if (!App.get(EventApi.class).isCanBuyPrize()) {
						return;
					}

					MainMenu.buyItem(ShopStaticData.SKUS.CAR_XKRS_POLICE.getSku(), mListener);
					return;
				}

				if (!playerApi.canBuyCar(car)) {
					showNotEnoughResourcesPopup();
					return;
				}

				// The first car is bought at once with no confirmation, then the race offer
				// follows.
				if (playerApi.hasNoCars()) {
					playerApi.buyCar(car);

					App.get(FlurryEventsMapper.class).reportFlurryBuyCar(car, "tutorial_firstcar_bought");

					showOfferToRaceOnCarDialog(car);
					return;
				}
				// The message depends on the price kind: a VIP-chip price shows cash minus
				// discount plus the chip count and name, a respect-point price shows cash minus
				// discount plus points, and otherwise only getPrice is shown.
				RacingDialog dlg;
				if (car.hasVipChipsPrice()) {
					dlg = new RacingDialog(RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_BUY_CAR), String.format(RacingSurfaceView
							.getString(com.telrilin.DragRacing.R.string.TXT_BUY_CAR_MSG_3), car.getDescription(), car
							.getPrice()
							- car.getDiscount(), car.getVipChipsPrice(), ChipsUtils.getChipName(car.getVipChipsPriceType())), true);
				} else if (car.getPriceRp() > 0) {
					dlg = new RacingDialog(RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_BUY_CAR), String.format(RacingSurfaceView
							.getString(com.telrilin.DragRacing.R.string.TXT_BUY_CAR_MSG), car.getDescription(), car
							.getPrice()
							- car.getDiscount(), car.getPriceRp()), true);
				} else {
					dlg = new RacingDialog(RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_BUY_CAR), String.format(RacingSurfaceView
							.getString(com.telrilin.DragRacing.R.string.TXT_BUY_CAR_MSG_2), car.getDescription(), car
							.getPrice()));
				}
				dlg.addButton(new ButtonFixed(RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_CONFIRM), new OnClickListener() {
					@Override
					public void click() {
						playerApi.buyCar(car);
						BrandListView.isBought = true;
						Engine.instance.closeDialog();
						App.get(ToastHelper.class).showDialog(Dialogs.DialogType.DIALOG_NAMECAR);
					}
				}, true));
				Engine.instance.showDialog(dlg);
			}

			/** after first car is bought, offer the player to have a race */
			private void showOfferToRaceOnCarDialog(final Car car) {
				// Built as non-dismissable below, so the player can only leave it through the race
				// button.
				RacingDialog dlg = new RacingDialog(RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_TAKE_TO_TRACK), String
						.format(RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_TAKE_TO_TRACK_MSG), car.getShortDescription()), true);

				dlg.addButton(new ButtonFixed(RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_RACE) + "!", new OnClickListener() {
					@Override
					public void click() {
						RaceView r = new RaceView();
						RacingApi api = App.get(RacingApi.class);
						api.reset();
						api.setDistance(DragRacingConstants.DISTANCE_800);
						r.opponentAILevel = 0;
						// Opponent is car type 11 with six zero upgrade levels, a fixed colour,
						// final drive and five gear ratios, raced at AI level 0.
						CarSetting opponent = new CarSetting(11, new int[] { 0, 0, 0, 0, 0, 0 });
						opponent.setRed(0.7f);
						opponent.setGreen(0.1f);
						opponent.setBlue(0f);
						opponent.setFinalDrive(5f);
						opponent.setTransmission(new float[] { 4.f, 3.5f, 3f, 2.5f, 2f });
						App.get(RacingApi.class).setOpponentCar(opponent);
						mListener.setNewView(r, false);
						MainMenu.instance.setAdVisible(false, true);
						App.get(FlurryEventsMapper.class).onEvent("tutorial_firstrace");
						Engine.instance.closeDialog();
					}
				}, true));
				dlg.setDismissable(false);
				Engine.instance.showDialog(dlg);
			}
		});
		mBuyButton.setXY(300, BUTTON_ROW_Y);
		mShopButtons.add(mBuyButton);

		mUnlockButton = new ButtonFixed(RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_UNLOCK).toUpperCase(), new OnClickListener() {
			@Override
			public void click() {
				// Promotions are looked up by the selected car type id.
				final CrossPromoManager.CrossPromoModelInterface cp = CrossPromoManager.getPromotion(mSelectedCarIdx);

				// When the promoted app is already installed, the prize is given at once and the
				// unlock button and badge are swapped for the buy button.
				if (MainMenu.instance.isAppInstalled(cp.getGamePackage())) {
					cp.givePrize(l, Engine.instance);
					CrossPromotionDialog2 dlg = new CrossPromotionDialog2(cp, RacingSurfaceView.getString(cp.getPupupTextThanks()),
							CrossPromotionDialog2.CrossPromotionButton.THANKS, false);
					Engine.instance.showDialog(dlg);

					mUnlockButton.setVisible(false);
					mUnlockNew.setVisible(false);
					mBuyButton.setVisible(true);
				} else {
					// Otherwise the download dialog's button opens the promoted game's URL.
					CrossPromotionDialog2 dlg2;
					ActionListener listener = new ActionListener() {

						@Override
						public void actionPerformed() {
							RacingSurfaceView.instance.openURL(cp.getGameUrl());
						}
					};
					dlg2 = new CrossPromotionDialog2(cp, RacingSurfaceView.getString(cp.getPupupText()), CrossPromotionDialog2.CrossPromotionButton.DOWNLOAD, true);
					dlg2.setButtonListener(listener);
					Engine.instance.showDialog(dlg2);
				}
			}
		});
		mUnlockButton.setXY(300, BUTTON_ROW_Y);
		mUnlockButton.hide();

		g.addTexture("unlock_new", "graphics/cross_promotion/new_unlock.png", Config.ARGB_8888);
		mUnlockNew = g.addSprite("unlock_new", "unlock_new", 200, 397, 15);
		mUnlockNew.setVisible(false);

		// The test-drive button exists only if the player owned at least one car when init ran.
		if (App.get(PlayerDataHolder.class).getVar().getPlayerCars().size() != 0) {
			test = new ButtonFixed(RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_TEST_DRIVE), new OnClickListener() {
				@Override
				public void click() {
					// Hero and opponent are both built from the selected car's type and upgrades,
					// and the race pays no cash or respect bonus.
					BrandListView.testDriveCar = mSelectedCar.getDescription();
					App.get(FlurryEventManager.class).TEST_DRIVE(mSelectedCar.getDescription(), mSelectedCar.getCarLevel());
					RaceView r = new RaceView();
					RacingApi api = App.get(RacingApi.class);
					api.reset();
					r.raceWinBonus = 0;
					r.raceWinRespectBonus = 0;

					api.setDistance(DragRacingConstants.DISTANCE_800);
					api.setHeroCar(mSelectedCar);
					api.setTestRace(true);
					api.setOpponentCar(new CarSetting(mSelectedCar.getType(), mSelectedCar.getUpgradeArray()));
					api.setHeroCar(new CarSetting(mSelectedCar.getType(), mSelectedCar.getUpgradeArray()));
					mListener.setNewView(r, false);
					MainMenu.instance.setAdVisible(false, true);
				}
			});
			test.setXY(495, BUTTON_ROW_Y);
			mShopButtons.add(test);
		}

		// The test-drive button is shown only when price minus discount is within the player's
		// cash; with no car selected yet it stays hidden.
		for (ButtonMain b2 : mShopButtons) {
			if (test != null && b2.equals(test)) {
				if (mSelectedCar != null && mSelectedCar.getPrice() - mSelectedCar.getDiscount() <= mListener.getPlayerCash()) {
					b2.show();
				} else {
					test.hide();
				}
			} else {
				b2.show();
			}
		}
	}

	@Override
	public void process(EngineInterface g, long deltaTime) {

		// The last two assignments decide: the prev arrow is disabled on the first car in the list
		// and the next arrow on the last one. An empty list makes get(0) throw.
		if (mAvailableCars != null) {
			mArrowPrev.setTileIndex((mAvailableCars.size() > 1) ? 0 : 1);
			mArrowNext.setTileIndex((mAvailableCars.size() > 1) ? 0 : 1);
			mArrowPrev.setTileIndex((mSelectedCarIdx != mAvailableCars.get(0).getCarType()) ? 0 : 1);
			mArrowNext.setTileIndex((mSelectedCarIdx != mAvailableCars.get(mAvailableCars.size() - 1).getCarType()) ? 0 : 1);
		}
		mStatsPanel.process(g, deltaTime);
		mCashPanel.setPlayerMoney(mListener.getPlayerCash(), mListener.getPlayerRespectPoints());
		mCashPanel.process(g, deltaTime);
		mHuePanel.process(g, deltaTime);
		mColorPanel.setHue(mHuePanel.getHue());
		mColorPanel.process(g, deltaTime);
		mCarName.setVisible(true);
		if (mSelectedCar != null) {

			String description = mSelectedCar.getShortDescription();
			if (mSelectedCar.isTrack()) {
				description += " [4x4]";
			}

			mCarName.setText(description);
		}

		// Each frame refreshes the car name, the buttons and the panels because cash and the
		// selection can change between frames.
		ButtonMain.process(deltaTime, mShopButtons);
		if (mGetFreeButton != null) {
			mGetFreeButton.process(g, deltaTime);
		}
		mUnlockButton.process(g, deltaTime);
		mToGarageButton.process(g, deltaTime);

		// With no owned cars there is no garage to go to, so that button is hidden each frame.
		if (App.get(PlayerDataHolder.class).getVar().getPlayerCars().size() == 0) {
			mToGarageButton.hide();
		}
		drawSelectedCar(g, deltaTime);
		// The first-car tip is shown at most once, when the stats panel's current x first reaches
		// 550 or less and the player owns no cars; OK then selects the buy button.
		if (mStatsPanel.getCurrentX() <= 550) {
			if (mShowWelcomeTip) {
				mShowWelcomeTip = false;
				if (App.get(PlayerDataHolder.class).getVar().getPlayerCars().size() == 0) {
					RacingDialog dlg = new RacingDialog(RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_BUY_FIRST_CAR), RacingSurfaceView
							.getString(com.telrilin.DragRacing.R.string.TXT_BUY_FIRST_CAR_MSG), true);
					dlg.addButton(new ButtonFixed(RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_OK), new OnClickListener() {
						@Override
						public void click() {
							Engine.instance.closeDialog();
							mShopButtons.get(1).select();
						}
					}, true));
					Engine.instance.showDialog(dlg);
				}
			}
		}
		// Runs every frame, so buy and unlock visibility always follows the cross-promotion rule
		// for the selected car.
		setupCrosPromoButtons();
	}

	private long mAlphaStartTime;
	private ButtonMain mToGarageButton;
	private boolean mShowWelcomeTip = true;
	private String mLastTextureNamePrexif;
	CarLoadTextureChanges textureObserver;

	private void setNextCar(EngineInterface g, int idx) {
		// The car is not shown here; updateAlpha or drawSelectedCar picks up mNextCar on a later
		// frame and calls setCurrentCar.
		mNextCarIdx = idx;
		mAlphaStartTime = System.currentTimeMillis();
		if (mStatsPanel.isVisible()) {
			mStatsPanel.fadeOut();
		}

		// The previous texture observer is disposed before a new one is installed, so only one is
		// registered with the engine at a time.
		UiHelper2.dispose(textureObserver);
		Engine.instance.setTextureChanges(textureObserver = new CarLoadTextureChanges());
		try {
			// On IOException, no car is left pending and the current car stays shown.
			mNextCar = mListener.getBaseCar(g, idx);
		} catch (IOException e) {
			e.printStackTrace();
			mNextCar = null;
			mNextCarIdx = -1;
		}
	}

	private void setCurrentCar(EngineInterface g) {

		try {
			// Saves the type id before the swap, so a reopened lot starts on this car.
			App.get(Options.class).setIntOption("SELECTED_CAR_IDX_SHOP", mNextCarIdx);
			if (mSelectedCar != null) {
				BrandListView.clics += 1;
				// Removes the old car's sprites and textures using the prefix that is still
				// stored, before the prefix changes.
				removeCarUiContent(g);
			}

			ITexture carBase = forcePreloadCarTextures(g);
			// With no base texture the pending car stays set, so the next frame's updateAlpha or
			// drawSelectedCar calls this method again.
			if (carBase == null) {
				return;
			}
			mSelectedCar = mNextCar;

			mSelectedCarIdx = mNextCarIdx;
			mNextCarIdx = -1;
			mNextCar = null;

			// Prefix for every sprite and texture of the shown car, as car name + "_b_" + type id;
			// type 7 gives a prefix ending in "_b_7".
			mLastTextureNamePrexif = mSelectedCar.getCarName() + "_b_" + mSelectedCarIdx;

			// These need mSelectedCar and mSelectedCarIdx already updated, which is why they come
			// after the swap.
			setupShopAndTestButton();
			setupUnlockButtons();

			setupCarSprites(g, mLastTextureNamePrexif, mSelectedCar, CAR_CENTER_X, CAR_BOTTOM_Y);

			String description = mSelectedCar.getShortDescription();
			if (mSelectedCar.isTrack()) {
				description += " [4x4]";
			}

			mCarName.setText(description);
			// The premium label sits 15 px right of the name at y 385, and the star icon 1 px left
			// of it and 28 px higher.
			if (mSelectedCar.isPremium()) {
				mPremiumLabel.setXY(mCarName.getX() + 15, 385);
				mPremiumIcon.setXY(mPremiumLabel.getX() - 1, mPremiumLabel.getY() - 28);
				mPremiumLabel.setVisible(true);
				mPremiumIcon.setVisible(true);
			} else {
				mPremiumLabel.setVisible(false);
				mPremiumIcon.setVisible(false);
			}

			// Restarts the clock so that updateAlpha fades the new car in from now.
			mAlphaStartTime = System.currentTimeMillis();
			mStatsPanel.setSelectedCar(mSelectedCar, g);
			mStatsPanel.fadeIn();
			mColorPanel.setSelectedCar(mSelectedCar, mSelectedCarIdx);
			mHuePanel.setSelectedCar(mSelectedCar, mSelectedCarIdx);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *  Remove all car ui sprites and any used textures 
	 */
	@Deprecated
	private void removeCarUiContent(EngineInterface g) {
		g.removeSprite(mLastTextureNamePrexif + "_base");
		g.removeSprite(mLastTextureNamePrexif + "_Details");
		g.removeSprite(mLastTextureNamePrexif + "_Disk1");
		g.removeSprite(mLastTextureNamePrexif + "_Disk2");
		g.removeSprite(mLastTextureNamePrexif + "_Disk3");
		g.removeSprite(mLastTextureNamePrexif + "_Wheel1");
		g.removeSprite(mLastTextureNamePrexif + "_Wheel2");
		g.removeSprite(mLastTextureNamePrexif + "_Logo");
		g.removeSprite("shadow");
		
		g.removeTexture(mLastTextureNamePrexif);
		g.removeTexture(mLastTextureNamePrexif + "_WheelF");
		g.removeTexture(mLastTextureNamePrexif + "_WheelR");
		g.removeTexture(mLastTextureNamePrexif + "_Disk");
		g.removeTexture(mLastTextureNamePrexif + "_Details");
		g.removeTexture(mLastTextureNamePrexif + "_Logo");
	}

	/**
	 * Loads the next car's textures if they are not loaded yet; returns its base texture, or null if it is missing
	 */
	private ITexture forcePreloadCarTextures(EngineInterface g) throws IOException {
		// Builds the same prefix setCurrentCar will store, so the names match the car's loaded
		// textures.
		String nextPref = mNextCar.getCarName() + "_b_" + mNextCarIdx;

		ITexture carBase = g.getTexture(nextPref);
		// Treats an original width of -1 as not yet loaded; the base, details and front-wheel
		// textures are then loaded and the logo texture is added at scale 0.63.
		if (carBase != null && carBase.getOriginalWidth() == -1) {
			carBase.loadTexture(mListener.getContext());
			carBase.preCalculateIdx(g.getXResizeCoef(), g.getYResizeCoef());
			carBase = g.getTexture(mNextCar.getCarName() + "_b_" + mNextCarIdx + "_Details");
			carBase.loadTexture(mListener.getContext());
			carBase.preCalculateIdx(g.getXResizeCoef(), g.getYResizeCoef());
			carBase = g.getTexture(mNextCar.getCarName() + "_b_" + mNextCarIdx + "_WheelF");
			carBase.loadTexture(mListener.getContext());
			carBase.preCalculateIdx(g.getXResizeCoef(), g.getYResizeCoef());
			carBase = g.addTexture(mNextCar.getCarName() + "_b_" + mNextCarIdx + "_Logo", 0.63f, "graphics/logos/" + mNextCar.getManufacturerLogo() + ".png", Config.RGB_565);
			carBase.loadTexture(mListener.getContext());
			carBase.preCalculateIdx(g.getXResizeCoef(), g.getYResizeCoef());
		} else if (carBase == null) {
			new Exception().printStackTrace();
			System.out.println("null texture :(");
		}
		// In the loading branch the variable ends holding the logo texture, so that is what is
		// returned; the caller only checks it for null.
		return carBase;
	}

	private void setupUnlockButtons() {
		UiHelper2.setVisible(false, mBuyButton, mUnlockButton, mUnlockNew);

		// For the event car, the PROMOTE_SITE stage shows a get-free button instead of buy; other
		// stages show the buy button.
		boolean isKiaEvent = App.get(EventManager.class).isEventActive(EventManager.EventType.KIA_EVENT);
		if (isKiaEvent && mSelectedCarIdx == App.get(EventManager.class).kiaEvent.getCarIdx()) {
			if (App.get(EventManager.class).kiaEvent.getEtap() == KiaEvent.ETAP.PROMOTE_SITE) {
				// The button is created once and reused on later selections.
				if (mGetFreeButton == null) {
					mGetFreeButton = new CustomButton();
					mGetFreeButton.create("graphics/kia_event/button_getfree_small.png", Engine.instance, mListener, new OnClickListener() {

						@Override
						public void click() {
							App.get(EventManager.class).kiaEvent.showDialodMainMenu(Engine.instance, mListener);
						}
					});
				}
			} else {
				mBuyButton.setVisible(true);
			}
		} else {
			setupCrosPromoButtons();
		}
	}

	private void setupCrosPromoButtons() {
		UiHelper2.setVisible(false, mBuyButton, mUnlockButton, mUnlockNew);
		
		// The unlock button and its badge show only when a promotion exists for this type id, it
		// is available and the platform enables cross-promotion; otherwise the buy button shows.
		if (CrossPromoManager.getPromotion(mSelectedCarIdx) != null) {
			if (CrossPromoManager.getPromotion(mSelectedCarIdx).isAvailible() && App.get(PlatformConfigurator.class).isCrossPromotionEnabled()) {
				mUnlockButton.setVisible(true);
				mUnlockNew.setVisible(true);
			} else {
				mBuyButton.setVisible(true);
			}
		} else {
			mBuyButton.setVisible(true);
		}
	}

	private void setupShopAndTestButton() {
		// only the first shop button's visibility decides whether the row is shown
		boolean isFirst = true;
		boolean isVisible = true;
		for (ButtonMain b : mShopButtons) {
			if (isFirst) {
				isVisible = b.isVisible();
				isFirst = false;
			}
			if (isVisible) {
				// Same affordability rule as the loop in setShopButtons: price minus discount must
				// not exceed cash.
				if (test != null && b.equals(test)) {
					if (mSelectedCar != null && mSelectedCar.getPrice() - mSelectedCar.getDiscount() <= mListener.getPlayerCash()) {
						b.show();
					} else {
						test.hide();
					}
				} else {
					b.show();
				}
			}
		}
	}

	private void setupCarSprites(EngineInterface g, String textureNamePefix, Car car, float centerX, float bottomY) {

		// Uses original pixel sizes, so the layout does not depend on the screen resize
		// coefficients.
		ITexture carBase = g.getTexture(textureNamePefix);
		final int carWidth = carBase.getOriginalWidth();
		// Height is the front wheel's y offset plus the wheel texture height, or 55 when that
		// texture is missing; with y 80 and a 40 px wheel it is 120, and the car's top lands at
		// 354 - 120 = 234.
		int carHeight = car.wheel1.y;

		ITexture wheelRImg = g.getTexture(textureNamePefix + "_WheelF");

		if (wheelRImg != null) {
			carHeight += wheelRImg.getOriginalHeight();
		} else {
			carHeight += 55;
		}

		// Base and details are centred on centerX; disks and wheels below are placed from the left
		// edge centerX - carWidth / 2, so a 300 px car at 265 puts wheel1.x = 50 at x 165.
		ISprite base = g.addSprite(textureNamePefix + "_base", textureNamePefix, centerX, bottomY - carHeight);
		base.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		base.setLayer(6);

		base = g.addSprite(textureNamePefix + "_Details", textureNamePefix + "_Details", centerX, bottomY - carHeight);
		base.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		base.setLayer(7);
		// A three-wheeled car adds 4 to the disk and wheel layers and gets a third disk on layer
		// 10.
		int zAdd = 0;
		if (car.isHave3Wheel()) {
			zAdd = 4;
			base = g.addSprite(textureNamePefix + "_Disk3", textureNamePefix + "_Disk", centerX - carWidth / 2f + car.getDisk3().x, bottomY - carHeight + car.getDisk3().y);
			base.setLayer(10);
		}
		base = g.addSprite(textureNamePefix + "_Disk1", textureNamePefix + "_Disk", centerX - carWidth / 2f + car.getDisk1().x, bottomY - carHeight + car.getDisk1().y);
		base.setLayer(6 + zAdd);
		base = g.addSprite(textureNamePefix + "_Disk2", textureNamePefix + "_Disk", centerX - carWidth / 2f + car.getDisk2().x, bottomY - carHeight + car.getDisk2().y);
		base.setLayer(6 + zAdd);

		base = g.addSprite(textureNamePefix + "_Wheel1", textureNamePefix + "_WheelF", centerX - carWidth / 2f + car.wheel1.x, bottomY - carHeight + car.wheel1.y);
		base.setLayer(4 + zAdd);
		base = g.addSprite(textureNamePefix + "_Wheel2", textureNamePefix + "_WheelR", centerX - carWidth / 2f + car.wheel2.x, bottomY - carHeight + car.wheel2.y);
		base.setLayer(4 + zAdd);

		// Re-adds the shadow texture tinted with the car's colour.
		g.addTexture("shadow", "graphics/shadow_g.png", Config.ARGB_8888, car.getRedColor(), car.getGreenColor(), car.getBlueColor());

		base = g.addSprite(textureNamePefix + "_Logo", textureNamePefix + "_Logo", centerX - 103, 191);
		base.setLayer(4);
		base.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		base.setAlignVertical(ISprite.SAlign.ALIGN_VERTICAL_CENTER);

		Log.d("carHeight", "carHeight=" + carHeight);

		// For cars taller than 150 px, the logo moves up to y 150 on layer 9 and the name moves to
		// y 159; otherwise the name stays at y 200.
		if (carHeight > 150) {
			base.setXY(centerX - 103, 150);
			base.setLayer(9);
			mCarName.setXY(213, 159);
		} else {
			mCarName.setXY(213, 200);
		}

		// Every car sprite starts fully transparent so that updateAlpha can fade it in.
		g.getSprite(textureNamePefix + "_base").setAlpha(0);
		g.getSprite(textureNamePefix + "_Details").setAlpha(0);
		g.getSprite(textureNamePefix + "_Disk1").setAlpha(0);
		g.getSprite(textureNamePefix + "_Disk2").setAlpha(0);
		if (g.getSprite(textureNamePefix + "_Disk3") != null)
			g.getSprite(textureNamePefix + "_Disk3").setAlpha(0);
		g.getSprite(textureNamePefix + "_Wheel1").setAlpha(0);
		g.getSprite(textureNamePefix + "_Wheel2").setAlpha(0);
		g.getSprite(textureNamePefix + "_Logo").setAlpha(0);

		g.addSprite("shadow", "shadow", centerX - 150, bottomY - 35).setLayer(3);
		// The shadow scales with car width against a 320 px reference: a 320 px car gives scale
		// 1.0 and a shadow y of 354 + 35 + 3 = 392.
		g.getSprite("shadow").setScaleIndex(carWidth / 320f);
		g.getSprite("shadow").setAlignVertical(ISprite.SAlign.ALIGN_VERTICAL_BOTTOM);
		g.getSprite("shadow").setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		g.getSprite("shadow").setXY(centerX + 2, bottomY + 35 + 3 * carWidth / 320f);
		g.getSprite("shadow").setAlpha(0);
	}

	private void drawSelectedCar(EngineInterface g, long deltaTime) {

		// With no car shown yet, the pending car is installed and the buttons are set up; no fade
		// step runs on this frame.
		if (mSelectedCar == null) {
			setCurrentCar(g);

			for (ButtonMain b : mShopButtons) {
				if (test != null && b.equals(test)) {
					if (mSelectedCar != null && mSelectedCar.getPrice() - mSelectedCar.getDiscount() <= mListener.getPlayerCash()) {
						b.setVisible(true);
					} else {
						test.setVisible(false);
					}
				} else {
					b.setVisible(true);
				}
			}

			// Hides buy, unlock and badge first, so the cross-promotion rule alone decides which
			// of them shows.
			UiHelper2.setVisible(false, mBuyButton, mUnlockButton, mUnlockNew);
			setupCrosPromoButtons();

			return;
		}
		updateAlpha(g);
	}

	private void updateAlpha(EngineInterface g) {

		// Milliseconds since the last car change or fade restart.
		long fadeTime = System.currentTimeMillis() - mAlphaStartTime;

		// Negative elapsed time while a car is pending hides every car sprite and waits.
		if (mNextCar != null && fadeTime < 0) {
			g.getSprite(mLastTextureNamePrexif + "_Disk1").setAlpha(0);
			g.getSprite(mLastTextureNamePrexif + "_Disk2").setAlpha(0);
			if (g.getSprite(mLastTextureNamePrexif + "_Disk3") != null)
				g.getSprite(mLastTextureNamePrexif + "_Disk3").setAlpha(0);
			g.getSprite(mLastTextureNamePrexif + "_Wheel1").setAlpha(-0.2f);
			g.getSprite(mLastTextureNamePrexif + "_Wheel2").setAlpha(-0.2f);
			g.getSprite(mLastTextureNamePrexif + "_base").setAlpha(0);
			g.getSprite(mLastTextureNamePrexif + "_Details").setAlpha(0);
			g.getSprite(mLastTextureNamePrexif + "_Logo").setAlpha(0);
			g.getSprite("shadow").setAlpha(0);

			return;
		}
		// Otherwise a pending car replaces the shown one on this frame.
		if (mNextCar != null) {
			setCurrentCar(g);

			return;
		}

		// Shifting by FADE_DURATION keeps alpha negative for the first 100 ms; it reaches 0 at 100
		// ms and 1 at 200 ms.
		fadeTime -= FADE_DURATION;

		float alpha = (float) fadeTime / FADE_DURATION;

		g.getSprite(mLastTextureNamePrexif + "_Disk1").setAlpha(alpha);
		g.getSprite(mLastTextureNamePrexif + "_Disk2").setAlpha(alpha);
		if (g.getSprite(mLastTextureNamePrexif + "_Disk3") != null)
			g.getSprite(mLastTextureNamePrexif + "_Disk3").setAlpha(alpha);
		// At 150 ms alpha is 0.5, so the wheels get 0.25, body and details 0.75, and disks, logo
		// and shadow 0.5.
		g.getSprite(mLastTextureNamePrexif + "_Wheel1").setAlpha(alpha / 2);
		g.getSprite(mLastTextureNamePrexif + "_Wheel2").setAlpha(alpha / 2);
		g.getSprite(mLastTextureNamePrexif + "_base").setAlpha(alpha * 1.5f);
		g.getSprite(mLastTextureNamePrexif + "_Details").setAlpha(alpha * 1.5f);
		g.getSprite(mLastTextureNamePrexif + "_Logo").setAlpha(alpha);
		g.getSprite("shadow").setAlpha(alpha);

	}

	@Override
	public void touchDown(EngineInterface g, float x, float y) {
		// The paint and hue panels exclude each other: a panel gets the touch only while the other
		// one is not being dragged.
		if (mStatsPanel.isShown()) {
			mStatsPanel.touchDown(g, x, y);
		}
		if (mCashPanel.isShown()) {
			mCashPanel.touchDown(g, x, y);
		}
		if (mColorPanel.isShown() && !mHuePanel.isTouched()) {
			mColorPanel.touchDown(g, x, y);
		}
		if (mHuePanel.isShown() && !mColorPanel.isTouched()) {
			mHuePanel.touchDown(g, x, y);
		}
		// While either colour panel is dragged, buttons and swiping get no input.
		if (mHuePanel.isTouched() || mColorPanel.isTouched()) {
			return;
		}
		if (mGetFreeButton != null) {
			mGetFreeButton.touchDown(g, x, y);
		}
		// The first button that reports the touch consumes it.
		for (ButtonMain b : mShopButtons) {
			if (b.touchDown(g, x, y)) {
				return;
			}
		}

		if (mUnlockButton.touchDown(g, x, y)) {
			return;
		}

		if (mToGarageButton.touchDown(g, x, y)) {
			return;
		}

		// Only the first touch inside the car area records the swipe start, so later calls keep
		// the original x.
		if (x > -35 && x < 565 && y > 174 && y < 394) {
			if (mSlideStartX == -1) {
				mSlideStartX = x;
			}
			return;
		}
		mSlideStartX = -1;
	}

	@Override
	public void touchUp(EngineInterface g, float x, float y) {
		if (mStatsPanel.isShown()) {
			mStatsPanel.touchUp(g, x, y);
		}
		if (mCashPanel.isShown()) {
			mCashPanel.touchUp(g, x, y);
		}
		if (mColorPanel.isShown()) {
			mColorPanel.touchUp(g, x, y);
		}
		if (mHuePanel.isShown()) {
			mHuePanel.touchUp(g, x, y);
		}
		// While a colour panel is still touched, the release goes no further.
		if (mHuePanel.isTouched() || mColorPanel.isTouched()) {
			return;
		}

		if (mGetFreeButton != null) {
			mGetFreeButton.touchUp(g, x, y);
		}

		for (ButtonMain b : mShopButtons) {
			if (b.touchUp(g, x, y)) {
				return;
			}
		}

		if (mUnlockButton.touchUp(g, x, y)) {
			return;
		}

		if (mToGarageButton.touchUp(g, x, y)) {
			return;
		}

		// With one car or fewer, swiping and the arrows are both disabled.
		boolean allowSwipe = mAvailableCars.size() > 1;
		if (allowSwipe && x > -35 && x < 765 && y > 174 && y < 394 && mSlideStartX != -1) {
			// A drag of more than 100 px steps cars: starting at 300 and lifting at 180 is 120 to
			// the left and moves to the next car, if that arrow is enabled.
			if (mSlideStartX - x > 100 && mArrowNext.getTileIndex() == 0) {
				SoundManager.playSound(SoundManager.SND_CLICK);
				nextCar(g);
				mSlideStartX = -1;
				return;
			}
			if (mSlideStartX - x < -100 && mArrowPrev.getTileIndex() == 0) {
				SoundManager.playSound(SoundManager.SND_CLICK);
				prevCar(g);
				mSlideStartX = -1;
				return;
			}

		}
		// A drag of more than 70 px that did not step is not treated as an arrow tap.
		if (Math.abs(mSlideStartX - x) > 70) {
			allowSwipe = false;
		}
		mSlideStartX = -1;

		// Arrow taps count within a 30 px margin around the arrow sprite.
		if (mArrowNext.touchedIn(x, y, 30) && allowSwipe && mArrowNext.getTileIndex() == 0) {
			nextCar(g);
			SoundManager.playSound(SoundManager.SND_CLICK);
			return;
		}
		if (mArrowPrev.touchedIn(x, y, 30) && allowSwipe && mArrowPrev.getTileIndex() == 0) {
			prevCar(g);
			SoundManager.playSound(SoundManager.SND_CLICK);
			return;
		}

	}

	private void prevCar(EngineInterface g) {
		// Ignores steps that come within FADE_DURATION of the last car change.
		if (System.currentTimeMillis() - mAlphaStartTime < FADE_DURATION) {
			return;
		}

		int idx = getPrevCarSetting(mSelectedCarIdx);
		// While a car is still pending, steps the pending type id by one instead of looking up the
		// list.
		setNextCar(g, mNextCarIdx != -1 ? mNextCarIdx - 1 : idx);
	}

	private void nextCar(EngineInterface g) {
		if (System.currentTimeMillis() - mAlphaStartTime < FADE_DURATION) {
			return;
		}

		int idx = getNextCarSetting(mSelectedCarIdx);
		setNextCar(g, mNextCarIdx != -1 ? mNextCarIdx + 1 : idx);
	}

	/**
	 * Wraps around: with types [3,5,8], current 3 gives 8 and current 8 gives 5; a type not in the
	 * list also gives the last one, 8.
	 */
	public int getPrevCarSetting(int current) {

		int previous = mAvailableCars.get(mAvailableCars.size() - 1).getCarType();

		for (PlayerCarSetting i : mAvailableCars) {
			if (i.getCarType() == current) {
				return previous;
			}
			previous = i.getCarType();
		}
		return previous;
	}

	/**
	 * With types [3,5,8], current 5 gives 8; the last car or a type not in the list falls back to
	 * the first, 3.
	 */
	private int getNextCarSetting(int current) {
		boolean haveCurrect = false;

		for (PlayerCarSetting i : mAvailableCars) {
			if (haveCurrect) {
				return i.getCarType();
			}
			if (i.getCarType() == current) {
				haveCurrect = true;
			}
		}
		return mAvailableCars.get(0).getCarType();
	}

	@Override
	public void unloadView(EngineInterface g) {
		// Releases the texture observer that setNextCar installed.
		UiHelper2.dispose(textureObserver);
	}

	@Override
	public boolean handleBack(EngineInterface g) {
		// Back first closes the colour panels, resets their colours and shows the stats panel
		// again, without leaving the view.
		if (mColorPanel != null && mColorPanel.isShown()) {
			mStatsPanel.show();
			mColorPanel.resetColorNow(g);
			mColorPanel.hide();
			mHuePanel.resetColorNow(g);
			mHuePanel.hide();
			return true;
		}
		if (mNextScreen != null) {
			try {
				// If creating the chosen screen throws, the error is printed and the brand list
				// opens instead.
				mListener.setNewView((GeneralView) mNextScreen.newInstance(), false);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Used when no next screen is set or creating it failed.
		RacingSurfaceView.instance.setNewView(new BrandListView(), false);
		return true;
	}

	/**
	 * Returns this so it can be chained right after the constructor.
	 */
	public CarLotView setNextScreen(Class c) {
		mNextScreen = c;
		return this;
	}

}

/*
 * Draws a car statistics panel: a frame, a level plate filled by how far the car's price sits in
 * its level's price band, animated bars for power, weight and grip with green or red preview bars
 * for pending upgrades, and text for stats, drive, gearbox, level and a cash, RP or VIP chip
 * price. The constructor loads textures and adds the fixed sprites. setSelectedCar creates the
 * Text objects on its first call, fills them and runs one process pass with zero elapsed time.
 * Each later process call moves everything to the panel's current position and steps the bars
 * toward their targets. The setAdded methods, setup and reset store upgrade deltas that the texts
 * and process then show.
 */
package com.telrilin.engine.view.component;

import android.graphics.Color;
import android.graphics.Paint;

import cm.common.gdx.app.App;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.ITexture;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.engine.Util;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.car.UpgradeDiff;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.ChipsUtils;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.CarsConstant;

public class CarStatsPanel extends ViewPanel {
	/**
	 * Left and right text columns in panel pixels; the right one evaluates to 252, and texts
	 * placed there are right-aligned, so this x is their right edge.
	 */
	private static final float TEXT_POSX_LEFT = 20;
	private static final float TEXT_POSX_RIGHT = 440 - 128 - 60;// 252;
	/**
	 * Clamp ranges that map each stat onto a bar; in process a value at the minimum gives length
	 * -3 and a value at the maximum gives 234.
	 */
	private static final int MIN_CAR_POWER = 50000;
	private static final int MAX_CAR_POWER = 800000;
	private static final int MIN_CAR_GRIP = 1000;
	private static final int MAX_CAR_GRIP = 15000;
	private static final int MIN_CAR_WEIGHT = 800;
	private static final int MAX_CAR_WEIGHT = 1950;

	/**
	 * Bar animation speed in scale units per second; with 16 ms elapsed a bar moves 150 * 16 /
	 * 1000 = 2.4 units.
	 */
	private static final long BAR_SWITCH_SPEED = 150l;

	/**
	 * Sprite keys registered with the engine; process looks the sprites up by these keys every
	 * frame.
	 */
	private String mFrameName = "stat_frame";
	private String mCarPlate = "CSPlevel";
	private String mCarPlateStart = "CSPlevelStart";
	private String mCarPlateBody = "CSPlevelBody";
	private String mCarPlateEnd = "CSPlevelEnd";

	private String mStatBasePwr = "sb_base_pwr";
	private String mStatBaseWgh = "sb_base_wgh";
	private String mStatBaseGrp = "sb_base_grp";
	private String mStatBodyPwr = "sb_body_pwr";
	private String mStatBodyPwrG = "sb_body_pwr_g";
	private String mStatBodyWgh = "sb_body_wgh";
	private String mStatBodyWghG = "sb_body_wgh_g";
	private String mStatBodyGrp = "sb_body_grp";
	private String mStatBodyGrpG = "sb_body_grp_g";
	/**
	 * The _g and _r keys name preview sprites that process creates the first time a gain or a grip
	 * loss has to be shown.
	 */
	private String mStatBodyGrpR = "sb_body_grp_r";
	private String mStatEndPwr = "sb_end_pwr";
	private String mStatEndPwrG = "sb_end_pwr_g";
	private String mStatEndWgh = "sb_end_wgh";
	private String mStatEndWghG = "sb_end_wgh_g";
	private String mStatEndGrp = "sb_end_grp";
	private String mStatEndGrpG = "sb_end_grp_g";
	private String mStatEndGrpR = "sb_end_grp_r";

	private Text power;
	private Text weight;
	private Text grip;
	private Text drive;
	private Text level;
	private Text price;
	private Text priceRp;
	private Text priceRp2;
	private Text priceRpCount;
	private ISprite spriteVipCards;
	private Text powerLabel;
	private Text weightLabel;
	private Text gripLabel;
	private Text gearbox;

	private boolean mGarageMode;

	private Car mSelectedCar;
	/**
	 * Pending upgrade deltas: positive power and grip add to the stat, a positive weight is
	 * subtracted from it, and a negative grip lowers it.
	 */
	public int mAddedPower;
	public int mAddedWeight;
	public int mAddedGrip;
	private int mAddedPrice;
	/**
	 * Animated bar lengths for power, weight and grip in that order; they start at 0, so the power
	 * bar grows from zero while the other two snap to their targets on the first frame.
	 */
	private float mStatBarLengths[] = new float[3];

	public CarStatsPanel(EngineInterface engineInterface,
			final ViewListener listener, float mX, float mWidth, float mY,
			float mHeight) {
		// Loads the frame, level plate, stat bar and chip textures and adds the fixed sprites:
		// frame at layer 11, bar bases at 12, plate frame at 13, and bar bodies, bar ends and
		// plate pieces at 14. Positions set here only hold until process places them again. No
		// Text objects exist yet.
		super(engineInterface, listener, mX, mWidth, mY, mHeight);

		engineInterface.addTexture(mFrameName, "graphics/garage/palette.png",
				Config.ARGB_8888);
		engineInterface.addSprite(mFrameName, mFrameName, mX, mY, 11);

		engineInterface
				.addTexture(mCarPlate, "graphics/menu/lvl_label_frame.png",
						Config.ARGB_8888);
		engineInterface
				.addTexture(mCarPlateStart,
						"graphics/menu/lvl_label_start.png",
						Config.ARGB_8888);
		engineInterface.addTexture(mCarPlateBody,
				"graphics/menu/lvl_label_body.png", Config.ARGB_8888);
		engineInterface
				.addTexture(mCarPlateEnd, "graphics/menu/lvl_label_end.png",
						Config.ARGB_8888);

		engineInterface.addSprite(mCarPlate, mCarPlate, mX + 80, mY + 6, 13);
		engineInterface.addSprite(mCarPlateStart, mCarPlateStart, mX + 80,
				mY + 6, 14);
		// The plate pieces are tiled so that process can pick one tile per car level with
		// setTileIndex.
		engineInterface.getSprite(mCarPlateStart).setTiles(1, 10);
		engineInterface.addSprite(mCarPlateBody, mCarPlateBody, mX + 80 + 8,
				mY + 6, 14);
		engineInterface.getSprite(mCarPlateBody).setTiles(1, 10);
		engineInterface.addSprite(mCarPlateEnd, mCarPlateEnd, mX + 80 + 10,
				mY + 6, 14);
		engineInterface.getSprite(mCarPlateEnd).setTiles(1, 10);

		engineInterface.addTexture("sb_base",
				"graphics/garage/statbar_base.png", Config.ARGB_8888);
		engineInterface.addTexture("sb_body",
				"graphics/garage/statbar_body.png", Config.ARGB_8888);
		engineInterface.addTexture("sb_body_g",
				"graphics/garage/statbar_body_g.png", Config.ARGB_8888);
		engineInterface.addTexture("sb_body_r",
				"graphics/garage/statbar_body_r.png", Config.ARGB_8888);
		engineInterface.addTexture("sb_end",
				"graphics/garage/statbar_end.png", Config.ARGB_8888);
		engineInterface.addTexture("sb_end_g",
				"graphics/garage/statbar_end_g.png", Config.ARGB_8888);
		engineInterface.addTexture("sb_end_r",
				"graphics/garage/statbar_end_r.png", Config.ARGB_8888);

		engineInterface.addTexture("vipChips0",
				"graphics/chips/chip0.png", Config.ARGB_8888);
		engineInterface.addTexture("vipChips1",
				"graphics/chips/chip1.png", Config.ARGB_8888);
		engineInterface.addTexture("vipChips2",
				"graphics/chips/chip2.png", Config.ARGB_8888);
		engineInterface.addTexture("vipChips3",
				"graphics/chips/chip3.png", Config.ARGB_8888);
		// The chip sprite starts hidden and only gets a chip texture in process when the car is
		// priced in VIP chips.
		spriteVipCards = engineInterface.addSprite("spriteVipCards",
				"vip_cars_common", getCurrentX() + TEXT_POSX_LEFT + 1,
				mCurrentY + 126, 14);
		spriteVipCards.setVisible(false);

		engineInterface
				.addSprite(mStatBasePwr, "sb_base", getCurrentX()
						+ TEXT_POSX_LEFT - 3, mCurrentY + 76, 12);
		engineInterface.addSprite(mStatBodyPwr, "sb_body", getCurrentX()
				+ TEXT_POSX_LEFT, mCurrentY + 76, 14);
		engineInterface.addSprite(mStatEndPwr, "sb_end", getCurrentX()
				+ TEXT_POSX_LEFT + 1, mCurrentY + 76, 14);

		engineInterface
				.addSprite(mStatBaseWgh, "sb_base", getCurrentX()
						+ TEXT_POSX_LEFT - 3, mCurrentY + 126, 12);
		engineInterface.addSprite(mStatBodyWgh, "sb_body", getCurrentX()
				+ TEXT_POSX_LEFT, mCurrentY + 126, 14);
		engineInterface.addSprite(mStatEndWgh, "sb_end", getCurrentX()
				+ TEXT_POSX_LEFT + 1, mCurrentY + 126, 14);

		engineInterface
				.addSprite(mStatBaseGrp, "sb_base", getCurrentX()
						+ TEXT_POSX_LEFT - 3, mCurrentY + 126, 12);
		engineInterface.addSprite(mStatBodyGrp, "sb_body", getCurrentX()
				+ TEXT_POSX_LEFT, mCurrentY + 126, 14);
		engineInterface.addSprite(mStatEndGrp, "sb_end", getCurrentX()
				+ TEXT_POSX_LEFT + 1, mCurrentY + 126, 14);

		// Speeds used by the ViewPanel base class to slide and fade the panel.
		mMoveSpeedX = 1000.0f;
		mFadeSpeed = 2000.0f;
	}

	/**
	 * @param priceRpVisible
	 *            the priceRpVisible to set
	 */
	public void setPriceRpVisible(boolean priceRpVisible) {
		// priceRp is created in setSelectedCar, so that method must have run first.
		priceRp.setVisible(priceRpVisible);
	}

	public CarStatsPanel(EngineInterface engineInterface,
			final ViewListener listener, float mX, float mWidth, float mY,
			float mHeight, boolean garageMode) {
		// In garage mode the price ignores discounts, police cars still show a price, RP and chip
		// prices are hidden, and priceRp shows the pending upgrade cost instead.
		this(engineInterface, listener, mX, mWidth, mY, mHeight);
		mGarageMode = garageMode;
	}

	@Override
	public void process(EngineInterface engineInterface, long elapsedTime) {
		super.process(engineInterface, elapsedTime);

		// Set again every frame because getCurrentX changes while the base class slides the panel;
		// until a car is selected only the frame and plate follow it.
		engineInterface.getSprite(mFrameName).setXY(getCurrentX(), mCurrentY);

		engineInterface.getSprite(mCarPlate).setXY(getCurrentX() + 77,
				mCurrentY + 6);
		engineInterface.getSprite(mCarPlateStart).setXY(getCurrentX() + 77,
				mCurrentY + 6);
		engineInterface.getSprite(mCarPlateBody).setXY(getCurrentX() + 77 + 8,
				mCurrentY + 6);

		if (mSelectedCar != null) {
			engineInterface.getSprite(mCarPlateStart).setTileIndex(
					mSelectedCar.getCarLevel());
			engineInterface.getSprite(mCarPlateBody).setTileIndex(
					mSelectedCar.getCarLevel());
			engineInterface.getSprite(mCarPlateEnd).setTileIndex(
					mSelectedCar.getCarLevel());

			// The band runs from the previous level's maximum price to this level's maximum, and
			// the fraction shows how far the total price has climbed through it; a band of 10000
			// to 20000 with a price of 15000 gives 0.5.
			int maxPrice = Car.getCarLevelMaxPrice(mSelectedCar.getCarLevel());
			int minPrice = Car.getCarLevelMaxPrice(mSelectedCar.getCarLevel()
					- 1);
			float priceBandFraction = (float) (mSelectedCar.getCarTotalPrice() - minPrice)
					/ (float) (maxPrice - minPrice);

			// The body stretches by up to 89, and the end piece sits twice that scale past the
			// body's start; at 0.5 the body scales by 44.5 and the end lands 89 pixels further
			// along.
			engineInterface.getSprite(mCarPlateBody).setScale(89 * priceBandFraction, 1);
			engineInterface
					.getSprite(mCarPlateEnd)
					.setXY(getCurrentX() + 77 + 8 + (89 * priceBandFraction) * 2,
							engineInterface.getSprite(mCarPlateBody).getY());

			float pwrLength;
			// Kept as a float so the bar formula runs in float arithmetic; the clamp keeps the bar
			// inside its base.
			float maxPower = (int) mSelectedCar.getMaxPowerFlywheel();
			if (maxPower < MIN_CAR_POWER)
				maxPower = MIN_CAR_POWER;
			if (maxPower > MAX_CAR_POWER)
				maxPower = MAX_CAR_POWER;
			// Maps the clamped power onto 0 to 237, then shifts it by -3; for example 425000 gives
			// 375000 * 237 / 750000 - 3 = 115.5.
			pwrLength = (maxPower - MIN_CAR_POWER)
					* (240 - 3) / (MAX_CAR_POWER - MIN_CAR_POWER) - 3;
			// Steps toward the target by at most one frame's amount, capped by the remaining gap
			// so the bar lands exactly on it; zero elapsed time, as from setSelectedCar, leaves
			// the bar where it is.
			if (mStatBarLengths[0] != pwrLength) {
				if (pwrLength > mStatBarLengths[0]) {
					mStatBarLengths[0] += Math.min(
							(elapsedTime * BAR_SWITCH_SPEED) / 1000f, pwrLength
									- mStatBarLengths[0]);
				}
				if (pwrLength < mStatBarLengths[0]) {
					mStatBarLengths[0] -= Math.min(
							(elapsedTime * BAR_SWITCH_SPEED) / 1000f,
							mStatBarLengths[0] - pwrLength);
				}
			}
			engineInterface.getSprite(mStatBasePwr).setXY(
					getCurrentX() + TEXT_POSX_LEFT - 3, mCurrentY + 75);
			engineInterface.getSprite(mStatBodyPwr).setXY(
					getCurrentX() + TEXT_POSX_LEFT, mCurrentY + 75);
			engineInterface.getSprite(mStatBodyPwr).setScale(mStatBarLengths[0],
					1);
			engineInterface.getSprite(mStatEndPwr).setXY(
					getCurrentX() + TEXT_POSX_LEFT + mStatBarLengths[0],
					mCurrentY + 75);

			// The green preview appears only for a gain, and only while the car is below the bar's
			// maximum power.
			if (mAddedPower > 0 && maxPower < MAX_CAR_POWER) {
				if (engineInterface.getSprite(mStatBodyPwrG) == null) {
					// Created off-screen the first time and reused afterwards; the lines below
					// position them.
					engineInterface.addSprite(mStatBodyPwrG, "sb_body_g", 800,
							400, 13);
					engineInterface.addSprite(mStatEndPwrG, "sb_end_g", 800,
							400, 13);
				}
				SSprite.showSprite(mStatBodyPwrG);
				SSprite.showSprite(mStatEndPwrG);

				// While the main bar is still moving, the preview keeps the current target; once
				// it has arrived, the length is recomputed with the gain added, e.g. 425000 plus
				// 75000 gives 450000 * 237 / 750000 - 3 = 139.2.
				if (mStatBarLengths[0] == pwrLength) {
					pwrLength = (maxPower + mAddedPower - MIN_CAR_POWER)
							* (240 - 3)
							/ (MAX_CAR_POWER - MIN_CAR_POWER) - 3;
				}
				// Caps the preview at 234, a full bar, because power plus the gain can pass the
				// maximum.
				if (pwrLength > 240 - 6) {
					pwrLength = 240 - 6;
				}

				engineInterface.getSprite(mStatBodyPwrG).setXY(
						getCurrentX() + TEXT_POSX_LEFT, mCurrentY + 75);
				engineInterface.getSprite(mStatBodyPwrG).setScale(pwrLength, 1);
				engineInterface.getSprite(mStatEndPwrG).setXY(
						getCurrentX() + TEXT_POSX_LEFT + pwrLength,
						mCurrentY + 75);
			} else {
				SSprite.hideSprite(mStatBodyPwrG);
				SSprite.hideSprite(mStatEndPwrG);
			}

			float weiLength;
			// Weight excludes the driver, as the weight text does.
			float carWeight = (int) (mSelectedCar.getWeight() - Car.DRIVER_WEIGHT);
			if (carWeight < MIN_CAR_WEIGHT)
				carWeight = MIN_CAR_WEIGHT;
			if (carWeight > MAX_CAR_WEIGHT)
				carWeight = MAX_CAR_WEIGHT;
			// For example, 1375 gives 575 * 237 / 1150 - 3 = 115.5.
			weiLength = (carWeight - MIN_CAR_WEIGHT)
					* (240 - 3) / (MAX_CAR_WEIGHT - MIN_CAR_WEIGHT) - 3;
			// Unlike the power bar, this one snaps to the target on the first frame (length 0) or
			// when it is within 5 units; otherwise it moves a full step with no cap, and the snap
			// is what stops it.
			if (mStatBarLengths[1] != weiLength) {
				if (mStatBarLengths[1] == 0
						|| Math.abs(mStatBarLengths[1] - weiLength) < 5) {
					mStatBarLengths[1] = weiLength;
				}
				if (weiLength > mStatBarLengths[1]) {
					mStatBarLengths[1] += (elapsedTime * BAR_SWITCH_SPEED) / 1000f;
				}
				if (weiLength < mStatBarLengths[1]) {
					mStatBarLengths[1] -= (elapsedTime * BAR_SWITCH_SPEED) / 1000f;
				}
			}
			engineInterface.getSprite(mStatBaseWgh).setXY(
					getCurrentX() + TEXT_POSX_LEFT - 3, mCurrentY + 125);
			engineInterface.getSprite(mStatBodyWgh).setXY(
					getCurrentX() + TEXT_POSX_LEFT, mCurrentY + 125);
			engineInterface.getSprite(mStatBodyWgh).setScale(mStatBarLengths[1],
					1);
			engineInterface.getSprite(mStatEndWgh).setXY(
					getCurrentX() + TEXT_POSX_LEFT + mStatBarLengths[1],
					mCurrentY + 125);

			// Shown only when a weight saving is pending and the car is above the minimum weight.
			if (mAddedWeight > 0 && carWeight > MIN_CAR_WEIGHT) {
				if (engineInterface.getSprite(mStatBodyWghG) == null) {
					engineInterface.addSprite(mStatBodyWghG, "sb_body_g", 800,
							400, 13);
					engineInterface.addSprite(mStatEndWghG, "sb_end_g", 800,
							400, 13);
				}
				SSprite.showSprite(mStatBodyWghG);
				SSprite.showSprite(mStatEndWghG);

				// Keeps the present target, so the green bar still shows the current weight after
				// weiLength is recomputed.
				float pWeiLength = weiLength;
				// Once the bar has arrived, weiLength becomes the lighter weight's length and the
				// plain bar is redrawn at it below, replacing the animated scale set above; 1375
				// minus 115 gives 460 * 237 / 1150 - 3 = 91.8.
				if (mStatBarLengths[1] == weiLength) {
					weiLength = (carWeight - mAddedWeight - MIN_CAR_WEIGHT)
							* (240 - 3)
							/ (MAX_CAR_WEIGHT - MIN_CAR_WEIGHT) - 3;
				}
				if (weiLength > 240 - 6) {
					weiLength = 240 - 6;
				}

				// the green bar shows the current weight, the normal bar the lighter one
				engineInterface.getSprite(mStatBodyWghG).setXY(
						getCurrentX() + TEXT_POSX_LEFT, mCurrentY + 125);
				engineInterface.getSprite(mStatBodyWghG).setScale(pWeiLength, 1);
				engineInterface.getSprite(mStatEndWghG).setXY(
						getCurrentX() + TEXT_POSX_LEFT + pWeiLength,
						mCurrentY + 125);

				engineInterface.getSprite(mStatBodyWgh).setScale(weiLength, 1);
				engineInterface.getSprite(mStatEndWgh).setXY(
						getCurrentX() + TEXT_POSX_LEFT + weiLength,
						mCurrentY + 125);
			} else {
				SSprite.hideSprite(mStatBodyWghG);
				SSprite.hideSprite(mStatEndWghG);
			}

			float grpLength;
			// A loss is applied before the clamp, so the plain bar shows the reduced grip; a gain
			// is not added here and is drawn only as a preview.
			float griplevel = (int) mSelectedCar.getGripValue();
			if (mAddedGrip < 0) {
				griplevel += mAddedGrip;
			}
			if (griplevel < MIN_CAR_GRIP)
				griplevel = MIN_CAR_GRIP;
			if (griplevel > MAX_CAR_GRIP)
				griplevel = MAX_CAR_GRIP;
			// For example, 8000 gives 7000 * 237 / 14000 - 3 = 115.5.
			grpLength = (griplevel - MIN_CAR_GRIP) * (240 - 3)
					/ (MAX_CAR_GRIP - MIN_CAR_GRIP) - 3;
			// Follows the same snap-then-step rule as the weight bar.
			if (mStatBarLengths[2] != grpLength) {
				if (mStatBarLengths[2] == 0
						|| Math.abs(mStatBarLengths[2] - grpLength) < 5) {
					mStatBarLengths[2] = grpLength;
				}
				if (grpLength > mStatBarLengths[2]) {
					mStatBarLengths[2] += (elapsedTime * BAR_SWITCH_SPEED) / 1000f;
				}
				if (grpLength < mStatBarLengths[2]) {
					mStatBarLengths[2] -= (elapsedTime * BAR_SWITCH_SPEED) / 1000f;
				}
			}
			engineInterface.getSprite(mStatBaseGrp).setXY(
					getCurrentX() + TEXT_POSX_LEFT - 3, mCurrentY + 175);
			engineInterface.getSprite(mStatBodyGrp).setXY(
					getCurrentX() + TEXT_POSX_LEFT, mCurrentY + 175);
			engineInterface.getSprite(mStatBodyGrp).setScale(mStatBarLengths[2],
					1);
			engineInterface.getSprite(mStatEndGrp).setXY(
					getCurrentX() + TEXT_POSX_LEFT + mStatBarLengths[2],
					mCurrentY + 175);

			if (mAddedGrip > 0 && griplevel < MAX_CAR_GRIP) {
				// Gain and loss previews never show together; each branch first hides the other
				// colour.
				SSprite.hideSprite(mStatBodyGrpR);
				SSprite.hideSprite(mStatEndGrpR);

				if (engineInterface.getSprite(mStatBodyGrpG) == null) {
					engineInterface.addSprite(mStatBodyGrpG, "sb_body_g", 800,
							400, 13);
					engineInterface.addSprite(mStatEndGrpG, "sb_end_g", 800,
							400, 13);
				}
				SSprite.showSprite(mStatBodyGrpG);
				SSprite.showSprite(mStatEndGrpG);

				// Once the bar has arrived, the gain is added: 8000 plus 1000 gives 8000 * 237 /
				// 14000 - 3, about 132.4.
				if (mStatBarLengths[2] == grpLength) {
					grpLength = (griplevel + mAddedGrip - MIN_CAR_GRIP)
							* (240 - 3) / (MAX_CAR_GRIP - MIN_CAR_GRIP) - 3;
				}
				if (grpLength > 240 - 6) {
					grpLength = 240 - 6;
				}

				engineInterface.getSprite(mStatBodyGrpG).setXY(
						getCurrentX() + TEXT_POSX_LEFT, mCurrentY + 175);
				engineInterface.getSprite(mStatBodyGrpG).setScale(grpLength, 1);
				engineInterface.getSprite(mStatEndGrpG).setXY(
						getCurrentX() + TEXT_POSX_LEFT + grpLength,
						mCurrentY + 175);
			} else if (mAddedGrip < 0) {
				// For a loss, the red bar reaches past the plain bar to where the grip was before
				// the loss.
				SSprite.hideSprite(mStatBodyGrpG);
				SSprite.hideSprite(mStatEndGrpG);

				if (engineInterface.getSprite(mStatBodyGrpR) == null) {
					engineInterface.addSprite(mStatBodyGrpR, "sb_body_r", 800,
							400, 13);
					engineInterface.addSprite(mStatEndGrpR, "sb_end_r", 800,
							400, 13);
				}
				SSprite.showSprite(mStatBodyGrpR);
				SSprite.showSprite(mStatEndGrpR);

				if (mStatBarLengths[2] == grpLength) {
					// Adding back the negated loss gives the grip before the loss: 8000 with -1000
					// puts the plain bar at 7000 (about 98.6) and the red bar at 8000 (115.5).
					grpLength = (griplevel + (mAddedGrip * -1) - MIN_CAR_GRIP)
							* (240 - 3) / (MAX_CAR_GRIP - MIN_CAR_GRIP) - 3;
				}
				if (grpLength > 240 - 6) {
					grpLength = 240 - 6;
				}

				engineInterface.getSprite(mStatBodyGrpR).setXY(
						getCurrentX() + TEXT_POSX_LEFT, mCurrentY + 175);
				engineInterface.getSprite(mStatBodyGrpR).setScale(grpLength, 1);
				engineInterface.getSprite(mStatEndGrpR).setXY(
						getCurrentX() + TEXT_POSX_LEFT + grpLength,
						mCurrentY + 175);
			} else {
				// No grip delta, so both previews are hidden.
				SSprite.hideSprite(mStatBodyGrpG);
				SSprite.hideSprite(mStatEndGrpG);
				SSprite.hideSprite(mStatBodyGrpR);
				SSprite.hideSprite(mStatEndGrpR);
			}

			// Outside the garage the police car type shows no cash price; the garage shows the
			// full total, and the shop shows the total minus the discount.
			if (!mGarageMode && mSelectedCar.getType() == CarsConstant.CAR_TYPE_XKRS_POLICE) {
				price.setText("");
			} else {
				price.setText("$"
						+ (mSelectedCar.getCarTotalPrice() - (mGarageMode ? 0
								: mSelectedCar.getDiscount())));
			}

			// Chip prices apply only outside the garage; the cash price turns green while one is
			// shown.
			if (!mGarageMode && mSelectedCar.hasVipChipsPrice()) {
				int chipsType = mSelectedCar.getVipChipsPriceType();
				int existingChips = App.get(PlayerApi.class)
						.getPlayerVipChips(chipsType);
				int chipsCount = mSelectedCar.getVipChipsPrice();

				priceRp.setVisible(true);
				priceRp2.setVisible(true);
				priceRpCount.setVisible(true);
				spriteVipCards.setVisible(true);
				priceRp.setText(chipsCount + "/");
				priceRp2.setText(ChipsUtils.getChipName(chipsType));
				priceRpCount.setText("" + existingChips);
				priceRp.setOwnPaintColor(ChipsUtils.getChipTextColor(chipsType));
				priceRp2.setOwnPaintColor(ChipsUtils.getChipTextColor(chipsType));
				// The held count turns red when the player has fewer chips of this type than the
				// price, e.g. 3 held against 5 needed.
				if (existingChips >= chipsCount) {
					priceRpCount
							.setColor(ChipsUtils.getChipTextColor(chipsType));
				} else {
					priceRpCount.setColor(Color.RED);
				}
				price.setOwnPaintColor(Color.GREEN);
				final ITexture texture = engineInterface
						.getTexture("vipChips" + chipsType);
				spriteVipCards.setTexture(texture);
				spriteVipCards.setVisible(true);

				// All three texts are right-aligned, so each x is a right edge; laying them out
				// from right to left by measured width keeps them apart: name at the right column,
				// held count 5 pixels left of it, price count just left of that, and the icon 22
				// pixels further left and 20 up.
				priceRp2.setXY(getCurrentX() + TEXT_POSX_RIGHT + 3,
						mCurrentY - 2);
				priceRpCount.setXY(
						priceRp2.getX() - priceRp2.getTextWidth() - 5,
						priceRp2.getY());
				priceRp.setXY(priceRpCount.getX() - priceRpCount.getTextWidth(),
						priceRp2.getY());
				spriteVipCards.setXY(priceRp.getX() - priceRp.getTextWidth()
						- 22, priceRp2.getY() - 20);
			} else {
				priceRpCount.setVisible(false);
				spriteVipCards.setVisible(false);
				priceRp2.setVisible(false);
				// Without a chip price, priceRp alone shows an RP price when one exists, and the
				// cash price turns green then, or white otherwise.
				if (!mGarageMode && mSelectedCar.getPriceRp() > 0
						&& mSelectedCar.getType() != CarsConstant.CAR_TYPE_XKRS_POLICE) {
					priceRp.setText(RacingSurfaceView.getString(R.string.TXT_RP) + " "
							+ mSelectedCar.getPriceRp());
					price.setOwnPaintColor(Color.GREEN);
				} else {
					priceRp.setText("");
					price.setOwnPaintColor(Color.WHITE);
				}
			}

			if (mGarageMode) {
				// In garage mode priceRp holds the pending upgrade cost, overriding any text set
				// above.
				if (mAddedPrice > 0) {
					priceRp.setText("+ $" + mAddedPrice);
					priceRp.setOwnPaintColor(Color.GREEN);
				} else {
					priceRp.setText("");
					// The same colour priceRp is created with in setSelectedCar.
					priceRp.setOwnPaintColor(-7676417);
				}
			}
			// The level is worked out again from the total price and shown counting from one.
			level.setText(RacingSurfaceView.getString(R.string.TXT_LVL)
					+ (Car.getCarLevel(mSelectedCar.getCarTotalPrice() + 0) + 1));
			int addedPrice = mAddedPrice;
			// Each label shares a row with its value: label in the left column, value
			// right-aligned in the right column, with rows 50 pixels apart.
			power.setXY(getCurrentX() + TEXT_POSX_RIGHT, mCurrentY + 70);
			powerLabel.setXY(getCurrentX() + TEXT_POSX_LEFT, mCurrentY + 70);
			weight.setXY(getCurrentX() + TEXT_POSX_RIGHT, mCurrentY + 120);
			weightLabel.setXY(getCurrentX() + TEXT_POSX_LEFT, mCurrentY + 120);
			grip.setXY(getCurrentX() + TEXT_POSX_RIGHT, mCurrentY + 170);
			gripLabel.setXY(getCurrentX() + TEXT_POSX_LEFT, mCurrentY + 170);
			drive.setXY(getCurrentX() + TEXT_POSX_LEFT, mCurrentY + 217);
			gearbox.setXY(getCurrentX() + TEXT_POSX_LEFT, mCurrentY + 243);
			level.setXY(getCurrentX() + 42 + 69,
					mCurrentY + 30);
			price.setXY(getCurrentX() + TEXT_POSX_RIGHT + 3, mCurrentY + 30);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean touchDown(EngineInterface engineInterface, float tx, float ty) {

		// Returns true only when the touch lands on the frame sprite.
		return engineInterface.isTouched(mFrameName, tx, ty);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean touchUp(EngineInterface engineInterface, float tx, float ty) {

		// Same hit test as touchDown, against the frame sprite.
		return engineInterface.isTouched(mFrameName, tx, ty);
	}

	public void setSelectedCar(Car selectedCar, EngineInterface engineInterface) {
		// On the first call each Text is created at the panel's current alpha and registered with
		// the engine; later calls only refresh the texts. This must run before setPriceRpVisible
		// or the setAdded methods can touch the texts. It ends with a process pass at zero elapsed
		// time, so positions and prices update at once while the bars stay still.
		mSelectedCar = selectedCar;
		if (power == null) {
			power = new Text("", 0f, 0f);
			power.setOwnPaint(24, Color.WHITE, Paint.Align.RIGHT,
					mListener.getMainFont());
			power.setAlpha(mCurrentAlpha / 255f);
			engineInterface.addText(power);

			powerLabel = new Text(RacingSurfaceView.getString(R.string.TXT_POWER), 0f, 0f);
			powerLabel.setOwnPaint(24, Color.WHITE, Paint.Align.LEFT,
					mListener.getMainFont());
			powerLabel.setAlpha(mCurrentAlpha / 255f);
			engineInterface.addText(powerLabel);
		}
		// The flywheel power is divided by 1000 before it goes to the unit formatter.
		power.setText(Util.getPowerUnitString(mSelectedCar
				.getMaxPowerFlywheel() / (float) 1000));
		if (weight == null) {
			weight = new Text("", 0f, 0f);
			weight.setOwnPaint(24, Color.WHITE, Paint.Align.RIGHT,
					mListener.getMainFont());
			weight.setAlpha(mCurrentAlpha / 255f);
			engineInterface.addText(weight);

			weightLabel = new Text(RacingSurfaceView.getString(R.string.TXT_WEIGHT), 0f, 0f);
			weightLabel.setOwnPaint(24, Color.WHITE, Paint.Align.LEFT,
					mListener.getMainFont());
			weightLabel.setAlpha(mCurrentAlpha / 255f);
			engineInterface.addText(weightLabel);
		}
		weight.setText(Util.getWeightUnitString(mSelectedCar.getWeight() - Car.DRIVER_WEIGHT));
		if (grip == null) {
			grip = new Text("", 0f, 0f);
			grip.setOwnPaint(24, Color.WHITE, Paint.Align.RIGHT,
					mListener.getMainFont());
			grip.setAlpha(mCurrentAlpha / 255f);
			engineInterface.addText(grip);

			gripLabel = new Text(RacingSurfaceView.getString(R.string.TXT_GRIP), 0f, 0f);
			gripLabel.setOwnPaint(24, Color.WHITE, Paint.Align.LEFT,
					mListener.getMainFont());
			gripLabel.setAlpha(mCurrentAlpha / 255f);
			engineInterface.addText(gripLabel);
		}
		// Grip is shown as a rounded integer.
		grip.setText(String.format("%1$d",
				Math.round(mSelectedCar.getGripValue())));
		if (drive == null) {
			drive = new Text("", 0f, 0f);
			drive.setOwnPaint(24, Color.WHITE, Paint.Align.LEFT,
					mListener.getMainFont());
			drive.setAlpha(mCurrentAlpha / 255f);
			engineInterface.addText(drive);
		}
		drive.setText(getCarDrive(mSelectedCar));

		// gearbox
		if (gearbox == null) {
			gearbox = new Text("", 0f, 0f);
			gearbox.setOwnPaint(24, Color.WHITE, Paint.Align.LEFT,
					mListener.getMainFont());
			gearbox.setAlpha(mCurrentAlpha / 255f);
			engineInterface.addText(gearbox);
		}
		// The gear count is the length of the transmission array, put into the localized format
		// string.
		gearbox.setText(String.format(RacingSurfaceView.getString(R.string.TXT_GEARBOX),
				mSelectedCar.getTransmissionNumbers().length));

		// Level, price and the three RP and chip texts use a shadowed, anti-aliased Paint built
		// here instead of setOwnPaint.
		if (level == null) {
			level = new Text("", 0f, 0f);
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(24);
			paint.setTypeface(mListener.getMainFont());
			paint.setAntiAlias(true);
			paint.setShadowLayer(3f, 0f, 0f, Color.BLACK);
			level.setOwnPaintWhite(paint);
			level.setAlpha(mCurrentAlpha / 255f);
			engineInterface.addText(level);
		}
		level.setText(RacingSurfaceView.getString(R.string.TXT_LVL) + (mSelectedCar.getCarLevel() + 1));

		if (price == null) {
			price = new Text("", 0f, 0f);
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setTextSize(24);
			paint.setTypeface(mListener.getMainFont());
			paint.setAntiAlias(true);
			paint.setShadowLayer(3f, 0f, 0f, Color.BLACK);
			price.setOwnPaintWhite(paint);
			price.setAlpha(mCurrentAlpha / 255f);
			engineInterface.addText(price);
		}
		price.setText("$"
				+ (mSelectedCar.getCarTotalPrice() - (mGarageMode ? 0
						: mSelectedCar.getDiscount())));
		if (priceRp == null) {
			priceRp = new Text("", 0f, 0f);
			Paint paint = new Paint();
			paint.setColor(-7676417);
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setTextSize(24);
			paint.setTypeface(mListener.getMainFont());
			paint.setAntiAlias(true);
			paint.setShadowLayer(3f, 0f, 0f, Color.BLACK);
			priceRp.setOwnPaintWhite(paint);
			priceRp.setAlpha(mCurrentAlpha / 255f);
			engineInterface.addText(priceRp);
		}

		if (priceRp2 == null) {
			priceRp2 = new Text("", 0f, 0f);
			Paint paint = new Paint();
			paint.setColor(-7676417);
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setTextSize(24);
			paint.setTypeface(mListener.getMainFont());
			paint.setAntiAlias(true);
			paint.setShadowLayer(3f, 0f, 0f, Color.BLACK);
			priceRp2.setOwnPaintWhite(paint);
			priceRp2.setAlpha(mCurrentAlpha / 255f);
			engineInterface.addText(priceRp2);
		}
		if (priceRpCount == null) {
			priceRpCount = new Text("", 0f, 0f);
			Paint paint = new Paint();
			paint.setColor(-7676417);
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setTextSize(24);
			paint.setTypeface(mListener.getMainFont());
			paint.setAntiAlias(true);
			paint.setShadowLayer(3f, 0f, 0f, Color.BLACK);
			priceRpCount.setOwnPaintWhite(paint);
			priceRpCount.setAlpha(mCurrentAlpha / 255f);
			// Hidden until process finds a chip price for the car.
			priceRpCount.setVisible(false);
			engineInterface.addText(priceRpCount);
		}

		// Starting RP text; process works it out again every frame, including the police and chip
		// cases.
		if (!mGarageMode && mSelectedCar.getPriceRp() > 0) {
			priceRp.setText(RacingSurfaceView.getString(R.string.TXT_RP) + " " + mSelectedCar.getPriceRp());
		} else {
			priceRp.setText("");
		}

		process(engineInterface, 0);
	}

	/**
	 * Drive code 0 is all-wheel, 1 is front-wheel, and any other value is rear-wheel.
	 */
	private String getCarDrive(Car car) {
		// TODO add names to constants
		switch (car.getDrive()) {
		case 0:
			return RacingSurfaceView.getString(R.string.TXT_ALL_WHEEL_DRIVE);
		case 1:
			return RacingSurfaceView.getString(R.string.TXT_FRONT_WHEEL_DRIVE);
		default:
			return RacingSurfaceView.getString(R.string.TXT_REAR_WHEEL_DRIVE);
		}
	}

	public void setAddedPower(int addedPower) {
	    // With no car selected the delta is set to zero and the text is left alone, since the Text
	    // objects may not exist yet.
	    if (mSelectedCar == null) {
	        mAddedPower = 0;
	        return;
	    }
		mAddedPower = addedPower;
		// A gain shows as "base + gain" in green; zero or a negative value brings back the white
		// base text.
		if (addedPower > 0) {
			String pu = Util.getPowerUnitString(mSelectedCar
					.getMaxPowerFlywheel() / (float) 1000);
			// The formatted string must contain a space, and the part before it is taken as the
			// number.
			String puc = pu.substring(0, pu.indexOf(' '));
			puc += " + "
					+ Util.getPowerUnitStringNoCalc(Math.round(addedPower));
			power.setText(puc);
			power.setOwnPaint(24, Color.GREEN, Paint.Align.RIGHT,
					mListener.getMainFont());
		} else {
			power.setText(Util.getPowerUnitString(mSelectedCar
					.getMaxPowerFlywheel() / (float) 1000));
			power.setOwnPaint(24, Color.WHITE, Paint.Align.RIGHT,
					mListener.getMainFont());
		}
	}

	public void setAddedGrip(int addedGrip) {
        // Same guard as setAddedPower.
        if (mSelectedCar == null) {
            mAddedGrip = 0;
            return;
        }
		mAddedGrip = addedGrip;
		// A gain shows "base + gain" in green, zero the plain value in white, and a loss "base -
		// loss" in red, e.g. 8000 with -500 shows "8000 - 500". The base is rounded for a gain and
		// cut down to an integer otherwise.
		if (addedGrip > 0) {
			grip.setText(Math.round(mSelectedCar.getGripValue()) + " + "
					+ addedGrip);
			grip.setOwnPaint(24, Color.GREEN, Paint.Align.RIGHT,
					mListener.getMainFont());
		} else if (addedGrip == 0) {
			grip.setText(((int) (mSelectedCar.getGripValue())) + "");
			grip.setOwnPaint(24, Color.WHITE, Paint.Align.RIGHT,
					mListener.getMainFont());
		} else if (addedGrip < 0) {
			grip.setText(((int) (mSelectedCar.getGripValue())) + " - "
					+ addedGrip * -1);
			grip.setOwnPaint(24, Color.RED, Paint.Align.RIGHT,
					mListener.getMainFont());
		}
	}

	public void setAddedWeight(int addedWeight) {
        // Same guard as setAddedPower.
        if (mSelectedCar == null) {
            mAddedWeight = 0;
            return;
        }
		mAddedWeight = addedWeight;
		// A positive value is a weight saving, shown as "base - saving" in green; otherwise the
		// weight without the driver is shown in white.
		if (addedWeight > 0) {
			String pu = Util.getWeightUnitString(mSelectedCar.getWeight() - Car.DRIVER_WEIGHT);
			String puc = pu.substring(0, pu.indexOf(' '));
			puc += " - "
					+ Util.getWeightUnitStringNoCalc(Math.round(addedWeight));
			weight.setText(puc);
			weight.setOwnPaint(24, Color.GREEN, Paint.Align.RIGHT,
					mListener.getMainFont());
		} else {
			weight.setText(Util.getWeightUnitString(mSelectedCar.getWeight()
					- (float) 75));
			weight.setOwnPaint(24, Color.WHITE, Paint.Align.RIGHT,
					mListener.getMainFont());
		}
	}

	public void setAddedPrice(int addedPrice) {
		// Only stored here; process shows it on the next frame in garage mode.
		mAddedPrice = addedPrice;
	}

	public void reset() {
		// Clears every preview, and if a car is selected the power, weight and grip texts go back
		// to their white base values.
		setAddedPower(0);
		setAddedWeight(0);
		setAddedGrip(0);
		setAddedPrice(0);
	}
	
	public void setup(UpgradeDiff diff) {
		// Applies an upgrade difference through the same setters that reset uses.
		setAddedPower(diff.getAddedPower());
		setAddedWeight(diff.getAddedWeight());
		setAddedGrip(diff.getAddedGrip());
		setAddedPrice(diff.getAddedPrice());
	}
}

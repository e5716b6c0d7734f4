/*
 * Gathers one race's driving data for the player's car: launch RPM, per-gear shift points,
 * wheelspin, overrev and nitro times, and time slips. report finds the launch RPM that earns the
 * full acceleration bonus and counts gears shifted more than 1000 RPM below it. It then counts
 * upgrade slots whose next level still fits under the car level's price cap, and prints advice
 * strings chosen from those results.
 */
package com.telrilin.engine.game;

import com.telrilin.DragRacing.R;
import com.telrilin.engine.view.RacingSurfaceView;

public class RaceProfile {

	public int mStartRPM;
	public float[] mShiftPoints;
	public int mWheelspinTime;
	public int mNitroTime = -1;
	public int mOverrevTime;

	public int mNumStars;

	public int[] mTimeSlips = new int[6];
	public int[] mTimeSlipSpeeds = new int[6];
	/**
	 * Six distances, index-matched to the six entries of mTimeSlips and mTimeSlipSpeeds.
	 */
	public int[] mTimeSlipLengths = {60, 330, 660, 990, 1320, 2640};
	public Car mPlayerCar;
	public int mHighestGear;

	public RaceProfile (Car car) {
		mPlayerCar = car;
		// One shift point per transmission ratio. report indexes up to mHighestGear, so that must
		// not exceed this length.
		mShiftPoints = new float[mPlayerCar.getTransmissionNumbers().length];
	}

	public void report() {
		System.out.println("Launch RPM " + mStartRPM);
		float perfectRpm = 0;
		// Steps the car's RPM up from 1500 in 10s until getAccelerationBonus(0) returns 2.
		// perfectRpm stays 0 if no value does, and the car is left at the last RPM tried.
		for (float rpm = 1500; rpm < mPlayerCar.getMAX_RPM(); rpm += 10) {
			mPlayerCar.setRPM(rpm);
			if (mPlayerCar.getAccelerationBonus(0) == 2) {
				perfectRpm = rpm;
				break;
			}
		}
		System.out.println("Perfect RPM " + perfectRpm);

		int anotherShiftDiff = 0;
		for (int g = 0; g < mHighestGear; g++) {
			System.out.println("Shift delta (" + g + ") " + (mShiftPoints[g] - perfectRpm));
			// Gear 0 is skipped. A shift counts when it is more than 1000 below perfect, e.g.
			// perfect 6000 and a shift at 4900.
			if (g > 0 && (mShiftPoints[g] - perfectRpm < -1000)) {
				anotherShiftDiff++;
			}
		}

		System.out.println("Time in WS " + mWheelspinTime);
		System.out.println("Time in OR " + mOverrevTime);

		int[] upgradeArray = mPlayerCar.getUpgradeArray();

		int numberUpgradesMax = 0;
		// Six upgrade slots; the 36 in the printout is six slots times the top level 6.
		for (int i = 0; i < 6; i++) {
			numberUpgradesMax += upgradeArray[i];
		}

		System.out.println("Upgrades " + numberUpgradesMax + "/36");

		System.out.println("Tire level " + upgradeArray[Upgrade.WHEEL_UPGRADE]);

		int j = Car.getCarLevelMaxPrice(mPlayerCar.getCarLevel());
		int upgrades = 0;
		// Counts slots below level 6 whose next level, priced from the car's price, keeps the
		// total price under the level cap j.
		for (int i = 0; i < 6; i++) {
			if (upgradeArray[i] < 6 &&
					mPlayerCar.getCarTotalPrice() + Upgrade.getPrice(mPlayerCar.getPrice(), i, upgradeArray[i] + 1) < j) {
				upgrades++;
			}
		}

		String reason = "";
		if (mStartRPM < 2000) {
			reason += RacingSurfaceView.getString(R.string.TXT_PROFILE_1);
		}
		if (anotherShiftDiff > 1) {
			// Rounds the perfect RPM down to a multiple of 500, e.g. 6280 becomes 6000.
			reason += String.format(RacingSurfaceView.getString(R.string.TXT_PROFILE_2), (((int)perfectRpm) - (((int)perfectRpm) % 500)));
		}
		if (mOverrevTime > 3000) {
			reason += RacingSurfaceView.getString(R.string.TXT_PROFILE_3);
		}

		// Tire advice is only given while the wheel upgrade is below level 6.
		if (mWheelspinTime > 3000 && upgradeArray[Upgrade.WHEEL_UPGRADE] < 6) {
			reason += RacingSurfaceView.getString(R.string.TXT_PROFILE_4);
		}
		if (upgrades > 0) {
			reason += RacingSurfaceView.getString(R.string.TXT_PROFILE_5);
		}
		System.out.println(reason);
	}

}

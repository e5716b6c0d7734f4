package com.telrilin.engine.car;

import cm.common.gdx.app.App;
import cm.common.util.CalcUtils;

import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.engine.Util;
import com.telrilin.engine.game.Car;

/**
 * Util class for operating car stats compare: price, power, weigth, grip
 * Compute from the prev-level upgrade or the next-level upgrade
 */
public class UpgradeDiff {
	
	private Car car;
	
	private int addedPower;
	private int addedWeight;
	private int addedGrip;
	private int addedPrice;

	@Override
	public String toString() {
		return "UpgradeDiff [addedPower=" + addedPower + ", addedWeight="
				+ addedWeight + ", addedGrip=" + addedGrip + ", addedPrice="
				+ addedPrice + "]";
	}

	public int getAddedPower() {
		return addedPower;
	}

	public int getAddedWeight() {
		return addedWeight;
	}

	public int getAddedGrip() {
		return addedGrip;
	}

	public int getAddedPrice() {
		return addedPrice;
	}

	// setup the diff which will be between the current level and prev
	// @currentCar - the base car upgrades
	public void setupPrev(Car currentCar, int index) {
		car = currentCar;
		// A fresh car of the same type takes the current upgrades, so only the slot at index
		// differs.
		Car prevCar = App.get(CarModelData.class).getCar(null, currentCar.getType());		
		prevCar.setUpgrades(currentCar.getUpgradeArray());
		int prevLevel = currentCar.getUpgradeArray()[index];
		// Slot 3 is raised once here before the shared decrement, so it keeps its level; other
		// slots drop one, clamped to 0..6.
		if (index == 3) {
			prevLevel = prevLevel + 1;
		}
		prevLevel = prevLevel - 1;
		// At level 0 the clamp leaves both cars equal, so the stat differences are zero.
		prevCar.setUpgrade(index, CalcUtils.limit(prevLevel, 0, 6));

		setup(currentCar, index, prevCar);
	}
	
	// setup the diff which will be between the current level and the next
	public void setupNext(Car currentCar, int index) {
		car = currentCar;
		Car nextCar = App.get(CarModelData.class).getCar(null, currentCar.getType());
		nextCar.setUpgrades(currentCar.getUpgradeArray());
		nextCar.setUpgrade(index, CalcUtils.limit(currentCar.getUpgradeArray()[index] + 1, 0, 6));

		setup(currentCar, index, nextCar);
	}

	public float getPower() {
		return car.getPower();
	}

	public float getWeight() {
		return car.getWeight();
	}

	public float getGrip() {
		return car.getGripValue();
	}

	public float getPrice() {
		return car.getPrice();
	}

	private void setup(Car currentCar, int index, Car nextCar) {
		float power = 0;
		// Only slot 3 adds the power bonus. It is scaled by 1000 because getPowerDivUnitValue
		// divides by 1000 again.
		if(index == 3) {
			power = nextCar.getPowerBonus() * 1000;
		}
		addedPower = Util.getPowerDivUnitValue(nextCar.getMaxPowerFlywheel(), currentCar.getMaxPowerFlywheel(), power);
		// The arguments are reversed here compared with power and grip, so the result is positive
		// when nextCar is lighter.
		addedWeight = Util.getWeightDivUnitValue(currentCar.getWeight(), nextCar.getWeight());
		addedGrip = Util.getGripDivUnitValue(nextCar.getGripValue(), currentCar.getGripValue());
		// Through setupPrev, nextCar is the lower-level car, so each added value is the lower
		// level minus the current one.
		addedPrice = nextCar.getCarTotalPrice() - currentCar.getCarTotalPrice();
	}
}

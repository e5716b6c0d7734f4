package com.telrilin.DragRacing.api;

import com.telrilin.engine.Util;
import com.telrilin.engine.car.UpgradeDiff;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.Upgrade;

/**
 * Texts and types of the car upgrades shown in the garage.
 */
public class UpgradeApi {

    /**
     * The upgrade slots in the order of the garage tabs and of Upgrade's slot numbers.
     */
    public enum UpgradeType {
        ENGINE, TURBO, INTAKE, NITRO, WEIGHT, TIRES
    }

    /**
     * What removing the slot's current stage takes away: for example "Engine stage 3 will be
     * removed.\nPower: -25 hp\nWeight: 0 lbs". Nothing is paid back.
     */
    public String getRemoveUpgradeText(Car car, int upgradeIdx) {
        UpgradeDiff diff = new UpgradeDiff();
        diff.setupPrev(car, upgradeIdx);
        return Upgrade.getUpgradeName(upgradeIdx) + " stage " + car.getUpgradeArray()[upgradeIdx] + " will be removed."
                + "\nPower: " + Util.getPowerUnitStringNoCalc(diff.getAddedPower())
                + "\nWeight: " + Util.getWeightUnitStringNoCalc(diff.getAddedWeight());
    }
}

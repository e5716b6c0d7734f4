package com.telrilin.DragRacing.api;

import cm.graphics.Point;

import com.telrilin.engine.game.Car;

/**
 * Rev zones of each gear for the shift light and the tachometer. Blue warns that the shift point
 * is near, Green starts the best moment to shift up and Red ends it. The best moment is the rpm
 * from which the next gear pulls at least as hard at the same road speed, read from the car's
 * current torque curve and ratios. The top gear has no zones (all at the rev limit).
 */
public class RpmZoneCalculator {

    public enum RPM {
        Blue, Green, Red
    }

    /**
     * Zone widths in hundredths of the rev limit.
     */
    private static final int BLUE_STEPS = 10;
    private static final int GREEN_STEPS = 3;
    private static final int RED_STEPS = 3;

    private final int[][] zones;

    /**
     * Upgrades, gears and final drive must already be set on the car.
     */
    public RpmZoneCalculator(Car car) {
        float[] ratios = car.getTransmissionNumbers();
        Point[] curve = car.getPowerCurve();
        int maxRpm = (int) car.getMAX_RPM();
        int step = Math.max(1, maxRpm / 100);
        zones = new int[ratios.length][RPM.values().length];
        int limit = maxRpm - 100;
        for (int gear = 0; gear < ratios.length; gear++) {
            if (gear == ratios.length - 1) {
                for (RPM zone : RPM.values()) {
                    zones[gear][zone.ordinal()] = limit;
                }
                continue;
            }
            int shift = getShiftRpm(curve, ratios[gear], ratios[gear + 1], maxRpm);
            zones[gear][RPM.Blue.ordinal()] = Math.min(shift - BLUE_STEPS * step, limit);
            zones[gear][RPM.Green.ordinal()] = Math.min(shift - GREEN_STEPS * step, limit);
            zones[gear][RPM.Red.ordinal()] = Math.min(shift + RED_STEPS * step, limit);
        }
    }

    /**
     * The zone's lower rpm in a gear. Gears past the top gear use the top gear's zones.
     */
    public int getRpm(RPM zone, int gear) {
        int g = Math.max(0, Math.min(gear, zones.length - 1));
        return zones[g][zone.ordinal()];
    }

    /**
     * The lowest rpm at which the next gear's wheel torque, at the same road speed, is not below
     * this gear's. The rev limit when the next gear never catches up.
     */
    private static int getShiftRpm(Point[] curve, float ratio, float nextRatio, int maxRpm) {
        for (int rpm = curve[0].x; rpm < maxRpm; rpm += 10) {
            float nextRpm = rpm * nextRatio / ratio;
            if (getTorque(curve, nextRpm) * nextRatio >= getTorque(curve, rpm) * ratio) {
                return rpm;
            }
        }
        return maxRpm;
    }

    /**
     * Linear interpolation of the curve, held flat outside it.
     */
    private static float getTorque(Point[] curve, float rpm) {
        if (rpm <= curve[0].x) {
            return curve[0].y;
        }
        for (int i = 1; i < curve.length; i++) {
            if (rpm <= curve[i].x) {
                float part = (rpm - curve[i - 1].x) / (float) (curve[i].x - curve[i - 1].x);
                return curve[i - 1].y + (curve[i].y - curve[i - 1].y) * part;
            }
        }
        return curve[curve.length - 1].y;
    }
}

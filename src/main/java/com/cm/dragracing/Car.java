/*
 * Models one drag-racing car: its static spec is parsed from a little-endian binary stream, and
 * its upgrade levels are summed into effect totals that rescale the power curve, power, weight,
 * grip and nitro. getCar reads every field in a fixed order. copy clones that spec with upgrades
 * reset to defaults, and both then derive drag, wheel length, grip and rev rates through
 * applyUpgrades. In a race, move runs once per tick with elapsed milliseconds. It turns engine
 * power minus drag and rolling resistance into wheel acceleration, couples RPM to wheel speed
 * through the gear ratios, handles wheelspin and shift delays, picks AI shifts and nitro, and
 * records timing stats and body pitch. All RPM writes go through setRPM, which applies the rev
 * limiter that getTorque and powerUp honour.
 */
package com.cm.dragracing;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Car implements Comparable{
    /**
     * Car type ids that also get an RP price in loadCarData; every other type keeps priceRP at 0.
     */
    private static int[] premiumCars = new int[]{45, 7, 52, 60, 42, 61, 40, 16, 17, 57, 29, 25, 27, 56};
    /**
     * Divisor turning a listed car's price into its RP price, e.g. price 100000 gives priceRP
     * 2000.
     */
    public static final int PRICE_TO_RP = 50;
    /**
     * Multiplier used by getDiscount, e.g. priceRP 2000 gives a discount of 50000.
     */
    public static final float RP_TO_DISCOUNT = 25f;
    /**
     * Result codes shared by getAccelerationBonus and getStartBonus; NO_BONUS_LATE is returned
     * when RPM is already past the computed optimum.
     */
    public static final int PERFECT_BONUS = 2;
    public static final int GOOD_BONUS = 1;
    public static final int NO_BONUS_LATE = -1;
    public static final int NO_BONUS = 0;

    /**
     * Picked in applyUpgrades as driveMF for gripValue: carAWD 0 uses FULL, 1 uses FRONT, any
     * other value BACK.
     */
    public static final float FULL_WHEELS_KOEF = 1.0f;
    public static final float BACK_WHEELS_KOEF = 0.7f;
    public static final float FRONT_WHEELS_KOEF = 0.55f;
    /**
     * Added to the car's upgraded weight in getWeight.
     */
    public static final float DRIVER_WEIGHT = 75.0f;
    // speeds in m/s
    private static final float SPEED_60_MPH = 26.666666f;
    /**
     * Thresholds compared with carSpeed in move; getSpeedInMPH multiplies by 3600/1600 = 2.25, so
     * 26.67 m/s is 60 mph and 44.44 m/s is 100 mph.
     */
    private static final float SPEED_100_MPH = 44.444443f;
    /**
     * Ascending price thresholds; a level is the highest index whose threshold the price strictly
     * exceeds, e.g. 60000 exceeds 0, 25000 and 50000, giving level 2.
     */
    public static final int[] carLevels = {0,
            25000,50000,100000,200000,360000,
            700000,1300000,2500000,4200000,9999999};
    /**
     * Filled by calculateShiftPoints with one row per gear and four RPM values per row; the top
     * gear's row stays zero.
     */
    int[][] mShiftPoints;
    private float blueCaliperColor;
    private float greenCaliperColor;
    private float redCaliperColor;
    /**
     * Drive layout code from the stream; it selects driveMF in applyUpgrades, drivePenalty in
     * getPower and the weight share in getWeightOnDrivenWheels.
     */
    public int carAWD;
    private String brakeCaliper1;
    private String brakeCaliper2;
    private String manufacturerLogo;
    private Point nitroPosition;
    public Point disk1, disk2;

    public int carClass;
    private Point[] defaultPowerCurve;
    private Point[] powerCurve;
    /**
     * Extra RPM-per-second term: powerUp raises it to at most rpmPowerUpTime / 2 and powerDown
     * lowers it to at least -rpmPowerDownTime / 2.
     */
    float rpmInertia;
    private float carSpeed = 0;
    private int type;
    /**
     * Set by nextGear while the shift delay runs; meanwhile getTorque returns 0 and move counts
     * curGearWait up to gearWait before finishing the shift.
     */
    public boolean waitingGear;
    public boolean isRpmTestCar;
    private boolean goingDown;
    /**
     * Distance covered, advanced by carSpeed * dt / 1000 per tick; move compares it with 400 and
     * with the finish distance.
     */
    public float carDistanceX = 0;
    /**
     * totalTime value until which getTorque returns 0, set by setRPM when RPM goes past MAX_RPM.
     */
    private long mFuelCutoffTime;
    /**
     * Time accumulated by move, powerUp and powerDown alike, unlike raceTime which only move
     * advances; setRPM and getTorque compare it with mFuelCutoffTime.
     */
    private long totalTime;

    /**
     * Instances come only from getCar and copy, which both end by running applyUpgrades.
     */
    private Car() {
    }

    /**
     * Returns the field itself, so writing to it changes the upgrade levels without re-running
     * applyUpgrades.
     */
    public int getUpgradeArray()[] {
        return carUpgrades;
    }

    public int getDefaultUpgradeArray()[] {
        return defaultUpgradeLevels;
    }

    /**
     * Each Point holds x = upgrade index and y = level, the shape setUpgrades(ArrayList) takes
     * back.
     */
    public ArrayList<Point> getUpgrades(){
        ArrayList<Point> upgrades = new ArrayList<Point>();
        for(int i = 0; i < carUpgrades.length; i++)
            upgrades.add(new Point(i, carUpgrades[i]));
        return upgrades;
    }

    /**
     * type is set before loadCarData because loadCarData checks it against premiumCars while
     * parsing the price.
     */
    public static Car getCar(DataInputStream s, int carType) throws IOException {
        Car c = new Car();
        c.type = carType;
        c.loadCarData(s);
        return c;
    }

    /**
     * Rates an upshift made now by comparing wheel acceleration in this gear with the next gear at
     * the same wheel speed. If the next gear is already at least as strong, or RPM is near the top
     * of the curve, the shift is late. Otherwise RPM is stepped up in 1% units until the next gear
     * catches up, giving the ideal shift RPM. A miss under 3 units is perfect and under 10 is
     * good. After a non-perfect shift, late shifts still score perfect while shownPerfectBonus
     * stays positive.
     */
    public int getAccelerationBonus(long timeLeft) {
        // In the top gear there is no next ratio to compare, so no bonus.
        if(currentGear == transmissionNumbers.length - 1)
            return NO_BONUS;
        float powerAtCurrentRPM = getPower(RPM);
        float wheelSpeed = mWheelSpeed;
        // Aerodynamic loss grows with the cube of wheel speed and is divided by 0.8, the same
        // formula getSupressPower uses.
        float dragPower = this.dragCoefficient * 0.6f * (wheelSpeed * wheelSpeed * wheelSpeed);
        dragPower/=0.80f;
        float rollingResistance = getWeight() * 0.014f * 9.81f * wheelSpeed;
        float acceleration = getExpectedWheelAcceleration(RPM, powerAtCurrentRPM - dragPower - rollingResistance, currentGear);
        float currentGearNumber = transmissionNumbers[currentGear];
        float nextGearNumber = transmissionNumbers[currentGear+1];
        // Engine RPM after the shift scales by the ratio of the two gear numbers, e.g. 6000 RPM
        // going from 3.0 to 2.0 lands at 4000.
        float rpmAfterGearUp = (RPM * nextGearNumber / currentGearNumber);
        float accelerationAfterGearUp = getExpectedWheelAcceleration(rpmAfterGearUp, getPower(rpmAfterGearUp) - dragPower - rollingResistance, currentGear+1);

        // detecting perfect gear up
        int unit100RPMs = powerCurve[powerCurve.length-1].x / 100;
        // Integer division: with a last curve point of 7000, unit100RPMs is 70 and
        // threeHundredRPMs is 23.
        int threeHundredRPMs = unit100RPMs / 3;

        // Within that margin of the last curve point, the shift counts as late.
        if(RPM+threeHundredRPMs >= powerCurve[powerCurve.length-1].x ){
            // no bonus at 'top speed'
            if (shownPerfectBonus > 0) {
                // The check comes before the subtraction, so perfect is returned whenever the
                // budget was positive on entry, and each late call drains it by timeLeft.
                shownPerfectBonus -= timeLeft;
                return PERFECT_BONUS;
            }
            return NO_BONUS_LATE;
        }

        float currentRPMs = RPM;
        // Next gear already accelerates at least as hard, so the ideal shift point has passed.
        if( accelerationAfterGearUp >= acceleration ){
            //perfect
            if (shownPerfectBonus > 0) {
                shownPerfectBonus -= timeLeft;
                return PERFECT_BONUS;
            }
            return NO_BONUS_LATE;
        } else {
            // Walks RPM up until the next gear matches the current one or the curve ends;
            // currentRPMs then holds the estimated ideal shift RPM.
            while( accelerationAfterGearUp < acceleration && currentRPMs < powerCurve[powerCurve.length-1].x){
                currentRPMs += unit100RPMs;
                rpmAfterGearUp = (currentRPMs * nextGearNumber / currentGearNumber);
                accelerationAfterGearUp = getExpectedWheelAcceleration(rpmAfterGearUp, getPower(rpmAfterGearUp) - dragPower - rollingResistance, currentGear+1);
            }
        }

        // Keeps the ideal point below the late margin, so it cannot lie inside the zone handled at
        // the top of the method.
        if (currentRPMs > powerCurve[powerCurve.length - 1].x - threeHundredRPMs)
            currentRPMs = powerCurve[powerCurve.length - 1].x - threeHundredRPMs;

        // distance to the ideal shift point in units of 1% of the max RPM
        float x = Math.abs(currentRPMs - RPM) / unit100RPMs;
        // Example: ideal 6300, RPM 6150, unit 70 gives x of about 2.1, a perfect shift; it also
        // zeroes the grace budget so the next late shift scores nothing.
        if( x < 3.0 ){
            shownPerfectBonus = 0;
            return PERFECT_BONUS;
        } else {
            // A non-perfect shift re-arms the grace budget for later late shifts.
            shownPerfectBonus = SHOW_PERFECT_BONUS_TIME;
            if( x < 10)
                return GOOD_BONUS;
        }

        return NO_BONUS;
    }

    /**
     * Grace budget restored after a non-perfect shift and drained by timeLeft on late shifts.
     */
    private final int SHOW_PERFECT_BONUS_TIME = 450;
    private long shownPerfectBonus = SHOW_PERFECT_BONUS_TIME;
    /**
     * Set by setRPM when the limiter trips once raceTime is positive, and cleared when nextGear
     * completes a shift.
     */
    public boolean hitRedline;

    /**
     * Base tyre efficiency plus the grip upgrade total scaled by the inverse of tyre pressure and
     * by 0.9.
     */
    private float getGrip() {
        return tiresEfficiency + effects[4] * (1 / mTirePressure) * 0.90f;
    }

    /**
     * Sums every upgrade's effect values into effects by type and rebuilds everything derived from
     * them: index 0 feeds getPowerMultiplyer, 1 stretches the curve's RPM axis, 2 feeds
     * getPowerBonus, 3 feeds getWeight and 4 feeds getGrip. wheelLength must already be set
     * because maxWheelSpeed uses it.
     */
    public void applyUpgrades() {
        // A fresh array on every call keeps totals from building up across repeated calls.
        effects = new float[5];
        for (int i = 0; i < carUpgrades.length; i++) {
            UpgradeEffect[] e = Upgrade.getEffect(i, carUpgrades[i]);
            if (e != null)
                for (UpgradeEffect ue : e)
                    effects[ue.type] += ue.value;
        }
        powerCurve = new Point[defaultPowerCurve.length];
        for (int i = 0; i < powerCurve.length; i++) {
            // Only the RPM axis is scaled, e.g. a 6000 RPM point with effects[1] = 0.1 moves to
            // 6600, and its torque stays the same.
            powerCurve[i] = new Point(Math.round(defaultPowerCurve[i].x
                    * (effects[1] + 1)), Math.round(defaultPowerCurve[i].y));
        }
        // The limiter threshold sits one below the last curve point.
        MAX_RPM = powerCurve[powerCurve.length - 1].x - 1;
        // The int division drops the fraction first, e.g. 7000 / 60 = 116 revolutions per second,
        // then scaled by wheel circumference.
        maxWheelSpeed = powerCurve[powerCurve.length - 1].x / 60 * wheelLength;
        // Clears the cached peak so getMaxPower rescans the new curve.
        maxPower = -1;
        float driveMF = FULL_WHEELS_KOEF;
        if(carAWD == 1)
            driveMF = FRONT_WHEELS_KOEF;
        else if(carAWD != 0)
            driveMF = BACK_WHEELS_KOEF;
        // Static grip torque used by getBestRPM4Start and getIdealStartTransmission; getGripValue
        // computes a live figure with lift and weight transfer instead.
        gripValue = getGrip() * 9.81f * getWeight() * driveMF * wheelD;
    }

    /**
     * Six upgrade slots; loadCarData reads exactly this many default levels.
     */
    private int[] defaultUpgradeLevels = new int[6];
    private int[] carUpgrades = new int[6];
    private float[] effects = new float[5];
    private float MAX_RPM;
    private float engineEfficiency = 0.8f;
    private float tiresEfficiency = 1.2f;
    private float wheelD;
    private String description;
    private String carName;
    private int price;
    private int priceRP;
    private int weight;
    private float finalDrive;
    private float[] transmissionNumbers;
    private float airDragCoefficient;
    private float area;
    /**
     * Replaced by airDragCoefficient * area in loadCarData and copy.
     */
    private float dragCoefficient = 0.5f;
    private float gripValue = 0;
    private float raceTime = 0;
    private float maxSpeed = 0;
    /**
     * NaN means the speed has not been reached yet; move stores raceTime at the first tick past
     * the threshold.
     */
    private float from0to60Time = Float.NaN;
    private float from0to100Time = Float.NaN;
    /**
     * Base RPM-per-second rate for free revving, derived from peak power in loadCarData.
     */
    private float rpmPowerUpTime;
    private float rpmPowerDownTime;
    private float time400m = 0;
    private float maxWheelSpeed = 0;
    /**
     * Cached result of getMaxPower; any value of 0 or below means it must be recomputed.
     */
    private float maxPower = -1;
    private boolean isSpining = false;
    public Point wheel1;
    public Point wheel2;
    private float wheel1Scale = 1.0f;
    private float wheel2Scale = 1.0f;
    float scaleIndex = 1.0f;
    int frameY = 0;
    int frameX = 300;
    float screenX = 0;
    private int mSmokeSpriteId;
    private int mSmokeLevel = 0;
    private long mLastSmokeSpriteTime;
    /**
     * Index into transmissionNumbers, starting at 0.
     */
    private int currentGear = 0;
    private float RPM;
    private float mWheelSpeed = 0;
    private float mLastScreenX;

    private float lastAngle;
    private boolean aiCar = false;
    private boolean mFrontGoingDown;

    private String wheel1Name = "Wheel1";
    private String wheel2Name;
    private String mWheelSpriteName;

    private float redColor = 1;
    private float blueColor = 1;
    private float greenColor = 1;
    private float rimRedColor = 1;
    private float rimBlueColor = 1;
    private float rimGreenColor = 1;

    public int engineSoundLow;
    public int engineSoundMid;
    public int engineSoundHigh;
    public int turboSound;
    public int bovSound;
    public int startSound;

    /**
     * Shift delay in the same time units as move's dt; 0 in the data is replaced by a class
     * default in loadCarData.
     */
    private int gearWait = 0;
    private int curGearWait;

    private boolean nitroOn = false;
    private boolean nitroAvailable = true;
    private long nitroUsed = 0;
    public boolean useNitroInSecond;
    /**
     * Nitro duration; nitroUsed counts toward it in move, and getPowerBonus divides by it.
     */
    private int nitroTime = 3000;

    private float mAccelerationMeasured;
    /**
     * Upper clamp for angle in countAngle.
     */
    public final float MAX_ANGLE = 45;
    public final float MIN_ANGLE = -5;

    private float COG_MAX_SHIFT = 0f;
    private float mCogShiftX;
    private boolean mKeepAngle;
    private float mRotationTorque;
    private float angle;

    private final int MAX_SMOKE_SPRITES = 5;
    private String mSmokeSpriteName = "smoke";
    private String[] mSmokeSpriteNameArray = new String[MAX_SMOKE_SPRITES];
    private int[] mSmokeSpriteLifetime = new int[MAX_SMOKE_SPRITES];

    private float mTireTemp;
    private float mTirePressure = 1.0f;
    /**
     * A level of 1 or below counts as not fitted; hasNitro uses the same rule.
     */
    public boolean hasTurbo() {
        return carUpgrades[Upgrade.TURBO_UPGRADE] > 1;
    }
    public boolean hasNitro() {
        return carUpgrades[Upgrade.NITRO_UPGRADE] > 1;
    }

    /**
     * Every change re-runs applyUpgrades, so derived values never lag the levels.
     */
    public void setUpgrade(int index, int value) {
        carUpgrades[index] = value;
        applyUpgrades();
    }

    /**
     * Copies only upgrades.length entries, so a shorter array leaves the later slots unchanged.
     */
    public void setUpgrades(int upgrades[]) {
        for (int i = 0; i < upgrades.length; i++)
            carUpgrades[i] = upgrades[i];
        applyUpgrades();
    }

    /**
     * Entries apply in list order, so a repeated index keeps its last level.
     */
    public void setUpgrades(ArrayList<Point> upgrades){
        for (int i = 0; i < upgrades.size(); i++)
            carUpgrades[upgrades.get(i).x] = upgrades.get(i).y;
        applyUpgrades();
    }

    /**
     * Deep-copies the static spec and its Points and arrays, but sets the upgrade levels to the
     * defaults instead of this car's current levels. Race state such as speed, gear, RPM and
     * recorded times starts fresh.
     */
    public Car copy() {
        Car newCar = new Car();
        newCar.type = this.type;
        newCar.carName = this.carName;
        newCar.description = this.description;
        newCar.price = this.price;
        newCar.priceRP = this.priceRP;
        newCar.carClass = this.carClass;
        newCar.carAWD = this.carAWD;
        newCar.weight = this.weight;
        newCar.finalDrive = this.finalDrive;
        newCar.transmissionNumbers = new float[this.transmissionNumbers.length];
        for (int i = 0; i < this.transmissionNumbers.length; i++)
            newCar.transmissionNumbers[i] = this.transmissionNumbers[i];
        newCar.defaultPowerCurve = new Point[this.defaultPowerCurve.length];
        for (int i = 0; i < this.defaultPowerCurve.length; i++) {
            newCar.defaultPowerCurve[i] = new Point(this.defaultPowerCurve[i].x,
                    this.defaultPowerCurve[i].y);
        }
        newCar.engineEfficiency = this.engineEfficiency;
        newCar.tiresEfficiency = this.tiresEfficiency;
        newCar.wheelD = this.wheelD;
        newCar.airDragCoefficient = this.airDragCoefficient;
        newCar.area = this.area;
        newCar.wheel1 = new Point(this.wheel1.x, this.wheel1.y);
        newCar.wheel2 = new Point(this.wheel2.x, this.wheel2.y);
        newCar.disk1 = new Point(disk1.x, disk1.y);
        newCar.disk2 = new Point(disk2.x, disk2.y);
        newCar.redColor = this.redColor;
        newCar.greenColor = this.greenColor;
        newCar.blueColor = this.blueColor;
        newCar.rimRedColor = this.rimRedColor;
        newCar.rimGreenColor = this.rimGreenColor;
        newCar.rimBlueColor = this.rimBlueColor;
        for (int i = 0; i < this.defaultUpgradeLevels.length; i++)
            newCar.defaultUpgradeLevels[i] = defaultUpgradeLevels[i];
        newCar.engineSoundLow = this.engineSoundLow;
        newCar.engineSoundMid = this.engineSoundMid;
        newCar.engineSoundHigh = this.engineSoundHigh;
        newCar.turboSound = this.turboSound;
        newCar.bovSound = this.bovSound;
        newCar.startSound = this.startSound;
        newCar.manufacturerLogo = this.manufacturerLogo;
        newCar.brakeCaliper1 = brakeCaliper1;
        newCar.brakeCaliper2 = brakeCaliper2;
        newCar.nitroPosition = new Point(nitroPosition.x, nitroPosition.y);
        newCar.redCaliperColor = redCaliperColor;
        newCar.greenCaliperColor = greenCaliperColor;
        newCar.blueCaliperColor = blueCaliperColor;
        newCar.wheel1Name = this.wheel1Name;
        newCar.wheel2Name = this.wheel2Name;
        newCar.wheel1Scale = this.wheel1Scale;
        newCar.wheel2Scale = this.wheel2Scale;
        newCar.gearWait = this.gearWait;
        // Upgrades are reset to defaults, not copied from this car.
        for (int i = 0; i < this.defaultUpgradeLevels.length; i++)
            newCar.carUpgrades[i] = defaultUpgradeLevels[i];

        // Derived before applyUpgrades, which needs wheelLength for maxWheelSpeed.
        newCar.dragCoefficient = this.airDragCoefficient * this.area;
        newCar.wheelLength = this.wheelD * (float) Math.PI;

        newCar.applyUpgrades();
        // Rev rates are copied from the source, not recomputed from the clone's power.
        newCar.rpmPowerUpTime = this.rpmPowerUpTime;
        newCar.rpmPowerDownTime = this.rpmPowerDownTime;
        newCar.gearWait = this.gearWait;

        return newCar;
    }

    // little-endian int
    private int readInt(DataInputStream s) throws IOException {
        // The masks stop sign extension, e.g. bytes 0x10, 0x27, 0x00, 0x00 give 0x2710 = 10000.
        int b = (s.readByte() & 0xff);
        b += ((s.readByte() & 0xff) << 8);
        b += ((s.readByte() & 0xff) << 16);
        b += ((s.readByte() & 0xff) << 24);
        return b;
    }

    // little-endian float
    private float readFloat(DataInputStream s) throws IOException {
        // The four bytes are reversed so DataInputStream's big-endian readFloat can decode a
        // little-endian value.
        byte[] b = new byte[4];
        byte[] c = new byte[4];
        s.read(b);
        for (int i = 0; i < 4; i++) {
            c[i] = b[3 - i];
        }
        return (new DataInputStream(new ByteArrayInputStream(c))).readFloat();
    }

    /**
     * Reads fields in the exact order they are stored; each int and float takes four bytes, so any
     * reorder shifts everything after it. Derived values are computed once the raw fields are
     * loaded.
     */
    private void loadCarData(DataInputStream s) throws IOException {
        carName = getUTF(s);
        description = getUTF(s);
        price = readInt(s);
        // Only listed car types get an RP price.
        for( int i = 0; i < premiumCars.length; i++ ){
            if( type == premiumCars[i] ){
                priceRP = price / PRICE_TO_RP;
                break;
            }
        }
        carClass = readInt(s);
        carAWD = readInt(s);
        weight = readInt(s);
        finalDrive = readFloat(s);
        int size = readInt(s);
        transmissionNumbers = new float[size];
        for (int i = 0; i < transmissionNumbers.length; i++) {
            transmissionNumbers[i] = readFloat(s);
        }

        size = readInt(s);
        defaultPowerCurve = new Point[size];
        for (int i = 0; i < defaultPowerCurve.length; i++) {
            int x = readInt(s);
            int y = readInt(s);
            defaultPowerCurve[i] = new Point(x, y);
        }

        // The stored efficiency is scaled up by 1.012.
        engineEfficiency = readFloat(s) * 1.012f;
        tiresEfficiency = readFloat(s);
        wheelD = readFloat(s);
        airDragCoefficient = readFloat(s);
        area = readFloat(s);
        wheel1 = new Point(readInt(s), readInt(s));
        wheel2 = new Point(readInt(s), readInt(s));
        disk1 = new Point(readInt(s), readInt(s));
        disk2 = new Point(readInt(s), readInt(s));
        // All body, rim and caliper colour channels are stored scaled by 1.25.
        redColor = readFloat(s) * 1.25f;
        greenColor = readFloat(s) * 1.25f;
        blueColor = readFloat(s) * 1.25f;
        rimRedColor = readFloat(s) * 1.25f;
        rimGreenColor = readFloat(s) * 1.25f;
        rimBlueColor = readFloat(s) * 1.25f;
        for (int i = 0; i < defaultUpgradeLevels.length; i++)
            defaultUpgradeLevels[i] = readInt(s);

        manufacturerLogo = getUTF(s);
        brakeCaliper1 = getUTF(s);
        brakeCaliper2 = getUTF(s);
        nitroPosition = new Point(readInt(s), readInt(s));
        redCaliperColor = readFloat(s) * 1.25f;
        greenCaliperColor = readFloat(s) * 1.25f;
        blueCaliperColor = readFloat(s) * 1.25f;

        wheel1Name = getUTF(s);
        wheel2Name = getUTF(s);

        wheel1Scale = readFloat(s);
        wheel2Scale = readFloat(s);

        gearWait = readInt(s);

        engineSoundLow = readInt(s);
        engineSoundMid = readInt(s);
        engineSoundHigh = readInt(s);
        turboSound = readInt(s);
        bovSound = readInt(s);
        startSound = readInt(s);

        // Current upgrades start at the default levels.
        for (int i = 0; i < defaultUpgradeLevels.length; i++)
            carUpgrades[i] = defaultUpgradeLevels[i];

        // Must come before applyUpgrades, which uses wheelLength, and getMaxPower needs the
        // upgraded curve that applyUpgrades builds.
        dragCoefficient = this.airDragCoefficient * this.area;
        wheelLength = wheelD * (float) Math.PI;
        applyUpgrades();
        // e.g. a peak of 200000 W gives 1.1^1 * 3800 = 4180 RPM per second.
        rpmPowerUpTime = (float) (Math.pow(1.10f, getMaxPower() / 200000.0f) * 3800);
        // e.g. MAX_RPM 6999 gives about 4666 RPM per second.
        rpmPowerDownTime = getMAX_RPM() / 1.5f;

        // A stored gearWait of 0 takes a class default: class 0 gets 200, class 1 gets 250 and any
        // other class 150.
        if( gearWait == 0 ){
            if( carClass == 0 )
                gearWait = 200;
            else
            if( carClass == 1 )
                gearWait = 250;
            else
                gearWait = 150;
        }
    }

    // byte-swapped UTF-16 string with a two-byte length prefix
    private String getUTF(DataInputStream s) throws IOException {
        // Two-byte big-endian byte count, then UTF-16 units stored low byte first; each pair is
        // swapped into big-endian order before decoding. An odd count makes the last swap index
        // past the array and throws.
        int dataLength = (s.readByte() << 8) + (s.readByte() & 0xff);
        byte[] utfBytes = new byte[dataLength];
        s.read(utfBytes);
        byte tmp;
        for (int i = 0; i < utfBytes.length; i += 2) {
            tmp = utfBytes[i + 1];
            utfBytes[i + 1] = utfBytes[i];
            utfBytes[i] = tmp;
        }
        return new String(utfBytes, "unicode");
    }

    /**
     * Sets the draw scale and vertical frame offset for a player or opponent car, and replaces
     * zero gear ratios and a zero final drive with 1.0 so the divisions in the RPM and
     * acceleration formulas do not divide by zero.
     */
    public void createCar(boolean playerCar, boolean AI) {
        aiCar = AI;
        if (!playerCar) {
            scaleIndex = 0.8f;
        } else {
            scaleIndex = 1.0f;
        }
        if (playerCar) {
            frameY = 175;
        } else
            frameY = 85;

        int d = wheel1.y;
        try {
            // Reads the last character of wheel1Name as a digit and adds 53, e.g. "Wheel3" gives
            // 56; a non-digit lands in the catch, which adds 55.
            d += Math.max(Integer
                    .parseInt(getWheel1Name().charAt(getWheel1Name().length() - 1) + "") + 53, Integer
                    .parseInt(getWheel1Name().charAt(getWheel1Name().length() - 1) + "") + 53);
        } catch (Exception e) {
            e.printStackTrace();
            d += 55;
        }
        // The compound assignment truncates to int, e.g. an opponent with d = 76 gets 85 + 38 *
        // 0.8 = 115.
        frameY += (114 - d) * scaleIndex;

        for (int i = 0; i < transmissionNumbers.length; i++)
            if (transmissionNumbers[i] == 0)
                transmissionNumbers[i] = 1.0f;
        if (finalDrive == 0)
            finalDrive = 1.0f;
    }

    private float wheelLength;

    /**
     * Scans 1500 to MAX_RPM in 100 RPM steps and caches the peak. It first turns nitroOn off so
     * the nitro bonus is left out, which also ends a boost that is running.
     */
    public float getMaxPower() {
        if ( maxPower > 0 )
            return maxPower;
        nitroOn = false;
        maxPower = 0;
        for (float w = 1500; w <= MAX_RPM; w += 100) {
            if (getPower(w) > maxPower)
                maxPower = getPower(w);
        }
        return maxPower;
    }

    /**
     * Uses the two-argument getPower, with no drive penalty or throttle, and divides out
     * engineEfficiency to give the engine's own peak output.
     */
    public float getMaxPowerFlywheel() {
        float maxP = 0;
        for (float w = 1500; w <= MAX_RPM; w += 100) {
            if (getPower(w, getTorque(w)) > maxP)
                maxP = getPower(w, getTorque(w));
        }
        return maxP / engineEfficiency;
    }

    /**
     * Converts torque and RPM to watts using 2 * pi as 6.28, e.g. 300 at 5000 RPM gives 157000. It
     * applies the power multiplier, adds the nitro bonus in thousands when active, and scales
     * everything by engineEfficiency.
     */
    private float getPower(float w, float t) {
        return (1000.0f * (nitroOn ? getPowerBonus() : 0) + 1000.0f * ((t * w) / 60000.0f)
                * 6.28f * getPowerMultiplyer())
                * engineEfficiency;
    }

    public float getPowerMultiplyer() {
        return 1 + effects[0];
    }

    private float getWheelCondition() {
        return getGrip();
    }

    /**
     * e.g. weight 1200 with effects[3] = -0.1 gives 1080 + 75 = 1155.
     */
    public float getWeight() {
        return weight * (1 + effects[3]) + DRIVER_WEIGHT;
    }

    /**
     * With the default 3000 duration this equals effects[2]; halving the duration doubles the
     * bonus.
     */
    public float getPowerBonus() {
        return effects[2] * 3000 / nitroTime;
    }

    /**
     * Inverse of getPower's conversion, since 60 / 6.28 = 9.55414, with engineEfficiency divided
     * back out to get torque.
     */
    private float getMoment(float rpm, float power) {
        return 9.55414f / engineEfficiency * power / rpm;
    }

    /**
     * Drag plus rolling resistance at the current wheel speed, using the same formulas as
     * getAccelerationBonus.
     */
    public float getSupressPower() {
        float dragPower = dragCoefficient * 0.6f * (mWheelSpeed * mWheelSpeed * mWheelSpeed);
        dragPower /= 0.80f;
        float rollingResistance = getWeight() * 0.014f * 9.81f * mWheelSpeed;
        return dragPower + rollingResistance;
    }

    /**
     * Revs the engine freely with throttle open. While the limiter cutoff is active, RPM instead
     * falls by half of rpmPowerUpTime per second. Otherwise rpmInertia grows and RPM rises faster
     * the nearer the current power is to its peak.
     */
    public void powerUp(long elapsedTime) {
        totalTime += elapsedTime;
        // Share of peak power available at the current RPM, from 0 to 1 at full throttle.
        powerFactor = getPower(RPM) / getMaxPower();
        // Compares with the time before this step, so a cutoff in force when the step began still
        // applies.
        if (mFuelCutoffTime >= totalTime-elapsedTime) {
            setRPM(RPM - rpmPowerUpTime * 0.5f * elapsedTime / 1000f);
            return;
        }
        rpmInertia += rpmPowerUpTime * elapsedTime / 300f;
        if( rpmInertia > rpmPowerUpTime / 2.0f )
            rpmInertia = rpmPowerUpTime / 2.0f;
        setRPM(RPM + 2 * (rpmPowerUpTime * (1 + powerFactor * 1.7f) / 1.7f + rpmInertia) * elapsedTime / 1000f);

    }
    /**
     * e.g. rpmPowerDownTime 4666 with inertia at its floor of -2333 and a 100 ms step drops RPM by
     * (4666 + 2333) * 0.75 * 0.1, about 525, and never below 1500.
     */
    public void powerDown(long elapsedTime) {
        totalTime += elapsedTime;
        rpmInertia -= rpmPowerDownTime * elapsedTime / 500f;
        if( rpmInertia < -rpmPowerDownTime / 2.0f )
            rpmInertia = -rpmPowerDownTime / 2.0f;
        float newRpm = RPM - (rpmPowerDownTime - rpmInertia) * 0.75f * elapsedTime / 1000f;
        setRPM( newRpm < 1500 ? 1500 : newRpm );
    }
    float powerFactor;

    /**
     * The player launches from the first curve point.
     */
    private void setStartPowerPlayer() {
        setRPM(powerCurve[0].x);
    }

    private void setStartPowerAI() {
        // find best RPMs
        setRPM(getBestRPM4Start());
    }

    /**
     * For each curve point it estimates launch acceleration in gear 0. When wheel torque is below
     * the static grip torque, the acceleration is scaled down by that ratio. The RPM with the
     * highest result wins, and it stays 0 if no point gives a positive acceleration.
     */
    public int getBestRPM4Start() {
        int bestRPM = 0;
        float highestW = 0f;
        for (int i = 0; i < powerCurve.length; i++) {
            float w0 = powerCurve[i].x;
            float t0 = powerCurve[i].y;
            float totalPower = getPower(w0, t0);
            float gearF = finalDrive * transmissionNumbers[currentGear];
            float moment = getMoment(w0, totalPower) * 2 * gearF;
            float wh = getExpectedWheelAcceleration(w0, totalPower, 0);
            if (moment / gripValue < 1.0f) {
                wh *= moment / gripValue;
            }
            if (highestW < wh) {
                highestW = wh;
                bestRPM = (int) w0;
            }
        }
        return bestRPM;
    }

    /**
     * Scores the launch RPM against getBestRPM4Start. e.g. with best 4000, 4200 gives epsilon 800
     * and a perfect bonus, 4500 gives 500 and a good one, 5200 is late and 2800 gets none.
     */
    public int getStartBonus(){
        int bestRPM = getBestRPM4Start();
        int epsilon = 1000 - (int)Math.abs((RPM - bestRPM));
        if( epsilon < 0 ) {
            if( bestRPM < RPM )
                return NO_BONUS_LATE;
            return NO_BONUS;
        }
        if( epsilon > 700 ) {
            return PERFECT_BONUS;
        }
        return GOOD_BONUS;
    }

    public float getPower(){
        return getPower(RPM);
    }

    /**
     * Interpolates linearly between the two curve points around rpm, e.g. (2000, 200) and (4000,
     * 300) give 250 at 3000. Below the first point it returns the first point's torque, and above
     * the last it extrapolates the final segment. During a shift delay or fuel cutoff it returns
     * 0.
     */
    private float getTorque(float rpm) {
        if (waitingGear)
            return 0;
        if (totalTime < mFuelCutoffTime)
            return 0;

        float torque = 0;
        for (int i = 0; i < powerCurve.length; i++) {

            if (powerCurve[i].x <= rpm && i != powerCurve.length - 1)
                continue;

            if (i == 0)
                torque = powerCurve[0].y;
            else
                torque = (powerCurve[i].y - powerCurve[i - 1].y) * (rpm - powerCurve[i - 1].x)
                        / (powerCurve[i].x - powerCurve[i - 1].x) + powerCurve[i - 1].y;
            break;
        }

        return torque;
    }

    /**
     * Wheel power: drive penalty 0.18 for carAWD 0 and 0.15 otherwise, throttle capped at 1, e.g.
     * 157000 * 0.82 = 128740 at full throttle.
     */
    private float getPower(float rpm) {
        float drivePenalty = 0.18f;
        if (carAWD == 1)
            drivePenalty = 0.15f;
        else if (carAWD == 0)
            drivePenalty = 0.18f;
        else
            drivePenalty = 0.15f;

        float power = getPower(rpm, getTorque(rpm)) * (1 - drivePenalty) * Math.min(mThrottleAmount,1f);

        return power;
    }

    /**
     * Moves the car at its current speed with no physics update.
     */
    public void moveWithoutAcceleration(float dt) {
        carDistanceX += carSpeed * dt / 1000.0f;
    }

    /**
     * Transmission number at which launch wheel torque just reaches the static grip torque, with a
     * margin of 1.0001.
     */
    public float getIdealStartTransmission() {
        float maxRPM = getBestRPM4Start();
        float power = getPower(maxRPM);

        return gripValue * 1.0001f / finalDrive / getMoment(maxRPM, power) / 2f;
    }

    /**
     * One physics tick of dt milliseconds toward finish distance M. Wheel speed drives RPM through
     * the gear ratios, except under fuel cutoff, where the wheels slow freely. carSpeed ends each
     * tick equal to wheel speed.
     */
    public void move(float dt, int M) {
        raceTime += dt;
        totalTime += dt;
        float lastCarX = carDistanceX;
        carDistanceX += carSpeed * dt / 1000.0f;
        // Pro-rates the finishing tick, e.g. from 398 to 402 with M 400 and dt 20, only 10 is
        // added to raceTime.
        if (carDistanceX > M) {
            raceTime -= dt;
            raceTime += ((M - lastCarX) / (carDistanceX - lastCarX)) * dt;
        }
        if (time400m == 0 && carDistanceX >= 400)
            time400m = raceTime;

        // Finishes a pending shift once the delay has passed, otherwise keeps counting.
        if (waitingGear) {
            if (curGearWait >= gearWait)
                nextGear();
            else
                curGearWait += dt;
        }
        float dragPower = getDragPower();
        // Lift at speed reduces the load that causes rolling resistance.
        float rollingResistance = (getWeight()-getLift()) * 0.014f * 9.81f * mWheelSpeed;
        float acceleration = getExpectedWheelAcceleration(RPM, getPower(RPM) - dragPower - rollingResistance, currentGear);
        float slipCoef = getWheelspinCoef();
        // Normal drive applies when the limiter is not cutting and RPM is at most MAX_RPM, or
        // whenever speed is 5 mph or less.
        if ((totalTime >= mFuelCutoffTime && RPM <= MAX_RPM) || getSpeedInMPH() <= 5) {
            // Wheelspin lowers the share of acceleration that reaches the road.
            mWheelSpeed += acceleration * dt / 1000.0f * (1 - slipCoef);
            // Wheel revolutions per second times 60 times the overall ratio gives engine RPM.
            float newRPM = mWheelSpeed * transmissionNumbers[currentGear] * getFinalDrive() * 60 / wheelLength;

            // When the road pulls RPM down, the drop rate is clamped to 3000 to 5000 per second
            // and then scaled. Spinning wheels fall slowest, and gears above first or a redline
            // hit fall fastest.
            if (newRPM < RPM) {
                if (isSpining)
                    newRPM = RPM - Math.min(Math.max(RPM - newRPM, 3000), 5000) * dt / 1000.0f * (float) Math.pow(slipCoef + 1, 1.5) / 4;
                else if( RPM >= MAX_RPM || currentGear > 0 )
                    newRPM = RPM - Math.min(Math.max(RPM - newRPM, 3000), 5000) * dt / 1000.0f * (float) Math.pow(1 - slipCoef, 3) * 1.5f;
                else
                    newRPM = RPM - Math.min(Math.max(RPM - newRPM, 3000), 5000) * dt / 1000.0f * (float) Math.pow(1 - slipCoef, 3) / 4;
            }
            // During a shift delay, RPM falls at 1.5 times the power-down rate instead.
            if (waitingGear)
                newRPM = RPM - rpmPowerDownTime * 1.5f * dt / 1000f;
            setRPM(newRPM);
        } else {
            // Under cutoff the wheels decelerate at a tenth of peak power over weight, and wheel
            // speed is floored at 0.
            acceleration = getExpectedDeceleration(RPM, -getMaxPower() / 10.0f);
            mWheelSpeed += acceleration * dt / 1000.0f;

            if (mWheelSpeed < 0)
                mWheelSpeed = 0;
            float newRPM = mWheelSpeed * transmissionNumbers[currentGear] * getFinalDrive() * 60 / wheelLength;
            setRPM(newRPM);
        }

        // This local shadows the field and holds the top wheel speed reachable in the current
        // gear.
        float maxWheelSpeed = this.maxWheelSpeed / transmissionNumbers[currentGear] / getFinalDrive();
        // AI shift choice: shift right away at top speed for the gear or within 10 RPM of MAX_RPM,
        // otherwise when the next gear would pull at least as hard.
        if (aiCar && !isRpmTestCar) {
            if (mWheelSpeed < maxWheelSpeed && !(RPM >= MAX_RPM - 10)) {
                if (currentGear < transmissionNumbers.length - 1) {
                    float currentGearNumber = transmissionNumbers[currentGear];
                    float nextGearNumber = transmissionNumbers[currentGear + 1];
                    float rpmAfterGearUp = (RPM * nextGearNumber / currentGearNumber);

                    float accelerationAfterGearUp = getExpectedWheelAcceleration(rpmAfterGearUp, getPower(rpmAfterGearUp) - dragPower
                            - rollingResistance, currentGear + 1);
                    // When slip exceeds 2%, the next gear's acceleration is scaled by its grip
                    // margin before it is compared with the current effective acceleration.
                    if (slipCoef > 0.02f) {
                        float fDrive = getFinalDrive() * transmissionNumbers[currentGear + 1];
                        float moment = getMoment(rpmAfterGearUp, getPower(RPM));
                        float afterReduction = moment * 2 * fDrive / wheelD;
                        float wheelGripV = getGripValue() / afterReduction;
                        float wheelGripA = wheelGripV * accelerationAfterGearUp;
                        float currentWheelAcceleration = acceleration * (1 - slipCoef);
                        if (wheelGripA >= currentWheelAcceleration)
                            nextGear();
                    } else {
                        if (accelerationAfterGearUp >= acceleration) {
                            nextGear();
                        }
                    }
                }
            } else {
                nextGear();
            }
            // Fires nitro when the bonus at the current throttle is at least 0.85, nitro is
            // unused, no shift is pending and grip covers most of the extra power.
            if( getPowerBonus() * Math.min(mThrottleAmount,1) >= 0.85f && isNitroAvailable() && !waitingGear && getGripCoef() / getPowerBonus() > 0.85f){
                useNitro();
            }
            // The second-gear request retries every tick, but useNitro does nothing after the
            // first use.
            if( useNitroInSecond){
                if( currentGear >= 1 ){
                    useNitro();
                }
            }
        }

        float newCarSpeed = mWheelSpeed;
        carSpeed = carSpeed + (newCarSpeed - carSpeed);
        isSpining = false;
        // Grip below 95% marks the car as spinning; otherwise a reduced throttle is restored to
        // full unless a shift is pending.
        if (1 - slipCoef < 0.95f)
            isSpining = true;
        else if( mThrottleAmount < 1f && !waitingGear )            {
            mThrottleAmount = 1;
        }

        if (carSpeed > maxSpeed)
            maxSpeed = carSpeed;

        if (Float.isNaN(from0to60Time) && carSpeed > SPEED_60_MPH){
            from0to60Time = raceTime;
        }

        if (Float.isNaN(from0to100Time) && carSpeed > SPEED_100_MPH){
            from0to100Time = raceTime;
        }

        // Nitro switches off once nitroUsed reaches nitroTime.
        if (nitroOn) {
            nitroUsed += dt;
            if (nitroUsed >= nitroTime)
                nitroOn = false;
        }

        // Speed change over dt milliseconds gives acceleration in m/s², which countAngle reads.
        mAccelerationMeasured = (carSpeed - mLastMeasuredspeed) / dt * 1000;
        mLastMeasuredspeed = carSpeed;

        //angle
        countAngle(dt);
    }

    /**
     * Uses carSpeed and skips the 0.8 divisor used by the other drag estimates.
     */
    private float getDragPower() {
        float dragPower = 0.6f * dragCoefficient * (carSpeed * carSpeed * carSpeed);
        return dragPower;
    }
    private float mThrottleAmount = 1.0f;

    /**
     * e.g. at 40 m/s, 1600 * 0.096 / 9.81 is about 15.7.
     */
    private float getLift() {
        return carSpeed * carSpeed * 0.096f / 9.81f;
    }

    /**
     * 0 when grip covers wheel torque, e.g. a grip coefficient of 0.8 gives 0.2 wheelspin.
     */
    private float getWheelspinCoef(){
        return Math.max(0, 1 - getGripCoef());
    }

    /**
     * Ratio of live grip torque to the torque reaching the wheels in the current gear, with values
     * above 1 meaning spare grip; zero or negative power returns 1.
     */
    public float getGripCoef() {
        float power = getPower(RPM);
        if( power <= 0 )
            return 1;
        float F = getFinalDrive() * transmissionNumbers[currentGear];
        float moment = getMoment(RPM, power);
        float afterReduction = moment * 2 * F;

        float wheelGripCoef = getGripValue() / afterReduction;
        return wheelGripCoef;
    }

    private float mWheelSpinMeasured;

    /**
     * Updates body pitch from the measured acceleration. The weight-transfer push is opposed by a
     * restoring term from weight and lift, and the net torque builds up with a limited rise rate.
     * angle follows it within per-tick move limits, and angleChange eases toward the rear load
     * share.
     */
    public void countAngle(float dt) {

        float dP = getWeight() * mAccelerationMeasured * 0.4f * (1 - getWheelspinCoef());
        float lift = (getWeight() + getLift()) * 9.81f * 2.25f;
        // Near level and below the restoring force, the restoring term is softened so small pitch
        // builds more easily.
        if( angle < 3 && dP < lift )
            lift /= 1.3f;

        float torque = dP - lift;

        // Rises by at most 20000 per second, but Math.min lets any drop apply in full at once.
        mRotationTorque += Math.min(20000 * dt / 1000.0f , torque - mRotationTorque);

        // At most 1, and below 0.5 when dP is negative; angleChange approaches it over about 300
        // ms and is clamped to [0, 1].
        float distRatio = Math.min(dP / lift / 1.5f, 0.50f) + 0.50f;
        angleChange += (distRatio - angleChange) * dt / 300.0f;
        if( angleChange > 1 )
            angleChange = 1;
        if( angleChange < 0 )
            angleChange = 0;
        float oldAngle = angle;
        mFrontGoingDown = mRotationTorque < -lift / 3.0f * 2;

        mKeepAngle = false;
            float newAngle = angle + mRotationTorque * dt / 1000 / 20;
            float maxUp = 10;
            float maxDown = 15;
            // At launch with near-full throttle the move limits loosen so pitch can change faster.
            if( angle < 3 && mThrottleAmount > 0.9f ){
                maxUp = 40;
                maxDown = 60;
            }
            // Limits the move per tick, e.g. dt 30 with maxUp 10 allows at most 3 degrees up.
            float maxUpMove = dt / maxUp;
            float maxDownMove = -dt / maxDown;
            float moveDelta = newAngle - angle;
            if( moveDelta > maxUpMove )
                moveDelta = maxUpMove;
            if( moveDelta < maxDownMove )
                moveDelta = maxDownMove;
            angle += moveDelta;

        if (MAX_ANGLE < angle)
            angle = MAX_ANGLE;

        // Pitch never goes below 0.
        if (angle < 0)
            angle = 0;
    }

    // share of the car's weight resting on the rear axle
    private float angleChange = 0.5f;

    /**
     * carAWD 0 adds up to half from each axle, e.g. angleChange 0.7 gives 0.5 + 0.3 = 0.8. carAWD
     * 1 uses the front share and any other value the rear share.
     */
    private float getWeightOnDrivenWheels(){
        if( carAWD == 0 )
            return Math.min(angleChange, 0.5f) + Math.min(1-angleChange, 0.5f);
        else if( carAWD == 1 )
            return 1 - angleChange;
        else
            return angleChange;
    }

    /**
     * Debug line with power in thousands, torque, RPM, wheelspin, measured acceleration and
     * angleChange.
     */
    public String getPhysicsInfo() {
        return "P/T: "
                + String.format("%4d", (int) (getPower(RPM) / 1000.0f))
                + "/"
                + String.format("%4d", (int) (getTorque(RPM)))
                + "@"
                + (int) RPM
                + ", WS: "
                + String.format("%.2f", getWheelspinCoef())
                + ", A: "
                + (int) mAccelerationMeasured
                + ", B: "
                + String.format("%.2f", angleChange)
                ;
    }

    /**
     * For every gear but the top, scans RPM down from MAX_RPM in steps of 10 and compares this
     * gear's acceleration with the next gear's. Columns 3 and 0 hold the highest and lowest RPM of
     * the first run where the next gear is within 10%, and columns 2 and 1 do the same within 5%.
     * Drag uses the wheel speed at call time. A gear with no 10% match gets fixed points just
     * below MAX_RPM.
     */
    public void calculateShiftPoints(){
        mShiftPoints = new int[transmissionNumbers.length][4];
        float w0 = mWheelSpeed;
        float dragPower = dragCoefficient * 0.6f * (w0 * w0 * w0);
        dragPower /= 0.80f;
        float rollingResistance = getWeight() * 0.014f * 9.81f * w0;
        int c = 0;
        int c2 = 0;
        float maxTorque = 0f;
        for( int w = (int)MAX_RPM; w > 0; w -= 10 )
            maxTorque = Math.max(maxTorque, getTorque( w ));
        for( int gear = 0; gear < transmissionNumbers.length - 1; gear++ ){
            c = 0;
            c2 = 0;
            for( int w = (int)MAX_RPM; w > 0; w -= 10 ){
                float currentP = getPower(w) - dragPower - rollingResistance;
                float currentAcc = getExpectedWheelAcceleration( w, currentP, gear );
                // Truncated to a whole RPM before it is evaluated.
                float afterRPM = (int) (w/transmissionNumbers[gear]*transmissionNumbers[gear+1]);
                float afterAcc = getExpectedWheelAcceleration( afterRPM, getPower(afterRPM) - dragPower - rollingResistance, gear + 1 );
                // Extends the run while it holds; the first miss after a match closes it, so
                // column 0 stays at the run's lowest RPM.
                if( c == 0 && 1.1f * afterAcc >= currentAcc ){
                        if( mShiftPoints[gear][3] == 0 )
                            mShiftPoints[gear][3] = w;
                    mShiftPoints[gear][0] = w;
                } else
                    if( mShiftPoints[gear][3] != 0 )
                        c = 1;
                if( c2 == 0 && afterAcc * 1.05f >= currentAcc ){
                    if( mShiftPoints[gear][2] == 0 )
                        mShiftPoints[gear][2] = w;
                    mShiftPoints[gear][1] = w;
                } else
                    if( mShiftPoints[gear][2] != 0 )
                        c2 = 1;
            }
            if( mShiftPoints[gear][3] == 0 ){
                mShiftPoints[gear][3] = (int) MAX_RPM;
                mShiftPoints[gear][2] = (int) MAX_RPM;
                mShiftPoints[gear][1] = (int) MAX_RPM - 100;
                mShiftPoints[gear][0] = (int) MAX_RPM - 300;
            }
        }
    }

    private float mLastMeasuredspeed;
    public float prevAccel = 0;
    public float prevdSpeed = 0;

    public boolean isNitroOn() {
        return nitroOn;
    }

    public boolean isSpining() {
        return isSpining;
    }

    /**
     * Deceleration is the given (negative) power divided by weight.
     */
    private float getExpectedDeceleration(float rpm, float power) {
        return power / getWeight();
    }

    /**
     * e.g. 6000 RPM with gear 3.0 and final drive 4.0 turns the wheel at 500 RPM; with a 2 m
     * circumference that is 16.67 m/s, so 100000 W on 1200 kg gives 5 m/s².
     */
    private float getExpectedWheelAcceleration(float rpm, float power, int gear) {
        // power divided by the wheel's linear speed gives the driving force
        return power
                / (rpm / transmissionNumbers[gear] / finalDrive / 60.0f * wheelLength)
                / getWeight();
    }

    public boolean canGearUp() {
        return currentGear < transmissionNumbers.length - 1;
    }

    /**
     * Shifting takes two calls: while curGearWait is below gearWait it only flags waitingGear, and
     * move counts the delay and calls again. In the top gear the wait resets but the gear stays
     * the same.
     */
    public void nextGear() {
        if( curGearWait < gearWait){
            waitingGear = true;
        } else {
            waitingGear = false;
            curGearWait = 0;
            if (currentGear < transmissionNumbers.length - 1) {
                float currentGearNumber = transmissionNumbers[currentGear];
                currentGear++;
                float nextGearNumber = transmissionNumbers[currentGear];
                goingDown = true;
                hitRedline = false;
            }
        }
    }

    /**
     * Downshifts at once, with no shift delay.
     */
    public void previousGear() {
        if (currentGear > 0) {
            float currentGearNumber = transmissionNumbers[currentGear];
            currentGear--;
            float nextGearNumber = transmissionNumbers[currentGear];
            goingDown = true;
        }
    }

    /**
     * Drops the fractional part of the accumulated race time.
     */
    public void updateRaceTime(){
        raceTime = (int)raceTime;
    }

    public int getRaceTime() {
        // The 0.1 offset absorbs float error, e.g. 11999.95 reports 12000.
        return (int)(raceTime + 0.1f);
    }

    public void setRaceTime(float raceTime) {
        this.raceTime = raceTime;
    }

    public float getFrom0to100Time() {
        return from0to100Time;
    }

    public void setFrom0to100Time(float from0to100Time) {
        this.from0to100Time = from0to100Time;
    }

    public float getFrom0to60Time() {
        return from0to60Time;
    }

    public void setFrom0to60Time(float from0to60Time) {
        this.from0to60Time = from0to60Time;
    }

    public float getMaxRPM() {
        return powerCurve[powerCurve.length - 1].x;
    }

    /**
     * Converts m/s to mph, counting 1600 m to a mile.
     */
    public float getMaxSpeed() {
        return maxSpeed * 3600 / 1600;
    }

    public float getSpeedInMPH() {
        return carSpeed * 3600 / 1600;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String s) {
        carName = s;
    }

    public String getWheel1Name() {
        return wheel1Name;
    }

    public float getWheel1Scale() {
        return wheel1Scale;
    }

    public float getWheel2Scale() {
        return wheel2Scale;
    }

    public Point getDisk1() {
        return disk1;
    }

    public void setDisk1(Point disk1) {
        this.disk1 = disk1;
    }

    public Point getDisk2() {
        return disk2;
    }

    public void setDisk2(Point disk2) {
        this.disk2 = disk2;
    }

    /**
     * Upper price threshold of a level, e.g. level 2 gives 100000.
     */
    public static int getCarLevelMaxPrice(int carLevel){
        return carLevels[carLevel+1];
    }

    /**
     * A price of 0 or below stays at level 0.
     */
    public static int getCarLevel( int price ){
        int level = 0;
        for( int i = 0; i < carLevels.length && price > carLevels[i]; i++)
            level = i;
        return level;
    }

    public int getCarLevelMaxPrice(){
        return getCarLevelMaxPrice(getCarLevel());
    }

    /**
     * Same rule as the static version, applied to the price including paid upgrades.
     */
    public int getCarLevel(){
        int carPrice = getCarTotalPrice();
        int level = 0;
        for( int i = 0; i < carLevels.length && carPrice > carLevels[i]; i++)
            level = i;
        return level;
    }

    /**
     * Adds the respect price of every level from 0 up to the fitted level of each upgrade, default
     * levels included, to the base price.
     */
    public int getCarRespectPrice(){
        int carTotalPrice = 0;
        int u = 0;
        for( int c : carUpgrades ){
            int i=0;
            for( i = 0; i <= c; i++ ){
                carTotalPrice += Upgrade.getRespectPrice( price, u, i );
            }
            u++;
        }
        return carTotalPrice + price;
    }

    /**
     * Unlike the respect price, only levels above each slot's default level are charged.
     */
    public int getCarTotalPrice(){
        int carTotalPrice = 0;
        int u = 0;
        for( int c : carUpgrades ){
            int i=0;
            for( i = 0; i <= c; i++ ){
                if( defaultUpgradeLevels[u] < i )
                    carTotalPrice += Upgrade.getPrice( price, u, i );
            }
            u++;
        }
        return carTotalPrice + price;
    }

    public int getPrice() {
        return price;
    }

    public int getPriceRp() {
        return priceRP;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String s) {
        description = s;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getTime400m() {
        return time400m;
    }

    /**
     * Writes time400m, the field getTime400m returns.
     */
    public void setTime250m(float time400m) {
        this.time400m = time400m;
    }

    public float getScreenX() {
        return screenX;
    }

    public void setScreenX(float screenX) {
        this.screenX = screenX;
    }

    /**
     * Transmission number that would put this wheel speed at MAX_RPM / 1.04; engineRPM here uses
     * the final drive alone.
     */
    public float getTransmissionDriveCorrespondingToSpeed(){
        float engineRPM = (float) ((double) mWheelSpeed / ((double) wheelD * Math.PI) * (double) finalDrive * 60.0);
        float ratio = MAX_RPM / engineRPM / 1.04f;
        return ratio;
    }

    public float getCarSpeed() {
        return carSpeed;
    }

    public int getCurrentGear() {
        return currentGear;
    }

    public float getRPM() {
        return RPM;
    }

    /**
     * Floors RPM at 800. On going past MAX_RPM with no cutoff active, it cuts fuel for 10 to 14
     * time units and pulls RPM back below the limit if it was under before. It then caps RPM just
     * under the next round thousand, e.g. MAX_RPM 6999 caps at 7999. While a cutoff is already
     * active, values above MAX_RPM are stored as given.
     */
    public void setRPM( float RPM ){
        if (RPM < 800)
            RPM = 800;
        if (RPM > MAX_RPM) {
            if (mFuelCutoffTime < totalTime) {
                mFuelCutoffTime = totalTime + 10 + (totalTime % 5);
                if( this.RPM <= MAX_RPM )
                    RPM = MAX_RPM - 30 - (totalTime % 20);
                float maxRPM = MAX_RPM + 1000;
                if( maxRPM % 1000 > 500 )
                    maxRPM += 1000;
                maxRPM -= maxRPM % 1000;
                if( RPM >= maxRPM )
                    RPM = maxRPM - 1;
                if( raceTime > 0 )
                    hitRedline = true;
            }
        }
        this.RPM = RPM;
    }

    public float getMAX_RPM() {
        return MAX_RPM;
    }

    public void setMAX_RPM(float MAX_RPM) {
        this.MAX_RPM = MAX_RPM;
    }

    /**
     * Live grip torque: weight less lift, times the share of weight on the driven wheels from
     * angleChange.
     */
    public float getGripValue(){
        return getGrip() * 9.81f * (getWeight() - getLift()) * getWeightOnDrivenWheels() * wheelD;
    }

    @Override
    public int compareTo(Object anotherCar){
        // Orders cars by ascending base price.
        return new Integer(price).compareTo(new Integer(((Car)anotherCar).price));
    }
    public float getFinalDrive() {
        return finalDrive;
    }

    public void setFinalDrive(float finalDrive) {
        this.finalDrive = finalDrive;
    }

    public float[] getTransmissionNumbers() {
        return transmissionNumbers;
    }

    public void setTransmissionNumbers(float[] transmissionNumbers) {
        // Stores the array itself, so later writes to it change this car's gears.
        this.transmissionNumbers = transmissionNumbers;
    }

    public int getNitroDuration(){
        return nitroTime;
    }

    public void setNitroDuration( int duration ){
        nitroTime = duration;
    }

    public float getRedColor() {
        return redColor;
    }

    public void setRedColor(float redColor) {
        this.redColor = redColor;
    }

    public float getGreenColor() {
        return greenColor;
    }

    public void setGreenColor(float greenColor) {
        this.greenColor = greenColor;
    }

    public float getBlueColor() {
        return blueColor;
    }

    public void setBlueColor(float blueColor) {
        this.blueColor = blueColor;
    }

    public float getRimRedColor() {
        return rimRedColor;
    }

    public void setRimRedColor(float rimRedColor) {
        this.rimRedColor = rimRedColor;
    }

    public float getRimGreenColor() {
        return rimGreenColor;
    }

    public void setRimGreenColor(float rimGreenColor) {
        this.rimGreenColor = rimGreenColor;
    }

    public float getRimBlueColor() {
        return rimBlueColor;
    }

    public void setRimBlueColor(float rimBlueColor) {
        this.rimBlueColor = rimBlueColor;
    }

    public void setRGB(float r, float g, float b){
        redColor = r;
        greenColor = g;
        blueColor = b;
    }

    public void setRimRGB(float r, float g, float b){
        rimRedColor = r;
        rimGreenColor = g;
        rimBlueColor = b;
    }

    public boolean isNitroAvailable() {
        return nitroAvailable;
    }

    public void setNitroAvailable(boolean nitroAvailable) {
        this.nitroAvailable = nitroAvailable;
    }

    /**
     * One shot per car: later calls return false until setNitroAvailable(true), and move ends the
     * boost after nitroTime.
     */
    public boolean useNitro(){
        if(!nitroAvailable)
            return false;
        nitroAvailable = false;
        nitroUsed = 0;
        nitroOn = true;
        return true;
    }

    public int getDrive(){
        return carAWD;
    }

    public Point[] getPowerCurve(){
        return powerCurve;
    }

    public float getCarDistanceX() {
        return carDistanceX;
    }

    public String getManufacturerLogo() {
        return manufacturerLogo;
    }

    public void setManufacturerLogo(String manufacturerLogo) {
        this.manufacturerLogo = manufacturerLogo;
    }

    /**
     * RP price times 25, truncated to int.
     */
    public int getDiscount() {
        return (int) (getPriceRp() * RP_TO_DISCOUNT);
    }

}

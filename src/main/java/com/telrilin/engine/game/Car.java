/*
 * Models one drag-racing car: its specification, its physics during a race, how it is drawn, and
 * its price. getCar builds a car from a binary record through loadCarData. applyUpgrades then
 * folds the upgrade levels into the effects array, a scaled power curve and the cached grip and
 * power values. createCar must run before any drawing call, because it registers the textures and
 * layered sprites whose names setCarPosition, hideCar and setWheelSpinSmoke look up later. In a
 * race the caller advances the car with move, or with stop, powerUp or powerDown, in millisecond
 * steps. These steps share RPM, mWheelSpeed, carSpeed, currentGear, totalTime and mFuelCutoffTime,
 * and setRPM starts the rev-limit cut that getTorque honours.
 */
package com.telrilin.engine.game;

import android.util.Log;

import cm.common.gdx.app.App;
import cm.common.util.CalcUtils;
import cm.common.util.impl.MixedInt;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.ITexture;
import cm.graphics.Point;
import cm.graphics.SSprite;

import com.badlogic.gdx.utils.Disposable;
import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.engine.AnimationHandler;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.CarsConstant;
import com.telrilin.utils.SkinManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Ordered by base price only, through compareTo. The Disposable hook is empty; engine resources
 * are released through freeCarTextureAndSprite instead.
 */
public class Car implements Comparable, Disposable {
    /**
     * Result codes shared by getStartBonus and getAccelerationBonus. NO_BONUS_LATE means the
     * driver acted after the ideal moment, and NO_BONUS means too early or too far away.
     */
    public static final int GOOD_BONUS = 1;
    public static final int NO_BONUS = 0;
    public static final int NO_BONUS_LATE = -1;
    public static final int PERFECT_BONUS = 2;
    /**
     * Added to the scaled body weight in getWeight, so every force-to-acceleration division also
     * includes the driver.
     */
    public static final float DRIVER_WEIGHT = 75;
    /**
     * Expressed in carSpeed units: 26.666666 × 3600 / 1600 = 60, the same conversion getSpeedInMPH
     * uses. move records from0to60Time the first time carSpeed passes it.
     */
    private static final float SPEED_60_MPH = 26.666666f;
    private static final float SPEED_100_MPH = 44.444443f;
    /**
     * Ascending price thresholds for the car level. getCarLevel returns the last index whose
     * threshold is below the price. For a price of 60000, indexes 0 to 2 are below it and 100000
     * is not, so the level is 2 and getCarLevelMaxPrice(2) returns 100000.
     */
    public static final MixedInt[] carLevels = MixedInt.asArray(0, 25000,
            50000, 100000, 200000, 360000, 700000, 1300000, 2500000, 4200000,
            9999999);
    public static final MixedInt PRICE_TO_RP = new MixedInt(50);
    public static final MixedInt PRICE_TO_RP_ONLY = new MixedInt(32);
    /**
     * Multiplier from the RP price to the discount in getDiscount. For example, an RP price of 40
     * gives a discount of 1000.
     */
    public static final MixedInt RP_TO_DISCOUNT = new MixedInt(25);
    /**
     * Drive-layout factors applied to the static gripValue in applyUpgrades: carAWD 0 uses 1.0,
     * carAWD 1 uses the 0.55 factor and any other value uses the 0.7 factor. FULL_WHEELS_KOEF also
     * caps weightDistCoef in countAngle.
     */
    public static final float FRONT_WHEELS_KOEF = 0.55f;
    public static final float BACK_WHEELS_KOEF = 0.7f;
    public static final float FULL_WHEELS_KOEF = 1.0f;
    private static MixedInt[] premiumCars = MixedInt.asArray(45, 7, 52, 60, 42,
            61, 40, 16, 17, 57, 25, 27, 56, 29);
    /**
     * Car types whose getDiscount equals the whole base price, so getFullPrice returns 0 for them.
     */
    private static MixedInt[] premiumOnlyCars = MixedInt.asArray(64, 69, 70);
    /**
     * Sound identifiers read from the car record and copied by copy; this class only stores them.
     */
    public int startSound, engineSoundLow, engineSoundMid, engineSoundHigh;
    public int turboSound, bovSound;
    private int type;
    private String description;
    private String carName;
    private float redColor = 1.0f;
    private float blueColor = 1.0f;
    private float greenColor = 1.0f;
    private float redCaliperColor, greenCaliperColor, blueCaliperColor;
    private float rimRedColor = 1.0f;
    private float rimBlueColor = 1.0f;
    private float rimGreenColor = 1.0f;
    /**
     * Defaults here are overwritten by loadCarData. engineEfficiency scales every power figure,
     * and getMoment divides by it again to recover crank torque.
     */
    private float engineEfficiency = 0.8f;
    private float tiresEfficiency = 1.2f;
    /**
     * Set in loadCarData as airDragCoefficient × area, and used cubed with speed in getDragPower,
     * getSupressPower and the shift calculations.
     */
    private float dragCoefficient = 0.5f;
    private float airDragCoefficient, area;
    /**
     * Circumference (wheelD × π), derived in loadCarData. It converts between wheel revolutions
     * and metres in every RPM and speed formula.
     */
    private float wheelLength;
    private float wheelD;
    /**
     * One level per upgrade slot. carUpgrades holds the current levels and starts as a copy of the
     * defaults. getCarTotalPrice charges only levels above the default.
     */
    private int[] defaultUpgradeLevels = new int[6];
    private int[] carUpgrades = new int[6];
    /**
     * Summed upgrade effects: index 0 scales power, 1 stretches the power curve's RPM axis, 2 is
     * the nitro bonus, 3 scales weight and 4 adds grip. applyUpgrades rebuilds this array from
     * zero each time.
     */
    private float[] effects = new float[5];
    /**
     * Static launch grip from applyUpgrades, with no lift or weight transfer. Only
     * getBestRPM4Start and getIdealStartTransmission use it; the race step uses the live
     * getGripValue.
     */
    private float gripValue = 0.0F;
    /**
     * Race clock in milliseconds, advanced only by move and read rounded through getRaceTime for
     * action timestamps.
     */
    private float raceTime = 0.0F;
    private float maxSpeed = 0.0F;
    /**
     * NaN marks "not reached yet". move fills each value once, when carSpeed first passes the
     * matching speed constant.
     */
    private float from0to60Time = Float.NaN;
    private float from0to100Time = Float.NaN;
    /**
     * Zero marks "not reached". move stores raceTime the first time carDistanceX reaches 400.
     */
    private float time400m = 0.0F;
    /**
     * Wheel surface speed at the top of the power curve before any gearing. move divides it by the
     * current gear and final drive ratios to get that gear's speed limit.
     */
    private float maxWheelSpeed = 0.0F;
    private float finalDrive;
    private float[] transmissionNumbers;
    private String carSpriteName = null;

    /**
     * Ignition-cut deadline on the totalTime clock. Until totalTime passes it, getTorque returns
     * 0, and setRPM moves it forward when RPM exceeds MAX_RPM.
     */
    private long mFuelCutoffTime;
    private boolean wasCutOff;
    /**
     * True while an upshift is pending: getTorque returns 0 and move counts curGearWait until
     * nextGear can complete.
     */
    public boolean waitingGear;
    private boolean isSpining = false;

    /**
     * Points of (rpm, torque) in ascending rpm order, which getTorque's interpolation relies on.
     * defaultPowerCurve is the loaded curve, and powerCurve is its upgraded copy built by
     * applyUpgrades.
     */
    private Point[] powerCurve;
    private Point[] defaultPowerCurve;
    /**
     * One below the last powerCurve rpm and set by applyUpgrades. setRPM treats it as the limiter,
     * and the RPM scans run up to it.
     */
    private float MAX_RPM;

    /**
     * Sprite scale and placement base: createCar sets 1.0 with frameY starting at 175 in a race,
     * and 0.8 with frameY starting at 85 otherwise. frameX and frameY then anchor every sprite
     * position.
     */
    float scaleIndex = 1.0f;
    int frameY = 0;
    int frameX = 300;
    float screenX = 0.0F;

    /**
     * Counter used both to name smoke sprites in createCar and as the ring index of the next puff
     * in setWheelSpinSmoke. A negative mSmokeLevel turns smoke off.
     */
    private int mSmokeSpriteId;
    private int mSmokeLevel = 0;
    private float mTireTemp;

    private long smokeTime;

    private int currentGear = 0;
    private float mWheelSpeed = 0F;
    private boolean noImageRace = false;

    /**
     * Engine speed. It should be written only through setRPM, which applies the 800 floor and the
     * limiter cut.
     */
    private float RPM;
    private float carSpeed = 0.0f;
    /**
     * Distance travelled in metres, which move compares against the race distance and the 400 m
     * mark.
     */
    public float carDistanceX = 0.0f;
    private boolean aiCar = false;
    private final MixedInt price = new MixedInt();
    private final MixedInt priceRP = new MixedInt();
    /**
     * One slot per chip type. getVipChipsPriceType uses the first slot with a positive value as
     * the car's chip price.
     */
    private final MixedInt[] priceVipChips = new MixedInt[ChipsUtils.VipChipsCount];

    public Point wheel1;
    private String wheel1Name = "Wheel1";
    private String wheel2Name;

    public Point wheel2;
    private float wheel1Scale = 1.0f;
    private float wheel2Scale = 1.0f;

    public Point disk1;
    public Point disk2;
    public Point disk3;

    private String manufacturerLogo;
    private String brakeCaliper1;
    private String brakeCaliper2;

    /**
     * Milliseconds that PERFECT keeps being returned after the shift point has passed.
     * getAccelerationBonus spends this budget through shownPerfectBonus.
     */
    private final int BONUS_SHOW_MIN_TIME = 450;//ms
    private long shownPerfectBonus = BONUS_SHOW_MIN_TIME;
    private boolean nitroOn = false;
    /**
     * Nitro is single-use: useNitro clears nitroAvailable, and nitroUsed counts milliseconds of
     * burn until it reaches nitroTime.
     */
    private boolean nitroAvailable = true;
    private long nitroUsed = 0L;
    private int nitroTime = 3000; // ms

    private Point nitroPosition;

    /**
     * Engine rev rates in rpm per second: RPM_SPEED_UP grows with peak power and RPM_SPEED_DOWN is
     * MAX_RPM / 1.5. Both are set in loadCarData and copied by copy.
     */
    private float RPM_SPEED_UP;
    private float RPM_SPEED_DOWN;

    /**
     * Fixed pool of smoke sprites reused in ring order. Their names and the lifetime of each puff,
     * in milliseconds, live in the two parallel arrays.
     */
    private final int MAX_SMOKE_SPRITES = 5;
    private String mSmokeSpriteName = "smoke";
    private String[] mSmokeSpriteNameArray = new String[MAX_SMOKE_SPRITES];
    private int[] mSmokeSpriteLifetime = new int[MAX_SMOKE_SPRITES];
    private String mWheelSpriteName;
    /**
     * Speed from the previous move step, used to derive mAccelerationMeasured in m/s², which
     * drives body pitch, disk spin and the debug string.
     */
    private float mLastMeasuredspeed;
    private float mAccelerationMeasured;
    private float mWheelSpinMeasured;
    /**
     * Divides the grip upgrade effect in getGrip, so lower pressure gives more grip from
     * effects[4].
     */
    private float mTirePressure = 1.0f; // Bar
    private float mLastScreenX;
    private long mLastSmokeSpriteTime;
    public boolean eventRace = false;
    /**
     * Shift delay in milliseconds, with a class-based default when the record holds 0. curGearWait
     * accumulates while waitingGear is set.
     */
    private int gearWait;
    private int curGearWait;
    private String carSpriteNitroName;
    private String carSpriteDisk1Name, carSpriteDisk2Name, carSpriteDisk3Name;
    private String carSpriteShadowName;
    private String carSpriteWheel1Name, carSpriteWheel2Name;
    private String carSpriteDetailsName;
    private String nitro = "nitro";

    private boolean availableInShop;
    private String skinName = null;

    private String carBodyName = null;
    private transient ITexture carTextureDisk = null;
    private transient ITexture carTextureDiskBlur = null;
    private int trackID;

    public int carAWD, carClass;

    public boolean santaMode = false;
    transient ISprite police_light;
    transient ISprite police_light_blue;
    transient ISprite police_light_red;
    /**
     * Police light offset and flash state. createCar replaces the offset for some types and scales
     * it, and setCarPosition ping-pongs flashLightCounter between 0 and 1.
     */
    float policeLightX = -43;
    float policeLightY = -68;
    float flashLightCounter = 0.5f;
    boolean policeLightSwitch = true;
    final public float MAX_ANGLE = 45; //degrees
    final public float MIN_ANGLE = -5; //degrees
    /**
     * Pitch torque that trails the excess launch torque in countAngle, limited in how fast it can
     * rise.
     */
    private float mRotationTorque; //rotation acceleration
    private float COG_MAX_SHIFT = 0;
    public float prevAccel = 0;
    public float prevdSpeed = 0;
    /**
     * Share of weight on the rear: 0.5 is balanced and 1.0 is all rear. countAngle eases it toward
     * a target, and getWeightOnDrivenWheels turns it into the driven-wheel share.
     */
    private float weightDistCoef = 0.5f;

    /**
     * Throttle factor, capped at 1 inside getPower(rpm). move resets it to 1 once the tyres grip
     * again.
     */
    private float mThrottleAmount = 1.0f;
    private int weight;
    public boolean useNitroInSecond;
    public boolean isRpmTestCar;

    /**
     * Per-gear shift RPMs from calculateShiftPoints: four values for every gear except the top
     * one.
     */
    int[][] mShiftPoints;

    /**
     * Timeline of nitro and shift events as (action, race time) points, appended by useNitro,
     * nextGear and previousGear.
     */
    private ArrayList<Point> raceActions = new ArrayList<Point>();


    /**
     * Fills every VIP chip slot so that loadCarData and copy can call setValue without checking
     * for null.
     */
    public Car() {
        for (int i = 0; i < ChipsUtils.VipChipsCount; i++) {
            priceVipChips[i] = new MixedInt();
        }
    }

    /**
     * Returns the live array. Writes to it change the levels but not effects or powerCurve until
     * applyUpgrades runs.
     */
    public int[] getUpgradeArray() {
        return carUpgrades;
    }

    public int[] getDefaultUpgradeArray() {
        return defaultUpgradeLevels;
    }

    /**
     * Builds (slot, level) points in slot order, the same shape setUpgrades(ArrayList) accepts.
     */
    public ArrayList<Point> getUpgrades() {
        ArrayList<Point> arr = new ArrayList<Point>();
        for (int i = 0; i < carUpgrades.length; i++) {
            Point p = new Point(i, carUpgrades[i]);
            arr.add(p);
        }
        return arr;

    }

    /**
     * The stream must be positioned at the start of a record laid out in the exact order
     * loadCarData reads.
     */
    public static Car getCar(DataInputStream in, int type) throws IOException {
        Car car = new Car();
        car.setType(type);
        car.loadCarData(in);

        return car;

    }

    /**
     * Base tyre efficiency plus 0.9 times the grip upgrade scaled by 1/pressure. For example, 1.2
     * + 0.3 × 1 × 0.9 = 1.47.
     */
    private float getGrip() {
        return (tiresEfficiency + effects[4] * (1 / mTirePressure)
                * 0.9f)
                * FULL_WHEELS_KOEF;
    }

    /**
     * Rebuilds all upgrade-derived state and must run after any change to carUpgrades. loadCarData
     * must already have set defaultPowerCurve and wheelLength. An empty curve is only logged here;
     * the powerCurve.length - 1 index below then throws.
     */
    public void applyUpgrades() {
        effects = new float[5];
        for (int i = 0; i < carUpgrades.length; i++) {
            UpgradeEffect[] upgradeEffects = Upgrade.getEffect(i, carUpgrades[i]);
            if (upgradeEffects != null) {
                for (UpgradeEffect upgradeEffect : upgradeEffects) {
                    effects[upgradeEffect.type] += upgradeEffect.value;
                }
            }
        }

        if (defaultPowerCurve.length == 0) {
            Log.e("Drag Racing", "Error loading " + description + " " + carName
                    + " " + type);
        }
        powerCurve = new Point[defaultPowerCurve.length];
        // Only the RPM axis is stretched and torque stays the same. For example, a point at 7000
        // rpm with effects[1] = 0.1 becomes 7700.
        for (int i = 0; i < powerCurve.length; i++) {
            powerCurve[i] = new Point(Math.round(defaultPowerCurve[i].x
                    * (effects[1] + 1)),
                    Math.round(defaultPowerCurve[i].y));
        }
        MAX_RPM = powerCurve[powerCurve.length - 1].x - 1;
        // The division by 60 is integer division on the int x. For example, 7700 / 60 = 128
        // revolutions per second, which is then multiplied by wheelLength.
        maxWheelSpeed = powerCurve[powerCurve.length - 1].x / 60 * wheelLength;

        // Clears the cache so the next getMaxPower call rescans the new curve.
        maxPower = -1;
        float mKoef;
        if (carAWD == 0)
            mKoef = 1.0f;
        else if (carAWD == 1)
            mKoef = FRONT_WHEELS_KOEF;
        else
            mKoef = BACK_WHEELS_KOEF;

        // Grip force scaled by wheelD for comparison with the wheel loads computed from getMoment.
        gripValue = getGrip() * 9.81f * getWeight() * mKoef * wheelD; // mu * g * m * koef

    }

    /**
     * Returns false without any effect once nitro has been used. Otherwise it records the action,
     * starts the nitroTime countdown that move and stop spend, and, unless the race has no images,
     * schedules a looping four-frame flame sprite.
     */
    public boolean useNitro(EngineInterface ei) {
        if (!nitroAvailable)
            return false;
        raceActions.add(new Point(RacingApi.ACTION_NITRO, getRaceTime()));
        nitroAvailable = false;
        nitroUsed = 0;
        nitroOn = true;

        if (!noImageRace) {
            ISprite sprite = ei.addSpriteLater(carSpriteNitroName, nitro,
                    nitroPosition.x, nitroPosition.y, 16);
            // The AI car's flame sits five layers below the player's.
            if (!aiCar)
                sprite.setLayer(15);
            else
                sprite.setLayer(10);
            sprite.setScaleIndex(scaleIndex);

            sprite.setTiles(1, 4);
            sprite.animate(0, 3, 50, false);
            // Restarting frames 0 to 3 when they finish keeps the flame looping. setCarPosition
            // shows, moves and hides the sprite.
            sprite.setAnimationHandler(new AnimationHandler() {
                @Override
                public void finished(ISprite sprite) {
                    sprite.animate(0, 3, 50, false);
                }
            });
        }
        return true;
    }

    /**
     * Little-endian 32-bit integer: the first byte is the lowest. For example, the bytes 0x10 0x27
     * 0x00 0x00 give 10000.
     */
    private int readInt(DataInputStream in) throws IOException {
        return (in.readByte() & 0xFF)
                + ((in.readByte() & 0xFF) << 8)
                + ((in.readByte() & 0xFF) << 16)
                + ((in.readByte() & 0xFF) << 24);
    }

    private boolean readBoolean(DataInputStream in) throws IOException {
        return in.readBoolean();
    }

    /**
     * Reverses the four bytes so that DataInputStream.readFloat, which reads big-endian, decodes a
     * little-endian IEEE 754 float.
     */
    private float readFloat(DataInputStream in) throws IOException {
        byte[] array1 = new byte[4];
        byte[] array2 = new byte[4];
        in.read(array1);
        for (int i = 0; i < 4; i++) {
            array2[i] = array1[3 - i];
        }
        DataInputStream in2 = new DataInputStream(new ByteArrayInputStream(
                array2));
        return in2.readFloat();
    }

    /**
     * The read order below is the record format, and every field depends on the one before it. The
     * steps after the reads derive drag, circumference, upgrades and rev rates, in that order,
     * because applyUpgrades needs wheelLength and the rev rates need getMaxPower.
     */
    private void loadCarData(DataInputStream in) throws IOException {
        carName = getUTF(in);
        description = getUTF(in);

        //ugly hack for adding parenthasis for special cars
        description = description.replace("Nissan GT-R R35", "Nissan GT-R (R35)");
        description = description.replace("Nissan Skyline GT-R R34", "Nissan Skyline GT-R (R34)");
        description = description.replace("Nissan NISMO 370Z", "Nissan Nismo 370 S-tune");

        // Prices are stored in MixedInt holders, not plain ints, and read back through getValue.
        price.setValue(readInt(in));
        priceRP.setValue(readInt(in));

        for (int i = 0; i < ChipsUtils.VipChipsCount; i++) {
            priceVipChips[i].setValue(readInt(in));
        }
        // carClass selects the default gearWait, the body-tilt exponent in setCarPosition, and
        // track status when it equals 5.
        carClass = readInt(in);
        carAWD = readInt(in);
        weight = readInt(in);

        finalDrive = readFloat(in);
        // Each array in the record is prefixed by its element count.
        transmissionNumbers = new float[readInt(in)];
        for (int i = 0; i < transmissionNumbers.length; i++) {
            transmissionNumbers[i] = readFloat(in);
        }

        defaultPowerCurve = new Point[readInt(in)];
        for (int i = 0; i < defaultPowerCurve.length; i++) {
            int rpm, torque;
            rpm = readInt(in);
            torque = readInt(in);
            defaultPowerCurve[i] = new Point(rpm, torque);
        }
        // The stored efficiency is scaled by 1.012 on load. copy keeps the already scaled value,
        // so it is not scaled twice.
        engineEfficiency = readFloat(in) * 1.012f;
        tiresEfficiency = readFloat(in);
        wheelD = readFloat(in);
        airDragCoefficient = readFloat(in);
        area = readFloat(in);

        // Sprite anchor points relative to the body, in unscaled pixels. setCarPosition multiplies
        // them by scaleIndex.
        int x = readInt(in);
        int y = readInt(in);
        wheel1 = new Point(x, y);

        x = readInt(in);
        y = readInt(in);
        wheel2 = new Point(x, y);

        x = readInt(in);
        y = readInt(in);
        disk1 = new Point(x, y);

        x = readInt(in);
        y = readInt(in);
        disk2 = new Point(x, y);

        x = readInt(in);
        y = readInt(in);
        disk3 = new Point(x, y);

        // DataInputStream.readBoolean reads one byte, and any nonzero value is true.
        have3Wheel = readBoolean(in);

        // Colour channels are multiplied by 1.25 on load and passed as tints to addTexture in
        // createCar.
        redColor = readFloat(in) * 1.25f;
        greenColor = readFloat(in) * 1.25f;
        blueColor = readFloat(in) * 1.25f;

        rimRedColor = readFloat(in) * 1.25f;
        rimGreenColor = readFloat(in) * 1.25f;
        rimBlueColor = readFloat(in) * 1.25f;

        for (int i = 0; i < defaultUpgradeLevels.length; i++) {
            defaultUpgradeLevels[i] = readInt(in);
        }
        manufacturerLogo = getUTF(in);

        brakeCaliper1 = getUTF(in);
        brakeCaliper2 = getUTF(in);

        // Java evaluates arguments left to right, so the first int read is x and the second is y.
        nitroPosition = new Point(readInt(in), readInt(in));

        redCaliperColor = readFloat(in) * 1.25f;
        greenCaliperColor = readFloat(in) * 1.25f;
        blueCaliperColor = readFloat(in) * 1.25f;

        wheel1Name = getUTF(in);
        wheel2Name = getUTF(in);

        wheel1Scale = readFloat(in);
        wheel2Scale = readFloat(in);

        // A value of 0 means the class default set at the end of this method is used.
        gearWait = readInt(in);


        engineSoundLow = readInt(in);
        engineSoundMid = readInt(in);
        engineSoundHigh = readInt(in);
        turboSound = readInt(in);
        bovSound = readInt(in);
        startSound = readInt(in);

        availableInShop = readBoolean(in);
        trackID = readInt(in);

        // The current upgrades start equal to the defaults, so the upgrade part of
        // getCarTotalPrice starts at zero.
        for (int i = 0; i < defaultUpgradeLevels.length; i++)
            carUpgrades[i] = defaultUpgradeLevels[i];


        // These two lines must precede applyUpgrades, which reads wheelLength for maxWheelSpeed.
        dragCoefficient = airDragCoefficient * area;
        wheelLength = wheelD * (float) Math.PI;


        applyUpgrades();


        // Faster rev rise for stronger engines. For example, 200000 W of peak power gives 3800 ×
        // 1.1 = 4180 rpm/s, and 400000 W gives about 4598.
        RPM_SPEED_UP = (float) (3800.0 * Math.pow(1.1f, getMaxPower() / 200000f));
        RPM_SPEED_DOWN = getMAX_RPM() / 1.5f;

        // Default shift delays in milliseconds: class 0 gets 200, class 1 gets 250 and any other
        // class gets 150.
        if (gearWait == 0) {
            if (carClass == 0) {
                gearWait = 200;
            } else if (carClass == 1) {
                gearWait = 250;
            } else {
                gearWait = 150;
            }
        }

    }

    /**
     * Rebuilds a car from this one's specification fields, not from a stream. The arrays and
     * points are new objects, so edits do not leak back. Upgrade levels are reset to the defaults,
     * and race state such as speed, gear and times starts fresh.
     */
    public Car copy() {
        Car copy = new Car();
        copy.setType(type);

        copy.carName = this.carName;
        copy.description = this.description;

        copy.price.setValue(this.price.getValue());
        copy.priceRP.setValue(this.priceRP.getValue());
        for (int i = 0; i < ChipsUtils.VipChipsCount; i++) {
            copy.priceVipChips[i].setValue(this.priceVipChips[i].getValue());
        }
        copy.carClass = carClass;
        copy.carAWD = carAWD;
        copy.weight = weight;

        copy.finalDrive = finalDrive;

        copy.transmissionNumbers = new float[this.transmissionNumbers.length];
        for (int i = 0; i < transmissionNumbers.length; i++) {
            copy.transmissionNumbers[i] = transmissionNumbers[i];
        }

        copy.defaultPowerCurve = new Point[this.defaultPowerCurve.length];
        for (int i = 0; i < defaultPowerCurve.length; i++) {
            int rpm, torque;
            rpm = this.defaultPowerCurve[i].x;
            torque = this.defaultPowerCurve[i].y;
            copy.defaultPowerCurve[i] = new Point(rpm, torque);
        }

        copy.engineEfficiency = this.engineEfficiency;

        copy.tiresEfficiency = this.tiresEfficiency;
        copy.wheelD = this.wheelD;
        copy.airDragCoefficient = this.airDragCoefficient;
        copy.area = this.area;

        copy.wheel1 = new Point(this.wheel1.x, this.wheel1.y);

        copy.wheel2 = new Point(this.wheel2.x, this.wheel2.y);

        copy.disk1 = new Point(this.disk1.x, this.disk1.y);

        copy.disk2 = new Point(this.disk2.x, this.disk2.y);

        copy.disk3 = new Point(this.disk3.x, this.disk3.y);

        copy.availableInShop = this.availableInShop;
        copy.trackID = this.trackID;
        copy.have3Wheel = have3Wheel;


        copy.redColor = this.redColor;
        copy.greenColor = this.greenColor;
        copy.blueColor = this.blueColor;

        copy.rimRedColor = this.rimRedColor;
        copy.rimGreenColor = this.rimGreenColor;
        copy.rimBlueColor = this.rimBlueColor;

        for (int i = 0; i < defaultUpgradeLevels.length; i++) {
            copy.defaultUpgradeLevels[i] = this.defaultUpgradeLevels[i];
        }

        copy.engineSoundLow = engineSoundLow;
        copy.engineSoundMid = engineSoundMid;
        copy.engineSoundHigh = engineSoundHigh;
        copy.turboSound = this.turboSound;
        copy.bovSound = this.bovSound;
        copy.startSound = this.startSound;


        copy.manufacturerLogo = this.manufacturerLogo;

        copy.brakeCaliper1 = this.brakeCaliper1;
        copy.brakeCaliper2 = this.brakeCaliper2;

        copy.nitroPosition = new Point(nitroPosition.x, nitroPosition.y);

        copy.redCaliperColor = redCaliperColor;
        copy.greenCaliperColor = greenCaliperColor;
        copy.blueCaliperColor = blueCaliperColor;


        copy.wheel1Name = wheel1Name;
        copy.wheel2Name = wheel2Name;

        copy.wheel1Scale = wheel1Scale;
        copy.wheel2Scale = wheel2Scale;

        copy.gearWait = gearWait;


        // The copy's current upgrades are set from the defaults, not from this car's current
        // levels.
        for (int i = 0; i < defaultUpgradeLevels.length; i++) {
            copy.carUpgrades[i] = this.defaultUpgradeLevels[i];
        }

        // Derived values are recomputed before copy.applyUpgrades, which needs wheelLength.
        copy.dragCoefficient = airDragCoefficient * area;
        copy.wheelLength = wheelD * (float) Math.PI;

        copy.applyUpgrades();

        // The rev rates are taken from this car rather than recomputed, so they reflect this car's
        // peak power at load time.
        copy.RPM_SPEED_UP = RPM_SPEED_UP;
        copy.RPM_SPEED_DOWN = RPM_SPEED_DOWN;
        copy.gearWait = gearWait;

        copy.setSkinName(skinName);
        return copy;
    }

    /**
     * The names used here are built by createCar, so that method must have run first.
     */
    public void freeCarTextureAndSprite(EngineInterface ei) {
        ei.removeTexture(carSpriteName);
        ei.removeTexture(carSpriteNitroName);
        ei.removeSprite(carSpriteShadowName);
        ei.removeSprite(carSpriteDisk1Name);
        ei.removeSprite(carSpriteDisk2Name);
    }

    /**
     * Reads a two-byte big-endian length, then that many bytes of UTF-16 stored little-endian.
     * Swapping each byte pair produces big-endian units before decoding. The swap loop assumes an
     * even byte count.
     */
    private String getUTF(DataInputStream in) throws IOException {

        byte[] array = new byte[in.readByte() << 8 | in.readByte() & 0xFF];
        in.read(array);

        for (int i = 0; i < array.length; i += 2) {
            byte temp = array[i + 1];
            array[i + 1] = array[i];
            array[i] = temp;
        }
        return new String(array, "unicode");

    }

    /**
     * For headless simulation: no sprites are created (noImageRace), and the engine starts at the
     * best launch RPM, as an AI car would.
     */
    public void createAITestCar() {
        aiCar = true;
        noImageRace = true;
        setStartPowerAI();
    }

    /**
     * Registers all textures and sprites for this car and must run before setCarPosition, hideCar
     * or setWheelSpinSmoke. isRace selects the scale, base row and layer set. isAiCar selects AI
     * start RPM, AI gear changes and nitro, and lower smoke and flame layers.
     */
    public void createCar(EngineInterface ei, ViewListener viewListener, boolean isRace,
                          boolean isAiCar) {
        Car presetupCar = null;
        if (santaMode) {
            // Santa mode borrows a fixed model's name, wheel and disk anchors, body colours and
            // front wheel name. It lowers the wheels and disks by 7 px before this car adopts
            // them.
            presetupCar = App.get(CarModelData.class).getCar(null, CarsConstant.CAR_TYPE_MAZDA_MX5);

            presetupCar.carName = "Mazda_mx5_SantaEdition";
            presetupCar.wheel1.y = presetupCar.wheel1.y + 7;
            presetupCar.wheel2.y = presetupCar.wheel2.y + 7;
            presetupCar.disk1.y = presetupCar.disk1.y + 7;
            presetupCar.disk2.y = presetupCar.disk2.y + 7;
        }
        if (presetupCar != null) {
            this.carName = presetupCar.getCarName();
            this.wheel1 = presetupCar.wheel1;
            this.wheel2 = presetupCar.wheel2;
            this.disk1 = presetupCar.disk1;
            this.disk2 = presetupCar.disk2;
            this.redColor = presetupCar.redColor;
            this.greenColor = presetupCar.greenColor;
            this.blueColor = presetupCar.blueColor;
            this.wheel1Name = presetupCar.getWheel1Name();
        }
        aiCar = isAiCar;

        if (!isRace)
            scaleIndex = .8f;
        else
            scaleIndex = 1.0f;

        if (isRace)
            frameY = 175;
        else
            frameY = 85;

        // Sums the wheel anchor and the wheel texture height to place the car's lowest point on
        // the road line. For example, in a race with wheel1.y 40 and a 60 px wheel, frameY = 175 +
        // (114 - 100) × 1 = 189.
        int couldShiftUp = wheel1.y;

        if (ei.getTexture(carName + "_WheelF") == null)
            ei.addTexture(carName + "_WheelF", "graphics/cars/"
                    + getWheel1Name() + ".png", Config.ARGB_8888);
        ITexture carWheelFTexture = ei.getTexture(carName + "_WheelF");
        if (carWheelFTexture != null) {
            // A height of -1 means the texture is not loaded yet. It is loaded and pre-sized first
            // so that the height used below is real.
            if (carWheelFTexture.getOriginalHeight() == -1) {
                try {
                    carWheelFTexture.loadTexture(viewListener.getContext());
                    carWheelFTexture.preCalculateIdx(ei.getXResizeCoef(), ei.getYResizeCoef());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            couldShiftUp += carWheelFTexture.getOriginalHeight();

            Log.d("car", "carHeight= " + carWheelFTexture.getOriginalHeight());
        } else {
            Log.d("car", "carHeight= FAIL!");
            // Without a wheel texture, a 55 px wheel height is assumed so the placement still
            // works.
            couldShiftUp += 55;
        }

        frameY = (int) (frameY + (-couldShiftUp + 114) * scaleIndex);

        // Every name carries frameY. Later lookups must use these fields rather than rebuild
        // names, for example the "nitro" + frameY name that move and stop hide directly.
        carSpriteName = carName + frameY;
        carSpriteDisk1Name = carName + "_Disk1" + frameY;
        carSpriteDisk2Name = carName + "_Disk2" + frameY;
        carSpriteDisk3Name = carName + "_Disk3" + frameY;
        carSpriteShadowName = carName + "shadow" + frameY;
        carSpriteWheel1Name = carName + "_Wheel" + frameY;
        carSpriteWheel2Name = carName + "_Wheel2" + frameY;
        carSpriteDetailsName = carName + "_Details" + frameY;
        carSpriteNitroName = "nitro" + frameY;
        carBodyName = carName + frameY;
        String skinName = getSkinName();

        System.out.println("CREATE_HERO_CAR SKINNAME CAR:" + skinName);

        // With no skin, the plain body is tinted with the car colour. A skin is tinted only when
        // SkinManager allows painting for this type; otherwise its own colours are kept.
        if (skinName == null) {
            ei.addTexture(carBodyName, "graphics/cars/" + carName + ".png",
                    Config.ARGB_8888, redColor, greenColor, blueColor);
        } else {
            System.out.println("CREATE_HERO_CAR SKINNAME CAR IN:" + skinName);
            boolean canPaint = SkinManager.SKINS.canPaint(type, skinName);
            if (canPaint) {
                ei.addTexture(carBodyName, "graphics/cars/skins/" + carName
                        + "_" + skinName + ".png", Config.ARGB_8888
                        , redColor, greenColor, blueColor);
            } else {
                ei.addTexture(carBodyName, "graphics/cars/skins/" + carName
                        + "_" + skinName + ".png",
                        Config.ARGB_8888);
            }

        }

        // Two rim textures, normal and motion-blurred, both tinted with the rim colour.
        // setCarPosition swaps in the blurred one above 50 mph.
        if (rimRedColor != Float.NaN) {
            carTextureDisk = ei.addTexture(carName + "_Disk", "graphics/cars/"
                    + carName + "_Disk.png", Config.ARGB_8888, rimRedColor, rimGreenColor,
                    rimBlueColor);
            carTextureDisk.setOneSizeResize();

            carTextureDiskBlur = ei.addTexture(carName + "_Disk_b", "graphics/cars/"
                    + carName + "_Disk_b.png", Config.ARGB_8888, rimRedColor, rimGreenColor,
                    rimBlueColor);
            carTextureDiskBlur.setOneSizeResize();

        }

        // Race layers are mostly five above the non-race ones: shadow 11, wheels 12, body and
        // disks 13, details 14.
        ISprite carSprite = ei.addSprite(carSpriteName, carName + frameY,
                frameX, frameY);
        carSprite.setScaleIndex(scaleIndex);
        if (isRace)
            carSprite.setLayer(13);
        else
            carSprite.setLayer(8);
        // Wheel, detail, disk and shadow sprites start at a common placeholder point. The
        // setCarPosition call further down moves them onto their anchors.
        ISprite wheel1 = ei.addSprite(carSpriteWheel1Name, carName + "_WheelF",
                frameX + 60, frameY + 200);
        wheel1.setScaleIndex(scaleIndex * wheel1Scale);

        if (isRace)
            wheel1.setLayer(12);
        else
            wheel1.setLayer(7);

        if (ei.getTexture(carName + "_WheelR") == null)
            ei.addTexture(carName + "_WheelR", "graphics/cars/"
                    + getWheel2Name() + ".png", Config.ARGB_8888);
        ISprite wheel2 = ei.addSprite(carSpriteWheel2Name, carName + "_WheelR",
                frameX + 60, frameY + 200);
        wheel2.setScaleIndex(scaleIndex * wheel2Scale);
        if (isRace)
            wheel2.setLayer(12);
        else
            wheel2.setLayer(7);
        // The details texture is registered only when no texture of that name exists yet, and the
        // skinned variant is chosen only in that case.
        if (ei.getTexture(carName + "_Details") == null) {
            System.out.println("CREATE_HERO_CAR SKINNAME CAR DET IN TEXTURE:" + skinName + "type" + this.getType());

            if (skinName == null) {

                ei.addTexture(carName + "_Details", "graphics/cars/" + carName
                                + "_Detail.png",
                        Config.ARGB_8888);
            } else {
                System.out.println("CREATE_HERO_CAR SKINNAME CAR DET IN:" + skinName);

                ei.addTexture(carName + "_Details", "graphics/cars/" + "skins/" + carName
                                + "_Detail_" + skinName + ".png",
                        Config.ARGB_8888);
            }
        }
        ISprite details = ei.addSprite(carSpriteDetailsName, carName
                + "_Details", frameX + 60, frameY + 200);
        details.setScaleIndex(scaleIndex);
        if (isRace)
            details.setLayer(14);
        else
            details.setLayer(9);

        ISprite disk1Sprite = ei.addSprite(carSpriteDisk1Name, carName
                + "_Disk", frameX + 60, frameY + 200);
        disk1Sprite.setScaleIndex(scaleIndex);

        if (isRace)
            disk1Sprite.setLayer(13);
        else
            disk1Sprite.setLayer(8);

        ISprite disk2Sprite = ei.addSprite(carSpriteDisk2Name, carName
                + "_Disk", frameX + 60, frameY + 200);
        disk2Sprite.setScaleIndex(scaleIndex);
        if (isRace)
            disk2Sprite.setLayer(13);
        else
            disk2Sprite.setLayer(8);


        // With a third disk, all disks move to layer 16 (11) and both wheels to 15 (10), above the
        // body and details.
        if (have3Wheel) {
            ISprite disk3Sprite = ei.addSprite(carSpriteDisk3Name, carName
                    + "_Disk", frameX + 60, frameY + 200);
            disk3Sprite.setScaleIndex(scaleIndex);
            if (isRace)
                disk3Sprite.setLayer(16);
            else
                disk3Sprite.setLayer(11);

            disk2Sprite = ei.getSprite(carSpriteDisk2Name);
            if (isRace)
                disk2Sprite.setLayer(16);
            else
                disk2Sprite.setLayer(11);

            disk1Sprite = ei.getSprite(carSpriteDisk1Name);
            if (isRace)
                disk1Sprite.setLayer(16);
            else
                disk1Sprite.setLayer(11);

            wheel1 = ei.getSprite(carSpriteWheel1Name);
            if (isRace)
                wheel1.setLayer(15);
            else
                wheel1.setLayer(10);
            wheel2 = ei.getSprite(carSpriteWheel2Name);
            if (isRace)
                wheel2.setLayer(15);
            else
                wheel2.setLayer(10);

        }
        ISprite shadow = ei.addSprite(carSpriteShadowName, "shadow",
                frameX + 60, frameY + 200);
        shadow.setAlignVertical(ISprite.SAlign.ALIGN_VERTICAL_BOTTOM);

        if (isRace)
            shadow.setLayer(11);
        else
            shadow.setLayer(6);

        // AI cars launch at the best start RPM; the player starts at the lowest point of the power
        // curve.
        if (aiCar)
            setStartPowerAI();
        else
            setStartPowerPlayer();

        //set up police lights

        if (skinName != null && skinName.equals("police") || getType() == CarsConstant.CAR_TYPE_XKRS_POLICE) {
            // Police lighting is used for the police skin or the police car type. Three sprites
            // are stacked: the base light, and red and blue overlays that setCarPosition
            // cross-fades through alpha. Per-type offsets then replace the default offset, and the
            // result is scaled once.
            ei.addTexture("police_light", "graphics/cars/skins/" + "Police_LIGHTS.png",
                    Config.ARGB_8888);
            ei.addTexture("police_light_red", "graphics/cars/skins/" + "Police_LIGHTS_red.png",
                    Config.ARGB_8888);
            ei.addTexture("police_light_blue", "graphics/cars/skins/" + "Police_LIGHTS_blue.png",
                    Config.ARGB_8888);

            police_light = ei.addSprite("police_light", "police_light",
                    frameX + 60 + policeLightX, frameY + 200 + policeLightY);
            police_light.setScaleIndex(scaleIndex);

            if (isRace)
                police_light.setLayer(15);
            else
                police_light.setLayer(9);

            police_light_red = ei.addSprite("police_light_red", "police_light_red",
                    frameX + 60 + policeLightX, frameY + 200 + policeLightY);
            police_light_red.setScaleIndex(scaleIndex);

            if (isRace)
                police_light_red.setLayer(16);
            else
                police_light_red.setLayer(10);

            police_light_blue = ei.addSprite("police_light_blue", "police_light_blue",
                    frameX + 60 + policeLightX, frameY + 200 + policeLightY);
            police_light_blue.setScaleIndex(scaleIndex);

            if (isRace)
                police_light_blue.setLayer(16);
            else
                police_light_blue.setLayer(10);
            // Both overlays start invisible; only a call to setCarPosition with nonzero time
            // changes their alpha.
            police_light_blue.setAlpha(0);
            police_light_red.setAlpha(0);

            switch (getType()) {
                case CarsConstant.CAR_TYPE_ALFA_ROMEO_8C_COMPETIZIONE:
                    policeLightX = 15;
                    policeLightY = -57;
                    break;
                case CarsConstant.CAR_TYPE_LAMBORGHINI_GALLARDO:
                    policeLightX = 32;
                    policeLightY = -62;
                    break;
                case CarsConstant.CAR_TYPE_FORD_GT_GEIGERCARS_HP790:
                    policeLightX = 32;
                    policeLightY = -62;
                    break;
                case CarsConstant.CAR_TYPE_XKRS_POLICE:
                    policeLightX = 26;
                    policeLightY = -70;
                    break;
                case CarsConstant.CAR_TYPE_DODGE_CHARGER:
                    policeLightX = 37;
                    policeLightY = -72;
                    break;
                case CarsConstant.CAR_TYPE_CORVETTE_ZR1:
                    policeLightX = 2;
                    policeLightY = -65;
                    break;
                case CarsConstant.CAR_TYPE_BMW_M5_E60:
                    policeLightX = 41;
                    policeLightY = -64;
                    break;
                case CarsConstant.CAR_TYPE_CAMARO_ZL1:
                    policeLightX = 37;
                    policeLightY = -72;
                    break;
                case CarsConstant.CAR_TYPE_NISSAN_GTR:
                    policeLightX = 29;
                    policeLightY = -69;
                    break;
                case CarsConstant.CAR_TYPE_GOLF_GTI:
                    policeLightX = -5;
                    policeLightY = -64;
                    break;
                case CarsConstant.CAR_TYPE_BMW_M3:
                    policeLightX = 37;
                    policeLightY = -72;
                    break;
            }

            policeLightX *= scaleIndex;
            policeLightY *= scaleIndex;
        }

        // The initial placement uses time 0, so no rotation or flash advance happens yet.
        setCarPosition(ei, carDistanceX, 0);

        // Builds the smoke pool only when the smoke option is on. Each sprite starts on a random
        // frame from 0 to 6 so the puffs do not animate in step. mSmokeSpriteId ends at
        // MAX_SMOKE_SPRITES, which setWheelSpinSmoke wraps back to 0.
        mSmokeSpriteName = carName + frameY + "Smoke";
        mWheelSpriteName = carAWD == 1 ? carSpriteWheel2Name
                : carSpriteWheel1Name;
        final boolean isSmoke = App.get(Options.class).getSmoke();
        if (isSmoke) {
            for (int i = 0; i < MAX_SMOKE_SPRITES; i++) {
                ISprite sprite = ei.addSprite(mSmokeSpriteName + mSmokeSpriteId,
                        "smoke", 0, 0);

                mSmokeSpriteNameArray[i] = mSmokeSpriteName + mSmokeSpriteId;
                if (aiCar)
                    sprite.setLayer(9);
                else
                    sprite.setLayer(14);
                sprite.setTiles(1, 8);
                sprite.setVisible(false);
                sprite.animate((int) (Math.random() * 7), 7, 30, false);
                sprite.setAnimationHandler(new AnimationHandler() {
                    @Override
                    public void finished(ISprite sprite) {
                        sprite.animate(0, 7, 50, false);
                    }
                });
                mSmokeSpriteId++;
            }
        }

        // Missing gear ratios are filled in as 5 - i / 2: 5.0, 4.5, 4.0 and so on. A final drive
        // of 0 becomes 1. These fills happen after the start RPM above was chosen.
        for (int i = 0; i < transmissionNumbers.length; i++)
            if (transmissionNumbers[i] == 0)
                transmissionNumbers[i] = (5 - i / 2.0f);

        if (finalDrive == 0)
            finalDrive = 1.0f;

    }

    /**
     * Cache for getMaxPower. Any value of 0 or less means it must be recomputed, and applyUpgrades
     * sets -1.
     */
    private float maxPower = -1.0f;

    /**
     * Scans 1500 up to MAX_RPM in 100 rpm steps with getPower(rpm), which includes drivetrain loss
     * and throttle. Clearing nitroOn first keeps the nitro bonus out of the peak, but it also
     * switches nitro off as a side effect whenever the cache is empty.
     */
    public float getMaxPower() {
        if (maxPower > 0f)
            return maxPower;
        nitroOn = false;
        maxPower = 0;
        for (float i = 1500; i <= MAX_RPM; i += 100) {
            if (getPower(i) > maxPower)
                maxPower = getPower(i);
        }
        return maxPower;
    }

    /**
     * Same scan, but without drivetrain loss or throttle, and with engineEfficiency divided back
     * out to give engine-side peak power.
     */
    public float getMaxPowerFlywheel() {
        float maxPower = 0;
        for (int i = 1500; i <= MAX_RPM; i += 100) {
            if (getPower(i, getTorque(i)) > maxPower)
                maxPower = getPower(i, getTorque(i));
        }
        return maxPower / engineEfficiency;
    }

    /**
     * torque × rpm / 60000 × 1000 × 6.28 equals torque × 2π × rpm / 60, which is watts. Nitro adds
     * its bonus × 1000. For example, 400 Nm at 6000 rpm is 251200 W, which becomes 200960 W at 0.8
     * efficiency.
     */
    private float getPower(float rpm, float torque) {
        return ((nitroOn ? getPowerBonus() : 0.0f) * 1000.0f
                + torque * rpm / 60000.0f * 1000.0f * 6.28f * getPowerMultiplyer()) * engineEfficiency;
    }

    public float getPowerMultiplyer() {
        return effects[0] + 1;
    }

    private float getWheelCondition() {
        return getGrip();
    }

    public float getWeight() {
        return weight * (1 + effects[3]) + DRIVER_WEIGHT;
    }

    /**
     * Bonus in the kW units that getPower multiplies by 1000. Scaling by 3000 / nitroTime keeps
     * the total boost fixed: with the default 3000 ms it equals effects[2].
     */
    public float getPowerBonus() {
        return effects[2] * 3000.0f / nitroTime;
    }

    /**
     * 9.55414 equals 60 / 6.28, so this inverts getPower's torque-to-power step. The division by
     * engineEfficiency also undoes the efficiency factor.
     */
    private float getMoment(float rpm, float power) {
        return 9.55414f / engineEfficiency * power / rpm;
    }

    /**
     * Aerodynamic loss (cubic in wheel speed, divided by 0.8) plus rolling loss of 0.014 × g ×
     * weight × speed.
     */
    public float getSupressPower() {
        return dragCoefficient * 0.6f * (mWheelSpeed * mWheelSpeed * mWheelSpeed)
                / 0.8f
                + getWeight() * 0.014f * 9.81f * mWheelSpeed; //rolling resistance
    }

    float powerFactor;

    /**
     * Revs the engine while not driving, for example before launch. If the limiter cut covered the
     * start of this step, RPM falls at half RPM_SPEED_UP per second. Otherwise inertia builds up
     * to half RPM_SPEED_UP and RPM rises faster at high power.
     */
    public void powerUp(long time) {
        this.totalTime += time;
        powerFactor = getPower(RPM) / getMaxPower();
        if (mFuelCutoffTime >= totalTime - time) {
            setRPM(RPM - RPM_SPEED_UP * 0.5f * time / 1000.0f);
        } else {
            rpmInertia += RPM_SPEED_UP * time / 300.0f;
            if (rpmInertia > RPM_SPEED_UP / 2.0f)
                rpmInertia = RPM_SPEED_UP / 2.0f;
            // Worked example with RPM_SPEED_UP 4180, a 16 ms step, powerFactor 0.5 and no prior
            // inertia: the inertia becomes 222.9 and RPM rises by (4548.7 + 222.9) × 0.032 ≈ 153.
            setRPM(RPM + (RPM_SPEED_UP * (1.0f + 1.7f * powerFactor) / 1.7f + rpmInertia) * 2 * time / 1000.0f);
        }
    }

    /**
     * Shared by powerUp and powerDown and clamped to ±RPM_SPEED_UP / 2 or ±RPM_SPEED_DOWN / 2.
     * Releasing the throttle swings it negative, so the revs fall faster the longer they fall.
     */
    float rpmInertia;

    /**
     * Releases the revs toward a 1500 floor, not setRPM's 800 floor. With RPM_SPEED_DOWN 5133 and
     * the inertia clamped at -2566.5, RPM falls about 5775 rpm per second.
     */
    public void powerDown(long time) {
        this.totalTime += time;
        rpmInertia -= RPM_SPEED_DOWN * time / 500.0f;
        if (rpmInertia < -RPM_SPEED_DOWN / 2.0f)
            rpmInertia = -RPM_SPEED_DOWN / 2.0f;
        final float prevRpm = RPM - (RPM_SPEED_DOWN - rpmInertia) * 0.75f * time / 1000.0f;
        setRPM(prevRpm < 1500f ? 1500 : prevRpm);
    }

    /**
     * The player's engine starts at the curve's first point, normally its idle end.
     */
    private void setStartPowerPlayer() {
        setRPM(powerCurve[0].x);
    }

    private void setStartPowerAI() {
        setRPM(getBestRPM4Start());
    }

    /**
     * For each curve point, estimates launch acceleration in the first gear and scales it down
     * when the wheel load is below the static grip. It returns the RPM with the highest value, or
     * 0 if none is positive. clutchPowerTorque holds power in watts despite its name, without
     * drivetrain loss or throttle.
     */
    public int getBestRPM4Start() {
        float maxAccel = 0;
        int startRPM = 0;
        for (int i = 0; i < powerCurve.length; i++) {
            float clutchPowerTorque = getPower(powerCurve[i].x,
                    powerCurve[i].y);

            // traction force at this speed in N
            float loadPower = finalDrive * transmissionNumbers[currentGear]
                    * getMoment(powerCurve[i].x, clutchPowerTorque) * 2;
            float startAccel = getExpectedWheelAcceleration(powerCurve[i].x,
                    clutchPowerTorque, 0);
            if (loadPower / gripValue < 1f)
                startAccel *= loadPower / gripValue;

            if (maxAccel < startAccel) {
                maxAccel = startAccel;
                startRPM = powerCurve[i].x;
            }
        }
        return startRPM;

    }

    /**
     * The window is 1000 rpm either side of the ideal RPM, and within 300 of it counts as perfect.
     * For an ideal of 4000: 4200 is PERFECT, 4500 is GOOD, 5200 is NO_BONUS_LATE and 2800 is
     * NO_BONUS.
     */
    public int getStartBonus() {
        int idealRPM = getBestRPM4Start();
        int diff = (int) Math.abs(RPM - idealRPM);
        int RPM_SHIFT_RANGE = 1000;
        int bonus = RPM_SHIFT_RANGE - diff;
        if (bonus < 0)
            if (idealRPM < RPM)
                return NO_BONUS_LATE;
            else
                return NO_BONUS;
        if (bonus > RPM_SHIFT_RANGE - 300)
            return PERFECT_BONUS;
        return GOOD_BONUS;
    }

    public float getPower() {
        return getPower(RPM);
    }

    /**
     * Returns 0 during a pending shift or ignition cut. Otherwise it interpolates the curve
     * linearly: with points (3000, 300) and (5000, 400), 4000 rpm gives 350. Below the first point
     * it returns the first torque, and above the last point it extrapolates the last segment.
     */
    private float getTorque(float rpm) {
        if (waitingGear)
            return 0f;
        if (totalTime < mFuelCutoffTime) { // Ignition cut
            return 0f;
        }
        float torque = 0;
        for (int i = 0; i < powerCurve.length; i++) {
            if (powerCurve[i].x > rpm || i == powerCurve.length - 1) {
                if (i == 0)
                    torque = powerCurve[0].y;
                else {
                    float torqueDiff = powerCurve[i].y - powerCurve[i - 1].y;
                    int rpmDiff = powerCurve[i].x - powerCurve[i - 1].x;
                    float rpmOffset = rpm - powerCurve[i - 1].x;
                    torque = powerCurve[i - 1].y + torqueDiff * rpmOffset / rpmDiff;
                }
                break;
            }
        }
        return torque;
    }

    /**
     * Deducts drivetrain loss (18% when carAWD is 0, 15% otherwise) and applies throttle capped at
     * 1.
     */
    private float getPower(float rpm) {
        return getPower(rpm, getTorque(rpm))
                * (1.0f - (carAWD == 0 ? .18f : .15f)) *
                Math.min(mThrottleAmount, 1f);

    }

    /**
     * Coasting or braking step: wheel speed falls by coef / weight per second and stops at 0. The
     * gearbox drops a gear near idle, or below a third of MAX_RPM when the lower gear would stay
     * under three quarters of it. RPM is then recomputed from carSpeed.
     */
    public void stop(EngineInterface eim, float time, int coef) {
        this.totalTime += time;
        float prevSpeed = this.mWheelSpeed;
        float a = getExpectedDeceleration(RPM, -coef);
        this.mWheelSpeed += (time * a / 1000.0f);
        mAccelerationMeasured = a;
        if (this.mWheelSpeed < 0)
            this.mWheelSpeed = 0;

        // Gear index 0 is first gear, so this never downshifts below it.
        if (currentGear > 0
                && (RPM < 1500 || (RPM < MAX_RPM * 1 / 3.0f && (RPM
                / transmissionNumbers[currentGear] *
                transmissionNumbers[currentGear - 1]) < MAX_RPM * 3 / 4.0f))) {
            previousGear();
        }

        // Distance advances with the speed from before this step; carSpeed then takes the same
        // change as wheel speed.
        carDistanceX += carSpeed * time / 1000.0f;
        // Speeds below 0.4 snap to 0 so the car comes to a full stop.
        carSpeed += this.mWheelSpeed - prevSpeed;
        //force wheels into the ground
        if (carSpeed < 0.4f)
            carSpeed = 0;

        float RPM = carSpeed / wheelD / (float) Math.PI * 60
                * finalDrive * transmissionNumbers[currentGear];
        setRPM(RPM);

        if (nitroOn) {
            this.nitroUsed += time;
            if (nitroUsed >= nitroTime) {
                nitroOn = false;
                if (!noImageRace)
                    SSprite.hideSprite("nitro" + frameY);
            }
        }

    }

    /**
     * Returns 0 until createCar has registered the body sprite under carName + frameY.
     */
    public float getCarWidth(EngineInterface ei) {
        if (ei.getSprite(carName + frameY) == null)
            return 0;
        return ei.getSprite(carName + frameY).getTexture()
                .getOriginalWidth()
                * scaleIndex;
    }

    public void moveWithoutAcceleration(float time) {
        carDistanceX += carSpeed * time / 1000.0f;
    }

    /**
     * Gear ratio at which the launch force at the best start RPM just exceeds the static grip, by
     * a factor of 1.0001. maxAccel holds an RPM despite its name.
     */
    public float getIdealStartTransmission() {
        float maxAccel = getBestRPM4Start();
        float clutchPower = getPower(maxAccel);
        return (gripValue * 1.0001f / finalDrive / getMoment(maxAccel,
                clutchPower) / 2.0f);
    }

    /**
     * Main race step. time is in milliseconds and distance is the finish line in metres. It moves
     * the car, handles shift delays, converts engine power minus drag and rolling loss into wheel
     * acceleration limited by wheelspin, and updates RPM. For AI cars it also shifts and fires
     * nitro, then records speed milestones and pitch.
     */
    public void move(EngineInterface ei, float time, int distance) {
        this.raceTime = raceTime + time;
        this.totalTime += time;
        // prevSpeed holds the distance before this step, not a speed.
        float prevSpeed = this.carDistanceX;
        // moving
        this.carDistanceX += carSpeed * time / 1000.0f;

        // more exact race time for distance limits
        if (this.carDistanceX > distance) {
            // When the finish is crossed mid-step, race time is interpolated. For example, going
            // from 398 m to 402 m toward 400 in a 20 ms step counts only the first 10 ms.
            this.raceTime -= time;
            this.raceTime += (distance - prevSpeed)
                    / (this.carDistanceX - prevSpeed)
                    * time;
        }
        if (time400m == 0 && this.carDistanceX >= 400) {
            time400m = this.raceTime;
        }

        // A pending shift completes through nextGear once curGearWait reaches gearWait, which can
        // take several steps.
        if (waitingGear) {
            if (curGearWait >= gearWait)
                nextGear();
            else
                curGearWait += time;
        }

        // calculate aero suppress power
        float suppresPower = getDragPower();
        // rolling resistance for our car at this speed:
        float RRPwr = 0.014f * (getWeight() - getLift()) * 9.81f
                * this.mWheelSpeed;

        // wheel acceleration with EngineForce
        float a = getExpectedWheelAcceleration(RPM, getPower(RPM)
                - suppresPower - RRPwr, currentGear); // m/s2

        // wheel spin koefficient (0 - no spin, 1 - full spin)
        float wheelSpin = getWheelspinCoef();
        // The engine drives the wheels unless the limiter cut is active or RPM is over the limit,
        // and always below 5 mph. The && binds before ||. Aero loss is cubic in carSpeed, and
        // rolling loss uses weight minus lift.
        if (totalTime >= mFuelCutoffTime && RPM <= MAX_RPM
                || getSpeedInMPH() <= 5f) {
            // Only the gripping share, 1 - wheelSpin, of the acceleration reaches the wheels.
            this.mWheelSpeed += (time * a / 1000.0f) * (1 - wheelSpin);

            float wheelSpeedInRPM = this.mWheelSpeed
                    * transmissionNumbers[currentGear] * getFinalDrive() * 60
                    / wheelLength;
            // Slow down engine (if grip is lowered)
            if (wheelSpeedInRPM < RPM) {
                // When the wheels turn slower than the engine, RPM is pulled down gradually
                // instead of snapping. The gap is clamped to 3000–5000 rpm/s and scaled by how
                // much the tyres spin. For example, a 2000 rpm gap in first gear with no spin and
                // a 20 ms step drops RPM by 3000 × 0.02 / 4 = 15.
                if (isSpining)
                    wheelSpeedInRPM = RPM
                            - (Math.min(Math.max(RPM - wheelSpeedInRPM, 3000),
                            5000)
                            * time / 1000.0f * (float) Math.pow(
                            (1.0f + wheelSpin), 1.5) / 4.0f);
                else if (RPM >= MAX_RPM || currentGear > 0)
                    wheelSpeedInRPM = RPM
                            - (Math.min(Math.max(RPM - wheelSpeedInRPM, 3000),
                            5000)
                            * time / 1000.0f * (float) Math.pow((1 - wheelSpin),
                            3.0) * 1.5f);
                else
                    wheelSpeedInRPM = RPM
                            - (Math.min(Math.max(RPM - wheelSpeedInRPM, 3000),
                            5000)
                            * time / 1000.0f * (float) Math.pow((1 - wheelSpin),
                            3.0) / 4.0f);
            }
            // During a pending shift the engine is unloaded, so it falls at 1.5 × RPM_SPEED_DOWN.
            if (!waitingGear)
                setRPM(wheelSpeedInRPM);
            else
                setRPM(RPM - RPM_SPEED_DOWN * 1.5f * time / 1000.0f);

        } else {
            // Cut or over-rev branch: the wheels slow by a tenth of peak power over weight, and
            // RPM follows the wheels.
            wasCutOff = false;
            a = getExpectedDeceleration(RPM, -getMaxPower() / 10);
            this.mWheelSpeed += (time * a / 1000.0f);
            if (this.mWheelSpeed < 0)
                this.mWheelSpeed = 0;
            float RPM = this.mWheelSpeed * transmissionNumbers[currentGear]
                    * getFinalDrive() * 60 / wheelLength;
            setRPM(RPM);
        }

        float maxWheelspeedForCurrentGear = maxWheelSpeed / transmissionNumbers[currentGear] / getFinalDrive();


        // Simple AI gearbox (skipped for RPM test cars): it shifts at the gear's top speed or
        // within 10 rpm of the limit. Otherwise it shifts when the next gear, at its post-shift
        // RPM, would accelerate at least as well. Under spin above 0.02, the next gear's figure is
        // scaled by grip over its wheel load and compared with the current gripping acceleration.
        if (aiCar && !isRpmTestCar) {
            // Simple ai gearbox
            if (this.mWheelSpeed >= maxWheelspeedForCurrentGear || RPM >= MAX_RPM - 10) {
                this.nextGear();
            } else if (currentGear < transmissionNumbers.length - 1) {
                float currentTransmissionNumber = transmissionNumbers[currentGear];
                float nextTransmissionNumber = transmissionNumbers[currentGear + 1];
                float rpmAfterGearUp = RPM * nextTransmissionNumber / currentTransmissionNumber;
                float aNextGear = getExpectedWheelAcceleration(rpmAfterGearUp, getPower(rpmAfterGearUp)
                        - suppresPower - RRPwr, currentGear + 1); // m/s2
                if (wheelSpin > 0.02f) {
                    float ldp = getFinalDrive() * transmissionNumbers[currentGear + 1] * getMoment(rpmAfterGearUp, getPower(RPM)) / wheelD * 2; //TODO check *2
                    if (getGripValue() / ldp * aNextGear >= a * (1 - wheelSpin)) {
                        this.nextGear();
                    }
                } else if (aNextGear >= a) {
                    this.nextGear();
                }
            }

            // AI nitro fires only when the bonus is large and the tyres can absorb it. For
            // example, with 150 kW at the wheels and a 50 kW bonus, bonusCoef is 1.333, so
            // gripCoef must exceed 1.133.
            if (getPowerBonus() * Math.min(mThrottleAmount, 1f) >= 0.85f && isNitroAvailable() && !waitingGear) {
                float gripCoef = getGripCoef();
                float zeroPower = getPower(RPM) / 1000.0f;
                float bonusCoef = ((getPowerBonus() + zeroPower) / zeroPower);
                if (gripCoef / bonusCoef > 0.85f)
                    useNitro(ei);
            }

            // Forces nitro from second gear onward. useNitro returns false on every later call, so
            // this happens once.
            if (useNitroInSecond && currentGear >= 1) {
                useNitro(ei);
            }
        }
        // From here on wheelSpin is the gripping share. Below 0.95, that is more than 5% spin, the
        // car counts as spinning for the next step's RPM handling.
        wheelSpin = 1 - wheelSpin;
        // carSpeed becomes exactly mWheelSpeed.
        carSpeed += (this.mWheelSpeed - carSpeed);
        isSpining = false;

        if (wheelSpin < 0.95f)
            isSpining = true;
        else {
            if (mThrottleAmount < 1.0f && !waitingGear) mThrottleAmount = 1.0f;

        }

        // Maximum speed and the 0–60 and 0–100 times are recorded in race milliseconds, each once.
        if (carSpeed > maxSpeed) {
            maxSpeed = carSpeed;
        }
        if (Float.isNaN(from0to60Time) && carSpeed > SPEED_60_MPH)
            from0to60Time = raceTime;
        if (Float.isNaN(from0to100Time) && carSpeed > SPEED_100_MPH)
            from0to100Time = raceTime;
        // Nitro burns for nitroTime milliseconds, then the flame sprite is hidden unless the race
        // has no images.
        if (nitroOn) {
            nitroUsed = (long) (nitroUsed + time);
            if (nitroUsed >= nitroTime) {
                nitroOn = false;
                if (!noImageRace)
                    SSprite.hideSprite("nitro" + frameY);
            }
        }
        // Converted to m/s² by × 1000. time must be positive here.
        mAccelerationMeasured = (carSpeed - mLastMeasuredspeed) / time * 1000.0f;
        mLastMeasuredspeed = carSpeed;


        countAngle(time);
    }

    /**
     * Cubic aero loss in watts, using carSpeed where getSupressPower uses mWheelSpeed.
     */
    private float getDragPower() {
        return (dragCoefficient * 0.6f * (carSpeed * carSpeed * carSpeed));
    }

    /**
     * Downforce-like term subtracted from weight in grip and rolling loss. For example, at 50 m/s
     * it is 2500 × 0.096 / 9.81 ≈ 24.5.
     */
    private float getLift() {
        return ((carSpeed * carSpeed) * 0.096f / 9.81f);
    }

    /**
     * 0 means full grip. For example, grip 8000 against a wheel load of 10000 gives a coefficient
     * of 0.8 and spin of 0.2.
     */
    private float getWheelspinCoef() {
        return Math.max(0, 1 - getGripCoef());
    }

    /**
     * Ratio of available grip to the drive load at the wheels. With no power, for example during a
     * cut or a pending shift, it returns 1 and treats the car as gripping.
     */
    public float getGripCoef() {
        float clutchPower = getPower(RPM);
        if (clutchPower <= 0)
            return 1f;

        // traction force at this speed in N
        float loadPower = getFinalDrive() * transmissionNumbers[currentGear]
                * getMoment(RPM, clutchPower) * 2;
        // Above 1 the tyres hold the torque; below 1 the shortfall becomes wheelspin.
        return getGripValue() / loadPower;
    }

    /**
     * Pitch and weight-transfer model for one step. The longitudinal load is compared with a
     * tipping threshold, which is lowered at launch. The excess drives mRotationTorque, rising at
     * most 20000 per second but falling without a limit. weightDistCoef and the body angle follow,
     * both rate-limited and clamped.
     */
    public void countAngle(float time) {
        float momentum = getWeight() * mAccelerationMeasured * 0.4f * (1 - getWheelspinCoef());
        float topTorque = (getWeight() + getLift()) * 9.81f * 2.25f;
        if (angle < 3 && momentum < topTorque) {
            //pretend you've got launch control TCS
            topTorque /= 1.3f;
        }

        float excessTorque = momentum - topTorque;

        float mult = 20000f;

        mRotationTorque += Math.min(mult * time / 1000.0f, excessTorque - mRotationTorque);

        //transmit COG shift to tires
        float targetWeightDistCoef = Math.min(momentum / topTorque / 1.5f, 0.5f) + 0.5f;
        // The target runs from 0.5 at no load to 1.0 at three quarters of the threshold. For
        // example, load = 0.75 × threshold gives 0.5 + 0.5 = 1.0, and the coefficient closes the
        // gap over about 300 ms.
        float sillouDelta = targetWeightDistCoef - weightDistCoef;
        weightDistCoef += sillouDelta * time / 300.0f; //300 ms to adjust the suspension
        weightDistCoef = weightDistCoef > FULL_WHEELS_KOEF ? FULL_WHEELS_KOEF : weightDistCoef;
        weightDistCoef = weightDistCoef < 0.0f ? 0.0f : weightDistCoef;


        // The front counts as dropping when the pitch torque is more negative than two thirds of
        // the threshold.
        mFrontGoingDown = mRotationTorque < -topTorque / 3f * 2f;
        mKeepAngle = false;

        //TODO: iterate/incremental with resistance
        float angle = this.angle;

        // Angle speed limits per step: up time / 10 and down time / 15 degrees, or time / 40 and
        // time / 60 at launch. For a 20 ms step that is 2 and 1.33 degrees, or 0.5 and 0.33. The
        // result is clamped to 0–45.
        float goalAngle = this.angle + (mRotationTorque * time / 1000.0f) / 20f;

        float maxAngleUpFactor = 10;
        float maxAngleDownFactor = 15;
        if (this.angle < 3 && mThrottleAmount > 0.9f) {
            maxAngleUpFactor = 40;
            maxAngleDownFactor = 60;
        }

        final float diff = goalAngle - this.angle;
        float speedUp = diff > (time / maxAngleUpFactor) ? time / maxAngleUpFactor : diff;
        float speedDown = diff < (-time / maxAngleDownFactor) ? -time / maxAngleDownFactor : speedUp;

        this.angle += speedDown;
        this.angle = Math.min(this.angle, 45f);
        this.angle = Math.max(this.angle, 0f);
    }

    /**
     * weightDistCoef is the rear share. carAWD 1 drives the front share (1 - w), and other values
     * above 0 drive the rear share. With carAWD 0 the result is 1.0 when balanced and falls as
     * weight shifts: w = 0.8 gives 0.5 + 0.2 = 0.7.
     */
    private float getWeightOnDrivenWheels() {
        if (carAWD == 0) return Math.min(weightDistCoef, 0.5f) + Math.min(1 - weightDistCoef, 0.5f);
        else if (carAWD == 1) return 1 - weightDistCoef;
        return weightDistCoef;
    }

    /**
     * Debug line: wheel power in kW, torque at current RPM, RPM, wheelspin, acceleration and the
     * rear weight share.
     */
    public String getPhysicsInfo() {
        return "P/T: " + String.format("%4d", (int) (getPower(RPM) / 1000f)) + "/"
                + String.format("%4d", (int) getTorque(RPM)) + "@"
                + (int) RPM + ", WS: " + String.format("%.2f", getWheelspinCoef()) + ", A: "
                + (int) mAccelerationMeasured + ", B: "
                + String.format("%.2f", weightDistCoef);
    }

    /**
     * For each gear except the top one, scans downward from MAX_RPM in 10 rpm steps, comparing
     * acceleration now with acceleration after upshifting at the same wheel speed. [3] and [0]
     * bound the first run where the next gear reaches 1/1.1 of the current acceleration; [2] and
     * [1] do the same for 1/1.05. Drag and rolling loss use the current wheel speed for the whole
     * scan.
     */
    public void calculateShiftPoints() {
        mShiftPoints = new int[transmissionNumbers.length][4]; //[0] = ideal, [3] start to weaken, stop updating by [1]
        float dragSuppress = dragCoefficient * 0.6f * (mWheelSpeed * mWheelSpeed * mWheelSpeed)
                / 0.8f;
        float rollSuppress = getWeight() * 0.014f * 9.81f * mWheelSpeed;


        //see if we never shift from something
        float maxTorque = 0;

        for (int rpm = (int) MAX_RPM; rpm > 0; rpm -= 10) {
            maxTorque = Math.max(maxTorque, getTorque(rpm));
        }

        for (int i = 0; i < transmissionNumbers.length - 1; i++) {
            boolean currentGearOKDone = false;
            boolean upperGearOKDone = false;
            for (int rpm = (int) MAX_RPM; rpm > 0; rpm -= 10) {
                float a = getExpectedWheelAcceleration(rpm, getPower(rpm)
                        - dragSuppress - rollSuppress, i); // w speed m/s2
                float wheelSpeed = rpm / transmissionNumbers[i];
                int upperRPM = (int) (wheelSpeed * transmissionNumbers[i + 1]);
                float aUpper = getExpectedWheelAcceleration(upperRPM, getPower(upperRPM)
                        - dragSuppress - rollSuppress, i + 1);
                //using upper RPM because same wheel speed, if we shift up
                if (!currentGearOKDone && (aUpper * 1.1f >= a)) {
                    // The first matching RPM is the highest, since the scan runs downward. Later
                    // matches keep lowering the other bound until the run ends.
                    if (mShiftPoints[i][3] == 0) {
                        mShiftPoints[i][3] = rpm;
                    }
                    mShiftPoints[i][0] = rpm;
                } else if (mShiftPoints[i][3] != 0) {
                    currentGearOKDone = true; //far away of turning point - stop checking this rpm/gear
                }

                if (!upperGearOKDone && (aUpper * 1.05f >= a)) {
                    if (mShiftPoints[i][2] == 0) {
                        mShiftPoints[i][2] = rpm;
                    }
                    mShiftPoints[i][1] = rpm;
                } else if (mShiftPoints[i][2] != 0) {
                    upperGearOKDone = true;
                }
            }
            //something went wrong, shift near max RPM
            if (mShiftPoints[i][3] == 0) {
                mShiftPoints[i][3] = (int) MAX_RPM;
                mShiftPoints[i][2] = (int) MAX_RPM;
                mShiftPoints[i][1] = (int) MAX_RPM - 100;
                mShiftPoints[i][0] = (int) MAX_RPM - 300;
            }
        }
    }

    /**
     * Rates the shift timing at the current RPM. If upshifting would already be at least as good,
     * the shift point has passed. Otherwise the method steps RPM up in 1% increments of the top
     * RPM until the next gear wins; within 3 steps is PERFECT, within 10 is GOOD, and anything
     * further is NO_BONUS.
     */
    public int getAccelerationBonus(long time) {
        if (currentGear == transmissionNumbers.length - 1) return NO_BONUS;
        float clutchPower = getPower(RPM);
        float dragSuppress = dragCoefficient * 0.6f * (mWheelSpeed * mWheelSpeed * mWheelSpeed)
                / 0.8f;
        float rollSuppress = getWeight() * 0.014f * 9.81f * mWheelSpeed;
        float a = getExpectedWheelAcceleration(RPM, clutchPower
                - dragSuppress - rollSuppress, currentGear); // w speed m/s2

        //get the ideal gear and return 0 if this is the ideal
        float currentTransmissionNumber = transmissionNumbers[currentGear];
        float nextTransmissionNumber = transmissionNumbers[currentGear + 1];
        float rpmAfterGearUp = RPM * nextTransmissionNumber / currentTransmissionNumber;
        float aCurrent = getExpectedWheelAcceleration(rpmAfterGearUp, getPower(rpmAfterGearUp)
                - dragSuppress - rollSuppress, currentGear + 1); // m/s2

        // For a top RPM of 7700, step is 77 and tolerance is 25 rpm.
        int step = powerCurve[powerCurve.length - 1].x / 100;
        int tolerance = step / 3;

        //dont' show bonus if we can't stay in gears anymore
        if (RPM + tolerance >= powerCurve[powerCurve.length - 1].x) {
            // After the shift point, PERFECT keeps being returned until shownPerfectBonus, in
            // milliseconds, is used up; then NO_BONUS_LATE. The budget is refilled to
            // BONUS_SHOW_MIN_TIME on GOOD or NO_BONUS and zeroed on an early PERFECT.
            if (shownPerfectBonus > 0) {
                shownPerfectBonus -= time;
                return PERFECT_BONUS;
            } else {
                return NO_BONUS_LATE;
            }
        }

        float rpm = RPM;
        if (aCurrent >= a) {
            if (shownPerfectBonus > 0) {
                shownPerfectBonus -= time;
                return PERFECT_BONUS;
            } else {
                return NO_BONUS_LATE;
            }
        } else {
            while (aCurrent < a && rpm < powerCurve[powerCurve.length - 1].x) {
                rpm += step;
                rpmAfterGearUp = rpm * nextTransmissionNumber / currentTransmissionNumber;
                aCurrent = getExpectedWheelAcceleration(rpmAfterGearUp, getPower(rpmAfterGearUp)
                        - dragSuppress - rollSuppress, currentGear + 1); // m/s2
            }
            // The crossover is capped just under the top RPM so that a crossover beyond the curve
            // is still measured from there.
            if (rpm > powerCurve[powerCurve.length - 1].x - tolerance)
                rpm = powerCurve[powerCurve.length - 1].x - tolerance;
            float diff = Math.abs(rpm - RPM) / step;
            if (diff < 3) {
                shownPerfectBonus = 0L;
                return PERFECT_BONUS;
            } else {
                shownPerfectBonus = BONUS_SHOW_MIN_TIME;
                if (diff < 10) {
                    return GOOD_BONUS;
                } else {
                    return NO_BONUS;
                }
            }
        }
    }

    /**
     * Running millisecond clock advanced by move, stop, powerUp and powerDown. It is the base for
     * the limiter cut and its 10–14 ms duration.
     */
    private long totalTime;

    public boolean isNitroOn() {
        return nitroOn;
    }

    public boolean isSpining() {
        return isSpining;
    }

    /**
     * Hides the body, wheels, details, flame, disks and shadow by the names createCar built.
     */
    public void hideCar(EngineInterface ei) {
        SSprite.hideSprite(carSpriteName);
        SSprite.hideSprite(carSpriteWheel1Name);
        SSprite.hideSprite(carSpriteWheel2Name);
        SSprite.hideSprite(carSpriteDetailsName);
        SSprite.hideSprite(carSpriteNitroName);
        SSprite.hideSprite(carSpriteDisk1Name);
        SSprite.hideSprite(carSpriteDisk2Name);
        SSprite.hideSprite(carSpriteDisk3Name);
        SSprite.hideSprite(carSpriteShadowName);
    }

    /**
     * Lays out all car sprites for a frame at screenX. time is the milliseconds since the last
     * call and drives wheel rotation and the light flash. If the body sprite is hidden, it hides
     * the flame and police lights and returns. It also derives a display tilt from
     * mAccelerationMeasured, separate from countAngle.
     */
    public void setCarPosition(EngineInterface ei, float screenX, float time) {
        if (!ei.getSprite(carSpriteName).isVisible()) {
            SSprite.hideSprite(carSpriteNitroName);
            if (police_light != null) {
                police_light.setVisible(false);
                police_light_blue.setVisible(false);
                police_light_red.setVisible(false);
            }
            return;
        }

        if (police_light != null) {
            if (policeLightSwitch) {
                // The counter moves by 0.01 per millisecond, so each full fade between red and
                // blue takes 100 ms.
                flashLightCounter += time / 100f;
                if (flashLightCounter > 1.0f) {
                    policeLightSwitch = false;
                    flashLightCounter = 1.0f;
                }
            } else {
                flashLightCounter -= time / 100f;
                if (flashLightCounter < 0f) {
                    policeLightSwitch = true;
                    flashLightCounter = 0f;
                }
            }

            if (time != 0) {
                police_light_blue.setAlpha(flashLightCounter);
                police_light_red.setAlpha(1f - flashLightCounter);

            }

            police_light.setXY(
                    policeLightX + screenX,
                    frameY + policeLightY);
            police_light_blue.setXY(
                    policeLightX + screenX,
                    frameY + policeLightY);
            police_light_red.setXY(
                    policeLightX + screenX,
                    frameY + policeLightY);
        }

        this.screenX = screenX;
        if (nitroOn) {
            // The flame anchor is scaled the same way as the wheel anchors and kept at 0.7 alpha
            // while nitro burns.
            int nitroCalculatedX = Math.round(this.screenX + nitroPosition.x
                    * scaleIndex);
            int nitroCalculatedY = Math.round(frameY + nitroPosition.y
                    * scaleIndex);
            ei.getSprite(carSpriteNitroName).setScaleIndex(scaleIndex);
            ei.getSprite(carSpriteNitroName).setXY(nitroCalculatedX,
                    nitroCalculatedY);
            ei.getSprite(carSpriteNitroName).setAlpha(0.7f);
            ei.getSprite(carSpriteNitroName).setVisible(true);
        } else {
            SSprite.hideSprite(carSpriteNitroName);
        }

        float disk1W = carSpeed;
        float disk2W = carSpeed;
        // While accelerating, the driven disks turn at wheel speed, so spin is visible. Otherwise
        // both disks turn at car speed. carAWD 1 drives disk2, other nonzero values drive disk1,
        // and 0 drives both.
        if (mAccelerationMeasured > 0) {
            if (carAWD == 0) {
                disk1W = mWheelSpeed;
                disk2W = mWheelSpeed;
            } else if (carAWD == 1)
                disk2W = mWheelSpeed; // front wheelDrive speed
            else
                disk1W = mWheelSpeed; // back
        }
        //accelerating up
        ei.getSprite(carSpriteName).setXY(screenX, frameY);

        // Tilt from acceleration: |a|^0.31 - 1, with exponent 0.37 for class 1 and 0.27 for class
        // 2. For example, a = 10 gives about 1.04, 1.34 and 0.86 degrees respectively.
        float aBACoef = (float) Math.pow(
                Math.abs(mAccelerationMeasured),
                0.31f);
        if (carClass == 1)
            aBACoef = (float) Math.pow(
                    Math.abs(mAccelerationMeasured),
                    0.37f); //pull wheely down
        if (carClass == 2)
            aBACoef = (float) Math.pow(
                    Math.abs(mAccelerationMeasured),
                    0.27f);  // pull wheely up
        float bodyAngle = aBACoef - 1.0f;

        if (mAccelerationMeasured < 0)
            bodyAngle = -bodyAngle;

        // Below 1 m/s², or when the wheels are stopped, the tilt is zeroed.
        if (Math.abs(mAccelerationMeasured) < 1)
            bodyAngle = 0;

        //cancel any nonsense jumps
        if (mWheelSpeed == 0) bodyAngle = 0;
        // After a shift, the nose may only come down until the tilt has returned to 0.
        if (goingDown) {
            bodyAngle = Math.min(0, bodyAngle);
        }


        float maxAngleDelta = Math.max(1, Math.abs(lastAngle) * 2);

        //go up guided by mAcceleration
        if (bodyAngle > 0 && bodyAngle > lastAngle) {
            // Tilt is rate-limited per call: rising up to 0.3, falling up to 0.2 × max(1, 2 ×
            // |last tilt|), and recovering from negative by at most 0.1.
            bodyAngle = lastAngle + Math.min(0.3f, bodyAngle - lastAngle);
        } else if (bodyAngle >= 0 && bodyAngle < lastAngle) {
            bodyAngle = lastAngle - Math.min(maxAngleDelta * 0.2f, lastAngle - bodyAngle);
        } else if (bodyAngle < 0 && bodyAngle < lastAngle) {
            bodyAngle = lastAngle - Math.min(maxAngleDelta * 0.2f, lastAngle - bodyAngle);
        } else if (bodyAngle < 0 && bodyAngle > lastAngle) {
            bodyAngle = lastAngle + Math.min(0.1f, bodyAngle - lastAngle);
        }

        lastAngle = bodyAngle;

        if (goingDown && lastAngle == 0)
            goingDown = false;

        //rotate down
        ei.getSprite(carSpriteName).setRotationDegree(-bodyAngle);
        ei.getSprite(carSpriteDetailsName).setRotationDegree(-bodyAngle);

        ei.getSprite(carSpriteDisk1Name).setXY(
                screenX + disk1.x * scaleIndex, frameY + disk1.y * scaleIndex);
        // The rotation argument is wheel revolutions per second times the elapsed milliseconds.
        ei.getSprite(carSpriteDisk1Name).rotate(
                disk1W / wheelLength * time);

        if (ei.getSprite(carSpriteWheel1Name) != null) {
            ei.getSprite(carSpriteWheel1Name).setXY(
                    screenX + wheel1.x * scaleIndex,
                    frameY + wheel1.y * scaleIndex);
            ei.getSprite(carSpriteWheel2Name).setXY(
                    screenX + wheel2.x * scaleIndex,
                    frameY + wheel2.y * scaleIndex);
            ei.getSprite(carSpriteDetailsName).setXY(screenX, frameY);
        }
        ei.getSprite(carSpriteDisk2Name).setXY(
                disk2.x * scaleIndex + screenX, frameY + disk2.y * scaleIndex);

        ei.getSprite(carSpriteDisk2Name).rotate(
                disk2W / wheelLength * time);

        // Above 50 mph the blurred rim texture replaces the sharp one.
        ei.getSprite(carSpriteDisk1Name).setTexture(getSpeedInMPH() > 50 ? carTextureDiskBlur : carTextureDisk);
        ei.getSprite(carSpriteDisk2Name).setTexture(getSpeedInMPH() > 50 ? carTextureDiskBlur : carTextureDisk);

        if (have3Wheel) {
            ei.getSprite(carSpriteDisk3Name).setXY(
                    disk3.x * scaleIndex + screenX, frameY + disk3.y * scaleIndex);
            ei.getSprite(carSpriteDisk3Name).rotate(
                    disk2W / wheelLength * time);

            ei.getSprite(carSpriteDisk3Name).setTexture(getSpeedInMPH() > 50 ? carTextureDiskBlur : carTextureDisk);

        }
        float carTextureWidth = ei.getTexture(carBodyName).getOriginalWidth();
        float carTextureHeight = ei.getTexture(carBodyName).getOriginalHeight();

        if (nitroOn) {
            // The flame rotates about the body's centre by the same tilt, so it stays attached to
            // the tilted body.
            ei.getSprite(carSpriteNitroName).rotateCenter(false);
            ei.getSprite(carSpriteNitroName).setOrigin(
                    ei.getSprite(carSpriteName).getX() + carTextureWidth / 2f,
                    ei.getSprite(carSpriteName).getY() + carTextureHeight / 2f);
            ei.getSprite(carSpriteNitroName).setRotationDegree(-bodyAngle);
        }

        // A zero-width body texture hides the shadow.
        if (carTextureWidth == 0) {
            SSprite.hideSprite(carSpriteShadowName);
        } else {
            ISprite shadow = ei
                    .getSprite(carSpriteShadowName);
            shadow.setVisible(true);
            // The shadow is scaled to the body width, with 280 px as unit scale. For example, a
            // 350 px body gives 1.25 × scaleIndex.
            shadow.setScaleIndex(scaleIndex * carTextureWidth / 280);
            shadow.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
            shadow.setAlignVertical(ISprite.SAlign.ALIGN_VERTICAL_BOTTOM);
            shadow.setXY(screenX + (2 + carTextureWidth / 2f) * scaleIndex,
                    frameY + (wheel1.y + 55 + 32 + carTextureWidth * 4f / 280f) * scaleIndex);
        }
    }

    // get wheel acceleration in M/s2
    private float getExpectedDeceleration(float RPM, float clutchPower) {
        // Ignores RPM: the given power, negative for braking, divided by total weight.
        return clutchPower / getWeight();
    }

    private float getExpectedWheelAcceleration(float RPM, float clutchPower,
                                               int currentGear) {
        // Wheel surface speed from RPM through both ratios. Acceleration is P / v / m. For
        // example, 6000 rpm through ratios 3 and 3.5 on a 2.0 m wheel gives 19.05 m/s; 200000 W
        // then gives 10500 N, or 6.67 m/s² at 1575 kg. RPM must be nonzero.
        float wheelSpeed = RPM / transmissionNumbers[currentGear]
                / finalDrive / 60.0f * wheelLength;// m/s
        return clutchPower / wheelSpeed / getWeight();

    }

    public boolean canGearUp() {
        return currentGear < transmissionNumbers.length - 1;
    }

    /**
     * Two-phase shift. While curGearWait is below gearWait it only sets waitingGear, and move
     * accumulates the delay and calls again. Since curGearWait resets to 0 on completion, every
     * shift waits the full gearWait. At the top gear the call still records the action and clears
     * the wait without changing gear.
     */
    public void nextGear() {
        if (curGearWait < gearWait) {
            waitingGear = true;
            return;
        }
        raceActions.add(new Point(RacingApi.ACTION_SHIFT_UP, getRaceTime()));
        waitingGear = false;
        curGearWait = 0;
        if (currentGear < transmissionNumbers.length - 1) {
            float currentTransmissionNumber = transmissionNumbers[currentGear];
            currentGear++;
            float nextTransmissionNumber = transmissionNumbers[currentGear];
            goingDown = true;
            hitRedline = false;
        }
    }

    public ArrayList<Point> getRaceActions() {
        return raceActions;
    }

    /**
     * Immediate downshift with no delay. The action is recorded even when already in first gear.
     */
    public void previousGear() {
        raceActions.add(new Point(RacingApi.ACTION_SHIFT_DOWN, getRaceTime()));
        if (currentGear > 0) {
            float currentTransmissionNumber = transmissionNumbers[currentGear];
            currentGear--;
            float nextTransmissionNumber = transmissionNumbers[currentGear];
            goingDown = true;
        }
    }

    /**
     * Drops the fractional milliseconds from the race clock.
     */
    public void updateRaceTime() {
        raceTime = (int) raceTime;
    }


    /**
     * Adds 0.1 then truncates, so 1234.95 becomes 1235 and 1234.5 becomes 1234.
     */
    public int getRaceTime() {
        return (int) (raceTime + 0.1f);
    }

    public void setRaceTime(float raceTime) {
        this.raceTime = raceTime;
    }

    /**
     * Set by setRPM once racing has started and cleared on each completed upshift.
     */
    public boolean hitRedline;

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

    /**
     * One above getMAX_RPM, since MAX_RPM is the last curve RPM minus 1.
     */
    public float getMaxRPM() {
        return powerCurve[powerCurve.length - 1].x;
    }

    /**
     * Same 3600 / 1600 conversion as getSpeedInMPH, applied to the recorded peak.
     */
    public float getMaxSpeed() {
        return this.maxSpeed * 3600 / 1600;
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

    public void setCarName(String model) {
        this.carName = model;
    }

    public String getWheel1Name() {
        return wheel1Name;
    }

    public String getWheel2Name() {
        return wheel2Name;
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
     * level + 1 must be a valid carLevels index, so level can be at most 9.
     */
    public static int getCarLevelMaxPrice(int level) {
        return carLevels[level + 1].getValue();
    }

    /**
     * A price equal to a threshold stays in the lower level: 50000 gives level 1, and 0 or less
     * gives 0.
     */
    public static int getCarLevel(int price) {
        int result = 0;
        for (int i = 0; i < carLevels.length; i++) {
            if (price <= carLevels[i].getValue()) {
                break;
            } else {
                result = i;
            }
        }
        return result;
    }

    /**
     * Uses the total price including paid upgrades, unlike getStockCarLevel.
     */
    public int getCarLevelMaxPrice() {
        return getCarLevelMaxPrice(getCarLevel());
    }

    public int getCarLevel() {
        int result = 0;
        int carPrice = getCarTotalPrice();
        for (int i = 0; i < carLevels.length; i++) {
            if (carPrice <= carLevels[i].getValue()) {
                break;
            } else {
                result = i;
            }
        }
        return result;
    }

    public int getStockCarLevel() {
        int result = 0;
        int carPrice = price.getValue();
        for (int i = 0; i < carLevels.length; i++) {
            if (carPrice <= carLevels[i].getValue()) {
                break;
            } else {
                result = i;
            }
        }
        return result;
    }

    /**
     * Sums the respect price of every level from 0 up to the current level in each slot, including
     * default levels, and adds the base price.
     */
    public int getCarRespectPrice() {
        int result = 0;
        int type = 0;
        for (int level : carUpgrades) {
            for (int i = 0; i <= level; i++) {
                result += Upgrade.getRespectPrice(price.getValue(), type, i);
            }
            type++;
        }
        return result + price.getValue();
    }

    /**
     * Only levels above each slot's default are charged. For example, default 1 and current 3 add
     * the prices of levels 2 and 3.
     */
    public int getCarTotalPrice() {
        int result = 0;
        int type = 0;
        for (int level : carUpgrades) {
            for (int i = 0; i <= level; i++) {
                if (defaultUpgradeLevels[type] < i) {
                    result = (int) (result + Upgrade.getPrice(price.getValue(),
                            type, i));
                }
            }
            type++;
        }
        return result + price.getValue();
    }

    public int getPrice() {
        return price.getValue();
    }


    /**
     * Base price minus getDiscount, which is 0 for premium-only types.
     */
    public int getFullPrice() {
        return getPrice() - getDiscount();
    }

    public int getPriceRp() {
        return priceRP.getValue();
    }

    /**
     * Returns the first chip type with a positive price, or -1 when there is none.
     */
    public int getVipChipsPriceType() {
        for (int i = 0; i < ChipsUtils.VipChipsCount; i++)
            if (priceVipChips[i].getValue() > 0)
                return i;
        return -1;
    }

    public int getVipChipsPrice() {
        int type = getVipChipsPriceType();
        if (type >= 0)
            return priceVipChips[type].getValue();
        return 0;
    }

    public boolean hasVipChipsPrice() {
        return getVipChipsPriceType() >= 0;
    }

    public void setPrice(int price) {
        this.price.setValue(price);
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Track entries keep their full text. Otherwise the first word is dropped, a few fixed
     * fragments are removed and two long words are abbreviated. The rest is cut at about 30
     * characters with "...". A null description ends in the caught exception and the unknown-text
     * string.
     */
    public String getShortDescription() {
        if (isTrack()) {
            return description;
        }
        String[] split;
        try {
            int index = description.indexOf(" ");
            String s = description;
            if (index >= 0) {
                s = description.substring(index);
            }
            s = s.replace("Martin ", "").replace("Romeo ", "").replace("SuperVeloce", "SV").replace("Superleggera", "SL").trim();
            split = s.split(" ");
        } catch (Exception e) {
            e.printStackTrace();
            return RacingSurfaceView.getString(R.string.TXT_UNKNOWN);
        }
        String result = split[0];
        int length = split[0].length();
        for (int i = 1; i < split.length; i++) {
            length += 1 + split[i].length();
            // The word that reaches 30 is cut so the text before the dots is exactly 30
            // characters. For example, a 10-character prefix and a 25-character word keep 19
            // characters of the word, then "...".
            if (length >= 30) {
                result += " " + split[i].substring(0, 30 - result.length() - 1) + "...";
                break;
            }
            result += " " + split[i];
        }
        return result;
    }

    public void setDescription(String description) {
        this.description = description;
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
     * Writes the same field that getTime400m reads.
     */
    public void setTime250m(float time250m) {
        this.time400m = time250m;
    }

    public float getScreenX() {
        return screenX;
    }

    public void setScreenX(float screenX) {
        this.screenX = screenX;
    }

    /**
     * Levels 0 and 1 count as not fitted.
     */
    public boolean hasTurbo() {
        return carUpgrades[Upgrade.TURBO_UPGRADE] > 1;
    }

    public boolean hasNitro() {
        return carUpgrades[Upgrade.NITRO_UPGRADE] > 1;
    }

    /**
     * Each setter re-runs applyUpgrades so effects, powerCurve, MAX_RPM and the cached power stay
     * consistent.
     */
    public void setUpgrade(int id, int upgrade) {
        carUpgrades[id] = upgrade;
        applyUpgrades();
    }

    public void setUpgrades(int[] upgrades) {
        for (int i = 0; i < upgrades.length; i++)
            carUpgrades[i] = upgrades[i];
        applyUpgrades();
    }

    /**
     * Accepts (slot, level) points as produced by getUpgrades; slots that are not listed keep
     * their level.
     */
    public void setUpgrades(ArrayList<Point> upgrades) {
        for (int i = 0; i < upgrades.size(); i++)
            carUpgrades[upgrades.get(i).x] = upgrades.get(i).y;
        applyUpgrades();

    }

    // in single wheel RPM
    public float getTransmissionDriveCorrespondingToSpeed() {
        // Overall gear ratio that would put the current wheel speed at MAX_RPM / 1.04. For
        // example, 20 m/s on a 0.65 m wheel with final drive 3.5 and MAX_RPM 7000 gives about
        // 3.27. Zero wheel speed divides by zero.
        return MAX_RPM
                / (float) (mWheelSpeed / (wheelD * Math.PI) * finalDrive * 60) / 1.04f;
    }

    public float getCarSpeed() {
        return carSpeed;
    }

    /**
     * Pitch state: angle belongs to countAngle, while lastAngle and goingDown belong to
     * setCarPosition's display tilt.
     */
    private float angle;
    private float lastAngle;
    private boolean goingDown;
    private boolean mFrontGoingDown;
    private boolean mKeepAngle;

    public int getCurrentGear() {
        return currentGear;
    }

    public float getRPM() {
        return RPM;
    }

    /**
     * Floors RPM at 800. Going over MAX_RPM with no cut active starts a cut of 10–14 ms. If the
     * previous RPM was within the limit, RPM bounces to 30–49 below it. It is also capped under a
     * thousand mark above the limit. While a cut is already active, values over the limit pass
     * unchanged.
     */
    public void setRPM(float RPM) {
        if (RPM < 800)
            RPM = 800;
        if (RPM > MAX_RPM
                && mFuelCutoffTime < totalTime) {
            mFuelCutoffTime = totalTime + 10 + totalTime % 5L;
            wasCutOff = true;
            if (this.RPM <= MAX_RPM)
                RPM = MAX_RPM - 30 - totalTime % 20;
            // For MAX_RPM 7699: 8699 has remainder 699, so 1000 is added, the result rounds down
            // to 9000 and RPM is capped at 8999. For 7199 the cap is 7999.
            float maxRpm = MAX_RPM + 1000;
            if (maxRpm % 1000f > 500)
                maxRpm += 1000;
            float rpmFirst = maxRpm - maxRpm % 1000f;
            if (RPM >= rpmFirst)
                RPM = rpmFirst - 1;
            // Redline and vibration flags are raised only after the race clock has started.
            if (raceTime > 0) {
                hitRedline = true;
                needVibrate = true;
            }
        }
        this.RPM = RPM;
    }

    public float getMAX_RPM() {
        return MAX_RPM;
    }

    public void setMAX_RPM(float max_RPM) {
        MAX_RPM = max_RPM;
    }

    /**
     * Live grip: lift is subtracted from weight and the driven-wheel share comes from the current
     * weight transfer. For example, 1.47 × 9.81 × 1575 × 1.0 × 0.65 ≈ 14763.
     */
    public float getGripValue() {
        return getGrip() * 9.81f * (getWeight() - getLift()) * getWeightOnDrivenWheels() * wheelD; // mu * g * m * koef
    }

    public boolean needVibrate;

    @Override
    public int compareTo(Object o) {
        // Compares base prices only; the argument must be a Car.
        return CalcUtils.compareTo(price.getValue(), ((Car) o).price.getValue());
    }

    public float getFinalDrive() {
        return finalDrive;
    }

    public void setFinalDrive(float finalUp) {
        this.finalDrive = finalUp;
    }

    public float[] getTransmissionNumbers() {
        return transmissionNumbers;
    }

    /**
     * Stores the given array itself. Later zero entries are filled in place by createCar.
     */
    public void setTransmissionNumbers(float[] transmissionNumbers) {
        this.transmissionNumbers = transmissionNumbers;
    }

    public String getCarSpriteName() {
        return carSpriteName;
    }

    public int getNitroDuration() {
        return nitroTime;
    }

    public void setNitroDuration(int nitroDuration) {
        this.nitroTime = nitroDuration;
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

    public void setRGB(float r, float g, float b) {
        this.redColor = r;
        this.greenColor = g;
        this.blueColor = b;
    }

    public void setRimRGB(float r, float g, float b) {
        this.rimRedColor = r;
        this.rimGreenColor = g;
        this.rimBlueColor = b;
    }

    public boolean isNitroAvailable() {
        return nitroAvailable;
    }

    public void setNitroAvailable(boolean nitroAvailable) {
        this.nitroAvailable = nitroAvailable;
    }

    public int getDrive() {
        return carAWD;
    }

    /**
     * Updates tyre temperature from wheelspin, ages and drifts active smoke puffs, and spawns a
     * new puff at the driven wheel when the tyres are hot enough. It depends on the pool createCar
     * built when the smoke option was on.
     */
    public void setWheelSpinSmoke(EngineInterface ei, long time) {
        if (mSmokeLevel < 0 || !App.get(Options.class).getSmoke())
            return;
        float wheelSpin = getWheelspinCoef();

        //slowly adjust tire temp to torque
        float tireTempDiff = wheelSpin - mTireTemp;
        // While any spin is present, the step is at least 0.05, so temperature climbs to the 0.3
        // cap. With no spin it decays: from 0.3 a 20 ms step cools it to 0.27.
        if (tireTempDiff < 0.05f && wheelSpin > 0)
            tireTempDiff = 0.05f;
        // Smoke starts above 0.15, or above 0.05 when mSmokeLevel is positive.
        float minTearTemp = mSmokeLevel > 0 ? 0.05f : 0.15f; //tire temperature needed to start smoking
        if (tireTempDiff > 0.15f)
            tireTempDiff = 0.15f;
        if (wheelSpin > 0 && mTireTemp < wheelSpin || mTireTemp > wheelSpin)
            mTireTemp += time * tireTempDiff / (tireTempDiff > 0 ? 350.0f : 200.0f);

        if (mTireTemp > 0.3f)
            mTireTemp = 0.3f;

        //animate sprites:
        mWheelSpriteName = carAWD == 1
                ? carSpriteWheel2Name
                : carSpriteWheel1Name;
        // With carAWD 0, the puff comes from wheel2 when a random draw exceeds weightDistCoef and
        // from wheel1 otherwise.
        if (carAWD == 0) {
            mWheelSpriteName = Math.random() > weightDistCoef ? carSpriteWheel2Name : carSpriteWheel1Name;
        }
        boolean setRandomOffset = false;
        for (int i = 0; i < MAX_SMOKE_SPRITES; i++) {
            ISprite sprite = ei.getSprite(mSmokeSpriteNameArray[i]);

            if (sprite == null)
                continue;

            // A puff lives until 3000 ms or until it drifts past x = -800. It grows up to scale 2,
            // drifts back faster at higher wheel speed, and follows camera movement through the
            // change in screenX.
            if (sprite.getX() > -800 && mSmokeSpriteLifetime[i] < 3000) {

                sprite.setScaleIndex(Math.min(2.0f, sprite.getScaleIndex()
                        + 0.6f * (1.0f + mSmokeLevel / 4.0f) * time / 1000));

                sprite.setXY(sprite.getX() - time
                                * (90 + 40 * mWheelSpeed - (float) Math
                                .sqrt(mSmokeSpriteLifetime[i])) / 1000
                                - (this.mLastScreenX - this.screenX),
                        ei.getSprite(carSpriteWheel1Name).getY()
                                + ei.getSprite(carSpriteWheel1Name)
                                .getSpriteHeight()
                                - sprite.getSpriteHeight() / 8.0f
                                + sprite.getScaleIndex() * 50);
                // Alpha stays at 1 or above for the first 200 ms and reaches 0 at 600 ms.
                sprite.setAlpha(1 - (mSmokeSpriteLifetime[i] - 200) / 400.0f);
                mSmokeSpriteLifetime[i] += time;
                // smokeTime grows once per call while any puff is alive, so it measures smoking
                // time rather than puff-milliseconds.
                if (!setRandomOffset) {
                    smokeTime += time;
                    setRandomOffset = true;
                }
            } else {
                sprite.setVisible(false);
            }
        }

        this.mLastScreenX = this.screenX;

        // The emission interval shrinks with smoke level and with RPM. For example, level 0, a
        // random part of 40 and RPM at the limit give 140 × 0.5 = 70 ms.
        if (mTireTemp > minTearTemp
                && System.currentTimeMillis() - mLastSmokeSpriteTime > (100
                / (mSmokeLevel + 1) + (int) (Math.random() * 80)) * (MAX_RPM - getRPM() / 2) / MAX_RPM) {

            // The ring wraps, so the oldest puff is reused.
            if (mSmokeSpriteId >= MAX_SMOKE_SPRITES)
                mSmokeSpriteId = 0;
            ISprite sprite = ei.getSprite(mSmokeSpriteNameArray[mSmokeSpriteId]);
            // Puff size grows with excess tyre temperature and smoke level, with random variation,
            // capped at 2.
            sprite.setScaleIndex(Math
                    .min(2.0f,
                            ((mTireTemp - minTearTemp) * 4.0f + .2f)
                                    * ((mSmokeLevel / 5.0f) + .9f + (float) Math
                                    .random() / 3)));
            sprite.setXY(ei
                            .getSprite(mWheelSpriteName)
                            .getX()
                            - sprite.getSpriteWidth()
                            + sprite.getScaleIndex() * 60,
                    ei.getSprite(mWheelSpriteName).getY()
                            + ei.getSprite(mWheelSpriteName)
                            .getSpriteHeight()
                            - sprite.getSpriteHeight() / 8.0f
                            + sprite.getScaleIndex() * 50);
            sprite.setAlpha(1.0f);
            sprite.setVisible(true);
            mSmokeSpriteLifetime[mSmokeSpriteId] = 0;
            mSmokeSpriteId++;
            mLastSmokeSpriteTime = System.currentTimeMillis();
        }
    }

    public Point[] getPowerCurve() {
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
     * For premium-only types the discount is the whole base price; otherwise it is the RP price ×
     * 25.
     */
    public int getDiscount() {
        for (int i = 0; i < premiumOnlyCars.length; i++) {
            if (type == premiumOnlyCars[i].getValue()) {
                return price.getValue();
            }
        }
        return getPriceRp() * RP_TO_DISCOUNT.getValue();
    }

    /**
     * A car is premium if it has any RP price or any chip price.
     */
    public boolean isPremium() {
        return getPriceRp() != 0 || hasVipChipsPrice();
    }

    public boolean isHiddenFromShop() {
        return !availableInShop;
    }

    public float getTiresEfficiency() {
        return tiresEfficiency;
    }

    public void setTiresEfficiency(float tiresEfficiency) {
        this.tiresEfficiency = tiresEfficiency;
    }

    public String getSkinName() {
        return skinName;
    }

    public void setSkinName(String skinName) {
        this.skinName = skinName;
    }

    public long getSmokeTime() {
        return smokeTime;
    }

    public boolean isAvailableInShop() {
        return availableInShop;
    }

    public void setAvailableInShop(boolean availableInShop) {
        this.availableInShop = availableInShop;
    }

    public boolean isHave3Wheel() {
        return have3Wheel;
    }

    public void setHave3Wheel(boolean have3Wheel) {
        this.have3Wheel = have3Wheel;
    }

    public Point getDisk3() {
        return disk3;
    }

    public void setDisk3(Point disk3) {
        this.disk3 = disk3;
    }

    private boolean have3Wheel;

    /**
     * Class 5 marks a track entry; getShortDescription then leaves the text unshortened.
     */
    public boolean isTrack() {
        return carClass == 5;
    }

    public int getTrackID() {
        return trackID;
    }

    public void setTrackID(int trackID) {
        this.trackID = trackID;
    }

    public float getEngineEfficiency() {
        return engineEfficiency;
    }

    public void setEngineEfficiency(float mechanicEfficiency) {
        this.engineEfficiency = mechanicEfficiency;
    }

    /**
     * Releases nothing; freeCarTextureAndSprite is where engine textures and sprites are removed.
     */
    @Override
    public void dispose() {

    }

}

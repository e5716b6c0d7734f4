/*
 * Models one drag-racing car. It loads the car's specification from a binary stream and turns
 * upgrade levels into a power curve, weight and grip. It also steps a per-frame simulation of RPM,
 * wheel speed, car speed and gears. getCar reads the data and calls applyUpgrades, which must run
 * again after any change to the upgrade levels because it rebuilds powerCurve, MAX_RPM,
 * maxWheelSpeed, maxPower and gripValue from the effects array. move advances the physics by a
 * delta in milliseconds, and for AI cars it also shifts gears and fires nitro. Gear shifts and
 * nitro are logged with their race time in actionHistory, which getRaceData serializes along with
 * the upgrades and tuning.
 */
package com.cm.dragracing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CarOld implements Comparable {
	/**
	 * Price thresholds for car levels: a price's level is the highest index whose threshold it
	 * strictly exceeds, and carLevels[level+1] is that level's ceiling, so a level must be at most
	 * carLevels.length-2.
	 */
	public static final int[] carLevels = {0,25000,50000,100000,200000,360000,700000,1300000,2500000,4200000,9999999};
	/**
	 * Grades returned by getStartBonus and getAccelerationBonus.
	 */
	public static final int NO_BONUS_LATE = -1;
	public static final int NO_BONUS = 0;
	public static final int GOOD_BONUS = 1;
	public static final int PERFECT_BONUS = 2;

	/**
	 * Action codes stored as the y of actionHistory points, whose x is the race time from
	 * getRaceTime.
	 */
	public static final int ACTION_TYPE_UP = 0;
	public static final int ACTION_TYPE_DOWN = 1;
	public static final int ACTION_TYPE_NITRO = 2;


	private String carName;
	/**
	 * Read from the stream as x,y int pairs in the order wheel1, wheel2, disk1, disk2.
	 */
	public Point disk1, disk2;
	public Point wheel1, wheel2;
	private int rpmStart;

	/**
	 * loadCarData multiplies each stored colour value by 1.25.
	 */
	private float redColor = 1f, blueColor = 1f, greenColor = 1f;

	private float engineEfficiency = 0.8f;
	private float tiresEfficiency = 1.2f;
	private float dragCoefficient = 0.5f;
	/**
	 * Six upgrade levels indexed by upgrade id; getUpgradeArray hands out carUpgrades itself, so
	 * writes through it take effect only after applyUpgrades runs.
	 */
	private int[] defaultUpgradeLevels = new int[6];
	int[] carUpgrades = new int[6];

	/**
	 * Sums of UpgradeEffect values by type: 0 scales power, 1 stretches the curve's RPM axis, 2
	 * feeds the nitro bonus, 3 scales weight and 4 adds tire grip.
	 */
	private float[] effects = new float[5];

	/**
	 * Largest drive force the tires pass on; move and getBestRPM4Start divide the drive force by
	 * it to detect wheelspin.
	 */
	private float gripValue = 0;
	private float raceTime = 0;

	private float maxSpeed = 0;
	/**
	 * NaN means the speed has not been reached yet; move records the race time of the first frame
	 * above it.
	 */
	private float from0to60Time = Float.NaN;
	private float from0to100Time = Float.NaN;
	/**
	 * Zero means 400 m not yet reached; move sets it once.
	 */
	private float time400m = 0;

	private float maxWheelSpeed = 0;
	/**
	 * -1 marks the cache as empty; getMaxPower fills it and applyUpgrades clears it.
	 */
	private float maxPower = -1;
	private boolean isSpining = false;

	private ArrayList<Point> actionHistory = new ArrayList<Point>();

	float scaleIndex = 1f;
	int frameY = 0;
	int frameX = 300;

	float screenX = 0;


	private int type;

	private int currentGear = 0;

	/**
	 * Speed of the driven wheel surface in metres per second; carSpeed trails it, scaled by tire
	 * grip.
	 */
	private float mWheelSpeed = 0;
	private float carSpeed = 0;
	private float RPM;
	private float MAX_RPM;
	/**
	 * Base rate of RPM change per second, set to MAX_RPM / 1.4 after loading.
	 */
	private float RPM_SPEED;
    public int RPM_GRAPHICS_SPEED;
    /**
     * setRPM stores the new or previous RPM here and resets RPM_GRAPHICS_SPEED; move recomputes
     * the speed while the engine revs ahead of the wheels.
     */
    public int RPM_GRAPHICS_SEED;


	private int price;
	private int weight;
	private float area;
	private float wheelD;
	private float wheelLength;
	private float finalDrive;
	private float airDragCoefficient;

	private float[] transmissionNumbers;


	float x = 0;

	private boolean aiCar = false;

	/**
	 * Points of x = RPM and y = torque value, which must be ordered by ascending x; the last
	 * point's x acts as the rev limit.
	 */
	private Point[] powerCurve;
	private Point[] defaultPowerCurve;


	/**
	 * 0 selects the full wheel coefficient, 1 the front one, and any other value the back one in
	 * applyUpgrades.
	 */
	private int carAWD;

	private String description;

	/**
	 * Instances come only from getCar, which fills every field from the stream.
	 */
	private CarOld() {
	}

	/**
	 * Opponent cars are drawn at 0.90 scale; the player's car sits at frameY 170, others at 60.
	 */
	public void createCar(boolean isPlayer, boolean isAI){
		aiCar = isAI;
		if (!isPlayer){
			scaleIndex = 0.90f;
		}

		if (isPlayer){
			frameY = 170;
		} else {
			frameY = 60;
		}


	}

	public int[] getUpgradeArray(){
		return carUpgrades;
	}

	public int[] getDefaultUpgradeArray(){
		return defaultUpgradeLevels;
	}
	/**
	 * Builds fresh (upgrade id, level) points from the current levels.
	 */
	public ArrayList<Point> getUpgrades(){
		ArrayList<Point> result = new ArrayList<Point>();
		for (int i = 0; i < carUpgrades.length; i++){
			result.add(new Point(i, carUpgrades[i]));
		}
		return result;
	}

	public static final float FULL_WHEELS_KOEF = 1.0f;
	public static final float FRONT_WHEELS_KOEF = 0.55f;
	public static final float BACK_WHEELS_KOEF = 0.70f;


	public static CarOld getCar(DataInputStream is, int carType) throws IOException {
		CarOld result = new CarOld();
		result.type = carType;
		result.loadCarData(is);
		return result;
	}

	private float getGrip(){
		return tiresEfficiency + effects[4];
	}

	/**
	 * Rebuilds all upgrade-dependent values from the fixed default curve, so repeated calls don't
	 * compound.
	 */
	public void applyUpgrades(){
		effects = new float[5];
		for (int upID = 0; upID < carUpgrades.length; upID++){
			UpgradeEffect[] ef = Upgrade.getEffect(upID, carUpgrades[upID]);
			for (UpgradeEffect p:ef){
				effects[p.type] += p.value;
			}
		}

		powerCurve = new Point[defaultPowerCurve.length];
		for (int i = 0; i < powerCurve.length; i++){
			// Example: a last point at 7000 RPM with effects[1] = 0.1 becomes 7700, giving MAX_RPM
			// 7699.
			powerCurve[i] = new Point ((int)(defaultPowerCurve[i].x * (1f + effects[1])), defaultPowerCurve[i].y);
		}
		MAX_RPM = powerCurve[powerCurve.length-1].x-1;
		// The division is integer: 7700 / 60 gives 128 rev/s, times the wheel circumference.
		maxWheelSpeed = (powerCurve[powerCurve.length-1].x/60) * wheelLength;

		maxPower = -1;
		float wheelKoef = FULL_WHEELS_KOEF;
		if (carAWD == 0){
			wheelKoef = FULL_WHEELS_KOEF; 
		}else if (carAWD == 1){
			wheelKoef = FRONT_WHEELS_KOEF; 
		}else {
			wheelKoef = BACK_WHEELS_KOEF; 
		}
		// Grip force is grip × 9.8 × weight × drive coefficient × wheel diameter; for example 1.2
		// × 9.8 × 1000 × 0.7 × 0.6 gives 4939.2.
		gripValue = getGrip() * 9.8f * getWeight() * wheelKoef * wheelD;
	}

	private boolean nitroOn = false;

	/**
	 * One shot per car: it returns false once nitroAvailable has been cleared, and it logs the
	 * activation time.
	 */
	public boolean useNitro(){
		if (!nitroAvailable) return false;
		nitroAvailable = false;
		nitroUsed = 0;
		nitroOn = true;
		actionHistory.add(new Point(getRaceTime(), ACTION_TYPE_NITRO));
		return true;
	}

	// little-endian int
	private int readInt(DataInputStream is) throws IOException{
			int b1 = is.readByte() & 0xFF;
			int b2 = is.readByte() & 0xFF;
			int b3 = is.readByte() & 0xFF;
			int b4 = is.readByte() & 0xFF;
			// Example: bytes 0x10, 0x27, 0, 0 give 0x2710 = 10000; a high fourth byte makes the
			// result negative.
			return b1 + (b2<<8)+ (b3<<16) + (b4<<24);
	}

	// little-endian float
	private float readFloat(DataInputStream is) throws IOException{
			byte[] b1 = new byte[4];
			// The four bytes are reversed so that DataInputStream's big-endian readFloat decodes
			// them.
			byte[] b = new byte[4];
			is.read(b1);
			for (int i = 0; i < 4; i++){
				b[i] = b1[3-i];
			}
			DataInputStream dd = new DataInputStream(new ByteArrayInputStream(b));
			return dd.readFloat();
	}

	private void loadCarData(DataInputStream is)  throws IOException {
			// Field order is fixed: name, description, price, one skipped int, drive type, weight,
			// final drive, gear count and ratios, curve count and points, five floats, four
			// points, three colours, then six default upgrade levels.
			carName = getUTF(is);
			description = getUTF(is);
			price = readInt(is);
			readInt(is);
			carAWD = readInt(is);

			weight = readInt(is);
			finalDrive =  readFloat(is);
			// Each array is preceded by its length as a little-endian int.
			transmissionNumbers = new float[readInt(is)];
			for (int i = 0; i < transmissionNumbers.length; i++){
				transmissionNumbers[i] = readFloat(is);
			}
			defaultPowerCurve = new Point[readInt(is)];
			for (int i = 0; i < defaultPowerCurve.length; i++){
				int x = readInt(is);
				int y = readInt(is);
				defaultPowerCurve[i] = new Point(x, y);
			}

			engineEfficiency = readFloat(is)*1.012f;
			tiresEfficiency = readFloat(is);
			wheelD = readFloat(is);
			airDragCoefficient = readFloat(is);
			area = readFloat(is);

			int x = readInt(is);
			int y = readInt(is);
			wheel1 = new Point(x, y);

			x = readInt(is);
			y = readInt(is);
			wheel2 = new Point(x, y);

			x = readInt(is);
			y = readInt(is);
			disk1 = new Point(x, y);

			x = readInt(is);
			y = readInt(is);
			disk2 = new Point(x, y);

			redColor = 1.25f*readFloat(is);
			greenColor = 1.25f*readFloat(is);
			blueColor = 1.25f*readFloat(is);
			int upLevel;
			for (int i = 0; i < defaultUpgradeLevels.length;i++){
				upLevel = readInt(is);
				defaultUpgradeLevels[i] = upLevel;
			}
			for (int i = 0; i < carUpgrades.length;i++){
				if (i != 4){
					carUpgrades[i] = 6;
				}else {
					carUpgrades[i] = defaultUpgradeLevels[i];
				}
			}

			// These must be set before applyUpgrades, which uses wheelLength for maxWheelSpeed.
			dragCoefficient = airDragCoefficient * area;
			wheelLength = wheelD * (float)Math.PI;
			applyUpgrades();

			// Restores the stock levels and recomputes, so the car leaves loading with its default
			// upgrades applied.
			for (int i = 0; i < defaultUpgradeLevels.length;i++){
				carUpgrades[i] = defaultUpgradeLevels[i];
			}
			dragCoefficient = airDragCoefficient * area;
			wheelLength = wheelD * (float)Math.PI;
			applyUpgrades();

			// Computed after applyUpgrades because it depends on the final MAX_RPM.
			RPM_SPEED = getMAX_RPM() / 1.4f;
}

	// length-prefixed UTF-16 string with swapped byte order
	private String getUTF(DataInputStream input)  throws IOException {

		// The two-byte big-endian length counts bytes and must be even, because each pair is
		// swapped into big-endian order for the UTF-16 charset.
		int len = (input.readByte()<<8)+(input.readByte()&0xFF);
		byte[] b = new byte[len];
		input.read(b);
		byte rem;
		for (int i = 0; i < b.length;){
			rem = b[i+1];
			b[i+1] = b[i];
			b[i] = rem;
			i+=2;
		}
		return new String(b,"unicode");
	}

	public void createAITestCar() {
		setAiCar(true);
		setStartPowerAI();
	}

	/**
	 * Clears nitroOn before scanning, so the nitro bonus is left out; this also ends any active
	 * nitro. Dividing by engineEfficiency undoes the factor getPower applies, and the result is
	 * reused while it stays positive.
	 */
	public float getMaxPower(){
		if (maxPower > 0){
			return maxPower;
		}else{
			nitroOn = false;
			float pwr;
			for (Point p: powerCurve){
				pwr = getPower(p.x, p.y)/engineEfficiency;
				if (pwr > maxPower){
					maxPower = pwr;
				}
			}
		}
		return maxPower;
	}


	/**
	 * M × RPM × 6.28 / 60 is torque times angular speed in watts. Example: M 300 at 6000 RPM gives
	 * 188400, or 150720 at efficiency 0.8 with a multiplier of 1.
	 */
	private float getPower(float RPM, float M){
		return ((nitroOn?getPowerBonus():0) * 1000 + (M * RPM / 60000 * 1000 * 6.28f * this.getPowerMultiplyer())) * engineEfficiency;
	}

	public float getPowerMultiplyer(){
		return 1 + effects[0];
	}

	public float getWeight(){
		return weight * (1 + effects[3]);
	}

	private float getPowerBonus(){
		// With the default nitroTime of 3000 this equals effects[2]; getPower multiplies it by
		// 1000.
		return 3 * 1000 * effects[2] / nitroTime;
	}

	private float getMoment(float RPM, float Power){
		// 9.55414 is 60 / 6.28, so this inverts getPower's conversion and recovers torque from
		// power and RPM.
		return 9.55414f / engineEfficiency * Power / RPM;
	}


	public float getSupressPower(){
		// Aerodynamic power grows with the cube of wheel speed; rolling resistance uses a 0.014
		// coefficient on the weight.
		return (this.dragCoefficient * 0.6f * (mWheelSpeed * mWheelSpeed * mWheelSpeed)) / 0.8f + (this.getWeight() * 0.014f * 9.8f * mWheelSpeed);
	}


	public void powerUp(long delta){
		// Rises at three times RPM_SPEED per second and is capped at MAX_RPM.
		setRPM(RPM + RPM_SPEED * 3 * delta/1000f, true);
		if (RPM > MAX_RPM){
			setRPM(MAX_RPM, true);
		}
	}

	public void powerDown(long delta){
		// Falls at 1.5 times RPM_SPEED per second and is kept within the first curve point and
		// MAX_RPM.
		setRPM(RPM - RPM_SPEED * 1.5f * delta/1000f, true);
		if (RPM > MAX_RPM){
			setRPM(MAX_RPM, true);
		}   else if (RPM < powerCurve[0].x){
			setRPM(powerCurve[0].x, true);
		}
	}

	private void setStartPowerAI() {
		rpmStart = getBestRPM4Start();
		setRPM(rpmStart, true);
	}

	/**
	 * Scans every curve point and keeps the first one with the highest expected acceleration. When
	 * the drive force in the current gear is below the grip limit, the acceleration is scaled down
	 * by that ratio. It returns 0 if no point gives a positive value.
	 */
	public int getBestRPM4Start(){
		float moment, acceleration, power;
		int bestRPM = 0;
		int wheelCount = 2;
		float totalAcceleration = 0;
		for (int i = 0; i < powerCurve.length; i++ ){
			power = getPower(powerCurve[i].x, powerCurve[i].y);
			moment  = this.finalDrive * this.transmissionNumbers[this.currentGear] * getMoment(powerCurve[i].x, power) * wheelCount;
			acceleration = this.getExpectedAcceleration(powerCurve[i].x, power, 0);
			if (moment/gripValue < 1){
				acceleration *= moment / gripValue;
			}
			if (totalAcceleration < acceleration){
				totalAcceleration = acceleration;
				bestRPM = powerCurve[i].x;
			}
		}
		return bestRPM;
	}

	public int getStartBonus(){
		final int OFFSET = 1000;

		int bestStart = getBestRPM4Start();
		// Example with best 4000: RPM 4200 gives 800 (perfect, above 700), 4500 gives 500 (good),
		// 5200 gives -200 (late) and 2800 gives -200 below the best (none).
		int bonus = OFFSET - (int)Math.abs(RPM - bestStart);

		if (bonus < 0){
			if (bestStart < RPM){
				return NO_BONUS_LATE;
			} else {
				return NO_BONUS;
			}
		}else {
			if (bonus > (OFFSET*7)/10){
				return PERFECT_BONUS;
			}else{
				return GOOD_BONUS;
			}
		}
	}


	public float getPower(){
		return getPower(RPM);
	}

	// linear interpolation over the power curve
	private float getPower(float RPM){
		// Finds the first point above RPM. Below the first point its torque is used, and at or
		// above the last point's x the result is 0.
		for (int i = 0; i < powerCurve.length; i++){
			if((powerCurve[i].x > RPM)){
				float power = 0;
				if (i == 0){
					power = getPower(RPM, powerCurve[0].y);
				}else{
					// Both neighbours are evaluated at the same RPM, so this interpolates torque.
					// Example: (3000,200) and (5000,300) at 4000 give the power of torque 250.
					power += (RPM- powerCurve[i-1].x) * (getPower(RPM, powerCurve[i].y)-getPower(RPM, powerCurve[i-1].y)) / (powerCurve[i].x - powerCurve[i-1].x);
					power += getPower(RPM, powerCurve[i-1].y);
				}
				return power ;
			}
		}
		return 0;
	}


	public void moveWithoutAcceleration(float delta){
		x += carSpeed*delta/1000f;
	}

	public float getIdealStartTransmission(){
		float mom, rpm;
		rpm = this.getBestRPM4Start();
		mom = this.getMoment(rpm, this.getPower(rpm));
		float wCount  =2;
		// Gear ratio at which the drive force at the best start RPM exceeds grip by 0.01 percent.
		return (1.0001f * gripValue) / finalDrive / mom / wCount;
	}

	public void move(float delta, int track_length) {
	   // Holds power in watts, not torque.
	   float RPM_MOMENT = getPower(RPM);
	   // Drive force: final drive × gear ratio × engine torque × 2.
	   float drivePressurePoint = this.finalDrive * this.transmissionNumbers[this.currentGear] * getMoment(RPM, RPM_MOMENT) * 2;
	   float _effective_grip = gripValue;
	   // When the wheels turn less than 10 percent faster than the car, grip is set equal to the
	   // drive force, so tireGrip becomes 1.
	   if (mWheelSpeed > 0 && mWheelSpeed / carSpeed < 1.1f){
		   _effective_grip = drivePressurePoint;
	   }
	   // Below 1 the drive force exceeds grip and the wheels spin.
	   float tireGrip = _effective_grip / drivePressurePoint;
	   if (getPowerBonus() > 0 && isAiCar()){
		   // The AI fires nitro only when the grip margin can absorb the extra power.
		   if (nitroAvailable && tireGrip >= (getPowerBonus() + RPM_MOMENT)/RPM_MOMENT){
			   useNitro();
		   }
	   }
	   raceTime += delta;


	   // Drag and rolling losses are subtracted from engine power before acceleration is computed.
	   float suppressPower = (this.dragCoefficient * 0.6f * (mWheelSpeed * mWheelSpeed * mWheelSpeed)) / 0.8f;
	   float rollPower = (this.getWeight() * 0.014f * 9.8f * mWheelSpeed);

		// Wheel speed the current RPM would give in this gear: for example, 6000 / 2 / 3.5 / 60 =
		// 14.29 rev/s, times a 2.0 m circumference gives 28.57 m/s.
		float rpmSpeed = RPM/transmissionNumbers[currentGear]/finalDrive/60f * wheelLength;

		float acceleration = getExpectedAcceleration(RPM, RPM_MOMENT - suppressPower - rollPower, currentGear);
		mWheelSpeed +=  acceleration * delta / 1000f;
		float x_s = x;
		x += carSpeed*delta/1000f;
		// When the car crosses the finish line within this frame, the time is interpolated.
		// Example: 398 to 402 with a 400 line and delta 20 adds only 10.
		if (x > track_length){
			raceTime -= delta;
			raceTime += ((track_length - x_s) /(x- x_s))*delta;
		}
		if (time400m == 0 && x >= 400){
			time400m = raceTime;
		}
		float speedAfterRaceStart = rpmSpeed - mWheelSpeed;
		float deltaRPM = (RPM_SPEED - (speedAfterRaceStart * transmissionNumbers[currentGear] * finalDrive * 60f / wheelLength))/1000f * delta;
		// The first test just means deltaRPM is positive.
		if ((deltaRPM + RPM) > RPM && rpmSpeed <= mWheelSpeed){ 
			setRPM(RPM + deltaRPM, false);
		}else if (rpmSpeed > mWheelSpeed && RPM_GRAPHICS_SEED < RPM){
			if (RPM > powerCurve[powerCurve.length-1].x-1){
                setRPM(powerCurve[powerCurve.length-1].x-1, true);
            }
			float topDeltaRPM = (rpmSpeed - mWheelSpeed) / acceleration;
            RPM_GRAPHICS_SPEED = (int) ((RPM - RPM_GRAPHICS_SEED) / topDeltaRPM);
		} else {
            RPM_GRAPHICS_SPEED = 0;
        }
			// Keeps RPM just below the last curve point, because getPower returns 0 at or above
			// it.
			if (RPM > powerCurve[powerCurve.length-1].x-1){
                setRPM(powerCurve[powerCurve.length-1].x-1, true);
			}
		
		// Wheel speed at the rev limit in the current gear; wheel speed is capped at this value
		// below.
		float maxWheelSpeedGear = maxWheelSpeed / transmissionNumbers[currentGear] / finalDrive ;
		if (isAiCar()){
			// The AI shifts at the limit, or earlier once the next gear is expected to accelerate
			// at least as hard.
			if (mWheelSpeed >= maxWheelSpeedGear){
				nextGear();
			}else if (currentGear < (this.transmissionNumbers.length-1)){
				float nextGearRPM = RPM * this.transmissionNumbers[currentGear+1] / this.transmissionNumbers[currentGear];
				float nextGearRPM_Power = getPower(nextGearRPM);



				float nextGearAcceleration = getExpectedAcceleration(nextGearRPM, nextGearRPM_Power - suppressPower - rollPower, currentGear+1);
				if (tireGrip < 1){
					float maxGearSpeed = (_effective_grip / ((this.finalDrive * this.transmissionNumbers[this.currentGear+1] * getMoment(nextGearRPM, RPM_MOMENT)/wheelD) * 2));
					nextGearAcceleration = nextGearAcceleration * maxGearSpeed;
					if (nextGearAcceleration >= tireGrip * acceleration){
						nextGear();
					}
				}else {
					if (nextGearAcceleration >= acceleration){
		 				nextGear();
					}
				}


			}
		}

		if (mWheelSpeed > maxWheelSpeedGear){
			mWheelSpeed = maxWheelSpeedGear;			
		}

		if (tireGrip > 1){
			tireGrip = 1;
		}
		// carSpeed closes the gap to wheel speed at a rate of tireGrip per second: a 10 m/s gap
		// with delta 20 and tireGrip 1 adds 0.2.
		carSpeed += (mWheelSpeed - carSpeed) * delta / 1000f * tireGrip;
		isSpining = (tireGrip < 1);
		// Wheelspin takes RPM and wheel speed away in proportion to the lost grip, and wheel speed
		// never goes below 0.
		if (isSpining){
			
			setRPM(RPM - RPM_SPEED * delta * (1 - tireGrip)/1000f, true);
			mWheelSpeed -= acceleration * delta * (1 - tireGrip)/1000f;
			if (mWheelSpeed < 0) mWheelSpeed = 0;
		}
		
		if (carSpeed > maxSpeed) maxSpeed = carSpeed;
	
		if (Float.isNaN(from0to60Time) && (carSpeed > SPEED_60_MPH)){
			from0to60Time = raceTime;
		}
		if (Float.isNaN(from0to100Time) && (carSpeed > SPEED_100_MPH)){
			from0to100Time = raceTime;
		}
		// Nitro switches off once nitroUsed reaches nitroTime milliseconds.
		if (nitroOn){
			nitroUsed += delta;
			if (nitroUsed >= nitroTime){
				nitroOn = false;
			}
		}
	}

	/**
	 * Metres per second, taking 1600 m per mile: 100 mph gives 44.44.
	 */
	private static final float SPEED_100_MPH = ((100f * 1600f)	/ 3600f);
	private static final float SPEED_60_MPH = ((60f * 1600f)	/ 3600f);
	private final int BONUS_SHOW_MIN_TIME = 450;
	/**
	 * Milliseconds left in which getAccelerationBonus may still return PERFECT_BONUS after the
	 * best shift point has passed.
	 */
	private long shownPerfectBonus = BONUS_SHOW_MIN_TIME;
	private int nitroTime = 3000;
	
	
	/**
	 * Grades shift timing by comparing the current RPM with the lowest RPM at which the next gear
	 * accelerates harder than the current one.
	 */
	public int getAccelerationBonus(long delta){
		if (currentGear == transmissionNumbers.length-1){
			return NO_BONUS;
		}

		float RPM_MOMENT = getPower(RPM);
	   float suppressPower = this.dragCoefficient * 0.6f * (mWheelSpeed * mWheelSpeed * mWheelSpeed) / 0.8f;
	   float rollPower = (this.getWeight() * 0.014f * 9.8f * mWheelSpeed);
		float currentGearAcceleration = getExpectedAcceleration(RPM, RPM_MOMENT - suppressPower - rollPower, currentGear);
		float nextGearRPM = RPM * this.transmissionNumbers[currentGear+1] / this.transmissionNumbers[currentGear];
		float nextGearRPM_Power = getPower(nextGearRPM);
		
		float nextGearAcceleration = getExpectedAcceleration(nextGearRPM, nextGearRPM_Power - suppressPower - rollPower, currentGear+1);

		// Step is 1 percent of the rev limit, and the near-limit margin is a third of that.
		// Example: a 7000 limit gives 70 and 23, so RPM 6977 or more takes the first branch.
		int gap = powerCurve[powerCurve.length-1].x / 100;
		int bonusGap = (gap / 3);
		if(RPM + bonusGap >= powerCurve[powerCurve.length-1].x){
			if (shownPerfectBonus > 0){
				shownPerfectBonus -=delta;
				return PERFECT_BONUS;
			}else{
				return NO_BONUS_LATE;
			}
		}
		
		float starter_RPM = RPM; 
		// Shifting already pays off: the result stays PERFECT while the display budget lasts, then
		// turns LATE.
		if (nextGearAcceleration > currentGearAcceleration){
			if (shownPerfectBonus > 0){
				shownPerfectBonus -=delta;
				return PERFECT_BONUS;
			}else{
				return NO_BONUS_LATE;
			}
		}

		// find the RPM at which shifting up gives more acceleration
		float currentRPM = starter_RPM;
		float nextRPM;
		// Steps upward one gap at a time until the next gear wins or the limit is reached.
		while(nextGearAcceleration < currentGearAcceleration && currentRPM < powerCurve[powerCurve.length-1].x){
			currentRPM += gap;
			nextRPM = currentRPM* this.transmissionNumbers[currentGear+1] / this.transmissionNumbers[currentGear];
			nextGearRPM_Power = getPower(nextRPM);
			nextGearAcceleration = getExpectedAcceleration(nextRPM, nextGearRPM_Power - suppressPower - rollPower, currentGear+1);
		}

		int bonusType = NO_BONUS;
		if (currentRPM > powerCurve[powerCurve.length-1].x - bonusGap){
			currentRPM = powerCurve[powerCurve.length-1].x - bonusGap;
		}
		// Distance in steps: under 3 is perfect and under 10 is good. Example: target 6000, RPM
		// 5850 and gap 70 give 2.14, so perfect.
		float difference = Math.abs(currentRPM - RPM) / gap;
		if (difference < 3){
			bonusType  = PERFECT_BONUS;
			// A perfect grade here empties the budget, so once the target is passed the branches
			// above return late at once; the other grades refill it.
			shownPerfectBonus = 0;
		} else if (difference < 10){
				shownPerfectBonus = BONUS_SHOW_MIN_TIME;
				bonusType  = GOOD_BONUS;
		} else {
			shownPerfectBonus = BONUS_SHOW_MIN_TIME;
			bonusType = NO_BONUS;
		}

		return bonusType;
	}


	public boolean isNitroOn() {
		return nitroOn;
	}

	public boolean isSpining() {
		return isSpining;
	}

	private float getExpectedAcceleration(float rpm, float force, int gear) {
		// Acceleration is force / speed / weight, where force comes from power divided by speed.
		// It returns 0 at the rev limit once the wheels are already that fast.
		float rpmSpeed = rpm/transmissionNumbers[gear]/finalDrive/60f * wheelLength; 
		if (rpmSpeed <= mWheelSpeed && (rpm >= this.getMAX_RPM())){
			return 0;
		}
		return force/rpmSpeed/this.getWeight();
	}

	public boolean canGearUp(){
		return currentGear < transmissionNumbers.length-1;
	}
	public void nextGear(){
	   if (currentGear < transmissionNumbers.length-1){
		   actionHistory.add(new Point(getRaceTime(), ACTION_TYPE_UP));
		   // RPM scales with the ratio quotient: ratio 3.0 to 2.0 at 6000 gives 4000.
		   float gearKoef = this.transmissionNumbers[this.currentGear+1] / this.transmissionNumbers[this.currentGear];
		   float preRPM = RPM;
		   currentGear ++;
		   setRPM(preRPM*gearKoef, true);
	   }
	}

	public void previosGear(){
	   if (currentGear > 0){
		   actionHistory.add(new Point(getRaceTime(), ACTION_TYPE_DOWN));
		   float gearKoef = this.transmissionNumbers[this.currentGear-1] / this.transmissionNumbers[this.currentGear];
		   float preRPM = RPM;
		   currentGear--;
		   setRPM(preRPM*gearKoef, true);
		   // A downshift can exceed the limit, so RPM is set just under it.
		   if (RPM > MAX_RPM){
			   setRPM(MAX_RPM -1, true);
		   }
	   }
	}


	public void updateRaceTime() {
		// Drops the fraction of a millisecond.
		raceTime = (int)raceTime;
	}
	public int getRaceTime() {
		// Rounds up only from .9: 12.95 gives 13, 12.85 gives 12.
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
		return powerCurve[powerCurve.length-1].x;
	}

	public float getMaxSpeed(){
		// Converts metres per second to mph using 1600 m per mile.
		return maxSpeed * 3600f/1600f;
	}

	public float getSpeedInMPH() {
		return carSpeed * 3600f/1600f;
	}

	public void setMaxSpeed(float maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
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

	public static int getCarLevelMaxPrice(int level){
		return  carLevels[level+1];
	}

	public static int getCarLevel(int price){
		// Example: 60000 exceeds 0, 25000 and 50000 but not 100000, so the level is 2.
		int mlevel = 0;
		for (int i = 0;i < carLevels.length; i++){
			if (price > carLevels[i]){
				mlevel = i;
			}else {
				break;
			}
		}
		return mlevel;
	}

	public int getCarLevelMaxPrice(){
		return carLevels[getCarLevel()+1];
	}

	/**
	 * Same rule as the static version, applied to the price including upgrades.
	 */
	public int  getCarLevel(){
		int mlevel = 0;
		int carPrice = getCarTotalPrice();
		for (int i = 0;i < carLevels.length; i++){
			if (carPrice > carLevels[i]){
				mlevel = i;
			}else {
				break;
			}
		}
		return mlevel;
	}

	/**
	 * Adds every level from 0 up to the current one for each upgrade, then the base price.
	 */
	public int getCarRespectPrice(){
		int price = 0;
		int i=0;
		for (int level: carUpgrades){
			for (int up = 0; up <= level; up++){
				price += Upgrade.getRespectPrice(this.price, i, up);
			}
			i++;
		}
		return price + this.price;
	}


	/**
	 * Only levels above the default are charged: default 2 and current 4 charge levels 3 and 4.
	 */
	public int getCarTotalPrice(){
		int price = 0;
		int i=0;
		for (int level: carUpgrades){
			for (int up = 0; up <= level; up++){
				if (defaultUpgradeLevels[i] < up){
					price += Upgrade.getPrice(this.price, i, up);
				}
			}
			i++;
		}
		return price + this.price;
	}

	

	public int getPrice() {
		return price;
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
	public void setTime250m(float time400m) {
		this.time400m = time400m;
	}

	public float getScreenX() {
		return screenX;
	}

	public void setScreenX(float screenX) {
		this.screenX = screenX;
	}
	
	public boolean hasTurbo(){
		// Level 1 counts as not fitted.
		return carUpgrades[Upgrade.TURBO_UPGRADE] > 1;
	}

	public boolean hasNitro(){
		return carUpgrades[Upgrade.NITRO_UPGRADE] > 1;
	}

	public void setUpgrade(int upID, int lvID){
		carUpgrades[upID] = lvID;
		applyUpgrades();
	}

	public void setUpgrades(int[] upgrades){
		// The array must have at most six entries; the change takes effect through applyUpgrades.
		for (int i = 0; i < upgrades.length; i++){
			carUpgrades[i] = upgrades[i];
		}
		applyUpgrades();
	}	
	
	private long nitroUsed = 0;
	private boolean nitroAvailable = true;
	public boolean isNitroAvailable(){
		return nitroAvailable;
	}

	public float getTransmissionDriveCorrespondingToSpeed() {
        // Gear ratio that would put MAX_RPM at the current wheel speed, lowered by 4 percent; zero
        // wheel speed gives infinity.
        return MAX_RPM / (float) (this.mWheelSpeed / (Math.PI * this.wheelD) * this.finalDrive * 60f)/1.04f;
	}

	public float getCarSpeed() {
		return carSpeed;
	}

	public void setCarSpeed(float carSpeed) {
		this.carSpeed = carSpeed;
	}

	public int getCurrentGear() {
		return currentGear;
	}
	public float getRPM() {
		return RPM;
	}
	public void setRPM(float rPM, boolean rpmSync) {
        // With rpmSync the seed becomes the new value; otherwise it keeps the previous RPM.
        if (rpmSync) RPM_GRAPHICS_SEED = (int)rPM;
        else RPM_GRAPHICS_SEED = (int)RPM;
        RPM_GRAPHICS_SPEED = 0;
		RPM = rPM;
	}

	public float getMAX_RPM() {
		return MAX_RPM;
	}

	public void setMAX_RPM(float mAX_RPM) {
		MAX_RPM = mAX_RPM;
	}


	public float getGripValue() {
		return this.gripValue;
	}

	@Override
	public int compareTo(Object another) {
		// Orders cars by base price only, ignoring upgrades.
		return (new Integer(this.price)).compareTo(new Integer(((CarOld)another).price));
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
		this.transmissionNumbers = transmissionNumbers;
	}

	public int getNitroDuration() {
		return nitroTime;
	}

	public void setNitroDuration(int nitroTime) {
		this.nitroTime = nitroTime;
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

	public void setRGB(float r,float g, float b) {
		redColor = r;
		greenColor = g;
		blueColor = b;
	}

    public void setAiCar(boolean aiCar) {
        this.aiCar = aiCar;
    }

    public boolean isAiCar() {
        return aiCar;
    }

    /**
     * Layout: type byte, six level bytes, start RPM, action count, then type byte and time int per
     * action. Then final drive, gear count byte and ratios, nitro duration, modified-UTF-8 track
     * name, level, three colours and three zero floats. On any exception it returns null.
     */
    public byte[] getRaceData(String tuningTrackName){
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream(512);
            DataOutputStream raceData = new DataOutputStream(bout);
            // write(int) keeps only the low byte, so the type and levels must fit in 0 to 255.
            raceData.write(this.getType());
            for (int i = 0; i < this.getUpgradeArray().length; i++){
                raceData.write(this.getUpgradeArray()[i]);
            }
            raceData.writeInt(rpmStart);
            raceData.writeInt(this.actionHistory.size());
            for (Point p: this.actionHistory){
                raceData.write(p.y);
                raceData.writeInt(p.x);
            }
            raceData.writeFloat(this.getFinalDrive());
            float[] transmission = this.getTransmissionNumbers();
            raceData.writeByte(transmission.length);
            for (float value: transmission){
                raceData.writeFloat(value);
            }
            raceData.writeInt(this.getNitroDuration());
            raceData.writeUTF(tuningTrackName);
            raceData.writeInt(this.getCarLevel());
            raceData.writeFloat(this.getRedColor());
            raceData.writeFloat(this.getGreenColor());
            raceData.writeFloat(this.getBlueColor());
            raceData.writeFloat(0);
            raceData.writeFloat(0);
            raceData.writeFloat(0);

            bout.close();
            return bout.toByteArray();
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
	
}

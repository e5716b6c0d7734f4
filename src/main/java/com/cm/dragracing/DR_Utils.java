package com.cm.dragracing;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

//This class helps to manage user data and handle online races.
public class DR_Utils {
	//key press types recorded in race data
	private static final int ACTION_TYPE_UP = 0;
	private static final int ACTION_TYPE_DOWN = 1;
	private static final int ACTION_TYPE_NITRO = 2;

	//indicates, that race data is valid 
	public static final int CHECK_RESULT_OK = 1;
	//error means, that there are no car types loaded
	public static final int ERROR_CARS_DATA_NOT_LOADED = -1;
	//the car type index is out of the range of loaded car models
	public static final int ERROR_CAR_TYPE_NOT_EXISTS = -2;
	//the car type in the race data doesn't match the expected car type
	public static final int ERROR_CAR_TYPE_NOT_VALID = -3;
	//the upgrade levels in the race data don't match the given upgrade settings
	public static final int ERROR_UPGRADE_VALUE_NOT_VALID = -4;
	//the level of the car built from the race data doesn't match the given level
	public static final int ERROR_CAR_LEVEL_DOESNT_MATCH = -5;
	//the time, sent out at race completion differs from the simulated
	//race time by more than 10
	public static final int ERROR_TIME_DOESNT_MATCH_TOTALLY = -12;
	//the time, sent out at race completion differs slightly from the
	//simulated race time
	public static final int ERROR_TIME_DOESNT_MATCH = -6;
	//an exception was thrown while processing
	public static final int ERROR_EXCEPTION_THROWN = -7;
	//the nitro duration is outside the range of 2000..5000 ms
	public static final int ERROR_NITRO_TIME_INCORRECT = -8;
	//the final drive is not a number or outside the range of 1..5
	public static final int ERROR_FINAL_DRIVE_INCORRECT = -9;
	//a gear ratio is not a number or outside the range of 0.4..5
	public static final int ERROR_TRANSMISSION_NUMBERS_INCORRECT = -10;
	public static final int ERROR_FORBIDDEN_DOWNSHIFT = -11;
	//passed as upgrade settings to checkRaceData to skip the settings check
	public static final int NO_SETTINGS_CHECK = 0x80000000;
	//passed as car level to checkRaceData to skip the level check
	public static final int NO_LEVEL_CHECK = 0x80000000;

	public static final int UPGRADE_TYPE_AMOUNT = 6;
	public static final int TOTAL_CARS = 65;

	//car data is either given by setCarsData(byte[] data) or downloaded in loadCars()
	private static ArrayList<Car> carModels = new ArrayList<Car>();
	private static byte[] carData = null;
	private static int[] carPrices = null;
	private static int[] carsArrayIdx = null;

	//race distances (quarter, half and full mile) in meters
	public static final float FEET_TO_METER = 0.3048006F;
	public static final int DISTANCE_400 = Math.round(1320 * FEET_TO_METER);
	public static final int DISTANCE_800 = Math.round(2640 * FEET_TO_METER);
	public static final int DISTANCE_1600 = Math.round(5280 * FEET_TO_METER);

	public DR_Utils() {
	}

	//Picks a random allowed car with random upgrade levels applied to it.
	//Returns three numbers joined by "~": carModelIdx, upgrade settings
	//(car index in the top byte, 6 upgrade levels one per byte) and carLevel.
	public static String getRandomCar(boolean no1_2) {
		if (carData == null)
			loadCars();
		Random rand = new Random();

		// get random car description
		boolean allowed = false;
		int carModelIdx = 0;
		while (!allowed) {
			carModelIdx = rand.nextInt(TOTAL_CARS);
			allowed = true;
			for (int i = 0; i < FORBIDEN_CARS.length; i++)
				if (FORBIDEN_CARS[i] == carModelIdx)
					allowed = false;
			if (no1_2)
				for (int i = 0; i < FORBIDEN_CARS_1_2.length; i++)
					if (FORBIDEN_CARS_1_2[i] == carModelIdx)
						allowed = false;
		}

		long upgradesResult = ((long) carModelIdx) << 56;
		for (int i = 0; i < UPGRADE_TYPE_AMOUNT; i++) {
			long l = rand.nextInt(6) + 1;
			upgradesResult = upgradesResult | (l << (8 * i));
		}
		int[] upgs = new int[UPGRADE_TYPE_AMOUNT];
		for (int i = 0; i < UPGRADE_TYPE_AMOUNT; i++)
			upgs[i] = (byte) (upgradesResult >> (8 * (5 - i)));
		CarSetting carSetting = new CarSetting(carModelIdx, upgs);
		try {
			Car car = getCar(carModelIdx);
			car.createCar(false, false);
			car.setUpgrades(carSetting.getUpgradeLevels());
			return carModelIdx + "~" + upgradesResult + "~" + car.getCarLevel();
		} catch (Exception e) {
		}
		return "0~0~1";

	}

	//this method is complimentary to getRandomCar(). It creates a Car
	//with the car index and upgrade levels encoded in the given long value.
	private static Car getRandomCarFromSettings(long upgradesResult) {
		int carModelIdx = (int) (upgradesResult >> 56);
		int[] upgs = new int[UPGRADE_TYPE_AMOUNT];
		for (int i = 0; i < UPGRADE_TYPE_AMOUNT; i++)
			upgs[i] = (byte) (upgradesResult >> (8 * (5 - i)));
		CarSetting carSetting = new CarSetting(carModelIdx, upgs);
		Car car = null;
		try {
			car = getCar(carModelIdx);
			car.createCar(false, false);
			car.setUpgrades(carSetting.getUpgradeLevels());
		} catch (IOException e) {
		}
		return car;
	}

	//creates a long-number representing random Car applied upgrades.
	public static long getRandomCarSettings(boolean no1_2) {
		Random rand = new Random();

		// get random car description
		boolean allowed = false;
		int carModelIdx = 0;
		while (!allowed) {
			carModelIdx = rand.nextInt(TOTAL_CARS);
			allowed = true;
			for (int i = 0; i < FORBIDEN_CARS.length; i++)
				if (FORBIDEN_CARS[i] == carModelIdx)
					allowed = false;
			if (no1_2)
				for (int i = 0; i < FORBIDEN_CARS_1_2.length; i++)
					if (FORBIDEN_CARS_1_2[i] == carModelIdx)
						allowed = false;
		}

		long upgradesResult = ((long) carModelIdx) << 56;
		for (int i = 0; i < UPGRADE_TYPE_AMOUNT; i++) {
			long l = rand.nextInt(6) + 1;
			upgradesResult = upgradesResult | (l << (8 * i));
		}
		return upgradesResult;
	}

	//This method checks the data given to by race-running user.
	//Returns the appropriate error or OK mark as a String.
	public static String checkRaceData(byte[] rawInputData, int carLevel, int distance, int tCompleted, long userRandomUpgradeSettings, int carId) {
		if (distance == 400)
			distance = DISTANCE_400;
		if (distance == 800)
			distance = DISTANCE_800;
		if (distance == 1600)
			distance = DISTANCE_1600;

		int carModelIdx = (int) (userRandomUpgradeSettings >> 56);
		int[] upgs = new int[UPGRADE_TYPE_AMOUNT];
		for (int i = 0; i < UPGRADE_TYPE_AMOUNT; i++)
			upgs[i] = (byte) (userRandomUpgradeSettings >> (8 * (5 - i)));

		if (carData == null)
			loadCars();

		try {
			if (carData == null)
				return "-1";

			ArrayList<Point> keyPresses = new ArrayList<Point>();
			ByteArrayInputStream bais = new ByteArrayInputStream(rawInputData);
			DataInputStream dis = new DataInputStream(bais);
			int idx = dis.read();
			if (carId != idx)
				return "-3";
			if (idx >= carModels.size() || idx < 0)
				return "-2";

			int[] upgradeLevels = new int[UPGRADE_TYPE_AMOUNT];
			for (int i = 0; i < upgradeLevels.length; i++) {
				upgradeLevels[i] = dis.read();
			}
			CarSetting ret = new CarSetting(idx, upgradeLevels);

			int rpm = dis.readInt();

			keyPresses.clear();
			if (userRandomUpgradeSettings != DR_Utils.NO_SETTINGS_CHECK) {
				if (carModelIdx != idx)
					return "-3";
				for (int i = 0; i < upgradeLevels.length; i++) {
					if (upgradeLevels[i] != upgs[i])
						return "-4";
				}
			}

			int keyPressesCount = dis.readInt();
			for (int i = 0; i < keyPressesCount; i++) {
				int actionType = dis.read();
				int pressTime = dis.readInt();
				keyPresses.add(new Point(actionType, pressTime));
			}
			float finalDrive = dis.readFloat();
			if (Float.isNaN(finalDrive))
				return "-9";
			float[] transmissionNumbers = new float[dis.readByte()];
			for (int i = 0; i < transmissionNumbers.length; i++) {
				transmissionNumbers[i] = dis.readFloat();
				if (Float.isNaN(transmissionNumbers[i]))
					return "-10";
				if (transmissionNumbers[i] < 0.4f
						|| transmissionNumbers[i] > 5.0f){
					return "-10";
				}
			}
			int nitroDuration = dis.readInt();
			dis.readUTF();
			dis.readInt();

			if (nitroDuration < 2000 || nitroDuration > 5000) {
				return "-8";
			}
			if (finalDrive < 1.0f || finalDrive > 5.0f) {
				return "-9";
			}
			dis.readFloat();
			dis.readFloat();
			dis.readFloat();

			Car car = getCar(idx);
			car.createCar(false, false);
			car.setUpgrades(ret.getUpgradeLevels());
			car.setTransmissionNumbers(transmissionNumbers);
			car.setFinalDrive(finalDrive);
			car.setNitroDuration(nitroDuration);
			car.setRPM(rpm);

			if (userRandomUpgradeSettings == DR_Utils.NO_SETTINGS_CHECK && carLevel != DR_Utils.NO_LEVEL_CHECK) {
				if (car.getCarLevel() != carLevel) {
					return "-5";
				}
			}
			while (car.carDistanceX < distance) {
				if ((long) car.getRaceTime() - tCompleted > 10)
					return String.valueOf(ERROR_TIME_DOESNT_MATCH_TOTALLY);
				car.move(1.0f, distance);
				processOnlineOpponent(car, keyPresses);
			}
			int timeDiff = tCompleted - car.getRaceTime();
			if (Math.abs(timeDiff) <= 1)
				return String.valueOf(CHECK_RESULT_OK);
			if (Math.abs(timeDiff) > 10)
				return String.valueOf(ERROR_TIME_DOESNT_MATCH_TOTALLY);
			else
				return String.valueOf(ERROR_TIME_DOESNT_MATCH);
		} catch (Exception e) {
			return String.valueOf(ERROR_EXCEPTION_THROWN);
		}
	}

	// Applies the recorded key presses whose time has come to the car
	//and removes them from the list.
	private static void processOnlineOpponent(Car opponent, ArrayList<Point> onlinePresses) {
		int raceTime = opponent.getRaceTime();
		ArrayList<Point> killed = new ArrayList<Point>();
		for (int i = 0; i < onlinePresses.size(); i++) {
			if (onlinePresses.get(i).y <= raceTime) {
				killed.add(onlinePresses.get(i));
				
				switch (onlinePresses.get(i).x) {
				case ACTION_TYPE_UP:
					opponent.nextGear();
					break;
				case ACTION_TYPE_DOWN:
					
					break;
				case ACTION_TYPE_NITRO:
					opponent.useNitro();
					break;
				}
			}
		}
		for (Point k : killed) {
			onlinePresses.remove(k);
		}
	}

	public static String checkRaceData(byte[] array, int carLevel, int distance, int tCompleted, int carId) {
		return checkRaceData(array, carLevel, distance, tCompleted, DR_Utils.NO_SETTINGS_CHECK, carId);
	}

	static final int[] FORBIDEN_CARS = { 4, 14, 20, 34, 53, 64, 65 };
	static final int[] FORBIDEN_CARS_1_2 = { 5, 10, 52 };

	public static int getCarPrice(int carType) {
		try {
			if (carPrices == null) {
				if(carData == null)
					return ERROR_CARS_DATA_NOT_LOADED;
				carPrices = new int[carModels.size()];
			}
				
			if (carType >= carModels.size() || carType < 0)
				return ERROR_CAR_TYPE_NOT_EXISTS;
			if (carPrices[carType] == 0)
				carPrices[carType] = getCar(carType).getPrice();
			return carPrices[carType];
		} catch (Exception e) {
		}
		return ERROR_EXCEPTION_THROWN;
	}

	public static int getUpgradePriceInCash(int carType, int upgType, int upgLevel) {
		float price;
		try {
			int carPrice = getCarPrice(carType);
			if (carPrice < 0)
				return carPrice;
			price = Upgrade.getPrice(carPrice, upgType, upgLevel);
		} catch (Exception e) {
			return ERROR_EXCEPTION_THROWN;
		}
		return (int) (price);
	}

	public static int getUpgradePriceInRespect(int carType, int upgType, int upgLevel) {
		try {
			int carPrice = getCarPrice(carType);
			if (carPrice < 0)
				return carPrice;
			return Upgrade.getRespectPrice(carPrice, upgType, upgLevel);
		} catch (Exception e) {
			return ERROR_EXCEPTION_THROWN;
		}
	}

	private static Car getCar(int idx) throws IOException {
		ByteArrayInputStream inputStream = new ByteArrayInputStream(carData);
		DataInputStream dataInputStream = new DataInputStream(inputStream);

		int coarsNumber = dataInputStream.readByte() & 0xFF;
		coarsNumber += (dataInputStream.readByte() << 8);
		coarsNumber += (dataInputStream.readByte() << 16);
		coarsNumber += (dataInputStream.readByte() << 24);

		if (carsArrayIdx == null)
			carsArrayIdx = new int[coarsNumber];

		if (carsArrayIdx[idx] <= 0)
			for (int i = 0; i < coarsNumber; i++) {
				carsArrayIdx[i] = carData.length - inputStream.available();
				Car car = Car.getCar(dataInputStream, i);
				if (i == idx) {
					return car;
				}
			}
		else {
			return getCar(idx, carsArrayIdx[idx]);
		}

		return null;
	}

	private static Car getCar(int idx, int startOffset) throws IOException {
		ByteArrayInputStream inputStream = new ByteArrayInputStream(carData);
		DataInputStream dataInputStream = new DataInputStream(inputStream);
		dataInputStream.skip(startOffset);
		return Car.getCar(dataInputStream, idx);
	}

	private static byte[] getCarsData() {
		int amount = 0;
		String URL1 = System.getProperty("dragracing.storage.url", "http://storage.example/dragracing15") + "/car_settings.bin";
		byte[] data = null;
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		try {
			URL a;
			a = new URL(URL1);
			conn = (HttpURLConnection) a.openConnection();
			conn.connect();

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null; // Error
			}

			inputStream = conn.getInputStream();
			data = new byte[conn.getContentLength()];
			
			int val;
			do {
				val = inputStream.read(data, amount, data.length - amount);
				amount += val;
			} while (val > 0);
			if (amount < data.length)
				data = null;

			conn.disconnect();
		} catch (Exception e) {
			data = null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
			if (conn != null)
				conn.disconnect();
		}
		return data;
	}

	public static void setCarsData(byte[] data) {
		if (carData == null) {
			carData = data;
			loadCars();
		}
	}
	
	public static void loadCars() {
		try {
			if (carData == null)
				carData = getCarsData();
			ByteArrayInputStream inputStream = new ByteArrayInputStream(carData);
			DataInputStream dataInputStream = new DataInputStream(inputStream);

			int coarsNumber = dataInputStream.readByte() & 0xFF;
			coarsNumber += (dataInputStream.readByte() << 8);
			coarsNumber += (dataInputStream.readByte() << 16);
			coarsNumber += (dataInputStream.readByte() << 24);
			for (int i = 0; i < coarsNumber; i++) {
				Car car = Car.getCar(dataInputStream, i);
				carModels.add(car);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

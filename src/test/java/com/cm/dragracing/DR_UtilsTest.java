package com.cm.dragracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The race checker against the shipped car data: a race driven with the same physics is accepted,
 * one that claims a faster time is not.
 */
public class DR_UtilsTest {
	private static final int CAR = 33;
	private static final int[] UPGRADES = {2, 3, 1, 1, 4, 2};
	private static byte[] cars;

	@BeforeClass
	public static void loadCars() throws IOException {
		cars = Files.readAllBytes(Paths.get("src/main/assets/dragracing15/car_settings.bin"));
		DR_Utils.setCarsData(cars);
	}

	/** The shipped car of that type, built. */
	private static Car car(int type) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(cars));
		in.skipBytes(4);
		Car car = null;
		for (int i = 0; i <= type; i++) {
			car = Car.getCar(in, i);
		}
		car.createCar(false, false);
		return car;
	}

	/** Drives a quarter mile, shifting up near the rev limit; returns the race data and its time. */
	private static Object[] race() throws IOException {
		Car car = car(CAR);
		car.setUpgrades(UPGRADES);
		int rpm = car.getBestRPM4Start();
		car.setRPM(rpm);
		List<int[]> shifts = new ArrayList<int[]>();
		while (car.carDistanceX < DR_Utils.DISTANCE_400) {
			car.move(1.0f, DR_Utils.DISTANCE_400);
			if (!car.waitingGear && car.canGearUp() && car.getRPM() >= car.getMAX_RPM() - 200) {
				shifts.add(new int[] {0, car.getRaceTime()});
				car.nextGear();
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(CAR);
		for (int u : UPGRADES) {
			out.write(u);
		}
		out.writeInt(rpm);
		out.writeInt(shifts.size());
		for (int[] s : shifts) {
			out.write(s[0]);
			out.writeInt(s[1]);
		}
		out.writeFloat(car.getFinalDrive());
		out.writeByte(car.getTransmissionNumbers().length);
		for (float ratio : car.getTransmissionNumbers()) {
			out.writeFloat(ratio);
		}
		out.writeInt(car.getNitroDuration());
		out.writeUTF("racer");
		out.writeInt(0);
		out.writeFloat(0);
		out.writeFloat(0);
		out.writeFloat(0);
		return new Object[] {bytes.toByteArray(), car.getRaceTime()};
	}

	@Test
	public void raceSimulatedFromTheShippedCarsIsAccepted() throws IOException {
		Object[] race = race();
		assertEquals("1", DR_Utils.checkRaceData((byte[]) race[0], DR_Utils.NO_LEVEL_CHECK, 400, (Integer) race[1], CAR));
	}

	@Test
	public void claimedTimeFarBelowTheSimulationIsRejected() throws IOException {
		Object[] race = race();
		String result = DR_Utils.checkRaceData((byte[]) race[0], DR_Utils.NO_LEVEL_CHECK, 400, (Integer) race[1] - 500, CAR);
		assertEquals(String.valueOf(DR_Utils.ERROR_TIME_DOESNT_MATCH_TOTALLY), result);
	}

	/** The revs a car is best started at are its own, whatever the engine turns at. */
	@Test
	public void bestLaunchRevsDoNotFollowTheRevsTheEngineTurnsAt() throws IOException {
		Car car = car(3);
		car.setRPM(1000);
		int best = car.getBestRPM4Start();
		car.setRPM(car.getMAX_RPM());
		assertEquals(best, car.getBestRPM4Start());
	}

	@Test
	public void serverFileHoldsExactlyTheCheckedCarTypes() {
		assertTrue(DR_Utils.getCarPrice(DR_Utils.TOTAL_CARS - 1) > 0);
		assertEquals(DR_Utils.ERROR_CAR_TYPE_NOT_EXISTS, DR_Utils.getCarPrice(DR_Utils.TOTAL_CARS));
	}
}

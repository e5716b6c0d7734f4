/*
 * Stress-tests the race REST API by simulating players one after another on the calling thread.
 * For each player, test() builds an id, pauses at random and calls testThread(). testThread()
 * checks the player in and joins a group of the configured type. It then simulates an AI race
 * locally with getRaceTime() and posts the RaceResult. While a player's races run, threadMap holds
 * that player's thread.
 */
package com.telrilin.utils;

import cm.common.gdx.app.App;
import cm.graphics.EngineInterface;
import cm.graphics.Point;

import com.cm.drkeys.common.api.rest.client.RaceApiHttpClient;
import com.cm.drkeys.common.model.GroupInfo;
import com.cm.drkeys.common.model.GroupType;
import com.cm.drkeys.common.model.RaceResult;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.DragRacingConstants;
import com.telrilin.engine.view.RacingSurfaceView;

import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class RaceApiStressTest {

	/**
	 * Keyed by player id and guarded by synchronizing on the map itself. Entries are removed in
	 * testThread's finally block.
	 */
	Map<String, Thread> threadMap = new HashMap<String, Thread>();
	int alive = 0;
	int playerCount = 9;
	int raceCount = 1;
	int timediff = 0;
	int group = 1;
	
	static String serverHost;
	
	static {
		App.get(CustomTournamentManager.class);
		serverHost = "game-server.example";
	}
	
	GroupType groupType = GroupType.MUSCLE;
	
	public RaceApiStressTest(int group) {
		this.group = group;
		// Groups 1, 2 and 3 select MUSCLE, SUPERCAR and EXOTIC. Any other value keeps MUSCLE but
		// still goes into player ids.
		switch(group) {
		case 1:
			groupType = GroupType.MUSCLE;
			break;
		case 2:
			groupType = GroupType.SUPERCAR;
			break;
		case 3:
			groupType = GroupType.EXOTIC;
			break;
		default:
			groupType = GroupType.MUSCLE;
			break;
		}
	}
	
	@SuppressWarnings("boxing")
	public void test(final int timediff) throws Throwable {
		this.timediff = timediff;
		System.out.println("START STRESS TEST  ");
		DecimalFormat dec = new DecimalFormat("000");
		for (int i = 0; i < playerCount;i ++) {
			// Joins the zero-padded index, timediff and group*10 as text. For i=4, timediff=25 and
			// group=2 the id is "0042520".
			final String playerId = dec.format(i)+timediff+(this.group*10);
			System.out.println("START STRESS TEST  PLAYER ID "+playerId);
			try {
				// Waits between 333 and 666 ms before each player. An interrupt only ends the
				// pause early.
				Thread.sleep((long) (Math.random() * 333.0 + 333.0));
			} catch (InterruptedException e) {
			}
			try {
				testThread(playerId);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				alive--;
			}
			alive++;
		}
		
	}
	
	protected void testThread(String playerId) throws MalformedURLException {
		synchronized (threadMap) {
			threadMap.put(playerId, Thread.currentThread());
		}
		// Any exception ends this player's remaining races. It is logged, and the finally block
		// still removes the map entry.
		try {
			final RaceApiHttpClient httpClient = new RaceApiHttpClient("http://"+serverHost+"/rest/");
			for (int i = 0; i < raceCount; i++) {
				httpClient.check(playerId);
				
				System.out.println("START STRESS TEST  CHECK "+playerId);

				GroupInfo groupInfo = httpClient.join(playerId, groupType, 2);
				if (groupInfo == null) {
					System.out.println("START STRESS TEST  CHECK 1.2 somthing null");
					continue;
				}
				// A non-null playerRaceTime means the server already holds a time for this player,
				// so this race is skipped.
				if (groupInfo.playerRaceTime != null) {
					System.out.println("START STRESS TEST player already raced");
					continue;
				}
				out("Player " + playerId + " joined group " + groupInfo.type);
				System.out.println("START STRESS TEST joined group");
				System.out.println("START STRESS TEST  CHECK 1");
				if ((groupInfo.playerRaceTime != null) && (groupInfo.passed == null)) {
					continue;
				}
				RaceResult rr = new RaceResult();
				System.out.println("START STRESS TEST  CHECK 1.2 ");
				// The opponent car is built through the game view, so without a live
				// RacingSurfaceView instance nothing is submitted.
				if (RacingSurfaceView.instance == null || groupInfo == null) {
					System.out.println("START STRESS TEST  CHECK 1.2 somthing null");
					continue;
				}
				Car car = App.get(CustomTournamentManager.class).getOpponent(RacingSurfaceView.instance, groupInfo.carData);
				rr.rpm=car.getBestRPM4Start();
				car.createAITestCar();
				int raceTime = getRaceTime(RacingSurfaceView.instance.getEngine(), DragRacingConstants.DISTANCE_400, car);
				int []actiontype = new int[car.getRaceActions().size()];
				int []actionTime = new int[car.getRaceActions().size()];
				// Each action point is split into parallel arrays, with x as the action type and y
				// as its time.
				for (int k=0;k<car.getRaceActions().size();k++) {
					System.out.println("START STRESS TEST  ACTIONS  "+car.getRaceActions().get(k).x+" "+car.getRaceActions().get(k).y);
					actiontype[k]=car.getRaceActions().get(k).x;
					actionTime[k]=car.getRaceActions().get(k).y;
				}
				rr.actionTimes=actionTime;
				rr.actionTypes=actiontype;
				System.out.println("START STRESS TEST  CHECK 1.5 "+raceTime);
				// Shifts the simulated time by timediff. A simulated 12000 with timediff 25 is
				// submitted as 12025.
				raceTime=raceTime+timediff;
				rr.time = raceTime;
				GroupInfo result = httpClient.race(playerId, rr);
				System.out.println("START STRESS TEST  CHECK NO EXCEPTION");
				if (result==null) {
					System.out.println("START STRESS TEST  CHECK 1.6 result null");
					continue;
				}
				out("Player " + playerId + " race time " + rr.time);
				
				System.out.println("START STRESS TEST  CHECK 2 HURAY");
				
			}
		} catch (Exception e) {
			System.out.println("START STRESS TEST  EXCEPTION  "+playerId);
			e.printStackTrace();
		} finally {
			System.out.println("START STRESS TEST  FINALY "+playerId);
			synchronized (threadMap) {
				threadMap.remove(playerId);
			}
		}
	}
	
	/**
	 * Moves the car in steps of 10.0f until it reaches finishDistance, then returns the car's own
	 * race time. The loop ends only if move() keeps increasing getCarDistanceX.
	 */
	public static int getRaceTime(EngineInterface engine, int finishDistance, Car car) {
		while (car.getCarDistanceX() < finishDistance) {
			car.move(engine,10.0f, finishDistance);	
		}

		return car.getRaceTime();
		
	}
	
	private void out(String m) {
		System.out.println(m);
	}
	
}

/*
 * Shows the waiting screen for an online tournament race while a background task registers the
 * player with the server and waits for opponents. init loads the sprites and calls startRace,
 * which starts the task: it registers first, then polls the tournament status every 2.5 seconds.
 * Each frame, process redraws a header, a countdown and ten player slots from connectedPlayers,
 * which the polling task replaces. The volatile disconnect flag, set by handleBack or by a
 * failure, stops the task, and those paths switch back to ProLeagueView. When the status is 1,
 * startRaceNow hands off to RaceView.
 */
package com.telrilin.engine.view;

import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.Log;

import cm.common.gdx.app.App;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.DragRacing.api.ToastHelper;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.CarSetting;
import com.telrilin.engine.game.DragRacingConstants;
import com.telrilin.engine.game.Racer;
import com.telrilin.engine.view.component.CashBox;
import com.telrilin.engine.view.race.RaceView;
import com.mastercode.dragracing.thrift.TourneyInfoResponse;

import java.util.ArrayList;

public class WaitingView extends GeneralView {
	ArrayList<Racer> racers = new ArrayList<Racer>();
	Typeface electrotomeFont;
	ViewListener listener;
	/**
	 * 10999 ms makes the first countdown read 10 seconds, because 10999 / 1000 truncates to 10.
	 */
	private static final long WAIT_TIMER = 10999;
	/**
	 * Holds the time at which the countdown ends, not when it began; init sets it and updateTexts
	 * pushes it forward.
	 */
	private long startTime;
	/**
	 * One waiting player parsed by parseUsers; a field stays null when its record has fewer parts.
	 */
	private class ProRacer{
		String name;
		String rating;
		String country;
	}
	
	/**
	 * -1 means no level is chosen, and startRace then does nothing; 10 selects the random drivers
	 * tournament.
	 */
	public int selectedLevel = -1;
	public int selectedCar = 0;
	public int distance = DragRacingConstants.DISTANCE_400;
	public ArrayList<CarSetting> goodCars = new ArrayList<CarSetting>();
	/**
	 * Set by startRace so that a second call cannot start another registration task.
	 */
	boolean connecting = false;
	/**
	 * Starts empty so updateTexts shows ten empty slots until the first player list arrives.
	 */
	private ProRacer connectedPlayers[] = new ProRacer[0];
	private TourneyInfoResponse lastTourneyResponse = null;

	private CashBox mCashPanel;
	@Override
	public void process(EngineInterface ei, long tpf) {
		updateTexts(ei);
		mCashPanel.process(ei, tpf);
		mCashPanel.setPlayerMoney(listener.getPlayerCash(), listener.getPlayerRespectPoints());
		mCashPanel.resetText(ei);
	}

	/**
	 * The car passed in becomes the opponent's setting. The player's car is overrideHero, or the
	 * listener's selected car when overrideHero is null. The win bonuses are fixed at 1000 cash
	 * and 10 respect.
	 */
	private void startRaceNow(Car heroCar, CarSetting overrideHero){
		RaceView rv = new RaceView();
		RacingApi api = App.get(RacingApi.class);

		rv.raceWinRespectBonus = 10;
		rv.raceWinBonus = 1000;
		api.setDistance(distance);
		api.setProRace(true);
		api.setOpponentCar(new CarSetting(heroCar.getType(), heroCar.getUpgradeArray()));
		if (overrideHero == null){
			System.out.println("heroCar == null!");
			overrideHero = listener.getSelectedCar();
		}
		api.setHeroCar(overrideHero);
		rv.setTournamentLevel(selectedLevel);
		listener.setNewView(rv, false);
		MainMenu.instance.setAdVisible(false, true);
		rv.originalRating = App.get(PasswordLayer.class).getPlayerRating(selectedLevel);
	}
	

	
	private void startRace(EngineInterface ei){
		
		if (connecting) return;
		if (selectedLevel < 0) return;
		connecting = true;
		App.runAsync(new Runnable() {
			@Override
			public void run() {
				// Repeats registration until the server returns a race ID, retrying every 500 ms
				// while the response has no ID; a null response aborts.
				while (true){
					if (disconnect) return;
					lastTourneyResponse = null;
					ProLeagueView.proRaceID = null;
					if (selectedLevel != 10){
						System.out.println("START TOURNEY: " + distance);
						lastTourneyResponse = App.get(PasswordLayer.class).registerToTournament(selectedLevel, distance, goodCars.get(selectedCar).getCarType());
						if (lastTourneyResponse != null) ProLeagueView.proRaceID = lastTourneyResponse.getId();
						if (lastTourneyResponse == null){
							disconnect = true;
							listener.setNewView(new ProLeagueView(), false);
							return;
						}
					} else {
						lastTourneyResponse = App.get(PasswordLayer.class).registerToDriversTournament(distance);
						if (lastTourneyResponse == null){
							disconnect = true;
							listener.setNewView(new ProLeagueView(), false);
							return;
						} else {
							System.out.println("PRO LEGUE RANDOM REGISTER: " + lastTourneyResponse.getVehicle() + " size: " + lastTourneyResponse.getVehicle().length());
							if (lastTourneyResponse != null) ProLeagueView.proRaceID = lastTourneyResponse.getId();
						}
					}
					// The back key may set disconnect during registration; the registration is
					// then cancelled unless the ID is the password-error marker.
					if (disconnect){
						if (ProLeagueView.proRaceID != null && !ProLeagueView.proRaceID.equals("password error")) App.get(PasswordLayer.class).cancelTournament(ProLeagueView.proRaceID, selectedLevel, distance);
						return;
					}
					if (ProLeagueView.proRaceID == null){
						SystemClock.sleep(500);
					} else if (ProLeagueView.proRaceID.equals("password error")){
						listener.getViewHandler().post(new Runnable(){
							@Override
							public void run() {
								App.get(ToastHelper.class).showToast(RacingSurfaceView.getString(R.string.TXT_USER_IDENT_ERR), null, 2000);
							}
						});
						disconnect = true;
						listener.setNewView(new ProLeagueView(), false);
					}
					if (ProLeagueView.proRaceID != null) break;
				}
				while (!disconnect){
					String statusString = RacingSurfaceView.getTournamentStatus(ProLeagueView.proRaceID, selectedLevel, distance);
					Log.w("statusString", "statusString " + statusString);
					// 1 means the race is ready; a non-numeric status lists the waiting players (100 + count)
					int status = -1;
					if (statusString == null){
						status = -1;
					} else {
						try {
							status = Integer.parseInt(statusString);
						} catch (Exception e) {
							// A non-numeric status is a player list, so three waiting players give
							// status 103.
							connectedPlayers = parseUsers(statusString);
							status = connectedPlayers.length + 100;
						}
					}
					if (status == 1){
						Car car = null;
						CarSetting overrideCar = null;
						if (selectedLevel == 10){
							String carString = "not received";
							try {
								carString = RacingSurfaceView.getTournamentCar(ProLeagueView.proRaceID);
								// Expects "id~upgradeCode"; a missing part or a non-numeric part
								// throws into the catch below, which abandons the race.
								String carStrings[] = carString.split("~");
								long carId = Long.parseLong(carStrings[0]);
								long upgradeCode = Long.parseLong(carStrings[1]);

								car = App.get(CarModelData.class).getCar(null, (int)carId);
								// one byte per upgrade, highest byte first
								for (int i = 0; i < 6; i++)	car.setUpgrade(i, (byte)(upgradeCode >> (8 * (5-i))));
								overrideCar = new CarSetting(car.getType(), car.getUpgradeArray());
							} catch (Exception e) {
								// Cancels with the level and distance from the registration
								// response rather than the fields on this view.
								App.get(PasswordLayer.class).cancelTournament(ProLeagueView.proRaceID, lastTourneyResponse.getLevel(), lastTourneyResponse.getDistance());
								e.printStackTrace();
								final String logCar = carString;
								listener.getViewHandler().post(new Runnable(){
									@Override
									public void run() {
										Log.w("car", "car data: " + logCar);
										App.get(ToastHelper.class).showToast(RacingSurfaceView.getString(R.string.TXT_GAVE_VERSIN_ERR), null, 4000);
									}
								});
								disconnect = true;
								listener.setNewView(new ProLeagueView(), false);
								break;
							}
						} else {
							car = App.get(CarModelData.class).getCar(ei, goodCars.get(selectedCar).getIdx());
						}
						// disconnect may have been set by the back key while the car was being
						// fetched; the race then does not start.
						if (disconnect) break;
						if (selectedLevel != 10) startRaceNow(car, null);
						else startRaceNow(car, overrideCar);
						break;
					} else if (status < 100){
						disconnect = true;
						listener.setNewView(new ProLeagueView(), false);
					}
					if (disconnect) return;
					SystemClock.sleep(2500);
				}
			}
		});
	}
	
	/**
	 * Records are separated by "~~" and fields by "~", so "a~1500~X~~b~1400~Y" yields two racers.
	 */
	private ProRacer[] parseUsers(String result){
		
		String carString[] = result.split("" + "~" + "~");
		ProRacer users[] = new ProRacer[carString.length];

		for (int i = 0; i < carString.length; i++){
			users[i] = new ProRacer();
			String inds[] = carString[i].split("~");
			if (inds.length > 0) users[i].name = inds[0];
			if (inds.length > 1) users[i].rating = inds[1];
			if (inds.length > 2) users[i].country = inds[2];
		}
		return users;
	}

	@Override
	public void touchDown(EngineInterface ei, float xn, float yn) {
		
	}

	@Override
	public void touchUp(EngineInterface ei, float xn, float yn) {
		if (connecting) return;
	}

	@Override
	public void keyDown(EngineInterface ei, int code) {

	}

	@Override
	public void keyUp(EngineInterface ei, int code) {

	}

	@Override
	public void init(EngineInterface ei, ViewListener listener)throws Exception {
		electrotomeFont = listener.getMainFont();
		this.listener = listener;
		// The deadline is the current time plus 10999 ms.
		startTime = System.currentTimeMillis() + WAIT_TIMER;
		ei.setLoadingImage("graphics/loading.jpg");
		ei.setBackgroundColor(Color.GRAY);
		ei.addTexture("menu_bg", "graphics/menu_bg.jpg", Config.RGB_565);
		ei.addSprite("menu_bg", "menu_bg", 0, 0).setLayer(2);
		
		ei.addTexture("stats_graphic", "graphics/menu/stats_graphic.jpg", Config.RGB_565);
		ISprite sp = ei.addSprite("stats_graphic", "stats_graphic", 581-36, 126);
		sp.setLayer(3);
		sp.setClip(545, 126, 229, 281);
		
		ei.addTexture("divider", "graphics/divider.png", Config.RGB_565);
		ei.addSprite("divider", "divider", 510, 126).setLayer(9);
		// Returns at once because the server work runs asynchronously.
		startRace(ei);
		
		mCashPanel = new CashBox(ei, listener, 735, 735, 15, 15, true, true, false);
		mCashPanel.show();
	}

	private void updateTexts(EngineInterface ei) {
		ei.clearTexts();
		
		String dist;
		// The 400 distance gets one label and any other distance the other.
		if (distance == DragRacingConstants.DISTANCE_400) dist = RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.tt_dislike_header_tv_back);
		else dist = RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.tt_auto_play_cancel_text);
		String lev = ", RND]";
		// Level 10 shows "RND"; selectedLevel 2 shows ", L 3]".
		if (selectedLevel < 10) lev = ", L " + (selectedLevel+1) + "]";
		Text hTxt = new Text(RacingSurfaceView.getString(R.string.TXT_STRTING_RACE) + dist + lev, 
				55, 115);
		hTxt.setOwnPaint(40, Color.WHITE, Align.LEFT, electrotomeFont);
		ei.addText(hTxt);
		
		// The countdown restarts while fewer than two players are listed, so "starting game"
		// appears only once at least two are waiting. With one player and 800 ms left, it resets
		// to 10999 ms.
		if (startTime-System.currentTimeMillis() < 1000 && connectedPlayers.length < 2){
			startTime = System.currentTimeMillis() + WAIT_TIMER;
		}
		Text wTxt;
		// The remaining milliseconds are truncated to whole seconds for the format argument.
		if (startTime > System.currentTimeMillis()) wTxt = new Text(
				String.format(RacingSurfaceView.getString(R.string.TXT_WAIT_OTHER_PLAYERS), (startTime-System.currentTimeMillis())/1000), 50, 170);
		else wTxt = new Text(RacingSurfaceView.getString(R.string.TXT_STARTING_GAME), 50, 170);
		wTxt.setOwnPaint(24, Color.WHITE, Align.LEFT, electrotomeFont);
		ei.addText(wTxt);

		int playersLen = connectedPlayers.length;
		// Always draws ten numbered rows; players beyond the tenth are not listed.
		for (int i = 0; i < 10; i++){
			Text nTxt = new Text((i+1) + ".", 50+0, 200+i*20);
			nTxt.setOwnPaint(20, Color.WHITE, Align.LEFT, electrotomeFont);
			ei.addText(nTxt);
			String name = "<" + RacingSurfaceView.getString(R.string.TXT_EMPTY) + ">";
			if (i < playersLen) name = connectedPlayers[i].name;
			Text uTxt = new Text(name, 50+30, 200+i*20);
			uTxt.setOwnPaint(20, Color.WHITE, Align.LEFT, electrotomeFont);
			ei.addText(uTxt);
		}
	}
	
	/**
	 * Volatile because the UI thread writes it in handleBack and the async task reads it between
	 * steps.
	 */
	volatile boolean disconnect = false;
	@Override
	public void unloadView(EngineInterface ei) {
	}

	@Override
	public boolean handleBack(EngineInterface ei) {
		// Cancels with the current race ID, then sets disconnect so that the polling task exits at
		// its next check.
		App.get(PasswordLayer.class).cancelTournament(ProLeagueView.proRaceID, selectedLevel, distance);
		disconnect = true;
		listener.setNewView(new ProLeagueView(), false);
		return true;
	}

}

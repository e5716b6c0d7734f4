package com.telrilin.engine.view.race;

import cm.common.gdx.app.App;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.SSprite;
import cm.graphics.Text;
import com.cm.drkeys.common.model.GroupInfo;
import com.cm.drkeys.common.model.RaceInfo;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.DragRacing.api.ToastHelper;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.daily.tasks.DailyTaskEnum;
import com.telrilin.engine.daily.tasks.DailyTaskManager;
import com.telrilin.engine.game.AchievementApi;
import com.telrilin.engine.game.AchievementApi.AchievementType;
import com.telrilin.engine.game.AchievementApi.Achivement;
import com.telrilin.engine.game.Career;
import com.telrilin.engine.game.DragRacingConstants;
import com.telrilin.engine.game.race.StartLights;
import com.telrilin.engine.game.race.TrafficLightsAnimation;
import com.telrilin.engine.game.race.XmasLights;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.BasicView;
import com.telrilin.engine.view.CustomTournamentView;
import com.telrilin.engine.view.ProLeagueView;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.TournamentResultView;
import com.telrilin.utils.CustomTournamentManager;
import com.telrilin.utils.FlurryEventManager;
import java.util.ArrayList;
import java.util.Random;

/**
 * Race screen that sets up the track, runs the finish stage and records achievements when a race
 * ends.
 */
public class RaceView extends BasicView {

	private static int ADVERT_Y = 27;
	/** view listener */
	private ViewListener listener;

	private Cockpit cockpit;

	/** max width of a car */
	static float maxWidth;

	private RacingApi racingApi = App.get(RacingApi.class);

	private boolean isWinterMod = false;
	private boolean perfectShift = false;

	// search race
	public int careerRaceLevel = 0;
	public int careerRaceStage = 0;
	public int originalRating = 0;
	public int opponentAILevel = 0;
	public boolean customTournament = false;

	private int tournamentLevel = 0;
	private boolean weAreWinner;
	private int perfectShifts = 0;

	private StartLights mStartLights;

	long finishTime = 0;

	// achivements
	private boolean alwaysAhead = true;
	private boolean compelteNitroAchivement = false;
	private boolean compelteOvertakeAchivement = false;

	private String[] roadDetails = {"spot", "wire1", "wire2"};
	private String powerButton = "powerButton";
	private String waitForPlayers = "waitForPlayers";
	private boolean tutorialRace = false;

	private String car2;
	private String road1;
	private String road2;
	private String layer1_1;
	private String layer1_2;
	private String layer1_2_1;
	private String layer1_2_2;
	private String layer3_1;
	private String layer3_2;
	private String poweranimation;
	private String startProps;
	private float scaleRoad;

	/**
	 * Texts go on layer 14 and are kept in texts alongside the engine's list.
	 */
	private void addText2(Text text) {
		text.setLayer(14);
		text.setUpdatedLayer(true);
		Engine.instance.addActor(text);
		texts.add(text);
	}

	private void saveGeneralAchivements() {
		if (racingApi.isTestRace()) return;
		// Level 10 races skip the best-time and top-speed records, but mileage and shifting
		// counters still grow.
		boolean tuturial = tournamentLevel == 10;
		if (racingApi.getDistance() == DragRacingConstants.DISTANCE_400) {
			App.get(AchievementApi.class).drivedCar(getHeroCar().getManufacturerLogo(), 0.25F);
			// Race time is divided by 1000, so 12345 becomes 12.345.
			if (!tuturial) App.get(AchievementApi.class).saveNewAchivementIfLess(AchievementType.QUARTER_MILE, getHeroCar().getRaceTime()/ 1000f);

			App.get(AchievementApi.class).increaseAchivement(AchievementType.MILEAGE_BONUS, 0.25F);
		} else {
			App.get(AchievementApi.class).drivedCar(getHeroCar().getManufacturerLogo(), 0.5F);
			if (!tuturial) App.get(AchievementApi.class).saveNewAchivementIfLess(AchievementType.HALF_MILE, getHeroCar().getRaceTime()/ 1000f);

			App.get(AchievementApi.class).increaseAchivement(AchievementType.MILEAGE_BONUS, 0.5F);
		}
		if (!tuturial) App.get(AchievementApi.class).saveNewAchivementIfMore(AchievementType.PEDAL_TO_THE_METAL, getHeroCar().getMaxSpeed());
		App.get(AchievementApi.class).increaseAchivement(AchievementType.PRECISE_SHIFTING, perfectShifts);

		if (perfectShift) {
			App.get(AchievementApi.class).increaseAchivement(AchievementType.PERFECT_TIMING);
		}
		if (!tuturial) App.get(AchievementApi.class).saveNewAchivementIfLess(AchievementType.LAUNCH_CONTROL, getHeroCar().getFrom0to60Time()/ 1000f);

		// completed achivements
		for (Achivement achivement : App.get(AchievementApi.class).getCompleteAchivements()) {
			showAchivementToast(achivement.getHeader(), achivement.price);
			App.get(FlurryEventManager.class).ACHIEVEMENT_COMPLETE(achivement.getHeader());
		}
		// Completed achievements are cleared after their toasts, so each one is announced only
		// once.
		App.get(AchievementApi.class).clearCompleteAchivements();
	}

	private void saveAchivements() {
		if (racingApi.isTestRace()) return;

		if (weAreWinner) {
			if (!racingApi.isTestRace() && !racingApi.isTuningDrive()) App.get(AchievementApi.class).wonRace(getHeroCar().getManufacturerLogo());
			if (getHeroCar().getCarTotalPrice() < getOpponentCar().getCarTotalPrice() && !tutorialRace) {
				App.get(AchievementApi.class).wonUnderdogRace(getHeroCar().getCarTotalPrice(), getOpponentCar().getCarTotalPrice());
			}
			if (racingApi.isOnlineOpponent()) {
				App.get(AchievementApi.class).increaseAchivement(AchievementType.HUMAN_FACTOR);
				Options options = App.get(Options.class);
				// The online streak grows only on online wins and resets on an online loss.
				// Offline races leave it as it is.
				int winnedInARow = options.getIntOption("WON_IN_A_ROW_ONLINE", 0) + 1;
				options.setIntOption("WON_IN_A_ROW_ONLINE", winnedInARow);
				App.get(AchievementApi.class).saveNewAchivementIfMore(AchievementType.HOT_STREAK, winnedInARow);
			}
			if (opponentAILevel == 2) {
				App.get(AchievementApi.class).increaseAchivement(AchievementType.PRO_RACER);
			}
			if (alwaysAhead) {
				App.get(AchievementApi.class).saveNewAchivementIfMore(AchievementType.DOMINATION, 1);
			}
			if (compelteNitroAchivement) {
				App.get(AchievementApi.class).saveNewAchivementIfMore(AchievementType.FIREWORKS, 1);
			}
			if (compelteOvertakeAchivement) {
				App.get(AchievementApi.class).saveNewAchivementIfMore(AchievementType.AMAZING_COMEBACK, 1);
			}
		} else if (racingApi.isOnlineOpponent()) {
			App.get(Options.class).setIntOption("WON_IN_A_ROW_ONLINE", 0);
		}
		// The boss counts as beaten only when a won career race is the last race of its stage.
		if (racingApi.isCareerRace() && careerRaceStage == App.get(Career.class).getCareerStageRacesCount() && weAreWinner) {
			App.get(AchievementApi.class).careerBossBeaten(careerRaceLevel);
		}
		saveGeneralAchivements();
	
	}

	private void showAchivementToast(final String header, final int value) {
		// Posted to the view handler so the toast and the respect bonus run on that handler's
		// thread and not on the caller's.
		listener.getViewHandler().post(new Runnable() {
			@Override
			public void run() {
				App.get(ToastHelper.class).showToast(String.format(RacingSurfaceView.getString(R.string.TXT_ACHIEVEMENT_UNLOCKED), header, Integer.valueOf(value)));
				listener.addRespect(value);
			}
		});
	}

	private void prepareTrack(EngineInterface ei) {
		cockpit.setupGearSwitches();

		if (getHeroCar().hasNitro()) {
			cockpit.setupNitro();
		}
		getHeroCar().calculateShiftPoints();
		cockpit.prepare();
		racingApi.precalculateRpmZones(ei);
		cockpit.updateTacho(ei, 0);

		ei.addSprite(powerButton, powerButton ,680 , 170).setLayer(14);
		ei.getSprite(powerButton).setTiles(3, 1);
		ei.getSprite(powerButton).setTileIndex(0);

		// background
		ei.addSprite("race_track", "race_track", 5, 5).setLayer(13);
		ei.addSprite("car2", "car2", 7, 3).setLayer(14);
		ei.addSprite("car1", "car1", 7, 13).setLayer(14);
		// In pro and custom tournament races the sprite named by the car2 field is hidden.
		if (racingApi.isProRace() || customTournament) {
			SSprite.hideSprite(car2);
		}

		ei.addSprite(road1, "road_start", 0, 113).setLayer(4);
		ISprite sprite = ei.addSprite(road2, "road", 800, 113);
		sprite.setLayer(4);
		sprite.setScaleIndex(scaleRoad);

		// max car width
		float car1 = getHeroCar().getCarWidth(ei);
		float car2 = getOpponentCar().getCarWidth(ei);
		maxWidth = car1 > car2 ? car1 : car2;

    roadElements.add(new RoadElement(ei, "finish", 148, racingApi.getDistance()));

		// CAR POSITION
		car1PositionModX = maxWidth - car1;
		car2PositionModX = maxWidth - car2;
		getOpponentCar().setCarPosition(ei, 0 + car2PositionModX, 0);
		getHeroCar().setCarPosition(ei, 0 + car1PositionModX, 0);

		getHeroCar().setRPM(1500);

		ei.addSprite(layer3_1, "road_layer3", 0, 0).setLayer(2);
		ei.addSprite(layer3_2, "road_layer3", 0, 0).setLayer(2);

		if (isWinterMod) ADVERT_Y = 13;
		ISprite advert = ei.addSprite(layer1_1, "road_layer1", 0, ADVERT_Y);
		advert.setScaleIndex(scaleRoad);
		advert.setLayer(3);
		advert.setTiles(1, 3);
		advert = ei.addSprite(layer1_2, "road_layer1", 0, ADVERT_Y);
		advert.setLayer(3);
		advert.setScaleIndex(scaleRoad);
		advert.setTiles(1, 3);
		String roadLayer1_2 = isWinterMod ? "road_layer1" : "road_layer1_2";
		advert = ei.addSprite(layer1_2_1, roadLayer1_2, 0, ADVERT_Y);
		advert.setLayer(3);
		advert.setScaleIndex(scaleRoad);
		advert.setTiles(1, 3);
		// These two layers start hidden.
		advert.setVisible(false);
		advert = ei.addSprite(layer1_2_2, roadLayer1_2, 0, ADVERT_Y);
		advert.setLayer(3);
		advert.setScaleIndex(scaleRoad);
		advert.setTiles(1, 3);
		advert.setVisible(false);

		setRoad(ei);

    final ISprite gift = ei.createSprite(ei.getTexture(poweranimation));
    gift.setXY(670, 160);
    gift.setTiles(3, 1);
    gift.setLayer(13);
    ei.addSpriteLater(gift, poweranimation);

		final ISprite create = ei.createSprite(ei.getTexture("start_props"));
		create.setXY(0, 0);
		create.setLayer(10);
		final RoadElement element = new RoadElement(ei, create, startProps, 32, isWinterMod ? 0 : -1);
		// The element may rename the sprite, so the field takes its final name.
		// getSprite(startProps) below relies on this.
		startProps = element.spriteName;
		roadElements.add(element);

		if (isWinterMod) {
			ISprite corner = ei.addSprite("corner_top_left", "corner_top");
			corner.setScale(-1, 1);
			corner.setXY(800, 0);
			corner.setLayer(17);
			corner = ei.addSprite("corner_top_right", "corner_top");
			corner.setScale(1, 1);
			corner.setXY(0, 0);
			corner.setLayer(17);
			corner = ei.addSprite("corner_bot_left", "corner_bot");
			corner.setScale(-1, 1);
			corner.setXY(721, 449);
			corner.setLayer(17);
			corner = ei.addSprite("corner_bot_right", "corner_bot");
			corner.setScale(1, 1);
			corner.setXY(79, 449);
			corner.setLayer(17);

			ei.addTexture("snowman", "graphics/xmas/snowman.png");
			for (int i = 0; i < 10; i++) {
				final ISprite sp = ei.createSprite(ei.getTexture("snowman"));
				sp.setXY(0, 0);
				sp.setLayer(6);
				// The first snowman is at 3. Each later one sits 80 further per index plus up to
				// 150 at random, so i = 2 lands between 163 and 313.
				RoadElement element1 = new RoadElement(ei, sp, "snowman" + i, 83, i == 0 ? 3 : 3 + i * 80 + random.nextFloat() * 150);
				roadElements.add(element1);
			}
		}
		System.gc();

		// STAGE POINT
		setStage(ei, 0);
		mStartLights = !isWinterMod ? new TrafficLightsAnimation(ei) : new XmasLights(ei);
		final ISprite propsSprite = ei.getSprite(startProps);
		// The start lights are placed at the start props' x. They stay where they were created if
		// that sprite is missing.
		if (propsSprite != null)  mStartLights.move(ei, propsSprite.getX());
	}

	private void addRoadElement(EngineInterface ei) {
		if (getHeroCar().getCarDistanceX() > nextRoadElement) {
			// The next detail is due two roadElementX ahead. It is placed between one and two
			// roadElementX ahead of the hero, at a distance from 153 to 353. roadElementX must be
			// positive for nextInt.
			nextRoadElement = getHeroCar().getCarDistanceX() + roadElementX * 2;

			int index = random.nextInt(roadDetails.length);
			int roadDistance = (int) (random.nextFloat() * 200.0F + 113.0F + 40.0F);
			float roadX = getHeroCar().getCarDistanceX() + random.nextInt(roadElementX) + roadElementX;
			roadElements.add(new RoadElement(ei, roadDetails[index], roadDistance, roadX));
		}
	}

	private void finish(EngineInterface ei, long timeBetween) {
		finishTime += timeBetween;
		// finishTime counts milliseconds since the finish line. Normal races go to stage 3 after
		// 1500 ms. Pro and custom tournament races stay on this screen, keep the cars rolling and
		// poll the server every 1500 ms.
		if (finishTime >= 1500 && !racingApi.isProRace() && !customTournament) {
			// go to the finish stage
			setStage(ei, 3);
		} else {
			if (finishTime >= 1500 && racingApi.isProRace()) {
				DailyTaskManager.getInstance().setComplete(DailyTaskEnum.WinProLeague);
			}
			// Value passed to both cars' stop(). In tournament races it depends on hero speed, for
			// example 80 MPH gives 20000 and exactly 50 MPH still gives 2000.
			int firstCarPrise = 25000;
			if (racingApi.isProRace() || customTournament) {
				firstCarPrise = 2000;
				if (getHeroCar().getSpeedInMPH() > 50) firstCarPrise = 10000;
				if (getHeroCar().getSpeedInMPH() > 70) firstCarPrise = 20000;
				if (getHeroCar().getSpeedInMPH() > 100) firstCarPrise = 35000;

				ISprite waitForPlayersSprite = ei.getSprite(waitForPlayers);
				if (waitForPlayersSprite != null) {
					float sc = waitForPlayersSprite.getScaleIndex();

					// Pulses the waiting sign between about 0.95 and 1.05 scale at 0.2 per second.
					// A 50 ms frame changes it by 0.01.
					if (waitForPlayersUp) {
						if (sc < 1.05f) {
							sc += (timeBetween/1000f)/5;							
						} else {
							waitForPlayersUp = false;
						}
					} else {
						if (sc > 0.95f) {
							sc -= (timeBetween/1000f)/5;
						} else {
							waitForPlayersUp = true;
						}
					}
					waitForPlayersSprite.setScaleIndex(sc);
				}
			}
			int racedistance = racingApi.getDistance();
			// The opponent moves in 1 ms steps so it switches to stopping on the step it reaches
			// the race distance, instead of overshooting by a whole frame.
			for (int i = 0; i < timeBetween; i++) {
				if (getOpponentCar().getCarDistanceX() >= racedistance) {
					getOpponentCar().stop(ei, 1, firstCarPrise);
				} else {
					getOpponentCar().move(ei, 1, racedistance);
				}
			}
			getHeroCar().stop(ei, timeBetween, firstCarPrise);
			setArrowRotation(ei, timeBetween);
			setCarsPosition(ei, timeBetween);
			setRoad(ei);
			processBonus(ei, timeBetween);
			if (racingApi.isProRace() && finishTime > 1500) {
				App.runAsync(new Runnable() {
					@Override
					public void run() {
						// The threshold is pushed far below zero while the request runs, so later
						// frames cannot reach 1500 again and start a second poll. A reply resets
						// it to 0, so the next poll comes about 1500 ms later.
						finishTime = -100000;
						int status = RacingSurfaceView.getIntTournamentStatus(ProLeagueView.proRaceID, getHeroCar().getCarLevel(), racingApi
								.getOnlineDataDistance());
						if (status == -1) { // connection failed
							failedTournamentConnection();
						} else {
							finishTime = 0;
							// isOpenedTournamentResultView makes sure the result view opens only
							// once, even if polls overlap. Only status 3 leads to fetching the
							// result.
							if (status == 3 && !isOpenedTournamentResultView) {
								finishTime = -100000;
								isOpenedTournamentResultView = true;
								String result = RacingSurfaceView.getTournamentResult(ProLeagueView.proRaceID);
								if (result == null) {
									failedTournamentConnection();
									return;
								}
								TournamentResultView tournamentResult = new TournamentResultView();
								tournamentResult.result = result;
								tournamentResult.level = getTournamentLevel();
								tournamentResult.originalRating = originalRating;
								listener.setNewView(tournamentResult, false);
								MainMenu.instance.setPauseListener(null);
								// save achivements
								App.runAsync(new Runnable() {
									@Override
									public void run() {
										saveGeneralAchivements();
									}
								});
							}
						}
					}
				});
			} else if (customTournament && finishTime > 1500) {
				App.runAsync(new Runnable() {
					@Override
					public void run() {
						finishTime = -100000;
						GroupInfo info = App.get(CustomTournamentManager.class).getResultFomServer();
						if (info == null) {
							App.get(ToastHelper.class).showToast("Connection failed, please try again later");
							listener.setNewView(new CustomTournamentView(), false);
							MainMenu.instance.setPauseListener(null);
						} else {
							finishTime = 0;
							// A result is shown only for state 2 with a non-null passed list. Any
							// other reply resets the timer and polls again.
							if (info.state == 2 && info.passed != null
									&& !isOpenedTournamentResultView) {
								finishTime = -100000;
								isOpenedTournamentResultView = true;
								if (info.raceInfos == null) {
									System.out.println("TOURNIR RANDOME RESULT RACE INFOS NULL");
								} else {
									for (RaceInfo raceInfo : info.raceInfos) {
										if (raceInfo == null) {
											System.out.println("TOURNIR RANDOME RESULT INFO IN RESE RUSULT NULL");
											continue;
										}
										System.out.println("TOURNIR RANDOME RESULT: " + raceInfo.playerId + " "
												+ raceInfo.raceTime);
									}
								}
								if (info.raceInfos == null) {
									App.get(ToastHelper.class).showToast("Connection failed, please try again later");
									listener.setNewView(new CustomTournamentView(), false);
									MainMenu.instance.setPauseListener(null);
									return;
								}
								App.get(CustomTournamentManager.class).setRusult(info);
								listener.setNewView(new CustomTournamentView(CustomTournamentView.Mode.RESULT), false);
								MainMenu.instance.setPauseListener(null);
							}
						}
					}
				});
			}
		}
	}

	private void failedTournamentConnection() {
		App.get(ToastHelper.class).showToast("Connection failed, please try again later");
		listener.setNewView(new ProLeagueView(), false);
		MainMenu.instance.setPauseListener(null);
	}

	boolean isOpenedTournamentResultView;

	ArrayList<Text> texts;
	ArrayList<RoadElement> roadElements;

	float car1PositionModX, car2PositionModX, nextRoadElement;
	int roadElementX;
	Random random;
	boolean waitForPlayersUp;
}

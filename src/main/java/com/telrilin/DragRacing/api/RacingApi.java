package com.telrilin.DragRacing.api;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.graphics.EngineInterface;

import com.cm.drkeys.common.api.rest.client.RaceApiHttpClient;
import com.cm.drkeys.common.model.GroupInfo;
import com.cm.drkeys.common.model.RaceResult;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.CarSetting;
import com.telrilin.engine.game.DragRacingConstants;
import com.telrilin.engine.game.WorldRecordManager;
import com.telrilin.engine.view.PasswordLayer;
import com.telrilin.engine.view.ProLeagueView;
import com.telrilin.utils.CustomTournamentManager;
import com.telrilin.utils.PlatformConfigurator;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The race being set up or driven: both cars (as settings until RaceView builds them), the
 * distance, the kind of race, and the hero's run (start rpm and the shift/nitro commands with
 * their race times). The run is packed in the same replay format RaceView.setRaceData reads, so
 * it can be sent to the race server as an online opponent, a world record or a tournament result.
 */
public class RacingApi extends AppHandler {
    public static final int ACTION_SHIFT_UP = 0, ACTION_SHIFT_DOWN = 1, ACTION_NITRO = 2;

    private CarSetting heroCarSetting, opponentCarSetting;
    private Car heroCar, opponentCar;
    private int distance, onlineDataDistance;
    private boolean testRace, tuningDrive, careerRace, proRace, onlineOpponent, randomCarBattle,
            friendRace, recordRace, eventRace, betandrace, face2face;

    private int startRpm;
    private final ArrayList<int[]> actions = new ArrayList<int[]>();
    private boolean finished, raceDataSent, autopilot;
    private RpmZoneCalculator rpmZones;

    public RacingApi() {
        reset();
    }

    /**
     * Forgets everything of the last race; callers set up the next one after this.
     */
    public void reset() {
        heroCarSetting = null;
        opponentCarSetting = null;
        heroCar = null;
        opponentCar = null;
        distance = DragRacingConstants.DISTANCE_400;
        onlineDataDistance = 0;
        testRace = tuningDrive = careerRace = proRace = onlineOpponent = randomCarBattle = false;
        friendRace = recordRace = eventRace = betandrace = face2face = false;
        clearRun();
    }

    private void clearRun() {
        startRpm = 0;
        actions.clear();
        finished = false;
        raceDataSent = false;
        autopilot = false;
        rpmZones = null;
    }

    /**
     * A new setting drops the car built from the previous one.
     */
    public void setHeroCar(CarSetting setting) {
        heroCarSetting = setting;
        heroCar = null;
    }

    public void setHeroCar(Car car) {
        heroCar = car;
    }

    public CarSetting getHeroCarSetting() {
        return heroCarSetting;
    }

    public Car getHeroCar() {
        return heroCar;
    }

    public void setOpponentCar(CarSetting setting) {
        opponentCarSetting = setting;
        opponentCar = null;
    }

    /**
     * A car given without a setting also becomes the setting, so RaceView builds this car.
     */
    public void setOpponentCar(Car car) {
        opponentCar = car;
        if (opponentCarSetting == null && car != null) {
            opponentCarSetting = new CarSetting(car.getType(), car.getUpgradeArray());
        }
    }

    public CarSetting getOpponentCarSetting() {
        return opponentCarSetting;
    }

    public Car getOpponentCar() {
        return opponentCar;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDistance() {
        return distance;
    }

    /**
     * The distance the online data is filed under; the race distance when none was set.
     */
    public void setOnlineDataDistance(int onlineDataDistance) {
        this.onlineDataDistance = onlineDataDistance;
    }

    public int getOnlineDataDistance() {
        return onlineDataDistance > 0 ? onlineDataDistance : distance;
    }

    public void setTestRace(boolean testRace) {
        this.testRace = testRace;
    }

    public boolean isTestRace() {
        return testRace;
    }

    public void setTuningDrive(boolean tuningDrive) {
        this.tuningDrive = tuningDrive;
    }

    public boolean isTuningDrive() {
        return tuningDrive;
    }

    public void setCareerRace(boolean careerRace) {
        this.careerRace = careerRace;
    }

    public boolean isCareerRace() {
        return careerRace;
    }

    public void setProRace(boolean proRace) {
        this.proRace = proRace;
    }

    public boolean isProRace() {
        return proRace;
    }

    public void setOnlineOpponent(boolean onlineOpponent) {
        this.onlineOpponent = onlineOpponent;
    }

    public boolean isOnlineOpponent() {
        return onlineOpponent;
    }

    public void setRandomCarBattle(boolean randomCarBattle) {
        this.randomCarBattle = randomCarBattle;
    }

    public boolean isRandomCarBattle() {
        return randomCarBattle;
    }

    public void setFriendRace(boolean friendRace) {
        this.friendRace = friendRace;
    }

    public boolean isFriendRace() {
        return friendRace;
    }

    public void setRecordRace(boolean recordRace) {
        this.recordRace = recordRace;
    }

    public boolean isRecordRace() {
        return recordRace;
    }

    public void setEventRace(boolean eventRace) {
        this.eventRace = eventRace;
    }

    public boolean isEventRace() {
        return eventRace;
    }

    public void setBetandrace(boolean betandrace) {
        this.betandrace = betandrace;
    }

    public boolean isBetandrace() {
        return betandrace;
    }

    public void setFace2face(boolean face2face) {
        this.face2face = face2face;
    }

    public boolean isFace2face() {
        return face2face;
    }

    /**
     * The race kind as the analytics and the views name it.
     */
    public String getRaceTypeName() {
        if (tuningDrive) return "tuningDrive";
        if (testRace) return "testRace";
        if (proRace) return "proRace";
        if (careerRace) return "careerRace";
        if (friendRace) return "friendRace";
        if (recordRace) return "recordRace";
        if (eventRace) return "eventRace";
        if (randomCarBattle) return "randomCarBattle";
        if (betandrace) return "betandrace";
        if (face2face) return "f2f";
        return "quickrace";
    }

    /**
     * Races run in real time.
     */
    public float getRaceMultiplier() {
        return 1f;
    }

    public void precalculateRpmZones(EngineInterface engine) {
        rpmZones = heroCar == null ? null : new RpmZoneCalculator(heroCar);
    }

    /**
     * The rpm at which the zone starts in this gear; above any rpm before the zones are known.
     */
    public int getRpmZone(RpmZoneCalculator.RPM zone, int gear) {
        return rpmZones == null ? Integer.MAX_VALUE : rpmZones.getRpm(zone, gear);
    }

    /**
     * The launch: starts recording the hero's run and returns the rpm it starts at.
     */
    public int startRace() {
        boolean keepAutopilot = autopilot;
        RpmZoneCalculator zones = rpmZones;
        clearRun();
        autopilot = keepAutopilot;
        rpmZones = zones;
        startRpm = heroCar == null ? 0 : (int) heroCar.getRPM();
        return startRpm;
    }

    /**
     * Records a driver command (ACTION_*) at the hero's current race time.
     */
    public void action(int type) {
        if (heroCar == null || finished) return;
        actions.add(new int[]{type, heroCar.getRaceTime()});
    }

    public void raceFinished() {
        finished = true;
    }

    /**
     * Debug: the hero's gearbox drives itself from now on; such a run is never posted.
     */
    public void autopilot() {
        autopilot = true;
        if (heroCar != null) heroCar.createAITestCar();
    }

    /**
     * The hero's run in the replay format RaceView.setRaceData reads.
     */
    public byte[] getRaceData() {
        if (heroCar == null) return null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(256);
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(heroCar.getType());
            int[] upgrades = heroCar.getUpgradeArray();
            for (int i = 0; i < 6; i++) {
                out.write(i < upgrades.length ? upgrades[i] : 0);
            }
            out.writeInt(startRpm);
            out.writeInt(actions.size());
            for (int[] action : actions) {
                out.write(action[0]);
                out.writeInt(action[1]);
            }
            out.writeFloat(heroCar.getFinalDrive());
            float[] gears = heroCar.getTransmissionNumbers();
            out.writeByte(gears.length);
            for (float gear : gears) {
                out.writeFloat(gear);
            }
            out.writeInt(heroCar.getNitroDuration());
            PlayerDataHolder holder = App.get(PlayerDataHolder.class);
            String name = holder.getVar().getUserName();
            out.writeUTF(name == null ? "" : name);
            out.writeInt(holder.getPlayerRating());
            out.writeFloat(heroCar.getRedColor());
            out.writeFloat(heroCar.getGreenColor());
            out.writeFloat(heroCar.getBlueColor());
            out.writeFloat(heroCar.getRimRedColor());
            out.writeFloat(heroCar.getRimGreenColor());
            out.writeFloat(heroCar.getRimBlueColor());
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True when the hero drove the whole distance in a race whose time counts for records: not a
     * test or tuning drive, nor a tournament, event or random-car race, nor on autopilot.
     */
    boolean isPostableRun() {
        return heroCar != null && finished && !autopilot && heroCar.getRaceTime() > 0
                && heroCar.getCarDistanceX() >= distance
                && !testRace && !tuningDrive && !proRace && !eventRace && !randomCarBattle;
    }

    private boolean isOnline() {
        return !App.get(PlatformConfigurator.class).isOfflineMode();
    }

    /**
     * Keeps the run as the player's best for its car level and distance when it beats the last
     * one; perfectShifts is the count of shifts in the green zone.
     */
    public void updateRaceResult(int perfectShifts) {
        if (!isPostableRun()) return;
        App.get(BestResultsManager.class).updateBestRace(heroCar.getCarLevel(), distance < 500, heroCar.getRaceTime(), getRaceData());
    }

    /**
     * Whether the run beats the world record of the hero's car at this level and distance.
     */
    public boolean checkIsNewRecord() {
        return isPostableRun() && isOnline() && WorldRecordManager.isWorldRecordsAvailible
                && WorldRecordManager.checkIsNewRecord(PasswordLayer.getOnlineDistance(distance), heroCar.getCarLevel(), heroCar.getType(), heroCar.getRaceTime());
    }

    public boolean publishBestData() {
        if (!isPostableRun() || !isOnline()) return false;
        return App.get(PasswordLayer.class).publishBestData(getRaceData(), heroCar.getCarLevel(), distance,
                heroCar.getRaceTime(), (int) heroCar.getMaxSpeed());
    }

    /**
     * Sends the run once per race as a quick-race opponent for other players.
     */
    public void sendRaceData() {
        if (raceDataSent || !isPostableRun() || !isOnline()) return;
        raceDataSent = true;
        App.get(PasswordLayer.class).sendRaceData(heroCar.getCarLevel(), getOnlineDataDistance(), heroCar.getRaceTime(), getRaceData());
    }

    /**
     * Sends the pro league run to the tournament it was registered to.
     */
    public void setTournamentRaceResult(int originalRating) {
        if (heroCar == null || ProLeagueView.proRaceID == null) return;
        App.get(PasswordLayer.class).setTournamentRaceResult(ProLeagueView.proRaceID, heroCar.getCarLevel(),
                getOnlineDataDistance(), heroCar.getRaceTime(), getRaceData());
    }

    /**
     * Sends the run of a car-group tournament race to the group race server.
     */
    public GroupInfo sendTournamentResult() {
        if (heroCar == null) return null;
        RaceResult result = new RaceResult();
        result.time = heroCar.getRaceTime();
        result.rpm = startRpm;
        result.actionTypes = new int[actions.size()];
        result.actionTimes = new int[actions.size()];
        for (int i = 0; i < actions.size(); i++) {
            result.actionTypes[i] = actions.get(i)[0];
            result.actionTimes[i] = actions.get(i)[1];
        }
        try {
            RaceApiHttpClient client = new RaceApiHttpClient(System.getProperty("dragracing.race.url", "http://game-server.example/rest/"));
            return client.race(App.get(CustomTournamentManager.class).getPlayerName(), result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

package com.telrilin.utils;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.app.SetupListener;
import cm.common.serialize.SerializeDataInput;
import cm.common.serialize.SerializeDataOutput;
import cm.common.util.io.IOHelper;
import cm.graphics.EngineInterface;

import com.cm.drkeys.common.api.RaceApi;
import com.cm.drkeys.common.api.rest.client.RaceApiHttpClient;
import com.cm.drkeys.common.model.GroupInfo;
import com.cm.drkeys.common.model.GroupType;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.FileStreamProvider;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.DragRacing.api.ToastHelper;
import com.telrilin.dragracingtrucks.api.GooglePlayServiceApi.IStorage;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.CarSetting;
import com.telrilin.engine.game.DragRacingConstants;
import com.telrilin.engine.view.CustomTournamentView;
import com.telrilin.engine.view.modeselection.AmericanEventRaceLauncher;
import com.telrilin.engine.view.race.RaceView;
import com.telrilin.engine.view.CarsConstant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The car-group tournament (muscle, super, exotic): seven stages per group, raced on the race
 * server against the other players of a group, all in the same car. Entering costs one ticket; a
 * lost run may be resumed at the stage it was lost for 2 tickets (stages 2 to 4) or 3 tickets
 * (later stages). Passing stage 7 wins the group's prize car.
 */
public class CustomTournamentManager extends AppHandler implements IStorage, SetupListener {
    private static final int GROUPS = 3;
    private static final int STAGES = 7;
    private static final String saveFileName = "customtournament.dat";

    /**
     * What the last startRace asked the player for. Read once by getStartRaceResult.
     */
    public enum StartRaceResult {
        NONE, STARTED, NEED_RESUME_DIALOG, NEED_RESUME_DIALOG3, NOT_ENOUGHT_TICKETS1, NOT_ENOUGHT_TICKETS2, NOT_ENOUGHT_TICKETS3
    }

    /**
     * The car types given for passing each group.
     */
    private static final int[] PRIZE_CARS = {CarsConstant.CAR_TYPE_SHELBY_GT500, CarsConstant.CAR_TYPE_CORVETTE_ZR1,
            CarsConstant.CAR_TYPE_JAGUAR_XJ_220};

    private int tickets;
    private final int[] currentStage = new int[GROUPS];
    private final int[] previousStage = new int[GROUPS];
    /** The stage a run was lost at, 0 when there is nothing to resume. */
    private final int[] lostStage = new int[GROUPS];
    private final boolean[] resume = new boolean[GROUPS];
    private final boolean[] resumeOffered = new boolean[GROUPS];
    private final boolean[] finished = new boolean[GROUPS];
    private final boolean[] oldFinished = new boolean[GROUPS];

    private StartRaceResult startRaceResult = StartRaceResult.NONE;
    private GroupInfo result;
    private RaceApi raceApi;

    public CustomTournamentManager() {
        clearInternal();
    }

    private void clearInternal() {
        tickets = 0;
        for (int g = 0; g < GROUPS; g++) {
            currentStage[g] = 1;
            previousStage[g] = 0;
            lostStage[g] = 0;
            resume[g] = false;
            resumeOffered[g] = false;
            finished[g] = false;
            oldFinished[g] = false;
        }
    }

    /**
     * The race server client. Its address comes from the "dragracing.race.url" setting.
     */
    private RaceApi getRaceApi() throws IOException {
        if (raceApi == null) {
            raceApi = new RaceApiHttpClient(System.getProperty("dragracing.race.url", "http://game-server.example/rest/"));
        }
        return raceApi;
    }

    public int getTicketCount() {
        return tickets;
    }

    public void addTickets(int count) {
        tickets += count;
        save();
    }

    /**
     * The stage the next race of the group is for, 1 to 7.
     */
    public int getCurrentStage(int group) {
        return currentStage[group];
    }

    /**
     * The stage of the group's last race, 0 before the first.
     */
    public int getPreviousStage(int group) {
        return previousStage[group];
    }

    public boolean isGroupFinished(int group) {
        return finished[group];
    }

    /**
     * Finished in an earlier run of the event (before resetFinish).
     */
    public boolean isOldGroupFinished(int group) {
        return oldFinished[group];
    }

    public boolean isAllGroupFinished() {
        for (boolean f : finished) {
            if (!f) return false;
        }
        return true;
    }

    /**
     * A new run of the event: groups finished so far count as old, every group starts at stage 1.
     */
    public void resetFinish() {
        for (int g = 0; g < GROUPS; g++) {
            oldFinished[g] = oldFinished[g] || finished[g];
            finished[g] = false;
            currentStage[g] = 1;
            previousStage[g] = 0;
            lostStage[g] = 0;
        }
        save();
    }

    /**
     * true: the next startRace of the group resumes at the stage the last run was lost at. false:
     * the player has not (yet) chosen to resume.
     */
    public void nextRacePrevStage(int group, boolean resumeRun) {
        resume[group] = resumeRun;
    }

    /**
     * Returns the result of the last startRace once, then NONE.
     */
    public StartRaceResult getStartRaceResult() {
        StartRaceResult r = startRaceResult;
        startRaceResult = StartRaceResult.NONE;
        return r;
    }

    private int getResumeTickets(int group) {
        return lostStage[group] <= 4 ? 2 : 3;
    }

    /**
     * Pays the group's entry and joins a server group in the background; the race screen opens
     * when the server has answered. A missing ticket or an open resume choice is reported through
     * getStartRaceResult instead.
     */
    public void startRace(final int group, final ViewListener listener, EngineInterface engine) {
        final int lost = lostStage[group];
        final int stage = currentStage[group];
        final int owned = tickets;
        if (lostStage[group] > 1 && resume[group]) {
            int need = getResumeTickets(group);
            if (tickets < need) {
                startRaceResult = need == 2 ? StartRaceResult.NOT_ENOUGHT_TICKETS2 : StartRaceResult.NOT_ENOUGHT_TICKETS3;
                return;
            }
            tickets -= need;
            currentStage[group] = lostStage[group];
        } else if (lostStage[group] > 1 && !resumeOffered[group]) {
            resumeOffered[group] = true;
            startRaceResult = getResumeTickets(group) == 2 ? StartRaceResult.NEED_RESUME_DIALOG : StartRaceResult.NEED_RESUME_DIALOG3;
            return;
        } else if (currentStage[group] == 1) {
            if (tickets < 1) {
                startRaceResult = StartRaceResult.NOT_ENOUGHT_TICKETS1;
                return;
            }
            tickets--;
        }
        final int paid = owned - tickets;
        lostStage[group] = 0;
        resume[group] = false;
        resumeOffered[group] = false;
        startRaceResult = StartRaceResult.STARTED;
        save();
        App.runAsync(new Runnable() {
            @Override
            public void run() {
                GroupInfo info = null;
                try {
                    info = getRaceApi().join(getPlayerName(), GroupType.values()[group], currentStage[group]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (info == null) {
                    tickets += paid;
                    lostStage[group] = lost;
                    currentStage[group] = stage;
                    save();
                    App.get(ToastHelper.class).showToast("Connection failed, please try again later");
                    return;
                }
                launchRace(group, listener, info);
            }
        });
    }

    private void launchRace(int group, ViewListener listener, GroupInfo info) {
        Car car = getOpponent(listener, info.carData);
        RacingApi racingApi = App.get(RacingApi.class);
        racingApi.reset();
        racingApi.setDistance(DragRacingConstants.DISTANCE_400);
        racingApi.setHeroCar(new CarSetting(car.getType(), car.getUpgradeArray()));
        racingApi.setOpponentCar(car);
        RaceView raceView = new RaceView();
        raceView.customTournament = true;
        raceView.raceWinBonus = AmericanEventRaceLauncher.getCashBonus(group);
        listener.setNewView(raceView, false);
    }

    /**
     * The group car encoded by the server: car type in the top byte, then six upgrade levels one
     * per byte, the first in bits 40..47.
     */
    public Car getOpponent(ViewListener listener, long carData) {
        int type = (int) (carData >> 56);
        int[] upgrades = new int[6];
        for (int i = 0; i < upgrades.length; i++) {
            upgrades[i] = (byte) (carData >> (8 * (5 - i)));
        }
        Car car = App.get(CarModelData.class).getCar(null, type);
        car.setUpgrades(upgrades);
        return car;
    }

    /**
     * The player's id on the race server: the user name, or the user id before one is chosen.
     */
    public String getPlayerName() {
        String name = App.get(PlayerDataHolder.class).getVar().getUserName();
        return name != null ? name : App.get(PlayerDataHolder.class).getVar().getUserID();
    }

    /**
     * Asks the server how the current group stands; null when it cannot be reached.
     */
    public GroupInfo getResultFomServer() {
        try {
            return getRaceApi().check(getPlayerName());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Takes a closed group's outcome: a pass moves on a stage, a loss ends the run and remembers
     * the stage for a resume.
     */
    public void setRusult(GroupInfo info) {
        result = info;
        int group = info.type == null ? CustomTournamentView.selectedMode : info.type.ordinal();
        int stage = currentStage[group];
        previousStage[group] = stage;
        if (Boolean.TRUE.equals(info.passed)) {
            currentStage[group] = Math.min(stage + 1, STAGES);
        } else {
            lostStage[group] = stage;
            currentStage[group] = 1;
        }
        save();
    }

    public GroupInfo getResult() {
        return result;
    }

    /**
     * The group's prize car at stock settings.
     */
    public Car getPrizeCar(int group, ViewListener listener) {
        return App.get(CarModelData.class).getCar(null, PRIZE_CARS[group]);
    }

    /**
     * Marks the group won and gives its prize car.
     */
    public void finishGroup(int group, ViewListener listener) {
        finished[group] = true;
        currentStage[group] = 1;
        save();
        listener.buyNewCar(getPrizeCar(group, listener), 0, 0, 0, 0);
    }

    /**
     * Reads the saved state; a first start keeps the fresh one.
     */
    @Override
    public void setup() {
        FileInputStream fis = null;
        try {
            fis = App.get(FileStreamProvider.class).openFileInput(saveFileName);
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            SerializeDataInput input = new SerializeDataInput(new ByteArrayInputStream(buffer));
            load(input);
            IOHelper.safeClose(input);
        } catch (FileNotFoundException e) {
            // nothing saved yet
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOHelper.safeClose(fis);
        }
    }

    @Override
    public void save() {
        App.get(FileStreamProvider.class).save(this, saveFileName);
    }

    /**
     * Layout: ticket count, then per group the current, previous and lost stage and the finished
     * and old-finished flags.
     */
    @Override
    public void save(SerializeDataOutput out) {
        try {
            out.writeInt(tickets);
            for (int g = 0; g < GROUPS; g++) {
                out.writeInt(currentStage[g]);
                out.writeInt(previousStage[g]);
                out.writeInt(lostStage[g]);
                out.writeBoolean(finished[g]);
                out.writeBoolean(oldFinished[g]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void load(SerializeDataInput in) {
        try {
            tickets = in.readInt();
            for (int g = 0; g < GROUPS; g++) {
                currentStage[g] = in.readInt();
                previousStage[g] = in.readInt();
                lostStage[g] = in.readInt();
                finished[g] = in.readBoolean();
                oldFinished[g] = in.readBoolean();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clear() {
        clearInternal();
        save();
    }
}

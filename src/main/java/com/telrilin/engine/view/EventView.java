/*
 * Builds and runs the screen for a staged chase event against a police opponent. init lays out the
 * map with five stage pins, the countdown, the reward labels, a scroll of the player's cars whose
 * level matches the opponent's, a cash box and a race button. process updates the cash box and
 * button, refreshes the countdown every 500 units of accumulated delta time, and on the first
 * frame after init sets up the scroll and the selection highlight. Touches go to the scroll first
 * and reach the button, cash box and base view only when the scroll does not consume them. The
 * race button passes the opponent and the selected car to RacingApi and switches to a RaceView.
 */
package com.telrilin.engine.view;

import cm.common.gdx.app.App;
import cm.graphics.EngineInterface;

import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.DragRacing.api.ToastHelper;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.CarImage;
import com.telrilin.engine.game.CarSetting;
import com.telrilin.engine.game.DragRacingConstants;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.game.event.EventApi;
import com.telrilin.engine.ui.Image;
import com.telrilin.engine.ui.Label;
import com.telrilin.engine.view.component.ActorScroll;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.CashBox;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.race.RaceView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class EventView extends BasicView {
    /**
     * Starts true so process skips the first-frame setup until init has run; init sets it to false
     * once the mini cars are added.
     */
    private boolean isInitialized = true;
    /**
     * Player car settings whose upgraded level equals the opponent's level, in the same order as
     * the mini cars, so a mini-car index is also an index into this list.
     */
    private final ArrayList<CarSetting> goodCars = new ArrayList<CarSetting>();
    private Car opponentCar = null;
    private PlayerCarSetting opponentCarSetting = null;
    private ActorScroll miniCarsScroll;
    /**
     * Starts at the 500 threshold so the first process call fills the countdown at once instead of
     * leaving it blank for one interval.
     */
    private long timeUpdate = 500;
    private Label remainingTimeValue;
    private ButtonMain race = null;
    private CashBox mCashPanel;
    /**
     * Index into goodCars of the car to race with; it stays -1 when no car qualifies, and in that
     * case no highlight frame is created.
     */
    private int selectedMiniCarIdx = -1;
    /**
     * Highlight frame over the selected mini car; it is created in process rather than init, and
     * the frame touch handlers move it.
     */
    private Image frameH;
    /**
     * Screen class that handleBack instantiates; while it is null, back is not handled here.
     */
    private Class<? extends GeneralView> mNextScreen;
    private ViewListener mListener;
    private static final String texturesPathBase = "graphics/police/";

    @Override
    public void process(EngineInterface engineInterface, long deltaTime) {
        mCashPanel.process(engineInterface, deltaTime);
        if (race != null) {
            race.process(engineInterface, deltaTime);
        }
        if (remainingTimeValue != null) {
            // Delta time accumulates until it reaches 500; the counter then drops to 0 and the
            // label is rebuilt, so the text refreshes at a fixed pace whatever the frame rate.
            timeUpdate += deltaTime;
            if (timeUpdate >= 500) {
                timeUpdate = 0;
                final int[] remainingTime = App.get(EventApi.class).getRemainingTime();
                DecimalFormat df = new DecimalFormat("00");
                // Element 0 is shown with a "d " suffix only when positive, and the other three
                // are two-digit fields joined by colons; {0,5,3,9} gives "05:03:09" and {2,5,3,9}
                // gives "02d 05:03:09".
                String periodStr = remainingTime[0] > 0 ? df.format(remainingTime[0]) + "d " : "";
                remainingTimeValue.setText(periodStr + df.format(remainingTime[1]) + ":" + df.format(remainingTime[2]) + ":" + df.format(remainingTime[3]));
            }
        }
        if (!isInitialized) {
            // the highlight frame is created once the scroll is laid out, on the first processed frame
            miniCarsScroll.init();
            // The highlight starts at (23, 421), which is exactly where the first mini car's frame
            // sits, matching the initial selection of index 0.
            if (selectedMiniCarIdx > -1 && goodCars.size() > 0) {
                frameH = new Image("graphics/garage/frame_hl.png", 116, 50);
                frameH.setLayer(7);
                frameH.setVisible(false);
                frameH.setCoordinates(23, 421);
                // Registering it with the scroll lets updateSpritePosition shift it with the
                // scrolled content, and adding it as an actor draws it on layer 7 alongside the
                // frames.
                miniCarsScroll.addSprite(frameH);
                addActor(frameH);
                frameH.setVisible(true);
                frameH.setCoordinates(23, 421);
                miniCarsScroll.updateSpritePosition(frameH);
            }
            isInitialized = true;
        }
    }

    @Override
    public void unloadView(EngineInterface engineInterface) {
    }

    @Override
    public void keyDown(EngineInterface engineInterface, int keyCode) {
    }

    @Override
    public void keyUp(EngineInterface engineInterface, int keyCode) {
    }

    @Override
    public void touchDown(EngineInterface engineInterface, float nX, float nY) {
        // A touch the scroll consumes (for example the start of a drag) returns early, so it never
        // reaches the race button or the cash box.
        if (miniCarsScroll.touchDown(nX, nY))
            return;
        if (race != null)
            race.touchDown(engineInterface, nX, nY);
        mCashPanel.touchDown(engineInterface, nX, nY);
        super.touchDown(nX, nY);
    }

    @Override
    public void touchUp(EngineInterface engineInterface, float nX, float nY) {
        if (miniCarsScroll.touchUp(nX, nY))
            return;
        if (race != null)
            race.touchUp(engineInterface, nX, nY);
        mCashPanel.touchUp(engineInterface, nX, nY);
        super.touchUp(nX, nY);
    }

    @Override
    public void init(EngineInterface engineInterface, ViewListener listener) throws Exception {
        mListener = listener;

        // Only this fetch's result is used as the opponent, both for the level filter below and
        // for the race setup in the button handler.
        opponentCar = App.get(EventApi.class).getPoliceOpponent(engineInterface);
        opponentCarSetting = new PlayerCarSetting(opponentCar, -1);

        final EventApi eventApi = App.get(EventApi.class);
        // Stage progress is turned into a zero-based index; for example, progress 3 gives crtStage
        // 2, the title shows 3, pins 0 and 1 are completed, pin 2 is unlocked and highlighted, and
        // pins 3 and 4 are locked.
        final int crtStage = eventApi.getStageProgress() - 1;

        Image bg = new Image("graphics/menu_bg.jpg");
        bg.setLayer(1);
        addActor(bg);

        Label title = new Label(RacingSurfaceView.getString(R.string.TXT_EVENT_HEADER1) + " " + (crtStage + 1));
        title.setCoordinates(40, 110);
        title.setTextSize(28);
        addActor(title);

        // The header text is split on newlines, and its first two lines go to two stacked labels,
        // so the string needs at least one newline.
        String stringLabels[] = RacingSurfaceView.getString(R.string.TXT_EVENT_HEADER2).split("\n");
        Label description1 = new Label(stringLabels[0]);
        description1.setCoordinates(555, 97);
        description1.setTextSize(19);

        addActor(description1);

        Label description2 = new Label(stringLabels[1]);
        description2.setCoordinates(555, description1.getY() + 20);
        description2.setTextSize(19);
        addActor(description2);

        Image bg1 = new Image(texturesPathBase + "Chase_Map.jpg");
        bg1.setCoordinates(27, 128);
        bg1.setLayer(3);
        addActor(bg1);

        Label remainingTime = new Label(RacingSurfaceView.getString(R.string.X_MAS_TXT_TIME_REMAINING));
        remainingTime.setCoordinates(40, 147);
        remainingTime.setTextSize(22);
        remainingTime.setTextColor(0xFFEA8A07);
        addActor(remainingTime);

        remainingTimeValue = new Label("");
        // Placed right after the caption on the same baseline, so the digits follow the caption's
        // text whatever its width in the current language.
        remainingTimeValue.setCoordinates(remainingTime.getX() + remainingTime.getWidth(), remainingTime.getY());
        remainingTimeValue.setTextSize(22);
        remainingTimeValue.setTextColor(0xFFEA8A07);
        addActor(remainingTimeValue);

        Image bg2 = new Image("graphics/divider.png");
        // The divider starts at the right edge of the map, and the prize placeholder is placed 7
        // units past the divider; both are derived, so moving the map shifts the whole row.
        bg2.setCoordinates(bg1.getX() + bg1.getWidth(), bg1.getY());
        bg2.setScale(.985f);
        bg2.setLayer(3);
        addActor(bg2);

        Image bg3 = new Image(texturesPathBase + "chase_prize_placeholder.png");
        bg3.setCoordinates(bg2.getX() + bg2.getWidth() + 7, bg1.getY() + 15);
        bg3.setLayer(3);
        addActor(bg3);

        Label currentRace = new Label(RacingSurfaceView.getString(R.string.TXT_CURRENT_RACE));
        currentRace.setCoordinates(551, bg3.getY() + bg3.getHeight() + 20);
        currentRace.setTextSize(22);
        currentRace.setTextColor(0xFF8ADDFF);
        addActor(currentRace);

        String opponentName = RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.tt_comment_num) + ", " + RacingSurfaceView.getString(R.string.TXT_LEVEL_BIG).toLowerCase() + " " + (opponentCar.getCarLevel() + 1);
        Label opponent = new Label(opponentName);
        opponent.setCoordinates(551, currentRace.getY() + 22);
        addActor(opponent);

        Label carName = new Label(opponentCarSetting.carName);
        carName.setCoordinates(551, opponent.getY() + 20);
        carName.setTextSize(22);
        addActor(carName);

        Label prize = new Label(RacingSurfaceView.getString(R.string.TXT_PRIZE));
        prize.setCoordinates(551, carName.getY() + 35);
        prize.setTextSize(24);
        prize.setTextColor(0xFF8ADDFF);
        addActor(prize);

        Label cash = new Label(RacingSurfaceView.getString(R.string.TXT_ADD_CASH));
        cash.setCoordinates(551, prize.getY() + 22);
        cash.setTextColor(0xFFEEDAAB);
        addActor(cash);

        // Both reward labels read the same EventApi values that the race button later passes to
        // RaceView as win bonuses.
        Label cashReward = new Label("$" + eventApi.getCurrentCashReward());
        cashReward.setCoordinates(cash.getX() + cash.getWidth() + 5, cash.getY());
        addActor(cashReward);

        Label respect = new Label(RacingSurfaceView.getString(R.string.TXT_ADD_RESPECT));
        respect.setCoordinates(551, cash.getY() + 20);
        respect.setTextColor(0xFFEEDAAB);
        addActor(respect);

        Label respectReward = new Label(String.valueOf(eventApi.getCurrentRpReward()));
        respectReward.setCoordinates(respect.getX() + respect.getWidth() + 5, respect.getY());
        respectReward.setTextColor(0xFF8ADDFF);
        addActor(respectReward);

        // pin offsets on the map: x values in the first row, y values in the second
        int[][] pinPoses = {{14, 140, 112, 256, 385}, {61, 22, 163, 184, 148}};
        for (int i = 0; i < 5; i++) {
            String suffix;
            if (crtStage > i) {
                suffix = "completed";
            } else if (crtStage == i) {
                suffix = "unlocked";
            } else {
                suffix = "locked";
            }
            final Image tmpPin = new Image(texturesPathBase + "chase_pin_" + suffix + ".png");
            // The offsets are relative to the map's top-left corner; for example, pin 1 sits at
            // map.x + 140, map.y + 22.
            tmpPin.setCoordinates(bg1.getX() + pinPoses[0][i], bg1.getY() + pinPoses[1][i]);
            tmpPin.setLayer(4);
            addActor(tmpPin);

            if (crtStage == i) {
                Image tmp = new Image(texturesPathBase + "chase_pin_hl.png");
                tmp.setCoordinates(tmpPin.getX(), tmpPin.getY());
                tmp.setLayer(6);
                addActor(tmp);
            }
        }

        engineInterface.addTexture("frame", "graphics/garage/frame.png", 116, 50);
        engineInterface.addTexture("frameHL", "graphics/garage/frame_hl.png", 116, 50);

        miniCarsScroll = new ActorScroll(575, 66, 25, 412);
        miniCarsScroll.overScroll = 10;

        // only player cars of the opponent's level may take part
        for (CarSetting setting : App.get(PlayerDataHolder.class).getVar().getPlayerCars()) {
            // A car whose model lookup or upgrade step throws is skipped silently and simply
            // cannot be picked.
            try {
                final Car car = App.get(CarModelData.class).getCar(null, setting.getCarType());
                // Upgrades are applied before the level check, so a car's level is compared after
                // its upgrades.
                car.setUpgrades(setting.getUpgradeLevels());
                car.applyUpgrades();
                if (car.getCarLevel() == opponentCar.getCarLevel()) {
                    goodCars.add(setting);
                }
            } catch (Exception ignored) {
            }
        }

        // Mini cars are spaced 120 apart starting at 23; for example, index 2 gets its frame at x
        // 263 and its car image at 319.
        for (int i = 0; i < goodCars.size(); i++) {
            addMiniCar(engineInterface, i, 23 + i * 120, 463, .3f, goodCars.get(i), false);
        }
        if (goodCars.size() > 0) {
            selectedMiniCarIdx = 0;
        }
        // Clearing the flag here makes the next process call initialise the scroll and create the
        // highlight, once every sprite has been added to the scroll.
        isInitialized = false;

        // The cash box starts with the player's current cash and respect points, taken from the
        // listener.
        mCashPanel = new CashBox(engineInterface, listener, 735, 735, 15, 15);
        mCashPanel.setPlayerMoney(listener.getPlayerCash(), listener.getPlayerRespectPoints());
        mCashPanel.show();

        race = new Button(RacingSurfaceView.getString(R.string.TXT_RACE), new OnClickListener() {
            @Override
            public void click() {
                // With no qualifying car, the toast names the required level as level + 1, the
                // same one-based number shown in the opponent label.
                if (goodCars.size() == 0) {
                    App.get(ToastHelper.class).showToast(String.format(
                            RacingSurfaceView.getString(R.string.TXT_DONT_HAVE_LEVEL_CAR),
                            opponentCar.getCarLevel() + 1));
                } else {
                    final RaceView raceView = new RaceView();
                    raceView.raceWinBonus = eventApi.getCurrentCashReward();
                    raceView.raceWinRespectBonus = eventApi.getCurrentRpReward();

                    RacingApi rapi = App.get(RacingApi.class);
                    // The racing state is reset before being filled, so settings from an earlier
                    // race do not carry over.
                    rapi.reset();
                    rapi.setDistance(DragRacingConstants.DISTANCE_400);
                    rapi.setOpponentCar(opponentCar);
                    // The opponent is passed both as the Car model and as its PlayerCarSetting
                    // wrapper through two overloads.
                    rapi.setOpponentCar(opponentCarSetting);
                    rapi.setHeroCar(goodCars.get(selectedMiniCarIdx));
                    MainMenu.instance.setAdVisible(false);
                    // The new view is built here with the rewards already copied in, and only then
                    // does the listener switch to it.
                    mListener.setNewView(raceView, false);
                }
            }
        });
        race.setXY(690, 417);
    }

    @Override
    public boolean handleBack(EngineInterface engineInterface) {
        // The screen is created through its public no-argument constructor; if that throws, the
        // trace is printed and false is returned, so the caller's default back handling applies.
        if (mNextScreen != null) {
            try {
                MainMenu.instance.getMainView().setNewView(mNextScreen.newInstance(), false);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public EventView setNextScreen(Class<? extends GeneralView> screen) {
        mNextScreen = screen;
        return this;
    }

    /**
     * Each mini car gets a scaled car image at x + 56 on a fixed row and a tappable frame at x,
     * and both are registered with the scroll so they move together; a tap on a frame selects its
     * index and moves the highlight onto that frame.
     */
    private void addMiniCar(EngineInterface engineInterface, final int index, int x, int y, float scale, CarSetting setting, boolean isOpponent) {
        final CarImage car = new CarImage(setting, scale, 12, false);
        car.setCoordinates(x + 56, 446);
        addActor(car);
        miniCarsScroll.addSprite(car);
        Image frame = new Image("graphics/garage/frame.png", 116, 50) {
            @Override
            public boolean touchUp(float nX, float nY) {
                // A true result from the base touchUp counts as a tap on this frame; the highlight
                // moves to the frame's current, possibly scrolled, position and is then
                // re-registered with the scroll.
                if (super.touchUp(nX, nY)) {
                    selectedMiniCarIdx = index;
                    frameH.setVisible(true);
                    frameH.setCoordinates(getX(), getY());
                    miniCarsScroll.updateSpritePosition(frameH);
                    return true;
                }
                return false;
            }
        };
        frame.setCoordinates(x, 421);
        frame.setLayer(7);
        miniCarsScroll.addSprite(frame);
        addActor(frame);
    }
}

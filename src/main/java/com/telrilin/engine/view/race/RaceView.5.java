package com.telrilin.engine.view.race;

import cm.common.gdx.app.App;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.ITexture;
import cm.graphics.SSprite;
import cm.graphics.Text;
import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.engine.AnimationHandler;
import com.telrilin.engine.SoundManager;
import com.telrilin.engine.daily.tasks.DailyTaskEnum;
import com.telrilin.engine.daily.tasks.DailyTaskManager;
import com.telrilin.engine.game.RaceProfile;
import com.telrilin.engine.game.race.StartLights;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.BasicView;
import com.telrilin.engine.view.RacingSurfaceView;
import java.util.ArrayList;

public class RaceView extends BasicView {
    static float multyCoef = 0.9f;
    private static int ADVERT_Y = 27;
    private StartLights mStartLights;
    /**
     * True when the hero has won the race
     */
    private boolean weAreWinner;

    private int maxTachoRPM;

    private Cockpit cockpit;
    private long lastPerfectTime;
    private RaceProfile mRaceProfile;
    private boolean overRev;
    private ITexture road_tile;
    private Text shiftingHelpText;
    private long showTooEarlyTime;
    private RacingApi racingApi = App.get(RacingApi.class);
    private boolean isWinterMod = false;
    public boolean customTournament = false;
    private int stage = -1;// all stages see in setStage(EngineInterface engine, int stage)
    boolean allowBonus = true;
    float bestSpeed = 0f;
    long totalTime = 0;

    private boolean alwaysAhead = true;
    private boolean compelteNitroAchivement = false;
    private boolean compelteOvertakeAchivement = false;

    private static final int POWER_START_TIME[] = {1000, 2000, 3000};
    private int powerSubstage = 0;
    boolean powerPressed = false;

    private String tutorArrow = "tutorArrow";

    ArrayList<BonusText> bonuses = new ArrayList<BonusText>();

    /**
     * When set, bonus signs are not drawn
     */
    private boolean cleanScreenMode = false;

    class BonusText {
        public int yPosition;
        int type = 0;
        public int value;
        public String text;
    }

    private boolean paused = false;
    private boolean tutorialRace = false;
    private int tutorialStep = 1;
    private int tutorialDelay = 0;
    private ISprite rectSprite;

    ArrayList<RoadElement> roadElements;
    float car1PositionModX;
    float car2PositionModX;

    private String road1;
    private String road2;
    private String layer1_1;
    private String layer1_2;
    private String layer1_2_1;
    private String layer1_2_2;
    private String layer3_1;
    private String layer3_2;
    private String indicators_large;
    private String poweranimation;
    private String startProps;
    private AnimationHandler mBonusHandlerLate;
    private float previousRpm;
    private float scaleRoad;

    /**
     * The parameter totalTime is this frame's duration. this.totalTime is the accumulated time
     * used by the tutorial, auto-rev and substage checks.
     */
    private void power(EngineInterface engine, long totalTime) {
        if (tutorialRace) {
            // Tutorial step 1 fires once, 400 ms into the race, then pauses for the hand hint.
            if (tutorialStep == 1 && this.totalTime > 400) {
                tutorialStep++;
                cockpit.setGearSwitchesAlpha(0.5f);
                engine.addTexture(tutorArrow, "graphics/tutor_hand.png", Config.ARGB_4444);
                ISprite sprite = engine.addSprite(tutorArrow, tutorArrow, 550, 200);
                sprite.setRotationDegree(90);
                sprite.setLayer(16);

                // The translucent tint at layer 15 dims the scene. The hand and power animation at
                // layer 16 stay above it.
                rectSprite = engine.createSprite(0, 0, 800, 480, 0xBB101010);
                engine.addSpriteLater(rectSprite, "rvTint")
                        .setLayer(15);

                engine.getSprite(poweranimation).setLayer(16);
                tutorialDelay = 500;
                setPaused(true);
            }
        }

        if (powerPressed) {
            getHeroCar().powerUp(totalTime);
        } else {
            getHeroCar().powerDown(totalTime);
        }

        // In pro races and custom tournaments, the car revs automatically after 5000 ms if the
        // player has not pressed and the lights have not started. The flag is cleared again, so
        // later frames still take the powerDown branch.
        if ((racingApi.isProRace() || customTournament) && !powerPressed && !mStartLights.isStarted() && this.totalTime > 5000) {
            powerUp(engine);
            powerPressed = false;
        }

        if (!powerPressed) {
            // Sounds play on release only after holding for more than 700 ms above 60% of max RPM.
            // The turbo sound has an 80% chance. Sound 10 has a 20% chance, only if loaded, with a
            // third argument of 150 to 249.
            if (powerUpTime > 700) { //hero was revved for more than 0.7 second
                if (getHeroCar().getRPM() > getHeroCar().getMAX_RPM() * 0.6) { //hero revved above 60% of max RPM
                    if (getHeroCar().hasTurbo()) {
                        if (Math.random() > 0.2f)
                            SoundManager.playSound(4, false);
                    }
                    if (SoundManager.mSoundIds[10] > -1 && Math.random() > 0.8) {
                        SoundManager.playSound(10, false, 150 + (int) (Math.random() * 100));
                    }
                }
            }
            powerUpTime = 0;
        } else {
            powerUpTime += totalTime;
        }

        setArrowRotation(engine, totalTime);

        // The length check comes first so the index never passes the table. Advances at most one
        // substage per frame, up to 3.
        if (POWER_START_TIME.length > powerSubstage && POWER_START_TIME[powerSubstage] < this.totalTime) {
            powerSubstage++;
        }

        setBonusColor(engine, getHeroCar().getStartBonus());

        if (mStartLights.isStarted()) {
            mStartLights.process(engine, totalTime);
            if (mStartLights.isFinished()) {
                setStage(engine, 1);
            }
        }

        getOpponentCar().setCarPosition(engine, 0 + car2PositionModX, 0);
        getHeroCar().setCarPosition(engine, 0 + car1PositionModX, 0);
    }

    private int powerUpTime;

    private void setArrowRotation(EngineInterface engine, long totalTime) {
        float rpm = getHeroCar().getRPM();
        // The needle chases the real RPM at no more than 20 per ms of frame time. For a 16 ms
        // frame with a 1000 RPM jump, the rate 62.5 is clamped to 20, so the needle moves 320.
        float rpmDerivative = (rpm - mLastArrowRpm) / totalTime;
        if (rpmDerivative > 20) rpmDerivative = 20;
        if (rpmDerivative < -20) rpmDerivative = -20;
        mLastArrowRpm += rpmDerivative * totalTime;

        cockpit.setRPM(mLastArrowRpm);
    }

    private float mLastArrowRpm;


    boolean isRoadUdated;
    boolean isNeedCreateRoad;
    private void createRoad(EngineInterface engine) {
        road_tile = engine.addTexture("road", isWinterMod ? "graphics/xmas/road_tile.jpg" : "graphics/road/road_tile.jpg", Config.RGB_565);
        ((ISprite) engine.getSprite(road1)).setTexture(road_tile);
        // road2 is retextured only after road1 has already been swapped.
        if (isRoadUdated) {
            ((ISprite) engine.getSprite(road2)).setTexture(road_tile);
        }
        isNeedCreateRoad = false;
    }

    private void setRoad(EngineInterface engine) {
        final float distance = metersToScreen(engine, -6.5f);
        // Java's % keeps the sign of the negative distance, so cp lies in (-800, 0]. The second
        // tile at cp + 800 closes the gap.
        float cp = distance % 800;
        // Swap the first road texture once the cars have moved far enough
        if (distance <= -600 && !isRoadUdated) {
            ((ISprite) engine.getSprite(road1)).getTexture().recycle();
            isRoadUdated = true;
            ((ISprite) engine.getSprite(road1)).setTexture(road_tile);
            ((ISprite) engine.getSprite(road1)).setScaleIndex(scaleRoad);
        }
        if (isNeedCreateRoad) {
            createRoad(engine);
        }

        ((ISprite) engine.getSprite(road1)).setXY(cp, 113);
        ((ISprite) engine.getSprite(road2)).setXY(cp + 800, 113);
        // The advert layer scrolls at 0.7 of the road speed with a 799 px period.
        final float distance0_1 = distance * 0.7f;
        float currentPosition0_1 = distance0_1 % 799;
        // The position growing past the sprite's x means the layer wrapped, so the visible pair is
        // toggled.
        if (currentPosition0_1 > ((ISprite) engine.getSprite(layer1_1)).getX()) {
            if (((ISprite) engine.getSprite(layer1_1)).isVisible() == ((ISprite) engine.getSprite(layer1_2)).isVisible()) {
                // Truncated wrap count divided by -13: wraps 0 to 12 give 0, wraps 13 to 25 give
                // 1. The alternate set shows for every other block of 13 wraps.
                if (((int) (distance0_1 / 799)) / -13 % 2 == 1) {
                    ((ISprite) engine.getSprite(layer1_2)).setVisible(false);
                    ((ISprite) engine.getSprite(layer1_2_2)).setVisible(true);
                } else {
                    ((ISprite) engine.getSprite(layer1_2)).setVisible(true);
                    ((ISprite) engine.getSprite(layer1_2_2)).setVisible(false);
                }
            } else {
                if (((ISprite) engine.getSprite(layer1_2)).isVisible() == true) {
                    ((ISprite) engine.getSprite(layer1_1)).setVisible(true);
                    ((ISprite) engine.getSprite(layer1_2_1)).setVisible(false);
                } else {
                    ((ISprite) engine.getSprite(layer1_1)).setVisible(false);
                    ((ISprite) engine.getSprite(layer1_2_1)).setVisible(true);
                }
            }
        }

        ((ISprite) engine.getSprite(layer1_1)).setXY(currentPosition0_1, ADVERT_Y);
        ((ISprite) engine.getSprite(layer1_2)).setXY(currentPosition0_1 + 799, ADVERT_Y);
        ((ISprite) engine.getSprite(layer1_2_1)).setXY(currentPosition0_1, ADVERT_Y);
        ((ISprite) engine.getSprite(layer1_2_2)).setXY(currentPosition0_1 + 799, ADVERT_Y);

        int new_tile_index = 0;
        // Tile 0 up to 50 mph, 1 above 50, 2 above 80.
        if (getHeroCar().getSpeedInMPH() > 50) {
            new_tile_index++;
        }
        if (getHeroCar().getSpeedInMPH() > 80) {
            new_tile_index++;
        }
        ((ISprite) engine.getSprite(layer1_1)).setTileIndex(new_tile_index);
        ((ISprite) engine.getSprite(layer1_2)).setTileIndex(new_tile_index);
        ((ISprite) engine.getSprite(layer1_2_1)).setTileIndex(new_tile_index);
        ((ISprite) engine.getSprite(layer1_2_2)).setTileIndex(new_tile_index);

        // The far layer scrolls at 0.03 of the road speed.
        float cp3 = ((distance * 0.03f) % 800);
        ((ISprite) engine.getSprite(layer3_1)).setXY(cp3, 0);
        ((ISprite) engine.getSprite(layer3_2)).setXY(cp3 + 800, 0);

        for (int i = 0; i < roadElements.size(); i++) {
            final RoadElement roadElement = roadElements.get(i);
            roadElement.move(engine);
        }
        if (mStartLights != null && engine.getSprite(startProps) != null) {
            mStartLights.move(engine, engine.getSprite(startProps).getX());
        }
    }

    private void setBonusColor(EngineInterface engine, int bonus) {

        SSprite.hideSprite(indicators_large);
        // Hidden every call, then shown only for a nonzero bonus after stage 0 and when the
        // indicator option is on.
        if (bonus != 0 && stage != 0) {
            if (App.get(Options.class).getIndicator()) {
                SSprite.showSprite(indicators_large);
            }
        }
        // A perfect shift stays shown for 300 ms. A perfect reached while the redline was hit does
        // not restart that window.
        if (System.currentTimeMillis() - lastPerfectTime < 300) {
            bonus = 2;
        } else {
            if (bonus == 2 && !getHeroCar().hitRedline) {
                lastPerfectTime = System.currentTimeMillis();
            }
        }

        // Sitting at max RPM also counts as increasing, except during the first 1000 ms of race
        // time.
        boolean rpmIncreasing = ((getHeroCar().getRPM() > previousRpm) ||
                (getHeroCar().getRPM() >= getHeroCar().getMAX_RPM())) &&
                        getHeroCar().getRaceTime() > 1000; // exclude rpm = max at the beginning of the race
        // Updated on every call, so the comparison is against the previous call, not the previous
        // frame.
        previousRpm = getHeroCar().getRPM();

        // Overrev forces red regardless of the computed bonus. Nothing in this method clears it.
        if (overRev) {
            bonus = -1;
        }
        if (tutorialRace && stage == 0 && getHeroCar().getRPM() >= getHeroCar().getMAX_RPM() * 0.95f)
            bonus = -1;


        switch (bonus) {
            case 1:
                engine.getSprite(indicators_large).setAnimationHandler(null);
                engine.getSprite(indicators_large).setAnimationStarted(false);
                engine.getSprite(indicators_large).setTileIndex(0);
                if (shiftingHelpText != null) {
                    if (stage != 0) {
                        if (tutorialStep > 3) {
                            shiftingHelpText.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_notification_download_resume));
                            SSprite.showSprite(tutorArrow);
                        } else {
                            shiftingHelpText.setText("");
                        }
                    }
                    if (stage != 0) {
                        shiftingHelpText.setOwnPaintColor(0xFF00FF00);
                    }
                }
                break;
            case 0:
                //check if player revved too early
                if (shiftingHelpText != null) {
                    if (tutorialStep < 3) {

                    } else if (showTooEarlyTime > totalTime) {
                        shiftingHelpText.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_notification_download_restart));
                        shiftingHelpText.setOwnPaintColor(0xFFFF0000);
                        SSprite.showSprite("rpm_highlight");
                    } else {
                        if (stage == 0) {
                            shiftingHelpText.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_notification_download_install));
                        } else if (tutorialStep > 3) {
                            SSprite.hideSprite(tutorArrow);
                            shiftingHelpText.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_notification_download_failed));
                        } else {
                            shiftingHelpText.setText("");
                        }
                        shiftingHelpText.setOwnPaintColor(0xFFFFFFFF);

                    }
                }
                break;
            case 2:
                //perfect shift
                engine.getSprite(indicators_large).setAnimationHandler(null);
                engine.getSprite(indicators_large).setAnimationStarted(false);
                engine.getSprite(indicators_large).setTileIndex(2);
                if (shiftingHelpText != null) {
                    if (stage == 0) {
                        shiftingHelpText.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_notification_download_open));
                    } else if (tutorialStep > 3) {
                        shiftingHelpText.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_notification_download_resume));
                        SSprite.showSprite(tutorArrow);
                    } else {
                        shiftingHelpText.setText("");
                    }
                    shiftingHelpText.setOwnPaintColor(0xFF00FF00);
                }
                // Advances the tutorial from step 3 to 4 only on a perfect shift with rising RPM
                // after the start.
                if (tutorialRace && tutorialStep == 3 && stage != 0) {
                    if (rpmIncreasing) {
                        tutorialStep++;
                        tutorialDelay = 500;
                        setPaused(true);

                        float rpmx = 0;
                        float rpmy = 0;
                        boolean found = true;
                        // Scans tacho marks every 125 RPM. Colored marks go to layer 16 above the
                        // tint, the rest to 13 below it. The position keeps updating until the
                        // first green mark with a positive x, so the highlight lands there.
                        for (int rpm = 0; rpm <= maxTachoRPM; rpm += 500 / 4) {
                            ISprite sprite = engine.getSprite("tacho_div" + rpm);
                            if (sprite != null) {
                                String name = sprite.getTexture().getTextureName();
                                if (name.endsWith("_g.png") || name.endsWith("_b.png")) {
                                    if (found) {
                                        rpmx = sprite.getX();
                                        rpmy = sprite.getY();
                                    }
                                    if (name.endsWith("_g.png") && rpmx > 0) {
                                        found = false;
                                    }
                                    sprite.setLayer(16);
                                } else {
                                    sprite.setLayer(13);
                                }
                            }
                        }

                        engine.addTexture("rpm_highlight", "graphics/rpm_highlight.png", Config.ARGB_8888);
                        ISprite sprite = engine.addSprite("rpm_highlight", "rpm_highlight", rpmx, rpmy);
                        sprite.setLayer(16);
                        sprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
                        sprite.setAlignVertical(ISprite.SAlign.ALIGN_VERTICAL_CENTER);

                        cockpit.bringFrontArrow();
                        final ISprite sprite2 = engine.getSprite(tutorArrow);
                        sprite2.setRotationDegree(180);
                        sprite2.setXY(540, 180);
                        sprite2.setVisible(true);

                        cockpit.setGearSwitchesAlpha(1f);
                        cockpit.bringFrontGearUp();
                    }
                }
                break;
            case -1:
                //animate over red
                if (stage >= 1 && rpmIncreasing == true) {
                    overRev = true;
                }
                // Starting the animation only when it is not running keeps it from restarting
                // every frame.
                if (engine.getSprite(indicators_large).isAnimationStarted() == false) {
                    engine.getSprite(indicators_large).animate(3, 4, 50, false);
                }
                engine.getSprite(indicators_large).setAnimationHandler(mBonusHandlerLate);
                if (shiftingHelpText != null) {
                    if (stage == 0) {
                        shiftingHelpText.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_notification_download_pause));
                    } else if (tutorialStep > 3) {
                        shiftingHelpText.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_notification_download_space_failed));
                    } else {
                        shiftingHelpText.setText("");
                    }
                    shiftingHelpText.setOwnPaintColor(0xFFFF0000);
                }

                break;
        }
    }

    private void processBonus(EngineInterface engine, long totalTime) {
        // No bonus signs are processed or moved in this mode.
        if (cleanScreenMode) {
            return;
        }

        for (int i = 0; i < bonuses.size(); i++) {
            BonusText bt = bonuses.get(i);
            // One shared sprite serves every entry, so the last entry in the list decides what is
            // drawn each frame.
            if (engine.getSprite("bonus") == null) {
                final ISprite sprite = engine.addSprite("bonus", "signs", 187, bt.yPosition);
                sprite.setLayer(14);
                engine.getSprite("bonus").setTiles(1, 7);
            }
            switch (bt.type) {
                case 0:
                    if (bt.value == 2) {
                        engine.getSprite("bonus").setTileIndex(0);

                    } else {
                        engine.getSprite("bonus").setTileIndex(3);
                    }
                    break;
                case 1:
                    if (bt.value == 2) {
                        engine.getSprite("bonus").setTileIndex(2);

                    } else {
                        engine.getSprite("bonus").setTileIndex(1);
                    }
                    break;
                case 2:
                    engine.getSprite("bonus").setTileIndex(4);
                    break;
                case 3:
                    engine.getSprite("bonus").setTileIndex(5);
                    break;
                case 4:
                    engine.getSprite("bonus").setTileIndex(6);
                    break;
            }
            // Long division drops the remainder: a 16 ms frame moves the sign up 5 px.
            bt.yPosition -= totalTime / 3;

            // y is capped at 30, so a sign starting at 400 stays at 30 until its position falls
            // below that.
            engine.getSprite("bonus").setXY(212, Math.min(30, bt.yPosition));
        }
    }

    /**
     * Race and analyze all conditions
     *
     * @param engine
     * @param totalTime
     */
    private void race(EngineInterface engine, long totalTime) {
        // Everything below, including overrev time and bonus drift, uses the multiplied frame
        // time.
        totalTime *= racingApi.getRaceMultiplier();
        addRoadElement(engine);

        cockpit.setWheelSpin();
        if (!paused) {
            getHeroCar().setWheelSpinSmoke(engine, totalTime);
            if (!racingApi.isProRace() && !customTournament) {
                getOpponentCar().setWheelSpinSmoke(engine, totalTime);
            }
        }
        processBonus(engine, totalTime);

        setArrowRotation(engine, totalTime);
        if (getHeroCar().getCarSpeed() > bestSpeed) {
            bestSpeed = getHeroCar().getCarSpeed();
        }

        final int distance = racingApi.getDistance();

        int gear;
        if (getHeroCar().getCarDistanceX() < distance) {
            // Physics advances in 1 ms steps, totalTime times, after the race multiplier is
            // applied. The opponent moves before the hero in each step, and the online opponent is
            // processed between them. A car past the finish keeps rolling without acceleration.
            for (int i = 0; i < totalTime; i++) {
                if (getOpponentCar().getCarDistanceX() < distance) {
                    getOpponentCar().move(engine, 1, distance);
                } else {
                    getOpponentCar().moveWithoutAcceleration(1);
                }

                processOnlineOpponent(engine);

                if (getHeroCar().getCarDistanceX() < distance) {
                    getHeroCar().move(engine, 1, distance);
                } else {
                    getHeroCar().moveWithoutAcceleration(1);
                }

            }
            // Dividing both sides shows this holds while the mean of both cars' distances is below
            // 3.5 × multyCoef (3.15 m at 0.9). Until then cars are drawn at absolute positions; at
            // the switch both formulas give the same pixel, so the car does not jump.
            if (getHeroCar().getCarDistanceX() < multyCoef * 3.5f + getHeroCar().getCarDistanceX() / 2 - getOpponentCar().getCarDistanceX() / 2) {
                // Scale is 800 px per 12 × multyCoef meters: at 0.9 that is about 74.07 px per
                // meter, so 2 m maps to about 148 px.
                final float pos1 = getHeroCar().getCarDistanceX() * 800 / 12 / multyCoef;
                final float pos2 = getOpponentCar().getCarDistanceX() * 800 / 12 / multyCoef;
                getOpponentCar().setCarPosition(engine, pos2 + car2PositionModX, totalTime);
                getHeroCar().setCarPosition(engine, pos1 + car1PositionModX, totalTime);
            } else {
                setCarsPosition(engine, totalTime);
            }

            // Once the hero falls behind, this stays false for the rest of the race.
            if (alwaysAhead && getHeroCar().getCarDistanceX() < getOpponentCar().getCarDistanceX()) {
                alwaysAhead = false;
            }
            // Fires once, when the hero is within 4 m of the finish and still behind the opponent.
            if (!compelteOvertakeAchivement && distance - getHeroCar().getCarDistanceX() < 4f && getHeroCar().getCarDistanceX() < getOpponentCar().getCarDistanceX()) {
                compelteOvertakeAchivement = true;
                DailyTaskManager.getInstance().setComplete(DailyTaskEnum.OvertakeAtFinishLine);
            }

            setRoad(engine);

            setDistanceProgress(engine);

            gear = getHeroCar().getAccelerationBonus(totalTime);

            // Overrev time counts only after the start.
            if (gear == -1 && stage >= 1) {
                mRaceProfile.mOverrevTime += totalTime;// overrev time
            }
            // While a gear change is pending, the indicator shows neutral (0) instead of the
            // bonus.
            if (getHeroCar().waitingGear) {
                gear = 0;
            }
            setBonusColor(engine, gear);
        } else {
            // finish
            if (getHeroCar().getCarDistanceX() > getOpponentCar().getCarDistanceX() && racingApi.isOnlineOpponent() && getHeroCar().isNitroOn()) {
                compelteNitroAchivement = true;
            }
            setStage(engine, 2);
            if (!racingApi.isProRace() && !customTournament) {
                getHeroCar().updateRaceTime();
                getOpponentCar().updateRaceTime();
                // If both finished, the faster race time wins, with a tie going to the hero. If
                // the opponent has not finished, the hero wins.
                if (getOpponentCar().getCarDistanceX() >= distance)
                    weAreWinner = getHeroCar().getRaceTime() <= getOpponentCar().getRaceTime();
                else {
                    weAreWinner = true;
                }

                // Show bonus
                final BonusText bt = new BonusText();
                bt.value = 0;
                bt.text = RacingSurfaceView.getString(R.string.TXT_YOU_WIN);
                bt.type = weAreWinner ? 2 : 3;
                bt.yPosition = 400;
                bonuses.add(bt);
            }
            sendRaceOverFlurryEvent();
            gear = 0;
        }
        for (int i = 0; i < mRaceProfile.mTimeSlips.length; i++) {
            // time slip lengths are in feet, car distance in meters
            if (getHeroCar().getCarDistanceX() >= mRaceProfile.mTimeSlipLengths[i] * 0.3048006f && mRaceProfile.mTimeSlips[i] == 0) {
                mRaceProfile.mTimeSlips[i] = getHeroCar().getRaceTime();
                mRaceProfile.mTimeSlipSpeeds[i] = (int) (getHeroCar().getSpeedInMPH());
            }
        }

        // The shift hint appears on red while still in gear 0, unless bonuses are disabled.
        if (gear == -1 && getHeroCar().getCurrentGear() == 0 && allowBonus) {
            cockpit.showShiftAnimations();
        }
    }

    private void setCarsPosition(EngineInterface engine, long totalTime) {
        // The view centers between the cars. With equal distances both sit at 3.15 / 10.8 × 800 ≈
        // 233 px. A hero 2 m ahead gives (3.15 + 1) / 10.8 × 800 ≈ 307 px.
        float pos1 = (RaceView.multyCoef * 3.5f + getHeroCar().getCarDistanceX() / 2 - getOpponentCar().getCarDistanceX() / 2) / 12 / multyCoef * 800;
        float pos2 = (RaceView.multyCoef * 3.5f - getHeroCar().getCarDistanceX() / 2 + getOpponentCar().getCarDistanceX() / 2) / 12 / multyCoef * 800;
        // Only the hero is clamped to 0..422; the opponent's position may leave that range.
        if (pos1 > 422) pos1 = 422;
        else if (pos1 < 0) pos1 = 0;
        getOpponentCar().setCarPosition(engine, pos2 + car2PositionModX, totalTime);
        getHeroCar().setCarPosition(engine, pos1 + car1PositionModX, totalTime);
    }

}

/*
 * Draws the rev counter. The constructor picks a 6000 or 8000 RPM dial from the car's max RPM and
 * adds the label, needle and centre cap sprites. init lays out one redline mark every tachoStep
 * RPM, setRPM turns the needle, and updateTacho colours and shows the marks. Before the race stage
 * the marks show a launch window around the best start RPM, and during the race they follow the
 * RacingApi RPM zones for the current gear. Marks are found by the key tacho_div plus their RPM,
 * so updateTacho does nothing until init has run.
 */
package com.telrilin.engine.view.race;

import cm.common.gdx.app.App;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.DragRacing.api.RpmZoneCalculator;

public class Tachometer {

    int mMaxValue;
    private int arrowPosX;
    private int arrowPosY;
    /**
     * Spacing between marks. An 8000 dial gets 65 marks (0 to 8000) and a 6000 dial gets 49.
     */
    int tachoStep = 125;
    float rpm0Angle = -26;
    float rpmMaxAngle = 205;
    ISprite tachoArrow;
    ISprite tachoLabel;
    ISprite tachoCenter;
    RaceView raceView;

    public Tachometer(EngineInterface engine, RaceView raceView) {
        this.raceView = raceView;

        String dashName;
        if (raceView.getHeroCar().getMAX_RPM() > 6000) {
            dashName = "8tacho";
            mMaxValue = 8000;
        } else {
            dashName = "6tacho";
            mMaxValue = 6000;
        }
        engine.addTexture("tachoLabel", "graphics/" + dashName + ".png", Config.ARGB_8888);
        engine.addTexture("tacho_line", "graphics/redline.png", Config.ARGB_8888);
        tachoLabel = engine.addSprite("tachoLabel", "tachoLabel", 7 + 475, 375);
        tachoLabel.setLayer(14);
        arrowPosX = 548;
        arrowPosY = 443;
        tachoArrow = engine.addSprite("longArrowTacho", "longArrow", arrowPosX - 61, arrowPosY - 4);
        tachoArrow.setLayer(15);
        tachoArrow.rotateCenter(false);
        tachoArrow.setOrigin(arrowPosX, arrowPosY);
        tachoCenter = engine.addSprite("tachoDashCenter", "dashCenter", arrowPosX, arrowPosY);
        tachoCenter.setLayer(16);
        tachoCenter.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
        tachoCenter.setAlignVertical(ISprite.SAlign.ALIGN_VERTICAL_CENTER);
    }

    public void setRPM(float rev) {
        float scaleRPM = rev / mMaxValue;
        // Maps RPM linearly from rpm0Angle to rpmMaxAngle. For example, 3000 of 6000 gives -26 +
        // 231 * 0.5 = 89.5 degrees.
        float rpmAngle = rpm0Angle - ((rpm0Angle - rpmMaxAngle) * scaleRPM);
        tachoArrow.setRotationDegree(rpmAngle);
    }

    public void updateTacho(EngineInterface engine, int gear) {
        for (int i = 0; i <= mMaxValue; i += tachoStep) {
            ISprite mark = engine.getSprite("tacho_div" + i);
            if (mark != null) {
                // State 0 hides the mark. States 1, 2 and 3 show it, each in its own colour.
                int state = 0;

                if (raceView.getStage() < RaceView.STAGE_RACE) {
                    // Marks strictly inside 1000 RPM either side of the best start RPM are
                    // coloured, floored at 1500 and capped by max RPM. For example, best 4000 and
                    // max 7000 marks 3125 to 4875, and marks from 7000 up get state 2.
                    if (i > Math.max(1500, raceView.getHeroCar().getBestRPM4Start() - 1000) && i < Math.min(raceView.getHeroCar().getBestRPM4Start() + 1000, raceView.getHeroCar().getMAX_RPM())) {
                        state = 1;
                    } else if (i >= raceView.getHeroCar().getMAX_RPM()) {
                        state = 2;
                    }
                } else {
                    RacingApi raceController = App.get(RacingApi.class);
                    state = 0;
                    // The checks run in order and a later match overrides an earlier one. Above
                    // Blue gives 3, above Red resets to 0, above Green gives 1, and within 100 of
                    // max RPM gives 2.
                    if (i > raceController.getRpmZone(RpmZoneCalculator.RPM.Blue, gear)) {
                        state = 3;
                    }
                    if (i > raceController.getRpmZone(RpmZoneCalculator.RPM.Red, gear)) {
                        state = 0;
                    }
                    if (i > raceController.getRpmZone(RpmZoneCalculator.RPM.Green, gear)) {
                        state = 1;
                    }
                    if (i > raceView.getHeroCar().getMAX_RPM() - 100) {
                        state = 2;
                    }
                    // In the top gear the zone colours are dropped, and only the marks near max
                    // RPM are shown.
                    if (gear == raceView.getHeroCar().getTransmissionNumbers().length - 1) {
                        if (i > raceView.getHeroCar().getMAX_RPM() - 100) {
                            state = 2;
                        } else {
                            state = 0;
                        }
                    }
                }

                if (state == 0) {
                    mark.setColor(0xFFffffff);
                    mark.setVisible(false);
                }
                if (state == 1) {
                    mark.setColor(0xFF1a6c16);
                    mark.setVisible(true);
                }
                if (state == 2) {
                    mark.setColor(0xFFa00828);
                    mark.setVisible(true);
                }
                if (state == 3) {
                    mark.setColor(0xFF2b3897);
                    mark.setVisible(true);
                }
            }
        }
    }

    public void init(EngineInterface engine) {
        float x = arrowPosX;
        float y = arrowPosY;
        for (int i = 0; i <= mMaxValue; i += tachoStep) {
            String sprId = "tacho_div" + i;
            // This is a first position relative to the needle pivot. The mark is moved once its
            // origin has been computed below.
            ISprite mark = engine.addSprite(sprId, "tacho_line", x - 60 + 4.5f, y - 16);
            mark.setColor(0xffff0000);
            mark.setLayer(13);
            mark.rotateCenter(false);
            mark.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
            mark.setAlignVertical(ISprite.SAlign.ALIGN_VERTICAL_CENTER);
            // Uses the same mapping as setRPM, so each mark lines up with the needle at its own
            // RPM.
            mark.setRotationDegree(rpm0Angle - ((rpm0Angle - rpmMaxAngle) * i) / mMaxValue);
            // Origin and position are both set to the point 60 units from the pivot, opposite the
            // mark's angle. This places all marks on a circle of radius 60 around the needle
            // pivot.
            mark.setOrigin(x - ((float) Math.cos(Math.toRadians(mark.getRotationDegree())) * 60), y - ((float) Math.sin(Math.toRadians(mark.getRotationDegree())) * 60));
            mark.setXY(mark.getOriginX(), mark.getOriginY());
            // Each mark stays hidden until updateTacho gives it a state.
            mark.setVisible(false);
        }
    }
}

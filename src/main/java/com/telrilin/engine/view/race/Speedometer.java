/*
 * Chooses a speedometer scale from the hero car's power and the unit setting, and loads the
 * matching dial label. It then rotates a needle sprite about the dial centre in proportion to
 * speed.
 */
package com.telrilin.engine.view.race;

import android.util.Log;

import cm.graphics.EngineInterface;
import cm.graphics.ISprite;

import com.cm.Bitmap.Config.Config;
import com.telrilin.engine.Util;

public class Speedometer {

    private int maxSpeed;
    ISprite speedLabel;
    ISprite speedArrow;
    ISprite speedCenter;

    public Speedometer(EngineInterface engine, RaceView raceView) {
        int maxSpeedMap;
        // Max power is divided by 1000. Above 400 the larger dial is used (320 km/h or 200 mph),
        // otherwise 280 km/h or 175 mph.
        float powerSport = raceView.getHeroCar().getMaxPower() / 1000.0f;
        if (powerSport > 400) {
            if (Util.isMetricWeightSpeed()) {
                maxSpeedMap = 320;
            } else {
                maxSpeedMap = 200;
            }
        } else {
            if (Util.isMetricWeightSpeed()) {
                maxSpeedMap = 280;
            } else {
                maxSpeedMap = 175;
            }
        }
        // The needle's full range is four units past the dial maximum, for example 284 on the 280
        // dial.
        maxSpeed = maxSpeedMap + 4;

        engine.addTexture("speedLabel", "graphics/speedometrLabel" + maxSpeedMap + (Util.isMetricWeightSpeed() ? "kmh" : "mph") + ".png", Config.ARGB_8888);
        speedLabel = engine.addSprite("speedLabel", "speedLabel", 186, 375);
        speedLabel.setLayer(13);
        speedArrow = engine.addSprite("longArrowSpeed", "longArrow", 191, 439);
        speedArrow.setLayer(14);
        speedArrow.rotateCenter(false);
        // The origin is the centre cap's position, so the needle pivots under the cap.
        speedArrow.setOrigin(252, 443);
        speedCenter = engine.addSprite("speedDashCenter", "dashCenter", 252, 443);
        speedCenter.setLayer(15);
        speedCenter.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
        speedCenter.setAlignVertical(ISprite.SAlign.ALIGN_VERTICAL_CENTER);
    }

    public void setSpeed(float value) {
        float scaleSpeed = value / maxSpeed;  //% от диапазона скорости
        // Zero speed gives -26 degrees and full range gives 210. For example, 142 of 284 is a
        // scale of 0.5, giving -26 + 118 = 92. Speeds above maxSpeed are not clamped.
        float speedAngle = -26 - (-236) * scaleSpeed;

        speedArrow.setRotationDegree(speedAngle);
        Log.d("speedArrow", "speed=" + value + " speedAngle=" + speedAngle + "  scaleSpeed=" + scaleSpeed + " maxSpeed=" + maxSpeed);
    }
}

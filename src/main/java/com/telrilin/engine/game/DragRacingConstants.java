/*
 * Race distances are rounded to whole meters once, when the class loads, for example 402.3368 to
 * 402, beside a feet-to-meter factor.
 */
package com.telrilin.engine.game;

public class DragRacingConstants {

    public static final int DISTANCE_400;
    public static final int DISTANCE_800;
    public static final int DISTANCE_1600;

    public static final float FEET_TO_METER = 0.3048006f;

    static {
        DISTANCE_400 = Math.round(402.3368f);
        DISTANCE_800 = Math.round(804.6736f);
        DISTANCE_1600 = Math.round(1609.3472f);
    }

}

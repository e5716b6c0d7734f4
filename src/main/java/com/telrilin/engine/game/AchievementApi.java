/*
 * Tracks the player's progress toward staged achievements and personal race records, storing each
 * counter as a float in the Options store under a key derived from its AchievementType. Event
 * methods such as wonRace, boughtCar, drivedCar or increaseAchivement write a new value for one
 * type and pass it to checkIfComplete. checkIfComplete compares that value with every stage of the
 * type, fires a completed or increased notice, and sets a bit in one of two persisted long masks
 * for each newly crossed stage. The UI reads stages back through getAchivements,
 * getCompleteAchivements and compleateCount as Achivement objects. VALUES_TO_REACH,
 * PRICE_TO_REACH, NAMES_OF_VARIABLES_IDX and HEADERS are parallel arrays indexed by
 * AchievementStages ordinal, so they must stay in enum order.
 */
package com.telrilin.engine.game;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;

import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.engine.CarStatistic;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.RacingSurfaceView;

import java.util.ArrayList;
import java.util.IllegalFormatException;

/**
 * Extends AppHandler for fireNotice and the notice prefix; other code reaches the instance through
 * App.get(AchievementApi.class), as Achivement does.
 */
public class AchievementApi extends AppHandler {
    /**
     * Event names are the class-specific notice prefix plus a fixed suffix, so listeners should
     * compare against these constants rather than literal strings.
     */
    public static final String EVENT_PREFIX = getNoticePrefix(AchievementApi.class);
    public static final String EVENT_ACHIEVEMENT_COMPLETED = EVENT_PREFIX + "EVENT_ACHIEVEMENT_COMPLETED";
    public static final String EVENT_ACHIEVEMENT_INCREASED = EVENT_PREFIX + "EVENT_ACHIEVEMENT_INCREASED";
    public static final String EVENT_STATISTICS_UPDATED = EVENT_PREFIX + "EVENT_STATISTICS_UPDATED";//for statistics

    /**
     * The ordinal of each type forms its storage key "achievementType_<ordinal>", and it is the
     * value held in NAMES_OF_VARIABLES_IDX. Reordering or inserting types therefore reassigns
     * values the player has already saved.
     */
    public static enum AchievementType {
        PRO_RACER, HUMAN_FACTOR, HOT_STREAK, LAUNCH_CONTROL, QUARTER_MILE, HALF_MILE, PEDAL_TO_THE_METAL, PRECISE_SHIFTING,
        PERFECT_TIMING, MILEAGE_BONUS, MAXED_OUT, DOMINATION, FIREWORKS, AMAZING_COMEBACK, WON_PRO_LEAGUE_TOURNAMENT, COLLECTOR,
        BRAND_LOYALITY, ACHIEVER, UNDERDOG, CHALLENGE_ACCEPTED, OLD_RIVALRY, GAMBLER, AMERICAN_PRIDE, JAPANESE_HONOR, GERMAN_SUPERIORITY
    }

    /**
     * There are 80 stages, and their ordinals index the parallel arrays below. Stages of the same
     * type sit next to each other in ascending target order, which getAchievements relies on when
     * it skips the later stages.
     */
    public static enum AchievementStages {
        TYPE_WON_BATTLES_AGAINST_PRO_1("CgkIqdCayekPEAIQAQ", "Win 10 offline races against PRO level opponent"),
        TYPE_WON_BATTLES_AGAINST_PRO_2("CgkIqdCayekPEAIQAg", "Win 30 offline races against PRO level opponent"),
        TYPE_WON_BATTLES_AGAINST_PRO_3("CgkIqdCayekPEAIQAw", "Win 100 offline races against PRO level opponent"),
        TYPE_WON_BATTLES_AGAINST_PRO_4("CgkIqdCayekPEAIQBA", "Win 300 offline races against PRO level opponent"),

        TYPE_WON_BATTLES_ONLINE_1("CgkIqdCayekPEAIQBQ", "Win 5 online races against other players"),
        TYPE_WON_BATTLES_ONLINE_2("CgkIqdCayekPEAIQBg", "Win 25 online races against other players"),
        TYPE_WON_BATTLES_ONLINE_3("CgkIqdCayekPEAIQBw", "Win 100 online races against other players"),
        TYPE_WON_BATTLES_ONLINE_4("CgkIqdCayekPEAIQCA", "Win 250 online races against other players"),
        TYPE_WON_BATTLES_ONLINE_5("CgkIqdCayekPEAIQCQ", "Win 500 online races against other players"),

        TYPE_WON_BATTLES_ONLINE_IN_A_ROW_1("CgkIqdCayekPEAIQCg", "Win 2 online races in a row"),
        TYPE_WON_BATTLES_ONLINE_IN_A_ROW_2("CgkIqdCayekPEAIQCw", "Win 4 online races in a row"),
        TYPE_WON_BATTLES_ONLINE_IN_A_ROW_3("CgkIqdCayekPEAIQDA", "Win 6 online races in a row"),
        TYPE_WON_BATTLES_ONLINE_IN_A_ROW_4("CgkIqdCayekPEAIQDQ", "Win 10 online races in a row"),

        TYPE_60MPH_TIME_1("CgkIqdCayekPEAIQDg", "Accelerate to 60 mph in under 4,80 seconds"),
        TYPE_60MPH_TIME_2("CgkIqdCayekPEAIQDw", "Accelerate to 60 mph in under 3,80 seconds"),
        TYPE_60MPH_TIME_3("CgkIqdCayekPEAIQEA", "Accelerate to 60 mph in under 3 seconds"),
        TYPE_60MPH_TIME_4("CgkIqdCayekPEAIQEQ", "Accelerate to 60 mph in under 2,08 seconds"),

        TYPE_1_4_MILE_TIME_1("CgkIqdCayekPEAIQEg", "Achieve a 1/4 mile time under 13,10 seconds"),
        TYPE_1_4_MILE_TIME_2("CgkIqdCayekPEAIQEw", "Achieve a 1/4 mile time under 11,10 seconds"),
        TYPE_1_4_MILE_TIME_3("CgkIqdCayekPEAIQFA", "Achieve a 1/4 mile time under 8,80 seconds"),
        TYPE_1_4_MILE_TIME_4("CgkIqdCayekPEAIQFQ", "Achieve a 1/4 mile time under 7,86 seconds"),

        TYPE_1_2_MILE_TIME_1("CgkIqdCayekPEAIQFg", "Achieve a 1/2 mile time under 22,10 seconds"),
        TYPE_1_2_MILE_TIME_2("CgkIqdCayekPEAIQFw", "Achieve a 1/2 mile time under 17,20 seconds"),
        TYPE_1_2_MILE_TIME_3("CgkIqdCayekPEAIQGA", "Achieve a 1/2 mile time under 13,30 seconds"),
        TYPE_1_2_MILE_TIME_4("CgkIqdCayekPEAIQGQ", "Achieve a 1/2 mile time under 11,50 seconds"),

        TYPE_MAX_MPH_1("CgkIqdCayekPEAIQGg", "Accelerate to over 140 MPH"),
        TYPE_MAX_MPH_2("CgkIqdCayekPEAIQGw", "Accelerate to over 175 MPH"),
        TYPE_MAX_MPH_3("CgkIqdCayekPEAIQHA", "Accelerate to over 210 MPH"),
        TYPE_MAX_MPH_4("CgkIqdCayekPEAIQHQ", "Accelerate to over 240 MPH"),

        TYPE_PERFECT_SHIFTS_1("CgkIqdCayekPEAIQHg", "Change 50 gears at the perfect RPM"),
        TYPE_PERFECT_SHIFTS_2("CgkIqdCayekPEAIQHw", "Change 200 gears at the perfect RPM"),
        TYPE_PERFECT_SHIFTS_3("CgkIqdCayekPEAIQIA", "Change 1000 gears at the perfect RPM"),
        TYPE_PERFECT_SHIFTS_4("CgkIqdCayekPEAIQIQ", "Change 5000 gears at the perfect RPM"),

        TYPE_PERFECT_LAUNCHES_1("CgkIqdCayekPEAIQIg", "Launch 10 times at the right RPM"),
        TYPE_PERFECT_LAUNCHES_2("CgkIqdCayekPEAIQIw", "Launch 50 times at the right RPM"),
        TYPE_PERFECT_LAUNCHES_3("CgkIqdCayekPEAIQJA", "Launch 250 times at the right RPM"),
        TYPE_PERFECT_LAUNCHES_4("CgkIqdCayekPEAIQJQ", "Launch 1000 times at the right RPM"),

        TYPE_TOTAL_MILES_1("CgkIqdCayekPEAIQJg", "Drive a total of 10 miles"),
        TYPE_TOTAL_MILES_2("CgkIqdCayekPEAIQJw", "Drive a total of 50 miles"),
        TYPE_TOTAL_MILES_3("CgkIqdCayekPEAIQKA", "Drive a total of 250 miles"),
        TYPE_TOTAL_MILES_4("CgkIqdCayekPEAIQKQ", "Drive a total of 1000 miles"),

        TYPE_TOTAL_CAR_UPGRADE("CgkIqdCayekPEAIQKg", "Fully upgrade\u00a0at least one car"),
        TYPE_IDEAL_RACE("CgkIqdCayekPEAIQKw", "Stay in the lead for the entire race"),
        TYPE_WIN_WITH_NITRO_ON("CgkIqdCayekPEAIQLA", "Cross\u00a0the finish line with nitrous on, and win the online race"),
        TYPE_WIN_ON_LAST_METERS("CgkIqdCayekPEAIQLQ", "Overtake\u00a0your opponent right before the finish line"),

        TYPE_WON_PRO_LEAGUE_TOURNAMENT_1("CgkIqdCayekPEAIQLg", "Win 1 tournament in Pro League"),
        TYPE_WON_PRO_LEAGUE_TOURNAMENT_2("CgkIqdCayekPEAIQLw", "Win 5 tournaments in Pro League"),
        TYPE_WON_PRO_LEAGUE_TOURNAMENT_3("CgkIqdCayekPEAIQMA", "Win 25 tournaments in Pro League"),
        TYPE_WON_PRO_LEAGUE_TOURNAMENT_4("CgkIqdCayekPEAIQMQ", "Win 100 tournaments in Pro League"),

        TYPE_CARS_OWNED_1("CgkIqdCayekPEAIQMg", "Buy 5 different cars"),
        TYPE_CARS_OWNED_2("CgkIqdCayekPEAIQMw", "Buy 10 different cars"),
        TYPE_CARS_OWNED_3("CgkIqdCayekPEAIQNA", "Buy 25 different cars"),
        TYPE_CARS_OWNED_4("CgkIqdCayekPEAIQNQ", "Buy 50 different cars"),

        TYPE_CAR_LOYALTY_1("CgkIqdCayekPEAIQNg", "Drive\u00a05 miles in cars produced by the same manufacturer"),
        TYPE_CAR_LOYALTY_2("CgkIqdCayekPEAIQNw", "Drive\u00a025 miles in cars produced by the same manufacturer"),
        TYPE_CAR_LOYALTY_3("CgkIqdCayekPEAIQOA", "Drive\u00a0100 miles in cars produced by the same manufacturer"),
        TYPE_CAR_LOYALTY_4("CgkIqdCayekPEAIQOQ", "Drive\u00a0250 miles in cars produced by the same manufacturer"),

        TYPE_BOSSES_DEFEATED("CgkIqdCayekPEAIQOg", "Defeat all career bosses"),

        TYPE_UNDERDOG_1("CgkIqdCayekPEAIQOw", "Defeat an opponent driving a 5000 more expensive\u00a0car"),
        TYPE_UNDERDOG_2("CgkIqdCayekPEAIQPA", "Defeat an opponent driving a 25000 more expensive\u00a0car"),
        TYPE_UNDERDOG_3("CgkIqdCayekPEAIQPQ", "Defeat an opponent driving a 100000 more expensive\u00a0car"),
        TYPE_UNDERDOG_4("CgkIqdCayekPEAIQPg", "Defeat an opponent driving a 300000 more expensive\u00a0car"),

        TYPE_PL_EPIC_WIN("CgkIqdCayekPEAIQPw", "Win a Pro League race... in a stock car (tuning allowed)"),
        TYPE_OLD_RIVALRY_1("CgkIqdCayekPEAIQQA", "Own an\u00a0Impreza\u00a0and a Lancer Evo at the same time"),

        TYPE_GAMBLER_BET_1("CgkIqdCayekPEAIQQQ", "Risk a total of 5 RP in Bet & Race"),
        TYPE_GAMBLER_BET_2("CgkIqdCayekPEAIQQg", "Risk a total of 25 RP in Bet & Race"),
        TYPE_GAMBLER_BET_3("CgkIqdCayekPEAIQQw", "Risk a total of 100 RP in Bet & Race"),
        TYPE_GAMBLER_BET_4("CgkIqdCayekPEAIQRA", "Risk a total of 250 RP in Bet & Race"),

        TYPE_US_CAR_1("CgkIqdCayekPEAIQRQ", "Win 5 races in 5 different cars made in US"),
        TYPE_US_CAR_2("CgkIqdCayekPEAIQRg", "Win 25 races in 5 different cars made in US"),
        TYPE_US_CAR_3("CgkIqdCayekPEAIQRw", "Win 50 races in 5 different cars made in US"),
        TYPE_US_CAR_4("CgkIqdCayekPEAIQSA", "Win 100 races in 5 different cars made in US"),

        TYPE_JAP_CAR_1("CgkIqdCayekPEAIQSQ", "Win 5 races in 5 different cars made in Japanese"),
        TYPE_JAP_CAR_2("CgkIqdCayekPEAIQSg", "Win 25 races in 5 different cars made in Japanese"),
        TYPE_JAP_CAR_3("CgkIqdCayekPEAIQSw", "Win 50 races in 5 different cars made in Japanese"),
        TYPE_JAP_CAR_4("CgkIqdCayekPEAIQTA", "Win 100 races in 5 different cars made in Japanese"),

        TYPE_DE_CAR_1("CgkIqdCayekPEAIQTQ", "Win 5 races in 5 different cars made in German"),
        TYPE_DE_CAR_2("CgkIqdCayekPEAIQTg", "Win 25 races in 5 different cars made in German"),
        TYPE_DE_CAR_3("CgkIqdCayekPEAIQTw", "Win 50 races in 5 different cars made in German"),
        TYPE_DE_CAR_4("CgkIqdCayekPEAIQUA", "Win 100 races in 5 different cars made in German");

        /**
         * Stage identifier string, passed through to callers as-is by getId.
         */
        private String id;
        private String description;

        private AchievementStages(String id, String description) {
            this.id = id;
            this.description = description;
        }

        public String getId() {
            return id;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Maps the stage to the type whose stored counter it shares. For example, all four
         * TYPE_WON_BATTLES_AGAINST_PRO stages map through index 0 to PRO_RACER.
         */
        public AchievementType getType() {
            return AchievementType.values()[NAMES_OF_VARIABLES_IDX[ordinal()]];
        }

        /**
         * A stage with no stored value yet reads as NaN, and isComplete reports NaN as not
         * completed.
         */
        public boolean isCompleted() {
           return isComplete(this, getValue(), getMaxValue());
        }

        /**
         * Targets of timing stages are upper limits in seconds, while every other target is a
         * lower limit; isComplete decides which direction applies.
         */
        public float getMaxValue() {
            return VALUES_TO_REACH[ordinal()];
        }

        /**
         * Reads the shared counter of this stage's type. NaN means nothing has been recorded yet.
         */
        public float getValue() {
            return App.get(Options.class).getFloatOption(getAchievementOptionsTag(getType()), Float.NaN);
        }
    }

    // bit masks of completed but not yet processed stages (stage index i -> bit i + 1)
    private static final String NONPROCESSED_COMPLETE_ACHIVEMENTS = "NONPROCESSED_COMPLETE_ACHIVEMENTS";
    /**
     * Second mask covers stages 64 to 79. checkIfComplete and getCompleteAchivements both map
     * stage i to bit (i - 64) + 1, so stage 64 is bit 1.
     */
    private static final String NONPROCESSED_COMPLETE_ACHIVEMENTS2 = "NONPROCESSED_COMPLETE_ACHIVEMENTS2";

    /**
     * Target value per stage, indexed by stage ordinal. There are 80 entries, one per stage.
     * Timing groups hold seconds and the other groups hold counts, miles, speeds, price
     * differences or respect points.
     */
    public static final float[] VALUES_TO_REACH = new float[]{
            /*TYPE_WON_BATTLES_AGAINST_PRO_*/ 10, 30, 100, 300,
            /*TYPE_WON_BATTLES_ONLINE_*/ 5, 25, 100, 250, 500,
            /*TYPE_WON_BATTLES_ONLINE_IN_A_ROW_*/2, 4, 6, 10,
            /*TYPE_60MPH_TIME_*/4.8f, 3.8f, 3f, 2.08f,
            /*TYPE_1_4_MILE_TIME_*/13.1f, 11.1f, 8.8f, 7.86f,
            /*TYPE_1_2_MILE_TIME_*/22.1f, 17.2f, 13.3f, 11.5f,
            /*TYPE_MAX_MPH_*/140f, 175f, 210f, 240f,
            /*TYPE_PERFECT_SHIFTS_*/50f, 200f, 1000f, 5000f,
            /*TYPE_PERFECT_LAUNCHES_*/10f, 50f, 250f, 1000f,
            /*TYPE_TOTAL_MILES_*/10f, 50f, 250f, 1000f,
            /*TYPE_TOTAL_CAR_UPGRADE .. TYPE_WIN_ON_LAST_METERS*/1f, 1f, 1f, 1f,
            /*TYPE_WON_PRO_LEAGUE_TOURNAMENT_*/1f, 5f, 25f, 100f,

            /*TYPE_CARS_OWNED_*/ 5f, 10f, 25f, 50f,
            /*TYPE_CAR_LOYALTY_*/ 5f, 25f, 100f, 250f,
            /*TYPE_BOSSES_DEFEATED*/ 1f,
            /*TYPE_UNDERDOG_*/ 5000f, 25000f, 100000f, 300000f,
            /*TYPE_PL_EPIC_WIN*/ 1f,
            /*TYPE_OLD_RIVALRY_1*/ 1f,
            /*TYPE_GAMBLER_BET_*/ 5f, 25f, 100f, 250f,
            /*TYPE_US_CAR_*/ 5f, 25f, 50f, 100f,
            /*TYPE_JAP_CAR_*/ 5f, 25f, 50f, 100f,
            /*TYPE_DE_CAR_*/ 5f, 25f, 50f, 100f
    };

    /**
     * Reward per stage, indexed by stage ordinal (80 entries). Achivement copies it into its price
     * field.
     */
    public static final int [] PRICE_TO_REACH = new int[]{
            1, 2, 5, 10, 2, 4, 10, 50, 100,
            2, 4, 15, 100,
            2, 4, 15, 50,
            2, 4, 15, 100,
            2, 4, 15, 100,
            2, 4, 15, 75,
            2, 4, 15, 50,
            2, 4, 15, 50,
            2, 4, 15, 75,
            10, 3, 15, 10,
            2, 10, 50, 150,
            5, 50, 100, 250,
            5, 10, 25, 50,
            10, 2, 5, 10,
            25, 25,
            5, 5, 10, 25, 50,
            5, 10, 25, 50,
            5, 10, 25, 50,
            5, 10, 25, 50
    };

    /**
     * Resource ids indexed by type ordinal (25 entries). They are used only by
     * achievementsMigration, which converts the text of each resource into the legacy storage key
     * holding that type's value.
     */
    public static final int[] NAMES_OF_VARIABLES = new int[]{
            R.string.TXT_ACHIEVEMENT_VAR_NAMES_1, R.string.TXT_ACHIEVEMENT_VAR_NAMES_2, R.string.TXT_ACHIEVEMENT_VAR_NAMES_3, R.string.TXT_ACHIEVEMENT_VAR_NAMES_4,
            R.string.TXT_ACHIEVEMENT_VAR_NAMES_5, R.string.TXT_ACHIEVEMENT_VAR_NAMES_6, R.string.TXT_ACHIEVEMENT_VAR_NAMES_7, R.string.TXT_ACHIEVEMENT_VAR_NAMES_8, R.string.TXT_ACHIEVEMENT_VAR_NAMES_9,
            R.string.TXT_ACHIEVEMENT_VAR_NAMES_10, R.string.TXT_ACHIEVEMENT_HEADERS_42,R.string.TXT_ACHIEVEMENT_HEADERS_43,R.string.TXT_ACHIEVEMENT_HEADERS_44, R.string.TXT_ACHIEVEMENT_HEADERS_45,
            R.string.TXT_ACHIEVEMENT_VAR_NAMES_15, R.string.TXT_ACHIEVEMENT_VAR_NAMES_16, R.string.TXT_ACHIEVEMENT_VAR_NAMES_17, R.string.TXT_ACHIEVEMENT_VAR_NAMES_18,
            R.string.TXT_ACHIEVEMENT_VAR_NAMES_19, R.string.TXT_ACHIEVEMENT_VAR_NAMES_20, R.string.TXT_ACHIEVEMENT_VAR_NAMES_21, R.string.TXT_ACHIEVEMENT_VAR_NAMES_22, R.string.TXT_ACHIEVEMENT_VAR_NAMES_23,
            R.string.TXT_ACHIEVEMENT_VAR_NAMES_24, R.string.TXT_ACHIEVEMENT_VAR_NAMES_25
    };
    /**
     * Stage ordinal to type ordinal, 80 entries. Runs of equal values mark the stages of one type,
     * e.g. indices 4 to 8 map to 1 for the five online-win stages.
     */
    public static final int[] NAMES_OF_VARIABLES_IDX = new int[]{
            0, 0, 0, 0,
            1, 1, 1, 1, 1,
            2, 2, 2, 2,
            3, 3, 3, 3,
            4, 4, 4, 4,
            5, 5, 5, 5,
            6, 6, 6, 6,
            7, 7, 7, 7,
            8, 8, 8, 8,
            9, 9, 9, 9,
            10, 11, 12, 13,
            14, 14, 14, 14,
            15, 15, 15, 15,
            16, 16, 16, 16,
            17, 18, 18, 18, 18,
            19, 20, 21, 21, 21,21,
            22, 22, 22, 22,
            23, 23, 23, 23,
            24, 24, 24, 24
    };

    /**
     * Header resource per stage, indexed by stage ordinal (80 entries), read by getHeader.
     */
    public final int[] HEADERS = new int[]{
            R.string.TXT_ACHIEVEMENT_HEADERS_1, R.string.TXT_ACHIEVEMENT_HEADERS_2, R.string.TXT_ACHIEVEMENT_HEADERS_3, R.string.TXT_ACHIEVEMENT_HEADERS_4,
            R.string.TXT_ACHIEVEMENT_HEADERS_5, R.string.TXT_ACHIEVEMENT_HEADERS_6, R.string.TXT_ACHIEVEMENT_HEADERS_7, R.string.TXT_ACHIEVEMENT_HEADERS_8,
            R.string.TXT_ACHIEVEMENT_HEADERS_9, R.string.TXT_ACHIEVEMENT_HEADERS_10, R.string.TXT_ACHIEVEMENT_HEADERS_11, R.string.TXT_ACHIEVEMENT_HEADERS_12,
            R.string.TXT_ACHIEVEMENT_HEADERS_13, R.string.TXT_ACHIEVEMENT_HEADERS_14, R.string.TXT_ACHIEVEMENT_HEADERS_15, R.string.TXT_ACHIEVEMENT_HEADERS_16,
            R.string.TXT_ACHIEVEMENT_HEADERS_17, R.string.TXT_ACHIEVEMENT_HEADERS_18, R.string.TXT_ACHIEVEMENT_HEADERS_19, R.string.TXT_ACHIEVEMENT_HEADERS_20,
            R.string.TXT_ACHIEVEMENT_HEADERS_21, R.string.TXT_ACHIEVEMENT_HEADERS_22, R.string.TXT_ACHIEVEMENT_HEADERS_23, R.string.TXT_ACHIEVEMENT_HEADERS_24,
            R.string.TXT_ACHIEVEMENT_HEADERS_25, R.string.TXT_ACHIEVEMENT_HEADERS_26, R.string.TXT_ACHIEVEMENT_HEADERS_27, R.string.TXT_ACHIEVEMENT_HEADERS_28,
            R.string.TXT_ACHIEVEMENT_HEADERS_29, R.string.TXT_ACHIEVEMENT_HEADERS_30, R.string.TXT_ACHIEVEMENT_HEADERS_31, R.string.TXT_ACHIEVEMENT_HEADERS_32,
            R.string.TXT_ACHIEVEMENT_HEADERS_33, R.string.TXT_ACHIEVEMENT_HEADERS_34, R.string.TXT_ACHIEVEMENT_HEADERS_35, R.string.TXT_ACHIEVEMENT_HEADERS_36,
            R.string.TXT_ACHIEVEMENT_HEADERS_37, R.string.TXT_ACHIEVEMENT_HEADERS_38, R.string.TXT_ACHIEVEMENT_HEADERS_39, R.string.TXT_ACHIEVEMENT_HEADERS_40,
            R.string.TXT_ACHIEVEMENT_HEADERS_41, R.string.TXT_ACHIEVEMENT_HEADERS_42,R.string.TXT_ACHIEVEMENT_HEADERS_43,R.string.TXT_ACHIEVEMENT_HEADERS_44, R.string.TXT_ACHIEVEMENT_HEADERS_45,
            R.string.TXT_ACHIEVEMENT_HEADERS_46, R.string.TXT_ACHIEVEMENT_HEADERS_47, R.string.TXT_ACHIEVEMENT_HEADERS_48, R.string.TXT_ACHIEVEMENT_HEADERS_49,
            R.string.TXT_ACHIEVEMENT_HEADERS_50, R.string.TXT_ACHIEVEMENT_HEADERS_51, R.string.TXT_ACHIEVEMENT_HEADERS_52, R.string.TXT_ACHIEVEMENT_HEADERS_53,
            R.string.TXT_ACHIEVEMENT_HEADERS_54, R.string.TXT_ACHIEVEMENT_HEADERS_55, R.string.TXT_ACHIEVEMENT_HEADERS_56, R.string.TXT_ACHIEVEMENT_HEADERS_57,
            R.string.TXT_ACHIEVEMENT_HEADERS_58, R.string.TXT_ACHIEVEMENT_HEADERS_59, R.string.TXT_ACHIEVEMENT_HEADERS_60, R.string.TXT_ACHIEVEMENT_HEADERS_61,
            R.string.TXT_ACHIEVEMENT_HEADERS_62, R.string.TXT_ACHIEVEMENT_HEADERS_63, R.string.TXT_ACHIEVEMENT_HEADERS_64, R.string.TXT_ACHIEVEMENT_HEADERS_65,
            R.string.TXT_ACHIEVEMENT_HEADERS_66, R.string.TXT_ACHIEVEMENT_HEADERS_67, R.string.TXT_ACHIEVEMENT_HEADERS_68, R.string.TXT_ACHIEVEMENT_HEADERS_69,
            R.string.TXT_ACHIEVEMENT_HEADERS_70, R.string.TXT_ACHIEVEMENT_HEADERS_71,
            R.string.TXT_ACHIEVEMENT_HEADERS_72,R.string.TXT_ACHIEVEMENT_HEADERS_73,R.string.TXT_ACHIEVEMENT_HEADERS_74, R.string.TXT_ACHIEVEMENT_HEADERS_75,
            R.string.TXT_ACHIEVEMENT_HEADERS_76,R.string.TXT_ACHIEVEMENT_HEADERS_77,R.string.TXT_ACHIEVEMENT_HEADERS_78, R.string.TXT_ACHIEVEMENT_HEADERS_79,
            R.string.TXT_ACHIEVEMENT_HEADERS_80,
    };
    /**
     * Description resource per type, indexed by type ordinal (25 entries), so every stage of one
     * type shares the same format string. Achivement.getMessage fills it with the stage target.
     */
    public final int[] DESCRIPTIONS = new int[]{
            com.bytedance.sdk.openadsdk.R.string.tt_video_continue_play, R.string.TXT_ACHIEVEMENT_DESCR_2, R.string.TXT_ACHIEVEMENT_DESCR_3, R.string.TXT_ACHIEVEMENT_DESCR_4,
            R.string.TXT_ACHIEVEMENT_DESCR_5, R.string.TXT_ACHIEVEMENT_DESCR_6, R.string.TXT_ACHIEVEMENT_DESCR_7, R.string.TXT_ACHIEVEMENT_DESCR_8,
            R.string.TXT_ACHIEVEMENT_DESCR_9, com.bytedance.sdk.openadsdk.R.string.tt_video_dial_phone,
            com.bytedance.sdk.openadsdk.R.string.tt_video_download_apk, com.bytedance.sdk.openadsdk.R.string.tt_video_mobile_go_detail,
            com.bytedance.sdk.openadsdk.R.string.tt_video_retry_des, com.bytedance.sdk.openadsdk.R.string.tt_video_without_wifi_tips,
            com.bytedance.sdk.openadsdk.R.string.tt_web_title_default, com.bytedance.sdk.openadsdk.R.string.tt_will_play,
            R.string.TXT_ACHIEVEMENT_DESCR_17, R.string.TXT_ACHIEVEMENT_DESCR_18, R.string.TXT_ACHIEVEMENT_DESCR_19, R.string.TXT_ACHIEVEMENT_DESCR_20, R.string.TXT_ACHIEVEMENT_DESCR_21,
            R.string.TXT_ACHIEVEMENT_DESCR_22, R.string.TXT_ACHIEVEMENT_DESCR_23, R.string.TXT_ACHIEVEMENT_DESCR_24, R.string.TXT_ACHIEVEMENT_DESCR_25,
    };

    /**
     * Updates the best 1/4-mile time, the best 1/2-mile time and the top speed in carStat from one
     * finished race. A stored time of 0 means no record yet, so any time replaces it. At most one
     * EVENT_STATISTICS_UPDATED notice is fired, however many fields changed.
     */
    public void updateStatistics(int raceDistance, Car car, CarStatistic carStat) {
        boolean updated = false;
        // In a 400 m race the full race time is the 1/4-mile time.
        if (raceDistance == DragRacingConstants.DISTANCE_400 && (car.getRaceTime() < carStat.getBest14Mile() || carStat.getBest14Mile() == 0f)) {
            carStat.setBest14Mile(car.getRaceTime());
            updated = true;
        }
        // In an 800 m race the car's 400 m split is also compared against the 1/4-mile best. One
        // long race can therefore set both records.
        if (raceDistance == DragRacingConstants.DISTANCE_800 && (car.getTime400m() < carStat.getBest14Mile() || carStat.getBest14Mile() == 0f)) {
            // it means we also just set a new best 1/4 mile record!
            carStat.setBest14Mile(car.getTime400m());
            updated = true;
        }
        if (raceDistance == DragRacingConstants.DISTANCE_800 && (car.getRaceTime() < carStat.getBest12Mile() || carStat.getBest12Mile() == 0f)) {
            carStat.setBest12Mile(car.getRaceTime());
            updated = true;
        }

        // Only a strictly higher speed replaces the record, so equal speeds fire no notice.
        if (car.getMaxSpeed() > carStat.getMaxSpeed()) {
            carStat.setMaxSpeed(car.getMaxSpeed());
            updated = true;
        }

        if (updated) {
            fireNotice(EVENT_STATISTICS_UPDATED);
        }
    }

    /**
     * Returns false for NaN, so "never recorded" counts as incomplete. The twelve timing stages
     * complete when the value is at or below the target, e.g. 4.5 s against 4.8 s. Every other
     * stage completes at or above its target.
     */
    private static boolean isComplete(AchievementStages stageType, float value, float maxValue) {
        if (Float.isNaN(value)) return false;
        boolean answer = true;
        switch (stageType) {
            case TYPE_60MPH_TIME_1:
            case TYPE_60MPH_TIME_2:
            case TYPE_60MPH_TIME_3:
            case TYPE_60MPH_TIME_4:
            case TYPE_1_4_MILE_TIME_1:
            case TYPE_1_4_MILE_TIME_2:
            case TYPE_1_4_MILE_TIME_3:
            case TYPE_1_4_MILE_TIME_4:
            case TYPE_1_2_MILE_TIME_1:
            case TYPE_1_2_MILE_TIME_2:
            case TYPE_1_2_MILE_TIME_3:
            case TYPE_1_2_MILE_TIME_4:
                answer = value <= maxValue;
                break;
            default:
                answer = value >= maxValue;
                break;
        }
        return answer;
    }

    /**
     * Looks up the description through the stage's type index, not its stage ordinal, because
     * DESCRIPTIONS has only one entry per type.
     */
    public String getDescriptions(AchievementStages stageType) {
        return RacingSurfaceView.getString(DESCRIPTIONS[NAMES_OF_VARIABLES_IDX[stageType.ordinal()]]);
    }

    /**
     * Headers are per stage, so this indexes directly by stage ordinal.
     */
    public String getHeader(AchievementStages stageType) {
        return RacingSurfaceView.getString(HEADERS[stageType.ordinal()]);
    }

    /**
     * Returns the type ordinal of the stage; the method name stands as written.
     */
    public int getNameOfVariabled(AchievementStages stageType) {
        return NAMES_OF_VARIABLES_IDX[stageType.ordinal()];
    }

    /**
     * Seeds the collector list from a full set of owned car ids. It runs only while the COLLECTOR
     * counter is unset or 0, so later calls do nothing once any car has been counted.
     */
    public void ownCars(int[] cars) {
        float result = getOption(AchievementType.COLLECTOR);
        if (!Float.isNaN(result) && result != 0) return;
        // Joins ids with '~', e.g. {3, 7, 12} becomes "3~7~12", the same format boughtCar parses.
        String oldAnsw = "";
        for (int i = 0; i < cars.length; i++) {
            oldAnsw += cars[i];
            if (i < cars.length - 1) {
                oldAnsw += '~';
            }
        }
        App.get(Options.class).setStringOption("TYPE_COLLECTOR", oldAnsw);
        // Adds the number of ids to the counter. An empty array stores "" and adds 0, leaving the
        // counter at 0, so a later call can seed again.
        increaseAchivement(AchievementType.COLLECTOR, cars.length);
    }

    /**
     * Records a newly bought car id once and increments COLLECTOR by one; ids already in the
     * '~'-separated list are ignored. A missing list is treated as empty.
     */
    public void boughtCar(int carId) {
        String allCars = App.get(Options.class).getStringOption("TYPE_COLLECTOR");
        if (allCars == null) allCars = "";
        // The four checks cover the id as the whole list, last item, first item or a middle item.
        // They match whole ids only, so 1 is not found in "3~12" and the list becomes "3~12~1".
        if (allCars.equals("" + carId)) return;
        if (allCars.endsWith("~" + carId)) return;
        if (allCars.startsWith(carId + "~")) return;
        if (allCars.contains("~" + carId + "~")) return;
        String oldAnsw = "";
        // The separator is added only when the list is non-empty, so the first id is stored
        // without a leading '~'.
        if (allCars.length() > 0) {
            oldAnsw = allCars + '~';
        }
        oldAnsw += carId;

        App.get(Options.class).setStringOption("TYPE_COLLECTOR", oldAnsw);
        increaseAchivement(AchievementType.COLLECTOR);
    }

    /**
     * Adds distance to the running total of one manufacturer. BRAND_LOYALITY is then set to the
     * largest total over all manufacturers, so the stages track the best single brand rather than
     * the sum.
     */
    public void drivedCar(String manufacturer, float distance) {
        // Per-manufacturer totals live under their own keys with a default of 0, outside the
        // achievementType_ scheme.
        float value = App.get(Options.class).getFloatOption("TYPE_BRAND_LOYALITY" + manufacturer, 0);
        value += distance;
        App.get(Options.class).setFloatOption("TYPE_BRAND_LOYALITY" + manufacturer, value);

        // value starts as this manufacturer's new total, so it counts even when the name is not in
        // the list returned by getManufacturers.
        String[] manufacturers = App.get(CarModelData.class).getManufacturers();
        for (String m : manufacturers) {
            float buffer = App.get(Options.class).getFloatOption("TYPE_BRAND_LOYALITY" + m, 0);
            if (buffer > value) {
                value = buffer;
            }
        }
        // The previous value is read before overwriting, so checkIfComplete can spot stages
        // crossed by this drive. It is NaN on the first call.
        float oldValue = getOption(AchievementType.BRAND_LOYALITY);
        App.get(Options.class).setFloatOption(getAchievementOptionsTag(AchievementType.BRAND_LOYALITY), value);
        checkIfComplete(AchievementType.BRAND_LOYALITY, value, oldValue);
    }

    /**
     * Counts a career boss win toward ACHIEVER, whose single stage target is 1.
     */
    public void careerBossBeaten(int carsLeft) {
        // Calls with fewer than 9 cars left return without recording anything.
        if (carsLeft < 9) return;

        // NaN differs from 1, so the first qualifying call increments to 1 and later calls are
        // skipped.
        if (getOption(AchievementType.ACHIEVER) != 1)
            increaseAchivement(AchievementType.ACHIEVER);
    }

    /**
     * Keeps the largest price gap ever won against. A negative gap is stored if nothing is stored
     * yet; Achivement later clamps it to 0 for display.
     */
    public void wonUnderdogRace(int playerPrice, int opponentPrice) {
        int diff = opponentPrice - playerPrice;
        saveNewAchivementIfMore(AchievementType.UNDERDOG, diff);
    }


    /**
     * Stores 1 once. Repeat calls change nothing, because 1 is not less than the stored 1.
     */
    public void wonChallengeAccepted() {
        saveNewAchivementIfMore(AchievementType.CHALLENGE_ACCEPTED, 1);
    }

    public void completedOldRivalry() {
        saveNewAchivementIfMore(AchievementType.OLD_RIVALRY, 1);
    }

    /**
     * GAMBLER sums every amount risked, so the stages follow the total, e.g. 3 then 4 gives 7 and
     * crosses the 5 stage.
     */
    public void riskedRespectInBattle(int respect) {
        increaseAchivement(AchievementType.GAMBLER, respect);
    }

    /**
     * Manufacturer names per origin, compared case-sensitively against the names passed to wonRace
     * and isAmericanCar.
     */
    private static String[] american = {"Callaway", "Chevrolet", "Chrysler", "Dodge", "Ford", "Hennessey", "Pontiac", "Saleen", "SSC"};
    private static String[] japanese = {"Honda", "Mazda", "Mitsubishi", "Nissan", "Subaru", "Toyota"};
    private static String[] german = {"Audi", "BMW", "Brabus", "MB", "Gumpert", "Porsche", "9ff"};

    /**
     * Increments one origin counter per win. The lists are checked in order and only the first
     * match counts; a name in none of them records nothing.
     */
    public void wonRace(String manufacturer) {
        if (arrayContainsWord(american, manufacturer))
            increaseAchivement(AchievementType.AMERICAN_PRIDE);
        else if (arrayContainsWord(japanese, manufacturer))
            increaseAchivement(AchievementType.JAPANESE_HONOR);
        else if (arrayContainsWord(german, manufacturer))
            increaseAchivement(AchievementType.GERMAN_SUPERIORITY);
    }

    /**
     * Linear, case-sensitive search; an element that is null would throw when equals is called on
     * it.
     */
    private boolean arrayContainsWord(String[] where, String what) {
        for (int i = 0; i < where.length; i++) {
            if (where[i].equals(what)) return true;
        }
        return false;
    }

    public boolean isAmericanCar(String manufacturer) {
        return arrayContainsWord(american, manufacturer);
    }

    /**
     * Returns the stored counter of a type, or NaN when it has never been written.
     */
    public float getOption(AchievementType type) {
        return App.get(Options.class).getFloatOption(getAchievementOptionsTag(type), Float.NaN);
    }

    /**
     * Every key lookup first runs achievementsMigration, so old values are converted before any
     * read or write under the new key.
     */
    protected static String getAchievementOptionsTag(AchievementType type) {
        achievementsMigration();
        return "achievementType_" + type.ordinal();
    }

    /**
     * convert old achievements keys in "abstract" achievement key
     */
    private static void achievementsMigration() {
        // Runs the copy once, guarded by the persisted "achievementsMigration" flag. Each of the
        // 25 legacy values, NaN included, is written to "achievementType_" plus its index,
        // matching the type ordinal.
        Options options = App.get(Options.class);
        if (!options.getBooleanOption("achievementsMigration")) {
            int i = 0;
            for (int key : NAMES_OF_VARIABLES) {
                float value = options.getFloatOption(RacingSurfaceView.getString(key), Float.NaN);
                options.setFloatOption("achievementType_" + i, value);
                i++;
            }
            options.setBooleanOption("achievementsMigration", true);
        }
    }

    /**
     * Adds increase to the stored counter, treating an unset counter as 0. For example, a stored 3
     * plus 2 stores 5, and checkIfComplete compares 5 against the old 3.
     */
    public void increaseAchivement(AchievementType achType, float increase) {
        float oldValue = getOption(achType);
        if (!Float.isNaN(oldValue)) {
            increase += oldValue;
        }
        App.get(Options.class).setFloatOption(getAchievementOptionsTag(achType), increase);
        checkIfComplete(achType, increase, oldValue);
    }

    /**
     * Single-step version: NaN becomes 0 before adding 1, so the first call stores 1.
     */
    public void increaseAchivement(AchievementType achType) {
        float oldValue = getOption(achType);
        float value = (Float.isNaN(oldValue) ? 0f : oldValue) + 1f;
        App.get(Options.class).setFloatOption(getAchievementOptionsTag(achType), value);
        checkIfComplete(achType, value, oldValue);
    }

    /**
     * For higher-is-better counters: writes only when unset or strictly greater, and checks stages
     * only after a write.
     */
    public void saveNewAchivementIfMore(AchievementType achType, float value) {
        float result = getOption(achType);
        if (Float.isNaN(result) || result < value) {
            App.get(Options.class).setFloatOption(getAchievementOptionsTag(achType), value);
            checkIfComplete(achType, value, result);
        }
    }

    /**
     * For lower-is-better values such as times: writes only when unset or strictly smaller, e.g.
     * stored 5.2 with a new 4.9 stores 4.9.
     */
    public void saveNewAchivementIfLess(AchievementType achType, float value) {
        float result = App.get(Options.class).getFloatOption(getAchievementOptionsTag(achType), Float.NaN);
        if (Float.isNaN(result) || result > value) {
            App.get(Options.class).setFloatOption(getAchievementOptionsTag(achType), value);
            checkIfComplete(achType, value, result);
        }
    }

    /**
     * Resets both pending-completion masks, so stages reported before this call are not returned
     * again by getCompleteAchivements.
     */
    public void clearCompleteAchivements() {
        App.get(Options.class).setLongOption(NONPROCESSED_COMPLETE_ACHIVEMENTS, 0);
        App.get(Options.class).setLongOption(NONPROCESSED_COMPLETE_ACHIVEMENTS2, 0);
    }
    /**
     * Builds Achivement objects for every stage whose pending bit is set, decoding the two masks
     * the same way checkIfComplete encodes them. Each entry carries the current counter of its
     * type.
     */
    public ArrayList<Achivement> getCompleteAchivements(){
        ArrayList<Achivement> list = new ArrayList<Achivement>();
        long result = App.get(Options.class).getLongOption(NONPROCESSED_COMPLETE_ACHIVEMENTS, 0);
        for (int i = 0; i < 64; i++) {
            long buffer = 0b0001;
            // Bit i of the first mask marks stage i.
            if ((buffer << i & result) != 0) {
                AchievementType type = AchievementType.values()[NAMES_OF_VARIABLES_IDX[i]];
                float val = App.get(Options.class).getFloatOption(getAchievementOptionsTag(type), Float.NaN);
                Achivement ach = new Achivement(AchievementStages.values()[i], val);
                list.add(ach);
            }
        }
        result = App.get(Options.class).getLongOption(NONPROCESSED_COMPLETE_ACHIVEMENTS2, 0);
        // Starts at 64 and stops at the stage count, so only the 16 remaining stages are decoded
        // from the second mask.
        for (int i = 64; i < NAMES_OF_VARIABLES_IDX.length; i++) {
            long buffer = 0b0010;
            if ((buffer << (i - 64) & result) != 0) {
                AchievementType type = AchievementType.values()[NAMES_OF_VARIABLES_IDX[i]];
                float val = App.get(Options.class).getFloatOption(getAchievementOptionsTag(type), Float.NaN);
                Achivement ach = new Achivement(AchievementStages.values()[i], val);
                list.add(ach);
            }
        }
        return list;
    }

    /**
     * Compares the new and old values of one type against each of its stages. A stage that is
     * complete now but was not before gets its mask bit set and a completed notice. Every other
     * stage of the type, including ones finished earlier, gets an increased notice with value and
     * target. Example: GAMBLER going from 20 to 30 completes the 25 stage and sends increased
     * notices for the 5, 100 and 250 stages.
     */
    private void checkIfComplete(AchievementType achType, float value, float oldValue) {
        long result = App.get(Options.class).getLongOption(NONPROCESSED_COMPLETE_ACHIVEMENTS, 0);
        // The loop scans all 64 first-mask stages and keeps those whose type matches; a long holds
        // exactly 64 bits, so stage 63 is the last one this mask can mark.
        for (int i = 0; i < 64; i++) {
            if (achType.ordinal() == NAMES_OF_VARIABLES_IDX[i]) {
                AchievementStages stageType = AchievementStages.values()[i];
                float needValue = VALUES_TO_REACH[i];
                // An old value of NaN counts as incomplete, so a first write that already meets a
                // target is reported as newly completed.
                if (isComplete(stageType, value, needValue) && !isComplete(stageType, oldValue, needValue)) {
                    long buffer = 0b0001;
                    result |= (buffer << i);
                    fireNotice(EVENT_ACHIEVEMENT_COMPLETED, achType, stageType);
                } else
                    fireNotice(EVENT_ACHIEVEMENT_INCREASED, achType, stageType, value, needValue);
            }
        }
        // Bits are only ever added here; only clearCompleteAchivements resets them.
        App.get(Options.class).setLongOption(NONPROCESSED_COMPLETE_ACHIVEMENTS, result);

        result = App.get(Options.class).getLongOption(NONPROCESSED_COMPLETE_ACHIVEMENTS2, 0);
        for (int i = 64; i < NAMES_OF_VARIABLES_IDX.length; i++) {
            if (achType.ordinal() == NAMES_OF_VARIABLES_IDX[i]) {
                AchievementStages stageType = AchievementStages.values()[i];
                float needValue = VALUES_TO_REACH[i];
                if (isComplete(stageType, value, needValue) && !isComplete(stageType, oldValue, needValue)) {
                    // Uses a base of 0b0010 so stage i lands on bit (i - 64) + 1, the same mapping
                    // getCompleteAchivements reads.
                    long buffer = 0b0010;
                    result |= (buffer << (i - 64));
                    fireNotice(EVENT_ACHIEVEMENT_COMPLETED, achType, stageType);
                } else
                    fireNotice(EVENT_ACHIEVEMENT_INCREASED, achType, stageType, value, needValue);
            }
        }
        App.get(Options.class).setLongOption(NONPROCESSED_COMPLETE_ACHIVEMENTS2, result);
    }

    /**
     * Counts completed stages over all 80 by wrapping each stored type value in Achivement. Unset
     * values stay NaN and count as incomplete.
     */
    public int compleateCount() {
        int answ = 0;
        for (AchievementStages stage : AchievementStages.values()) {
            String tag = getAchievementOptionsTag(stage);
            float storedValue = App.get(Options.class).getFloatOption(tag, Float.NaN);
            // The constructor clamps negative values to 0 before isComplete runs.
            Achivement ach = new Achivement(stage, storedValue);
            if (ach.isComplete()) answ++;
        }
        return answ;
    }

    /**
     * Resolves a stage to the storage key of its type, so all stages of one type share one key.
     */
    protected static String getAchievementOptionsTag(AchievementStages stage) {
        return getAchievementOptionsTag(AchievementType.values()[NAMES_OF_VARIABLES_IDX[stage.ordinal()]]);
    }

    /**
     * Lists, for each type, its stages up to and including the first incomplete one. Example:
     * PRO_RACER at 35 lists the 10, 30 and 100 stages and hides the 300 stage. A fully completed
     * type lists all of its stages.
     */
    public ArrayList<Achivement> getAchivements() {
        ArrayList<Achivement> list = new ArrayList<Achivement>();
        int max = AchievementStages.values().length - 1;
        for (int i = 0; i <= max; i++) {
            AchievementType type = AchievementType.values()[NAMES_OF_VARIABLES_IDX[i]];
            float val = App.get(Options.class).getFloatOption(getAchievementOptionsTag(type), Float.NaN);
            Achivement ach = new Achivement(AchievementStages.values()[i], val);
            list.add(ach);
            // Skipping depends on stages of a type being contiguous in NAMES_OF_VARIABLES_IDX, and
            // the check on i < max keeps i + 1 within the array.
            if (!ach.isComplete()) {
                // skip the remaining stages of the same achievement type
                while (i < max && NAMES_OF_VARIABLES_IDX[i] == NAMES_OF_VARIABLES_IDX[i + 1]) {
                    i++;
                }
            }
        }
        return list;
    }

    /**
     * Snapshot of one stage for display: the stored counter of its type, plus the target and
     * reward copied from the per-stage arrays.
     */
    public static class Achivement {
        public AchievementStages type;
        public float value;
        public float maxValue;
        public int price;

        public String getHeader() {
            return App.get(AchievementApi.class).getHeader(type);
        }

        /**
         * Fills the type's description format with the stage target.
         */
        public String getMessage() {
            AchievementApi achievementApi = App.get(AchievementApi.class);
            // Tries an int first, e.g. a %d format with 10. A format such as %f rejects an int
            // with an IllegalFormatException, so the catch retries with the float target, e.g.
            // 4.8.
            try {
                return String.format(achievementApi.getDescriptions(type), (int)maxValue);
            } catch (IllegalFormatException e) {// description expects a float value
                return String.format(achievementApi.getDescriptions(type), maxValue);
            }
        }

        /**
         * Uses the same direction rules and NaN handling as the static check.
         */
        public boolean isComplete() {
            return AchievementApi.isComplete(type, value, maxValue);
        }

        /**
         * Negative values are clamped to 0 but NaN is kept, because NaN < 0 is false. maxValue and
         * price are indexed by stage ordinal.
         */
        public Achivement(AchievementStages type, float value) {
            if (value < 0) value = 0;
            this.type = type;
            this.value = value;
            this.maxValue = VALUES_TO_REACH[type.ordinal()];
            this.price = PRICE_TO_REACH[type.ordinal()];
        }

        @Override
        public String toString() {
            return "Achivement [type=" + type + ", value=" + value + ", maxValue=" + maxValue + ", price=" + price + "]";
        }
    }
}

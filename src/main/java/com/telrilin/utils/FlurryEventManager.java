/*
 * Turns gameplay, shop, purchase and tournament activity into named analytics events, and keeps
 * the counters and one-shot flags those events depend on across restarts. Each public event method
 * builds its parameters through getFlurryEventParams. That method's setParam dispatch fills a
 * string map from the career, the player data, the main view and this object's own race
 * statistics. sendFlurryEvent then hands the event to the registered FlurryApi. State is written
 * field by field by saveFlurryChecks into a private file and read back in the same order by
 * loadFlurryChecks during setup, so the two must change together.
 */
package com.telrilin.utils;

import cm.common.gdx.api.common.AnalyticsApi;
import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.app.SetupListener;
import cm.common.gdx.notice.Notice;
import cm.common.serialize.SerializeDataInput;
import cm.common.serialize.SerializeDataOutput;
import cm.common.util.io.IOHelper;

import com.telrilin.DragRacing.api.FileStreamProvider;
import com.telrilin.DragRacing.api.FlurryApi;
import com.telrilin.DragRacing.api.PlayerDataApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.QuantcastClientApi;
import com.telrilin.DragRacing.api.model.Resource;
import com.telrilin.DragRacing.billing.ShopStaticData;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.dragracingtrucks.api.GooglePlayServiceApi.IStorage;
import com.telrilin.engine.PlayerStatistic;
import com.telrilin.engine.Util;
import com.telrilin.engine.game.AchievementApi;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.Career;
import com.telrilin.engine.storage.Options;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Setup loads the saved state, counts a session and subscribes to player-data notices.
 * consumeNotice then starts the first-launch bookkeeping once the player file has loaded.
 */
public class FlurryEventManager extends AppHandler implements IStorage, AnalyticsApi, SetupListener {

    /**
     * Car level thresholds: setMaxCarLevel sends the player-type event when the maximum car level
     * first reaches or passes 4 or 7.
     */
    final int CAR_LEVEL_STATISTICS_DROP = 4;
    final int CAR_LEVEL_STATISTICS_DROP_7 = 7;
    /**
     * Private file, opened through FileStreamProvider, that holds the serialized state; clear
     * deletes it.
     */
    private static final String fileName = "flurrysave.dat";
    /**********************
     *  INFO ABOUT PLAYER
     */

    private int AMOUNT_OF_BUYS = 0;
    private int buyRpClickCount = 0;
    /**
     * False only between buying the general booster and the next counted race finish; true means
     * no booster first-race event is pending.
     */
    private boolean firstRaceChecked = true;
    private int hintCount = 0;
    private boolean isFirstIapCompleate = false;
    /**
     * Set before the first-launch runnable runs, so a second load-done notice cannot start the
     * work twice. It is not persisted; after a restart the saved timeFirstLaunched guards instead.
     */
    public boolean isGameFirstLaunched = false;
    private boolean isPlayerStatisticLvl10Sended = false;
    /**
     * Both starter-pack flags start true and are cleared by SP_OFFER_ACTIVATION, which arms one
     * first-close event and one first-buy-after event; each flag returns to true once its event is
     * sent.
     */
    private boolean isSPFirstTimeAfterChecked = true;
    private boolean isSPFirstTimeClosed = true;
    /**
     * Armed when a purchase adds respect points; the next car, paint, tuning or upgrade purchase
     * reports first_buy_after_purchase and disarms it.
     */
    private boolean isWaitingNewBUY = false;
    /**
     * Consecutive losses per race type; a win sets the type's entry back to 0.
     */
    private HashMap<String, Integer> loseRowCounts = new HashMap<String, Integer>();
    /**
     * Highest car level given to setMaxCarLevel. It only rises, except through clear or loading
     * saved state, and it keys the per-level race statistics.
     */
    int maxCarLevel = 0;
    int maxCarStockLevel = 0;
    private String monitizationVersion = "1.6.10"; // version from which analytics is collected
    /**
     * Set when tickets are bought, so the next ticket spend also sends the
     * first-spent-after-purchase event.
     */
    boolean needCheckTicketSpent = false;
    /**
     * Races finished while maxCarLevel is 9; past 500 the bucket-9 statistics are sent once.
     */
    private int race_count_after_lvl_10 = 0;
    /**
     * Finished-race counts per race type over all levels; tutorial races are never added.
     */
    HashMap<String, Integer> race_mode_statistics = new HashMap<String, Integer>();
    /**
     * The same counts split by the value maxCarLevel held when each race finished.
     */
    HashMap<Integer, HashMap<String, Integer>> race_mode_statistics_per_lvl = new HashMap<Integer, HashMap<String, Integer>>();
    /**
     * Race types whose share is reported. Types outside this list still add to the totals the
     * shares divide by, so reported shares can sum to less than 100.
     */
    String[] racemods = {"quickrace", "tuningDrive", "friendRace", "recordRace", "careerRace", "proRace", "testRace", "randomCarBattle", "betandrace", "f2f"};
    /**
     * Step that round uses to bucket percentages, e.g. 37 is reported as 35.
     */
    private final int ROUND = 5;
    /**
     * Total respect points bought. TOTAL_BUYS reports it before the current purchase's amount is
     * added.
     */
    private int RP_BUY_SUMM = 0;
    /**
     * Incremented once per setup call through newSession; reported with the not-enough-resource
     * events.
     */
    private int sessionCount = 0;
    /**
     * -1 until the first-launch runnable stores the current time in milliseconds; purchase and
     * level events derive whole days from it.
     */
    long timeFirstLaunched = -1;
    private int userStartedVersion = 0;
    /**
     * App version recorded at first launch. The default "0.0" sums to 0 in getVersionSumm, so
     * every version-gated event stays silent until a real version is recorded or loaded.
     */
    String versionFirstLaunched = "0.0";
    /*****************************
     * ENUM TO STORE PARAMS
     */
    enum FlurryParams {
        /**
         * Each constant selects one filler in setParam, which writes its own keys into the event
         * map; for example CAR_COUNT writes "Cars" and MAX_CAR_LEVEL writes "Level".
         */
        CAR_COUNT,
        PLAYER_RESPECT_POINTS_RANGE,
        PLAYER_CASH_RANGE,
        MAX_CAR_LEVEL,
        CAREER_LEVEL,
        CAREER_LEVEL_UNLOCKED,
        DAYS_PLAYED,
        MAXCAR_CAREERMAXLEVEL,
        PLAYER_RACING_STATS,
        PLAYER_TYPE,
        PLAYER_RACING_STATS_LVL,
        PLAYER_RACING_STATS_LVL_10,
        MAX_CAREER_LVL_STAGE,

    }
    /***********************************
     * Events
     *********************************/
    private int visitShopNoBuyCount = 0;

    /**
     * Like the other methods with this check, returns without sending when the first-launch
     * version sums below monitizationVersion. For example, a first launch on 1.6.2 (106020000) is
     * below 1.6.10 (106100000).
     */
    public void ACHIEVEMENT_COMPLETE(String name) {
        if (getVersionSumm(versionFirstLaunched) < getVersionSumm(monitizationVersion)) return;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", "" + name);
        sendFlurryEvent("Achievement_complete", params);
    }

    /**
     * Writes one key per racemods entry holding that type's share of all counted races, rounded to
     * steps of 5; e.g. 7 quickrace out of 20 races gives "35".
     */
    private void addplayer_racing_stats(HashMap<String, String> params) {
        int playerRatioRaceCount = getStatisticRaceCount();
        for (String tp : racemods) {
            int typeRatio = getRaceTypePercent(tp, playerRatioRaceCount);
            params.put(tp, "" + round(typeRatio));
        }
    }

    /**
     * Reads bucket maxCarLevel - 1. setMaxCarLevel calls this right after raising the level, so
     * reaching level 5 reports bucket 4. With maxCarLevel 0 nothing is written.
     */
    private void addplayer_racing_stats_lvl(HashMap<String, String> params) {
        if (maxCarLevel < 1) return;
        int playerRatioRaceCount = getStatisticPerLvlRaceCount(maxCarLevel - 1);
        for (String tp : racemods) {
            int typeRatio = getRaceTypePercentPerLvl(maxCarLevel - 1, tp, playerRatioRaceCount);
            params.put(tp, "" + round(typeRatio));
        }
    }
    
    /**
     * Same shares as above but always from bucket 9; the maxCarLevel check only requires that some
     * level above 0 was reached.
     */
    private void addplayer_racing_stats_lvl_10(HashMap<String, String> params) {
        if (maxCarLevel < 1) return;
        int playerRatioRaceCount = getStatisticPerLvlRaceCount(9);
        for (String tp : racemods) {
            int typeRatio = getRaceTypePercentPerLvl(9, tp, playerRatioRaceCount);
            params.put(tp, "" + round(typeRatio));
        }
    }

    /**
     * Classifies the player by testing summed shares in a fixed order and stops at the first rule
     * that passes: tuningDrive plus proRace above 25, f2f plus randomCarBattle above 70, career,
     * quick and test races above 70, betandrace above 35, then the four online types above 75.
     * Each share is truncated before summing. Example: 10% tuningDrive and 20% proRace give 30, so
     * TYPE is Hardcore with Hardcore "30", even when a later rule would also pass.
     */
    private void addplayer_racing_stats_type(HashMap<String, String> params) {
        int playerRatioRaceCount = getStatisticRaceCount();
        int hardcore = getRaceTypePercent("tuningDrive", playerRatioRaceCount) + getRaceTypePercent("proRace", playerRatioRaceCount);
        if (hardcore > 25) {
            params.put("Hardcore", "" + round(hardcore));
            params.put("TYPE", "Hardcore");
            return;
        }
        int midcore = getRaceTypePercent("f2f", playerRatioRaceCount) + getRaceTypePercent("randomCarBattle", playerRatioRaceCount);
        if (midcore > 70) {
            params.put("Midcore", "" + round(midcore));
            params.put("TYPE", "Midcore");
            return;
        }
        int casual = getRaceTypePercent("careerRace", playerRatioRaceCount) + getRaceTypePercent("quickrace", playerRatioRaceCount) + getRaceTypePercent("testRace", playerRatioRaceCount);
        if (casual > 70) {
            params.put("Casual", "" + round(casual));
            params.put("TYPE", "Casual");
            return;
        }
        int beters = getRaceTypePercent("betandrace", playerRatioRaceCount);
        if (beters > 35) {
            params.put("beters", "" + round(beters));
            params.put("TYPE", "beters");
            return;
        }
        int online = getRaceTypePercent("proRace", playerRatioRaceCount) + getRaceTypePercent("betandrace", playerRatioRaceCount) + getRaceTypePercent("randomCarBattle", playerRatioRaceCount) + getRaceTypePercent("f2f", playerRatioRaceCount);
        if (online > 75) {
            params.put("online", "" + round(online));
            params.put("TYPE", "online");
            return;
        }
        // When no rule passes, the map carries "unknown" under both keys.
        params.put("Unknown", "unknown");
        params.put("TYPE", "unknown");

    }

    /**
     * Sends the generic win event and then, through AMERICAN_CHALLENGE_WON_N, a copy whose name
     * ends with the getTournirTypeName label, so one win produces two events.
     */
    public void AMERICAN_CHALLENGE_WON(int challenge_type, int playerTicketsSpent, int ticketsSpentAll) {
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_TYPE, FlurryParams.CAREER_LEVEL, FlurryParams.MAX_CAR_LEVEL);
        params.put("challenge_type", "" + getTournirTypeName(challenge_type));
        params.put("player_tickets_spent", "" + playerTicketsSpent);
        params.put("tickets_spent_all", "" + ticketsSpentAll);
        sendFlurryEvent("Xmas13_prize_car_won", params);
        AMERICAN_CHALLENGE_WON_N(challenge_type, playerTicketsSpent, ticketsSpentAll);
    }

    /**
     * Same parameters as the generic win; only the event name differs per type, e.g.
     * challenge_type 1 appends LEVEL_4.
     */
    public void AMERICAN_CHALLENGE_WON_N(int challenge_type, int playerTicketsSpent, int ticketsSpentAll) {
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_TYPE, FlurryParams.CAREER_LEVEL, FlurryParams.MAX_CAR_LEVEL);
        params.put("challenge_type", "" + getTournirTypeName(challenge_type));
        params.put("player_tickets_spent", "" + playerTicketsSpent);
        params.put("tickets_spent_all", "" + ticketsSpentAll);
        sendFlurryEvent("Xmas13_prize_car_won_" + getTournirTypeName(challenge_type), params);
    }

    public void AMERICAN_CLICKED_CLOSE_TUTORPOPUP(boolean onlyPopUp) {
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_TYPE, FlurryParams.CAREER_LEVEL, FlurryParams.MAX_CAR_LEVEL);
        sendFlurryEvent("Xmas13_Shown_Tutor_popup", params);
    }

    public void AMERICAN_CLICKED_HELP() {

    }

    /**
     * Reports the stage start with the current ticket count, then counts the entry as a ticket
     * spend with reason "Enter" at stage 0.
     */
    public void AMERICAN_FIRST_STAGE_START(int challenge_type, int stage_number) {
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_TYPE, FlurryParams.CAREER_LEVEL, FlurryParams.MAX_CAR_LEVEL);
        params.put("tickets", "" + App.get(CustomTournamentManager.class).getTicketCount());
        params.put("N", "" + stage_number);
        sendFlurryEvent("Xmas13 _first_stage_start_" + getTournirTypeName(challenge_type), params);
        AMERICAN_FIRST_TICKET_SPENT_AFTER_PURCHACE(challenge_type, "Enter", 0);
    }

    /**
     * Always sends the ticket-spent event. If tickets were bought since the last spend, it also
     * clears the flag, saves the cleared flag before sending, and sends the first-spent event.
     */
    public void AMERICAN_FIRST_TICKET_SPENT_AFTER_PURCHACE(int challenge_type, String reason, int stage) {
        AMERICAN_TICKET_SPENT(challenge_type, reason, stage);
        if (needCheckTicketSpent) {
            needCheckTicketSpent = false;
            saveFlurryChecks();
            HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_TYPE, FlurryParams.CAREER_LEVEL, FlurryParams.MAX_CAR_LEVEL);
            // The reason combines type label, reason and stage; e.g. type 0, "replay", stage 2
            // gives "LEVEL_3_replay_stage2".
            params.put("reason", getTournirTypeName(challenge_type) + "_" + reason + "_stage" + stage);
            params.put("challenge_type", "" + getTournirTypeName(challenge_type));
            sendFlurryEvent("Xmas13_first_tickets_spent_after_purchace", params);
        }
    }

    /**
     * The caller's screen name goes out as the reason; the type is a parameter, not part of the
     * event name.
     */
    public void AMERICAN_NO_TICKETS_GET_MORE_CLICKED(int challenge_type, String scrreen) {
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_TYPE, FlurryParams.CAREER_LEVEL, FlurryParams.MAX_CAR_LEVEL);
        params.put("reason", "" + scrreen);
        params.put("challenge_type", "" + getTournirTypeName(challenge_type));
        sendFlurryEvent("Xmas13_clicked_get_more_tickets", params);
    }

    /**
     * Unlike the click event, the type label is also appended to the event name.
     */
    public void AMERICAN_NO_TICKETS_TO_PLAY(int challenge_type, String scrreen) {
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_TYPE, FlurryParams.CAREER_LEVEL, FlurryParams.MAX_CAR_LEVEL);
        params.put("reason", "" + scrreen);
        params.put("challenge_type", "" + getTournirTypeName(challenge_type));
        sendFlurryEvent("Xmas13_no_tickets_to_play_" + getTournirTypeName(challenge_type), params);
    }

    public void AMERICAN_PRIZE_CAR_BOUGHT() {
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_TYPE, FlurryParams.CAREER_LEVEL, FlurryParams.MAX_CAR_LEVEL);
        sendFlurryEvent("Xmas13_prize_car_bought", params);
    }

    /**
     * Reports the replay number, stage and remaining tickets, then counts the replay as a ticket
     * spend with reason "replay".
     */
    public void AMERICAN_RACE_REPLAY(int challenge_type, int stage, int replay_number) {
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_TYPE, FlurryParams.CAREER_LEVEL, FlurryParams.MAX_CAR_LEVEL);
        params.put("replay_n", "" + replay_number);
        params.put("stage", "" + stage);
        params.put("tickets", "" + App.get(CustomTournamentManager.class).getTicketCount());
        sendFlurryEvent("Xmas13_replay_" + getTournirTypeName(challenge_type), params);
        AMERICAN_FIRST_TICKET_SPENT_AFTER_PURCHACE(challenge_type, "replay", stage);
    }

    /**
     * Reports a stage race start with the ticket count and the caller's stage counter.
     */
    public void AMERICAN_RACE_STARTED(int challenge_type, int stage, int stage_count_start) {
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_TYPE, FlurryParams.CAREER_LEVEL, FlurryParams.MAX_CAR_LEVEL);
        params.put("tickets", "" + App.get(CustomTournamentManager.class).getTicketCount());
        params.put("stage_count_start", "" + stage_count_start);
        params.put("stage", "" + stage);
        sendFlurryEvent("Xmas13_race_start_" + getTournirTypeName(challenge_type), params);
    }

    /**
     * The event name ends with the type label and "_WIN" or "_LOSE", e.g. type 2 lost ends in
     * "LEVEL_5_LOSE".
     */
    public void AMERICAN_RACE_WON_LOST(int challenge_type, int stage, int stage_count_finish, boolean isWon, String carName) {
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_TYPE, FlurryParams.CAREER_LEVEL, FlurryParams.MAX_CAR_LEVEL);
        params.put("stage_count_finish", "" + stage_count_finish);
        params.put("stage", "" + stage);
        params.put("carName", "" + carName);
        sendFlurryEvent("Xmas13_race_over_" + getTournirTypeName(challenge_type) + (isWon ? "_WIN" : "_LOSE"), params);
    }

    public void AMERICAN_REPLAY_POPUP_DENY(int challenge_type) {

    }

    public void AMERICAN_TICKET_SPENT(int challenge_type, String reason, int stage) {
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_TYPE, FlurryParams.CAREER_LEVEL, FlurryParams.MAX_CAR_LEVEL);
        params.put("reason", getTournirTypeName(challenge_type) + "_" + reason + "_stage" + stage);
        params.put("challenge_type", "" + getTournirTypeName(challenge_type));
        sendFlurryEvent("Xmas13_tickets spent", params);
    }

    /**
     * Arms needCheckTicketSpent and saves it, so the next spend reported through
     * AMERICAN_FIRST_TICKET_SPENT_AFTER_PURCHACE also sends the first-spent event, even after a
     * restart.
     */
    public void AMERICAN_TICKETS_BOUGHT() {
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_TYPE, FlurryParams.CAREER_LEVEL, FlurryParams.MAX_CAR_LEVEL);
        params.put("tickets", "" + App.get(CustomTournamentManager.class).getTicketCount());
        sendFlurryEvent("Xmas13_IAP_complete_tickets", params);
        needCheckTicketSpent = true;
        saveFlurryChecks();
    }

    /**
     * Counts visits in a row that end without a purchase and reports each one; any purchase resets
     * the run to 0. State is saved on both paths.
     */
    public void backFromCarShop(boolean isAnyCarBought, int carLevelClicked, String testDriveCarName) {
        if (!isAnyCarBought) {
            visitShopNoBuyCount++;
            OUT_OF_SHOP_NO_BUY(carLevelClicked, testDriveCarName);
        } else {
            visitShopNoBuyCount = 0;
        }
        saveFlurryChecks();
    }

    /**
     * Any exception while filling the parameters or sending is printed and swallowed, so the
     * caller continues.
     */
    public void BOOSTER_BOUGHT() {
        try {
            HashMap<String, String> params = getFlurryEventParams(FlurryParams.CAREER_LEVEL, FlurryParams.PLAYER_CASH_RANGE, FlurryParams.PLAYER_RESPECT_POINTS_RANGE);
            sendFlurryEvent("Booster_bought", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parameters as BOOSTER_BOUGHT; exceptions are printed and swallowed.
     */
    public void BOOSTER_CLICK() {
        try {
            HashMap<String, String> params = getFlurryEventParams(FlurryParams.CAREER_LEVEL, FlurryParams.PLAYER_CASH_RANGE, FlurryParams.PLAYER_RESPECT_POINTS_RANGE);
            sendFlurryEvent("Booster_click", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent from RACE_FINISHED for the first counted race after a general booster purchase.
     * firstRaceChecked is set back to true even if sending fails, so it fires at most once per
     * booster purchase.
     */
    private void BOOSTER_FIRST_RACE_WITH(String raceType, boolean isRaceWon) {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("race_type", raceType);
            params.put("isRaceWon", "" + isRaceWon);
            sendFlurryEvent("Booster_first_race_with", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        firstRaceChecked = true;
    }

    /**
     * After the general purchase event, a car that AchievementApi reports as American also
     * produces a second event carrying only the type. The purchase then resolves a pending
     * first-buy-after-purchase, with the car level as its type.
     */
    public void CAR_BUY(String type, int carLevel, String carName) {
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_CASH_RANGE, FlurryParams.PLAYER_RESPECT_POINTS_RANGE, FlurryParams.CAR_COUNT, FlurryParams.CAREER_LEVEL, FlurryParams.CAREER_LEVEL_UNLOCKED, FlurryParams.MAX_CAR_LEVEL);
        params.put("Type", "" + type);
        sendFlurryEvent("car_purchased", params);
        if (App.get(AchievementApi.class).isAmericanCar(carName)) {
            HashMap<String, String> params2 = new HashMap<String, String>();
            params2.put("Type", "" + type);
            sendFlurryEvent("car_purchased_america", params2);
        }
        FIRST_ITEM_BOUGHT_AFTER_PURCHASE("car", carLevel);
    }

    /**
     * Measures how close the car is to full upgrade by dividing its total price by that of a copy
     * with all six upgrade slots set to 6. Example: 3000 of 10000 is 30%, giving "0-33%"; 3000 of
     * 9000 is 33.3%, giving "34-66%"; 7000 of 10000 gives "67-99%". The event name ends with the
     * car's stock level.
     */
    public void CAR_UPGRADE(Car car) {
        if (getVersionSumm(versionFirstLaunched) < getVersionSumm(monitizationVersion)) return;
        Car carUpgraded = car.copy();
        for (int ii = 0; ii < 6; ii++)
            carUpgraded.setUpgrade(ii, 6);
        carUpgraded.applyUpgrades();
        System.out.println("CAR     " + car.getDescription() + "   lvl:" + (car.getCarLevel() + 1) + "-" + (carUpgraded.getCarLevel() + 1));
        float current = car.getCarTotalPrice();
        float max = carUpgraded.getCarTotalPrice();

        float totalPresent = current / max * 100;
        String ran = "0-33%";
        if (totalPresent <= 33) ran = "0-33%";
        else if (totalPresent <= 66) ran = "34-66%";
        else if (totalPresent <= 99) ran = "67-99%";
        else if (totalPresent > 99) ran = "100%";


        // Only the cash range accompanies the upgrade progress.
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_CASH_RANGE);
        params.put("upgrade_progress", "" + ran);
        sendFlurryEvent("car_upgrade_" + car.getStockCarLevel(), params);
    }

    /**
     * The stage is sent as "level_stage", e.g. "3_2". MAX_CAR_LEVEL listed twice just rewrites the
     * same "Level" key.
     */
    public void CAREER_STAGE_FINISHED(int lvl, int stage) {
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_CASH_RANGE, FlurryParams.PLAYER_RESPECT_POINTS_RANGE, FlurryParams.CAR_COUNT, FlurryParams.MAX_CAR_LEVEL, FlurryParams.CAREER_LEVEL, FlurryParams.CAREER_LEVEL_UNLOCKED, FlurryParams.MAX_CAR_LEVEL, FlurryParams.DAYS_PLAYED, FlurryParams.MAXCAR_CAREERMAXLEVEL);
        params.put("level_stage", "" + lvl + "_" + stage);
        sendFlurryEvent("Career_Stage_Passed", params);
    }

    /**
     * buyRpClickCount is raised in memory only and reaches the file with the next save; the
     * caller's string becomes the event-name suffix.
     */
    public void CLICK_TO_BUY_RP(String string) {
        if (getVersionSumm(versionFirstLaunched) < getVersionSumm(monitizationVersion)) return;
        buyRpClickCount++;
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.MAX_CAR_LEVEL);
        sendFlurryEvent("click_to_buy_RP_" + string, params);
    }

    /**
     * Runs at most once: the flag is set after sending, and PURCHASE_COMPLETE saves it at its end.
     * When a Quantcast client is registered, it also sets the label "firstpurchase." plus the SKU.
     */
    private void FIRST_IAP_COMPLEATE(String sku) {
        if (isFirstIapCompleate) return;

        QuantcastClientApi quantcast = App.get(QuantcastClientApi.class);
        if (quantcast != null) {
            quantcast.setAppLabels("firstpurchase." + sku);
        }

        HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_CASH_RANGE, FlurryParams.PLAYER_RESPECT_POINTS_RANGE, FlurryParams.CAR_COUNT, FlurryParams.MAX_CAR_LEVEL, FlurryParams.CAREER_LEVEL, FlurryParams.CAREER_LEVEL_UNLOCKED, FlurryParams.MAX_CAR_LEVEL, FlurryParams.DAYS_PLAYED, FlurryParams.MAXCAR_CAREERMAXLEVEL);
        params.put("Item", sku);
        sendFlurryEvent("First_IAP_Complete", params);
        isFirstIapCompleate = true;
    }

    /**
     * Does nothing unless a respect-point purchase armed isWaitingNewBUY. Otherwise it reports the
     * item kind and its type number, then disarms the flag and saves.
     */
    public void FIRST_ITEM_BOUGHT_AFTER_PURCHASE(String what, int type) {
        if (isWaitingNewBUY) {
            HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_CASH_RANGE, FlurryParams.PLAYER_RESPECT_POINTS_RANGE, FlurryParams.CAR_COUNT, FlurryParams.CAREER_LEVEL, FlurryParams.CAREER_LEVEL_UNLOCKED, FlurryParams.MAX_CAR_LEVEL);
            params.put("item", "" + what);
            params.put("Type", "" + type);
            sendFlurryEvent("first_buy_after_purchase", params);
            isWaitingNewBUY = false;
            saveFlurryChecks();
        }
    }

    /**
     * Proceeds only while timeFirstLaunched is still -1 and no earlier notice started the work.
     * The runnable assigns an A/B payment option if none is stored, records the first-launch time
     * and app version, reports the platform and saves.
     */
    public void gameFirstTimeLaunched() {
        if (timeFirstLaunched == -1 && !isGameFirstLaunched) {
            isGameFirstLaunched = true;
            App.run(new Runnable() {

                @Override
                public void run() {
                    // Option value 0 means unassigned. A random number 0-99 below 34 picks option
                    // 2, about 34% of players; otherwise option 1. The choice is written to the
                    // preferences file so later launches keep it.
                    if (App.get(Options.class).getIntOption("PAYMENT_OPTION", 0) == 0) {
                        Random r = new Random(System.currentTimeMillis());
                        HashMap<String, String> params = getFlurryEventParams(FlurryParams.CAREER_LEVEL);
                        int i = r.nextInt(100);
                        System.out.println("PAYMENT_OPTION rand: " + i);
                        if (i < 34) {
                            App.get(Options.class).setIntOption("PAYMENT_OPTION", 2);
                            sendFlurryEvent("AB_pack_player_verB", params);
                        } else {
                            App.get(Options.class).setIntOption("PAYMENT_OPTION", 1);
                            sendFlurryEvent("AB_pack_player_verA", params);
                        }
                        App.get(Options.class).savePreferencesToFile();
                    }

                    System.out.println("FIRST TIME LAUNCHED");
                    // Recording the time and version here is what opens the version gates for
                    // later events, provided this version sums at or above the threshold.
                    timeFirstLaunched = System.currentTimeMillis();
                    versionFirstLaunched = MainMenu.instance.getAppVersion();
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("ptform_type", App.get(PlatformConfigurator.class).getCurrentPlatform().toString());
                    sendFlurryEvent("ptform_type", params);
                    System.out.println("FLURRY SENDED PLATFORM " + App.get(PlatformConfigurator.class).getCurrentPlatform().toString());
                    saveFlurryChecks();
                }
            });
        }
    }

    /**
     * Builds a fresh map by applying setParam for each requested field in order. A key written
     * twice keeps the last value, and an empty argument list gives an empty map.
     */
    public HashMap<String, String> getFlurryEventParams(FlurryParams... params) {
        HashMap<String, String> requestedParams = new HashMap<String, String>();
        for (FlurryParams param : params) {
            setParam(requestedParams, param);
        }
        return requestedParams;
    }

    public int getMaxCarLevel() {
        return maxCarLevel;
    }

    /**
     * Share in percent, truncated: 7 of 20 gives 35, 1 of 3 gives 33. A type never counted returns
     * 0 before dividing. A stored zero with a zero total divides to NaN, which the int cast turns
     * into 0.
     */
    private int getRaceTypePercent(String type, int playerRatioRaceCount) {
        Integer i = race_mode_statistics.get(type);
        if (i == null) return 0;
        return (int) (((float) i / playerRatioRaceCount) * 100);
    }

    /**
     * Same calculation as getRaceTypePercent on one level bucket; a missing bucket or type gives
     * 0.
     */
    private int getRaceTypePercentPerLvl(int lvl, String type, int playerRatioRaceCount) {
        HashMap<String, Integer> race_mode_statistics_lvl = race_mode_statistics_per_lvl.get(lvl);
        if (race_mode_statistics_lvl == null) return 0;
        Integer i = race_mode_statistics_lvl.get(type);
        if (i == null) return 0;
        return (int) (((float) i / playerRatioRaceCount) * 100);
    }

    /**
     * Sums every count in the bucket, including types outside racemods; a missing bucket gives 0.
     */
    private int getStatisticPerLvlRaceCount(int lvl) {
        HashMap<String, Integer> race_mode_statistics_lvl = race_mode_statistics_per_lvl.get(lvl);
        if (race_mode_statistics_lvl == null) return 0;
        int out = 0;
        for (Integer i : race_mode_statistics_lvl.values()) {
            out += i;
        }
        return out;
    }

    /**
     * Total of all counted races of every type; the share calculations divide by it.
     */
    private int getStatisticRaceCount() {
        int out = 0;
        for (Integer i : race_mode_statistics.values()) {
            out += i;
        }
        return out;
    }

    /**
     * Packs a dotted version into one comparable int, giving each part two decimal digits below
     * the one before. "1.6.10" gives 100000000 + 6000000 + 100000 = 106100000, and "1.6.2" gives
     * 106020000, so 1.6.10 compares higher. After five parts the place value reaches 0, so further
     * parts add nothing. Parts are not bounded, so "1.6.100" sums the same as "1.7.0". A null
     * version returns 0 from the catch.
     */
    int getVersionSumm(String version) {
        int sum = 0;
        String[] arr;
        try {
            arr = version.split("\\.");
        } catch (Exception e) {
            return 0;
        }
        int len = arr.length;
        int placeValue = 100000000;
        for (int i = 0; i < len; i++) {
            try {
                sum += Integer.parseInt(arr[i]) * placeValue;
            } catch (Exception e) {
                // keep the sum of the parts parsed so far
                break;
            }
            placeValue /= 100;
        }
        return sum;
    }

    /**
     * Counts the hint, saves, then reports the count with the overall win ratio and this race's
     * result. The ratio is a float string, e.g. 12 wins of 20 races gives "0.6"; with no races it
     * is "NaN".
     */
    public void HINT_CLICKED(boolean isRaceWon) {
        if (getVersionSumm(versionFirstLaunched) < getVersionSumm(monitizationVersion)) return;
        hintCount++;
        saveFlurryChecks();
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_CASH_RANGE, FlurryParams.CAR_COUNT, FlurryParams.PLAYER_RESPECT_POINTS_RANGE, FlurryParams.CAREER_LEVEL);
        params.put("hintCount", "" + hintCount);
        PlayerStatistic playerStatistic = App.get(PlayerDataHolder.class).getPlayerStatistic();
        params.put("win_lose", "" + (float) playerStatistic.wonRaces / (float) playerStatistic.totalRaces);
        params.put("race_result", "" + isRaceWon);
        sendFlurryEvent("Hint_clicked", params);
    }

    /**
     * Reports only the second and third purchase, chosen by AMOUNT_OF_BUYS, which
     * PURCHASE_COMPLETE has already raised; a count of 1 passes the checks but sends nothing.
     * "time" is whole days since first launch, e.g. 3.5 days gives 3.
     */
    public void IAP_SECOND_COMPLEATE(String sku) {
        if (getVersionSumm(versionFirstLaunched) < getVersionSumm(monitizationVersion)) return;
        if (AMOUNT_OF_BUYS > 3) return;
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_CASH_RANGE, FlurryParams.CAR_COUNT, FlurryParams.PLAYER_RESPECT_POINTS_RANGE, FlurryParams.CAREER_LEVEL);
        params.put("item", "" + sku);
        params.put("time", "" + (System.currentTimeMillis() - timeFirstLaunched) / (1000 * 60 * 60 * 24));
        if (AMOUNT_OF_BUYS == 2) sendFlurryEvent("IAP_second_complete", params);
        else if (AMOUNT_OF_BUYS == 3) sendFlurryEvent("IAP_third_complete", params);
    }

    /**
     * Replaces both statistics maps with empty ones, so loaded counts start from nothing instead
     * of merging into the old ones.
     */
    private void initRaceStatistics() {
        race_mode_statistics = new HashMap<String, Integer>();
        race_mode_statistics_per_lvl = new HashMap<Integer, HashMap<String, Integer>>();
    }

    /**
     * The platform picks between two event names; the parameters are the same.
     */
    public void ITEM_BOUGHT_FORTUMO(String price, String currency, String SKU) {
        final HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_TYPE, FlurryParams.CAREER_LEVEL, FlurryParams.MAX_CAR_LEVEL);
        params.put("price", "" + price);
        params.put("currency", currency);
        params.put("item", SKU);
        if (App.get(PlatformConfigurator.class).isCurrentPlatform(PlatformConfigurator.Platforms.ORANGE_SPAIN)) {
            sendFlurryEvent("item_bought_fortumo_orange_spain", params);
        } else {
            sendFlurryEvent("item_bought_fortumo", params);
        }
    }

    /**
     * Restores state from the given stream with the same reader setup uses.
     */
    @Override
    public void load(SerializeDataInput input) {
        loadFlurryChecks(input);
    }

    /**
     * Reads the whole saved file into memory, sized by available(), and decodes it. A missing or
     * unreadable file is ignored, leaving the defaults. A new session is then counted and saved,
     * and load-done notices from both player-data sources are subscribed to.
     */
    @Override
    public void setup() {
        try {
            final FileInputStream fis = App.get(FileStreamProvider.class).openFileInput(fileName);
            byte data[];
            try {
                data = new byte[fis.available()];
                fis.read(data);
            } finally {
                IOHelper.safeClose(fis);
            }

            final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            loadFlurryChecks(dis);
            IOHelper.safeClose(dis);
        } catch (Exception e) {
        }
        newSession();

        consumeEventsFor(PlayerDataApi.class, PlayerDataHolder.class);
    }

    /**
     * Either load-done notice can start the first-launch work; the guard in gameFirstTimeLaunched
     * keeps it to one run.
     */
    @Override
    public void consumeNotice(Notice notice) {
        super.consumeNotice(notice);
        if (notice.is(PlayerDataApi.EVENT_LOAD_FILE_DONE, false, Notice.ICheck.EQUALS, 0)) gameFirstTimeLaunched();
        if (notice.is(PlayerDataHolder.EVENT_LOAD_FILE_DONE, false, Notice.ICheck.EQUALS, 0)) gameFirstTimeLaunched();

    }

    /**
     * Reads fields in exactly the order saveFlurryChecks writes them. Each map is stored as a
     * count followed by key/value pairs, and the per-level map nests a second count per level. If
     * the data ends early, the IOException is printed and fields not yet read keep their previous
     * values. loseRowCounts is not emptied first, so loaded entries are put over what it already
     * holds.
     */
    private void loadFlurryChecks(DataInputStream inputStream) {
        try {
            RP_BUY_SUMM = inputStream.readInt();
            AMOUNT_OF_BUYS = inputStream.readInt();
            isFirstIapCompleate = inputStream.readBoolean();
            isWaitingNewBUY = inputStream.readBoolean();
            timeFirstLaunched = inputStream.readLong();
            versionFirstLaunched  = inputStream.readUTF();
            initRaceStatistics();
            int size = inputStream.readInt();
            for (int i = 0; i < size; i++) {
                String key = inputStream.readUTF();
                int value = inputStream.readInt();
                race_mode_statistics.put(key, value);
            }
            maxCarLevel = inputStream.readInt();
            race_count_after_lvl_10 = inputStream.readInt();
            isPlayerStatisticLvl10Sended = inputStream.readBoolean();
            size = inputStream.readInt();
            for (int i = 0; i < size; i++) {
                int key = inputStream.readInt();
                HashMap<String, Integer> value = new HashMap<String, Integer>();
                int lsize = inputStream.readInt();
                for (int ii = 0; ii < lsize; ii++) {
                    value.put(inputStream.readUTF(), inputStream.readInt());
                }
                race_mode_statistics_per_lvl.put(key, value);
            }
            sessionCount = inputStream.readInt();
            visitShopNoBuyCount = inputStream.readInt();
            maxCarStockLevel = inputStream.readInt();
            buyRpClickCount = inputStream.readInt();
            hintCount = inputStream.readInt();
            size = inputStream.readInt();
            for (int i = 0; i < size; i++) {
                String key = inputStream.readUTF();
                int value = inputStream.readInt();
                loseRowCounts.put(key, value);
            }
            firstRaceChecked = inputStream.readBoolean();
            isSPFirstTimeClosed = inputStream.readBoolean();
            isSPFirstTimeAfterChecked = inputStream.readBoolean();
            needCheckTicketSpent = inputStream.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from setup on each start; the count accompanies the not-enough-resource events.
     */
    public void newSession() {
        sessionCount++;
        saveFlurryChecks();
    }

    /**
     * Reports the item that triggered the not-enough-cash popup with the session count.
     */
    public void NOT_ENOUGHT_MONEY(String string) {
        if (getVersionSumm(versionFirstLaunched) < getVersionSumm(monitizationVersion)) return;
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.MAX_CAR_LEVEL);
        params.put("item", "" + string);
        params.put("session_count", "" + sessionCount);
        sendFlurryEvent("Shown_pop_up_not_enough_cash", params);
    }

    /**
     * Routes credit and respect shortages to their events; any other resource is ignored.
     */
    public void notEnough(Resource resource, String place) {
        switch (resource) {
            case Credits:
                NOT_ENOUGHT_MONEY(place);
                break;
            case Respect:
                NOT_ENOUGHT_RP(place);
                break;
            default:
                break;
        }
    }

    /**
     * Same shape as NOT_ENOUGHT_MONEY, sent under the respect-points popup name.
     */
    public void NOT_ENOUGHT_RP(String place) {
        if (getVersionSumm(versionFirstLaunched) < getVersionSumm(monitizationVersion)) return;
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.MAX_CAR_LEVEL);
        params.put("item", "" + place);
        params.put("session_count", "" + sessionCount);
        sendFlurryEvent("Shown_pop_up_not_enough_rp", params);
    }

    /**
     * Same shape as NOT_ENOUGHT_MONEY, sent under the chips popup name.
     */
    public void NOT_ENOUGH_VIP_CHIPS(String string) {
        if (getVersionSumm(versionFirstLaunched) < getVersionSumm(monitizationVersion)) return;
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.MAX_CAR_LEVEL);
        params.put("item", "" + string);
        params.put("session_count", "" + sessionCount);
        sendFlurryEvent("Shown_pop_up_not_enough_chips", params);
    }

    /**
     * Reports a completed offer with the respect points the caller passes.
     */
    public void OFFER_COMPLEATE(int i) {
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_CASH_RANGE, FlurryParams.PLAYER_RESPECT_POINTS_RANGE, FlurryParams.CAR_COUNT, FlurryParams.MAX_CAR_LEVEL, FlurryParams.CAREER_LEVEL, FlurryParams.CAREER_LEVEL_UNLOCKED, FlurryParams.MAX_CAR_LEVEL, FlurryParams.DAYS_PLAYED);
        params.put("rp", "" + i);
        sendFlurryEvent("offer_complete", params);
    }

    /**
     * Reports a dealer visit without purchase, with the highest stock level seen, the caller's
     * clicked level and whether a test drive happened. A null car name becomes the text "null",
     * with testDrive "false".
     */
    public void OUT_OF_SHOP_NO_BUY(int carLevelClicked, String testDriveCarName) {
        if (getVersionSumm(versionFirstLaunched) < getVersionSumm(monitizationVersion)) return;
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_CASH_RANGE, FlurryParams.MAX_CAR_LEVEL);
        params.put("maxCarStockLevel", "" + maxCarStockLevel);
        params.put("clics", "" + carLevelClicked);
        params.put("testDrive", "" + (testDriveCarName != null));
        params.put("testDriveCarName", "" + testDriveCarName);
        sendFlurryEvent("visit_cardealer_no_buy", params);
    }

    /**
     * Reports paint details, then resolves a pending first-buy-after-purchase with the paint type.
     */
    public void PAINT_BUY(int type, int carLevel, boolean isWheelsPainted, boolean isBodyPainted) {
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.CAREER_LEVEL, FlurryParams.CAREER_LEVEL_UNLOCKED, FlurryParams.MAX_CAR_LEVEL);
        params.put("Type", "" + type);
        params.put("carLevel", "" + carLevel);
        params.put("isWheelsPainted", "" + isWheelsPainted);
        params.put("isBodyPainted", "" + isBodyPainted);
        sendFlurryEvent("paint_bought", params);
        FIRST_ITEM_BOUGHT_AFTER_PURCHASE("paint", type);
    }

    /**
     * Sends an event named after the current maxCarLevel, e.g. got_lvl_5, with whole days since
     * first launch and whether any purchase was made. Exceptions are printed and swallowed.
     */
    public void PLAYER_GOT_LEVEL() {
        try {
            if (getVersionSumm(versionFirstLaunched) < getVersionSumm(monitizationVersion)) return;
            HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_TYPE, FlurryParams.CAR_COUNT, FlurryParams.MAX_CAREER_LVL_STAGE);
            params.put("time", "" + (System.currentTimeMillis() - timeFirstLaunched) / (1000 * 60 * 60 * 24));
            params.put("payed", "" + (AMOUNT_OF_BUYS > 0));
            sendFlurryEvent("got_lvl_" + maxCarLevel, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-SKU purchase event. When a Quantcast client is registered, it also sets the label
     * "purchaser." plus the SKU.
     */
    private void PURCHASE_COMPLEATE_SKU(String sku) {
        QuantcastClientApi quantcast = App.get(QuantcastClientApi.class);
        if (quantcast != null) {
            quantcast.setAppLabels("purchaser." + sku);
        }
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_CASH_RANGE, FlurryParams.PLAYER_RESPECT_POINTS_RANGE, FlurryParams.CAR_COUNT, FlurryParams.MAX_CAR_LEVEL, FlurryParams.CAREER_LEVEL, FlurryParams.CAREER_LEVEL_UNLOCKED, FlurryParams.MAX_CAR_LEVEL, FlurryParams.DAYS_PLAYED, FlurryParams.MAXCAR_CAREERMAXLEVEL);
        sendFlurryEvent("IAP_complete_" + sku, params);
    }

    /**
     * Order matters. The counter is raised first so the second/third-purchase check sees this
     * purchase, and TOTAL_BUYS runs before this purchase's respect points are added to
     * RP_BUY_SUMM. A purchase granting respect points arms the first-buy-after wait. The general
     * booster clears firstRaceChecked so the next counted race is reported. Everything is saved at
     * the end, including the first-purchase flag.
     */
    public void PURCHASE_COMPLETE(String sku) {

        AMOUNT_OF_BUYS++;
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.CAREER_LEVEL, FlurryParams.CAREER_LEVEL_UNLOCKED, FlurryParams.MAX_CAR_LEVEL, FlurryParams.DAYS_PLAYED, FlurryParams.MAXCAR_CAREERMAXLEVEL);
        params.put("Item", sku);
        sendFlurryEvent("IAP_complete", params);
        FIRST_IAP_COMPLEATE(sku);
        IAP_SECOND_COMPLEATE(sku);
        PURCHASE_COMPLEATE_SKU(sku);
        TOTAL_BUYS(sku);
        ShopStaticData.ResourceSkuValue resource = ShopStaticData.SKUS.findSKU(sku).getResource();
        if (resource != null && resource.getResource() == Resource.Respect) {
            int i = resource.getTotalAmount();
            RP_BUY_SUMM += i;
            if (i > 0)
                isWaitingNewBUY = true;
        }

        if (ShopStaticData.SKUS.findSKU(sku) == ShopStaticData.SKUS.BOOSTER_GENERAL) {
            System.out.println("FlurryEventManager: BOOSTER_GENERAL Bought");
            firstRaceChecked = false;
        }
        saveFlurryChecks();
    }

    /**
     * Tracks losing streaks per race type, skipping tutorial, test and pro races. A win only
     * resets the streak to 0 in memory. A loss increments it (the first loss gives 1, three in a
     * row give 3), saves, and sends the streak under a key naming the type.
     */
    public void RACE_FINISH_LOSE(String raceType, boolean isRaceWon) {
        if (getVersionSumm(versionFirstLaunched) < getVersionSumm(monitizationVersion)) return;
        if (raceType.equals("tutorial")) return;
        if (raceType.equals("testRace")) return;
        if (raceType.equals("proRace")) return;

        if (isRaceWon)
            loseRowCounts.put(raceType, 0);
        else {
            int losecount = 0;
            if (loseRowCounts.containsKey(raceType)) {
                losecount = loseRowCounts.get(raceType) + 1;
                loseRowCounts.put(raceType, losecount);
            } else
                loseRowCounts.put(raceType, losecount = 1);

            saveFlurryChecks();
            HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_CASH_RANGE);
            params.put("count_in_a_row_" + raceType, "" + losecount);
            sendFlurryEvent("race_finish_lose", params);
        }
    }

    /**
     * Sends "race_over_" plus the race type for every race, tutorials included, and returns for
     * tutorials before any counting. Other races feed the level-9 counter, the type's total and
     * its bucket under the current maxCarLevel, report a pending booster first race, and save. Any
     * exception is swallowed silently, so a failure part way leaves the later steps undone.
     */
    public void RACE_FINISHED(String raceType, boolean isRaceWon, int finishPlace, int mode, int carLevel, int stake, int raceLevel) {
        // Goes through the instance registered in App rather than calling this object directly.
        App.get(FlurryEventManager.class).RACE_FINISH_LOSE(raceType, isRaceWon);

        try {

            final HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_CASH_RANGE, FlurryParams.PLAYER_RESPECT_POINTS_RANGE, FlurryParams.CAREER_LEVEL, FlurryParams.MAX_CAR_LEVEL, FlurryParams.MAXCAR_CAREERMAXLEVEL);
            params.put("Type", "" + mode);
            params.put("carLevel", "" + carLevel);
            params.put("isRaceWon", "" + isRaceWon);
            params.put("distance", finishPlace + "");

            // A bet race counts as a respect-point spend for the starter-pack first-buy-after
            // check (type "RP") and also sends a per-car-level bet event. Stake 1 is "mid", 2 is
            // "max" and any other value "min". For race level 3 and a win, stakes reads "3RP_WON".
            if (raceType.equals("betandrace")) {
                App.get(FlurryEventManager.class).SP_FIRST_BUY_AFTER(0, 1);

                String stakesDescr = "min";
                if (stake == 1) stakesDescr = "mid";
                else if (stake == 2) stakesDescr = "max";
                params.put("stake", stakesDescr);
                final HashMap<String, String> params1 = getFlurryEventParams(FlurryParams.PLAYER_CASH_RANGE, FlurryParams.PLAYER_RESPECT_POINTS_RANGE, FlurryParams.CAREER_LEVEL, FlurryParams.MAX_CAR_LEVEL, FlurryParams.MAXCAR_CAREERMAXLEVEL);
                params1.put("stakes", isRaceWon ? "" + raceLevel + "RP_WON" : "" + raceLevel + "RP_LOST");
                sendFlurryEvent("bet_lvl_" + carLevel, params1);

            }
            sendFlurryEvent("race_over_" + raceType, params);
            if (raceType.equals("tutorial")) return;
            // Only races while maxCarLevel is exactly 9 count. From the 501st such race the
            // statistics event is requested, and its own flag stops repeats.
            if (maxCarLevel == 9) {
                race_count_after_lvl_10++;
                if (race_count_after_lvl_10 > 500) { // collect 500 records
                    SEND_PLAYER_RACE_STATISTICS_LVL_10();
                }
            }
            Integer rct = race_mode_statistics.get(raceType);
            if (rct == null) {
                race_mode_statistics.put(raceType, 1);
            } else {
                race_mode_statistics.put(raceType, rct + 1);
            }
            // The first race at a level creates that level's bucket with a count of 1.
            HashMap<String, Integer> race_mode_statistics_lvl = race_mode_statistics_per_lvl.get(maxCarLevel);
            if (race_mode_statistics_lvl == null) {
                HashMap<String, Integer> race_mode_statistics_lvl_new = new HashMap<String, Integer>();
                race_mode_statistics_lvl_new.put(raceType, 1);
                race_mode_statistics_per_lvl.put(maxCarLevel, race_mode_statistics_lvl_new);
            } else {
                rct = race_mode_statistics_lvl.get(raceType);
                if (rct == null) {
                    race_mode_statistics_lvl.put(raceType, 1);
                } else {
                    race_mode_statistics_lvl.put(raceType, rct + 1);
                }

            }
            if (!firstRaceChecked) {
                BOOSTER_FIRST_RACE_WITH(raceType, isRaceWon);
            }
            saveFlurryChecks();
        } catch (Exception e) {
        }
    }

    /**
     * Writes the same layout as the private file to the given stream.
     */
    @Override
    public void save(SerializeDataOutput output) {
        saveFlurryChecks(output);
    }

    /**
     * Encodes the state into a memory buffer, then writes the bytes to the private file in one
     * call; exceptions are ignored.
     */
    private void saveFlurryChecks() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1024 * 2);
        DataOutputStream inputStream = new DataOutputStream(bos);
        try {
            saveFlurryChecks(inputStream);
            byte[] data = bos.toByteArray();
            IOHelper.safeClose(bos);

            FileOutputStream fos = App.get(FileStreamProvider.class).openFileOutput(fileName);
            try {
                fos.write(data);
            } finally {
                IOHelper.safeClose(fos);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes fields in the fixed order loadFlurryChecks reads, so a new field must be added at the
     * same position in both. Null map values are written as 0.
     */
    private void saveFlurryChecks(DataOutputStream inputStream) {
        try {
            inputStream.writeInt(RP_BUY_SUMM);
            inputStream.writeInt(AMOUNT_OF_BUYS);
            inputStream.writeBoolean(isFirstIapCompleate);
            inputStream.writeBoolean(isWaitingNewBUY);
            inputStream.writeLong(timeFirstLaunched);
            inputStream.writeUTF(versionFirstLaunched);
            inputStream.writeInt(race_mode_statistics.size());
            for (String skey : race_mode_statistics.keySet()) {
                Integer value = race_mode_statistics.get(skey);
                if (value == null) value = 0;
                inputStream.writeUTF(skey);
                inputStream.writeInt(value);
            }
            inputStream.writeInt(maxCarLevel);
            inputStream.writeInt(race_count_after_lvl_10);
            inputStream.writeBoolean(isPlayerStatisticLvl10Sended);
            inputStream.writeInt(race_mode_statistics_per_lvl.size());
            for (Integer key : race_mode_statistics_per_lvl.keySet()) {
                HashMap<String, Integer> lraces_mode = race_mode_statistics_per_lvl.get(key);
                inputStream.writeInt(key);
                inputStream.writeInt(lraces_mode.size());
                for (String skey : lraces_mode.keySet()) {
                    Integer value = lraces_mode.get(skey);
                    if (value == null) value = 0;
                    inputStream.writeUTF(skey);
                    inputStream.writeInt(value);
                }
            }
            inputStream.writeInt(sessionCount);
            inputStream.writeInt(visitShopNoBuyCount);
            inputStream.writeInt(maxCarStockLevel);
            inputStream.writeInt(buyRpClickCount);
            inputStream.writeInt(hintCount);
            inputStream.writeInt(loseRowCounts.size());
            for (String skey : loseRowCounts.keySet()) {
                Integer value = loseRowCounts.get(skey);
                if (value == null) value = 0;
                inputStream.writeUTF(skey);
                inputStream.writeInt(value);
            }
            inputStream.writeBoolean(firstRaceChecked);
            inputStream.writeBoolean(isSPFirstTimeClosed);
            inputStream.writeBoolean(isSPFirstTimeAfterChecked);
            inputStream.writeBoolean(needCheckTicketSpent);
        } catch (IOException e) {
        }
    }

    /**
     * Sends the overall race-type shares under an event numbered maxCarLevel + 1, e.g.
     * Statistics_By_Car_Level_6 at maxCarLevel 5. It needs a first-launch version of 1.6.2 or
     * later.
     */
    public void SEND_PLAYER_RACE_STATISTICS() {
        if (getVersionSumm(versionFirstLaunched) < getVersionSumm("1.6.2")) return;
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_RACING_STATS);
        sendFlurryEvent("Statistics_By_Car_Level_" + (maxCarLevel + 1), params);
    }

    /**
     * Needs a first-launch version of 1.6.4 or later. The event name uses maxCarLevel itself,
     * while the shares come from bucket maxCarLevel - 1.
     */
    public void SEND_PLAYER_RACE_STATISTICS_LVL() {
        if (getVersionSumm(versionFirstLaunched) < getVersionSumm("1.6.4")) return;
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_RACING_STATS_LVL);
        sendFlurryEvent("stats_carlvl_" + (maxCarLevel), params);
    }

    /**
     * Sent at most once; the flag is saved right after sending.
     */
    public void SEND_PLAYER_RACE_STATISTICS_LVL_10() {
        if (isPlayerStatisticLvl10Sended) return;
        if (getVersionSumm(versionFirstLaunched) < getVersionSumm("1.6.4")) return;
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_RACING_STATS_LVL_10);
        sendFlurryEvent("stats_carlvl_10", params);
        isPlayerStatisticLvl10Sended = true;
        saveFlurryChecks();
    }

    /**
     * Sends the classification from addplayer_racing_stats_type; needs a first-launch version of
     * 1.6.2 or later.
     */
    public void SEND_PLAYER_TYPE() {
        if (getVersionSumm(versionFirstLaunched) < getVersionSumm("1.6.2")) return;
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_TYPE);
        sendFlurryEvent("USER_TYPE", params);
    }

    /**
     * Event methods in this class send through here; logEvent calls FlurryApi directly.
     */
    public void sendFlurryEvent(String key, HashMap<String, String> flurryEventParams) {
        App.get(FlurryApi.class).onEvent(key, flurryEventParams);
    }

    /**
     * Counts the player's cars from PlayerDataHolder.
     */
    private void setCarCount(HashMap<String, String> params) {
        MainMenu.instance.getMainView();
        params.put("Cars", "" + App.get(PlayerDataHolder.class).getVar().getPlayerCars().size());
    }

    private void setCareerLevel(HashMap<String, String> params) {
        params.put("career_max_complete", "" + App.get(Career.class).getHighestCareerLevelComplete());
    }

    private void setCareerLevelUnlocked(HashMap<String, String> params) {
        params.put("career_max_unlock", "" + App.get(Career.class).getHighestCareerLevelUnlocked());
    }

    /**
     * Whole days since MainMenu's first launch time, e.g. 172800000 ms gives 2; "-1" when that
     * time is unset.
     */
    private void setDaysPlayed(HashMap<String, String> params) {
        if (MainMenu.getFirstLaunchTime() == -1) {
            params.put("days_payed", "-1");
        } else
            params.put("days_payed", "" + (System.currentTimeMillis() - MainMenu.getFirstLaunchTime()) / (1000 * 60 * 60 * 24));
    }


    /**
     * Highest completed career level and stage joined by an underscore, e.g. "3_2".
     */
    private void setMaxCareerLvl_MaxCareerStage(HashMap<String, String> params) {
        params.put("career_lvl_stage", "" + App.get(Career.class).getHighestCareerLevelComplete() + "_" + App.get(Career.class).getHighestStageComplete());
    }

    /**
     * Map filler: writes the stored maximum car level under "Level"; the public overload below is
     * the setter.
     */
    private void setMaxCarLevel(HashMap<String, String> params) {
        params.put("Level", "" + maxCarLevel);
    }

    /**
     * Raises the maximum car level. An equal or lower level changes only the stock maximum, which
     * then stays in memory until the next save. A rise crossing 4 or 7 requests the player type
     * once, even when both are crossed. A rise above 0 then requests the level event and both
     * statistics events after maxCarLevel holds the new value. Example: going from 2 to 5 requests
     * USER_TYPE, got_lvl_5, Statistics_By_Car_Level_6 and stats_carlvl_5 with bucket 4's shares,
     * each subject to its version gate.
     */
    public void setMaxCarLevel(int level, int stockLevel) {
        System.out.println("MAXIMUMLVL " + level);
        if (stockLevel > maxCarStockLevel)
            maxCarStockLevel = stockLevel;
        if (level > maxCarLevel) {
            if ((maxCarLevel < CAR_LEVEL_STATISTICS_DROP && level >= CAR_LEVEL_STATISTICS_DROP)
                    || (maxCarLevel < CAR_LEVEL_STATISTICS_DROP_7 && level >= CAR_LEVEL_STATISTICS_DROP_7)
            )
            {
                maxCarLevel = level;
                SEND_PLAYER_TYPE();
            }

            maxCarLevel = level;

            if (level > 0) {
                PLAYER_GOT_LEVEL();
                SEND_PLAYER_RACE_STATISTICS();
                SEND_PLAYER_RACE_STATISTICS_LVL();
            }

            saveFlurryChecks();
        }
    }

    /**
     * Car level and highest completed career level, e.g. "5_3".
     */
    private void setMaxCarLevel_MaxCareerLevel(HashMap<String, String> params) {
        params.put("Level_career", "" + maxCarLevel + "_" + App.get(Career.class).getHighestCareerLevelComplete());
    }

    /**
     * Each case writes its own keys. PLAYER_RACING_STATS, PLAYER_RACING_STATS_LVL and
     * PLAYER_RACING_STATS_LVL_10 share the race-type key names, so requesting several of them
     * together leaves the last one's values.
     */
    private void setParam(HashMap<String, String> params, FlurryParams flurryParam) {
        switch (flurryParam) {
            case CAR_COUNT:
                setCarCount(params);
                break;
            case MAX_CAR_LEVEL:
                setMaxCarLevel(params);
                break;
            case PLAYER_CASH_RANGE:
                setPlayerCashRange(params);
                break;
            case PLAYER_RESPECT_POINTS_RANGE:
                setPlayerRespectPointsRange(params);
                break;
            case CAREER_LEVEL:
                setCareerLevel(params);
                break;
            case CAREER_LEVEL_UNLOCKED:
                setCareerLevelUnlocked(params);
                break;
            case DAYS_PLAYED:
                setDaysPlayed(params);
                break;
            case MAXCAR_CAREERMAXLEVEL:
                setMaxCarLevel_MaxCareerLevel(params);
                break;
            case PLAYER_RACING_STATS:
                addplayer_racing_stats(params);
                break;
            case PLAYER_RACING_STATS_LVL:
                addplayer_racing_stats_lvl(params);
                break;
            case PLAYER_RACING_STATS_LVL_10:
                addplayer_racing_stats_lvl_10(params);
                break;
            case PLAYER_TYPE:
                addplayer_racing_stats_type(params);
                break;
            case MAX_CAREER_LVL_STAGE:
                setMaxCareerLvl_MaxCareerStage(params);
                break;

        }
    }

    /**
     * Reads the cash range from MainMenu.instance's main view and prefixes it with "$".
     */
    private void setPlayerCashRange(HashMap<String, String> params) {
        params.put("Cash", "$" + MainMenu.instance.getMainView().getPlayerCashRange());
    }

    /**
     * Reads the respect-point range from MainMenu.instance's main view.
     */
    private void setPlayerRespectPointsRange(HashMap<String, String> params) {
        params.put("RP", "" + MainMenu.instance.getMainView().getPlayerRespectPointsRange());
    }

    /**
     * Reports the purchase with the caller's time-since-banner text; exceptions are printed and
     * swallowed.
     */
    public void SP_BOUGHT(String timeSinceBanner) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("time passed", timeSinceBanner);
            sendFlurryEvent("Starter Pack bought", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped until SP_OFFER_ACTIVATION clears the flag, so it reports once per activation. Both
     * prices above 0 give "mixed", coins only "cash", respect only "RP", neither an empty string.
     * The flag is set only after sending succeeds and is not saved here; RACE_FINISHED saves
     * afterwards.
     */
    public void SP_FIRST_BUY_AFTER(int priceCoins, int priceRespect) {
        if (isSPFirstTimeAfterChecked) return;
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            String type = "";
            if (priceCoins > 0 && priceRespect > 0) {
                type = "mixed";
            } else if (priceCoins > 0) type = "cash";
            else if (priceRespect > 0) type = "RP";

            map.put("price type", type);
            sendFlurryEvent("Starter Pack first buy after", map);
            isSPFirstTimeAfterChecked = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Arms both starter-pack one-shot events before sending a parameterless event. The flags are
     * not saved here, so they are persisted by whatever saves next.
     */
    public void SP_OFFER_ACTIVATION() {
        isSPFirstTimeClosed = false;
        isSPFirstTimeAfterChecked = false;
        try {
            sendFlurryEvent("Starter Pack offer activation", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the close event every time; the first close after an activation also sends the
     * first-time event.
     */
    public void SP_POPUP_CLOSE(String type, String timeSinceBanner) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("way close", type);
            map.put("time passed", timeSinceBanner);
            sendFlurryEvent("Starter Pack pop-up close", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isSPFirstTimeClosed) {
            SP_POPUP_CLOSE_FIRST_TIME(type, timeSinceBanner);
        }
    }

    /**
     * The flag is set only after the send succeeds, so if sending throws, the next close tries the
     * first-time event again.
     */
    private void SP_POPUP_CLOSE_FIRST_TIME(String type, String timeSinceBanner) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("way close", type);
            map.put("time passed", timeSinceBanner);
            sendFlurryEvent("Starter Pack open ft", map);
            isSPFirstTimeClosed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key embeds the level, e.g. "level3", with the car name as its value.
     */
    public void TEST_DRIVE(String carName, int carLevel) {
        if (getVersionSumm(versionFirstLaunched) < getVersionSumm(monitizationVersion)) return;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("level" + carLevel, "" + carName);
        sendFlurryEvent("test_drive_cars", map);
    }

    /**
     * rp_summ still excludes the current purchase, because PURCHASE_COMPLETE adds its respect
     * points after calling this; count includes it.
     */
    private void TOTAL_BUYS(String sku) {
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.PLAYER_CASH_RANGE, FlurryParams.PLAYER_RESPECT_POINTS_RANGE, FlurryParams.CAR_COUNT, FlurryParams.MAX_CAR_LEVEL, FlurryParams.CAREER_LEVEL, FlurryParams.CAREER_LEVEL_UNLOCKED, FlurryParams.MAX_CAR_LEVEL, FlurryParams.DAYS_PLAYED, FlurryParams.MAXCAR_CAREERMAXLEVEL);
        params.put("rp_summ", "" + RP_BUY_SUMM);
        params.put("count", "" + AMOUNT_OF_BUYS);
        sendFlurryEvent("Total_IAP_Complete", params);
    }

    /**
     * Reports tuning details, then resolves a pending first-buy-after-purchase with the tuning
     * type.
     */
    public void TUNNING_BUY(int type, int carLevel) {
        HashMap<String, String> params = getFlurryEventParams(FlurryParams.CAREER_LEVEL, FlurryParams.CAREER_LEVEL_UNLOCKED, FlurryParams.MAX_CAR_LEVEL);
        params.put("Type", "" + type);
        params.put("carLevel", "" + carLevel);
        sendFlurryEvent("tuning_bought", params);
        FIRST_ITEM_BOUGHT_AFTER_PURCHASE("tunning", type);
    }

    /**
     * Sends no event of its own; it only resolves a pending first-buy-after-purchase.
     */
    public void UGRADE_BUY(int type) {
        FIRST_ITEM_BOUGHT_AFTER_PURCHASE("upgrade", type);
    }

    /**
     * The key embeds the level with a space, e.g. "level 3", with the car name as its value.
     */
    public void WON_PROLEGUE_1ST_PLASE(String carName, int carLevel) {
        if (getVersionSumm(versionFirstLaunched) < getVersionSumm(monitizationVersion)) return;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("level " + carLevel, "" + carName);
        sendFlurryEvent("won_pr_1st_place", map);
    }

    /**
     * Deletes the save file and returns the persisted fields to their initial values. This
     * includes the -1 and "0.0" first-launch values, which close the version gates again.
     * isGameFirstLaunched is not reset, so within the same run gameFirstTimeLaunched will not
     * repeat its work.
     */
    @Override
    public void clear() {
        App.get(FileStreamProvider.class).deleteFile(fileName);
        RP_BUY_SUMM = 0;
        AMOUNT_OF_BUYS = 0;
        isFirstIapCompleate = false;
        isWaitingNewBUY = false;
        isPlayerStatisticLvl10Sended = false;
        firstRaceChecked = true;
        isSPFirstTimeClosed = true;
        isSPFirstTimeAfterChecked = true;
        sessionCount = 0;
        visitShopNoBuyCount = 0;
        buyRpClickCount = 0;
        userStartedVersion = 0;
        Util.clear(race_mode_statistics, race_mode_statistics_per_lvl, loseRowCounts);

        timeFirstLaunched = -1;
        versionFirstLaunched = "0.0";
        maxCarLevel = 0;
        race_count_after_lvl_10 = 0;
        maxCarStockLevel = 0;
        hintCount = 0;
        needCheckTicketSpent = false;
    }

    /**
     * Writes the current state to the private file.
     */
    @Override
    public void save() {
        saveFlurryChecks();

    }

    /**
     * AnalyticsApi calls are forwarded unchanged to FlurryApi.
     */
    @Override
    public void logEvent(String eventId) {
        App.get(FlurryApi.class).onEvent(eventId);
    }


    @Override
    public void logEvent(String eventId, Map<String, String> parameters) {
        App.get(FlurryApi.class).onEvent(eventId, parameters);
    }

    private void printStatistics() {
    }

    /**
     * Rounds to the nearest multiple of ROUND, with exact halves going down: 37 gives 35, 38 gives
     * 40, 37.5 gives 35. The cast applies to a / ROUND, truncating before the multiply.
     */
    private int round(float a) {
        int out = (int) (a / ROUND) * ROUND;
        if (a % ROUND > ((float) ROUND / 2f)) {
            out += ROUND;
        }
        return out;
    }

    /**
     * Maps tournament type 0, 1 and 2 to LEVEL_3, LEVEL_4 and LEVEL_5, and any other value to
     * "OTHER"; the label is appended to event names and reasons.
     */
    public String getTournirTypeName(int challenge_type) {
        switch (challenge_type) {
            case 0:
                return "LEVEL_3";
            case 1:
                return "LEVEL_4";
            case 2:
                return "LEVEL_5";
        }
        return "OTHER";
    }


}

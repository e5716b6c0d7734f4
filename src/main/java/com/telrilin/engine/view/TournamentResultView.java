/*
 * Shows the standings and winnings after a pro league tournament race. init parses the raw result
 * string into a sorted racer table and finds the player's row to get place, new rating and timeout
 * or disqualification. It then pays cash and respect for the top nine places and advances
 * achievements, daily tasks and the starter pack, before building the buttons and reward labels.
 * process clears and redraws every text each frame from racers and ratingDiff, and routes input to
 * the buttons. The public fields result, originalRating and level are read by init, so they must
 * be set before it runs.
 */
package com.telrilin.engine.view;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.KeyEvent;

import cm.common.gdx.app.App;
import cm.common.gdx.notice.Notice;
import cm.common.util.array.ArrayUtils;
import cm.common.util.array.IdSetter;
import cm.common.util.lang.StringBuildHelper;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.RewardText;
import cm.graphics.Text;

import com.badlogic.gdx.scenes.scene2d.UiHelper2;
import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.RewardApi;
import com.telrilin.DragRacing.api.ToastHelper;
import com.telrilin.DragRacing.api.ads.AdvertisementApi;
import com.telrilin.DragRacing.api.ads.IronSourceVideoBannerProvider;
import com.telrilin.DragRacing.api.ads.MockVideoBannerProvider;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.daily.tasks.DailyTaskEnum;
import com.telrilin.engine.daily.tasks.DailyTaskManager;
import com.telrilin.engine.game.AchievementApi;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.CarSetting;
import com.telrilin.engine.game.Racer;
import com.telrilin.engine.game.booster.BoosterManager;
import com.telrilin.engine.game.event.KoreanPromoEvent;
import com.telrilin.engine.game.starterpack.StarterPackManager;
import com.telrilin.engine.ui.IActor;
import com.telrilin.engine.ui.Ui;
import com.telrilin.engine.ui.actions.IActions;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.CashBox;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.utils.FlurryEventManager;
import com.telrilin.utils.PlatformConfigurator;

import java.util.ArrayList;

public class TournamentResultView extends GeneralView {
    /**
     * Player rating before this race; init subtracts it from the parsed rating to get ratingDiff,
     * and it stays as the rating if the player has no row.
     */
    public int originalRating;
    public int ratingDiff;
    /**
     * Rating bucket passed to setPlayerRating unchanged; the value 10 makes init derive the prize
     * level from the player's best car instead.
     */
    public int level;
    int[] prizeRatings = {
            100, 75, 50, 40, 30, 20, 15, 10, 5, 0, 0, 0
    };
    /**
     * Cash share per finishing place, indexed by the player's zero-based place; init only reads
     * indexes 0 to 8.
     */
    float[] prizePoolCash = new float[]{0.6f, 0.45f, 0.4f, 0.3f, 0.22f, 0.15f, 0.1f, 0.08f, 0.05f, 0f, 0f, 0f, 0f};
    /**
     * Respect share per place; zero from the sixth place on, so places 5 to 8 earn cash only.
     */
    float[] prizePoolRespect = new float[]{0.75f, 0.6f, 0.5f, 0.3f, 0.15f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    int respectPrice = 0;
    int cashPrice = 0;
    int ratingPrice = 0;
    private ButtonMain mNextButton;
    private ButtonMain mShareButton;
    private ButtonMain mHintButton;
    private CashBox mCashPanel;
    private ArrayList<Racer> racers;
    /**
     * Raw result table, parsed once in init; if it is null, parsing fails and the table is empty.
     */
    public String result = null;
    ViewListener listener;
    Typeface electrotomeFont;
    private RewardText rewardText;
    private RewardText rpRewardText;
    private Button bonusX5Button;
    private Button bonusX5GlowButton;
    /**
     * Guards the one-time first-place analytics event inside drawTexts.
     */
    private boolean winReported;

    @Override
    public void init(EngineInterface engine, final ViewListener listener) throws Exception {
        this.listener = listener;
        electrotomeFont = listener.getMainFont();
        engine.setLoadingImage("graphics/loading.jpg");
        engine.setBackgroundColor(0xff888888);
        engine.addTexture("menu_bg", "graphics/menu_bg.jpg", Config.RGB_565);
        engine.addSprite("menu_bg", "menu_bg", 0, 0).setLayer(2);

        engine.addTexture("divider", "graphics/divider.png", Config.RGB_565);
        engine.addSprite("divider", "divider", 510, 126).setLayer(9);

        // A parse failure yields an empty list, so the loop below finds no player and place stays
        // 100, which skips every prize and win branch.
        racers = parseRatingTable(result);
        int rating = originalRating;
        int place = 100;
        boolean isPenalty = false;
        boolean isDisqualified = false;
        for (int i = 0; i < racers.size(); i++) {
            Racer racer = racers.get(i);
            if (racer.isPlayer()) {
                rating = racer.rating;
                place = i;
                // A time of exactly 100000 is a timeout; any other time above 90000, e.g. 95000,
                // counts as disqualified, so the two flags never both hold.
                isPenalty = racer.time == 100000;
                isDisqualified = (!isPenalty && racer.time > 90000);
                break;
            }
        }
        // Local copy so that bucket 10 can be replaced by a car level for prize lookups while
        // setPlayerRating below still receives the original this.level.
        int level = this.level;
        if (level == 10) {
            level = 0;
            // Takes the highest car level over all player cars, starting from 0, so with no cars
            // the prize level is 0.
            for (CarSetting carSetting : App.get(PlayerDataHolder.class).getVar().getPlayerCars()) {
                Car car = App.get(CarModelData.class).getCar(null, carSetting.getCarType());
                car.setUpgrades(carSetting.getUpgradeLevels());
                int carLevel = car.getCarLevel();
                if (carLevel > level) {
                    level = carLevel;
                }
            }
        }
        App.get(PlayerDataHolder.class).setPlayerRating(this.level, rating);
        ratingDiff = rating - originalRating;

        if (place < 9) {
            // Places 0 to 8 only. The +0.49 rounds respect nearly to nearest: with share 0.75 and
            // a bonus of 100, 0.75 * 100 * 5 = 375, plus 0.49 truncates to 375; cash is truncated
            // after the booster multiplier.
            respectPrice = (int) (prizePoolRespect[place] * RaceOnlineView.getRespectBonus(RaceOnlineView.SELECTION_ONE_2_ONE, level) * 5f + 0.49f);
            cashPrice = (int) (prizePoolCash[place] * RaceOnlineView.getCashBonus(RaceOnlineView.SELECTION_ONE_2_ONE, level) * 5f * App.get(BoosterManager.class).getCashMultiplier());
            listener.tournamentRaceFinished(cashPrice, respectPrice);
        }

        // Places 0, 1 and 2 count as a top-three finish; place 0 also counts for the top-one task
        // below.
        if (place <= 2) {
            DailyTaskManager.getInstance().addProgress(DailyTaskEnum.Hittop3ProLeague);
        }
        if (0 == place) {
            App.get(AchievementApi.class).increaseAchivement(AchievementApi.AchievementType.WON_PRO_LEAGUE_TOURNAMENT);
            DailyTaskManager.getInstance().addProgress(DailyTaskEnum.Hittop1ProLeague);
            // achivement toast!
            for (AchievementApi.Achivement a : App.get(AchievementApi.class).getCompleteAchivements()) {
                showAchivementToast(a.getHeader(), a.price);
                App.get(FlurryEventManager.class).ACHIEVEMENT_COMPLETE(a.getHeader());
            }
            App.get(AchievementApi.class).clearCompleteAchivements();
            // When the promo is on, a win goes only to the promo event and the starter pack is not
            // told; losses and a missing player row report false when monetization is on.
            if (App.get(PlatformConfigurator.class).isFreeTouaregPromoEnabled()) {
                KoreanPromoEvent.get().onOnlineRaceWon(engine, listener);
            } else if (App.get(PlatformConfigurator.class).isMonetizationEnabled()) {
                App.get(StarterPackManager.class).onRaceFinished(true);
            }
        } else if (App.get(PlatformConfigurator.class).isMonetizationEnabled()) {
            App.get(StarterPackManager.class).onRaceFinished(false);
        }

        mNextButton = new Button(RacingSurfaceView.getString(R.string.TXT_NEXT), new OnClickListener() {

            @Override
            public void click() {
                listener.setNewView(new ProLeagueView(), false);
            }
        });
        mNextButton.setXY(690, 417);

        mShareButton = new Button(RacingSurfaceView.getString(R.string.TXT_SHARE), new OnClickListener() {

            @Override
            public void click() {
                MainMenu mainMenu = (MainMenu) listener.getContext();
                mainMenu.takeScreenshot();
            }
        });
        mShareButton.setXY(105, 417);

        mHintButton = new Button(RacingSurfaceView.getString(R.string.TXT_HELP), new OnClickListener() {

            @Override
            public void click() {
                listener.setNewView(new HelpTopicsView(), false);
            }
        });
        mHintButton.setXY(300, 417);

        // The glow sits 15 pixels above the x5 button and both are shown or hidden together.
        bonusX5GlowButton = new ButtonFixed("graphics/menu/glow.png", "", null);
        bonusX5GlowButton.setTiles(1, 1);
        bonusX5Button = new ButtonFixed("graphics/menu/button_x5.png", "", new OnClickListener() {
            @Override
            public void click() {
                // Both buttons are hidden before the video starts so the bonus cannot be requested
                // twice.
                UiHelper2.setVisible(false, bonusX5Button, bonusX5GlowButton);
                // Registers the base cash prize, with 0 as the second value, as the reward for the
                // video.
                App.get(RewardApi.class).setVideoReward(cashPrice, 0);

                App.get(AdvertisementApi.class).showVideo(IronSourceVideoBannerProvider.class, RewardApi.VideoReason.RaceRewardScreen);
            }
        });
        bonusX5GlowButton.setDisableAutoFade(true);
        // Pulses forever: alpha reset to 0, fade in over 0.35 s and out over 0.35 s, a 0.7 s
        // cycle.
        bonusX5GlowButton.addAction(IActions.forever(IActions.sequence(IActions.alpha(0.0f), IActions.fadeIn(0.35f), IActions.fadeOut(0.35f))));
        bonusX5Button.setTiles(1, 1);
        bonusX5Button.setDisableAutoFade(true);
        bonusX5Button.setXY(495, 419);
        bonusX5GlowButton.setXY(495, 404);

        mCashPanel = new CashBox(engine, listener, 735, 735, 15, 15, true, true, false);
        mCashPanel.show();

        // The x5 offer is visible only when a post-race video is available.
        UiHelper2.setVisible(App.get(RewardApi.class).isVideoAvailableAfterRace(), bonusX5Button, bonusX5GlowButton);

        // Green reward text signals an active cash booster; plain white otherwise.
        int textColor = App.get(BoosterManager.class).getCashMultiplier() > 1 ? 0xff33CC33 : 0xFFFFFFFF;

        // Reward labels exist only for a finished, valid run, so rewardText and rpRewardText stay
        // null after a timeout or disqualification; process and consumeNotice must tolerate that.
        if (!isPenalty && !isDisqualified) {
            // total reward text
            rewardText = Ui.actor(Engine.instance, new RewardText())
                    .image("graphics/menu/gold-icon.png").name("T reward $").color(textColor)
                    .pos(760, 142).layer(16).done();
            rewardText.setPrefix("+$");
            rpRewardText = Ui.actor(Engine.instance, new RewardText())
                    .image("graphics/menu/rp-icon.png").name("T reward RP").color(0xff8addff)
                    .pos(760, 177).layer(16).done();
            rpRewardText.setPrefix("+");
            rewardText.setReward(cashPrice);
            rpRewardText.setReward(respectPrice);
            // Called only in this branch, alongside creating the reward labels.
            consumeEventsFor(AdvertisementApi.class);
        }
    }

    /**
     * Posts to the view handler so the toast and the respect credit run through that handler, not
     * inline in init; each achievement adds its own payOff in respect.
     */
    private void showAchivementToast(final String adsName, final int payOff) {
        listener.getViewHandler().post(new Runnable() {
            @Override
            public void run() {
                App.get(ToastHelper.class).showToast(String.format(RacingSurfaceView.getString(R.string.TXT_ACHIEVEMENT_UNLOCKED), adsName, payOff));
                listener.addRespect(payOff);
            }
        });
    }

    @Override
    public void process(EngineInterface engine, long dt) {
        // Texts are rebuilt every frame, so clearing first keeps them from piling up.
        engine.clearTexts();
        drawTexts(engine);

        Button.process(dt, mNextButton, mHintButton, mShareButton, bonusX5Button, bonusX5GlowButton);
        IActor.Methods.update(dt, rpRewardText, rewardText);
        mCashPanel.process(engine, dt);
        // Balances are re-read each frame so rewards credited by the listener show without
        // reopening the view.
        mCashPanel.setPlayerMoney(listener.getPlayerCash(), listener.getPlayerRespectPoints());
        Button.resetText(mNextButton, mHintButton, mShareButton, bonusX5Button, bonusX5GlowButton);
        mCashPanel.resetText(engine);
    }

    @Override
    public void touchDown(EngineInterface engine, float x, float y) {
        Button.touchDown(engine, x, y, mNextButton, mHintButton, mShareButton, bonusX5Button, bonusX5GlowButton);
    }

    @Override
    public void touchUp(EngineInterface engine, float x, float y) {
        Button.touchUp(engine, x, y, mNextButton, mHintButton, mShareButton, bonusX5Button, bonusX5GlowButton);
    }

    /**
     * Shorthand for numbering from 0.
     */
    public static void incrementSetId(Iterable<? extends IdSetter> array) {
        incrementSetId(0, array);
    }

    /**
     * Assigns consecutive ids in iteration order, e.g. start 5 over three items gives 5, 6, 7; an
     * empty iterable sets nothing.
     */
    public static void incrementSetId(int startId, Iterable<? extends IdSetter> array) {
        int i = startId;
        for (IdSetter idSetter : array) {
            idSetter.setId(i);
            i++;
        }
    }

    /**
     * Debug entry point that parses a sample table and prints each racer on its own line.
     */
    public static void main(String[] args) {
        ArrayList<Racer> res = parseRatingTable("19cddaf1-61df-4eed-9060-c3751be00b38~Racer379588220~EE~3~26131~100~~2059aabc-1277-4c40-87f2-c19a0254d0dc~Racer896690132~EE~9~27107~100~~80d5147b-af1d-43d3-b2ef-d15e1133bb17~Racer867017725~EE~39~23692~259~~034588a4-198e-43a2-8e50-c0fd0a03e311~Racer288974221~EE~9~100000~117~~1371ae7c-185f-4206-85a2-2657e55639d1~Sample_Driver_one~EE~39~21253~198~~64136e54-7b53-476b-87b3-6ed162c50ccf~Racer598237387~EE~9~25803~149~~98b20d6f-70be-47df-abe3-8d918fd8257b~Racer1130774188~EE~9~24734~100~~a3512cc4-4496-4560-81d3-c4a8eb6c9cd5~Racer341631327~EE~6~23467~100~~c1effbc5-1d39-49de-aeae-9e2c220a5145~Racer11194888~EE~8~100000~100~~e6550c63-0dc1-45f0-bc91-0009092954e7~Racer340750877~EE~8~23990~100");
        System.out.println("TournamentResultView.main() " + StringBuildHelper.get().asString(res, '\n'));
    }

    private static ArrayList<Racer> parseRatingTable(String string) {
        try {
            System.out.println("Tournament RESULT: " + string);
            ArrayList<Racer> ret = new ArrayList<Racer>();
            // records are separated by "~~", fields inside a record by "~"
            String fieldSep = "" + (char) 126;
            String[] tokens = string.split(fieldSep + (char) 126);
            Racer playerRacer = null;
            for (String inf : tokens) {
                System.out.println("parseRatingTable " + inf);
                // An empty record stops parsing, and all records after it are ignored;
                // String.split drops trailing empty strings, so only an empty record at the start
                // or middle triggers this.
                if (inf.length() == 0) break;
                String[] fields = inf.split(fieldSep);
                // fields[5] is parsed as a double and truncated, so a decimal value is accepted; a
                // missing field or bad number throws and the catch below returns an empty table.
                Racer racer = new Racer(fields[1], (int) Double.parseDouble(fields[5]), 0,
                        Integer.parseInt(fields[4]), Integer.parseInt(fields[3]));

                // The player's record is kept apart so it can be added back after the others are
                // cut down.
                if (racer.isPlayer()) {
                    playerRacer = racer;
                } else {
                    ret.add(racer);
                }
            }
            ArrayUtils.bubbleSort(ret, Racer.comparator);
            // Nine others are kept when the player is present, so with the player appended the
            // table has at most ten rows and the player always appears, even if ranked below the
            // top nine.
            ArrayUtils.limit(ret, playerRacer != null ? 9 : 10);
            if (playerRacer != null)
                ret.add(playerRacer);

            // Sorting again places the player in order; its index becomes the place used by init,
            // so a player at index 9 wins no prize.
            ArrayUtils.bubbleSort(ret, Racer.comparator);
            // Ids are assigned from 0 in final sorted order.
            IdSetter.Methods.incrementSetId(ret);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<Racer>();
        }
    }

    private void drawTexts(EngineInterface engine) {
        Text text = new Text(RacingSurfaceView.getString(R.string.TXT_STANDINGS_LABEL), 55, 115);
        text.setOwnPaint(36, 0xFFFFFFFF, Paint.Align.LEFT, electrotomeFont);
        engine.addText(text);

        text = new Text(RacingSurfaceView.getString(R.string.TXT_WINNINGS_BIG), 550, 115);
        text.setOwnPaint(35, 0xFFFFFFFF, Paint.Align.LEFT, electrotomeFont);
        engine.addText(text);

        for (int i = 0; i < racers.size(); i++) {
            Racer racer = racers.get(i);
            boolean isPenalty = racer.time == 100000;
            boolean isDisqualified = !isPenalty && racer.time > 90000;
            // Rows are 25 pixels apart from y 167, so the tenth row sits at 392, above the buttons
            // at 417.
            int h = 167 + i * 25;
            boolean isPlayer = racer.isPlayer();
            int color = isPlayer ? 0xFFEEDAAB : 0xFFFFFFFF;
            // Only reported when the player is first in the sorted table.
            if (i == 0 && isPlayer && !winReported) {
                // Sent once per screen, although drawTexts is called from process on every frame.
                winReported = true;
                App.get(FlurryEventManager.class).WON_PROLEGUE_1ST_PLASE(getCarName(engine, racer.carIdx), racer.level);
            }

            text = new Text("" + (racer.place + 1) + ".", 45, h);
            text.setOwnPaint(22, color, Paint.Align.LEFT, electrotomeFont);
            engine.addText(text);


            text = new Text(racer.name, 75, h);
            text.setOwnPaint(22, color, Paint.Align.LEFT, electrotomeFont);
            shorten(text, 130);
            engine.addText(text);

            text = new Text(racer.rating + "", 255, h);
            text.setOwnPaint(18, color, Paint.Align.RIGHT, electrotomeFont);
            engine.addText(text);

            // Timed-out and disqualified rows leave the car column empty.
            text = (!isPenalty && !isDisqualified) ? new Text(getCarName(engine, racer.carIdx), 265, h) : new Text("", 265, h);
            text.setOwnPaint(18, color, Paint.Align.LEFT, electrotomeFont);
            shorten(text, 140);
            engine.addText(text);
            if (isPenalty) {
                text = new Text(RacingSurfaceView.getString(R.string.TXT_TIMED_OUT), 492, h);
            } else if (isDisqualified) {
                text = new Text(RacingSurfaceView.getString(R.string.TXT_DISQUALIFIED_LABEL), 492, h);
            } else {
                // Times are in milliseconds, e.g. 21253 prints as 21.253s.
                text = new Text(String.format("%.3fs", (float) racer.time / 1000.0f), 492, h);
            }
            text.setOwnPaint(22, color, Paint.Align.RIGHT, electrotomeFont);
            engine.addText(text);
        }

        text = new Text(RacingSurfaceView.getString(R.string.TXT_CASH_LABEL), 560, 167);
        text.setOwnPaint(28, 0xFFFFFFFF, Paint.Align.LEFT, electrotomeFont);
        engine.addText(text);

        text = new Text(RacingSurfaceView.getString(R.string.TXT_RESPECT_LABEL), 560, 197);
        text.setOwnPaint(28, 0xff8addff, Paint.Align.LEFT, electrotomeFont);
        engine.addText(text);

        text = new Text(RacingSurfaceView.getString(R.string.TXT_RANK_LABEL), 560, 227);
        text.setOwnPaint(28, 0xffEEDAAB, Paint.Align.LEFT, electrotomeFont);
        engine.addText(text);

        // Zero shows as +0; the negative value is drawn at 750 rather than 760.
        if (ratingDiff >= 0) {
            text = new Text("+" + ratingDiff, 760, 227);
        } else {
            text = new Text(ratingDiff + "", 750, 227);
        }
        text.setOwnPaint(28, 0xffEEDAAB, Paint.Align.RIGHT, electrotomeFont);
        engine.addText(text);
    }

    @Override
    public void consumeNotice(final Notice notice) {
        super.consumeNotice(notice);
        // Only video completions from the two listed provider classes raise the reward; other
        // notices only reach the base class.
        if (notice.is(AdvertisementApi.EVENT_VIDEO_COMPLETED)) {
            Class providerType = notice.getArg(Class.class, 1);
            if (providerType == MockVideoBannerProvider.class || providerType == IronSourceVideoBannerProvider.class) {
                UiHelper2.setVisible(false, bonusX5Button, bonusX5GlowButton);
                float rewardMult = RewardApi.videoRewardMultiplier.getValue();
                // rewardText is null when the run was a timeout or disqualification.
                if (rewardText != null) {
                    rewardText.setRewardMultiplier(rewardMult);
                    rewardText.setColor(0xffF6D553);
                }
                RewardText rpRewardText = this.rpRewardText;
            }
        }
    }

    /**
     * Long maker names are shortened to abbreviations and some are removed outright; trim drops
     * the space left in front of the model name.
     */
    private String getCarName(EngineInterface engine, int carIdx) {
        Car car = App.get(CarModelData.class).getCar(engine, carIdx);
        String carName = car.getDescription();
        carName = carName.replace("Mercedes-Benz", "MB");
        carName = carName.replace("Volkswagen", "VW");
        carName = carName.replace("Alfa Romeo", "Alfa");
        carName = carName.replace("Mitsubishi", "");
        carName = carName.replace("Bugatti", "");
        carName = carName.replace("Lamborghini", "");
        carName = carName.trim();
        return carName;
    }

    /**
     * Drops one character at a time until the text width fits len; if any were dropped, two more
     * are removed to make room for "...", e.g. a fitting "Abcdefg" becomes "Abcde...".
     */
    private void shorten(Text text, float len) {
        String oldValue = text.getText();
        boolean shortened = false;
        while (oldValue.length() > 0 && text.getTextWidth() > len) {
            text.setText(oldValue.substring(0, oldValue.length() - 1));
            oldValue = text.getText();
            shortened = true;
        }
        text.setText(shortened ? oldValue.substring(0, oldValue.length() - 2) + "..." : oldValue);
    }

    @Override
    public boolean handleBack(EngineInterface engine) {
        // Returns true so the back press is treated as handled after switching to the pro league
        // view.
        listener.setNewView(new ProLeagueView(), false);
        return true;
    }

    @Override
    public void keyUp(EngineInterface engine, int keyCode) {
        // Same target as the Next button, but only when the engine has a sprite named "next".
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && engine.getSprite("next") != null) {
            listener.setNewView(new ProLeagueView(), false);
        }
    }
}

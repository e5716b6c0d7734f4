/*
 * Builds a three-tab statistics menu: general player totals, per-car best results, and a scrolling
 * trophy list with one sprite per achievement. init loads the player statistics and the
 * achievement list first, because the tab builders read both. It then adds the tabs as indices 0,
 * 1 and 2 and opens tab 0. On each frame, process refreshes the cash panel and places or hides
 * each trophy sprite from the current scroll offset. When the cloud-save feature is on, an
 * achievements button is shown or hidden as sign-in notices arrive.
 */
package com.telrilin.engine.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint.Align;

import cm.common.gdx.app.App;
import cm.common.gdx.notice.Notice;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.GoogleServicesApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.DragRacing.menus.dialog.Dialogs;
import com.telrilin.engine.CarStatistic;
import com.telrilin.engine.PlayerStatistic;
import com.telrilin.engine.Util;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.AchievementApi;
import com.telrilin.engine.game.AchievementApi.Achivement;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.Career;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.view.component.CashBox;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.SmallImageButton;
import com.telrilin.utils.PlatformConfigurator;

import java.util.ArrayList;

public class LoungeView extends MenuView {
	private SmallImageButton achievementsButton;
	/**
	 * Starts empty and is replaced by the list from AchievementApi in loadPlayerStats; a list
	 * index doubles as the trophy sprite suffix, so "trophy3" belongs to element 3.
	 */
	ArrayList<Achivement> achievements = new ArrayList<>();

	private PlayerStatistic mPlayerStats;

	/**
	 * Read once during init, so the general tab shows the count as it was when the view was built.
	 */
	private int mBossesDefeatedCount;

	private CashBox mCashPanel;

	@Override
	public void init(EngineInterface ei, ViewListener listener) throws Exception {
		super.init(ei, listener);
		ei.addTexture("trophy_gray", "graphics/menu/trophy_frame.png");
		ei.addTexture("trophy_silver", "graphics/menu/trophy_silver.png");
		ei.addTexture("trophy_gold", "graphics/menu/trophy_gold.png");

		//money
		mCashPanel = new CashBox(ei, listener, 735, 735 , 15 , 15);
		// Touches only reach the panel while it is shown, so it must be shown here for touchDown
		// and touchUp to forward to it.
		mCashPanel.show();

		// Edit Profile button
		addButton(ei, RacingSurfaceView.getString(R.string.TXT_CHANGE_NAME_BIG), 690, new OnClickListener() {
            @Override
            public void click() {
                // The click is posted to the view handler because showDialog is called on the
                // Android context rather than in the engine's touch callback.
                mListener.getViewHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ((MainMenu) mListener.getContext()).showDialog(Dialogs.DIALOG_USER_NAME);
                    }
                });
            }
        });

		// Set Side Graphic
		setSideGraphic(ei, ei.addTexture("graphics/menu/stats_graphic.jpg", Config.RGB_565));

		// Load Player Stats
		loadPlayerStats(ei, listener, App.get(Context.class));

		// Build Tabs
		buildGeneralTab(ei, listener);
		// The addTabContent calls use indices 0, 1 and 2 in the same order these tabs are added,
		// so reordering these three calls would put content under the wrong tab.
		buildCarsTab(ei, listener);
		buildAwardsTab(ei, listener);

        if (PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.GOOGLE_PLUS_CLOUD_SAVE)) {
            achievementsButton = new SmallImageButton("Achievements");
            achievementsButton.setXY(20, 417);
            achievementsButton.addListener(new OnClickListener() {
                @Override
                public void click() {
                    App.get(GoogleServicesApi.class).displayAchievements();
                }
            });
            addButton(achievementsButton);
            addActor(achievementsButton);
            // The button's first visibility comes from the current sign-in state; after that only
            // consumeNotice changes it.
            achievementsButton.setVisible(App.get(GoogleServicesApi.class).isSignedIn());
            // GoogleServicesApi notices are subscribed only inside this branch, which is also the
            // only place achievementsButton is created.
            consumeEventsFor(GoogleServicesApi.class);
        }

		setCurrentTab(ei, 0);
	}

    @Override
    public void consumeNotice(Notice notice) {
        super.consumeNotice(notice);
        if (notice.is(GoogleServicesApi.EVENT_SIGN_OUT)) {
            achievementsButton.setVisible(false);
        }
        // The sign-in result carries a Boolean at argument 0; TRUE shows the button and FALSE
        // hides it, while other notices leave it unchanged.
        if (notice.is(GoogleServicesApi.EVENT_SIGN_IN_RESULT, Boolean.TRUE, Notice.ICheck.EQUALS, 0)) {
            achievementsButton.setVisible(true);
        }
        if (notice.is(GoogleServicesApi.EVENT_SIGN_IN_RESULT, Boolean.FALSE, Notice.ICheck.EQUALS, 0)) {
            achievementsButton.setVisible(false);
        }
    }

    int completeAchivements = 0;

	@Override
	public void process(EngineInterface ei, long deltaTime) {
		super.process(ei, deltaTime);

		//money;
		mCashPanel.setPlayerMoney(mListener.getPlayerCash(), mListener.getPlayerRespectPoints());
		mCashPanel.process(ei, deltaTime);

		// update scroll
		int i = -1;
		for (Achivement achiv : achievements) {
			i++;
			int Y = minY + (int) yScroll + i*60;
			if (Y >= minY - 80 && Y <= maxY + 80 && getCurrentTab() == 2) {
				showTrophy(ei, i, Y - 15);
			} else hideTrophy(ei, i);
		}

	}
	
	@Override
	public void touchDown(EngineInterface ei, float x, float y) {
		
		//money
		if(mCashPanel.isShown() && !scrollingY) mCashPanel.touchDown(ei, x, y);
		
		super.touchDown(ei, x, y);
    }

	@Override
	public void touchUp(EngineInterface ei, float x, float y) {
		
		//money
		if(mCashPanel.isShown() && !scrollingY) mCashPanel.touchUp(ei, x, y);
		
		super.touchUp(ei, x, y);
	}

	private void buildAwardsTab(EngineInterface ei, ViewListener listener) {
		addTab(ei, RacingSurfaceView.getString(R.string.TXT_TROPHIES), true);

		// The header shows completed achievements over the total, for example "x: 4/20" if 4 of 20
		// are complete.
		Text temp = new Text(String.format(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.tt_video_bytesize_MB) + ": %d/%d", 
				App.get(AchievementApi.class).compleateCount(), achievements.size()), 0, 0);
		temp.setOwnPaint(28, Color.WHITE, Align.LEFT, mMainFont);
		addTabContent(ei, 2, temp);

		int i = -1;
		for (Achivement ac : achievements) {
			i++;
			int Y = 40 + i*60;
			int paddingX = 60;

			Text text = new Text(ac.getHeader().toUpperCase(), paddingX, Y);
			if (ac.isComplete()) text.setOwnPaint(28, Color.rgb(138, 221, 255), Align.LEFT, mMainFont);
			else text.setOwnPaint(28, Color.WHITE, Align.LEFT, mMainFont);
			addTabContent(ei, 2, text);
            text.setClip(0, 143, 800, 258);

			String m;
			// Whole-number progress is detected by truncating the value times 100 and testing mod
			// 100. For example, value 7.0 and maxValue 5.0 both pass, the value is capped, and the
			// text ends in "(5/5)". A value of 2.5 gives 250 % 100 = 50 and falls to the decimal
			// branches below.
			if (((int)(ac.value*100) % 100 == 0) && ((int)(ac.maxValue*100) % 100 == 0)) {
				float val = ac.value;
				if (val > ac.maxValue) val = ac.maxValue;
				m = String.format(ac.getMessage() + " (%1$d/%2$d)", (int)val, (int)ac.maxValue);
			} else {
				// For these two variable kinds under metric units, the target number inside the
				// message text is swapped for its converted length, and a unit word is replaced by
				// the metric label. Both sides of the progress are then converted, with two
				// decimals for the current value.
				if (App.get(AchievementApi.class).getNameOfVariabled(ac.type) == 6
						&& Util.isMetricWeightSpeed()) {
					m = ac.getMessage().replace("" + (int)ac.maxValue, "" + (int)Util.getLength(ac.maxValue));
					m = m.replace(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.app_name), Util.getSpeedMetric().toUpperCase());
					m += " (%.2f/%d)";
					m = String.format(m, Util.getLength(ac.value), (int)Util.getLength(ac.maxValue));
				} else if (App.get(AchievementApi.class).getNameOfVariabled(ac.type) == 9 
						&& Util.isMetricWeightSpeed()) {
					m = ac.getMessage().replace("" + (int)ac.maxValue, "" + (int)Util.getLength(ac.maxValue));
					m = m.replace(RacingSurfaceView.getString(R.string.TXT_MILES_LABEL), Util.getLengthMetric());
					m += " (%.2f/%d)";
					m = String.format(m, Util.getLength(ac.value), (int)Util.getLength(ac.maxValue));
				} else {
					// All other fractional progress prints both values with two decimals and no
					// unit conversion.
					m = String.format(ac.getMessage() + " (%.2f/%.2f)", ac.value, ac.maxValue);
				}
			}
			text = new Text(m, paddingX, Y+20);
			text.setOwnPaint(20, Color.GRAY, Align.LEFT, mMainFont);
			addTabContent(ei, 2, text);
            text.setClip(0, 143, 800, 258);

			// Completed achievements show their reward in the same highlight colour as their
			// header; incomplete ones show it in grey.
			text = new Text("+" + ac.price + " " + RacingSurfaceView.getString(R.string.TXT_RP), 680, Y);

			if (ac.isComplete()) text.setOwnPaint(28, Color.rgb(138, 221, 255), Align.RIGHT, mMainFont);
			else text.setOwnPaint(28, Color.GRAY, Align.RIGHT, mMainFont);
			addTabContent(ei, 2, text);
            text.setClip(0, 143, 800, 258);
		}
	}

	private void buildCarsTab(EngineInterface ei, ViewListener listener) {
		addTab(ei, RacingSurfaceView.getString(R.string.TXT_CAR_STATS));

		int currentY = 0;
		for (PlayerCarSetting setting : App.get(PlayerDataHolder.class).getVar().getPlayerCars()) {
			try {
				Car car = App.get(CarModelData.class).getCar(ei, setting.getCarType());
				// Upgrades are applied to the freshly loaded car model so that the level and
				// flywheel power reflect this player's setting rather than the base model.
				car.setUpgrades(setting.getUpgradeLevels());

				// Name / Level / Power
				Text statText = new Text(setting.carName, 0, currentY);
				statText.setOwnPaint(28, Color.WHITE, Align.LEFT, mMainFont);
                statText.setClip(0, 143, 500, 258);
				addTabContent(ei, 1, statText);

				statText = new Text("L" + (car.getCarLevel() + 1), 340, currentY);
				statText.setOwnPaint(26, Color.WHITE, Align.RIGHT, mMainFont);
                statText.setClip(0, 143, 500, 258);
				addTabContent(ei, 1, statText);

				statText = new Text(Util.getPowerUnitString(car.getMaxPowerFlywheel()/1000f), 440, currentY);
				statText.setOwnPaint(26, Color.WHITE, Align.RIGHT, mMainFont);
                statText.setClip(0, 143, 500, 258);
				addTabContent(ei, 1, statText);

				// currentY is an int, so the compound += truncates. Starting at 0, the stat rows
				// fall at 26, 52 and 78, and the +45 makes each car block 123 px tall.
				currentY += 26.25f;

				// Best 1/4 mile
				CarStatistic stats = setting.getCarStats();
				System.out.println("LoungeView.buildCarsTab() " + stats);
				// A stored best of 0 means no run and prints " ?". Otherwise the value is divided
				// by 1000 and shown to three decimals with the seconds sign, so 12345 prints as
				// 12.345.
				statText = new Text(RacingSurfaceView.getString(R.string.TXT_GENERAL_STATS_12) + (stats.getBest14Mile() == 0f ? " ?" : String.format(" %.3f " + RacingSurfaceView.getString(R.string.TXT_SECOND_SIGN), stats.getBest14Mile()/1000f)), 20, currentY);
				statText.setOwnPaint(26, Color.rgb(238, 218, 171), Align.LEFT, mMainFont);
                statText.setClip(0, 143, 500, 258);
				addTabContent(ei, 1, statText);

				currentY += 26.25f;

				// Best 1/2 mile
				statText = new Text(RacingSurfaceView.getString(R.string.TXT_GENERAL_STATS_13) + (stats.getBest12Mile() == 0f ? " ?" : String.format(" %.3f " + RacingSurfaceView.getString(R.string.TXT_SECOND_SIGN), stats.getBest12Mile()/1000f)), 20, currentY);
				statText.setOwnPaint(26, Color.rgb(238, 218, 171), Align.LEFT, mMainFont);
                statText.setClip(0, 143, 500, 258);
				addTabContent(ei, 1, statText);

				currentY += 26.25f;

				// Max Speed
				statText = new Text(RacingSurfaceView.getString(R.string.TXT_GENERAL_STATS_14) + (stats.getMaxSpeed() == 0f ? " ?" : " " + Util.getSpeedUnitString(stats.getMaxSpeed())), 20, currentY);
				statText.setOwnPaint(26, Color.rgb(238, 218, 171), Align.LEFT, mMainFont);
                statText.setClip(0, 143, 500, 258);
				addTabContent(ei, 1, statText);

				currentY += 45f;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void buildGeneralTab(EngineInterface ei, ViewListener listener) {
		addTab(ei, RacingSurfaceView.getString(R.string.TXT_GENERAL));

		// Rows are 30 px apart; the first row shows races won over total races.
		int currentY = 0;
		
		// Statistical Data
		float temp = 0;
		Text statText = new Text(RacingSurfaceView.getString(R.string.TXT_GENERAL_STATS_2), temp, currentY);
		statText.setOwnPaint(28, Color.WHITE, Align.LEFT, mMainFont);
        statText.setClip(0, 143, 500, 258);
		addTabContent(ei, 0, statText);
		
		statText = new Text(mPlayerStats.wonRaces + "/" + mPlayerStats.totalRaces, 460, currentY);
		statText.setOwnPaint(28, Color.WHITE, Align.RIGHT, mMainFont);
        statText.setClip(0, 143, 500, 258);
		addTabContent(ei, 0, statText);
		currentY += 30;

		// A NaN best time means no recorded run and shows the placeholder string instead of a
		// formatted time; a stored value of 45678 shows as 45.678.
		if (!Float.isNaN(mPlayerStats.best400mTime)) addNewGeneralText(ei, RacingSurfaceView.getString(R.string.TXT_GENERAL_STATS_3), String.format("%.3f " + RacingSurfaceView.getString(R.string.TXT_SECOND_SIGN), mPlayerStats.best400mTime/1000f), 0, currentY, 460);
		else addNewGeneralText(ei, RacingSurfaceView.getString(R.string.TXT_GENERAL_STATS_3), RacingSurfaceView.getString(R.string.TXT_GENERAL_STATS_4), 0, currentY, 460);
		currentY += 30;

		if (!Float.isNaN(mPlayerStats.best800mTime)) addNewGeneralText(ei, RacingSurfaceView.getString(R.string.TXT_GENERAL_STATS_5), String.format("%.3f " + RacingSurfaceView.getString(R.string.TXT_SECOND_SIGN), mPlayerStats.best800mTime/1000f), 0, currentY, 460);
		else addNewGeneralText(ei, RacingSurfaceView.getString(R.string.TXT_GENERAL_STATS_5), RacingSurfaceView.getString(R.string.TXT_GENERAL_STATS_4), 0, currentY, 460);
		currentY += 30;

		addNewGeneralText(ei, RacingSurfaceView.getString(R.string.TXT_GENERAL_STATS_6), mPlayerStats.cashEarned + "", 0, currentY, 460);
		currentY += 30;

		addNewGeneralText(ei, RacingSurfaceView.getString(R.string.TXT_GENERAL_STATS_7), mPlayerStats.respectPointsEarned + "", 0, currentY, 460);
		currentY += 30;

		addNewGeneralText(ei, RacingSurfaceView.getString(R.string.TXT_GENERAL_STATS_8), mPlayerStats.perfectShifts + "", 0, currentY, 460);
		currentY += 30;

		// The meter total is divided by 1000 before formatting, so 25000 m is passed as 25.
		addNewGeneralText(ei, RacingSurfaceView.getString(R.string.TXT_GENERAL_STATS_9), Util.getLengthUnitString(mPlayerStats.totalMeters / 1000f), 0, currentY, 460);
		currentY += 30;

		addNewGeneralText(ei, RacingSurfaceView.getString(R.string.TXT_GENERAL_STATS_10), mPlayerStats.upgradesInstalled + "", 0, currentY, 460);
		currentY += 30;
		
		addNewGeneralText(ei, RacingSurfaceView.getString(R.string.TXT_GENERAL_STATS_15), mBossesDefeatedCount + "", 0, currentY, 460);
	}

	/**
	 * Puts a left-aligned label at x and a right-aligned value ending at xNumerical on the same
	 * row, both with the general tab's clip.
	 */
	private void addNewGeneralText(EngineInterface ei, String textName, String textNumerical, int x, int y, int xNumerical) {
		int TEXT_SIZE = 28;
		Text statText = new Text(textName, x, y);
		statText.setOwnPaint(TEXT_SIZE, Color.WHITE, Align.LEFT, mMainFont);
        statText.setClip(0, 143, 500, 258);
		addTabContent(ei, 0, statText);
		
		statText = new Text(textNumerical, xNumerical, y);
		statText.setOwnPaint(TEXT_SIZE, Color.WHITE, Align.RIGHT, mMainFont);
        statText.setClip(0, 143, 500, 258);
		addTabContent(ei, 0, statText);
	}

	private void loadPlayerStats(EngineInterface ei, ViewListener listener, Context context) {
		mPlayerStats = App.get(PlayerDataHolder.class).getPlayerStatistic();
		achievements = App.get(AchievementApi.class).getAchivements();
		int i = 0;
		// Sprite keys use post-increment, so the first achievement gets "trophy0", matching the
		// index used by process, showTrophy and hideTrophy. The texture is chosen once here: gold
		// if complete, otherwise gray. A completion after init therefore does not change the
		// sprite until the view is rebuilt.
		for (Achivement ac : achievements) {
			ISprite s;
			if (ac.isComplete()) {
				s = ei.addSprite("trophy" + i++, "trophy_gold", 40, 0);
			} else {
				s = ei.addSprite("trophy" + i++, "trophy_gray", 40, 0);
			}
			s.setClip(41, 126, 458, 281);
			// Sprites start hidden and at y 0; process positions and shows them only while the
			// trophies tab is active.
			s.setVisible(false);
		}

		mBossesDefeatedCount = App.get(Career.class).getBossDefeatedCount();
	}

	private void hideTrophy(EngineInterface ei, int index) {
		String key = "trophy" + index;
		SSprite.hideSprite(key);
	}

	private void showTrophy(EngineInterface ei, int index, int Y) {
		String key = "trophy" + index;
		// The x of 40 matches the x used when the sprite was created, so only the vertical
		// position moves with scrolling.
		ei.getSprite(key).setXY(40, Y);
		SSprite.showSprite(key);
	}
}

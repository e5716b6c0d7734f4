/*
 * Builds and runs the mode-selection map screen. The map pins form one radio group: checking a pin
 * rewrites the side panel (title, description, popup art and option radio groups) and binds that
 * mode's action to the shared race button. That action opens another view or launches a race. The
 * player's choices live in static fields, so a newly built instance restores them. init must run
 * first: it creates every widget and ends with a simulated tap on the remembered pin. process then
 * drives the widgets managed by hand, the daily-task and tournament countdowns and the tournament
 * re-request cycle.
 */
package com.telrilin.engine.view.modeselection;

import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import cm.common.gdx.app.App;
import cm.common.gdx.notice.Notice;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.FlurryEventsMapper;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.tourney_events.TourneyEventManager;
import com.telrilin.DragRacing.billing.ShopStaticData;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.DragRacing.menus.dialog.Dialogs;
import com.telrilin.engine.SoundManager;
import com.telrilin.engine.Util;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.daily.tasks.DailyTask;
import com.telrilin.engine.daily.tasks.DailyTaskManager;
import com.telrilin.engine.daily.tasks.DailyTaskPool;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.CarSetting;
import com.telrilin.engine.game.Career;
import com.telrilin.engine.game.DragRacingConstants;
import com.telrilin.engine.game.EventManager;
import com.telrilin.engine.game.KiaEvent;
import com.telrilin.engine.game.booster.BoosterManager;
import com.telrilin.engine.game.booster.MonetizationDialog;
import com.telrilin.engine.game.booster.StarterPackMonetizationDialog;
import com.telrilin.engine.game.event.EventApi;
import com.telrilin.engine.game.starterpack.StarterPackManager;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.tournament.event.TournamentEvent;
import com.telrilin.engine.tournament.event.TournamentEventPool;
import com.telrilin.engine.tournament.event.TournamentEventType;
import com.telrilin.engine.ui.Actor;
import com.telrilin.engine.ui.Group;
import com.telrilin.engine.ui.Image;
import com.telrilin.engine.ui.Label;
import com.telrilin.engine.ui.RadioButton;
import com.telrilin.engine.ui.RadioButtonsGroup;
import com.telrilin.engine.ui.StateListener;
import com.telrilin.engine.view.BasicView;
import com.telrilin.engine.view.BrandListView;
import com.telrilin.engine.view.CarLotView;
import com.telrilin.engine.view.CareerLevelPickView;
import com.telrilin.engine.view.EventTournamentView;
import com.telrilin.engine.view.FontManager;
import com.telrilin.engine.view.FriendListView;
import com.telrilin.engine.view.MainMenuView2;
import com.telrilin.engine.view.MyGarageView;
import com.telrilin.engine.view.RaceRecordsCarsView;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.component.BoosterTimer;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.CashBox;
import com.telrilin.engine.view.component.CustomButton;
import com.telrilin.engine.view.component.ImageButton;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.utils.FlurryEventManager;
import com.telrilin.utils.PlatformConfigurator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Every pin listener reads and writes the same fields (race, description, currentPopupBg and the
 * option groups). Each listener therefore hides what the other modes may have shown before it
 * shows its own widgets. A new mode has to follow the same pattern, or widgets from the previous
 * mode stay on the map.
 */
public class ModeSelectionView extends BasicView {
	/**
	 * Kept from init for callbacks that run later, such as the tournament click listener and the
	 * daily-task claim callback. Those callbacks use this field instead of the init parameter.
	 */
	protected ViewListener mListener;

	/**
	 * Difficulty values passed to QuickRaceLauncher.getCashBonus and to the race launchers. The
	 * easy, pro and hard radio buttons store them in that order.
	 */
	public static final int EASY = 0x0000;
	public static final int PRO = 0x0001;
	public static final int HARD = 0x0002;

	private static final String texturesPathBase = "graphics/menu/mode_selection/";
	
	/**
	 * Mode ids. Each id is also the key of its pin in init's pins map, and selectedMode holds one
	 * of them to choose which pin is checked again when the view is rebuilt.
	 */
	private static final int PVP_RACE = 0x0000;
	private static final int CAREER = 0x0001;
	private static final int PRO_LEAGUA = 0x0002;
	private static final int QUICK_RACE = 0x0003;
	private static final int FRIENDS = 0x0004;
	private static final int GARAGE = 0x0005;
	private static final int RECORD = 0x0006;
	private static final int SHOWROOM = 0x0007;
	private static final int KIA_EVENT = 0x0008;
	private static final int DAILY_TASK = 0x0009;
	private static final int TOURNAMENT_EVENT = 0x000a;
	/**
	 * Static, so the last chosen mode survives leaving the screen. init falls back to QUICK_RACE
	 * when the stored mode has no pin in the current configuration.
	 */
	public static int selectedMode = QUICK_RACE;
	/**
	 * These selections are static as well. In init the radio buttons call setChecked with them, so
	 * the lit buttons match the previous visit.
	 */
	private static int selectedDistance = DragRacingConstants.DISTANCE_400;
	private static int selectedDifficulty = EASY;
	private static Career.CAREER_MODE selectedCareerMode = Career.CAREER_MODE.CLASSIC;
	private static int selectedPvpMode = PvPRaceLauncher.FACE_TO_FACE;
	/**
	 * Row index in the tournament panel: 0 and 1 are the two pool events, and 2 is the third row,
	 * which cannot be started.
	 */
	private static int selectedTournamentEvent = 0;

	/**
	 * Set just before init simulates the first pin tap, so clickSound stays silent once.
	 * clickSound then clears it.
	 */
	private boolean blockSound;

	private Description description;
	private Image iconHelp;
	private ISprite mapPopUpBg, mapPopUpBgSmall;
	/**
	 * The popup art currently on screen. Each pin hides it before showing its own art and stores
	 * the new sprite here. The PvP pin hides it and sets it to null, because PvP has no mode art.
	 */
	private ISprite currentPopupBg = null;

	/**
	 * One button serves every mode. Pin listeners change its label and add their click listener to
	 * it. It is never added with addActor, so process, touchDown and touchUp drive it by hand.
	 */
	private ButtonMain race = null;

	private Group groupDailyTask;
	/**
	 * Created up front, so every pin listener can call hide without a null check. Only the event
	 * pin listener gives it an image and a click action, through create.
	 */
	private CustomButton eventButton = new CustomButton();
	private Label dailyTaskRefreshTime;
	private Label title;

	private CashBox mCashPanel;
	private Image dailyTaskClaimPoint;

	private ImageButton boosterActivationButton;
	private BoosterTimer boosterTimer;
	/**
	 * Milliseconds since the last remaining-time refresh. Because it starts at 500, the first
	 * process call refreshes at once.
	 */
	private long timeUpdate = 500;
	/**
	 * Millisecond accumulator shared by the daily-task and tournament countdown refreshes. Each of
	 * those refreshes runs only while its own mode is selected.
	 */
	private long curDelay = 0;
	private MonetizationDialog boosterDialog = null;
	private MonetizationDialog starterPackDialog;

	/**
	 * The three daily task rows. init fills the array and updateDailyTaskUI updates it. Both loops
	 * assume exactly 3 rows.
	 */
	DailyTaskGroup[] dailyTaskGroups = new DailyTaskGroup[3];

	@Override
	public void consumeNotice(Notice notice) {
		super.consumeNotice(notice);
		if (notice.is(BoosterManager.EVENT_BOOSTER_TIME_REFRESH, BoosterManager.BoosterType.GENERAL, Notice.ICheck.EQUALS, 0)) {
			setupBoosterTime();
		}
		if (notice.is(BoosterManager.EVENT_BOOSTER_TIME_FINISH, BoosterManager.BoosterType.GENERAL, Notice.ICheck.EQUALS, 0)) {
			setupBoosterTime();
		}
	}

	private void setupBoosterTime() {
		// remains is in milliseconds. Minutes wrap at 60 and hours are not shown: 125000 ms gives
		// min 2 and sec 5, so the text is "Cash Boost 02:05", and 3725000 ms (62 min 5 s) also
		// gives 02:05. While time is left, the timer takes the activation button's place.
		int remains = App.get(BoosterManager.class).getSavedPlayTime(BoosterManager.BoosterType.GENERAL);
		try {
			if (remains > 0 && boosterTimer != null && boosterActivationButton != null) {
				int min = remains / 1000 / 60 % 60;
				int sec = remains / 1000 % 60;
				String maskString = "Cash Boost %02d:%02d";
				String labelText = String.format(Locale.getDefault(), maskString, min, sec);
				boosterTimer.setLabel(labelText);
				boosterTimer.show();
				boosterActivationButton.hide();
			} else {
				// No booster time left: hide the running timer and bring the buy button back.
				boosterTimer.hide();
				boosterActivationButton.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void process(EngineInterface engine, long delay) {
		// These widgets are not added as actors in init, so they are advanced here every frame.
		// init must already have created mCashPanel, race and boosterTimer.
		mCashPanel.process(engine, delay);
		race.process(engine, delay);
		if (eventButton != null)
			eventButton.process(engine, delay);
		if (boosterActivationButton != null)
			boosterActivationButton.process(engine, delay);
		boosterTimer.process(engine, delay);

		// Raised by the receiveEvent callback below and handled here on the next frame. The
		// tournament panel is rebuilt by passing a null actor, which makes stateTournayListener
		// skip its checked test.
		if(needSelectTournamentEvent){
			Log.d("EVENT","needSelectTournamentEvent="+needSelectTournamentEvent);
			needSelectTournamentEvent = false;
			stateTournayListener.stateChanged(null);
		}
		// Countdown in milliseconds, set to 500 by updateTournamentEventTime when an event timer
		// reaches zero. Once it drops below zero, the pool is asked for fresh events and the
		// callback raises the flag above. If a countdown lands exactly on zero, it stops without a
		// request, and the next timer check starts it again.
		if(needRequestTournamentEvent>0f){
			needRequestTournamentEvent -= delay;
			if(needRequestTournamentEvent<0f) {
				needRequestTournamentEvent = 0;
				App.get(TourneyEventManager.class).receiveEvent(new Runnable() {
					@Override
					public void run() {
						needSelectTournamentEvent = true;
					}
				});
			}
		}

		// Each selected panel refreshes its countdown once 500 ms of delay have built up. For
		// example, frames of 200, 200 and 150 ms trigger on the third frame. The counter is then
		// reset to 0, so the extra 50 ms is dropped.
		if (selectedMode == DAILY_TASK) {
			curDelay += delay;
			if (curDelay >= 500) {
				curDelay = 0;
				updateRefreshTime();
			}
		} else if(selectedMode == TOURNAMENT_EVENT){
			curDelay += delay;
			if (curDelay >= 500) {
				curDelay = 0;
				updateTournamentEventTime();
			}
		}

		// The remaining-time text is refreshed every 500 ms. While the event still has time,
		// getRemainingTime is used; otherwise getRemainingTimeToBuy. The array is read as days,
		// hours and minutes, and the days part is left out when it is zero. For example, {1, 5, 9}
		// shows 01 days 05 hours 09 minutes, with colour markup around the numbers.
		if (remainingTimeValue != null) {
			timeUpdate += delay;
			if (timeUpdate >= 500) {
				timeUpdate = 0;
				int[] time;
				if (App.get(EventApi.class).getTimeLeftSec() > 0) time = App.get(EventApi.class).getRemainingTime();
				else time = App.get(EventApi.class).getRemainingTimeToBuy();
				// Pads each number to two digits, so 5 becomes 05.
				DecimalFormat df = new DecimalFormat("00");

				String daysHours = time[0] > 0 ? "[color=blue]" + df.format(time[0]) + "[color] days [color=blue]" : "";
				remainingTimeValue.setText(daysHours + df.format(time[1]) + "[color] hours [color=blue]" + df.format(time[2])
						+ "[color] minutes");
				remainingTimeValue.setCoordinates(404, 108);
				remainingTimeValue.setAlign(Actor.H_ALIGN.CENTER, Actor.V_ALIGN.CENTER);
			}
		}
	}

	@Override
	public void touchDown(EngineInterface engine, float x, float y) {
		// The base actors (pins and radio groups) get the touch first, then the widgets managed by
		// hand. When boosterTimer reports that it handled the touch, the daily-task group and the
		// cash panel do not see it.
		super.touchDown(x, y);
		if (race != null)
			race.touchDown(engine, x, y);
		if (eventButton != null)
			eventButton.touchDown(engine, x, y);
		if (boosterActivationButton != null)
			boosterActivationButton.touchDown(engine, x, y);
		if (boosterTimer.touchDown(engine, x, y))
			return;
		if (groupDailyTask != null)
			groupDailyTask.touchDown(x, y);
		mCashPanel.touchDown(engine, x, y);

	}

	@Override
	public void touchUp(EngineInterface engine, float x, float y) {
		// Uses the same order as touchDown, so each widget sees a matching down and up. init's
		// simulated pin tap also uses touchUp alone.
		super.touchUp(x, y);
		if (race != null)
			race.touchUp(engine, x, y);
		if (eventButton != null)
			eventButton.touchUp(engine, x, y);
		if (boosterActivationButton != null)
			boosterActivationButton.touchUp(engine, x, y);
		if (boosterTimer.touchUp(engine, x, y))
			return;
		if (groupDailyTask != null)
			groupDailyTask.touchUp(x, y);
		mCashPanel.touchUp(engine, x, y);
	}

	@Override
	public void init(final EngineInterface engine, final ViewListener listener) throws Exception {
		mListener = listener;
		MainMenu.instance.setAdVisible(true, true);
		// Created even when purchasing is unavailable, because process, touchDown and touchUp call
		// it without checking for null.
		boosterTimer = new BoosterTimer(Engine.instance, null);
		boosterTimer.setXY(555f, 110f);
		boosterTimer.hide();

		// Subscribes this view to BoosterManager notices, which arrive through consumeNotice.
		consumeEventsFor(BoosterManager.class);

		// Each setText replays a 500 ms fade-in, so every pin switch animates the title.
		title = new Label("PvP") {
			@Override
			public Label setText(String text) {
				super.setText(text);
				fadeIn(500);
				return this;
			}
		};
		title.setTextSize(26);
		title.setCoordinates(422f, 180f);
		addActor(title);

		// setLabel is overridden to hide the button and then call fadeIn, so every label change
		// from a pin listener replays the fade.
		race = new Button(RacingSurfaceView.getString(R.string.TXT_RACE), null) {
			@Override
			public void setLabel(String text) {
				super.setLabel(text);
				hide();
				fadeIn();
			}
		};
		race.setXY(675f, 391f);

		// The booster purchase widgets are built only when a paying interface exists. Otherwise
		// boosterDialog and boosterActivationButton stay null, and the null checks in process, the
		// touch handlers and handleBack skip them.
		if (MainMenu.mPayingInterface != null) {
			String booster_price = MainMenu.mPayingInterface.getPrice(ShopStaticData.SKUS.BOOSTER_GENERAL);
			
			// With the OLD_SP feature, a starter-pack dialog is built here and handed to
			// StarterPackManager. It is shown at the end of init, and only while wasSPDialogShown
			// is false.
			if (PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.OLD_SP)) {
				starterPackDialog = new StarterPackMonetizationDialog();
				App.get(StarterPackManager.class).setupView(null, starterPackDialog);
			}

			MonetizationDialog.OnMonetizationDialogEventListener onBoosterDialogEventListener = new MonetizationDialog.OnMonetizationDialogEventListener() {
				@Override
				public void onBuyButtonClick() {
					
					// Buy tap from the booster dialog: requests the general booster SKU through
					// MainMenu and logs a booster click event.
					MainMenu.buyItem(ShopStaticData.SKUS.BOOSTER_GENERAL.getSku(), listener);
					System.out.println("ModeSelectionView.init(...).new OnMonetizationDialogEventListener() {...}.onBuyButtonClick() ");
					App.get(FlurryEventManager.class).BOOSTER_CLICK();
				}

				@Override
				public void onOfferExpire() {
				}
			};

			boosterDialog = new MonetizationDialog(engine, listener, onBoosterDialogEventListener)
					.setBackground(engine, "boosterDialog", "graphics/dialogs/booster_popup.png")
					.setHeader(RacingSurfaceView.getString(R.string.TXT_BOOST_YOUR_CASH))
					.setMessage(engine, RacingSurfaceView.getString(R.string.TXT_INCREASE_CASH), 180);
			// Falls back to a fixed price text when the store returns no price for the SKU.
			boosterDialog.setPrice(booster_price == null ? "1.99$" : booster_price);

			// Tapping the cash-boost button opens boosterDialog. The extra image on the button is
			// offset by 108, 18.
			boosterActivationButton = new ImageButton(RacingSurfaceView.getString(R.string.TXT_CASH_BOOST), engine, listener, new OnClickListener() {
				@Override
				public void click() {
					engine.showDialog(boosterDialog);
				}
			}).setImage("new_text", "graphics/buttons/new_text.png", engine).setImageOffset(108, 18);
			boosterActivationButton.setXY(690, 90);

			App.get(BoosterManager.class).getSavedPlayTime(BoosterManager.BoosterType.GENERAL);
			boolean visible = App.get(PlatformConfigurator.class).isMonetizationEnabled();
			if (!visible)
				boosterActivationButton.hide();
		}
		// The cash-boost button is hidden while the DRAG_RACING_BIRSDAY event is active.
		if (App.get(EventManager.class).isEventActive(EventManager.EventType.DRAG_RACING_BIRSDAY)) {
			if (boosterActivationButton != null)
				boosterActivationButton.hide();
		} else {
			BoosterManager dailyBoosterManager = App.get(BoosterManager.class);
			dailyBoosterManager.getCashMultiplier();
		}
		// Layer numbers in this view: map 1, popup frames 6, mode art and help icon 7, option
		// buttons 8, and the daily container and event icons 11.
		Image mapBg = new Image(texturesPathBase + "map.jpg");
		mapBg.setLayer(1);
		addActor(mapBg);

		iconHelp = new Image(texturesPathBase + "iconHelp.png");
		iconHelp.setCoordinates(417f, 390f);
		iconHelp.setLayer(7);
		iconHelp.setVisible(false);
		addActor(iconHelp);

		// Two popup frames. The large one serves the modes with taller panels (PvP, daily tasks
		// and the event pin). The small one, placed lower at y 176, serves the rest. Pin listeners
		// always switch them as a pair.
		engine.addTexture("mapPopUpBg", texturesPathBase + "mapPopUp.png");
		mapPopUpBg = engine.addSprite("mapPopUpBg", "mapPopUpBg", 397f, 143f);
		mapPopUpBg.setLayer(6);

		engine.addTexture("mapPopUpBgSmall", texturesPathBase + "mapPopUpSmall.png");
		mapPopUpBgSmall = engine.addSprite("mapPopUpBgSmall", "mapPopUpBgSmall", 397f, 176f);
		mapPopUpBgSmall.setLayer(6);
		mapPopUpBgSmall.setVisible(false);

		// Registers every popup texture up front, under the keys that the pin listeners and career
		// mode methods later pass to addSprite. The texture names there must match these keys.
		engine.addTexture("careerPopupBg", texturesPathBase + "popup_img/career.jpg", Config.ARGB_8888);
		engine.addTexture("careerPopupBg4x4", texturesPathBase + "popup_img/career4x4.jpg", Config.ARGB_8888);
		engine.addTexture("garagePopupBg", texturesPathBase + "popup_img/garage.jpg", Config.ARGB_8888);
		engine.addTexture("proLeaguePopupBg", texturesPathBase + "popup_img/pro_league.jpg", Config.ARGB_8888);
		engine.addTexture("quickRacePopupBg", texturesPathBase + "popup_img/quick_race.jpg", Config.ARGB_8888);
		engine.addTexture("recordsPopupBg", texturesPathBase + "popup_img/records.jpg", Config.ARGB_8888);
		engine.addTexture("showroomPopupBg", texturesPathBase + "popup_img/showroom.jpg", Config.ARGB_8888);
		engine.addTexture("friendsPopupBg", texturesPathBase + "popup_img/friends.jpg", Config.ARGB_8888);
		engine.addTexture("checkbox_off", "graphics/menu/checkbox_off.png");
		engine.addTexture("checkbox_on", "graphics/menu/checkbox_on.png");
		engine.addTexture("eventPopupBg", "graphics/kia_event/KIA_map_pic.jpg");
		engine.addTexture("dailyContainer", "graphics/events/daily_cl250.png");
		engine.addTexture("stage_locked", "graphics/menu/career_lvl_pick/stage_locked.png");
		engine.addTexture("ico-event-start", "graphics/menu/mode_selection/ico-event-start.png", Config.RGB_565);

		// The description starts at the same point as the help icon. Pin listeners move it for
		// each mode: y 407 for PvP, y 357 for the event pin, and y 390 otherwise.
		description = new Description();
		description.setCoordinates(417f, 390f);
		addActor(description);
		// Tournament rows read event names and times from the pool, so they are built only once it
		// has loaded. Otherwise an empty group is kept, which gives the hideAll calls in the pin
		// listeners a group to act on; no tournament pin is created in that case.
		if(TournamentEventPool.getInstance().isLoaded()){
			groupTournamentEvent = initTournamentEventUI(engine);
		} else {
			groupTournamentEvent = new RadioButtonsGroup();
		}

		// Daily-task panel: refresh timer, three task rows, reward container and caption. It stays
		// hidden until the daily pin is checked.
		groupDailyTask = new Group();
		groupDailyTask.setCoordinates(397f, 180f);
		addActor(groupDailyTask);

		DailyTaskPool taskPool = DailyTaskManager.getInstance().getTaskPool();
		// The pool calls this after it refreshes. The rows are rebuilt only while daily tasks are
		// the selected mode, because the panel is hidden otherwise.
		taskPool.setCallbackOnRefresh(new Runnable() {
			@Override
			public void run() {
				if (selectedMode == DAILY_TASK) {
					updateDailyTaskUI();
					updateRefreshTime();
				}
			}
		});

		// Placeholder text that updateRefreshTime below replaces at once. It is right-aligned at x
		// 350, so the time ends at that point.
		dailyTaskRefreshTime = new Label("04:00:22");
		dailyTaskRefreshTime.setX(350f);
		dailyTaskRefreshTime.setTextColor(-1123669);
		dailyTaskRefreshTime.setY(0f);
		dailyTaskRefreshTime.setTextAlign(Paint.Align.RIGHT);
		dailyTaskRefreshTime.setTextSize(22);
		dailyTaskRefreshTime.setVisible(false);
		updateRefreshTime();
		groupDailyTask.addActor(dailyTaskRefreshTime);

		// Rows are stacked 70 px apart, starting at y 15: 15, 85 and 155.
		for (int i = 0; i < 3; i++) {
			DailyTaskGroup dailyGroup = new DailyTaskGroup(i, engine, listener);
			dailyGroup.setCoordinates(0, (i * 70) + 15);
			groupDailyTask.addActor(dailyGroup);
			dailyTaskGroups[i] = dailyGroup;
		}

		// The reward container is scaled with setScaleIndex 0.2 and drawn on layer 11. The caption
		// below sits beside it at 70, 255.
		ISprite dailyContainer = engine.addSprite("spriteDailyContainer", "dailyContainer", 15f, 220f);
		dailyContainer.setScaleIndex(0.2f);
		dailyContainer.setLayer(11);
		groupDailyTask.addActor(dailyContainer);

		Label rewardDailyTask = new Label(RacingSurfaceView.getString(R.string.TXT_COMPLETE_LIST_FOR_CHIPS));
		rewardDailyTask.setCoordinates(70f, 255f);
		rewardDailyTask.setTextColor(-1123669);
		groupDailyTask.addActor(rewardDailyTask);

		// Built before the pins, because the career pin listener shows careerGroup and moves
		// careerUnlockGroup.
		careerGroup = getCareerModeGroup(engine);
		careerUnlockGroup = getCareerUnlockGroup(engine);

		// Distance choice shared by PvP and quick race. Each button writes selectedDistance only
		// when it becomes checked, so the unchecks the group sends leave the stored value alone.
		distanceGroup = new RadioButtonsGroup();

		RadioButton distance400 = new RadioButton(new Image(texturesPathBase + "ledOff.png"), new Image(texturesPathBase + "ledOn.png")) {
			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				fadeIn(500);
			}
		};
		Label lb400m = new Label(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.tt_confirm_download));
		// Centres the label inside a 66 px wide button: a 40 px label sits at x 13.
		lb400m.setCoordinates((66 - lb400m.getWidth()) / 2, 20);
		distance400.setLabel(lb400m);
		distance400.setLayer(8);
		distance400.addStateListener(new StateListener<RadioButton>() {
			@Override
			public void stateChanged(RadioButton actor) {
				if (actor.isChecked())
					selectedDistance = DragRacingConstants.DISTANCE_400;
			}
		});
		// Restores the lit button from the static selection, so a return visit shows the previous
		// distance.
		distance400.setChecked(selectedDistance == DragRacingConstants.DISTANCE_400);
		distance400.setCoordinates(414f, 194f);

		RadioButton distance800 = new RadioButton(new Image(texturesPathBase + "ledOff.png"), new Image(texturesPathBase + "ledOn.png")) {
			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				fadeIn(500);
			}
		};
		Label lb800m = new Label(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.tt_ad));
		lb800m.setCoordinates((66 - lb800m.getWidth()) / 2, 20);
		distance800.setLabel(lb800m);
		distance800.setLayer(8);
		distance800.addStateListener(new StateListener<RadioButton>() {
			@Override
			public void stateChanged(RadioButton actor) {
				if (actor.isChecked())
					selectedDistance = DragRacingConstants.DISTANCE_800;
			}
		});
		distance800.setChecked(selectedDistance == DragRacingConstants.DISTANCE_800);
		distance800.setCoordinates(483f, 194f);

		RadioButton distance1600 = new RadioButton(new Image(texturesPathBase + "ledOff.png"), new Image(texturesPathBase + "ledOn.png")) {
			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				fadeIn(500);
			}
		};
		Label lb1600m = new Label(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.tt_full_screen_skip_tx));
		lb1600m.setCoordinates((66 - lb1600m.getWidth()) / 2, 20);
		distance1600.setLabel(lb1600m);
		distance1600.setLayer(8);
		distance1600.addStateListener(new StateListener<RadioButton>() {
			@Override
			public void stateChanged(RadioButton actor) {
				if (actor.isChecked())
					selectedDistance = DragRacingConstants.DISTANCE_1600;
			}
		});
		distance1600.setChecked(selectedDistance == DragRacingConstants.DISTANCE_1600);
		distance1600.setCoordinates(552f, 194f);
		// The longest distance starts hidden. The PvP and quick race listeners keep it hidden, and
		// quick race moves a checked 1600 back to 800.
		distance1600.setVisible(false);

		distanceGroup.addMembers(distance400, distance800, distance1600);
		addActors(distance400, distance800, distance1600);

		// Quick race reward readout. The caption is right-aligned to end at x 688 and the amount
		// starts at x 690. Both stay hidden until the quick race pin is checked.
		qrRewardLabel = new Label("+" + RacingSurfaceView.getString(R.string.TXT_CASH) + ": ");
		qrRewardLabel.setCoordinates(688f, 387f);
		qrRewardLabel.setTextAlign(Paint.Align.RIGHT);
		qrRewardLabel.setTextColor(-1123669);
		qrRewardLabel.setVisible(false);

		// Fades in only when shown, whereas the radio buttons fade on every setVisible call.
		qrReward = new Label("$0") {
			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				if (visible) {
					fadeIn(500);
				}
			}
		};
		qrReward.setCoordinates(690f, 387f);
		qrReward.setVisible(false);
		addActors(qrRewardLabel, qrReward);

		// Difficulty choice for quick race. When a button becomes checked, it stores its level and
		// recomputes the cash reward for the current car, so switching from EASY to HARD updates
		// qrReward at once.
		difficultyGroup = new RadioButtonsGroup();
		RadioButton easy = new RadioButton(new Image(texturesPathBase + "ledOff.png"), new Image(texturesPathBase + "ledRed.png")) {
			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				fadeIn(500);
			}
		};
		Label lbEasy = new Label(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_download_remaining));
		lbEasy.setCoordinates((66 - lbEasy.getWidth()) / 2, 20);
		easy.setLabel(lbEasy);
		easy.setLayer(8);
		easy.addStateListener(new StateListener<RadioButton>() {
			@Override	
			public void stateChanged(RadioButton actor) {
				if (!actor.isChecked())
					return;
				selectedDifficulty = EASY;
				// Reads the car level again on each change, so the figure follows whichever car is
				// selected at that moment.
				qrReward.setText("$" + QuickRaceLauncher.getCashBonus(getCurrentCarLevel(listener), selectedDifficulty));
			}
		});
		easy.setChecked(selectedDifficulty == EASY);
		easy.setCoordinates(700f, 230f);
		easy.setVisible(false);

		RadioButton pro = new RadioButton(new Image(texturesPathBase + "ledOff.png"), new Image(texturesPathBase + "ledRed.png")) {
			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				fadeIn(500);
			}
		};
		Label lbPro = new Label(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_label_cancel));
		lbPro.setCoordinates((66 - lbPro.getWidth()) / 2, 20);
		pro.setLabel(lbPro);
		pro.setLayer(8);
		pro.addStateListener(new StateListener<RadioButton>() {
			@Override
			public void stateChanged(RadioButton actor) {
				if (!actor.isChecked())
					return;
				selectedDifficulty = PRO;
				qrReward.setText("$" + QuickRaceLauncher.getCashBonus(getCurrentCarLevel(listener), selectedDifficulty));
			}
		});
		pro.setChecked(selectedDifficulty == PRO);
		pro.setCoordinates(700f, 275f);
		pro.setVisible(false);

		RadioButton hard = new RadioButton(new Image(texturesPathBase + "ledOff.png"), new Image(texturesPathBase + "ledRed.png")) {
			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				fadeIn(500);
			}
		};
		Label lbHard = new Label(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_duration_seconds));
		lbHard.setCoordinates((66 - lbHard.getWidth()) / 2, 20);
		hard.setLabel(lbHard);
		hard.setLayer(8);
		hard.addStateListener(new StateListener<RadioButton>() {
			@Override
			public void stateChanged(RadioButton actor) {
				if (!actor.isChecked())
					return;
				selectedDifficulty = HARD;
				qrReward.setText("$" + QuickRaceLauncher.getCashBonus(getCurrentCarLevel(listener), selectedDifficulty));
			}
		});
		hard.setChecked(selectedDifficulty == HARD);
		hard.setCoordinates(700f, 320f);
		hard.setVisible(false);

		difficultyGroup.addMembers(easy, pro, hard);
		addActors(easy, pro, hard);

		// Car level read once, for the PvP reward figures below. Nothing in this view recomputes
		// those figures afterwards.
		int currentCarLevel = getCurrentCarLevel(listener);

		// PvP sub-mode choice. Each row shows its cash and RP reward. When a row becomes checked,
		// it stores selectedPvpMode and rewrites the description.
		pvpGroup = new RadioButtonsGroup();
		PvpRaceSelection qualifyingRace = new PvpRaceSelection(new Image(texturesPathBase + "pvpButton.png"), new Image(texturesPathBase + "pvpButtonActive.png"));
		Label qualifyingRaceLabel = new Label(RacingSurfaceView.getString(R.string.TXT_FACE_TO_FACE));
		qualifyingRaceLabel.setTextSize(28);
		qualifyingRaceLabel.setCoordinates(10f, 32f);
		qualifyingRace.setLabel(qualifyingRaceLabel);
		qualifyingRace.setLayer(8);
		qualifyingRace.addStateListener(new StateListener<RadioButton>() {
			@Override
			public void stateChanged(RadioButton actor) {
				if (!actor.isChecked()) {
					return;
				}
				selectedPvpMode = PvPRaceLauncher.FACE_TO_FACE;
				description.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_download_unknown_title));
			}
		});
		qualifyingRace.setChecked(selectedPvpMode == PvPRaceLauncher.FACE_TO_FACE);
		// The cash and respect bonuses are cast to int, which drops any fraction.
		qualifyingRace.setCashReward((int) PvPRaceLauncher.getCashBonus(PvPRaceLauncher.FACE_TO_FACE, currentCarLevel));
		qualifyingRace.setRpReward(String.valueOf((int) PvPRaceLauncher.getRespectBonus(PvPRaceLauncher.FACE_TO_FACE, currentCarLevel)));
		qualifyingRace.setCoordinates(406f, 238f);

		PvpRaceSelection raceForRespect = new PvpRaceSelection(new Image(texturesPathBase + "pvpButton.png"), new Image(texturesPathBase + "pvpButtonActive.png"));
		Label raceForRespectLabel = new Label(RacingSurfaceView.getString(R.string.TXT_DRIVERS_BATTLE));
		raceForRespectLabel.setTextSize(28);
		raceForRespectLabel.setCoordinates(10f, 32f);
		raceForRespect.setLabel(raceForRespectLabel);
		raceForRespect.setLayer(8);
		raceForRespect.addStateListener(new StateListener<RadioButton>() {
			@Override
			public void stateChanged(RadioButton actor) {
				if (!actor.isChecked()) {
					return;
				}
				selectedPvpMode = PvPRaceLauncher.DRIVERS_BATTLE;
				description.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_download_percent));
			}
		});
		raceForRespect.setChecked(selectedPvpMode == PvPRaceLauncher.DRIVERS_BATTLE);
		raceForRespect.setCashReward((int) PvPRaceLauncher.getCashBonus(PvPRaceLauncher.DRIVERS_BATTLE, currentCarLevel));
		raceForRespect.setRpReward(String.valueOf((int) PvPRaceLauncher.getRespectBonus(PvPRaceLauncher.DRIVERS_BATTLE, currentCarLevel)));
		raceForRespect.setCoordinates(406f, 288f);

		PvpRaceSelection raceFor = new PvpRaceSelection(new Image(texturesPathBase + "pvpButton.png"), new Image(texturesPathBase + "pvpButtonActive.png"));
		Label raceForLabel = new Label(RacingSurfaceView.getString(R.string.TXT_BET_AND_RACE));
		raceForLabel.setTextSize(28);
		raceForLabel.setCoordinates(10f, 32f);
		raceFor.setLabel(raceForLabel);
		raceFor.setLayer(8);
		raceFor.addStateListener(new StateListener<RadioButton>() {
			@Override
			public void stateChanged(RadioButton actor) {
				if (!actor.isChecked()) {
					return;
				}
				selectedPvpMode = PvPRaceLauncher.BET_AND_RACE;
				description.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_button_cancel_download));
			}
		});
		raceFor.setChecked(selectedPvpMode == PvPRaceLauncher.BET_AND_RACE);

		// Bet-and-race shows an RP range: the face-to-face RP scaled by the first and the third
		// coefficient. For example, a base of 100 with coefficients 0.5 and 2 shows 50-200.
		float[] respectBetCoefs = PvPRaceLauncher.getRespectBetCoefs();
		raceFor.setCashReward((int) PvPRaceLauncher.getCashBonus(PvPRaceLauncher.BET_AND_RACE, currentCarLevel));
		raceFor.setRpReward((int) (PvPRaceLauncher.getRespectBonus(PvPRaceLauncher.FACE_TO_FACE, currentCarLevel) * respectBetCoefs[0]) + "-"
				+ (int) (PvPRaceLauncher.getRespectBonus(PvPRaceLauncher.FACE_TO_FACE, currentCarLevel) * respectBetCoefs[2]));
		raceFor.setCoordinates(406f, 338f);

		pvpGroup.addMembers(qualifyingRace, raceForRespect, raceFor);
		addActors(qualifyingRace, raceForRespect, raceFor);

		// All map pins share one radio group, so checking a pin unchecks the previous one, whose
		// listener then returns early. pins maps each mode id to its pin for the final selection
		// in init.
		RadioButtonsGroup pinGroup = new RadioButtonsGroup();
		HashMap<Integer, RadioButton> pins = new HashMap<Integer, RadioButton>(10);
		
		// 0 PVP
		if (!PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DISABLE_PVP)) {
			// The PvP pin exists only while the DISABLE_PVP feature is off.
			Image highlightAImage = new Image(texturesPathBase + "pinAHighlight.png");
			highlightAImage.setCoordinates(-12, -11);
			RadioButton pvpRacePin = new RadioButton(new Image(texturesPathBase + "pinABattle.png"), highlightAImage);
			pvpRacePin.addStateListener(new StateListener<RadioButton>() {
				private OnClickListener clickListener = null;

				@Override
				public void stateChanged(RadioButton actor) {
					// Pin listeners run on both check and uncheck; only the newly checked pin does
					// any work. PvP uses the large frame and has no mode art, so currentPopupBg is
					// hidden and cleared.
					if (!actor.isChecked())
						return;
					selectedMode = PVP_RACE;
					clickSound();
					mapPopUpBg.setVisible(true);
					mapPopUpBgSmall.setVisible(false);
					qrReward.setVisible(false);
					qrRewardLabel.setVisible(false);
					eventButton.hide();
					if (groupDailyTask != null)
						groupDailyTask.setVisible(false);
					groupTournamentEvent.hideAll();
					// The description follows the remembered PvP sub-mode, so it matches the lit
					// PvP row.
					if (selectedPvpMode == PvPRaceLauncher.BET_AND_RACE) {
						description.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_button_cancel_download));
					} else if (selectedPvpMode == PvPRaceLauncher.DRIVERS_BATTLE) {
						description.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_download_percent));
					} else if (selectedPvpMode == PvPRaceLauncher.FACE_TO_FACE) {
						description.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_download_unknown_title));
					}
					description.setCoordinates(417f, 407f);
					if (currentPopupBg != null)
						currentPopupBg.setVisible(false);
					currentPopupBg = null;
					// Puts the distances back into a row at y 194, because quick race rearranges
					// them into a column.
					distance400.setCoordinates(414f, 194f);
					distance800.setCoordinates(483f, 194f);
					distance1600.setCoordinates(552f, 194f);
					distance400.setVisible(true);
					distance800.setVisible(true);
					distance1600.setVisible(false);
					pvpGroup.showAll();
					careerUnlockGroup.setVisible(false);
					careerGroup.hideAll();
					difficultyGroup.hideAll();
					title.setText(RacingSurfaceView.getString(R.string.TXT_QUICK_RACE));
					title.setY(180);
					// The click listener is created once per pin listener and reused. It reads the
					// static selections at click time, so later changes to distance or PvP mode
					// take effect.
					if (clickListener == null) {
						clickListener = new OnClickListener() {
							private PvPRaceLauncher raceLauncher = null;

							@Override
							public void click() {
								if (raceLauncher == null) {
									raceLauncher = new PvPRaceLauncher(listener);
								}
								// Car level stays 0 if reading the selected car or its model
								// throws; the race is launched anyway.
								int carLevel = 0;
								try {
									CarSetting playerCar = listener.getSelectedCar();
									Car cd2round = App.get(CarModelData.class).getCar(null, playerCar.getCarType());
									cd2round.setUpgrades(playerCar.getUpgradeLevels());
									carLevel = cd2round.getCarLevel();
								} catch (Exception e) {
									e.printStackTrace();
								}
								raceLauncher.launchRace(selectedPvpMode, carLevel, selectedDistance, selectedDifficulty);
							}
						};
					}
					race.setLabel(RacingSurfaceView.getString(R.string.TXT_RACE));
					race.addListener(clickListener);
				}
			});
			pvpRacePin.setCoordinates(32f, 106f);
			// Checked as soon as it is built; the remembered pin is tapped at the end of init.
			pvpRacePin.setChecked(true);
			pins.put(PVP_RACE, pvpRacePin);
		}
		
		// 1 career
		Image highlightAImage = new Image(texturesPathBase + "pinAHighlight.png");
		highlightAImage.setCoordinates(-12, -11);
		RadioButton careerPin = new RadioButton(new Image(texturesPathBase + "pinACareer.png"), highlightAImage);
		careerPin.addStateListener(new StateListener<RadioButton>() {
			private OnClickListener clickListener = null;

			@Override
			public void stateChanged(RadioButton actor) {
				// Career uses the small frame. Its art depends on the career sub-mode and is set
				// at the end of this listener by selectClassicCareerMode or selectCareer4x4Mode.
				if (!actor.isChecked())
					return;
				selectedMode = CAREER;
				clickSound();
				mapPopUpBg.setVisible(false);
				mapPopUpBgSmall.setVisible(true);
				iconHelp.setVisible(false);
				qrReward.setVisible(false);
				qrRewardLabel.setVisible(false);
				eventButton.hide();
				if (groupDailyTask != null)
					groupDailyTask.setVisible(false);
				groupTournamentEvent.hideAll();
				description.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_button_queue_for_wifi));
				description.setCoordinates(417f, 390f);
				careerUnlockGroup.setCoordinates(470f, 380f);
				title.setY(213);
				careerGroup.showAll();
				distanceGroup.hideAll();
				difficultyGroup.hideAll();
				pvpGroup.hideAll();
				if (clickListener == null) {
					clickListener = new OnClickListener() {
						@Override
						public void click() {

							// Sets the career level from the car model with the player's upgrades
							// applied, stores the career sub-mode and opens the level picker. Any
							// exception is caught without output, so the tap then does nothing.
							CareerLevelPickView careerPickView = new CareerLevelPickView();
							try {
								Car cd2round = App.get(CarModelData.class).getCar(null, listener.getSelectedCar().getCarType());
								cd2round.setUpgrades(listener.getSelectedCar().upgrades);
								App.get(Career.class).selectedLevel = cd2round.getCarLevel();
								App.get(Career.class).setSelectedMode(selectedCareerMode);
								listener.setNewView(careerPickView, false);
							} catch (Exception e) {
							}
						}
					};
				}
				race.setLabel(RacingSurfaceView.getString(R.string.TXT_NEXT));
				race.addListener(clickListener);
				if (selectedCareerMode == Career.CAREER_MODE.CLASSIC) {
					selectClassicCareerMode(engine);
				} else {
					selectCareer4x4Mode(engine);
				}
			}
		});
		// Offline mode shifts several pins left: career, garage, showroom and daily tasks by 100
		// px, and quick race by 70 px.
		if (App.get(PlatformConfigurator.class).isOfflineMode())
			careerPin.setCoordinates(72f, 95f);
		else
			careerPin.setCoordinates(172f, 95f);

		// 2 leagua
		if (!PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DISABLE_PROLEAGUA)) {
			// The pro league pin exists only while DISABLE_PROLEAGUA is off. Its art sprite is
			// created on first selection and cached in popupBg.
			Image highlightImage = new Image(texturesPathBase + "pinAHighlight.png");
			highlightImage.setCoordinates(-12, -11);
			RadioButton proleaguaPin = new RadioButton(new Image(texturesPathBase + "pinAProLeague.png"), highlightImage);
			proleaguaPin.addStateListener(new StateListener<RadioButton>() {
				private ISprite popupBg = null;

				private OnClickListener clickListener = null;

				@Override
				public void stateChanged(RadioButton actor) {
					if (!actor.isChecked())
						return;
					selectedMode = PRO_LEAGUA;
					clickSound();
					mapPopUpBg.setVisible(false);
					mapPopUpBgSmall.setVisible(true);
					iconHelp.setVisible(false);
					qrReward.setVisible(false);
					qrRewardLabel.setVisible(false);
					eventButton.hide();
					if (groupDailyTask != null)
						groupDailyTask.setVisible(false);
					groupTournamentEvent.hideAll();
					description.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_label_ok));
					description.setCoordinates(417f, 390f);
					if (currentPopupBg != null)
						currentPopupBg.setVisible(false);
					if (popupBg == null) {
						// Created only once per listener; later selections show the cached sprite
						// again and replay its fade.
						popupBg = engine.addSprite("proLeaguePopupBg", "proLeaguePopupBg", 409, 223);
						popupBg.setLayer(7);
					}
					popupBg.setVisible(true);
					popupBg.fadeIn(500);
					currentPopupBg = popupBg;
					careerUnlockGroup.setVisible(false);
					careerGroup.hideAll();
					distanceGroup.hideAll();
					difficultyGroup.hideAll();
					pvpGroup.hideAll();
					title.setText(RacingSurfaceView.getString(R.string.TXT_PRO_LEAGUE));
					title.setY(213);
					if (clickListener == null) {
						clickListener = new OnClickListener() {
							private ProLeagueRaceLauncher raceLauncher = null;

							@Override
							public void click() {
								// The launcher is created on the first tap and reused after that.
								if (raceLauncher == null) {
									raceLauncher = new ProLeagueRaceLauncher(listener);
								}
								raceLauncher.launchRace();
							}
						};
					}
					race.setLabel(RacingSurfaceView.getString(R.string.TXT_NEXT));
					race.addListener(clickListener);
				}
			});
			proleaguaPin.setCoordinates(106f, 217f);
			pins.put(PRO_LEAGUA, proleaguaPin);
		}

		// 3 quick
		Image quickRaceHighlightImage = new Image(texturesPathBase + "pinAHighlight.png");
		quickRaceHighlightImage.setCoordinates(-12, -11);
		RadioButton quickRacePin = new RadioButton(new Image(texturesPathBase + "pinAQuickRace.png"), quickRaceHighlightImage);
		quickRacePin.addStateListener(new StateListener<RadioButton>() {
			private ISprite popupBg = null;

			private OnClickListener clickListener = null;

			@Override
			public void stateChanged(RadioButton actor) {
				if (!actor.isChecked())
					return;
				// Quick race shows the distance column, the difficulty column and the cash reward,
				// and it uses the small frame with cached art.
				selectedMode = QUICK_RACE;
				clickSound();
				mapPopUpBg.setVisible(false);
				mapPopUpBgSmall.setVisible(true);
				iconHelp.setVisible(false);
				eventButton.hide();
				if (groupDailyTask != null)
					groupDailyTask.setVisible(false);
				groupTournamentEvent.hideAll();
				description.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_notification_download));
				description.setCoordinates(417f, 390f);
				if (currentPopupBg != null)
					currentPopupBg.setVisible(false);
				if (popupBg == null) {
					popupBg = engine.addSprite("quickRacePopupBg", "quickRacePopupBg", 409, 223);
					popupBg.setLayer(7);
				}
				popupBg.setVisible(true);
				popupBg.fadeIn(500);
				currentPopupBg = popupBg;
				// the longest distance is not offered here, fall back to 800
				if (distance1600.isChecked()) {
					selectedDistance = DragRacingConstants.DISTANCE_800;
					distance800.setChecked(true);
					distance1600.setChecked(false);
				}
				// The distances form a column at x 416 (y 230 and 275), beside the difficulty
				// column at x 700.
				distance400.setCoordinates(416f, 230f);
				distance800.setCoordinates(416f, 275f);
				distance400.setVisible(true);
				distance800.setVisible(true);
				distance1600.setVisible(false);
				careerUnlockGroup.setVisible(false);
				careerGroup.hideAll();
				difficultyGroup.showAll();
				pvpGroup.hideAll();
				title.setText(RacingSurfaceView.getString(R.string.TXT_RACE_OFFLINE));
				title.setY(213);
				qrRewardLabel.setVisible(true);
				// Reward for the current car level at the remembered difficulty.
				qrReward.setText("$" + QuickRaceLauncher.getCashBonus(getCurrentCarLevel(listener), selectedDifficulty));
				qrReward.setVisible(true);
				if (clickListener == null) {
					clickListener = new OnClickListener() {
						private QuickRaceLauncher qrl = null;

						@Override
						public void click() {
							if (qrl == null) {
								qrl = new QuickRaceLauncher(listener);
							}
							// The car level is read again at tap time, so it follows the car
							// selected at that moment.
							qrl.launchRace(getCurrentCarLevel(listener), selectedDistance, selectedDifficulty);
						}
					};
				}
				race.setLabel(RacingSurfaceView.getString(R.string.TXT_RACE));
				race.addListener(clickListener);
			}
		});
		if (App.get(PlatformConfigurator.class).isOfflineMode())
			quickRacePin.setCoordinates(249f, 255f);
		else
			quickRacePin.setCoordinates(319f, 255f);

		// 4 friends
		if (!PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DISABLE_FRIENDS)) {
			// The friends pin exists only while DISABLE_FRIENDS is off.
			Image friendsHightlight = new Image(texturesPathBase + "pinBHighlight.png");
			friendsHightlight.setCoordinates(-12, -12);
			RadioButton friendsPin = new RadioButton(new Image(texturesPathBase + "pinBFriends.png"), friendsHightlight);
			friendsPin.addStateListener(new StateListener<RadioButton>() {
				private ISprite popupBg = null;

				private OnClickListener clickListener = null;

				@Override
				public void stateChanged(RadioButton actor) {
					if (!actor.isChecked())
						return;
					selectedMode = FRIENDS;
					clickSound();
					mapPopUpBg.setVisible(false);
					mapPopUpBgSmall.setVisible(true);
					iconHelp.setVisible(false);
					qrReward.setVisible(false);
					qrRewardLabel.setVisible(false);
					eventButton.hide();
					if (groupDailyTask != null)
						groupDailyTask.setVisible(false);
					groupTournamentEvent.hideAll();
					description.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_duration_hours));
					description.setCoordinates(417f, 390f);
					if (currentPopupBg != null)
						currentPopupBg.setVisible(false);
					if (popupBg == null) {
						popupBg = engine.addSprite("friendsPopupBg", "friendsPopupBg", 409, 223);
						popupBg.setLayer(7);
					}
					popupBg.setVisible(true);
					popupBg.fadeIn(500);
					currentPopupBg = popupBg;
					careerUnlockGroup.setVisible(false);
					careerGroup.hideAll();
					distanceGroup.hideAll();
					difficultyGroup.hideAll();
					pvpGroup.hideAll();
					title.setText(RacingSurfaceView.getString(R.string.TXT_FRIENDS));
					title.setY(213f);

					if (clickListener == null) {
						clickListener = new OnClickListener() {

							@Override
							public void click() {
								// Unregistered players get the user name dialog instead. It is
								// posted through the listener's view handler, and the cast
								// requires the listener's context to be MainMenu.
								if (listener.isPlayerRegistered()) {
									FriendListView friendListView = new FriendListView();
									listener.setNewView(friendListView, false);
								} else {
									listener.getViewHandler().post(new Runnable() {
										@Override
										public void run() {
											((MainMenu) listener.getContext()).showDialog(Dialogs.DIALOG_USER_NAME);
										}
									});
								}
							}
						};
					}
					race.setLabel(RacingSurfaceView.getString(R.string.TXT_NEXT));
					race.addListener(clickListener);
				}
			});
			friendsPin.setCoordinates(108f, 384f);
			pins.put(FRIENDS, friendsPin);
		}

		// 5 garage
		Image garageHightlight = new Image(texturesPathBase + "pinBHighlight.png");
		garageHightlight.setCoordinates(-12, -12);
		RadioButton garagePin = new RadioButton(new Image(texturesPathBase + "pinBGarage.png"), garageHightlight);
		garagePin.addStateListener(new StateListener<RadioButton>() {
			private ISprite popupBg = null;
			private OnClickListener clickListener = null;

			@Override
			public void stateChanged(RadioButton actor) {
				if (!actor.isChecked())
					return;
				// The garage pin uses the small frame with cached art; its button label is the
				// garage text rather than Next.
				selectedMode = GARAGE;
				clickSound();
				mapPopUpBg.setVisible(false);
				mapPopUpBgSmall.setVisible(true);
				iconHelp.setVisible(false);
				qrReward.setVisible(false);
				qrRewardLabel.setVisible(false);
				eventButton.hide();
				if (groupDailyTask != null)
					groupDailyTask.setVisible(false);
				groupTournamentEvent.hideAll();
				description.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_duration_minutes));
				description.setCoordinates(417f, 390f);
				if (currentPopupBg != null)
					currentPopupBg.setVisible(false);
				if (popupBg == null) {
					popupBg = engine.addSprite("garagePopupBg", "garagePopupBg", 409, 223);
					popupBg.setLayer(7);
				}
				popupBg.setVisible(true);
				popupBg.fadeIn(500);
				currentPopupBg = popupBg;
				careerUnlockGroup.setVisible(false);
				careerGroup.hideAll();
				distanceGroup.hideAll();
				difficultyGroup.hideAll();
				pvpGroup.hideAll();
				title.setText(RacingSurfaceView.getString(R.string.TXT_GARAGE));
				title.setY(213f);
				if (clickListener == null) {
					clickListener = new OnClickListener() {
						@Override
						public void click() {
							// With no cars, the player is sent to the car lot: the tutorial start
							// is logged, the shop index option is set to 9, and MainMenuView2 is
							// the next screen. Otherwise the garage opens and returns to this
							// view.
							final boolean carsEmpty = App.get(PlayerDataHolder.class).getVar().getPlayerCars().size() == 0;
							if (carsEmpty) {
								App.get(FlurryEventsMapper.class).tutorialStart();
								App.get(Options.class).setIntOption("SELECTED_CAR_IDX_SHOP", 9);
								listener.setNewView(new CarLotView(null, listener).setNextScreen(MainMenuView2.class), false);
							} else {
								MyGarageView myGarage = new MyGarageView();
								listener.setNewView(myGarage.setNextScreen(ModeSelectionView.class), false);
							}
						}
					};
				}
				race.setLabel(RacingSurfaceView.getString(R.string.TXT_GARAGE));
				race.addListener(clickListener);
			}
		});
		if (App.get(PlatformConfigurator.class).isOfflineMode())
			garagePin.setCoordinates(209f, 372f);
		else
			garagePin.setCoordinates(309f, 372f);
		// 6 record
		if (!PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DISABLE_RECORDS)) {
			// The records pin exists only while DISABLE_RECORDS is off; it opens the cars view for
			// world records.
			Image recordsHightlight = new Image(texturesPathBase + "pinBHighlight.png");
			recordsHightlight.setCoordinates(-12, -12);
			RadioButton recordsPin = new RadioButton(new Image(texturesPathBase + "pinBRecords.png"), recordsHightlight);
			recordsPin.addStateListener(new StateListener<RadioButton>() {

				private ISprite popupBg = null;

				private OnClickListener clickListener = null;

				@Override
				public void stateChanged(RadioButton actor) {
					if (!actor.isChecked())
						return;
					selectedMode = RECORD;
					clickSound();
					mapPopUpBg.setVisible(false);
					mapPopUpBgSmall.setVisible(true);
					iconHelp.setVisible(false);
					qrReward.setVisible(false);
					qrRewardLabel.setVisible(false);
					eventButton.hide();
					if (groupDailyTask != null)
						groupDailyTask.setVisible(false);
					groupTournamentEvent.hideAll();
					description.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_notification_download_complete));
					description.setCoordinates(417f, 390f);
					if (currentPopupBg != null)
						currentPopupBg.setVisible(false);
					if (popupBg == null) {
						popupBg = engine.addSprite("recordsPopupBg", "recordsPopupBg", 409, 223);
						popupBg.setLayer(7);
					}
					popupBg.setVisible(true);
					popupBg.fadeIn(500);
					currentPopupBg = popupBg;
					careerUnlockGroup.setVisible(false);
					careerGroup.hideAll();
					distanceGroup.hideAll();
					difficultyGroup.hideAll();
					pvpGroup.hideAll();
					title.setText(RacingSurfaceView.getString(R.string.TXT_WORLDS_RECORDS));
					title.setY(213f);
					if (clickListener == null) {
						clickListener = new OnClickListener() {
							@Override
							public void click() {
								RaceRecordsCarsView carSelectView = new RaceRecordsCarsView();
								listener.setNewView(carSelectView, false);
							}
						};
					}
					race.setLabel(RacingSurfaceView.getString(R.string.TXT_NEXT));
					race.addListener(clickListener);
				}
			});
			recordsPin.setCoordinates(33f, 333f);
			pins.put(RECORD, recordsPin);
		}
		// 7 showroom
		Image showRoomHightlight = new Image(texturesPathBase + "pinBHighlight.png");
		showRoomHightlight.setCoordinates(-12, -12);
		RadioButton showroomPin = new RadioButton(new Image(texturesPathBase + "pinBShowroom.png"), showRoomHightlight);
		showroomPin.addStateListener(new StateListener<RadioButton>() {
			private ISprite popupBg = null;
			private OnClickListener clickListener = null;

			@Override
			public void stateChanged(RadioButton actor) {
				if (!actor.isChecked())
					return;
				// The showroom opens the brand list, whose next screen is this view.
				selectedMode = SHOWROOM;
				clickSound();
				mapPopUpBg.setVisible(false);
				mapPopUpBgSmall.setVisible(true);
				iconHelp.setVisible(false);
				qrReward.setVisible(false);
				qrRewardLabel.setVisible(false);
				eventButton.hide();
				if (groupDailyTask != null)
					groupDailyTask.setVisible(false);
				groupTournamentEvent.hideAll();
				description.setText(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.appdownloader_button_start_now));
				description.setCoordinates(417f, 390f);
				if (currentPopupBg != null)
					currentPopupBg.setVisible(false);
				if (popupBg == null) {
					popupBg = engine.addSprite("showroomPopupBg", "showroomPopupBg", 409, 223);
					popupBg.setLayer(7);
				}
				popupBg.setVisible(true);
				popupBg.fadeIn(500);
				currentPopupBg = popupBg;
				careerUnlockGroup.setVisible(false);
				careerGroup.hideAll();
				distanceGroup.hideAll();
				difficultyGroup.hideAll();
				pvpGroup.hideAll();
				title.setText(RacingSurfaceView.getString(R.string.TXT_CAR_DEALER));
				title.setY(213f);
				if (clickListener == null) {
					clickListener = new OnClickListener() {
						@Override
						public void click() {
							listener.setNewView(new BrandListView().setNextScreen(ModeSelectionView.class), false);
						}
					};
				}
				race.setLabel(RacingSurfaceView.getString(R.string.TXT_CAR_DEALER));
				race.addListener(clickListener);
			}
		});
		if (App.get(PlatformConfigurator.class).isOfflineMode())
			showroomPin.setCoordinates(105f, 296f);
		else
			showroomPin.setCoordinates(205f, 296f);

		// 9 daily tasks
		dailyTaskClaimPoint = new Image(texturesPathBase + "badgeUpdate.png");
		// The badge sits at 46, -16 relative to the daily pin, above its top edge.
		// updateDailyClaimPointVisible shows it while a task waits to be claimed.
		dailyTaskClaimPoint.setCoordinates(46f, -16f);
		Image dailyTaskHighlight = new Image(texturesPathBase + "pinAHighlight.png");
		dailyTaskHighlight.setCoordinates(-12, -12);
		RadioButton dailyTask = new RadioButton(new Image(texturesPathBase + "pinTasks.png"), dailyTaskHighlight);
		dailyTask.addStateListener(new StateListener<RadioButton>() {
			private OnClickListener clickListener = null;
			@Override
			public void stateChanged(RadioButton actor) {
				if (!actor.isChecked()) {
					return;
				}
				// Daily tasks have no race action: the race button and description are hidden and
				// the task rows fill the large frame.
				selectedMode = DAILY_TASK;
				clickSound();
				mapPopUpBg.setVisible(true);
				mapPopUpBgSmall.setVisible(false);
				iconHelp.setVisible(false);
				qrReward.setVisible(false);
				qrRewardLabel.setVisible(false);
				eventButton.hide();
				groupTournamentEvent.hideAll();
				groupDailyTask.setVisible(true);
				iconHelp.setVisible(false);
				if (currentPopupBg != null) {
					currentPopupBg.setVisible(false);
				}
				careerUnlockGroup.setVisible(false);
				careerGroup.hideAll();
				distanceGroup.hideAll();
				difficultyGroup.hideAll();
				pvpGroup.hideAll();
				title.setText(RacingSurfaceView.getString(R.string.TXT_DAILY_CHALLENGE));
				title.setY(180);
				race.hide();
				description.setVisible(false);

				// Rows first, then the timer, so the panel shows current tasks and their refresh
				// countdown together.
				updateDailyTaskUI();
				updateRefreshTime();
			}

		});
		if (App.get(PlatformConfigurator.class).isOfflineMode())
			dailyTask.setCoordinates(250f, 95f);
		else
			dailyTask.setCoordinates(350f, 95f);
		dailyTask.addActor(dailyTaskClaimPoint);
		updateDailyClaimPointVisible();

		RadioButton tournamentEventRadioButton = null;

		// 10 tournament event
		if(TournamentEventPool.getInstance().isLoaded()){
			// The tournament pin exists only when the pool was loaded at init. It uses the shared
			// stateTournayListener, which process also calls.
			Image highlightBImage = new Image(texturesPathBase + "pinAHighlight.png");
			highlightBImage.setCoordinates(-12, -12);
			tournamentEventRadioButton = new RadioButton(new Image(texturesPathBase + "pinEvents.png"), highlightBImage);
			tournamentEventRadioButton.addStateListener(stateTournayListener);
			tournamentEventRadioButton.setCoordinates(265, 156);
		}

		// pins keeps no insertion order, so the group and the view receive the pins in HashMap
		// iteration order.
		pins.put(QUICK_RACE, quickRacePin);
		pins.put(CAREER, careerPin);
		pins.put(GARAGE, garagePin);
		pins.put(SHOWROOM, showroomPin);
		if(tournamentEventRadioButton!=null) pins.put(TOURNAMENT_EVENT, tournamentEventRadioButton);
		pins.put(DAILY_TASK, dailyTask);
		pinGroup.addMembers(pins.values());
		addActors(pins.values());

		// 8 kia event
		if (!App.get(Options.class).isFirstStart()
				&& App.get(EventManager.class).isEventActive(EventManager.EventType.KIA_EVENT)) {
			// The event pin is added only after the first start and while EventManager reports the
			// event active. It joins the pin group and the map on its own, because the bulk add
			// above has already run.
			Image kiaEventHightlight = new Image(texturesPathBase + "pinAHighlight.png");
			kiaEventHightlight.setCoordinates(-12, -12);
			RadioButton kiaEvent = new RadioButton(new Image("graphics/kia_event/KIA_pin.png"), kiaEventHightlight);
			kiaEvent.addStateListener(new StateListener<RadioButton>() {
				private ISprite popupBg = null;
				private OnClickListener clickListener = null;

				@Override
				public void stateChanged(RadioButton actor) {
					if (!actor.isChecked())
						return;
					selectedMode = KIA_EVENT;
					clickSound();
					mapPopUpBg.setVisible(true);
					mapPopUpBgSmall.setVisible(false);
					iconHelp.setVisible(false);
					qrReward.setVisible(false);
					qrRewardLabel.setVisible(false);
					groupDailyTask.setVisible(false);
					// The description depends on the event stage. The second form ends with the
					// current stage as a count out of 10.
					if (App.get(EventManager.class).kiaEvent.getEtap() == KiaEvent.ETAP.PROMOTE_SITE) {
						description.setText("\u00c4\u0117\u02d9 \u00f3\u00f7\u0105\u0144\u0146\u010d\u02d9 \u0137\u00e5\u012b\u012f\u00f5\u012b\u00e4\u010d\u0123\u0105 \u0137\u012b\u0101\u0105\u02d9\nKIA Ceed' GT");
						description.setCoordinates(417f, 357f);
					} else {
						description.setText("100 \u013c\u012b\u012f\u00e5\u00e4\u010d\u0146\u00e5\u0117\u00e5\u00e9 \u013c\u012b\u0117\u00f3\u00f7\u0105\u0146 RP 5000\n"
								+ "\u00c4\u012b\u017a\u0105\u0119\u010d \u00f7\u0146\u012b \u0146\u016b \u0117\u00f3\u00f7\u0173\u010d\u00e9 \u0107\u012b\u0137\u0142\u010d\u017a!\n"
								+ "\u0112\u0105\u00e5\u0113\u00e4\u012b\u0101 \u013c\u0161\u012b\u00e9\u00e4\u00e5\u0137\u012b:\n"
								+ App.get(EventManager.class).kiaEvent.curStage + "/10");
						description.setCoordinates(417f, 357f);
					}

					if (currentPopupBg != null)
						currentPopupBg.setVisible(false);
					if (popupBg == null) {
						// Event art sits at y 190, higher than the 223 used by the other modes,
						// and the description moves up to y 357 to match.
						popupBg = engine.addSprite("eventPopupBg", "eventPopupBg", 409, 190);
						popupBg.setLayer(7);
					}
					popupBg.setVisible(true);
					popupBg.fadeIn(500);
					currentPopupBg = popupBg;
					careerUnlockGroup.setVisible(false);
					careerGroup.hideAll();
					distanceGroup.hideAll();
					difficultyGroup.hideAll();
					pvpGroup.hideAll();
					title.setText("KIA Cee'd Challenge");
					title.setY(180);
					// In the promote and get-car stages, the event button opens the event dialog;
					// in any other stage it starts the event race. The race button is hidden in
					// both cases.
					if (App.get(EventManager.class).kiaEvent.getEtap() == KiaEvent.ETAP.PROMOTE_SITE || App.get(EventManager.class).kiaEvent.getEtap() == KiaEvent.ETAP.GET_CAR) {
						eventButton.create("graphics/kia_event/button_getfree_small.png", engine, listener, new OnClickListener() {
							@Override
							public void click() {
								App.get(EventManager.class).kiaEvent.showDialodMainMenu(engine, listener);
							}
						});
						eventButton.setXY(640f, 402f);
					} else {
						eventButton.create("graphics/kia_event/button_onyourmark_small.png", engine, listener, new OnClickListener() {
							@Override
							public void click() {
								App.get(EventManager.class).kiaEvent.startRace();
							}
						});
						eventButton.setXY(697f, 402f);
					}
					eventButton.show();
					race.hide();
				}
			});
			kiaEvent.setCoordinates(350f, 105f);
			pins.put(KIA_EVENT, kiaEvent);

			pinGroup.addMember(kiaEvent);
			addActor(kiaEvent);
		}

		// Restores the remembered pin. When that mode's pin was not built (feature off, event
		// inactive or pool not loaded), quick race is used instead; its pin is always added.
		RadioButton button = pins.get(selectedMode);
		if (button == null) {
			selectedMode = QUICK_RACE;
			button = pins.get(selectedMode);

		}
		blockSound = true;
		// Simulates a tap 5 px inside the pin's corner, so the pin group checks it and its
		// listener lays out the panel. blockSound keeps this first selection silent.
		button.touchUp(button.getAbsoluteX() + 5, button.getAbsoluteY() + 5);

		// The cash panel is created after the pins. process and the touch handlers use it, so they
		// depend on init having finished.
		mCashPanel = new CashBox(engine, listener, 735f, 735f, 15f, 15f);
		mCashPanel.setPlayerMoney(listener.getPlayerCash(), listener.getPlayerRespectPoints());
		mCashPanel.show();

		// The OLD_SP starter-pack dialog is shown once, and that it was shown is recorded straight
		// away.
		if (PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.OLD_SP)) {
			if (!App.get(StarterPackManager.class).wasSPDialogShown()) {
				engine.showDialog(starterPackDialog);
				App.get(StarterPackManager.class).onSPDialogShown();
			}
		}

		// Last step: matches the booster timer and button to the saved booster time.
		setupBoosterTime();

	}

	/**
	 * Plays the click unless it is suppressed, then clears the flag, so suppression lasts exactly
	 * one call.
	 */
	private void clickSound() {
		if (!blockSound) {
			SoundManager.playSound(SoundManager.SND_CLICK);
		}
		blockSound = false;
	}

	private Group careerUnlockGroup;

	private RadioButtonsGroup careerGroup;

	/**
	 * Stores CLASSIC, titles the panel and swaps the previous art for the classic career art,
	 * recording it in currentPopupBg. It also makes race and description visible, since the daily
	 * and tournament panels may have hidden them.
	 */
	private void selectClassicCareerMode(EngineInterface engine) {
		selectedCareerMode = Career.CAREER_MODE.CLASSIC;
		title.setText(RacingSurfaceView.getString(R.string.TXT_CAREER) + ": " + RacingSurfaceView.getString(R.string.TXT_CLASSIC).toUpperCase());
		if (currentPopupBg != null)
			currentPopupBg.setVisible(false);

		ISprite careerPopupBg = engine.addSprite("careerPopupBg", "careerPopupBg", 409, 223);
		careerPopupBg.setLayer(7);
		careerPopupBg.setVisible(true);
		careerPopupBg.fadeIn(500);
		currentPopupBg = careerPopupBg;
		if(careerUnlockGroup != null) {
			careerUnlockGroup.setVisible(false);
		}
		race.setVisible(true);
		description.setVisible(true);
	}

	/**
	 * Same steps with the 4x4 art. selectedCareerMode keeps MODE_4x4, and the career click
	 * listener passes that value to Career when tapped.
	 */
	private void selectCareer4x4Mode(EngineInterface engine) {
		selectedCareerMode = Career.CAREER_MODE.MODE_4x4;
		title.setText(RacingSurfaceView.getString(R.string.TXT_CAREER) + ": " + "4x4");

		if (currentPopupBg != null)
			currentPopupBg.setVisible(false);
		ISprite careerPopupBg = engine.addSprite("careerPopupBg4x4", "careerPopupBg4x4", 409, 223);
		careerPopupBg.setLayer(7);
		careerPopupBg.setVisible(true);
		careerPopupBg.fadeIn(500);
		currentPopupBg = careerPopupBg;

		App.get(Career.class).setSelectedMode(Career.CAREER_MODE.CLASSIC);

		if(careerUnlockGroup != null) {
			careerUnlockGroup.setVisible(false);
		}
		race.setVisible(true);
		description.setVisible(true);
	}

	/**
	 * Builds a hidden group with two lock text lines and the stage_locked sprite, adds it to the
	 * view and returns it. The pin listeners hide or move it.
	 */
	private Group getCareerUnlockGroup(EngineInterface engine) {
		Group group = new Group();
		Label careerUnlock1 = new Label(RacingSurfaceView.getString(R.string.TXT_CAREER4x4_UNLOCK1));
		careerUnlock1.setX(60);
		careerUnlock1.setTextColor(Color.WHITE);
		careerUnlock1.setY(20f);
		careerUnlock1.setTextAlign(Paint.Align.LEFT);
		careerUnlock1.setTextSize(22);
		careerUnlock1.setVisible(true);

		Label careerUnlock2 = new Label(RacingSurfaceView.getString(R.string.TXT_CAREER4x4_UNLOCK2));
		careerUnlock2.setX(60);
		careerUnlock2.setTextColor(Color.WHITE);
		careerUnlock2.setY(50f);
		careerUnlock2.setTextAlign(Paint.Align.LEFT);
		careerUnlock2.setTextSize(22);
		careerUnlock2.setVisible(true);

		ISprite stageLocked = engine.addSprite("stage_locked", "stage_locked", 409, 223);
		stageLocked.setLayer(7);
		stageLocked.setXY(0, 0);
		stageLocked.setVisible(true);
		group.addActors(careerUnlock1, careerUnlock2, stageLocked);
		group.setVisible(false);
		addActors(group);
		return group;
	}

	/**
	 * Classic and 4x4 toggles. The button that becomes checked calls the matching select method,
	 * so the title and the art follow it. classicMode ends 20 px left of the 4x4 button at x 680:
	 * a 66 px wide button sits at x 594.
	 */
	private RadioButtonsGroup getCareerModeGroup(final EngineInterface engine) {
		RadioButtonsGroup result = new RadioButtonsGroup();

		RadioButton classicMode = new RadioButton(new Image(texturesPathBase + "ledOff.png"), new Image(texturesPathBase + "ledOn.png")) {
			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				fadeIn(500);
			}
		};
		Label lbClassic = new Label(RacingSurfaceView.getString(R.string.TXT_CLASSIC));
		lbClassic.setCoordinates((66 - lbClassic.getWidth()) / 2, 20);
		classicMode.setLabel(lbClassic);
		classicMode.setLayer(8);
		classicMode.addStateListener(new StateListener<RadioButton>() {
			@Override
			public void stateChanged(RadioButton actor) {
				if (!actor.isChecked())
					return;
				selectClassicCareerMode(engine);
			}
		});
		classicMode.setChecked(selectedCareerMode == Career.CAREER_MODE.CLASSIC);
		classicMode.setCoordinates(680f - classicMode.getWidth() - 20f, 320f);
		classicMode.setVisible(false);

		RadioButton modeND = new RadioButton(new Image(texturesPathBase + "ledOff.png"), new Image(texturesPathBase + "ledOn.png")) {
			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				fadeIn(500);
			}
		};
		Label lb4x4 = new Label("4x4");
		lb4x4.setCoordinates((66 - lb4x4.getWidth()) / 2, 20);
		modeND.setLabel(lb4x4);
		modeND.setLayer(8);
		modeND.addStateListener(new StateListener<RadioButton>() {
			@Override
			public void stateChanged(RadioButton actor) {
				if (!actor.isChecked())
					return;
				selectCareer4x4Mode(engine);
			}
		});
		modeND.setChecked(selectedCareerMode == Career.CAREER_MODE.MODE_4x4);
		modeND.setCoordinates(680f, classicMode.getY());
		modeND.setVisible(false);

		result.addMembers(classicMode, modeND);
		addActors(classicMode, modeND);
		return result;
	}

	@Override
	public void unloadView(EngineInterface engine) {
	}

	@Override
	public void keyDown(EngineInterface engine, int keyCode) {
	}

	@Override
	public void keyUp(EngineInterface engine, int keyCode) {
	}

	private Label remainingTimeValue;

	/**
	 * Four labels stacked 25 px apart with the medium font, so a description can have at most four
	 * lines.
	 */
	private class Description extends Group {
		private final Label description1;
		private final Label description2;
		private final Label description3;
		private final Label description4;

		public Description() {
			description1 = new Label("");
			description2 = new Label("");
			description2.setCoordinates(0, 25);
			description3 = new Label("");
			description3.setCoordinates(0, 50);
			description4 = new Label("");
			description4.setCoordinates(0, 75);

			int size = FontManager.getMediumFont();
			description1.setTextSize(size);
			description2.setTextSize(size);
			description3.setTextSize(size);
			description4.setTextSize(size);
			addActors(description1, description2, description3, description4);

		}

		/**
		 * Sets one line without a fade. line must be 0 to 3, because getLabel has a label only for
		 * those values.
		 */
		public void setText(int line, String text) {
			Label label = getLabel(line);
			label.setText(text);
		}

		private Label getLabel(int line){
			Label label = null;
			switch (line){
				case 0:
					label = description1;
					break;
				case 1:
					label = description2;
					break;
				case 2:
					label = description3;
					break;
				case 3:
					label = description4;
			}
			return label;
		}

		/**
		 * Splits the text on newlines into the four labels. Missing lines are cleared and any
		 * lines after the fourth are dropped: "A\nB" fills lines one and two and blanks three and
		 * four. All four labels then fade in.
		 */
		public void setText(String text) {
			String[] split = text.split("\n");
			description1.setText(split.length > 0 ? split[0] : "");
			description2.setText(split.length > 1 ? split[1] : "");
			description3.setText(split.length > 2 ? split[2] : "");
			description4.setText(split.length > 3 ? split[3] : "");
			description1.fadeIn(500);
			description2.fadeIn(500);
			description3.fadeIn(500);
			description4.fadeIn(500);
		}

	}

	private Label qrReward;
	private Label qrRewardLabel;

	private RadioButtonsGroup distanceGroup;
	private RadioButtonsGroup difficultyGroup;

	private RadioButtonsGroup pvpGroup;

	/**
	 * Level of the selected car model with the player's upgrades applied. It is 0 when no car is
	 * selected or when the lookup throws.
	 */
	private int getCurrentCarLevel(ViewListener listener) {
		int level = 0;
		try {
			CarSetting playerCar = listener.getSelectedCar();
			if (playerCar != null) {
				Car cd2round = App.get(CarModelData.class).getCar(null, playerCar.getCarType());
				cd2round.setUpgrades(playerCar.getUpgradeLevels());
				level = cd2round.getCarLevel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return level;
	}

	/**
	 * PvP row radio button with cash and RP reward labels on its right; both image states are
	 * shifted 3 px right.
	 */
	private class PvpRaceSelection extends RadioButton {
		private final Label cashRewardLabel;
		private final Label cashReward;
		private final Label rpRewardLabel;
		private final Label rpReward;

		public PvpRaceSelection(Image imageOff, Image imageOn) {
			super(imageOff, imageOn);
			imageOff.setX(3f);
			imageOn.setX(3f);
			cashRewardLabel = new Label("+" + RacingSurfaceView.getString(R.string.TXT_CASH) + ": ");
			cashRewardLabel.setTextColor(-1123669);
			cashRewardLabel.setTextSize(20);
			cashRewardLabel.setTextAlign(Paint.Align.RIGHT);
			cashRewardLabel.setCoordinates(282, 19);

			cashReward = new Label("$0");
			cashReward.setTextColor(-1123669);
			cashReward.setTextSize(20);
			cashReward.setCoordinates(283, 19);

			rpRewardLabel = new Label("+" + RacingSurfaceView.getString(R.string.TXT_RP) + ": ");
			rpRewardLabel.setTextColor(-1123669);
			rpRewardLabel.setTextSize(20);
			rpRewardLabel.setTextAlign(Paint.Align.RIGHT);
			rpRewardLabel.setCoordinates(282, 38);

			rpReward = new Label("0");
			rpReward.setTextColor(-1123669);
			rpReward.setTextSize(20);
			rpReward.setCoordinates(288, 38);
			addActors(cashRewardLabel, cashReward, rpRewardLabel, rpReward);
		}
		
		/**
		 * Positive cash is drawn in colour -1 (white); zero or less uses the view's default label
		 * colour.
		 */
		public void setCashReward(int cash) {
			cashReward.setText("$" + cash);
			cashReward.setTextColor(cash > 0 ? -1 : -1123669);
		}
		
		/**
		 * The RP value is a string, so it can hold a range such as 50-200. Any text other than "0"
		 * gets the highlight colour; "0" keeps the default colour.
		 */
		public void setRpReward(String res) {
			rpReward.setText(String.valueOf(res));
			rpReward.setTextColor(!res.equals("0") ? -7676417 : -1123669);
		}
		
		/**
		 * Fades the reward labels in with the button when it is shown; hiding skips all the fades.
		 */
		@Override
		public void setVisible(boolean visible) {
			super.setVisible(visible);
			if (!visible)
				return;

			fadeIn(500);
			cashRewardLabel.fadeIn(500);
			cashReward.fadeIn(500);
			rpRewardLabel.fadeIn(500);
			rpReward.fadeIn(500);
		}
	}

	@Override
	public boolean handleBack(EngineInterface engine) {
		try {
			if (boosterDialog != null) {
				if (engine.getCurrentDialog() == boosterDialog) {
					engine.closeDialog();
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private Label firstRowEventLabel;

	private Label secondRowEventLabel;
	private Label firstRowEventLabel2;
	private Label secondRowEventLabel2;

	private Label eventTimerLabel1;
	private Label eventTimerLabel2;

	private RadioButtonsGroup groupTournamentEvent;

	/**
	 * Flags for the tournament refresh cycle. needRequestTournamentEvent counts down in
	 * milliseconds to a new request, and needSelectTournamentEvent asks process to redraw the
	 * panel.
	 */
	public boolean needSelectTournamentEvent;
	public float needRequestTournamentEvent;

	/**
	 * Fills up to three rows from the pool's current tasks and hides the rest, so with 2 tasks row
	 * 3 is hidden. Each row's claim callback refreshes the rows, the pin badge and the cash panel.
	 * Returns early if init has not built the rows yet.
	 */
	private void updateDailyTaskUI() {
		if (dailyTaskGroups[0] == null) {
			return;
		}
		ArrayList<DailyTask> tasks = DailyTaskManager.getInstance().getTaskPool().getDailyTasks();
		for (int i = 0; i < 3; i++) {
			if(i < tasks.size()) {
				final DailyTask task = tasks.get(i); 
				dailyTaskGroups[i].setVisible(true);
				dailyTaskGroups[i].setData(task);
				dailyTaskGroups[i].setOnClaimCallback(new Runnable() {

					@Override
					public void run() {
						updateDailyTaskUI();
						updateDailyClaimPointVisible();
						mCashPanel.setPlayerMoney(mListener.getPlayerCash(), mListener.getPlayerRespectPoints());
					}
				});
			} else {
				dailyTaskGroups[i].setVisible(false);
			}
		}
	}
	
	private void updateRefreshTime() {
		if (dailyTaskRefreshTime == null) {
			return;
		}
		DailyTaskPool taskPool = DailyTaskManager.getInstance().getTaskPool();
		long refreshTime = taskPool.getNextRefreshDate();
		long shiftServerTime = taskPool.getShiftServerTime();
		// Server-adjusted now is local time minus the shift. With refresh at 10000000, local now
		// 6300000 and shift 25000, the result is (10000000 - 6275000) / 1000 = 3725 s.
		long realSeconds = (refreshTime - (System.currentTimeMillis() - shiftServerTime)) / 1000;
		// Already past due: ask the pool to refresh and show zero. The pool's refresh callback
		// redraws the rows when daily mode is selected.
		if(realSeconds<0) {
			taskPool.refresh();
			realSeconds = 0;
		}
		// 3725 s gives 5 seconds and 62 minutes, which become 1 hour and 2 minutes: 01:02:05.
		// Hours do not wrap, so 30 hours prints as 30.
		int seconds = (int) (realSeconds % 60);
		int minutes = (int) (realSeconds / 60);
		int hours = minutes / 60;
		minutes = minutes % 60;
		dailyTaskRefreshTime.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds)); 
		// The countdown is hidden while the tutorial task is running.
		if (DailyTaskManager.getInstance().getTaskPool().isTutorialTaskRunning()) {
			dailyTaskRefreshTime.setVisible(false);
		} else {
			dailyTaskRefreshTime.setVisible(true);
		}
	}

	private void updateDailyClaimPointVisible() {
		if (dailyTaskClaimPoint == null) {
			return;
		}
		// The badge on the daily pin follows whether any task is waiting to be claimed.
		boolean hasWaitClaim = DailyTaskManager.getInstance().getTaskPool().hasWaitClaim();
		dailyTaskClaimPoint.setVisible(hasWaitClaim);
	}

	/**
	 * Shared by the tournament pin and by process. A null actor from process skips the checked
	 * test and lays out the panel again after new events arrive. Each call ends with
	 * updateTournamentEventUI for the stored row.
	 */
	StateListener<RadioButton> stateTournayListener = new StateListener<RadioButton>() {
		private ISprite popupBg = null;

		private OnClickListener clickListener = null;

		@Override
		public void stateChanged(RadioButton actor) {
			if(actor!=null && !actor.isChecked()) return;
			selectedMode = TOURNAMENT_EVENT;
			clickSound();
			mapPopUpBg.setVisible(false);
			mapPopUpBgSmall.setVisible(true);
			iconHelp.setVisible(false);
			qrReward.setVisible(false);
			qrRewardLabel.setVisible(false);
			eventButton.hide();
			if (groupDailyTask != null) {
				groupDailyTask.setVisible(false);
			}
			description.setCoordinates(417f, 390f);
			if (currentPopupBg != null) {
				currentPopupBg.setVisible(false);
			}
			careerUnlockGroup.setVisible(false);
			careerGroup.hideAll();
			distanceGroup.hideAll();
			difficultyGroup.hideAll();
			pvpGroup.hideAll();
			groupTournamentEvent.showAll();
			title.setText(RacingSurfaceView.getString(R.string.TXT_EVENTS));
			title.setY(213);
			if (clickListener == null) {
				clickListener = new OnClickListener() {
					@Override
					public void click() {
						// Row 0 makes the first pool event available and any other value the
						// second. Row 2 hides the race button, so the click comes from row 0 or 1.
						if(selectedTournamentEvent==0){
							TournamentEventPool.getInstance().setAvailableEvent(TournamentEventPool.getInstance().getFirstEvent());
						} else {
							TournamentEventPool.getInstance().setAvailableEvent(TournamentEventPool.getInstance().getSecondEvent());
						}
						EventTournamentView returnView = new EventTournamentView();
						mListener.setNewView(returnView, false);
					}
				};
			}
			race.setLabel(RacingSurfaceView.getString(R.string.TXT_NEXT));
			race.addListener(clickListener);
			updateTournamentEventUI();
		}
	};

	/**
	 * Refreshes each event's countdown, or its start-time text if it has not started, from the
	 * pool's current events. A timer at 0 on a countdown label that exists sets needRequest.
	 */
	private void updateTournamentEventTime(){
		boolean needRequest = false;
		TournamentEvent firstEvent = TournamentEventPool.getInstance().getFirstEvent();
		if(firstEvent!=null){
			if(eventTimerLabel1 !=null) {
				if(firstEvent.getRemainingTimer()== 0) needRequest = true;
				eventTimerLabel1.setText(firstEvent.getRemainingTimerString());
			}
			if(firstRowEventLabel2 !=null) firstRowEventLabel2.setText(firstEvent.getStartTimeEventString());
		}
		TournamentEvent secondEvent = TournamentEventPool.getInstance().getSecondEvent();
		if(secondEvent!=null) {
			if (eventTimerLabel2 != null) {
				Log.d("EVENT", "getRemainingTimer="+secondEvent.getRemainingTimer());
				if(secondEvent.getRemainingTimer()== 0) needRequest = true;
				eventTimerLabel2.setText(secondEvent.getRemainingTimerString());
			}
			if (secondRowEventLabel2 != null) secondRowEventLabel2.setText(secondEvent.getStartTimeEventString());
		}

		// an event timer ran out: request fresh event data after a short delay
		if(needRequest) {
			// Starts the 500 ms countdown only when none is running and no redraw is pending.
			if(needRequestTournamentEvent==0f && !needSelectTournamentEvent){
				needRequestTournamentEvent = 500;
				Log.d("EVENT","needRequestTournamentEvent="+needRequestTournamentEvent);
			}
		}
	}

	/**
	 * Rewrites the row names and the description for the stored row, and shows race only when that
	 * event has started. Then it refreshes the times. It needs the row labels built by
	 * initTournamentEventUI.
	 */
	private void updateTournamentEventUI(){
		TournamentEvent firstEvent = TournamentEventPool.getInstance().getFirstEvent();
		TournamentEvent secondEvent = TournamentEventPool.getInstance().getSecondEvent();

		// Names are read from the pool again on each call, so the names of events fetched after a
		// re-request appear.
		firstRowEventLabel.setText(firstEvent.getEventType().getName());
		secondRowEventLabel.setText(secondEvent.getEventType().getName());

		switch (selectedTournamentEvent) {
			case 0:
				description.setText(0,"");
				description.setText(1, firstEvent.getEventType().getAllowCarTypeString());
				description.setText(2, firstEvent.getEventType().getAllowLevelsString());
				description.setText(3, "");
				if (firstEvent.isStarted()) {
					race.show();
				} else {
					race.hide();
				}
				break;
			case 1:
				description.setText(0,"");
				description.setText(1, secondEvent.getEventType().getAllowCarTypeString());
				description.setText(2, secondEvent.getEventType().getAllowLevelsString());
				description.setText(3, "");
				if (secondEvent.isStarted()) {
					race.show();
				} else {
					race.hide();
				}
				break;
			case 2:
				description.setText("");
				race.hide();
		}
		updateTournamentEventTime();
	}

	/**
	 * Builds three rows in one radio group at x 409 and y 238, 288 and 338, the same spacing as
	 * the PvP rows. The listeners of rows 1 and 2 keep the events read here, while
	 * updateTournamentEventUI reads the pool each time.
	 */
	private RadioButtonsGroup initTournamentEventUI(EngineInterface engine){
		TournamentEvent firstEvent = TournamentEventPool.getInstance().getFirstEvent();
		TournamentEvent secondEvent = TournamentEventPool.getInstance().getSecondEvent();

		RadioButtonsGroup group = new RadioButtonsGroup();
		RadioButton eventButton1 = new RadioButton(new Image(texturesPathBase + "pvpButton.png"), new Image(texturesPathBase + "pvpButtonActive.png"));
		firstRowEventLabel = new Label(firstEvent.getEventType().getName());
		firstRowEventLabel.setTextSize(28);
		firstRowEventLabel.setCoordinates(10f, 32f);
		eventButton1.setLabel(firstRowEventLabel);
		eventButton1.setLayer(8);
		eventButton1.addStateListener(new StateListener<RadioButton>() {
			@Override
			public void stateChanged(RadioButton actor) {
				if (actor.isChecked()) {
					selectedTournamentEvent = 0;
					description.setText(0,"");
					description.setText(1, firstEvent.getEventType().getAllowCarTypeString());
					description.setText(2, firstEvent.getEventType().getAllowLevelsString());
					description.setText(3, "");
					if(firstEvent.isStarted()){
						race.show();
					} else {
						race.hide();
					}
				}
			}
		});
		eventButton1.setChecked(selectedTournamentEvent == 0);
		eventButton1.setCoordinates(409f, 238f);

		RadioButton eventButton2 = new RadioButton(new Image(texturesPathBase + "pvpButton.png"), new Image(texturesPathBase + "pvpButtonActive.png"));
		secondRowEventLabel = new Label(secondEvent.getEventType().getName());
		secondRowEventLabel.setTextSize(28);
		secondRowEventLabel.setCoordinates(10f, 32f);
		eventButton2.setLabel(secondRowEventLabel);
		eventButton2.setLayer(8);
		eventButton2.addStateListener(new StateListener<RadioButton>() {
			@Override
			public void stateChanged(RadioButton actor) {
				if (actor.isChecked()) {
					selectedTournamentEvent = 1;
					description.setText(0,"");
					description.setText(1, secondEvent.getEventType().getAllowCarTypeString());
					description.setText(2, secondEvent.getEventType().getAllowLevelsString());
					description.setText(3, "");
					if(secondEvent.isStarted()){
						race.show();
					} else {
						race.hide();
					}
				}
			}
		});
		eventButton2.setChecked(selectedTournamentEvent == 1);
		eventButton2.setCoordinates(409f, 288f);

		// third row: teams event, shown as coming soon and cannot be started
		RadioButton eventButton3 = new RadioButton(new Image(texturesPathBase + "pvpButton.png"), new Image(texturesPathBase + "pvpButtonActive.png"));
		Label button3RowEventLabel = new Label(TournamentEventType.TEAMS.getName());
		button3RowEventLabel.setTextSize(28);
		button3RowEventLabel.setCoordinates(10f, 32f);
		eventButton3.setLabel(button3RowEventLabel);
		eventButton3.setLayer(8);
		eventButton3.addStateListener(new StateListener<RadioButton>() {
			@Override
			public void stateChanged(RadioButton actor) {
				if (actor.isChecked()) {
					selectedTournamentEvent = 2;
					description.setText("");
					race.hide();
				}
			}
		});
		eventButton3.setChecked(selectedTournamentEvent == 2);
		eventButton3.setCoordinates(409f, 338f);

		group.addMembers(eventButton1,eventButton2,eventButton3);

		// A started event gets the start icon and a countdown label; an event that has not started
		// gets a start-time label. Only one of each pair is created, which is why
		// updateTournamentEventTime checks each label for null.
		if(firstEvent.isStarted()) {
			// Two sprite names share one texture, so both rows can carry the icon.
			ISprite eventImage1 = engine.addSprite("ico-event-start1", "ico-event-start", 220, 11);
			eventImage1.setLayer(11);
			eventButton1.addActor(eventImage1);
			eventTimerLabel1 = new Label(firstEvent.getRemainingTimerString());
			eventTimerLabel1.setTextSize(24);
			eventTimerLabel1.setTextColor(0xFF7AE864);
			eventTimerLabel1.setCoordinates(246f, 30f);
			eventButton1.addActor(eventTimerLabel1);
		} else {
			firstRowEventLabel2 = new Label(firstEvent.getStartTimeEventString());
			firstRowEventLabel2.setTextSize(24);
			firstRowEventLabel2.setTextColor(0xFFFF0000);
			firstRowEventLabel2.setCoordinates(215f, 30f);
			eventButton1.addActor(firstRowEventLabel2);
		}
		if(secondEvent.isStarted()) {
			ISprite eventImage2 = engine.addSprite("ico-event-start2", "ico-event-start", 220, 11);
			eventImage2.setLayer(11);
			eventButton2.addActor(eventImage2);
			eventTimerLabel2 = new Label(secondEvent.getRemainingTimerString());
			eventTimerLabel2.setTextSize(24);
			eventTimerLabel2.setTextColor(0xFF7AE864);
			eventTimerLabel2.setCoordinates(246f, 30f);
			eventButton2.addActor(eventTimerLabel2);
		} else {
			secondRowEventLabel2 = new Label(secondEvent.getStartTimeEventString());
			secondRowEventLabel2.setTextSize(24);
			secondRowEventLabel2.setTextColor(0xFFFF0000);
			secondRowEventLabel2.setCoordinates(215f, 30f);
			eventButton2.addActor(secondRowEventLabel2);
		}

		// The third row shows a coming-soon text instead of a time.
		Label thirdRowLabel2 = new Label(Util.capitalize(RacingSurfaceView.getString(R.string.TXT_COMING_SOON)) + "!");
		thirdRowLabel2.setTextSize(FontManager.getLargeFont());
		thirdRowLabel2.setCoordinates(215f, 30f);
		eventButton3.addActor(thirdRowLabel2);

		// The rows are added to the view here; the returned group handles only their selection.
		addActors(eventButton1, eventButton2, eventButton3);

		return group;
	}
}

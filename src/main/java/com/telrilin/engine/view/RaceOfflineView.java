/*
 * Builds the offline race setup screen, where the player picks one of four opponent tiers and one
 * of two distances, sees the cash and respect reward for each tier, and starts a race. init loads
 * textures and sprites, restores the saved tier, distance and boss stage, reads the player car's
 * level, and creates the Next, Change Car and cash panel components. process then rebuilds every
 * text each frame from the shared fields level, selectedIdx, bossLevel and distance400Selected.
 * Touch and key handlers change those fields and save them through Options. The Next click copies
 * them into RacingApi and a new RaceView. The other callbacks use sprites and buttons that only
 * exist once init has run.
 */
package com.telrilin.engine.view;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.widget.Toast;

import cm.common.gdx.app.App;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.PaintHolder;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.CarSetting;
import com.telrilin.engine.game.DragRacingConstants;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.CashBox;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.modeselection.ModeSelectionView;
import com.telrilin.engine.view.race.RaceView;

import java.util.ArrayList;

public class RaceOfflineView extends GeneralView {

	public static final int SELECTION_PRO = 2;
	public static final int SELECTION_BOSS = 3;
	public static final int respectBase = 1;
	/**
	 * Indexed by race type. Of the four types shown, only the boss entry is nonzero, so the other
	 * tiers show and award 0 respect.
	 */
	public static final float[] respectKoefs =  {0, 0, 0, 5, 1};
	/**
	 * Rows are indexed by car level and columns by race type. When an entry is nonzero, the reward
	 * for a tier is the PRO reward scaled by that entry divided by the PRO column. Row 0 and the
	 * two last columns are zero, so those cases use the plain win bonus.
	 */
	static final int[][] difficultyInCash = {{0,0,0,0,0},{25000,35000,45000,0,0},{50000,80000,100000,0,0},{100000,140000,200000,0,0},{200000,270000,360000,0,0},{340000,500000,700000,0,0},{650000,800000,1300000,0,0},{1200000,1700000,2500000,0,0},{2500000,3200000,4200000,0,0},{4000000,5500000,8400000,0,0}};
	boolean distance400Selected = true;
	
	ViewListener mListener;
	int level = 1;
	int selectedIdx = 0;
	String[] raceTypes = {RacingSurfaceView.getString(R.string.TXT_VS_BEGINNER), RacingSurfaceView.getString(R.string.TXT_VS_AMATEUR), 
																									RacingSurfaceView.getString(R.string.TXT_VS_PRO), RacingSurfaceView.getString(R.string.TXT_BOSS_BATTLE)};
	String[] raceTypeInfo = {RacingSurfaceView.getString(R.string.TXT_RACE_WEAK_OPPONENT), 
																										RacingSurfaceView.getString(R.string.TXT_RACE_AVERAGE_OPPONENT), 
																										RacingSurfaceView.getString(R.string.TXT_RACE_STRONGER_OPPONENT),
																										RacingSurfaceView.getString(R.string.TXT_CHALLENGE_BOSSES)};
	/**
	 * Indexed by selectedIdx. These are only used as RaceView.difficulty when the matching
	 * difficultyInCash entry is zero.
	 */
	float[] difficultyKoefs400 = {16f,15.5f,14f,13f, 13f};
	float[] difficultyKoefs800 = {23f,22.5f,21.5f,14f, 13f};
	/**
	 * One opponent per boss stage, indexed by bossLevel. Its length of 10 also marks a level as
	 * complete in drawTexts.
	 */
	CarSetting[] lvlBoss800 = {
    		new CarSetting(3, new int[]{1, 2, 2, 1, 1, 2}),
    		new CarSetting(11, new int[]{1, 2, 6, 6, 6, 3}),
    		new CarSetting(13, new int[]{2, 2, 6, 6, 3, 6}),
    		new CarSetting(15, new int[]{4, 4, 6, 6, 6, 6}),
    		new CarSetting(16, new int[]{4, 4, 4, 6, 6, 6}),
    		new CarSetting(19, new int[]{5, 5, 5, 5, 5, 6}),
    		new CarSetting(21, new int[]{3, 3, 6, 6, 6, 6}),
    		new CarSetting(23, new int[]{6, 6, 6, 6, 6, 6}),
    		new CarSetting(27, new int[]{5, 5, 5, 1, 6, 6}),
    		new CarSetting(32, new int[]{6, 6, 6, 6, 6, 6}),
    		};
    CarSetting[] lvlBoss400 = {
    		new CarSetting(10, new int[]{1, 2, 2, 2, 2, 2}),
    		new CarSetting(5, new int[]{4, 4, 4, 4, 4, 4}),
    		new CarSetting(1, new int[]{4, 4, 6, 6, 6, 6}),
    		new CarSetting(12, new int[]{2, 2, 2, 6, 3, 6}),
    		new CarSetting(17, new int[]{4, 4, 4, 6, 6, 6}),
    		new CarSetting(14, new int[]{5, 5, 5, 5, 5, 6}),
    		new CarSetting(20, new int[]{3, 3, 6, 6, 6, 6}),
    		new CarSetting(25, new int[]{3, 3, 6, 6, 6, 6}),
    		new CarSetting(28, new int[]{3, 3, 6, 6, 6, 6}),
    		new CarSetting(32, new int[]{6, 6, 6, 6, 6, 6}),
    		};
	int bossLevel = 0;
	
	Typeface electrotomeFont;
	private ButtonMain mNextButton;
	private ButtonMain mChangeCarButton;
	private CashBox mCashPanel;
	boolean waitForUp = false;
    /**
     * Equals 3 with four race types. The keypad navigation wraps around at this index.
     */
    private final int MAX_BUTTON_IDX = raceTypes.length - 1;
	private boolean initComplete = false;
	int distance;

	/**
	 * Runs every frame from process. clearTexts drops last frame's texts, so every label is
	 * rebuilt from current state and changes to selection, level or distance show up on the next
	 * frame.
	 */
	private void drawTexts(EngineInterface ei) {

		ei.clearTexts();

		String str = String.format(RacingSurfaceView.getString(R.string.TXT_LEVEL_RACES), level + 1);
		Text t = new Text(str, 55, 115);
		t.setOwnPaint(28, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
		ei.addText(t);

		str = RacingSurfaceView.getString(R.string.TXT_RACE_DESCRIPTION);
		t = new Text(str, 550, 115);
		t.setOwnPaint(28, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
		ei.addText(t);

		t = new Text("", 555, 153);
		t.setOwnPaint(24, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
		// The description of the selected tier is split into lines against the 24-point paint.
		// Each returned line is drawn 28 px below the previous one, starting at y 155.
		ArrayList<String> wrappedText = ((Engine) ei).splitString(raceTypeInfo[selectedIdx], t.getOwnPaintWhite(), 220, 0, ' ');
		for (int i = 0; i < wrappedText.size(); i++) {
			str = wrappedText.get(i);
			t = new Text(str, 555, 155 + i * 28);
			t.setOwnPaint(24, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
			ei.addText(t);
		}

		long win;
		for (int i = 0; i < raceTypes.length; i++) {
			int y = 175 + 50 * i;
			str = raceTypes[i];
			t = new Text(str, 60, y + 6);
			t.setOwnPaint(28, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
			ei.addText(t);
			// Normal tiers use the car level. The boss row uses the stage saved for the current
			// distance.
			int lvl = level;
			if (i == SELECTION_BOSS) {
				lvl = bossLevel;
				// The stage number is capped at 10 in the label. Once bossLevel reaches the table
				// length, only the plain title is shown.
				if(lvl >= lvlBoss800.length){
					t.setText(raceTypes[i]);
				}else{
					t.setText(raceTypes[i] + RacingSurfaceView.getString(R.string.TXT_LEVEL_NO) + Math.min(lvl +1, 10) + ")");	
				}
			}
			
			// This is checked for every row. A car level of 10 or more also shows the complete
			// label instead of rewards.
			if(lvl >= lvlBoss800.length){
				str = RacingSurfaceView.getString(R.string.TXT_COMPLETE);
				t = new Text(str, 500, y + 5);
				t.setOwnPaint(26, 0xffeedaab, Paint.Align.RIGHT, electrotomeFont);
				ei.addText(t);
			}else{
				win = App.get(PlayerApi.class).getWinBonus(i, lvl);
				// Example: at level 1 for the beginner tier, win = getWinBonus(PRO, 1) * 25000 /
				// 45000. The boss row keeps getWinBonus(3, bossLevel).
				if (i < SELECTION_BOSS && difficultyInCash[level][0] != 0) {
					win = App.get(PlayerApi.class).getWinBonus(SELECTION_PRO, level) * difficultyInCash[level][i] / difficultyInCash[level][SELECTION_PRO];
				}
				str = String.format("$%1$d", win);
				t = new Text(str, 500, y - 7);
				t.setOwnPaint(20, win > 0 ? 0xffffffff : 0xffeedaab, Paint.Align.RIGHT, electrotomeFont);
				ei.addText(t);
				str = "+" + RacingSurfaceView.getString(R.string.TXT_CASH) + ": ";
				// The cash label is right-aligned against the left edge of the amount just drawn,
				// using that text's measured width.
				t = new Text(str, 500 - (int) t.getTextWidth(), y - 7);
				t.setOwnPaint(20, 0xffeedaab, Paint.Align.RIGHT, electrotomeFont);
				ei.addText(t);
				int respect = (int) (respectKoefs[i] * respectBase * (lvl + 1));
				if (i == SELECTION_BOSS) {
					// The boss respect grows with the square of the stage. For example, stage
					// index 2 gives 5 * 1 * 3 * 3 = 45.
					respect = (int) (respectKoefs[i] * respectBase * (lvl + 1) * (lvl + 1));
				}
				str = String.format("%1$d", respect);
				t = new Text(str, 500, y + 11);
				t.setOwnPaint(20, respect > 0 ? 0xff8addff : 0xffeedaab, Paint.Align.RIGHT, electrotomeFont);
				ei.addText(t);
				str = "+" + RacingSurfaceView.getString(R.string.TXT_RP) + ": ";
				t = new Text(str, 500 - (int) t.getTextWidth(), y + 11);
				t.setOwnPaint(20, 0xffeedaab, Paint.Align.RIGHT, electrotomeFont);
				ei.addText(t);
			}
		}
		str = RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.tt_comment_num);
		// The active tab's label is drawn 4 px higher than the inactive one. The second tab
		// mirrors this.
		int y = distance400Selected ? 30 : 34;
		t = new Text(str, 323.5f, y + 80);
		t.setOwnPaintWhite(distance400Selected ? App.get(PaintHolder.class).getActiveTabPaint() : App.get(PaintHolder.class).getInactiveTabPaint());
		ei.addText(t);
		str = RacingSurfaceView.getString(R.string.TXT_1_2MI);
		y = distance400Selected ? 34 : 30;
		t = new Text(str, 446.5f, y + 80);
		t.setOwnPaintWhite(!distance400Selected ? App.get(PaintHolder.class).getActiveTabPaint() : App.get(PaintHolder.class).getInactiveTabPaint());
		ei.addText(t);

		mNextButton.resetText(ei);
		mChangeCarButton.resetText(ei);
		mCashPanel.resetText(ei);
	}

	@Override
	public void process(EngineInterface ei, long pastTime) {
		drawTexts(ei);

		mNextButton.process(ei, pastTime);
		mChangeCarButton.process(ei, pastTime);
		mCashPanel.process(ei, pastTime);
	}

	@Override
	public void touchDown(EngineInterface ei, float x, float y) {
		// Only the first touch-down counts until touchUp clears the flag, so extra fingers do not
		// press the buttons again.
		if (!waitForUp) {
			waitForUp = true;
			mNextButton.touchDown(ei, x, y);
			mChangeCarButton.touchDown(ei, x, y);
			mCashPanel.touchDown(ei, x, y);
		}
	}

	@Override
	public void touchUp(EngineInterface ei, float x, float y) {
		waitForUp = false;
		mNextButton.touchUp(ei, x, y);
		mChangeCarButton.touchUp(ei, x, y);
		mCashPanel.touchUp(ei, x, y);
		// Tabs are tested before list items. A tab hit saves the option and then reloads it
		// through setDistanceSelection, which also refreshes the tile frames and bossLevel.
		if (ei.isTouched("distance_1_4", x, y, 10)) {
			App.get(Options.class).setBooleanOption("distance400Selected", true);
			setDistanceSelection(ei);
		} else if (ei.isTouched("distance_1_2", x, y, 10)) {
			App.get(Options.class).setBooleanOption("distance400Selected", false);
			setDistanceSelection(ei);
		} else {
			for (int i = 0; i < raceTypes.length; i++) {
				if (ei.isTouched("listitem" + i, x, y, 10)) {
					// The old row is un-highlighted before selectedIdx changes. Otherwise two rows
					// would stay highlighted.
					ei.getSprite("listitem" + selectedIdx).setTexture(ei.getTexture("listitem"));
					selectedIdx = i;
					ei.getSprite("listitem" + selectedIdx).setTexture(ei.getTexture("listitem_hl"));
					App.get(Options.class).setIntOption("raceOfflineSelectedIdx", selectedIdx);
					break;
				}
			}
		}
	}

	@Override
	public void init(EngineInterface ei, ViewListener listener) {
		mListener = listener;
		ei.setLoadingImage("graphics/loading.jpg");
		
		ei.setBackgroundColor(0xff888888);
		ei.addTexture("menu_bg", "graphics/menu_bg.jpg", Config.RGB_565);
		ei.addSprite("menu_bg", "menu_bg", 0, 0).setLayer(2);
		
		electrotomeFont = listener.getMainFont();
		// Negative stored values are reset to 0.
		selectedIdx = App.get(Options.class).getIntOption("raceOfflineSelectedIdx");
		if (selectedIdx <= 0) {
			selectedIdx = 0;
		}
		ei.addTexture("listitem", "graphics/menu/listitem.png");
		ei.addTexture("listitem_hl", "graphics/menu/listitem_sel.png");
		ei.addTexture("divider", "graphics/divider.png", Config.RGB_565);
		ei.addTexture("trophy_frame", "graphics/menu/trophy_frame.png");
		ei.addTexture("tab", "graphics/menu/tab.png");
		
		ei.addSprite("distance_1_4", "tab", 255, 78).setTiles(1, 2);
		ei.addSprite("distance_1_2", "tab", 378, 78).setTiles(1, 2);
		ei.addSprite("divider", "divider", 510, 126).setLayer(9);
		for (int i = 0; i < raceTypes.length; i++) {
			ei.addSprite("listitem" + i, "listitem", 45, 150 + 50 * i);
		}
		// This needs the list sprites added just above.
		ei.getSprite("listitem" + selectedIdx).setTexture(ei.getTexture("listitem_hl"));

		try {
			CarSetting setting = listener.getSelectedCar();
			Car playerCar = App.get(CarModelData.class).getCar(ei, setting.getCarType());
			playerCar.setUpgrades(setting.getUpgradeLevels());
			// The level comes from the selected car after its upgrades are applied. If any step
			// throws, the exception is ignored and level keeps its previous value, which starts at
			// 1.
			level = playerCar.getCarLevel();
		} catch (Exception e) {
		}
		
		// This must run after the tab sprites exist, because it sets their tile index.
		setDistanceSelection(ei);
		
		
		mNextButton = new Button(RacingSurfaceView.getString(R.string.TXT_NEXT), new OnClickListener() {
			@Override
			public void click() {
				RaceView raceView = new RaceView();
				RacingApi api = App.get(RacingApi.class);
				// The API is reset before the opponent and distance for this race are set.
				api.reset();
				// These are the defaults for non-boss tiers. The branches below can override them.
				// The respect here leaves out respectBase.
				raceView.raceWinBonus = App.get(PlayerApi.class).getWinBonus(selectedIdx, level);
				raceView.raceWinRespectBonus = (int) (respectKoefs[selectedIdx] * (level + 1));
				if (selectedIdx == SELECTION_BOSS) {
					
					// At the final stage no race starts. The toast is posted to the view's handler
					// and the click returns. The message depends on the current distance.
					if (bossLevel == Options.MAX_BOSS_LEVELS) {
	            		mListener.getViewHandler().post(new Runnable() {
	        				public void run() {
	        					if(distance == 400){
	        						Toast.makeText(mListener.getContext(), RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.tt_comment_score), 2000).show();
	        					}else{
	        						Toast.makeText(mListener.getContext(), RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.tt_00_00), 2000).show();
	        					}
	        				}
	        			});
	            		return;
	            	}
					
					// This bound uses the 400 table for either distance. Both tables have 10
					// entries.
					if(lvlBoss400.length <= bossLevel){
						mListener.getViewHandler().post(new Runnable() {
	        				public void run() {
	        					Toast.makeText(mListener.getContext(), RacingSurfaceView.getString(R.string.TXT_NO_BOSS_FOR_LEVEL), 2000).show();
	        				}
	        			});
	        			return;
					}
					
					if(distance400Selected){
						api.setOpponentCar(lvlBoss400[bossLevel]);
					}else{
						api.setOpponentCar(lvlBoss800[bossLevel]);
					}
					
					raceView.raceWinBonus = App.get(PlayerApi.class).getWinBonus(selectedIdx, bossLevel);
					raceView.raceWinRespectBonus = (int) (respectKoefs[SELECTION_BOSS] * respectBase * (bossLevel + 1) * (bossLevel + 1));
					raceView.bossLevel = bossLevel;
				} else {
					// With a zero cash entry, the opponent strength comes from the distance's
					// difficulty table. Otherwise the reward is scaled as in drawTexts, and the
					// entry itself is passed on as opponentCarPrice.
					if (difficultyInCash[level][selectedIdx] == 0) {
						if (distance400Selected) {
							raceView.difficulty = difficultyKoefs400[selectedIdx];
						} else {
							raceView.difficulty = difficultyKoefs800[selectedIdx];
						}
					} else {
						raceView.raceWinBonus = App.get(PlayerApi.class).getWinBonus(SELECTION_PRO, level) * difficultyInCash[level][selectedIdx] / difficultyInCash[level][SELECTION_PRO];
						raceView.opponentCarPrice = difficultyInCash[level][selectedIdx];
					}
				}
				
				if(distance400Selected == true){
					api.setDistance(DragRacingConstants.DISTANCE_400);
				}else{
					api.setDistance(DragRacingConstants.DISTANCE_800);
				}
				
				// The tier index doubles as the AI level, so 0 to 3 map directly from the list.
				raceView.opponentAILevel = selectedIdx;
				listener.setNewView(raceView, false);
				MainMenu.instance.setAdVisible(false, true);
			}
		});
		mNextButton.setXY(690, 417);
		mChangeCarButton = new Button(RacingSurfaceView.getString(R.string.TXT_CHANGE_CAR), new OnClickListener() {
			@Override
			public void click() {
				// The garage screen is told to come back to this view when it is done.
				listener.setNewView(new MyGarageView().setNextScreen(RaceOfflineView.class), false);
			}
		});
		mChangeCarButton.setXY(490, 417);
		// The panel is filled with the listener's current cash and respect and then shown.
		mCashPanel = new CashBox(ei, mListener, 735, 735, 15, 15);
        mCashPanel.setPlayerMoney(mListener.getPlayerCash(), mListener.getPlayerRespectPoints());
        mCashPanel.show();
        
        // keyDown does nothing until this flag is set, since its handling needs the list sprites.
        initComplete = true;
	}
	
	private void setDistanceSelection(EngineInterface ei) {
		// The state is always re-read from Options, so the caller must save the new value first.
		// Tile 1 marks the active tab.
		distance400Selected = App.get(Options.class).getBooleanOption("distance400Selected");
		if (distance400Selected) {
			ei.getSprite("distance_1_4").setTileIndex(1);
			ei.getSprite("distance_1_2").setTileIndex(0);
		} else {
			ei.getSprite("distance_1_4").setTileIndex(0);
			ei.getSprite("distance_1_2").setTileIndex(1);
		}

		distance = DragRacingConstants.DISTANCE_400;
		if (!distance400Selected) {
			distance = DragRacingConstants.DISTANCE_800;
		}
		// Boss progress is stored per distance, so switching tabs changes which stage the boss row
		// shows and starts.
		bossLevel = App.get(Options.class).getBossLevel(distance);
	}

	@Override
	public void unloadView(EngineInterface ei) {
	}

	@Override
	public boolean handleBack(EngineInterface ei) {
		// Back always goes to mode selection and reports the key as handled.
		mListener.setNewView(new ModeSelectionView(), false);
		return true;
	}

	@Override
	public void keyUp(EngineInterface ei, int keyCode) {
		switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            // selectedIdx is never negative after init, so Enter or center always acts like
            // tapping Next.
            if (selectedIdx >= 0) {
            	mNextButton.click(ei);
            }
            break;
        }
	}

	@Override
	public void keyDown(EngineInterface ei, int keyCode) {
		if (!initComplete) return;
		switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
        	if (selectedIdx >= 0) {
        		ei.getSprite("listitem" + selectedIdx).setTexture(ei.getTexture("listitem"));
        	}
        	// Up and down wrap around: up from 0 goes to MAX_BUTTON_IDX, and down from the last
        	// row goes to 0.
        	selectedIdx--;
        	if (selectedIdx < 0) {
        		selectedIdx = MAX_BUTTON_IDX;
        	}
        	ei.getSprite("listitem" + selectedIdx).setTexture(ei.getTexture("listitem_hl"));
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
        	if (selectedIdx >= 0) {
        		ei.getSprite("listitem" + selectedIdx).setTexture(ei.getTexture("listitem"));
        	}
        	selectedIdx++;
        	if (selectedIdx > MAX_BUTTON_IDX) {
        		selectedIdx = 0;
        	}
        	ei.getSprite("listitem" + selectedIdx).setTexture(ei.getTexture("listitem_hl"));
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        {
        	// Left and right flip the field and save it before setDistanceSelection reads it back,
        	// which keeps the field, the option and the tab frames in step.
        	distance400Selected = !distance400Selected;
        	App.get(Options.class).setBooleanOption("distance400Selected", distance400Selected);
        	setDistanceSelection(ei);
        }
        	break;
        case KeyEvent.KEYCODE_BUTTON_L1:
        case KeyEvent.KEYCODE_BUTTON_R1:
        {
        	// The shoulder buttons toggle the distance the same way as left and right.
        	distance400Selected = !distance400Selected;
        	
        	App.get(Options.class).setBooleanOption("distance400Selected", distance400Selected);
        	setDistanceSelection(ei);
        }
        	break;
        }
	}
}

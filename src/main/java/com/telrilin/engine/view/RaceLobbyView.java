/*
 * Race lobby screen where the player picks a race mode from a vertical list and moves on with
 * Next, or switches car. init must run first: it loads the textures and list sprites, restores the
 * saved selection from Options, reads the selected car for its level, short name and maker logo,
 * and creates both buttons and the cash panel. process redraws every text on each frame. Touches
 * and D-pad keys move the highlight by swapping the listitem textures and change selectedIdx. The
 * Next button then picks the next view according to that index.
 */
package com.telrilin.engine.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.KeyEvent;

import cm.common.gdx.app.App;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.DragRacing.menus.dialog.Dialogs;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.CarSetting;
import com.telrilin.engine.game.Career;
import com.telrilin.engine.game.WorldRecordManager;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.CashBox;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.modeselection.ModeSelectionView;

public class RaceLobbyView extends GeneralView {

	/**
	 * These values are positions in raceTypes and in the listitem sprites, so they must follow
	 * that array's order. SELECTION_RECORDS exists only when the full five-entry list is in use.
	 */
	public static final int SELECTION_OFFLINE = 0;
	public static final int SELECTION_CAREER = 1;
	public static final int SELECTION_MULTI = 2;
	public static final int SELECTION_FRIENDS = 3;
	public static final int SELECTION_RECORDS = 4;
	
	Typeface electrotomeFont;
	static long lastServerCheckTime;
	ViewListener mListener;
	/**
	 * Level of the selected car, taken from it in init; the screen shows level + 1. If the car
	 * lookup fails, it keeps 1.
	 */
	int level = 1;
	int selectedIdx = 0;
	/**
	 * Set by touchDown and cleared by touchUp, so a second down before an up is ignored.
	 */
	boolean waitForUp = false;
	private ButtonMain mNextButton;
	private ButtonMain mChangeCarButton;
	private CashBox mCashPanel;
	private String mPlayerCarName = "";
	boolean proPlayer = false;
	String[] raceTypes = {
			RacingSurfaceView.getString(R.string.TXT_RACE_OFFLINE), 
			RacingSurfaceView.getString(R.string.TXT_CAREER), 
			RacingSurfaceView.getString(R.string.TXT_QUICK_RACE),
			RacingSurfaceView.getString(R.string.TXT_FRIENDS),
			RacingSurfaceView.getString(R.string.TXT_WORLDS_RECORDS) };

	/**
	 * Same list without the records entry, used when world records are unavailable.
	 */
	String[] raceTypesOffline = {
			RacingSurfaceView.getString(R.string.TXT_RACE_OFFLINE), 
			RacingSurfaceView.getString(R.string.TXT_CAREER), 
			RacingSurfaceView.getString(R.string.TXT_QUICK_RACE),
			RacingSurfaceView.getString(R.string.TXT_FRIENDS)};
	
	/**
	 * Lets keyDown ignore keys until init has created the list sprites it retextures.
	 */
	private boolean initComplete = false;
	

	private void drawTexts(EngineInterface e) {
		// All texts are cleared and added again on each call, because process calls this method
		// every frame.
		e.clearTexts();
		// Once registration is seen as true it stays true, so the listener is only asked again
		// while the player is unregistered.
		if (!proPlayer) {
			proPlayer  = mListener.isPlayerRegistered();
		}
		//****************** TOP - TITLE ********************
		// draw level string
		String degreeOfDifficultyTxt = String.format(RacingSurfaceView.getString(R.string.TXT_LEVEL_RACES), level+1);
		Text degreeDifficulty = new Text(degreeOfDifficultyTxt, 55, 115);
		degreeDifficulty.setOwnPaint(28, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
		e.addText(degreeDifficulty);

		// draw Selected Car string
		String selectedCarTxt = RacingSurfaceView.getString(R.string.TXT_SELECTED_CAR);

		Text selectedCar = new Text(selectedCarTxt, 550, 115);
		selectedCar.setOwnPaint(28, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
		e.addText(selectedCar);

		//*************** LEFT LIST BUTTONS ********************
		// draw dinamic race type texts on a listitem		
		Text short_text;
		for (int i = 0; i < raceTypes.length; i++) {
			String race_txt = raceTypes[i];
			// Row i sits at y 50*i + 181, 31 px below the top of its listitem sprite at 50*i +
			// 150; for example row 1 is at 231 against a sprite at 200.
			short_text = new Text(race_txt, 130, 50*i + 175 + 6);
			short_text.setOwnPaint(28, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
			e.addText(short_text);
		}
		
		//*************** INFO DATA - RIGHT **********************
		// draw level number
		String level_txt = ""+(level+1);
		Text level_txt1 = new Text(level_txt, 655, 296);
		level_txt1.setOwnPaint(50, Color.BLACK, Paint.Align.CENTER, electrotomeFont);
		e.addText(level_txt1);
		
		// draw player selected car title
		String playerCarTitle = mPlayerCarName;
		Text playerCarsTitalText = new Text(playerCarTitle, 655, 202);
		playerCarsTitalText.setOwnPaint(22, Color.WHITE, Paint.Align.CENTER, electrotomeFont);
		e.addText(playerCarsTitalText);
		
		// Must come after clearTexts above; anything these components add before the clear would
		// be wiped in the same frame.
		mNextButton.resetText(e);
		mChangeCarButton.resetText(e);
		mCashPanel.resetText(e);	
	}
	
	@Override
	public void process(EngineInterface e, long time) {
		drawTexts(e);
		mNextButton.process(e, time);
		mChangeCarButton.process(e, time);
		mCashPanel.process(e, time);
	}

	@Override
	public void touchDown(EngineInterface e, float x, float y) {
		// Ignores further downs until the next touchUp.
		if (waitForUp) {
			return;
		}
		waitForUp = true;

		// hightlight touched button
		mNextButton.touchDown(e, x, y);
		mChangeCarButton.touchDown(e, x, y);
		mCashPanel.touchDown(e, x, y);
	}

	@Override
	public void touchUp(EngineInterface e, float x, float y) {
		waitForUp = false;
		// get Click
		mNextButton.touchUp(e, x, y);
		mChangeCarButton.touchUp(e, x, y);
		mCashPanel.touchUp(e, x, y);
		// Hit-tests each row with a 10 px margin; on the first hit it unhighlights the old row,
		// highlights the new one and saves the index so the next init restores it.
		for (int i = 0; i < raceTypes.length; i++) {
			if (!e.isTouched("listitem" + i, x, y, 10)) {
				continue;
			}				
			e.getSprite("listitem" + selectedIdx).setTexture(e.getTexture("listitem"));
			selectedIdx = i;
			e.getSprite("listitem" + selectedIdx).setTexture(e.getTexture("listitem_hl"));
			App.get(Options.class).setIntOption("raceLobbySelectedIdx", selectedIdx);

			break;
		}
	}

	@Override
	public void init(EngineInterface e, ViewListener l) {
		mListener = l;
		
		proPlayer  = mListener.isPlayerRegistered();
		
		// The list is swapped before the saved index is clamped, so the clamp uses the list length
		// that is actually shown.
		if (!WorldRecordManager.isWorldRecordsAvailible) {
			raceTypes = raceTypesOffline;			
		}

		selectedIdx = App.get(Options.class).getIntOption("raceLobbySelectedIdx");
		
		// A negative stored index becomes 0. Likewise, an index of 4 saved while records were
		// available becomes 3 when only four entries are shown.
		if (selectedIdx <= 0) {
			selectedIdx = 0;
		}
		
		if (selectedIdx >= raceTypes.length) {
			selectedIdx = raceTypes.length - 1;
		}
		
		e.setLoadingImage("graphics/loading.jpg");
		e.setBackgroundColor(Color.GRAY);
		
		//****************** BACKGROUND **********************
		e.addTexture("menu_bg", "graphics/menu_bg.jpg", Config.RGB_565);
		e.addSprite("menu_bg","menu_bg",  0, 0).setLayer(2);
		 //****************** FONTS **********************
		electrotomeFont = l.getMainFont();
		
		//****************** TOP - TITLE ******************		
		e.addTexture("crest_shining", "graphics/menu/crest_shining.png");
		
		e.addTexture("crest", "graphics/menu/crest1.png");
		
		//****************** LEFT LIST BUTTONS ******************
		// draw buttons background	
		e.addTexture("listitem", "graphics/menu/listitem.png");
		e.addTexture("listitem_hl", "graphics/menu/listitem_sel.png");
		e.addTexture("divider", "graphics/divider.png", Config.RGB_565);	
		e.addTexture("trophy_frame", "graphics/menu/trophy_frame.png");
		
		// draw race type buttons
		e.addTexture("training_icon", "graphics/menu/icon_race_train.png", Config.ARGB_8888);
		e.addTexture("career_icon", "graphics/menu/icon_race_career.png", Config.ARGB_8888);
		e.addTexture("online_icon", "graphics/menu/icon_race_online.png", Config.ARGB_8888);
		e.addTexture("friends", "graphics/menu/icon_race_friends.png", Config.ARGB_8888);
		e.addTexture("world_icon", "graphics/menu/icon_race_world.png", Config.ARGB_8888);

		
		//****************** TOP - TITLE ******************		
		// draw crest background
		e.addSprite("crest_shining", "crest_shining", 488, 150);

		// draw crest
		e.addSprite("crest", "crest", 498, 160).setLayer(9);
		
		// draw divider
		e.addSprite("divider", "divider", 510, 126).setLayer(9);

		
	
		
		//*************** LIST RACE ICONS  ***********************
		e.addSprite("training_icon", "training_icon", 56, 153).setLayer(14);
		// Icons are 50 px apart in list order: training 153, career 203, online 253, friends 303,
		// records 353.
		e.addSprite("online_icon", "online_icon", 56, 253).setLayer(14);		
		e.addSprite("career_icon", "career_icon", 56, 203).setLayer(14);
		e.addSprite("friends", "friends", 56, 303).setLayer(14);		
		// The records icon is added only when the records entry is in the list.
		if (raceTypes.length > 4) {
			e.addSprite("world_icon", "world_icon", 56, 353).setLayer(14);
		}
		
		
		//********************************************
		// draw button backgrounds like GLOW
		
		for (int i = 0; i < raceTypes.length; i++) {
			// One listitem sprite per row, named "listitem" plus the index; all selection code
			// finds rows by that name.
			e.addSprite("listitem" + i, "listitem", 45, 50*i + 150);
		}
		
		e.getSprite("listitem" + selectedIdx).setTexture(e.getTexture("listitem_hl"));

		//*************** INFO DATA - RIGHT **********************
		
		// draw manufacturer logo of the player's selected car
		String cmpName = "CM";
		// Upgrades are applied before getCarLevel, so the level reflects the installed upgrades.
		// Any failure is only printed, and level, name and logo keep their defaults.
		try {
			CarSetting sc = mListener.getSelectedCar();
			Car c = App.get(CarModelData.class).getCar(e, sc.getCarType());
			c.setUpgrades(sc.getUpgradeLevels());
			level = c.getCarLevel();
			mPlayerCarName = getShortCarName(c.getDescription());
			cmpName = c.getManufacturerLogo();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		e.addTexture("logo", 0.6f, "graphics/logos/"+cmpName+".png", Config.RGB_565);
        // The logo sprite is named after the maker, centred at x 655.
        e.addSprite(cmpName, "logo", 655, 132, 10).setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		

		mNextButton = new Button(RacingSurfaceView.getString(R.string.TXT_NEXT), new OnClickListener() {
			@Override 
			public void click() {
				// go to the next view
				if (selectedIdx == SELECTION_CAREER) {
					// go to career
					CareerLevelPickView rlv = new CareerLevelPickView();
					// Works out the car level with upgrades and stores it as Career's
					// selectedLevel before opening the level picker. If this throws, the exception
					// is dropped and the view does not change.
					try {
						Car car = App.get(CarModelData.class).getCar(null, mListener.getSelectedCar().getCarType());
						car.setUpgrades(mListener.getSelectedCar().upgrades);
						App.get(Career.class).selectedLevel = car.getCarLevel();
						mListener.setNewView(rlv, false);
					} catch (Exception e1) {
					}
				} else if (selectedIdx == SELECTION_OFFLINE) {
					
					// go to offline
					RaceOfflineView rlv = new RaceOfflineView();
					// Offline and online races get the level worked out in init, not one read
					// again at click time.
					rlv.level = level;
					mListener.setNewView(rlv, false);	
				} else if (selectedIdx == SELECTION_MULTI) {
					 
					// go to multiplayer
					RaceOnlineView rlv = new RaceOnlineView();
					rlv.level = level;
					mListener.setNewView(rlv, false);
					
				} else if (selectedIdx == SELECTION_FRIENDS){
					
					// Registration is checked again on click; an unregistered player gets the user
					// name dialog instead of the friends list.
					if (!proPlayer) {
						proPlayer  = mListener.isPlayerRegistered();
					}
					if (proPlayer) {
						// go to friends
						FriendListView flv = new FriendListView();
						mListener.setNewView(flv, false);
					} else {
						// The dialog is posted through the view handler, so it runs on that
						// handler's thread rather than the caller's.
						mListener.getViewHandler().post(new Runnable() {
							
							@Override
							public void run() {
								((MainMenu)mListener.getContext()).showDialog(Dialogs.DIALOG_USER_NAME);
							}
						});
					}
					
				} else if (selectedIdx == SELECTION_RECORDS){
					
					RaceRecordsCarsView rlv = new RaceRecordsCarsView();
					mListener.setNewView(rlv, false);
				}				
			}
		});
		mNextButton.setXY(690, 417);
		
		mChangeCarButton = new Button(RacingSurfaceView.getString(R.string.TXT_CHANGE_CAR), new OnClickListener() {
			@Override
			public void click() {
				// The garage is told which screen to move on to after a car is chosen.
				mListener.setNewView(new MyGarageView().setNextScreen(ModeSelectionView.class), false);
			}
		});
		
		mChangeCarButton.setXY(490, 417);
		
		// Cash panel placement; money and respect points are read once here, so later changes
		// appear only after the view is built again.
		mCashPanel = new CashBox(e, mListener, 735, 735f, 15, 15);
		mCashPanel.setPlayerMoney(mListener.getPlayerCash(), mListener.getPlayerRespectPoints());
		mCashPanel.show();
		mNextButton.select();
		initComplete = true;
	}
	
	/**
	 * Example: "Lamborghini Murcielago SuperVeloce" loses the brand and gets "SV", then trimming
	 * gives "Murcielago SV". Replacements are exact and case-sensitive. Names longer than 24
	 * characters are cut to 22 plus "...", 25 in all.
	 */
	private String getShortCarName(String carName) {
		carName = carName.replace("Mercedes-Benz", "MB");
		carName = carName.replace("Volkswagen", "VW");
		carName = carName.replace("Alfa Romeo", "Alfa");
		carName = carName.replace("Mitsubishi", "");
		carName = carName.replace("Bugatti", "");
		carName = carName.replace("Aston Martin", "AM");
		carName = carName.replace("Lamborghini", "");
		carName = carName.replace("SuperVeloce", "SV");
		carName = carName.replace("Superleggera", "SL");
		carName = carName.replace("Dodge", "");
		carName = carName.replace("Ford", "");
		carName = carName.replace("Brabus", "");
		carName = carName.trim();
		if (carName.length() <= 24) {
			return carName;
		}
		return carName.substring(0,22) + "...";
	}
	@Override
	public void keyUp(EngineInterface e, int keyCode) {
		switch (keyCode) {
			// Centre and Enter fall through to the same case, so both press Next.
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER: {
				if (selectedIdx >= 0) {
					mNextButton.click(e);
				}
				
			}
		}
	}

	@Override
	public void keyDown(EngineInterface e, int keyCode) {
		if (!initComplete) return;
		switch (keyCode) {
			// Up moves the highlight one row, wrapping from the first row to the last.
			case KeyEvent.KEYCODE_DPAD_UP: {
				if (selectedIdx >= 0) {
					e.getSprite("listitem" + selectedIdx).setTexture(e.getTexture("listitem"));
				}
				selectedIdx--;
				if (selectedIdx < 0) {
					selectedIdx = raceTypes.length - 1;
				}
				e.getSprite("listitem" + selectedIdx).setTexture(e.getTexture("listitem_hl"));
				break;
			}
			// Down wraps from the last row back to 0; with four rows, index 3 goes to 0.
			case KeyEvent.KEYCODE_DPAD_DOWN:{
				if (selectedIdx >= 0) {
					e.getSprite("listitem" + selectedIdx).setTexture(e.getTexture("listitem"));
				}
				selectedIdx++;
				if (selectedIdx > raceTypes.length - 1) {
					selectedIdx = 0;
				}
				e.getSprite("listitem" + selectedIdx).setTexture(e.getTexture("listitem_hl"));
				break;
			}
			// Button X opens the user name dialog, posted on the view handler as in the Next
			// button's friends case.
			case KeyEvent.KEYCODE_BUTTON_X: {
				mListener.getViewHandler().post(new Runnable() {
					
					@Override
					public void run() {
						((MainMenu)mListener.getContext()).showDialog(Dialogs.DIALOG_USER_NAME);
					}
				});
				break;
			}
		}
	}

	@Override
	public void unloadView(EngineInterface e) {
	}

	@Override
	public boolean handleBack(EngineInterface e) {
		return false;
	}
}

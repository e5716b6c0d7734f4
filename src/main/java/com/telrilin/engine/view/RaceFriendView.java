/*
 * Lets the player pick one of ten levels and a quarter- or half-mile distance, then race a
 * friend's stored result for that pair with a car of matching level. A level counts as unlocked
 * only when the friend's statistic map holds a result under the hash of level and distance. init
 * builds the level grid, distance tabs, race button and cash panel. process redraws every text
 * each frame. touchUp handles distance tabs first, then car frames, then level tiles, and rebuilds
 * the scrollable car strip whenever a level is chosen. Successive touchDown calls scroll that
 * strip, key events become synthetic touchUp calls, and the race button ends in startRace, which
 * configures RacingApi and switches to a RaceView.
 */
package com.telrilin.engine.view;

import static com.telrilin.engine.view.RacingSurfaceView.getString;

import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.widget.Toast;

import cm.common.gdx.app.App;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.DragRacing.api.ToastHelper;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.PaintHolder;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.CarImage;
import com.telrilin.engine.game.CarSetting;
import com.telrilin.engine.game.DragRacingConstants;
import com.telrilin.engine.game.FriendStatistic;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.game.RaceResult;
import com.telrilin.engine.game.Racer;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.CashBox;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.race.RaceView;

import java.util.ArrayList;

public class RaceFriendView extends BasicView {
	
	/**
	 * Set in init and used to post toasts, switch views, fetch the font and read the player's
	 * cash.
	 */
	ViewListener listener;
	
	Typeface electrotomeFont;
	
	static ArrayList<Racer> legendaryRacers;
	/**
	 * Drawn as a ranked list in the right column by updateTexts; while it is empty, lockedHintText
	 * is drawn there instead.
	 */
	ArrayList<Racer> racers = new ArrayList<Racer>(); 
	
	String[] levelTopArray = new String[11];
	
	/**
	 * Wrapped to 200 px and shown in the right column when racers is empty; it is set to hintText
	 * on a level pick and to the select-level text when a locked level is picked.
	 */
	private String lockedHintText = "";
	private String hintText = getString(R.string.TXT_CHOOSE_LEVEL_FRIEND);

	/**
	 * -1 means no unlocked level is selected; otherwise it is a level index 0 to 9, and
	 * selectedLockedLevel holds the last locked level tapped.
	 */
	private int selectedLevel = -1;
	private int selectedLockedLevel = -1;
	/**
	 * Index into goodCars, not a car idx.
	 */
	private int selectedCar = 0;
	/**
	 * Kept in step with distance400Selected by setDistanceSelection.
	 */
	public int distance = 400;
	boolean distance400Selected = true;
	
	/**
	 * Player cars whose upgraded level equals selectedLevel, in garage order; strip slot i shows
	 * goodCars.get(i) and its frame sprite is named i + "frame".
	 */
	ArrayList<PlayerCarSetting> goodCars = new ArrayList<PlayerCarSetting>();
		
	/**
	 * xScroll stays within [-xScrollMax, 0], and xScrollMax is 120 px per car beyond the five
	 * visible slots, so 8 cars give 360.
	 */
	boolean scrollingX = false;	 // used to scroll car list
	boolean firstTouch = true;
	float lastX = 0;
	float xScroll = 0;
	float xScrollMax = 0;
	/**
	 * 10 px dead zone at the start of each gesture, dropped to 0 once a drag has begun.
	 */
	float scrollStartThreshold = 0;
	boolean connecting = false;
	
	/**
	 * Parallel to goodCars, filled by addMiniCar and emptied by clearCarList.
	 */
	ArrayList<CarImage> carImages = new ArrayList<CarImage>();
	
	boolean disconnect = false;
	
	/**
	 * Key handlers return early until init has created the sprites and the race button they use.
	 */
	private boolean initComplete = false;
	
	FriendStatistic friendStatistic;
	
	public static String proRaceID;
	
	private ButtonMain mNextButton;
    private CashBox mCashPanel;

	/**
	 * Only stores the statistic; every sprite and texture is created in init.
	 */
	public RaceFriendView(FriendStatistic friendStatistic) {
		this.friendStatistic = friendStatistic;
	}

    @Override
	public void process(EngineInterface engine, long deltaTime) {
		updateTexts(engine);
    	
		// With 7 cars, xScrollMax is 240, so the arrow shows until xScroll reaches -240.
		xScrollMax = Math.max(0,goodCars.size()-5) * 120;
		if (goodCars.size() > 5 && xScroll > -xScrollMax && selectedLevel != 10)
			SSprite.showSprite("arrow");
		else 
			SSprite.hideSprite("arrow");
		
		mNextButton.process(engine, deltaTime);
        mCashPanel.process(engine, deltaTime);
        mNextButton.resetText(engine);
        mCashPanel.resetText(engine);
	}

    @Override
	public void touchDown(EngineInterface engine, float x, float y) {
		// Only the car strip band below y 410 scrolls.
		if (y > 410){
			// The first event of a gesture records the anchor; touchUp sets firstTouch back to
			// true.
			if (firstTouch){
				lastX = x;
				firstTouch = false;
				scrollingX = false;
				scrollStartThreshold = 10;
			}else
				if (Math.abs(x-lastX) > scrollStartThreshold){
					if (scrollStartThreshold > 0)
						lastX = x;
					scrollStartThreshold = 0;
					scrollingX = true;
					xScrollMax = Math.max(0,goodCars.size()-5) * 120;
					xScroll += x-lastX;
					lastX = x;
					// Clamps the offset, e.g. with 7 cars an xScroll of -300 becomes -240.
					if (xScroll < -xScrollMax) xScroll = -xScrollMax; else
					if (xScroll > 0) xScroll = 0;
					// Slot i sits at i*120 + 23 + xScroll; moveMiniCar only shifts x, so the strip
					// keeps its row.
					for (int i=0;i<goodCars.size();i++){
						moveMiniCar(engine,i,  (int)(i*120+23+xScroll), 463, 0.3f, 
								App.get(CarModelData.class).getCar(engine, goodCars.get(i).getIdx()), 
								i==selectedCar);
					}
				}
		}
		
		// The button and cash panel see every touch, whether or not it fell on the strip.
		mNextButton.touchDown(engine, x, y);
        mCashPanel.touchDown(engine, x, y);
	}

	/**
	 * Posts onto the listener's view handler so the toast is shown from that handler's thread
	 * rather than the caller's.
	 */
	private void showToast(final String text){
    	listener.getViewHandler().post(new Runnable() {					
			@Override
			public void run() {
				App.get(ToastHelper.class).showToast(text, null, Toast.LENGTH_SHORT);
			}
		});    	
    }	
		
	
	/**
	 * Does nothing when the friend has no result for the selected level and distance.
	 */
	private void startRace(){
		RaceResult raceResult = getSelectedRaceResult();		
		if (raceResult==null) return;
		
		RacingApi ra = App.get(RacingApi.class);
		ra.reset();
		RaceView rv  = new RaceView();
		rv.raceWinBonus = App.get(PlayerApi.class).getWinBonus(RaceOfflineView.SELECTION_PRO, selectedLevel);
		rv.raceWinRespectBonus = 0;
		// If the opponent data is newer, the method returns after RacingApi was reset but before
		// the car, distance or view change.
		int res = rv.setRaceData(raceResult.data, listener);
		if (res==RaceView.OPPONENT_DATA_IS_NEW){
			showToast(getString(R.string.TXT_OPPONENT_HAS_NEWER_VERSION));
			return;
		}				
		// Relies on goodCars being non-empty with selectedCar in range; the race button refuses to
		// start with no cars.
		App.get(PlayerDataHolder.class).getVar().setPlayerSelectedCarIdx(goodCars.get(selectedCar).getIdx());
		ra.setDistance(distance400Selected? DragRacingConstants.DISTANCE_400 :
				DragRacingConstants.DISTANCE_800);
		ra.setFriendRace(true);
		ra.setOnlineOpponent(true);
		// The opponent's data distance is set to the distance just chosen.
		ra.setOnlineDataDistance(ra.getDistance());
		listener.setNewView(rv, false);
		MainMenu.instance.setAdVisible(false, true);
	}
	
	/**
	 * Linear search over the player's cars by idx; returns null when none matches.
	 */
	private CarSetting getOwnCarSetting(int idx){
		for (CarSetting cs: App.get(PlayerDataHolder.class).getVar().getPlayerCars()){
			if (cs.getIdx()==idx)
				return cs;
		}
		return null;
	}

	/**
	 * The 56 px offset matches addMiniCar's x + 56 so image and frame stay aligned; the frame goes
	 * back to x - 56 at the fixed row 421. An exception, e.g. for an index past carImages, is
	 * printed and that slot is skipped.
	 */
	private void moveMiniCar(EngineInterface engine,int i, int x, int y, float scale, Car car, boolean selected){
		x+=56;
		try {
			CarImage ci = carImages.get(i);
			ci.getX();
			ci.setX(x);		
			engine.getSprite(i + "frame").setXY(x-56, 421);
		} catch (Exception e) {
            e.printStackTrace();
		}
	}	
	
	/**
	 * Callers pass the slot index as carName, so the frame sprite gets the name i + "frame" that
	 * touchUp and moveMiniCar look up; the selected slot gets the highlighted texture.
	 */
	private void addMiniCar(EngineInterface engine, String carName, int x, int y, float scale, PlayerCarSetting ps, boolean selected){
		CarImage carImage = new CarImage(ps,scale, 8,false);
		carImage.setCoordinates(x+56, 464);
		addActor(carImage);
		carImages.add(carImage);
		if (!selected)
			engine.addSprite(carName + "frame", "frame", x, 421).setLayer(7);
		else
			engine.addSprite(carName + "frame", "frameHL",x,421).setLayer(7);		
	}
	
	/**
	 * Removes frame sprites by index, then detaches and recycles each image, leaving carImages
	 * empty for the next addMiniCar pass.
	 */
	private void clearCarList(EngineInterface engine){
		for (int i=0; i<carImages.size();i++)
			engine.removeSprite(i+"frame");
		for (CarImage c: carImages)
		{
			c.remove();
			c.recycle();
		};
		carImages.clear();
	}
	
    @Override
	public void touchUp(EngineInterface engine, float x, float y) {
		firstTouch = true;
		// A touchUp that ends a drag does nothing else, so scrolling never selects a car or level.
		if (scrollingX){
			scrollingX = false;
			return;
		}		
		int carSel = -1;
		boolean distSelected = false;
		// The choice is stored in Options, and setDistanceSelection reads it back into the fields
		// and tab tiles.
		if (engine.isTouched("distance_1_4", x, y,10)){
			App.get(Options.class).setBooleanOption("distance400Selected", true);
			setDistanceSelection(engine);
			distSelected = true;
		}
		if (engine.isTouched("distance_1_2", x, y,10)){
			App.get(Options.class).setBooleanOption("distance400Selected", false);			
			setDistanceSelection(engine);
			distSelected = true;
		}
		
		mNextButton.touchUp(engine, x, y);
        mCashPanel.touchUp(engine, x, y);
		
		// Hit-tests car frames with a 25 px margin and stops at the first missing frame sprite.
		if (!distSelected){							
			for (int i=0;i<goodCars.size();i++){
				ISprite frame = engine.getSprite(i+"frame");
				if (frame==null){
					carSel = -1;
					break;
				}
				if (frame.touchedIn(x,y, 25)){
					carSel = i;
					break;
				}
			}				
			// A car tap only re-textures the frames and sets selectedCar, then returns before any
			// level handling.
			if (carSel>=0){
				for (int i=0;i<goodCars.size();i++){
					ISprite sprite = engine.getSprite(i+"frame");
					if (sprite==null) break;
					if (carSel!=i) 
						sprite.setTexture(engine.getTexture("frame"));
					else{
						sprite.setTexture(engine.getTexture("frameHL"));
						selectedCar = i;
					}
				}
				return;
			}						
		}
				
		// carSel is reused as a level index. Falling back to selectedLevel means a tap elsewhere
		// or a distance switch rebuilds the current level under the current distance.
		carSel = -1;
		if (!distSelected)
			for (int level=0;level<10;level++)
				if (engine.isTouched(getString(R.string.TXT_LEVEL_BIG_SPACE)+ level, x, y,30)){
					carSel = level;
					break;
				}
		if (carSel==-1)
			carSel = selectedLevel;

		if (carSel==-1)
			lockedHintText = hintText;
		
		// The strip is cleared every time and rebuilt only if the chosen level is unlocked.
		clearCarList(engine);
		for (int level=0;level<10;level++)
		if (isLevelUnlocked(level,distance400Selected)){
			engine.getSprite(getString(R.string.TXT_LEVEL_BIG_SPACE)+level).setTexture(engine.getTexture("pro_frame"));
			if (carSel==level){
				lockedHintText = hintText;
				selectedLevel=level;
				selectedLockedLevel = -1;
				engine.getSprite(getString(R.string.TXT_LEVEL_BIG_SPACE)+carSel).setTexture(engine.getTexture("pro_frame_sel"));
				engine.getSprite("checkbox" + level).setTexture(engine.getTexture("checkbox_on"));
				if (carSel==10) continue;
		        ArrayList<PlayerCarSetting> cars = App.get(PlayerDataHolder.class).getVar().getPlayerCars(); 
		        goodCars.clear();
				// Keeps cars whose level after upgrades equals the selected level; a car whose
				// model lookup throws is skipped.
				for (PlayerCarSetting playerCar:cars){
					try {
						Car car = App.get(CarModelData.class).getCar(null, playerCar.getCarType());
						car.setUpgrades(playerCar.getUpgradeLevels());						
						if (car.getCarLevel()==selectedLevel)
							goodCars.add(playerCar);
					} catch (Exception e) {
					}
				}
				selectedCar=0;
				// Preselects the car stored as PRO_SELECTED_CAR if it is in the list, otherwise
				// slot 0.
				int proCar = App.get(Options.class).getIntOption("PRO_SELECTED_CAR", 0); 
				for (int i=0;i<goodCars.size();i++)
					if (goodCars.get(i).getIdx() == proCar){
						selectedCar = i;
						break;
					}
				xScrollMax = Math.max(0,goodCars.size()-5) * 120;				
				// With 9 cars and selectedCar 6, xScroll becomes -480, which equals xScrollMax.
				// With 7 cars it is clamped to -240. For selectedCar 4 or lower, the previous
				// offset is kept and then clamped.
				if (selectedCar>4) xScroll = (selectedCar-2) * -120;					
				if (xScroll < -xScrollMax) xScroll = -xScrollMax;
					else
					if (xScroll > 0) xScroll = 0;				
				for (int i=0;i<goodCars.size();i++){
					addMiniCar(engine,i+"",(int)(i*120+23+xScroll),463,0.25f,goodCars.get(i), i==selectedCar);	
				}
			}else
				engine.getSprite("checkbox" + level).setTexture(engine.getTexture("checkbox_off"));
		}else{		
			// Locked tiles get the locked frame and a lock icon, and the car frame with the same
			// index is reset to unhighlighted.
			engine.getSprite(getString(R.string.TXT_LEVEL_BIG_SPACE)+level).setTexture(engine.getTexture("pro_frame_locked"));
			ISprite frame = engine.getSprite(level+"frame");
			if (frame!=null)
				frame.setTexture(engine.getTexture("frame"));
			frame = engine.getSprite("checkbox" + level);
			if (frame!=null)
				frame.setTexture(engine.getTexture("lock"));									
			// Picking a locked level clears the selection, ranking and car list and shows the
			// select-level hint.
			if (carSel==level){
				selectedLevel = -1;
				this.selectedLockedLevel = level;
				racers.clear();
				goodCars.clear();
				lockedHintText = getString(R.string.TXT_SELECT_LEVEL);
			}
		}			
	}

    @Override
	public void init(EngineInterface engine, ViewListener listener) throws Exception {
		this.listener = listener;
		engine.setLoadingImage("graphics/loading.jpg");
		engine.setBackgroundColor(Color.GRAY);
		engine.addTexture("menu_bg", "graphics/menu_bg.jpg", Config.RGB_565);
		engine.addSprite("menu_bg", "menu_bg", 0, 0).setLayer(2);
		electrotomeFont = listener.getMainFont();
		engine.addTexture("divider", "graphics/divider.png", Config.RGB_565);
		engine.addSprite("divider", "divider", 510, 126).setLayer(9);
		
		engine.addTexture("frame", "graphics/garage/frame.png",116,50);
		engine.addTexture("frameHL", "graphics/garage/frame_hl.png",116,50);
		
		engine.addTexture("pro_frame_locked", "graphics/menu/pro_frame_locked.png");
		engine.addTexture("pro_frame", "graphics/menu/pro_frame.png");
		engine.addTexture("pro_frame_sel", "graphics/menu/pro_frame_sel.png");
		engine.addTexture("checkbox_off", "graphics/menu/checkbox_off.png");
		engine.addTexture("checkbox_on", "graphics/menu/checkbox_on.png");			
		engine.addTexture("lock", "graphics/menu/lock.png");
		engine.addTexture("tab", "graphics/menu/tab.png");

		engine.addSprite("distance_1_4", "tab", 255, 78).setTiles(1, 2);
		engine.addSprite("distance_1_2", "tab", 378, 78).setTiles(1, 2);
		engine.addTexture("overlay", "graphics/menu/menu_bg_fragment.jpg",Config.ARGB_8888);
		engine.addSprite("overlay", "overlay", 614, 410).setLayer(13);		
		engine.addTexture("arrowt", "graphics/menu/arrow_rt.png");
		ISprite sp = engine.addSprite("arrow", "arrowt", 565, 415);
		sp.setLayer(14);
		sp.setTiles(1, 2);
		sp.setScaleIndex(1);
		setDistanceSelection(engine);

		for (int i=0;i<10;i++){
			int left = 60+(i % 3)*150;
			int top  = 141+(i / 3)*64;
			boolean unlocked = isLevelUnlocked(i,distance400Selected);
			String texName = unlocked ? "pro_frame" : "pro_frame_locked";
			if (unlocked) {
				engine.addSprite(getString(R.string.TXT_LEVEL_BIG_SPACE)+i, texName, left, top);	
				engine.addSprite("checkbox" + i, "checkbox_off", left+2, top+2).setLayer(10);
			}else{ 
				engine.addSprite(getString(R.string.TXT_LEVEL_BIG_SPACE)+i, texName, left, top);											
				engine.addSprite("checkbox" + i, "lock", left+2, top+5).setLayer(10);
			}
		}
		mNextButton = new Button(getString(R.string.TXT_RACE),new OnClickListener() {
			@Override
			public void click() {	
				// Checks in order: a level is selected, it is still unlocked for the current
				// distance, and a car of that level exists; the message shows the level 1-based.
				if (selectedLevel>=0){					
					if (!isLevelUnlocked(selectedLevel, distance400Selected)){
						showToast(getString(R.string.TXT_LEVEL_LOCKED));
						return;
					}
					if (goodCars.size()==0 && selectedLevel!=10){
						showToast(String.format(getString(R.string.TXT_DONT_HAVE_LEVEL_CAR),selectedLevel+1));
						return;
					}	
					startRace();
				}else
					showToast(getString(R.string.TXT_SELECT_LEVEL));
			}
		});
		mNextButton.setXY(690, 417);
        // Shows the player's money and respect points from the listener.
        mCashPanel = new CashBox(engine, listener, 735, 735, 15, 15);
        mCashPanel.setPlayerMoney(listener.getPlayerCash(), listener.getPlayerRespectPoints());
        mCashPanel.show();
		initComplete = true;
				
		
	}

	/**
	 * Rebuilds every text from scratch, because clearTexts drops everything drawn last time.
	 */
	private void updateTexts(EngineInterface engine) {	
		engine.clearTexts();
		
		String txt = getString(R.string.TXT_RACE_FRIEND);
		Text text = new Text(txt, 55, 115);
		text.setOwnPaint(28, Color.WHITE, Align.LEFT,  electrotomeFont);				
		engine.addText(text);		
		
		for (int i=0;i<10;i++){
			// -1 when the friend has no result; it is only formatted for unlocked levels.
			int time = getLevelTime(i,distance400Selected);
			int left = 60+(i % 3)*150;
			int top  = 141+(i / 3)*64;
			
			// Level labels are pale gold when unlocked and grey when locked.
			int color = 0xFFEEDAAB;
			if (isLevelUnlocked(i,distance400Selected)){
				txt = getRaceTime(time) + " " + getString(R.string.TXT_SECOND_SIGN);
				text = new Text(txt, left+60, top+50);
				text.setOwnPaint(20, Color.WHITE, Align.CENTER,  electrotomeFont);
				engine.addText(text);				
			}else{
				txt = getString(R.string.TXT_NO_RESULT);
				text = new Text(txt, left+60, top+50);
				if (i==10) text.setX(left+130);
				text.setOwnPaint(20, Color.WHITE, Align.CENTER,  electrotomeFont);
				engine.addText(text);
				color = 0xFF888888;
				
			}
			String lvl = String.format(getString(R.string.TXT_LEVEL_BIG_NO),i+1); 
			text = new Text(lvl, left+30, top+27);
			text.setOwnPaint(25, color, Align.LEFT,  electrotomeFont);
			engine.addText(text);
		}		
		
		for (int i=0;i<racers.size();i++){
			Racer r = racers.get(i);
			int color = Color.WHITE;
			if (r.name.equals(App.get(PlayerDataHolder.class).getVar().getUserName())) color = 0xFFEEDAAB;
			// Uses the list position when the stored place is within the list size, otherwise the
			// stored place, e.g. 5 racers and place 12 give "12. name".
			if (r.place<=racers.size())
				txt = String.format("%1$d. %2$s",i+1,r.name);
			else
				txt = String.format("%1$d. %2$s",r.place,r.name);
			text = new Text(txt, 550,152+i*28);		
			text.setOwnPaint(22, color, Align.LEFT,  electrotomeFont);
			// Names are cut to fit 160 px so they do not run into the rating column.
			shorten(text,160);
			engine.addText(text);
			
			txt = String.format("%1$d",r.rating);
			text = new Text(txt, 754,152+i*28);		
			text.setOwnPaint(22, 0xFFEEDAAB, Align.RIGHT,  electrotomeFont);
			engine.addText(text);
		}
		
		if (racers.size()==0){
			txt = getString(R.string.TXT_LOADING);
			text = new Text(txt, 0 ,0);
			text.setOwnPaint(24, Color.WHITE, Align.LEFT,  electrotomeFont);
			Engine eng = (Engine)engine; 
			ArrayList<String> lines = eng.splitString(lockedHintText,text.getOwnPaintWhite(),200,0,' ');
			for (int i=0; i<lines.size();i++){
				txt = lines.get(i);
				text = new Text(txt, 550,152+i*31);		
				text.setOwnPaint(24, Color.WHITE, Align.LEFT,  electrotomeFont);
				engine.addText(text);
			}
		}
		txt = getString(com.bytedance.sdk.openadsdk.R.string.tt_comment_num);
		// The active tab's caption is drawn 4 px higher than the inactive one and uses the active
		// tab paint.
		text = new Text(txt, 323.5f,30 + (distance400Selected?30:34)+50);
		text.setOwnPaintWhite(distance400Selected?App.get(PaintHolder.class).getActiveTabPaint():App.get(PaintHolder.class).getInactiveTabPaint());
		engine.addText(text);
		txt = getString(R.string.TXT_1_2MI);
		text = new Text(txt, 446.5f,30 + (distance400Selected?34:30)+50);
		text.setOwnPaintWhite(distance400Selected?App.get(PaintHolder.class).getInactiveTabPaint():App.get(PaintHolder.class).getActiveTabPaint());
		engine.addText(text);

        mNextButton.resetText(engine);
        mCashPanel.resetText(engine);    	
	}
	
	/**
	 * Milliseconds to seconds with three decimals, e.g. 12045 gives "12.045" and 7 gives "0.007".
	 */
	private String getRaceTime(int time){
		String raceTime = time/1000+".";
		time = time % 1000;
		if (time<10) raceTime+="00";
		else
		if (time<100) raceTime+="0";
		raceTime+=time;
		return raceTime;
	}

	
	
	/**
	 * Drops the last character until the text fits, then replaces the final two characters with
	 * "...".
	 */
	private void shorten(Text text, float w){
		String txt = text.getText();
		boolean reduced = false;
		while (text.getTextWidth()>w){			
			text.setText(txt.substring(0,txt.length()-1));
			txt = text.getText(); 
			reduced = true;
		}
		if (reduced)
			text.setText(txt.substring(0,txt.length()-2) + "...");
	}
	
    @Override
	public void unloadView(EngineInterface engine) {

	}

    /**
     * Back returns to the friend list without unloading anything here.
     */
    @Override
	public boolean handleBack(EngineInterface engine) {		
		listener.setNewView(new FriendListView(), false);
       	return true; 
	}

	/**
	 * Tile 1 marks the active tab; distance becomes the 400 or 800 constant to match.
	 */
	private void setDistanceSelection(EngineInterface engine) {
		distance400Selected = App.get(Options.class).getBooleanOption("distance400Selected");
		if (distance400Selected){
			engine.getSprite("distance_1_4").setTileIndex(1);
			engine.getSprite("distance_1_2").setTileIndex(0);
		}else
		{
			engine.getSprite("distance_1_4").setTileIndex(0);
			engine.getSprite("distance_1_2").setTileIndex(1);					
		}
		this.distance = DragRacingConstants.DISTANCE_400;
		if (!distance400Selected) 
			distance = DragRacingConstants.DISTANCE_800;
	}

    @Override
	public void keyUp(EngineInterface engine,int keyCode) {
		if (!initComplete) return;
		int selection = selectedLockedLevel>=0? selectedLockedLevel : selectedLevel;
		switch (keyCode){
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_BUTTON_START:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			touchUp(engine,engine.getSprite("nextButton").getX()+5,engine.getSprite("nextButton").getY()+5);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (selection>0)
			touchUp(engine,engine.getSprite(getString(R.string.TXT_LEVEL_BIG_SPACE)+(selection-1)).getX() + 25,
					engine.getSprite(getString(R.string.TXT_LEVEL_BIG_SPACE)+(selection-1)).getY() + 25);				
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (selection<9)
					touchUp(engine,engine.getSprite(getString(R.string.TXT_LEVEL_BIG_SPACE)+(selection+1)).getX() + 25,
						engine.getSprite(getString(R.string.TXT_LEVEL_BIG_SPACE)+(selection+1)).getY() + 25);				
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			if (selection>2)
				touchUp(engine,engine.getSprite(getString(R.string.TXT_LEVEL_BIG_SPACE)+(selection-3)).getX() + 25,
						engine.getSprite(getString(R.string.TXT_LEVEL_BIG_SPACE)+(selection-3)).getY() + 25);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (selection<7)
				if (selection>=0)
					touchUp(engine,engine.getSprite(getString(R.string.TXT_LEVEL_BIG_SPACE)+(selection+3)).getX() + 25,
							engine.getSprite(getString(R.string.TXT_LEVEL_BIG_SPACE)+(selection+3)).getY() + 25);
				else
					touchUp(engine,engine.getSprite(getString(R.string.TXT_LEVEL_BIG_SPACE)+"0").getX() + 25,
							engine.getSprite(getString(R.string.TXT_LEVEL_BIG_SPACE)+"0").getY() + 25);
			break;
		}
	}

    @Override
	public void keyDown(EngineInterface engine,int keyCode) {
		if (!initComplete) return;
		switch (keyCode){
		case KeyEvent.KEYCODE_BUTTON_L1:
		case KeyEvent.KEYCODE_BUTTON_R1:
				distance400Selected = !distance400Selected;
				App.get(Options.class).setBooleanOption("distance400Selected", distance400Selected);
				setDistanceSelection(engine);
			break;
		}
	}
	
	/**
	 * Unlocked means the friend has a result stored under the hash of this level and distance.
	 */
	private boolean isLevelUnlocked(int track, boolean distance){
		int trackID = RaceResult.getHash(track, distance);
		return (friendStatistic.getStatistic().get(trackID)!=null);
	}	
	
	private int getLevelTime(int track, boolean distance){
		int trackID = RaceResult.getHash(track, distance);		
		RaceResult rr = friendStatistic.getStatistic().get(trackID);
		if (rr==null) return -1;
		return rr.time;
	}
	
	/**
	 * Null when the friend has no result for the selected level and distance.
	 */
	private RaceResult getSelectedRaceResult(){
		int trackID = RaceResult.getHash(selectedLevel, distance400Selected);		
		RaceResult rr = friendStatistic.getStatistic().get(trackID);
		if (rr==null) return null;
		return rr;
	}
	
}

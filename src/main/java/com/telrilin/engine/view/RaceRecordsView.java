/*
 * Shows a scrollable list of world record results from PlayerApi.worldResults, with a horizontally
 * scrollable strip below it holding the player's cars whose computed level matches the chosen
 * record. init loads textures and sprites, then calls touchUp at a point in the list so the first
 * record is selected and its car strip is built. process runs each frame: it repositions list rows
 * and calls drawTexts, which also recomputes listSize and yScrollMax. The touch handlers share the
 * firstTouch, lastX/lastY and scrolling flags. touchDown tracks drags, and touchUp either selects
 * a record, picks a car or ends a drag. The race button calls startRace, which configures
 * RacingApi from the selected record and switches to a RaceView.
 */
package com.telrilin.engine.view;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.KeyEvent;

import cm.common.gdx.app.App;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.ITexture;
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
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.CarSetting;
import com.telrilin.engine.game.DragRacingConstants;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.game.Racer;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.CashBox;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.modeselection.ModeSelectionView;
import com.telrilin.engine.view.race.RaceView;

import java.util.ArrayList;

public class RaceRecordsView extends GeneralView {
	Typeface electrotomeFont;
	ViewListener mListener;
	/**
	 * Position of the previous touch; touchDown measures drag distance against it.
	 */
	float lastY = 0, lastX = 0;
	/**
	 * selectedIdx indexes both worldResults and the listitem sprites, selectedLevel is the chosen
	 * record's car level, and selectedCar indexes goodCars.
	 */
	int selectedIdx = 0, selectedLevel = 0, selectedCar = 0;
	/**
	 * Scroll offsets are zero or negative and are kept within [-max, 0].
	 */
	float yScroll = 0, yScrollMax = 0, xScroll = 0, xScrollMax = 0;
	/**
	 * Drag distance in pixels that must be exceeded before scrolling starts; each new gesture sets
	 * it to 10, and the first scrolling move sets it to 0 so later moves scroll at once.
	 */
	float scrollStartThreshold = 20;
	/**
	 * firstTouch marks that the next touchDown starts a gesture, and touchUp sets it again; the
	 * scrolling flags let touchUp tell a drag from a tap.
	 */
	boolean firstTouch = true, scrollingY = false, scrollingX = false;
	/**
	 * Starts at 20 so init creates 20 rows of sprites; drawTexts later sets it to the number of
	 * results.
	 */
	int listSize = 20;
	private ButtonMain mNextButton;
	private CashBox mCashPanel;
	/**
	 * Player cars whose level matches selectedLevel, rebuilt on every record tap; index i also
	 * names that car's mini car sprites ("" + i).
	 */
	ArrayList<CarSetting> goodCars = new ArrayList<CarSetting>();

	@Override
	public void process(EngineInterface ei, long deltaTime) {
		ei.clearTexts();
		// Five cars fit the strip at 120 px each, so only the excess scrolls; for example, 8 cars
		// give (8 - 5) * 120 = 360.
		xScrollMax = Math.max(0, (goodCars.size() - 5)) * 120;
		// Tile 0 shows while more cars lie to the right; tile 1 shows otherwise, and always for
		// level index 10.
		if (goodCars.size() > 5 && xScroll > -xScrollMax && selectedLevel != 10) {
			ei.getSprite("arrow").setTileIndex(0);
		} else {
			ei.getSprite("arrow").setTileIndex(1);
		}
		if (goodCars.size() > 0)
			SSprite.showSprite("arrow");
		else
			SSprite.hideSprite("arrow");
		// The bound of 20 matches the sprites created in init; rows at or past the current
		// listSize are hidden.
		for (int i = 0; i < 20; i++) {
			if (ei.getSprite("listitem" + i) == null) {
				continue;
			}
			if (i >= listSize)
				SSprite.hideSprite("listitem" + i);
			else {
				SSprite.showSprite("listitem" + i);
				// Rows are 60 px apart, starting at 146 and shifted by the scroll; with yScroll
				// -60, row 3 sits at y 266.
				ei.getSprite("listitem" + i).setXY(60, i * 60 + 146 + yScroll);
				if (i == selectedIdx)
					ei.getSprite("listitem" + i).setTexture(ei.getTexture("sel"));
				else
					ei.getSprite("listitem" + i).setTexture(ei.getTexture("listitem"));
			}
		}
		// drawTexts also updates listSize and yScrollMax, which the next frame and the touch
		// clamps rely on.
		drawTexts(ei);
		mNextButton.process(ei, deltaTime);
		mCashPanel.process(ei, deltaTime);
		mNextButton.resetText(ei);
		mCashPanel.resetText(ei);
	}

	@Override
	public void touchDown(EngineInterface ei, float x, float y) {
		mNextButton.touchDown(ei, x, y);
		mCashPanel.touchDown(ei, x, y);
		// Touches in the bottom strip scroll the car list horizontally
		if (y > 410) {
			// The first event of a gesture only records the start point, so a plain tap never
			// scrolls.
			if (firstTouch) {
				lastX = x;
				firstTouch = false;
				scrollingX = false;
				scrollStartThreshold = 10;
				return;
			}
			if (Math.abs(x - lastX) > scrollStartThreshold) {
				// On the move that first crosses the threshold, lastX is reset to the current x so
				// the strip does not jump by the threshold distance.
				if (scrollStartThreshold > 0)
					lastX = x;
				scrollStartThreshold = 0;
				scrollingX = true;
				xScrollMax = Math.max(0, (goodCars.size() - 5)) * 120;
				xScroll += x - lastX;
				lastX = x;
				if (xScroll < -xScrollMax)
					xScroll = -xScrollMax;
				else if (xScroll > 0)
					xScroll = 0;
				// Existing mini cars are moved rather than re-added; car i sits at x = i * 120 +
				// 23 + xScroll.
				for (int i = 0; i < goodCars.size(); i++) {
					moveMiniCar(ei, "" + i, (int) (i * 120 + 23 + xScroll), 463, 0.3f,
							App.get(CarModelData.class).getCar(ei, goodCars.get(i).getCarType()), i == selectedCar);
				}
			}
			return;
		}
		// Above the strip, the same threshold logic drives vertical scrolling of the list.
		if (firstTouch) {
			lastY = y;
			firstTouch = false;
			scrollStartThreshold = 10;
			return;
		}
		if (Math.abs(y - lastY) > scrollStartThreshold) {
			scrollStartThreshold = 0;
			scrollingY = true;
			yScroll += y - lastY;
			lastY = y;
			if (yScroll < -yScrollMax) {
				yScroll = -yScrollMax;
				SSprite.hideSprite("arrow_low");
			} else if (yScroll > 0)
				yScroll = 0;
		}
	}

	@Override
	public void touchUp(EngineInterface ei, float x, float y) {
		firstTouch = true;
		// Captured before the flags are cleared, so a release that ends a drag is not also taken
		// as a tap.
		boolean dragged = scrollingX || scrollingY;
		scrollingY = false;
		scrollingX = false;
		mNextButton.touchUp(ei, x, y);
		mCashPanel.touchUp(ei, x, y);
		// Only taps inside the list's clip band, y 126 to 407, select a record.
		if (y > 126 && y < 407 && dragged == false) {
			// Maps the tap to a row through the 60 px pitch and the scroll; y 250 with yScroll -60
			// gives (250 - 126 + 60) / 60 = 3.
			selectedIdx = (int) ((y - 126 - yScroll) / 60);
			// A tap below the last result, or before any results exist, changes nothing; this also
			// covers the call from init.
			if (PlayerApi.worldResults == null || selectedIdx >= PlayerApi.worldResults.size())
				return;
			// Update selection indices and car list
			clearCarList(ei);
			selectedLevel = PlayerApi.worldResults.get(selectedIdx).level;
			ArrayList<PlayerCarSetting> playerCars = App.get(PlayerDataHolder.class).getVar().getPlayerCars();
			int lvl;
			goodCars.clear();
			for (CarSetting cs : playerCars) {
				// A car's level depends on its upgrades, so each owned car's model is fetched and
				// upgraded before comparing; a car that throws is skipped.
				try {
					Car cr = App.get(CarModelData.class).getCar(null, cs.getCarType());
					cr.setUpgrades(cs.getUpgradeLevels());
					lvl = cr.getCarLevel();
					// Keep only cars of the record's level
					if (lvl == selectedLevel)
						goodCars.add(cs);
				} catch (Exception e) {
				}
			}
			selectedCar = 0;
			// Get preselected car
			int lastCar = App.get(Options.class).getIntOption("PRO_SELECTED_CAR", 0);
			for (int i = 0; i < goodCars.size(); i++) {
				if (goodCars.get(i).getIdx() == lastCar) {
					selectedCar = i;
					break;
				}
			}
			xScrollMax = Math.max(0, (goodCars.size() - 5)) * 120;
			// A preselected car past the first five slots is scrolled to the third slot;
			// selectedCar 7 gives xScroll -600, which is then clamped to -xScrollMax.
			if (selectedCar > 4) {
				xScroll = (selectedCar - 2) * -120;
			}
			if (xScroll < -xScrollMax)
				xScroll = -xScrollMax;
			else if (xScroll > 0)
				xScroll = 0;
			for (int i = 0; i < goodCars.size(); i++) {
				addMiniCar(ei, "" + i, (int) (i * 120 + 23 + xScroll), 463, 0.3f, goodCars.get(i), i == selectedCar);
			}
			return;
		}
		// Otherwise the release is tested against each car's frame sprite with a 25 px margin,
		// stopping at the first frame that is absent.
		int selCar = -1;
		for (int i = 0; i < goodCars.size(); i++) {
			ISprite s = ei.getSprite(i + "frame");
			if (s == null)
				break;
			if (s.touchedIn(x, y, 25)) {
				selCar = i;
				break;
			}
		}

		// Only the tapped car's frame gets the highlight texture; every other frame is reset to
		// the plain one.
		if (-1 < selCar && !dragged) {
			for (int i = 0; i < goodCars.size(); i++) {
				ISprite s = ei.getSprite(i + "frame");
				if (s == null)
					break;
				if (selCar != i)
					s.setTexture(ei.getTexture("frame"));
				else {
					s.setTexture(ei.getTexture("frameHL"));
					selectedCar = i;
				}
			}
			return;
		}
		scrollingY = false;
		scrollingX = false;
	}

	private void startRace() {
		// Uses the record at selectedIdx; touchUp only keeps indices below worldResults.size().
		Racer r = PlayerApi.worldResults.get(selectedIdx);
		RaceView rv = new RaceView();
		RacingApi racingApi = App.get(RacingApi.class);
		racingApi.reset();
		rv.raceWinBonus = App.get(PlayerApi.class).getWinBonus(RaceOfflineView.SELECTION_PRO, r.level);
		rv.raceWinRespectBonus = 0;
		// The opponent run is looked up by level, distance in meters and car idx; a result of
		// OPPONENT_DATA_IS_NEW shows a toast and leaves the view unchanged.
		int ret = rv.setRaceData(
				RacingSurfaceView.getWorldBestResult(r.level, r.distance400m ? 400 : 800, r.carIdx),
				mListener);

		racingApi.setOnlineOpponent(true);
		if (ret == RaceView.OPPONENT_DATA_IS_NEW) {
			App.get(ToastHelper.class).showToast(RacingSurfaceView.getString(R.string.TXT_OPPONENT_HAS_NEWER_VERSION));
		} else {
			// With no matching cars, which the button allows only for level index 10, the player's
			// selected car is left unchanged.
			if (!goodCars.isEmpty())
				App.get(PlayerDataHolder.class).getVar().setPlayerSelectedCarIdx(goodCars.get(selectedCar).getIdx());
			racingApi.setDistance(r.distance400m ? DragRacingConstants.DISTANCE_400
					: DragRacingConstants.DISTANCE_800);
			racingApi.setRecordRace(true);
			racingApi.setOnlineDataDistance(racingApi.getDistance());
			mListener.setNewView(rv, false);
			MainMenu.instance.setAdVisible(false, true);
		}
	}

	@Override
	public void init(EngineInterface ei, ViewListener mListener) throws Exception {
		this.mListener = mListener;
		electrotomeFont = this.mListener.getMainFont();
		ei.setLoadingImage("graphics/loading.jpg");
		ei.setBackgroundColor(0xff888888);
		ei.addTexture("menu_bg", "graphics/menu_bg.jpg", Config.RGB_565);
		ei.addTexture("divider", "graphics/divider.png", Config.RGB_565);
		ei.addTexture("arrow", "graphics/menu/arrow.png");
		ei.addTexture("trophy_gold", "graphics/menu/trophy_gold.png");
		ei.addTexture("sel", "graphics/menu/listitem_long_sel.png", Config.ARGB_8888);
		ei.addTexture("listitem", "graphics/menu/listitem_long.png", Config.ARGB_8888);
		ei.addTexture("frame", "graphics/garage/frame.png", 116, 50);
		ei.addTexture("frameHL", "graphics/garage/frame_hl.png", 116, 50);
		ei.addTexture("overlay", "graphics/menu/menu_bg_fragment.jpg", Config.ARGB_8888);
		ei.addSprite("divider", "divider", 700, 126).setLayer(9);
		ei.addSprite("menu_bg", "menu_bg", 0, 0).setLayer(2);
		ei.addSprite("overlay", "overlay", 614, 410).setLayer(13);
		ei.addTexture("arrowt", "graphics/menu/arrow_rt.png");
		// The arrow texture is split into two tiles that process switches between.
		ISprite sp = ei.addSprite("arrow", "arrowt", 565, 415);
		sp.setLayer(14);
		sp.setTiles(1, 2);
		sp.setScaleIndex(1.0f);
		int i = 0;
		// Each row gets a list item and a trophy sprite, both clipped to the list band (y 126,
		// height 281) so scrolled rows draw nowhere else; they start at field x (40), and their y
		// is set later.
		for (int n = 0; n < listSize; n++) {
			sp = ei.addSprite("listitem" + i, "listitem", x, 0);
			sp.setClip(0, 126, 800, 281);
			sp.setLayer(6);
			sp = ei.addSprite("trophy" + i, "trophy_gold", x, 0);
			sp.setClip(0, 126, 800, 281);
			sp.setLayer(8);
			i++;
		}
		// Provisional value; drawTexts replaces it once the result count is known.
		yScrollMax = (listSize - 4) * 60;
		mNextButton = new Button(RacingSurfaceView.getString(R.string.TXT_RACE), new OnClickListener() {
			@Override
			public void click() {
				// Racing needs at least one matching car, except at level index 10; otherwise the
				// toast shows the level counted from 1.
				if (goodCars.size() != 0 || selectedLevel == 10)
					startRace();
				else
					App.get(ToastHelper.class).showToast(String.format(RacingSurfaceView.getString(R.string.TXT_DONT_HAVE_LEVEL_CAR), selectedLevel + 1));
			}
		});
		mNextButton.setXY(690, 417);
		mCashPanel = new CashBox(ei, mListener, 735, 735, 15, 15);
		mCashPanel.setPlayerMoney(mListener.getPlayerCash(), mListener.getPlayerRespectPoints());
		mCashPanel.show();
		// A synthetic tap at y 150 maps to row 0 while unscrolled, selecting the first record and
		// building its car strip.
		touchUp(ei, 50, 150);
	}

	private void hideTrophy(EngineInterface ei, int p) {
		SSprite.hideSprite("trophy" + p);
	}

	private int x = 40;

	private void showTrophy(EngineInterface ei, int p, int y) {
		ei.getSprite("trophy" + p).setXY(x, y);
		SSprite.showSprite("trophy" + p);
	}

	private void drawTexts(EngineInterface ei) {
		// A row is drawn only when its y lies between minY - 60 and maxY + 80, that is 110 to 430;
		// otherwise its trophy is hidden.
		int minY = 170, maxY = 350;
		Text t = new Text(RacingSurfaceView.getString(R.string.TXT_WORLDS_RECORDS), 50, 115);
		t.setOwnPaint(36, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
		ei.addText(t);
		int i = -1;

		if (PlayerApi.worldResults != null) {
			for (Racer r : PlayerApi.worldResults) {
				i++;
				// Row i sits at 170 + 60 * i + yScroll, the same pitch as the list item sprites.
				int y = ((int) yScroll) + (i * 60) + minY;
				if (y < minY - 60 || y > maxY + 80) {
					hideTrophy(ei, i);
					continue;
				}
				showTrophy(ei, i, y - 22);
				t = new Text("L" + (r.level + 1), x + 55, y + 11);
				t.setOwnPaint(28, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
				ei.addText(t);
				t.setClip(0, 126, 800, 281);
				t = new Text(r.distance400m ? "1/4" : "1/2", x + 100, y + 11);
				t.setOwnPaint(28, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
				ei.addText(t);
				t.setClip(0, 126, 800, 281);
				t = new Text(r.name, x + 160, y);
				t.setOwnPaint(28, 0xff8addff, Paint.Align.LEFT, electrotomeFont);
				ei.addText(t);
				t.setClip(0, 126, 800, 281);
				t = new Text(getCarName(ei, r.carIdx), x + 160, y + 20);
				t.setOwnPaint(20, 0xffffffff, Paint.Align.LEFT, electrotomeFont);
				ei.addText(t);
				t.setClip(0, 126, 800, 281);
				// Times are in milliseconds; 12345 shows as "12.345s".
				t = new Text(String.format("%.3fs", (r.time / 1000f)), 680, y + 10);
				t.setOwnPaint(28, 0xff8addff, Paint.Align.RIGHT, electrotomeFont);
				ei.addText(t);
				t.setClip(0, 126, 800, 281);
			}
		}
		// i ends at count - 1, so listSize becomes the result count, or 0 with no results; four
		// rows stay visible, so 10 results give yScrollMax 360.
		listSize = i + 1;
		yScrollMax = Math.max(0, (listSize - 4) * 60);
	}

	private String getCarName(EngineInterface e, int idx) {
		// Shortens the description by replacing some long maker names with short forms and
		// dropping others, then trims the spaces left behind.
		return App.get(CarModelData.class).getCar(e, idx).getDescription().replace("Mercedes-Benz", "MB")
				.replace("Volkswagen", "VW").replace("Alfa Romeo", "Alfa").replace("Mitsubishi", "")
				.replace("Bugatti", "").replace("Lamborghini", "").trim();
	}

	@Override
	public boolean handleBack(EngineInterface ei) {
		mListener.setNewView(new ModeSelectionView(), false);
		return true;
	}

	@Override
	public void unloadView(EngineInterface ei) {
	}

	@Override
	public void keyDown(EngineInterface ei, int keyCode) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				// Each D-pad press scrolls half a row and is clamped like touch scrolling.
				yScroll += 30;
				if (yScroll > 0)
					yScroll = 0;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				yScroll -= 30;
				if (yScroll < -yScrollMax)
					yScroll = -yScrollMax;
				break;
			case KeyEvent.KEYCODE_BUTTON_START:
				mNextButton.click(ei);
				break;
		}
	}

	@Override
	public void keyUp(EngineInterface ei, int keyCode) {
	}

	/**
	 * Linear search of the player's cars by idx; returns null when none matches.
	 */
	private CarSetting getOwnCarSetting(int carId) {
		for (CarSetting cs : App.get(PlayerDataHolder.class).getVar().getPlayerCars()) {
			// Return if correct car found
			if (cs.getIdx() == carId)
				return cs;
		}
		return null;
	}

	private void moveMiniCar(EngineInterface ei, String carTypePrefix, int x, int y, float s, Car car, boolean selected) {
		final float scale = s;
		ITexture t = ei.getTexture(car.getCarName());

		// h starts at wheel1's y and adds 53 plus the last digit of the wheel name, so a name
		// ending in "3" adds 56; if that character is not a digit, 55 is added instead.
		int h = car.wheel1.y;
		try {
			h += Math.max(Integer.parseInt(""
					+ car.getWheel1Name().charAt(car.getWheel1Name().length() - 1)) + 53,
					Integer.parseInt(""
							+ car.getWheel1Name().charAt(car.getWheel1Name().length() - 1)) + 53);
		} catch (Exception e) {
			e.printStackTrace();
			h += 55;
		}
		try {
			ISprite sprite = ei.getSprite(carTypePrefix);
			// The body and details are centered at x + 56 and raised by h scaled.
			sprite.setXY(x + 56, y - h * scale);
			ei.getSprite(carTypePrefix + "_Details")
					.setXY(x + 56, y - h * scale);
			// Disk and wheel offsets are measured from the body texture's center, half its
			// original width, then scaled and added to the car's center x.
			ei.getSprite(carTypePrefix + "1_Disk1").setXY(
					(car.disk1.x - t.getOriginalWidth() / 2) * scale + (x + 56),
					(car.disk1.y - h) * scale + y);
			ei.getSprite(carTypePrefix + "2_Disk1").setXY(
					(car.disk2.x - t.getOriginalWidth() / 2) * scale + (x + 56),
					(car.disk2.y - h) * scale + y);
			ei.getSprite(carTypePrefix + "1_Wheel1").setXY(
					(car.wheel1.x - t.getOriginalWidth() / 2) * scale + (x + 56),
					(car.wheel1.y - h) * scale + y);
			ei.getSprite(carTypePrefix + "2_Wheel1").setXY(x + 56 + (car.wheel2.x
					- t.getOriginalWidth() / 2) * scale, y + (car.wheel2.y - h) * scale);
			// The frame stays at y 421 and only follows x.
			ei.getSprite(carTypePrefix + "frame").setXY(x, 421);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addMiniCar(EngineInterface ei, String carTypePrefix, int x, int y, float s, CarSetting setting, boolean selected) {
		final float scale = s;
		// Each slot gets its own body texture name because it is tinted with that car's paint.
		String tName = "texture" + carTypePrefix;
		ITexture t; // Texture to use getOriginalWidth()
		Car car = App.get(CarModelData.class).getCar(ei, setting.getCarType());
		int h = car.wheel1.y;
		try {
			h += Math.max(Integer.parseInt(""
					+ car.getWheel1Name().charAt(car.getWheel1Name().length() - 1)) + 53,
					Integer.parseInt(""
							+ car.getWheel1Name().charAt(car.getWheel1Name().length() - 1)) + 53);
		} catch (Exception e) {
			e.printStackTrace();
			h += 55;
		}
		// Setup the colors
		if (setting != null && !Float.isNaN(setting.getRed())) {
			ei.addTexture(tName, "graphics/cars/" + car.getCarName() + ".png", Config.ARGB_8888,
					setting.getRed(), setting.getGreen(), setting.getBlue());
		} else {
			ei.addTexture(tName, "graphics/cars/" + car.getCarName() + ".png", Config.ARGB_8888,
					car.getRedColor(), car.getGreenColor(), car.getBlueColor());
		}
		// Details and wheel textures are not tinted, so they are keyed by car name and added only
		// when absent.
		if (ei.getTexture(car.getCarName() + "_Details") == null) {
			ei.addTexture(car.getCarName() + "_Details",
					"graphics/cars/" + car.getCarName() + "_Detail.png", Config.ARGB_8888);
		}
		ISprite s1 = ei.addSprite(carTypePrefix, tName, x + 56, y - h * scale);
		s1.setLayer(11);
		s1.setScaleIndex(scale);
		s1.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		s1 = ei.addSprite(carTypePrefix + "_Details", car.getCarName() + "_Details", x + 56, y - h
				* scale);
		s1.setLayer(12);
		s1.setScaleIndex(scale);
		s1.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		// Setup the colors
		if (setting != null && !Float.isNaN(setting.getRimRed())) {
			ei.addTexture(car.getCarName() + "_Disk", "graphics/cars/" + car.getCarName()
					+ "_Disk.png", Config.ARGB_8888, setting.getRimRed(), setting.getRimGreen(),
					setting.getRimBlue()).setOneSizeResize();
		} else {
			ei.addTexture(car.getCarName() + "_Disk", "graphics/cars/" + car.getCarName()
					+ "_Disk.png", Config.ARGB_8888, car.getRimRedColor(), car.getRimGreenColor(),
					car.getRimBlueColor()).setOneSizeResize();
		}
		if (ei.getTexture(car.getCarName() + "_Wheel") == null) {
			ei.addTexture(car.getCarName() + "_Wheel", "graphics/cars/" + car.getWheel1Name()
					+ ".png", Config.ARGB_4444);
		}
		// Offsets need the texture under the plain car name; a width of -1 means it is not loaded
		// yet, so it is loaded first.
		t = ei.getTexture(car.getCarName());
		try {
			if (t.getOriginalWidth() == -1)
				t.loadTexture(mListener.getContext());
			s1 = ei.addSprite(carTypePrefix + "1_Disk1", car.getCarName() + "_Disk",
					(car.disk1.x - t.getOriginalWidth() / 2) * scale + (x + 56),
					y + (car.disk1.y - h) * scale);
			s1.setLayer(12);
			s1 = ei.addSprite(carTypePrefix + "2_Disk1", car.getCarName() + "_Disk",
					(car.disk2.x - t.getOriginalWidth() / 2) * scale + (x + 56),
					y + (car.disk2.y - h) * scale);
			s1.setLayer(12);
			ei.getSprite(carTypePrefix + "1_Disk1").setScaleIndex(scale);
			ei.getSprite(carTypePrefix + "2_Disk1").setScaleIndex(scale);
			s1 = ei.addSprite(carTypePrefix + "1_Wheel1", car.getCarName() + "_Wheel",
					(car.wheel1.x - t.getOriginalWidth() / 2) * scale + (x + 56),
					y + (car.wheel1.y - h) * scale);
			s1.setLayer(8);
			s1 = ei.addSprite(carTypePrefix + "2_Wheel1", car.getCarName() + "_Wheel", x + 56
					+ ((car.wheel2.x - t.getOriginalWidth() / 2) * scale), y + (car.wheel2.y - h)
					* scale);
			s1.setLayer(8);
			ei.getSprite(carTypePrefix + "1_Wheel1").setScaleIndex(scale);
			ei.getSprite(carTypePrefix + "2_Wheel1").setScaleIndex(scale);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The selected car's frame uses the highlight texture, matching what touchUp sets on a
		// tap.
		if (selected == false) {
			ei.addSprite(carTypePrefix + "frame", "frame", x, 421).setLayer(7);
		} else {
			ei.addSprite(carTypePrefix + "frame", "frameHL", x, 421).setLayer(7);
		}
	}

	private void clearCarList(EngineInterface ei) {
		// Remove existing sprites
		for (int q = 0; q < 20; q++) {
			ei.removeSprite("" + q);
			ei.removeSprite(q + "frame");
			ei.removeSprite(q + "_Details");
			ei.removeSprite(q + "1_Disk1");
			ei.removeSprite(q + "2_Disk1");
			ei.removeSprite(q + "1_Wheel1");
			ei.removeSprite(q + "2_Wheel1");
		}
	}
}

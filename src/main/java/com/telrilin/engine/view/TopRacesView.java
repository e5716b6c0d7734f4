/*
 * Shows a vertically scrollable list of racers parsed from the ratings string, with a gold trophy
 * sprite, the name and the rating on each row. init parses the table, loads the textures and
 * creates one trophy sprite per racer, named trophy0, trophy1 and so on. Each process call clears
 * all texts and drawTexts rebuilds them, placing each row from yScroll and hiding rows outside the
 * visible band. A drag in touchDown moves yScroll, and touchUp ends the gesture. With the default
 * empty ratings string the list stays empty and a no-players message is shown.
 */
package com.telrilin.engine.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Racer;

import java.util.ArrayList;

public class TopRacesView extends GeneralView {
	Typeface electrotomeFont;
	String ratings = "";
	ArrayList<Racer> racers = new ArrayList<Racer>();
	
	/**
	 * Drag offset in pixels, kept between -yScrollMax and 0; negative values move the rows up.
	 */
	float yScroll = 0;
	int yScrollMax = 0;
	
	
	int completeAchivements = 0;
	ViewListener listener;
	float lastY = 0;
	/**
	 * The first touchDown of a drag only records the finger position, so the list does not jump at
	 * the start of a gesture.
	 */
	boolean firstTouch = true;
	
	
	
	/**
	 * Vertical band for row positions, from 153 to 407.
	 */
	int minY = 153, maxY = 153 + 254;
	int x = 40;
	/**
	 * Zero-based level index: it is shown as selectedLevel+1, and any value of 10 or more shows
	 * the random-level label instead.
	 */
	int selectedLevel = 1;
	
	
	@Override
	public void process(EngineInterface engineInterface, long delta) {
		// Texts are cleared every frame because drawTexts adds them all again.
		engineInterface.clearTexts();
		
		drawTexts(engineInterface);
	}

	@Override
	public void touchDown(EngineInterface engineInterface, float x, float y) {
		if (firstTouch) {
			lastY = y;
			firstTouch = false;
		} else {
			// Adds the finger's movement since the last event; moving from y 300 to y 280 scrolls
			// by -20.
			yScroll += y - lastY;
			lastY = y;
			// The arrow shows while scrolling and hides once the bottom limit is reached.
			SSprite.showSprite("arrow");
			if (yScroll < -yScrollMax) {
				yScroll = -yScrollMax;
				SSprite.hideSprite("arrow");
			} else if (yScroll > 0) {
				yScroll = 0;
			}
		}
	}

	@Override
	public void touchUp(EngineInterface engineInterface, float x, float y) {
		firstTouch = true;
	}
	
	// rows are separated by "~~", fields within a row by "~"
	private ArrayList<Racer> parseRatingTable(String table) {
		ArrayList<Racer> arrayList = new ArrayList<Racer>();
		// Appending "" makes the separator the two-character string "~~" instead of a char sum;
		// for example, "1~Bob~x~1520.7~~2~Ann~y~990" splits into two rows.
		String[] racers = table.split('~' + "" + '~');
		
		for (String item : racers) {
			// An empty row stops parsing, so any rows after it are ignored.
			if (item.length() == 0)
				break;
			String[] values = item.split('~' + "");
			// Rows with an empty first field are skipped; otherwise field 1 is the name and field
			// 3 the rating, so "1~Bob~x~1520.7" yields Bob with 1520 after the int cast truncates
			// the decimal.
			if (values[0].length() != 0) {
				arrayList.add(new Racer(values[1], (int)Double.parseDouble(values[3]), 0));
			}
		}
		
		return arrayList;
	}

	@SuppressWarnings("static-access")
	@Override
	public void init(EngineInterface engineInterface, ViewListener listener) throws Exception {
		this.listener = listener;
		electrotomeFont = listener.getMainFont();
		
		racers = parseRatingTable(ratings);
		
		engineInterface.setLoadingImage("graphics/loading.jpg");
		engineInterface.setBackgroundColor(Color.GRAY);

		engineInterface.addTexture("menu_bg", "graphics/menu_bg.jpg", com.cm.Bitmap.Config.Config.RGB_565);
		ISprite background = engineInterface.addSprite("menu_bg", "menu_bg", 0, 0);
		background.setLayer(2);
		
		engineInterface.addTexture("divider", "graphics/divider.png", com.cm.Bitmap.Config.Config.RGB_565);
		engineInterface.addSprite("divider", "divider" , 510, 126).setLayer(9);
		
		engineInterface.addTexture("arrow", "graphics/menu/arrow.png");
		ISprite arrow = engineInterface.addSprite("arrow", "arrow", 275, 400);
		arrow.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		arrow.setTiles(2, 1);
		arrow.setTileIndex(0);
		
		engineInterface.addTexture("trophy_gold", "graphics/menu/trophy_gold.png");
		engineInterface.addTexture("trophy", "graphics/menu/crest3.png");
		engineInterface.addSprite("trophy", "trophy", 485, 145).setLayer(10);
		
		// Four rows fit without scrolling, and each extra row adds 50 px; seven racers give
		// (7-4)*50 = 150.
		yScrollMax = Math.max(0, (racers.size() - 4) * 50);
		int i = 0;
		for (Racer racer : racers) {
			// Sprite names follow the racer's index so that showTrophy and hideTrophy in drawTexts
			// can find each row's trophy; the clip matches the one used for the row texts.
			engineInterface.addSprite("trophy" + i++, "trophy_gold", x, 0)
					.setClip(0, 126, 800, 281);
		}
	}
	
	private void showTrophy(EngineInterface engineInterface, int index, int y) {
		engineInterface.getSprite("trophy" + index).setXY(x+10, y);
		SSprite.showSprite("trophy" + index);
	}
	
	private void hideTrophy(EngineInterface engineInterface, int index) {
		SSprite.hideSprite("trophy" + index);
	}
	
	private void drawTexts(EngineInterface engineInterface) {
		Text text = new Text(String.format(RacingSurfaceView.getString(R.string.TXT_LEGENDARY_RACERS), racers.size()), 50, 115);
		text.setOwnPaint(36, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
		engineInterface.addText(text);
		
		if (selectedLevel < 10) {
			text = new Text(String.format(RacingSurfaceView.getString(R.string.TXT_LEVEL_BIG) + " " + "%1$d ", selectedLevel+1), 550, 115);
		} else {
			text = new Text(RacingSurfaceView.getString(R.string.TXT_RANDOM_LEVEL), 550, 115);
		}
		
		text.setOwnPaint(36, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
		engineInterface.addText(text);
		
		int i = -1;
		for (Racer racer : racers) {
			i++;
			// Row y is yScroll + 50*i + 153; row 2 with yScroll -30 lands at 223.
			int y = (int)yScroll + 50*i + minY;
			// rows outside the visible area (plus one row margin) are hidden
			if (y < minY - 50 || y > maxY + 50) {
				hideTrophy(engineInterface, i);
				continue;
			}
			// The trophy is drawn 22 px above the row's y and the texts 10 px below it.
			showTrophy(engineInterface, i, y - 22);
			text = new Text(racer.name, x+60, y+10);
			text.setOwnPaint(28, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
			engineInterface.addText(text);
			text.setClip(0, 126, 800, 281);
			text = new Text(racer.rating + "", x+380, y+10);
			text.setOwnPaint(28, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
			engineInterface.addText(text);
			text.setClip(0, 126, 800, 281);
		}
		
		// With no racers, a message replaces the list and the scroll arrow is hidden.
		if (racers.size() == 0) {
			text = new Text(RacingSurfaceView.getString(R.string.TXT_NO_PLAYERS_ON_LEVEL), x+10, 170);
			text.setOwnPaint(28, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
			engineInterface.addText(text);
			
			SSprite.hideSprite("arrow");
		}
	}

	@Override
	public boolean handleBack(EngineInterface engineInterface) {
		// Back always returns to ProLeagueView and reports the press as handled.
		this.listener.setNewView(new ProLeagueView(), false);
		return true;
	}

	@Override
	public void keyDown(EngineInterface engineInterface, int keyCode) {
	}

	@Override
	public void keyUp(EngineInterface engineInterface, int keyCode) {
	}

	@Override
	public void unloadView(EngineInterface engineInterface) {
	}

}

/*
 * Builds and runs a modal dialog. It has a frame, a two-state close button, an optional tutor
 * figure, a header, word-wrapped message lines, up to three auto-placed buttons and extra sprites,
 * which may be tappable or come from a car image. The constructor loads missing textures into the
 * shared engine and lays out the text. draw hands the sprite list to drawSprite in insertion
 * order, then the close sprite, then the texts and the buttons. touchDown marks the close sprite
 * pressed and forwards presses to the buttons, and touchUp closes only when that press left the
 * close sprite in its pressed tile. Car sprites live both in the sprite list and in the CarImage,
 * so addCar and dismiss remove and recycle them together.
 */
package com.telrilin.engine.game.event;

import android.graphics.Paint;

import cm.graphics.Canvas;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.CarImage;
import com.telrilin.engine.ui.Actor;
import com.telrilin.engine.ui.IActor;
import com.telrilin.engine.ui.Image;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.DrDialog;
import com.telrilin.engine.view.component.OnClickListener;

import java.util.ArrayList;
import java.util.List;

public class AmericanEventDialog extends DrDialog {

	/**
	 * Shared y coordinate for every button that addButton places.
	 */
	private static final float BUTTON_ROW_Y = 320;
	Actor car;
	
	private List<Button> mButtons = new ArrayList<Button>();
	private List<ISprite> sprites = new ArrayList<ISprite>();
	
	private ISprite mFrameSprite;
	private ISprite mCloseSprite;
	private Paint mHeaderPaint;
	private Text mHeaderText;
	private ArrayList<Text> mDescriptionText;
	/**
	 * Sprites registered through addSprite(sprite, listener); touchUp tests them in insertion
	 * order and only the first hit fires.
	 */
	private List<Pair<ISprite, OnClickListener>> imgButtons = new ArrayList<Pair<ISprite, OnClickListener>>();

	private boolean mIsDismissable = true;

	private OnClickListener closeDialogListener = null;

	CarImage carImage = null;

	/**
	 * Read from the static view instance when the dialog is created; it supplies the font for
	 * every text paint below.
	 */
	private ViewListener mListener = RacingSurfaceView.instance;
	
	public AmericanEventDialog(EngineInterface engine, String header, String message, boolean isTutor) {
		// Textures are cached in the engine by key, so each loads only when no earlier dialog has
		// registered it.
		if (engine.getTexture("dialog_frame") == null) {
			engine.addTexture("dialog_frame", "graphics/menu/dialog_frame.png", Config.RGB_565);
		}
		if (engine.getTexture("dialog_close") == null) {
			engine.addTexture("dialog_close", "graphics/menu/dialog_close.png", Config.RGB_565);
		}

		mFrameSprite = engine.createSprite(engine.getTexture("dialog_frame"));
		mFrameSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		mFrameSprite.setXY(400, 95);
		sprites .add(mFrameSprite);

		mCloseSprite = engine.createSprite(engine.getTexture("dialog_close"));
		mCloseSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		mCloseSprite.setXY(620, 102);
		// Two tiles: index 0 is the resting look and index 1 the pressed look that touchUp checks
		// for.
		mCloseSprite.setTiles(1, 2);
		mCloseSprite.setTileIndex(0);

		if (isTutor) {
			if (engine.getTexture("dialog_tutor_ae") == null) {
				engine.addTexture("dialog_tutor_ae", 0.76f, "graphics/american/smallCowgirl.png", Config.RGB_565);
			}
			ISprite tutor = engine.createSprite(engine.getTexture("dialog_tutor_ae"));
			tutor.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
			tutor.setXY(542, 80);
			tutor.setLayer(14);
			sprites.add(tutor);
		}

		if (mHeaderPaint == null) {
			mHeaderPaint = new Paint();
			mHeaderPaint.setColor(0xff8addff);
			mHeaderPaint.setTextAlign(Paint.Align.LEFT);
			mHeaderPaint.setTextSize(28);
			mHeaderPaint.setTypeface(mListener.getMainFont());
			mHeaderPaint.setAntiAlias(true);
			mHeaderPaint.setShadowLayer(3, 0, 0, 0xff000000);
		}

		mHeaderText = new Text(header, 170, 130);
		mHeaderText.setOwnPaintWhite(mHeaderPaint);

		mDescriptionText = new ArrayList<Text>();
		// Throwaway line that only gives splitString a paint with the final size and font to
		// measure words; with the tutor, whose figure sits at x 542, lines wrap at 290 instead of
		// 450.
		Text textLine = new Text("", 0, 0);
		textLine.setOwnPaint(24, 0xffffffff, Paint.Align.LEFT, mListener.getMainFont());
		ArrayList<String> lines = ((Engine)engine).splitString(message, (textLine.getOwnPaintWhite()), isTutor ? 290 : 450, 0, ' ');
		for (int i = 0; i < lines.size(); i++) {
			// Lines stack 28 px apart from y 172, so the third line (i = 2) sits at 172 + 56 =
			// 228.
			textLine = new Text(lines.get(i), 170, 172 + i * 28);
			textLine.setOwnPaint(24, 0xffffffff, Paint.Align.LEFT, mListener.getMainFont());
			mDescriptionText.add(textLine);
		}
	}
	
	public AmericanEventDialog(EngineInterface engine, String header, String message){
		this(engine, header, message, false);
	}
	
	public boolean isDismissable() {
		return mIsDismissable;
	}

	public void setDismissable(boolean isDismissable) {
		this.mIsDismissable = isDismissable;
	}
	
	@Override
	public boolean touchDown(EngineInterface engine, float x, float y) {
		// The frame is centered on its x, so the hit box spans x ± width/2 and runs down from y by
		// its height; for a 500-wide frame at 400, x must fall strictly between 150 and 650.
		if (x > mFrameSprite.getX() - mFrameSprite.getSpriteWidth() / 2
				&& x < mFrameSprite.getX() + mFrameSprite.getSpriteWidth() / 2
				&& y > mFrameSprite.getY() && y < mFrameSprite.getY() + mFrameSprite.getSpriteHeight()){
			// A press within 30 px of the close sprite shows the pressed tile, and any other press
			// inside the frame resets it.
			if (mCloseSprite.touchedIn(x, y, 30)) {
				mCloseSprite.setTileIndex(1);
			}else{
				mCloseSprite.setTileIndex(0);				
			}
			for (ButtonMain b: mButtons) {
				b.touchDown(engine, x, y);
			}
			// Any press inside the frame is consumed, even if no control reacted.
			return true;
		}
		return false;
	}

	public void setOnCloseListener(OnClickListener closeDialogListener) {
		this.closeDialogListener = closeDialogListener;
	}

	@Override
	public boolean touchUp(EngineInterface engine, float x, float y) {
		if (x > mFrameSprite.getX() - mFrameSprite.getSpriteWidth() / 2
				&& x < mFrameSprite.getX() + mFrameSprite.getSpriteWidth() / 2
				&& y > mFrameSprite.getY() && y < mFrameSprite.getY() + mFrameSprite.getSpriteHeight()){
			// Requiring tile 1 means the close fires only when the press also began on the close
			// sprite; the close listener runs before the engine closes the dialog.
			if (mCloseSprite.touchedIn(x, y, 30) && mCloseSprite.getTileIndex() == 1){
				if (closeDialogListener != null) {
					closeDialogListener.click();
				}
				engine.closeDialog();
				return true;
			} else {
				// The first image button hit within 10 px fires and returns at once, so the
				// regular buttons never see this release.
				for (Pair<ISprite, OnClickListener> imgButton : imgButtons) {
					if (imgButton.getFirst().touchedIn(x, y, 10)) {
						imgButton.getSecond().click();
						return true;
					}
				}
			}
			for (ButtonMain b: mButtons) {
				b.touchUp(engine, x, y);
			}
			return true;
		}
		// A release outside the frame clears the pressed tile, and false reports the touch as
		// unhandled.
		mCloseSprite.setTileIndex(0);
		return false;
	}

	public void addButton(Button button) {
		mButtons.add(button);
		// Each call lays out the whole row again: one button at 540; two at 310 and 490; three at
		// 240, 400 and 560, each scaled to 85% width. A fourth or later button leaves all
		// positions as they were.
		if (mButtons.size() == 1) {
			mButtons.get(0).setXY(540, BUTTON_ROW_Y);
		}
		else if (mButtons.size() == 2){
			mButtons.get(0).setXY(310, BUTTON_ROW_Y);
			mButtons.get(1).setXY(490, BUTTON_ROW_Y);
		}
		else if (mButtons.size() == 3) {
			mButtons.get(0).setXY(240, BUTTON_ROW_Y);
			mButtons.get(0).setScaleX(0.85f);
			mButtons.get(1).setXY(400, BUTTON_ROW_Y);
			mButtons.get(1).setScaleX(0.85f);
			mButtons.get(2).setXY(560, BUTTON_ROW_Y);
			mButtons.get(2).setScaleX(0.85f);
		}
		
		// Only the first button added ends up selected; every later one is deselected.
		boolean first = true;
		for (ButtonMain b: mButtons){
			if (first) {
				b.select();
			}else{
				b.deselect();
			}
			first = false;
		}
	}

	public void dismiss(EngineInterface engine) {
		for (ButtonMain b: mButtons){
			b.hide();
			b.process(engine, 0);
		}
		// A part is recycled only when its sprite was still in the list, so a sprite already
		// removed does not trigger a second recycle.
		if (carImage != null) {
			for (IActor part : carImage.getImageParts()) {
				if (part instanceof Image && sprites.remove(((Image) part).getSprite())) {
					part.recycle();
				}
			}
		}
	}

	public void setMessage(EngineInterface engine, String message, boolean isTutor) {
		mDescriptionText = new ArrayList<Text>();
		Text textLine = new Text("", 0, 0);
		textLine.setOwnPaint(24, 0xffffffff, Paint.Align.LEFT, mListener.getMainFont());
		// Replaces every line, including any added through addText; the wrap width is 460, or 345
		// with the tutor.
		ArrayList<String> lines = ((Engine)engine).splitString(message, (textLine.getOwnPaintWhite()), 460 - (isTutor ? 115 : 0), 0, ' ');
		for (int i = 0; i < lines.size(); i++) {
			textLine = new Text(lines.get(i), 170, 172 + i * 28);
			textLine.setOwnPaint(24, 0xffffffff, Paint.Align.LEFT, mListener.getMainFont());
			mDescriptionText.add(textLine);
		}
	}

	/**
	 * Returns null for an index at or past the end; a negative index makes the list throw
	 * IndexOutOfBoundsException.
	 */
	public ButtonMain getButton(int number){
		if (number < mButtons.size()) {
			return mButtons.get(number);
		}else{
			return null;
		}
	}

	public void addSprite(ISprite sprite) {
		sprites.add(sprite);
	}

	/**
	 * Swaps the displayed car. The old car's image sprites leave the list and are recycled, then
	 * each Image part of the new car is appended after the sprites already there.
	 */
	public void addCar(CarImage car) {
		// remove the sprites of the previously added car
		if (carImage != null) {
			for (IActor part : carImage.getImageParts()) {
				if (part instanceof Image && sprites.remove(((Image) part).getSprite())) {
					part.recycle();
				}
			}
		}
		carImage  = car;
		for (IActor part : car.getImageParts()) {
			if (part instanceof Image) {
				addSprite(((Image) part).getSprite());					
			}
		}
	}

	public void addSprite(ISprite sprite, OnClickListener listener) {
		sprites.add(sprite);
		imgButtons.add(new Pair<ISprite, OnClickListener>(sprite, listener));
	}

	public void addText(Text text) {
		mDescriptionText.add(text);
	}
	
	@Override
	public void draw(Canvas canvas, Paint zorderPaint, Paint paint) {
		// Sprites go to drawSprite in list order, with the close sprite handed over after all of
		// them.
		for (ISprite sprite : sprites) {
			drawSprite(canvas, zorderPaint, sprite);
		}
		drawSprite(canvas, zorderPaint, mCloseSprite);
		
		mHeaderText.setCanvas(canvas);
		mHeaderText.drawSelf();
		for (Text text : mDescriptionText) {
			text.setCanvas(canvas);
			text.drawSelf();
		}

		for (ButtonMain button : mButtons) {
			button.drawSelf(canvas, paint);
		}
	}

	/**
	 * Minimal immutable holder that pairs a tappable sprite with its click listener.
	 */
	private class Pair<F, S> {
		private final F _first;
		private final S _second;
		
		public Pair(F first, S second) {
			_first = first;
			_second = second;
		}

		public F getFirst() {
			return _first;
		}

		public S getSecond() {
			return _second;
		}
	}
}

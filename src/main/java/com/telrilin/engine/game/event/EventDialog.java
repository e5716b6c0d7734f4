/*
 * Shows a large event dialog with a prize image, a tutor figure, a header, word-wrapped message
 * lines and a footer line, all at fixed positions. The constructor registers the textures with the
 * engine and builds the texts; draw paints the frame, the close button (only while dismissable),
 * the prize, the tutor and then the texts. Every release inside the frame closes the dialog
 * through the engine. Only a release that began and ended on the close button skips the tap
 * listener, so the listener hears about taps on the dialog's body. A touch outside the frame is
 * reported as unhandled.
 */
package com.telrilin.engine.game.event;

import android.graphics.Paint;

import cm.graphics.Canvas;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.menus.dialog.ActionListener;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.component.DrDialog;

import java.util.ArrayList;

public class EventDialog extends DrDialog {

	private ISprite mFrameSprite;
	private ISprite mCloseSprite;
	private ISprite mPrizeSprite;
	private ISprite mTutorSprite;
	private Paint mHeaderPaint;
	private Text mHeaderText;
	private ArrayList<Text> mDescriptionText;
	private Text mFooterText;

	private boolean mIsDismissable = true;

	private ActionListener tapListener = null;

	/**
	 * Must be non-null, because the header and text paints all take their font from it during
	 * construction.
	 */
	private ViewListener mListener;


	private int mStage;

	public EventDialog(EngineInterface engine, ViewListener listener, String header, String message) {
		mListener = listener;
		if (engine.getTexture("dialog_frame_big") == null) {
			engine.addTexture("dialog_frame_big", "graphics/police/large_modal_window.png", Config.RGB_565);
		}
		if (engine.getTexture("dialog_close") == null) {
			engine.addTexture("dialog_close", "graphics/menu/dialog_close.png", Config.RGB_565);
		}
		
		engine.addTexture("dialog_event_prize", "graphics/police/police_chase_reward.png", Config.ARGB_8888);
		engine.addTexture("dialog_tutor_event", "graphics/police/dialogue_tutor_2_large.png", Config.ARGB_8888);

		mFrameSprite = engine.createSprite(engine.getTexture("dialog_frame_big"));
		mFrameSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		mFrameSprite.setXY(400, 18);

		mCloseSprite = engine.createSprite(engine.getTexture("dialog_close"));
		mCloseSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		mCloseSprite.setXY(648, 48);
		// Tile 0 is the resting close button, and tile 1 is the pressed look set by touchDown.
		mCloseSprite.setTiles(1, 2);
		mCloseSprite.setTileIndex(0);

		mPrizeSprite = engine.createSprite(engine.getTexture("dialog_event_prize"));
		mPrizeSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		mPrizeSprite.setXY(345, 210);
		mPrizeSprite.setLayer(13);

		mTutorSprite = engine.createSprite(engine.getTexture("dialog_tutor_event"));
		mTutorSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		mTutorSprite.setXY(588, 58);
		mTutorSprite.setLayer(14);
		
		if (mHeaderPaint == null) {
			mHeaderPaint = new Paint();
			mHeaderPaint.setColor(0xff8addff);
			mHeaderPaint.setTextAlign(Paint.Align.LEFT);
			mHeaderPaint.setTextSize(28);
			mHeaderPaint.setTypeface(mListener.getMainFont());
			mHeaderPaint.setAntiAlias(true);
			mHeaderPaint.setShadowLayer(3, 0, 0, 0xff000000);
		}

		mHeaderText = new Text(header, 137, 75);
		mHeaderText.setOwnPaintWhite(mHeaderPaint);

		mDescriptionText = new ArrayList<Text>();
		// This empty line only supplies a paint that splitString uses to measure words, wrapping
		// them at 345 px.
		Text textLine = new Text("", 0, 0);
		textLine.setOwnPaint(24, 0xffffffff, Paint.Align.LEFT, mListener.getMainFont());
		ArrayList<String> lines = ((Engine)engine).splitString(message, (textLine.getOwnPaintWhite()), 345, 0, ' ');
		for (int i = 0; i < lines.size(); i++) {
			// Lines sit 28 px apart from y 117, so the fourth line (i = 3) is at 117 + 84 = 201.
			textLine = new Text(lines.get(i), 140, 117 + i * 28);
			textLine.setOwnPaint(24, 0xffffffff, Paint.Align.LEFT, mListener.getMainFont());
			mDescriptionText.add(textLine);
		}

		// The default footer joins two localized strings with a space and is centered on x 390;
		// setFooterText replaces only its text.
		mFooterText = new Text(RacingSurfaceView.getString(R.string.TXT_TAP_TO) + " " + RacingSurfaceView.getString(R.string.TXT_CLOSE), 390, 440);
		mFooterText.setOwnPaint(24, 0xffffffff, Paint.Align.CENTER, mListener.getMainFont());
	}

	public void setFooterText(String footer) {
		mFooterText.setText(footer);
	}

	public boolean isDismissable() {
		return mIsDismissable;
	}

	public void setDismissable(boolean isDismissable) {
		this.mIsDismissable = isDismissable;
	}

	public void setTapListener(ActionListener tapListener) {
		this.tapListener = tapListener;
	}

	@Override
	public boolean touchDown(EngineInterface engine, float x, float y) {
		// The frame is horizontally centered, so the box is x ± width/2 wide and extends down from
		// y by the sprite's height.
		if (x > mFrameSprite.getX() - mFrameSprite.getSpriteWidth() / 2
				&& x < mFrameSprite.getX() + mFrameSprite.getSpriteWidth() / 2
				&& y > mFrameSprite.getY() && y < mFrameSprite.getY() + mFrameSprite.getSpriteHeight()){
			// Within a 30 px margin the close sprite shows pressed, and any other press in the
			// frame resets it, so that press's release cannot count as a close.
			if (mCloseSprite.touchedIn(x, y, 30)) {
				mCloseSprite.setTileIndex(1);
			}else{
				mCloseSprite.setTileIndex(0);				
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean touchUp(EngineInterface engine, float x, float y) {
		if (x > mFrameSprite.getX() - mFrameSprite.getSpriteWidth() / 2
				&& x < mFrameSprite.getX() + mFrameSprite.getSpriteWidth() / 2
				&& y > mFrameSprite.getY() && y < mFrameSprite.getY() + mFrameSprite.getSpriteHeight()){
			// Close path: the dialog closes without calling tapListener.
			if (mCloseSprite.touchedIn(x, y, 30) && mCloseSprite.getTileIndex() == 1){
				engine.closeDialog();
				return true;
			} else {
				// Any other release inside the frame also closes the dialog, and tapListener, if
				// set, is called after closeDialog returns.
				engine.closeDialog();
				if (tapListener != null) {
					tapListener.actionPerformed();
				}
				return true;
			}
		}
		// Outside the frame the pressed tile is cleared, and false reports the touch as unhandled.
		mCloseSprite.setTileIndex(0);
		return false;
	}

	/**
	 * Rebuilds the lines with the same 345 px width and positions as the constructor, replacing
	 * the old list.
	 */
	public void setMessage(EngineInterface engine, String message) {
		mDescriptionText = new ArrayList<Text>();
		Text textLine = new Text("", 0, 0);
		textLine.setOwnPaint(24, 0xffffffff, Paint.Align.LEFT, mListener.getMainFont());
		ArrayList<String> lines = ((Engine) engine).splitString(message, (textLine.getOwnPaintWhite()), 345, 0, ' ');
		for (int i = 0; i < lines.size(); i++) {
			textLine = new Text(lines.get(i), 140, 117 + i * 28);
			textLine.setOwnPaint(24, 0xffffffff, Paint.Align.LEFT, mListener.getMainFont());
			mDescriptionText.add(textLine);
		}
	}

	public int getStage() {
		return mStage;
	}

	public void setStage(int stage) {
		this.mStage = stage;
	}

	@Override
	public void dismiss(EngineInterface engine) {
	}
	
	@Override
	public void draw(Canvas canvas, Paint zorderPaint, Paint paint) {
		drawSprite(canvas, zorderPaint, mFrameSprite);
		// The close button is drawn only while the dialog is dismissable.
		if (isDismissable()) {
			drawSprite(canvas, zorderPaint, mCloseSprite);
		}
		drawSprite(canvas, zorderPaint, mPrizeSprite);
		drawSprite(canvas, zorderPaint, mTutorSprite);
		
		mHeaderText.setCanvas(canvas);
		mHeaderText.drawSelf();
		for (Text text : mDescriptionText) {
			text.setCanvas(canvas);
			text.drawSelf();
		}

		mFooterText.setCanvas(canvas);
		mFooterText.drawSelf();
	}
}

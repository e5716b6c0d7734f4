package com.telrilin.engine.game.event;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;

import cm.graphics.Canvas;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.DragRacing.menus.dialog.ActionListener;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.component.DrDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Promo dialog: a frame with a close button, a logo, an optional center image, a tutor sprite, an
 * action button, a header and a message whose parts can each have their own color.
 */
public class KiaEventDialog extends DrDialog {

	private ActionListener buttonListener = null;
	private ArrayList<Text> mDescriptionText;

	/** Image drawing as background. */
	private ISprite mFrameSprite;
	/** Close button, logo, center image and tutor sprites. */
	private ISprite mCloseSprite, mLogoSprite, mCenterImage, mTutorSprite;
	/** Paint for setting style of text. */
	private Paint mHeaderPaint;
	/** Text that's drawing as a header. */
	private Text mHeaderText;

	private ViewListener mListener;

	/**
	 * When true, touchUp closes on any release over the frame and runs the button listener;
	 * otherwise only the close or action button closes it.
	 */
	boolean isFirst = false;

	/** Constructor. */
	public KiaEventDialog(String buttonText, String headerImage, String headerText, String mesageText,
			String centerImage) {
		mListener = RacingSurfaceView.instance;

		// Getting engine from MainMenu.
		EngineInterface engine = MainMenu.getEngine();

		// Check whether texture of dialog is exist.
		if (engine.getTexture("dialog_frame_cross_promo") == null) {
			// The texture is only added if its key is missing, so a later dialog with a different
			// headerImage reuses the frame already loaded under this key.
			engine.addTexture("dialog_frame_cross_promo", headerImage, Config.RGB_565);
		}
		// Check whether texture of close button is exist.
		if (engine.getTexture("dialog_close") == null) {
			engine.addTexture("dialog_close", "graphics/menu/dialog_close.png", Config.RGB_565);
		}
		// Check whether texture of logo is exist.
		if (engine.getTexture("dialog_text_back") == null) {
			engine.addTexture("dialog_text_back", "graphics/kia_event/KIA_text.png", Config.ARGB_8888);
		}
		// Load center image texture if one is given.
		if (centerImage != null) {
			engine.addTexture("dialog_event_center_image", centerImage, Config.ARGB_8888);
		}
		// Load texture of tutor sprite.
		engine.addTexture("dialog_tutor_event", "graphics/kia_event/KIA_girl.png", Config.ARGB_8888);
		// Load texture of button sprite.
		engine.addTexture("dialog_button" + buttonText.toLowerCase(), buttonText.toLowerCase(), Config.ARGB_8888);

		// Creating background sprite with AlignHorizontal and position.
		mFrameSprite = engine.createSprite(engine.getTexture("dialog_frame_" + "cross_promo"));
		// align horizontal.
		mFrameSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		// position.
		mFrameSprite.setXY(400, 10);

		// Creating close sprite with AlignHorizontal and position.
		mCloseSprite = engine.createSprite(engine.getTexture("dialog_close"));
		// align horizontal.
		mCloseSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		// position.
		mCloseSprite.setXY(760, 21);
		// tiles.
		mCloseSprite.setTiles(1, 2);
		// tile index.
		mCloseSprite.setTileIndex(0);

		// Creating logo sprite with AlignHorizontal and position.
		mLogoSprite = engine.createSprite(engine.getTexture("dialog_text_back"));
		// align horizontal.
		mLogoSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		// position.
		mLogoSprite.setXY(400, 56);
		// layer.
		mLogoSprite.setLayer(12);

		// Creating center image sprite with AlignHorizontal and position.
		if (centerImage != null) {
			mCenterImage = engine.createSprite(engine.getTexture("dialog_event_center_image"));
			// align horizontal.
			mCenterImage.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
			// position.
			mCenterImage.setXY(500, 220);
			// layer.
			mCenterImage.setLayer(13);
		}

		// Creating tutor sprite with AlignHorizontal and position.
		mTutorSprite = engine.createSprite(engine.getTexture("dialog_tutor_event"));
		// align horizontal.
		mTutorSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		// position.
		mTutorSprite.setXY(680, 5);
		// layer.
		mTutorSprite.setLayer(14);

		// Checking whether paint is initialized.
		if (mHeaderPaint == null) {
			// initializing
			mHeaderPaint = new Paint();
			// color.
			mHeaderPaint.setColor(0xFF8ADDFF);
			// align.
			mHeaderPaint.setTextAlign(Paint.Align.LEFT);
			// size.
			mHeaderPaint.setTextSize(28);
			// font.
			mHeaderPaint.setTypeface(mListener.getMainFont());
			// antialias.
			mHeaderPaint.setAntiAlias(true);
			// shadow.
			mHeaderPaint.setShadowLayer(3.0f, 0, 0, Color.BLACK);
		}

		// Creating header text with own paint. Set position.
		mHeaderText = new Text(headerText, 30, 46);
		mHeaderText.setOwnPaintWhite(mHeaderPaint);

		//set message text
		setMessage(engine, mesageText);

		// Creating button sprite with AlignHorizontal and position.
		mButtonSprite = engine.createSprite(engine.getTexture("dialog_button" + buttonText.toLowerCase()));
		// align horizontal.
		mButtonSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
		// position.
		mButtonSprite.setXY(500, 380);
		// layer.
		mButtonSprite.setLayer(14);
	}

	public enum CrossPromotionButton {
		DOWNLOAD, THANKS, GARAGE
	}

	/** Action button sprite. */
	private ISprite mButtonSprite;

	/** Needed to know whether dialog could be closed. */
	@Override
	public boolean isDismissable() {
		return mIsDismissable;
	}

	public void setDismissable(boolean mIsDismissable) {
		this.mIsDismissable = mIsDismissable;
	}

	/** Whether dialog could be closed. */
	private boolean mIsDismissable = true;

	public void setButtonListener(ActionListener buttonListener) {
		this.buttonListener = buttonListener;
	}

	/**
	 * The frame is centered horizontally, so its hit box spans X ± width/2 and runs down from Y.
	 * Every touch inside it is consumed. Tile 1 of the close sprite marks that the press began on
	 * the close button.
	 */
	@Override
	public boolean touchDown(EngineInterface engine, float x, float y) {
		if (x > mFrameSprite.getX() - (mFrameSprite.getSpriteWidth() / 2.0F) //
				&& x < mFrameSprite.getX() + (mFrameSprite.getSpriteWidth() / 2.0F) //
				&& y > mFrameSprite.getY() //
				&& y < mFrameSprite.getY() + mFrameSprite.getSpriteHeight()) {
			// highlight close button when pressed
			if (mCloseSprite.touchedIn(x, y, 30)) {
				mCloseSprite.setTileIndex(1);
			} else {
				mCloseSprite.setTileIndex(0);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Closing with the close button needs tile 1, set by touchDown, so a press that starts
	 * elsewhere and slides onto it does nothing. The action button closes the dialog and then runs
	 * the listener. Other releases inside the frame are consumed. Releases outside reset the
	 * highlight and return false.
	 */
	@Override
	public boolean touchUp(EngineInterface engine, float x, float y) {
		if (isFirst) {
			mCloseSprite.setTileIndex(0);
			if (mCloseSprite.touchedIn(x, y, 30)) {
				// The close button never calls buttonListener, so only the action path triggers
				// it.
				engine.closeDialog();
				return true;
			} else if (mFrameSprite.touchedIn(x, y)) {
				// close dialog
				engine.closeDialog();
				if (buttonListener != null) {
					buttonListener.actionPerformed();
				}
				return true;
			}
		} else if (x > mFrameSprite.getX() - (mFrameSprite.getSpriteWidth() / 2.0F) //
				&& x < mFrameSprite.getX() + (mFrameSprite.getSpriteWidth() / 2.0F) //
				&& y > mFrameSprite.getY() //
				&& y < mFrameSprite.getY() + mFrameSprite.getSpriteHeight()) {
			// close only if the press also started on the close button
			if (mCloseSprite.touchedIn(x, y, 30) && mCloseSprite.getTileIndex() == 1) {
				// close dialog
				engine.closeDialog();
				return true;
			} else if (mButtonSprite.touchedIn(x, y, 30)) {
				engine.closeDialog();
				if (buttonListener != null) {
					buttonListener.actionPerformed();
				}
				return true;
			} else {
				return true;
			}
		} else {
			mCloseSprite.setTileIndex(0);
		}
		return false;
	}

	@Override
	public void dismiss(EngineInterface engine) {

	}

	/**
	 * Tags like [color=...] are replaced with '|' before wrapping to 600 px at size 24. Each line
	 * is then split on '|' again. Any literal '|' in the message also counts as a tag boundary.
	 */
	public void setMessage(EngineInterface engine, String fullMessage) {
		mDescriptionText = new ArrayList<Text>();

		// create dummy text to calculate size of message
		Text text = new Text("", 0, 0);
		text.setOwnPaint(24, Color.WHITE, Align.LEFT, mListener.getMainFont());

		String message = fullMessage.replaceAll("\\[color=?([^]]*)\\]", "|");
		ArrayList<String> messageText = ((Engine) engine).splitString(message, //
				text.getOwnPaintWhite(), 600, 0, ' ');

		float xPos = 0;
		int colorId = 0;

		List<Integer> colors = new ArrayList<Integer>();

		colors.add(Color.WHITE);
		// colors[0] is white, for the text before the first tag. Each tag adds one entry in order,
		// so the Nth '|' selects colors[N].
		if (fullMessage.split("\\[color=?([^]]*)\\]").length > 1) {
			Pattern p = Pattern.compile("\\[color=?([^]]*)\\]");
			Matcher m = p.matcher(fullMessage);
			while (m.find()) {
				String token = m.group(1).toLowerCase();
				// for hex colors like [color=0xffdd77]
				if (token.startsWith("0x")) {
					// The cast keeps the low 32 bits as ARGB. 0xffffdd77 parses to 4294958455 and
					// becomes an opaque color. Six digits are RGB and get an opaque alpha.
					colors.add((int) (Long.parseLong(token.substring(2), 16) | (token.length() == 8 ? 0xFF000000L : 0)));
				} else {
					if (token.equals("blue") == true) {
						colors.add(0xff8addff);
					} else if (token.equals("yellow") == true) {
						colors.add(0xffeedaab);
					} else {
						// Unknown names still add an entry, so later tags keep their positions in
						// the list.
						colors.add(Color.WHITE);
					}
				}
			}
		}

		// build text parts for all lines
		for (int i = 0; i < messageText.size(); i++) {
			String[] messagePart = messageText.get(i).split("\\|");
			int fontSize = 24;
			xPos = 0;

			// each part after a [color...] tag uses the next color
			for (int j = 0; j < messagePart.length; j++) {

				// colorId is never reset between lines, so a color carries across a wrapped line
				// break.
				if (j > 0) {
					colorId++;
				}

				String mess = messagePart[j];

				// don't draw empty messages
				if (mess.length() == 0) {
					// Empty parts still advanced colorId above, so the color order stays intact.
					continue;
				}

				// Lines are 28 px apart from y = 85. For example, the third line (i = 2) is at y =
				// 141. x grows by the width of each earlier part.
				Text messageText2 = new Text(mess, 30 + xPos, 85 + (i * 28));
				messageText2.setOwnPaint(fontSize, colors.get(Math.min(colorId, colors.size() - 1)), Align.LEFT,
						mListener.getMainFont());

				mDescriptionText.add(messageText2);

				xPos += messageText2.getTextWidth();
			}
		}
	}

	/**
	 * Draw order: frame first, then its contents, then the header and message text on top.
	 */
	@Override
	public void draw(Canvas canvas, Paint paint, Paint mFontPaint) {
		// draw background
		drawSprite(canvas, paint, mFrameSprite);
		// draw close button
		if (isDismissable()) {
			drawSprite(canvas, paint, mCloseSprite);
		}
		// drawing logo
		drawSprite(canvas, paint, mLogoSprite);
		// drawing center image
		if (mCenterImage != null) {
			drawSprite(canvas, paint, mCenterImage);
		}
		// drawing tutor sprite
		drawSprite(canvas, paint, mTutorSprite);
		// draw button sprite
		if (mButtonSprite != null) {
			drawSprite(canvas, paint, mButtonSprite);
		}

		mHeaderText.setCanvas(canvas);
		mHeaderText.drawSelf();

		if (mDescriptionText != null) {
			for (Text t : mDescriptionText) {
				t.setCanvas(canvas);
				t.drawSelf();
			}
		}
	}

	/**
	 * Only stored and returned here.
	 */
	private int mStage;

	public int getStage() {
		return mStage;
	}

	public void setStage(int mStage) {
		this.mStage = mStage;
	}

}

/*
 * Wraps a tiled sprite and a text label into one clickable, fadeable UI element. The sprite's tile
 * index holds the button state. It switches to the pressed tile on a touch-down inside its bounds
 * and back to released on touch-up. Touch-up fires the click sound and listener only when the
 * release lands inside while the button is still pressed. process is meant to be called each
 * frame: it eases mCurrentAlpha toward opaque or transparent according to isVisible, then runs
 * queued actions through update. Static helpers pass touch, fade and process calls to many
 * buttons, using Engine.instance as the engine.
 */
package com.telrilin.engine.view.component;

import android.graphics.Paint;

import cm.common.util.lang.LangHelper;
import cm.graphics.Canvas;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.IAlphaSetter;
import cm.graphics.ISprite;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.telrilin.engine.SoundManager;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.ui.Group;
import com.telrilin.engine.ui.IActor;
import com.telrilin.engine.ui.UiProperties;
import com.telrilin.engine.ui.actions.IAction;
import com.telrilin.engine.view.GeneralView;

import java.util.List;

public class ButtonMain implements IActor, Disposable, IAlphaSetter {
	/**
	 * Actions queued by addAction; update runs them each frame and drops each one once its act
	 * call reports it is done.
	 */
	private final Array<IAction> actions = new Array(0);
	private String name;
	private Group parent;
	private UiProperties props;
	protected ISprite mSprite;
	/**
	 * Tile indices into mSprite that serve as the button states; touch, select and click handlers
	 * switch between the released and pressed tiles.
	 */
	protected static int STATE_RELEASED = 0;
	protected static int STATE_SELECTED = 1;
	protected static int STATE_PRESSED = 2;
	protected Text mText;

	public Text getText() {
		return this.mText;
	}

	protected ViewListener mListener;
	private Paint mActivePaint;
	private Paint mInactivePaint;
	protected boolean isVisible = true;
	private boolean isShown = true;
	private GeneralView view;
	protected OnClickListener mClickListener;
	/**
	 * Opacity on a 0 to 255 scale; process divides it by 255 before passing it to the sprite and
	 * the text.
	 */
	protected float mCurrentAlpha = 255.0f;
	/**
	 * Fade rate in alpha units per second; at 1000, a full fade from 255 to 0 takes about 255 ms.
	 */
	private float mFadeSpeed = 1000.0f;
	/**
	 * Chooses the label's vertical offset in setY: 38 when the value is 1, otherwise 32.
	 */
	protected int mSize = 1;
	private boolean mEnabled = true;
	/**
	 * When true, process leaves alpha untouched, so values given to setAlpha are not overwritten
	 * on each frame.
	 */
	boolean disableAutoFade = false;

	/**
	 * Builds the enabled and disabled label paints that setEnabled swaps onto mText; both take the
	 * main font from mListener, so mListener must be set before this runs.
	 */
	protected void initPaints() {
		this.mActivePaint = new Paint();
		this.mActivePaint.setTextSize(30.0f);
		this.mActivePaint.setColor(-1);
		this.mActivePaint.setTextAlign(Paint.Align.CENTER);
		this.mActivePaint.setTypeface(this.mListener.getMainFont());
		this.mActivePaint.setAntiAlias(true);
		this.mInactivePaint = new Paint();
		this.mInactivePaint.setTextSize(30.0f);
		this.mInactivePaint.setColor(-7829368);
		this.mInactivePaint.setTextAlign(Paint.Align.CENTER);
		this.mInactivePaint.setTypeface(this.mListener.getMainFont());
		this.mInactivePaint.setAntiAlias(true);
	}

	/**
	 * Returns true only for a hit on a visible, shown, enabled button; a miss also resets the
	 * sprite to the released tile, so a touch elsewhere cancels a pending press.
	 */
	public boolean touchDown(EngineInterface ei, float x, float y) {
		if (!this.isVisible || !this.isShown || !this.mEnabled) {
			return false;
		}
		if (this.mSprite == null) {
			return false;
		}
		if (this.mSprite.touchedIn(x, y, 0.0f)) {
			this.mSprite.setTileIndex(STATE_PRESSED);
			return true;
		}
		this.mSprite.setTileIndex(STATE_RELEASED);
		return false;
	}

	/**
	 * Passes the touch to every button; each button decides hit or miss itself, and the results
	 * are discarded.
	 */
	public static void touchUp(EngineInterface ei, float x, float y, ButtonMain... allButtons) {
		for (ButtonMain b : allButtons) {
			b.touchUp(ei, x, y);
		}
	}

	public static void touchDown(EngineInterface ei, float x, float y, ButtonMain... allButtons) {
		for (ButtonMain b : allButtons) {
			b.touchDown(ei, x, y);
		}
	}

	public boolean touchUp(EngineInterface ei, float x, float y) {
		if (!this.isVisible || !this.isShown || !this.mEnabled) {
			return false;
		}
		if (this.mSprite == null) {
			return false;
		}
		// A release outside the sprite and a release without a prior press on this button are both
		// treated as misses and only restore the released tile.
		if (!this.mSprite.touchedIn(x, y, 0.0f) || this.mSprite.getTileIndex() != STATE_PRESSED) {
			this.mSprite.setTileIndex(STATE_RELEASED);
			return false;
		}
		this.mSprite.setTileIndex(STATE_RELEASED);
		SoundManager.playSound(SoundManager.SND_CLICK);
		if (this.mClickListener != null) {
			this.mClickListener.click();
		}
		return true;
	}

	/**
	 * Skips the visibility and hit checks of touchUp but still respects mEnabled, plays the click
	 * sound and calls the listener.
	 */
	public void click(EngineInterface ei) {
		if (!this.mEnabled) {
			return;
		}
		this.mSprite.setTileIndex(STATE_RELEASED);
		SoundManager.playSound(SoundManager.SND_CLICK);
		if (this.mClickListener != null) {
			this.mClickListener.click();
		}
	}

	/**
	 * Shows the pressed tile without firing the listener; deselect restores the released tile the
	 * same way.
	 */
	public void select() {
		if (!this.mEnabled) {
			return;
		}
		this.mSprite.setTileIndex(STATE_PRESSED);
	}

	public void deselect() {
		if (!this.mEnabled) {
			return;
		}
		this.mSprite.setTileIndex(STATE_RELEASED);
	}

	/**
	 * Sets the sprite and text alpha directly; unless auto fade is disabled, the next process call
	 * overwrites them from mCurrentAlpha.
	 */
	public void setAlpha(float alpha) {
		this.mSprite.setAlpha(alpha);
		this.mText.setAlpha(alpha);
	}

	public float getAlpha() {
		return this.mSprite.getAlpha();
	}

	public void setDisableAutoFade(boolean disableAutoFade) {
		this.disableAutoFade = disableAutoFade;
	}

	public void process(EngineInterface ei, long elapsedTime) {
		if (this.mSprite == null) {
			return;
		}
		if (!this.disableAutoFade) {
			// Example: at 1000 per second and an elapsedTime of 16, alpha rises by 16 per frame
			// and is clamped at 255.
			if (this.isVisible && this.mCurrentAlpha < 255.0f) {
				this.mCurrentAlpha = Math.min(255.0f, this.mCurrentAlpha + (((float) elapsedTime) * this.mFadeSpeed) / 1000.0f);
			}
			if (!this.isVisible && this.mCurrentAlpha > 0.0f) {
				this.mCurrentAlpha = Math.max(0.0f, this.mCurrentAlpha - (((float) elapsedTime) * this.mFadeSpeed) / 1000.0f);
			}
			this.mSprite.setAlpha(this.mCurrentAlpha / 255.0f);
			this.mText.setAlpha(this.mCurrentAlpha / 255.0f);
		}
		// Actions still run when auto fade is disabled.
		update(elapsedTime);
	}

	public final void show() {
		setVisible(true);
	}

	public final void hide() {
		setVisible(false);
	}

	/**
	 * Jumps straight to fully opaque or fully transparent, unlike fadeIn and fadeOut, which only
	 * flip isVisible and let process animate the change.
	 */
	public void setVisible(boolean visible) {
		if (this.mSprite == null) {
			return;
		}
		this.isVisible = visible;
		this.mCurrentAlpha = visible ? 255.0f : 0.0f;
		this.mText.setVisible(visible);
	}

	public void fadeIn() {
		this.isVisible = true;
		this.mText.setVisible(true);
	}

	public void fadeOut() {
		this.isVisible = false;
		this.mText.setVisible(false);
	}

	public static void resetText(ButtonMain... allButtons) {
		for (ButtonMain b : allButtons) {
			b.resetText(Engine.instance);
		}
	}

	public boolean isVisible() {
		return this.isVisible;
	}

	public boolean isShown() {
		return this.isShown;
	}

	public void resetText(EngineInterface ei) {
		ei.addText(this.mText);
	}

	/**
	 * Casts mSprite to SSprite. It loads the texture before attaching the canvas and drawing the
	 * sprite, then draws the text after the sprite.
	 */
	public void drawSelf(Canvas canvas, Paint paint) {
		if (this.mSprite == null) {
			return;
		}
		if (this.isVisible) {
			((SSprite) this.mSprite).preloadTexture();
			((SSprite) this.mSprite).setCanvas(canvas);
			this.mSprite.draw();
			this.mText.setCanvas(canvas);
			this.mText.drawSelf();
		}
	}

	public void setScaleX(float scale) {
		this.mSprite.setScale(scale, 1.0f);
	}

	public void setLabel(String label) {
		this.mText.setText(label);
	}

	/**
	 * Besides blocking touches, swaps the label paint so a disabled button uses the inactive
	 * paint; initPaints must have run first.
	 */
	public void setEnabled(boolean enable) {
		this.mEnabled = enable;
		this.mText.setOwnPaintWhite(this.mEnabled ? this.mActivePaint : this.mInactivePaint);
	}

	public void addListener(OnClickListener listener) {
		this.mClickListener = listener;
	}

	public void setTextColor(int color) {
		this.mText.setOwnPaintColor(color);
	}

	public int getLayer() {
		return this.mSprite.getLayer();
	}

	/**
	 * Converts milliseconds to seconds for the actions. When an action finishes, it is removed and
	 * unbound, and the index steps back so the action that shifts into its slot is not skipped.
	 */
	public void update(long elapsedTime) {
		float delta = ((float) elapsedTime) / 1000.0f;
		int i = 0;
		while (i < this.actions.size) {
			IAction action = this.actions.get(i);
			if (action.act(delta)) {
				if (i < this.actions.size) {
					this.actions.removeIndex(i);
					action.setActor(null);
					i--;
				} else {
					return;
				}
			}
			i++;
		}
	}

	public void remove() {
		this.view = null;
	}

	public boolean touchDown(float x, float y) {
		return touchDown(Engine.instance, x, y);
	}

	public boolean touchUp(float x, float y) {
		return touchUp(Engine.instance, x, y);
	}

	public void setParentView(GeneralView view) {
		this.view = view;
	}

	public void setX(float x) {
		this.mSprite.setX(x);
		// The label follows the sprite, shifted by textShiftX.
		this.mText.setX(this.textShiftX + x);
	}

	public float height() {
		return this.mSprite.getSpriteHeight();
	}

	public float width() {
		return this.mSprite.getSpriteWidth();
	}

	public float getX() {
		return this.mSprite.getX();
	}

	public float getY() {
		return this.mSprite.getY();
	}

	public ISprite getSprite() {
		return this.mSprite;
	}

	public void setY(float y) {
		this.mSprite.setY(y);
		// Example: with mSize 1, textShiftY 0 and y 100, the label is placed at 138.
		this.mText.setY(this.textShiftY + (((float) (this.mSize == 1 ? 38 : 32)) + y));
	}

	public void setXY(float x, float y) {
		setX(x);
		setY(y);
	}

	public void draw() {
		LangHelper.throwNotImplemented();
	}

	public void setParent(Group parent) {
		this.parent = parent;
	}

	public Group getParent() {
		return this.parent;
	}

	public void setColor(int color) {
		this.mSprite.setColor(color);
	}

	public void setProps(UiProperties props) {
		this.props = props;
	}

	public UiProperties getProps() {
		return this.props;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean updatedLayer() {
		return this.mSprite.updatedLayer();
	}

	public void updateLayer() {
		this.mSprite.updatedLayer();
	}

	public void setLayer(int layer) {
		this.mSprite.setLayer(layer);
	}

	public void recycle() {
	}

	public void setTouchable(Touchable touchable) {
	}

	/**
	 * These overloads only flip visibility; the alpha change happens over later process calls.
	 */
	public static void fadeIn(List<Button> allButtons) {
		for (ButtonMain b : allButtons) {
			b.fadeIn();
		}
	}

	public static void fadeIn(Button... allButtons) {
		for (Button b : allButtons) {
			b.fadeIn();
		}
	}

	public static void fadeOut(Button... allButtons) {
		for (Button b : allButtons) {
			b.fadeOut();
		}
	}

	public static void fadeOut(List<Button> allButtons) {
		for (ButtonMain b : allButtons) {
			b.fadeOut();
		}
	}

	/**
	 * Runs each button's frame update against the global Engine.instance.
	 */
	public static void process(long elapsedTime, ButtonMain... allButtons) {
		EngineInterface ei = Engine.instance;
		for (ButtonMain b : allButtons) {
			b.process(ei, elapsedTime);
		}
	}

	public static void process(long elapsedTime, List<? extends ButtonMain> allButtons) {
		EngineInterface ei = Engine.instance;
		for (ButtonMain b : allButtons) {
			b.process(ei, elapsedTime);
		}
	}

	/**
	 * Binds the action to this button before queueing it; update unbinds it once the action
	 * completes.
	 */
	public void addAction(IAction action) {
		action.setActor(this);
		this.actions.add(action);
	}

	/**
	 * Drops queued actions without unbinding them from this actor.
	 */
	public void dispose() {
		this.actions.clear();
	}

	public int getColor() {
		return this.mSprite.getColor();
	}

	/**
	 * Offsets added to the label position in setX and setY; a change takes effect only on the next
	 * position call.
	 */
	private float textShiftY;
	private float textShiftX;

	public float getTextShiftY() {
		return this.textShiftY;
	}

	public void setTextShiftY(float textShiftY) {
		this.textShiftY = textShiftY;
	}

	public float getTextShiftX() {
		return this.textShiftX;
	}

	public void setTextShiftX(float textShiftX) {
		this.textShiftX = textShiftX;
	}

	public void setAngle(int angle) {
	}

	public void setWidth(float width) {
	}

	public void setHeight(float height) {
	}

	public void addTouchDownClick(OnClickListener listener) {
	}

	public void setClip(float x, float y, float width, float height) {
	}
}

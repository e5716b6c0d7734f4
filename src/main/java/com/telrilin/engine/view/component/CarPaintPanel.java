/*
 * A car paint color picker: a frame sprite holds a square whose horizontal gradient runs from
 * white to the pure color of the current hue, with a cursor sprite marking saturation (x) and
 * value (y). The fields mHue, mSat and mVal hold the color being edited for the active mode (0
 * body, 1 rim). mTempHSV and mTempHSVRim keep each mode's HSV; they come from the caller and are
 * handed back by the getters. resetColor loads colors from saved player settings or car defaults,
 * touches set saturation and value, and process redraws the gradient each frame, animates the
 * cursor and pushes the clamped color onto the CarImage. A car must be set with setSelectedCar
 * before resetColor has anything to load.
 */
package com.telrilin.engine.view.component;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import cm.common.gdx.app.App;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.CarImage;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.view.RacingSurfaceView;

public class CarPaintPanel extends ViewPanel {

    /**
     * Car colors are the picker's 0..1 channels times this factor; resetColor divides by it to get
     * back to 0..255, e.g. a stored 1.25 becomes 1.25 * 255 / 1.25 = 255.
     */
    public static final float CAR_COLOR_MULTI = 1.25f;
    /**
     * Evaluates to 0, so subtracting it in the cursor position math leaves the position unchanged.
     */
    private static final float CURSOR_SIZE = 5 * 0;
    private static final String SPRITE_GRADIENT = "gradient";
    private static final String SPRITE_SATVAL_CURSOR = "cp_point";
    /**
     * Body HSV; process overwrites it every frame in mode 0 with mHue, mSat and mVal, so callers
     * reading it see the live edit.
     */
    private float[] mTempHSV;
    private float[] mTempHSVRim;
    private String mFrameName = "paint_frame";
    private Car mSelectedCar;
    private int mSelectedCarIdx = -1;
    private float mColorPickerSizeX = 250;
    private float mColorPickerSizeY = 214;
    private Paint mGradientPaint;
    private Shader mShaderIn;
    private Shader mShaderOut;
    /**
     * Wall-clock millisecond time before which setColor will not raise mNeedUpdateColor unless
     * forced.
     */
    private long mNextColorUpdate;
    private int mColorUpdatePeriod = 200;
    /**
     * Raised by resetColor, setHue, setColor and cursor animation; only process clears it, and
     * only while the panel is shown.
     */
    boolean mNeedUpdateColor;
    private float mHue;
    private float mSat;
    private float mVal;
    /**
     * 0 edits the body color with mTempHSV, 1 edits the rim color with mTempHSVRim; it also picks
     * which label is visible.
     */
    int mPaintMode = 0;
    /**
     * -1 on either axis means no animation target, and process then snaps the cursor straight to
     * the mSat/mVal position.
     */
    private float mNextCursorX = -1;
    private float mNextCursorY = -1;
    private Text mPaintModeLabel;
    private Text mPaintModeLabel1;
    /**
     * Set by both setSelectedCar overloads, so switchMode only reloads rim colors when no car has
     * been selected yet.
     */
    private boolean mRimHSVloaded;
    CarImage carimage;

    public CarPaintPanel(EngineInterface eng, ViewListener viewListener, float speedX, float endX, float startY, float endY,
                         float[] tempHSV, float[] mTempHSVRim) {
        super(eng, viewListener, speedX, endX, startY, endY);
        mTempHSV = tempHSV;
        this.mTempHSVRim = mTempHSVRim;
        // The overlay texture and sprite exist only on accelerated surfaces; process checks the
        // same flag before moving the overlay.
        if (Engine.ACCELERATED_SURFACE) {
            eng.addTexture(mFrameName + "_overlay", "graphics/garage/palette_overlay.png", Config.ARGB_8888);
        }
        eng.addTexture(mFrameName, "graphics/garage/palette.png", Config.ARGB_8888);
        eng.addTexture(SPRITE_SATVAL_CURSOR, "graphics/garage/cp_point.png", Config.ARGB_8888);

        ISprite paletteSprite = eng.addSprite(mFrameName, mFrameName, speedX, startY);
        // Layer order is palette frame 6, gradient 10, overlay 11, so the gradient draws over the
        // frame and under the overlay.
        paletteSprite.setLayer(6);
        if (Engine.ACCELERATED_SURFACE) {
            paletteSprite = eng.addSprite(mFrameName + "_overlay", mFrameName + "_overlay", speedX + 9, startY + 41);
            paletteSprite.setScale(65, 1);
            paletteSprite.setLayer(11);
        }
        mMoveSpeedX = 1000;

        mPaintMode = 0;
        // No car is selected yet, so this returns at once and mSat and mVal stay 0, placing the
        // cursor at the frame's left edge, 214 px below its top.
        resetColor();

        ISprite pointerSprite = eng.addSprite(SPRITE_SATVAL_CURSOR, SPRITE_SATVAL_CURSOR,
                getCurrentX() + mSat * mColorPickerSizeX, mCurrentY + (1 - mVal) * mColorPickerSizeY, 12);
        pointerSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
        pointerSprite.setAlignVertical(ISprite.SAlign.ALIGN_VERTICAL_CENTER);
        // Smaller screens get a longer throttle: width 800 or more gives 60 ms, 480 to 799 gives
        // 120 ms, anything else 250 ms.
        if (eng.getScreenWidth() >= 800) mColorUpdatePeriod = 60;
        else if (eng.getScreenWidth() >= 480) mColorUpdatePeriod = 120;
        else mColorUpdatePeriod = 250;
        mPaintModeLabel = new Text(RacingSurfaceView.getString(R.string.TXT_BODY_COLOR), getCurrentX(), mCurrentY);
        mPaintModeLabel.setOwnPaint(24, Color.WHITE , Paint.Align.LEFT, mListener.getMainFont());
        eng.addText(mPaintModeLabel);
        mPaintModeLabel1 = new Text(RacingSurfaceView.getString(R.string.TXT_RIM_COLOR), getCurrentX(), mCurrentY);
        mPaintModeLabel1.setOwnPaint(24, Color.WHITE , Paint.Align.LEFT, mListener.getMainFont());
        eng.addText(mPaintModeLabel1);
    }

    @Override
    public void process(EngineInterface eng, long delta) {
        super.process(eng, delta);

        eng.getSprite(mFrameName).setXY(getCurrentX(), mCurrentY);
        if (Engine.ACCELERATED_SURFACE) {
            eng.getSprite(mFrameName + "_overlay").setXY(getCurrentX() + 9, mCurrentY + 41);
        }
        // Both labels share one spot; the alpha values below show only the label for the current
        // mode.
        mPaintModeLabel.setXY(getCurrentX() + 20, mCurrentY + 30);
        mPaintModeLabel1.setXY(getCurrentX() + 20, mCurrentY + 30);
        mPaintModeLabel.setAlpha(mPaintMode == 1 ? 0 : 1);
        mPaintModeLabel1.setAlpha(mPaintMode == 0 ? 0 : 1);
        //draw gradient
        if (mGradientPaint == null) {
            mGradientPaint = new Paint();
            mGradientPaint.setStyle(Paint.Style.FILL);

            mShaderOut = new LinearGradient(
                    getCurrentX() + 10, mCurrentY + 38,
                    getCurrentX() + 10, mCurrentY + 38 + mColorPickerSizeY,
                    0xFFffffff, 0xFF000000, Shader.TileMode.CLAMP);

        }

        // Ends up as the ARGB of the current hue, saturation and value, which the recolor step
        // below splits into channels.
        int col = 0;
        mGradientPaint.setColor(Color.RED);

        // The gradient runs from white on the left to the hue at full saturation and value on the
        // right. The array then gets the real saturation and value, so col becomes the picked
        // color, e.g. hue 0, sat 0.5, val 1 gives about 0xFFFF8080.
        if ( mPaintMode == 0) {
            mTempHSV[0] = mHue;
            mTempHSV[1] = 1;
            mTempHSV[2] = 1;

            col = Color.HSVToColor(mTempHSV);

            mShaderIn = new LinearGradient(getCurrentX() + 10, mCurrentY + 38,
                    getCurrentX() + 10 + mColorPickerSizeX, mCurrentY + 38,
                    0xFFffffff, col, Shader.TileMode.CLAMP);

            mGradientPaint.setShader(mShaderIn);
            mTempHSV[1] = mSat;
            mTempHSV[2] = mVal;
            col = Color.HSVToColor(mTempHSV);
        } else if ( mPaintMode == 1) {
            mTempHSVRim[0] = mHue;
            mTempHSVRim[1] = 1;
            mTempHSVRim[2] = 1;

            col = Color.HSVToColor(mTempHSVRim);

            mShaderIn = new LinearGradient(getCurrentX() + 10, mCurrentY + 38,
                    getCurrentX() + 10 + mColorPickerSizeX, mCurrentY + 38,
                    0xFFffffff, col, Shader.TileMode.CLAMP);

            mGradientPaint.setShader(mShaderIn);
            mTempHSVRim[1] = mSat;
            mTempHSVRim[2] = mVal;
            col = Color.HSVToColor(mTempHSVRim);
        }
        // A gradient sprite with the same name is submitted every frame, so the drawn hue follows
        // setHue and the panel's current position. It sits 10 px right and 38 px down inside the
        // frame.
        ISprite sprite = eng.addSpriteLater(((Engine)eng).createSprite(getCurrentX() + 10, mCurrentY + 38, mColorPickerSizeX, mColorPickerSizeY, mGradientPaint), SPRITE_GRADIENT);
        sprite.setLayer(10);
        if( mNextCursorX != -1 && mNextCursorY != -1 && isShown) {
            //move cursor

            float curX = eng.getSprite(SPRITE_SATVAL_CURSOR).getX();
            float curY = eng.getSprite(SPRITE_SATVAL_CURSOR).getY();
            boolean needMoveX = true;
            // Within 5 px on an axis the cursor snaps to the target, so it settles exactly instead
            // of oscillating.
            if (Math.abs(mNextCursorX - curX) < 5) {
                curX = mNextCursorX;
                needMoveX = false;
            }
            boolean needMoveY = true;
            if (Math.abs(mNextCursorY - curY) < 5) {
                curY = mNextCursorY;
                needMoveY = false;
            }

            if (needMoveX || needMoveY) {
                float SPEED = 400.0f;
    			// Speed is 400 px/s but slows over the last 100 px to four times the remaining
    			// distance, with a floor of 100; e.g. 30 px left gives max(120, 100) = 120 px/s.
    			int restLength = (int)Math.sqrt(Math.abs(mNextCursorX-curX)*Math.abs(mNextCursorX-curX) + Math.abs(mNextCursorY-curY)*Math.abs(mNextCursorY-curY));
    			if (restLength < 100)
    				SPEED = Math.max(restLength*4,100);
                
                // k is dx/dy clamped to 0.5..2, so the axis with farther to go moves faster. With
                // delta 16, SPEED 400 and k 2, x moves 12.8 px and y 3.2 px. A dy of 0 gives an
                // infinite ratio, and the clamp turns it into 2.
                double k = Math.abs(mNextCursorX - curX)/Math.abs(mNextCursorY - curY);
                if (k > 2) k = 2;
                if (k < 0.5) k = 0.5;
                if (mNextCursorX > curX)
                    curX += delta * SPEED * k / 1000;
                if (mNextCursorX < curX)
                    curX -= delta * SPEED * k / 1000;
                if (mNextCursorY > curY)
                    curY += delta * SPEED / k / 1000;
                if (mNextCursorY < curY)
                    curY -= delta * SPEED / k / 1000;

                // The color itself still comes from mSat/mVal; this only makes the car refresh
                // while the cursor travels.
                mNeedUpdateColor = true;
            }
            eng.getSprite(SPRITE_SATVAL_CURSOR).setXY(curX, curY);

        } else {

            // Without a target, x = left + 10 + sat * 250 and y = top + 38 + (1 - val) * 214, the
            // same mapping setColor inverts.
            eng.getSprite(SPRITE_SATVAL_CURSOR).setXY(getCurrentX() + 10 + mSat * mColorPickerSizeX - CURSOR_SIZE,
                    mCurrentY + 38 + (1 - mVal) * mColorPickerSizeY - CURSOR_SIZE);
        }
        
        if (mNeedUpdateColor && isShown) {
            
        	// Splits the packed ARGB into 0..1 red, green and blue channels.
        	float r = (float)((col>>16)&0xFF)/255;
        	float g = (float)((col>>8)&0xFF)/255;
        	float b = (float)(col&0xFF)/255;

            // Each channel is clamped into a narrower band; the rim band is tighter than the body
            // band.
            float maxCol = 0.9411765f;
            float minsCol = 0.039215688f;
            if (mPaintMode == 1) {
                maxCol = 0.9019608f;
                minsCol = 0.11764706f;
            }
            if (r < minsCol) r = minsCol;
            if (g < minsCol) g = minsCol;
            if (b < minsCol) b = minsCol;
            if (r > maxCol) r = maxCol;
            if (g > maxCol) g = maxCol;
            if (b > maxCol) b = maxCol;
            
            // The color is applied only when a CarImage was supplied and the car's texture, named
            // car name + "_" + index, is loaded. The channels are scaled by CAR_COLOR_MULTI, e.g.
            // 0.5 becomes 0.625.
            if (mSelectedCar != null && carimage != null && eng.getTexture(mSelectedCar.getCarName() + "_" + mSelectedCarIdx) != null) {
                if (mPaintMode == 0) carimage.setBodyColor(r * CAR_COLOR_MULTI, g * CAR_COLOR_MULTI, b * CAR_COLOR_MULTI);
                else if (mPaintMode == 1) carimage.setRimColor(r * CAR_COLOR_MULTI, g * CAR_COLOR_MULTI, b * CAR_COLOR_MULTI);
            }
            // Cleared even when no image took the color, so a change made without a car image is
            // not retried later.
            mNeedUpdateColor = false;
        }
    }

    @Override
    public boolean touchDown(EngineInterface eng, float x, float y) {
        // Touches are claimed from 20 px left of the panel to the right, within 290 px below its
        // top; anything else falls through to other panels.
        if (x < getCurrentX() - 20 || y < mCurrentY || y > mCurrentY + 290) return false;
        mTouched = true;
        // Clearing the target makes the cursor jump to the touch instead of sliding there.
        mNextCursorX = -1;
        mNextCursorY = -1;
        setColor(eng, x, y, false);
        return true;
    }

    @Override
    public boolean touchUp(EngineInterface eng, float x, float y) {
        mTouched = false;
        // Reports whether the release landed on the palette frame sprite.
        return eng.isTouched(mFrameName, x, y);
    }

    public void setSelectedCar(Car car, int carIdx, CarImage ci) {
        mSelectedCar = car;
        mSelectedCarIdx = carIdx;
        mRimHSVloaded = true;
        carimage = ci;
        // Rim loads first and body last, so the panel ends in body mode with the body's hue,
        // saturation and value active.
        mPaintMode = 1;
        resetColor();
        mPaintMode = 0;
        resetColor();
    }

    public void setSelectedCar(Car car, int carIdx) {
        mSelectedCar = car;
        mSelectedCarIdx = carIdx;
        mRimHSVloaded = true;

        // Without a CarImage the colors still load and the cursor still moves, but process never
        // pushes a color to a car.
        carimage = null;
        mPaintMode = 1;
        resetColor();
        mPaintMode = 0;
        resetColor();
    }

    public void resetColor() {
        if (mSelectedCar == null && mSelectedCarIdx == -1) {
            return;
        }
        
        //get car colors
        PlayerCarSetting playerCar = null;
        // Scans every saved player car; if several share the index, the last one wins.
        for (PlayerCarSetting car : App.get(PlayerDataHolder.class).getVar().getPlayerCars()) {
            if (car.getIdx() == mSelectedCarIdx) {
                playerCar = car;
            }
        }
        
        if (mPaintMode == 0) {
            // A saved paint job takes precedence over the car's default color. Dividing by
            // CAR_COLOR_MULTI undoes the scaling process applies before storing, and colorToHSV
            // fills the mode's array.
            if (playerCar != null && playerCar.isPainted()) {
                Color.colorToHSV(Color.rgb(
                    (int) (playerCar.getRed() * 255 / CAR_COLOR_MULTI),
                    (int) (playerCar.getGreen() * 255 / CAR_COLOR_MULTI),
                    (int) (playerCar.getBlue() * 255 / CAR_COLOR_MULTI)), mTempHSV);
            } else {
                Color.colorToHSV(Color.rgb(
                    (int) (mSelectedCar.getRedColor() * 255 / CAR_COLOR_MULTI),
                    (int) (mSelectedCar.getGreenColor() * 255 / CAR_COLOR_MULTI),
                    (int) (mSelectedCar.getBlueColor() * 255 / CAR_COLOR_MULTI)), mTempHSV);
            }
        }

        if (mPaintMode == 1) {
            if (playerCar != null && playerCar.isRimPainted()) {
                Color.colorToHSV(Color.rgb(
                        (int) (playerCar.getRimRed() * 255 / CAR_COLOR_MULTI),
                        (int) (playerCar.getRimGreen() * 255 / CAR_COLOR_MULTI),
                        (int) (playerCar.getRimBlue() * 255 / CAR_COLOR_MULTI)), mTempHSVRim);
            } else {
                Color.colorToHSV(Color.rgb(
                        (int) (mSelectedCar.getRimRedColor() * 255 / CAR_COLOR_MULTI),
                        (int) (mSelectedCar.getRimGreenColor() * 255 / CAR_COLOR_MULTI),
                        (int) (mSelectedCar.getRimBlueColor() * 255 / CAR_COLOR_MULTI)), mTempHSVRim);
            }
        }

        if (mPaintMode == 0) {
            mHue = mTempHSV[0];
            mSat = mTempHSV[1];
            mVal = mTempHSV[2];
        } else if (mPaintMode == 1) {
            mHue = mTempHSVRim[0];
            mSat = mTempHSVRim[1];
            mVal = mTempHSVRim[2];
        }
        // The target uses mEndX and mEndY, not the current position. When hidden, no target is
        // set, and process places the cursor directly from mSat/mVal.
        if (isShown) {
            mNextCursorX = mEndX + 10 + mSat * mColorPickerSizeX - CURSOR_SIZE;
            mNextCursorY = mEndY + 38 + (1 - mVal) * mColorPickerSizeY - CURSOR_SIZE;
        }
        mNeedUpdateColor = true;
    }

    public void setHue(float hue) {
        // Flags a redraw only on a real change, so setting the same hue repeatedly costs nothing.
        if (mHue != hue) {
            mHue = hue;
            mNeedUpdateColor = true;
        }
    }

    private void setColor(EngineInterface eng, float x, float y, boolean force) {
        // Ignores touches more than 30 px outside the gradient sprite.
        if (!eng.isTouched(SPRITE_GRADIENT, x, y, 30)) return;
        // Removes the gradient's 10/38 px offset and clamps into the square. E.g. a touch at left
        // + 135, top + 145 gives newX = left + 125 and newY = top + 107, so sat = 0.5 and val = 1
        // - 107 / 214 = 0.5.
        float newX = x - 10;
        float newY = y - 38;
        if (newX > getCurrentX() + mColorPickerSizeX) newX = getCurrentX() + mColorPickerSizeX;
        if (newX < getCurrentX()) newX = getCurrentX();
        if (newY > mCurrentY + mColorPickerSizeY) newY = mCurrentY + mColorPickerSizeY;
        if (newY < mCurrentY) newY = mCurrentY; 
        
        mSat = (newX - getCurrentX()) / mColorPickerSizeX;
        mVal = 1 - (newY - mCurrentY) / mColorPickerSizeY;
        
        // mSat and mVal update on every touch, but the car recolor is flagged at most once per
        // mColorUpdatePeriod unless forced.
        if (force || System.currentTimeMillis() > mNextColorUpdate) {
            mNeedUpdateColor = true;
            mNextColorUpdate = System.currentTimeMillis() + mColorUpdatePeriod;
        }
    }

    @Override
    public void show() {
        super.show();
        // Clears any pending target so the first shown frame snaps the cursor instead of animating
        // from a stale position.
        mNextCursorX = -1;
        mNextCursorY = -1;
    }

    public void switchMode() {
        if (mPaintMode == 0) {
            mPaintMode = 1;
            // A first-time rim load goes through resetColor, which also fills mTempHSVRim, before
            // its values are copied into the working fields.
            if (!mRimHSVloaded) {
                resetColor();
                mRimHSVloaded = true;
            }
            mHue = mTempHSVRim[0];
            mSat = mTempHSVRim[1];
            mVal = mTempHSVRim[2];
        } else {
            mPaintMode = 0;
            mHue = mTempHSV[0];
            mSat = mTempHSV[1];
            mVal = mTempHSV[2];
        }
        // The target is set even when hidden; process only animates once the panel is shown.
        mNextCursorX = mEndX + 10 + mSat * mColorPickerSizeX - CURSOR_SIZE;
        mNextCursorY = mEndY + 38 + (1 - mVal) * mColorPickerSizeY - CURSOR_SIZE;
    }

	/**
	 * Returns the live array, which process rewrites every frame in body mode.
	 */
	public float[] getHSV() {
		return mTempHSV;
	}
	
	/**
	 * Returns the live rim array, which process rewrites every frame in rim mode.
	 */
	public float[] getHSVRim() {
		return mTempHSVRim;
	}

    /**
     * Runs process with delta 0 after each reset, so rim and then body colors reach the CarImage
     * at once (when shown) without moving the cursor. The panel ends in body mode.
     */
    public void resetColorNow(EngineInterface eng) {
        mPaintMode = 1;
        resetColor();
        process(eng, 0);
        mPaintMode = 0;
        resetColor();
        process(eng, 0);
	}

}

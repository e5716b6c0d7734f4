/*
 * Loads an image from the app's assets, or takes a supplied Bitmap, and resizes it from an 800x480
 * design resolution to the device screen. It can optionally tint the pixels with a color matrix
 * and then draws the result onto a canvas. Call setSize, setConfig, setScale, setOneSizeResize and
 * setRGB before loadTexture, because loading reads them. Call preCalculateIdx after loading,
 * because it needs the bitmap, and the drawSelf methods use the xScale/yScale it computes. Each
 * created bitmap is registered with the TextureWatchDog when App provides one.
 */
package cm.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import cm.common.gdx.app.App;
import cm.common.util.CalcUtils;
import cm.common.util.array.ArrayUtils;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.api.TextureWatchDog;

import java.io.IOException;
import java.io.InputStream;

public class Texture implements ITexture {
	/** Pairs of engine config and the matching Android bitmap config. */
	private static Object[] mapping = { Config.ALPHA_8, Bitmap.Config.ALPHA_8,
			Config.ARGB_4444, Bitmap.Config.ARGB_4444, Config.ARGB_8888,
			Bitmap.Config.ARGB_8888, Config.RGB_565, Bitmap.Config.RGB_565 };

	private float alpha = 1.0f;
	/**
	 * -1 means "not given": loadTexture fills it from the decoded image or derives it from the
	 * other side.
	 */
	private int originalWidth, originalHeight;
	private FloatColorProvider colorData;
	/**
	 * When false, both axes share one scale factor so the image keeps its aspect ratio.
	 */
	private boolean useBothIdx = true;
	private Bitmap bitmap;
	private float zoomX = 1.0f, zoomY = 1.0f;
	private Config mConfig = Config.ARGB_4444;
	float generalScaleIdx = 1.0f;
	/**
	 * -1 means no tint; any other value is applied as a LightingColorFilter multiplier while
	 * drawing.
	 */
	private int color = -1;
	
	int idEngine = 0;
	Bitmap tmpBitmap;
	private String textureName;

	/**
	 * Leaves both sizes at -1 so loadTexture takes them from the decoded asset named tName.
	 */
	public Texture(String tName) {

		this.textureName = tName;
		TextureWatchDog wd = App.get(TextureWatchDog.class);
		if (wd != null) {
			wd.add(this);
		}
		idEngine = Engine.instance.getId();

		setSize(-1, -1);
	}

	/**
	 * A texture built this way never reads assets, and recycle leaves its bitmap alone.
	 */
	public Texture(Bitmap tmpBitmap) {
		this.tmpBitmap = tmpBitmap;

		TextureWatchDog wd = App.get(TextureWatchDog.class);
		if (wd != null) {
			wd.add(this);
			wd.add(this.tmpBitmap);
		}

		idEngine = Engine.instance.getId();

		setSize(tmpBitmap.getWidth(), tmpBitmap.getHeight());
	}

	public void setSize(int originalWidth, int originalHeight) {
		this.originalWidth = originalWidth;
		this.originalHeight = originalHeight;

	}

	@Override
	public void setConfig(Config config) {
		mConfig = config;
		if (mConfig == null) {
			mConfig = Config.ARGB_4444;
		}
	}

	@Override
	public int getOriginalWidth() {
		return originalWidth;
	}

	@Override
	public int getOriginalHeight() {
		return originalHeight;
	}

	@Override
	public String getTextureName() {
		return textureName;
	}

	@Override
	public void setOneSizeResize() {
		useBothIdx = false;
	}

	protected void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public void setAlpha(float value) {
		// Clamped so that alpha * 255 stays within the 0..255 range Paint accepts.
		alpha = CalcUtils.limit(value, 0.0f, 1.0f);
	}

	protected Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public boolean isBitmapLoaded() {
		return bitmap != null;
	}

	public void setRGB(FloatColorProvider colorData) {
		this.colorData = colorData == null ? null : colorData;
	}

	BitmapFactory.Options bitmapOptions;

 
	@Override
	public void preCalculateIdx(float scaleFactorX, float scaleFactorY) {
		// zoom is design size over actual pixels, e.g. originalWidth 200 and bitmap width 320 give
		// 0.625. Throws if no bitmap is loaded yet.
		zoomX = (float) originalWidth / (float) bitmap.getWidth();
		zoomY = (float) originalHeight / (float) bitmap.getHeight();

		xScale = zoomX * scaleFactorX;
		yScale = zoomY * scaleFactorY;

		if (!useBothIdx) {
			// Uses the larger factor for both axes, matching the single-factor mode in
			// loadTexture.
			xScale = (xScale > yScale) ? xScale : yScale;
			yScale = xScale;
		}

	}

	
	@Override
	public void loadTexture(Context context) throws IOException {
		// Converts the engine config to the Android Bitmap.Config using the pairs in mapping.
		Bitmap.Config convertedConfig = (Bitmap.Config) ArrayUtils.findAndShift(mConfig, mapping);
		
		
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float deviceWidth, deviceHeight;
		deviceWidth = metrics.widthPixels;
		deviceHeight = metrics.heightPixels;

		// treat the longer side as the width (landscape)
		if (deviceHeight > deviceWidth) {
			float t = deviceWidth;
			deviceWidth = deviceHeight;
			deviceHeight = t;
		}
		// design resolution is 800x480
		float scaleFactorX = 800.0f / deviceWidth;
		float scaleFactorY = 480.0f / deviceHeight;

		if (!useBothIdx) {
			scaleFactorX = (scaleFactorY < scaleFactorX) ? scaleFactorY : scaleFactorX;
			scaleFactorY = scaleFactorX;
		}

		TextureWatchDog wd = App.get(TextureWatchDog.class);
		Bitmap bmp1;
		 if (tmpBitmap != null) {
		 bmp1 = tmpBitmap;
		 } else {
		 if (bitmapOptions == null) {
		 bitmapOptions = new BitmapFactory.Options();
		 }
		 bitmapOptions.inPreferredConfig = convertedConfig;
		 // Engine.loadingSize is the decoder's subsample factor, so values above 1 decode a
		 // smaller image.
		 bitmapOptions.inSampleSize = Engine.loadingSize;
		
		 InputStream is = context.getResources().getAssets().open(textureName);
		 try {
		 bmp1 = BitmapFactory.decodeStream(is, null, bitmapOptions);
		 } finally {
		 is.close();
		 }
		
		 if (wd != null) {
		 wd.add(bmp1);
		 }
		 }

		// Neither size given: the decoded image's own size is used as the design size.
		if ((originalWidth == -1) && (originalHeight == -1)) {
			originalWidth = bmp1.getWidth();
			originalHeight = bmp1.getHeight();
		}
		// Only width given: height follows the image's aspect ratio, e.g. width 100 on a 50x25
		// image gives 50.
		if ((originalWidth != -1) && (originalHeight == -1)) {
			originalHeight = originalWidth * bmp1.getHeight() / bmp1.getWidth();

		}

		// Compound assignment on int truncates the scaled result toward zero.
		originalWidth *= generalScaleIdx;
		originalHeight *= generalScaleIdx;

		// Design size is divided by the factor to get device pixels, e.g. 200 / 0.625 = 320.
		bitmap = getResizedBitmap(bmp1,
				originalWidth / scaleFactorX,
				originalHeight / scaleFactorY);
		if (wd != null) {
			wd.add(bitmap);
		}

		if (colorData != null) {
			Bitmap b1 = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), convertedConfig);

			if (wd != null) {
				wd.add(b1);
			}

			Canvas canvas = new Canvas(b1);
			Paint pnt = new Paint();

			ColorMatrix cm = new ColorMatrix();

			float red = colorData.getRed();
			float green = colorData.getGreen();
			float blue = colorData.getBlue();

			// 4x5 color matrix: it multiplies red, green and blue by the provider's values, adds
			// 0.2 to each, and keeps alpha unchanged.
			float temp[] = { red, 0, 0, 0, 0.2f, 0, green, 0, 0, 0.2f, 0, 0, blue, 0,
					0.2f, 0, 0, 0, 1, 0, };
			cm.set(temp);

			pnt.setColor(0xffffffff);
			pnt.setAntiAlias(false);
			pnt.setStyle(Paint.Style.FILL);
			pnt.setColorFilter(new ColorMatrixColorFilter(cm));
			canvas.drawBitmap(bitmap, 0, 0, pnt);

			// The untinted copy is freed after being painted into b1, which replaces it.
			bitmap.recycle();
			bitmap = b1;
		}

	}

	private Bitmap getResizedBitmap(Bitmap bm, float newWidth, float newHeight) {
		try {

			int width = bm.getWidth();
			int height = bm.getHeight();

			// Same size returns the input as is, so nothing is recycled or copied.
			if ((newWidth == width) && (newHeight == height)) {
				return bm;
			}

			float ratioWidth = newWidth / width;
			float ratioHeight = newHeight / height;

			// create a matrix for the manipulation
			Matrix matrix = new Matrix();

			// resize the bit map
			matrix.postScale(ratioWidth, ratioHeight);

			// recreate the new Bitmap
			Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);

			bm.recycle();
			return resizedBitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;

	}

	float xScale, yScale;

	/**
	 * The canvas is scaled by xScale*scaleXX, so positions and pivot are divided by that scale to
	 * land at posX*scaleX, posY*scaleY on screen.
	 */
	public void drawSelf(Canvas canvas, Paint paint, float posX, float posY, float scaleX,
			float scaleY, float scaleXX, float scaleYY, float angle, float pivotX, float pivotY) {
		canvas.save();
		canvas.scale(xScale * scaleXX, yScale * scaleYY);
		float fPosX = ((posX / xScale) * scaleX) / scaleXX;
		float fPosY = (posY / yScale) * scaleY / scaleYY;

		if (angle != 0) {
			canvas.rotate(angle, (pivotX / xScale) * scaleX / scaleXX, pivotY / yScale * scaleY / scaleYY);
		}

		paint.setAlpha((int) (alpha * 255));

		// The paint's previous filter is restored after tinting so a shared Paint is not left
		// tinted.
		ColorFilter oldFilter = paint.getColorFilter();
		if (-1 != color) {
			ColorFilter filter = new LightingColorFilter(color, 1);
			paint.setColorFilter(filter);
			canvas.drawBitmap(bitmap, fPosX, fPosY, paint);
			paint.setColorFilter(oldFilter);
		} else {
			canvas.drawBitmap(bitmap, fPosX, fPosY, paint);

		}
		canvas.restore();
	}

	public void drawSelf(Canvas canvas, Paint paint, float posX, float posY, float scaleX,
			float scaleY, float scaleXX, float scaleYY, float angle, float pivotX, float pivotY,
			boolean autoCalculatePivot) {
		canvas.save();
		canvas.scale(xScale * scaleXX, yScale * scaleYY);
		float fPosX = ((posX / xScale) * scaleX) / scaleXX;
		float fPosY = (posY / yScale) * scaleY / scaleYY;

		if (angle != 0) {
			if (autoCalculatePivot) {
				// originalWidth / zoomX equals the bitmap's pixel width, so the pivot is the
				// bitmap's center.
				float cpX = fPosX + (originalWidth / zoomX) / 2f;
				float cpY = fPosY + (originalHeight / zoomY) / 2f;
				canvas.rotate(angle, cpX, cpY);
			} else {
				canvas.rotate(angle, pivotX, pivotY);
			}
		}

		paint.setAlpha((int) (alpha * 255));
		canvas.drawBitmap(bitmap, fPosX, fPosY, paint);
		canvas.restore();
	}

	public void drawSelfClipped(Canvas canvas, Paint paint, float tx, float ty, float scaleX,
			float scaleY, float scaleXX, float scaleYY, int rcLeft, int rcTop, int rcRight,
			int rcBottom, float angle, float pivotX, float pivotY, boolean autoCalculatePivot) {
		canvas.save();
		float fx = (tx / xScale) * scaleX / scaleXX;
		float fy = (ty / yScale) * scaleY / scaleYY;

		if (angle != 0) {
			if (autoCalculatePivot) {
				// Auto pivot is halfway between tx and rcRight (and ty and rcBottom), converted
				// into scaled-canvas units.
				float cpX = fx + (((rcRight - tx) / xScale) * scaleX / scaleXX) / 2f;
				float cpY = fy + (((rcBottom - ty) / yScale) * scaleY / scaleYY) / 2f;
				canvas.rotate(angle, cpX, cpY);
			} else {
				canvas.rotate(angle, pivotX, pivotY);
			}
		}

		// Clip is set before scaling, so the rectangle is in screen units, using only
		// scaleX/scaleY.
		canvas.clipRect(rcLeft * scaleX, rcTop * scaleY, rcRight * scaleX, rcBottom * scaleY);
		canvas.scale(xScale * scaleXX, yScale * scaleYY);

		paint.setAlpha((int) (alpha * 255));
		ColorFilter oldFilter = paint.getColorFilter();
		if (-1 != color) {
			ColorFilter filter = new LightingColorFilter(color, 1);
			paint.setColorFilter(filter);
			canvas.drawBitmap(bitmap, fx, fy, paint);
			paint.setColorFilter(oldFilter);
		} else {
			canvas.drawBitmap(bitmap, fx, fy, paint);
		}

		canvas.restore();
	}

	/**
	 * Draws one cell of a sprite sheet split into cellsX by cellsY cells, numbered row by row.
	 */
	public void drawSelfClipped(Canvas canvas, Paint paint, float tx, float ty, float scaleX,
			float scaleY, int cellsX, int cellsY, int number, float scaleXX, float scaleYY,
			float angle, float pivotX, float pivotY, boolean autoCalculatePivot) {

		try {

			canvas.save();
			// Cell size in bitmap pixels: design width per cell divided by zoom.
			float fCellX = (originalWidth / (float) cellsX / zoomX);
			float fCellY = (originalHeight / (float) cellsY / zoomY);

			float fx = (tx / xScale) * scaleX / scaleXX;
			float fy = (ty / yScale) * scaleY / scaleYY;

			// With cellsX 4, number 5 gives column 1, row 1.
			int cellX = number % cellsX;
			int cellY = number / cellsX;

			if (angle != 0) {
				if (autoCalculatePivot) {
					float cpX = fx + fCellX / 2f;
					float cpY = fy + fCellY / 2f;
					canvas.rotate(angle, cpX, cpY);
				} else {
					canvas.rotate(angle, pivotX, pivotY);
				}

			}

			canvas.scale(xScale * scaleXX, yScale * scaleYY);
			// The clip is one cell wide at fx,fy. The bitmap is shifted back by the cell's offset
			// so that cell falls inside it.
			canvas.clipRect(fx, fy, fx + fCellX, fy + fCellY);
			paint.setAlpha((int) (alpha * 255));
			canvas.drawBitmap(bitmap, fx - cellX * fCellX, fy - cellY * fCellY, paint);
		} catch (Exception e) {
			System.out.println("Texture name: " + textureName);
			e.printStackTrace();
		} finally {
			// The restore is in finally so the save above is always balanced, even after an
			// exception.
			canvas.restore();
		}

	}

	@Override
	public void recycle() {
		
		// Only asset-loaded bitmaps are freed; a supplied bitmap is left for its owner.
		if (tmpBitmap == null) {
			bitmap.recycle();
			bitmap = null;
			System.out.println("Texture.recycle() "+getTextureName()+" idEngine "+idEngine);
		}
	}

	@Override
	public void setScale(float generalScaleIdx) {
		this.generalScaleIdx = generalScaleIdx;
	}

	
	public boolean isRecycled(){
		// False when no bitmap exists, as well as when it is still live.
		return bitmap!=null && bitmap.isRecycled();
	}
	
}

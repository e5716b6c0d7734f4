/*
 * Supplies text and drawing paints. Each cached paint is created on its first request and the same
 * instance is returned afterwards, so any change a caller makes to it affects every other user.
 * The more-games popup paint is the exception: a new Paint is made on every call with the given
 * font. The two tab paints differ only in colour and take their font from
 * RacingSurfaceView.instance.
 */
package com.telrilin.engine;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.telrilin.engine.view.RacingSurfaceView;

public class PaintHolder {

	private Paint textPaint;
	private Paint drawPaint;
	private Paint mIdleTabPaint;
	private Paint mActiveTabPaint;
	
	public Paint getTextPaint()
	{
		if (textPaint == null)
		{
			textPaint = new Paint();
			textPaint.setColor(0xFF000000);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setTextSize(25);
			textPaint.setAntiAlias(true);
		}
		return textPaint;
	}
	
	public Paint getDrawPaint()
	{
		if (drawPaint == null)
		{
			drawPaint = new Paint();
			drawPaint.setColor(0xFFFFFFFF);
			drawPaint.setTextSize(14);
			drawPaint.setAntiAlias(false);
			drawPaint.setStyle(Paint.Style.FILL);
		}
		
		return drawPaint;
	}
	
	public Paint getMoreGamesPopupPaint(Typeface mainFont)
	{
			// Same settings as the title paint in MoreGamesElement: white, left-aligned, size 24,
			// with a black shadow.
			Paint paint = new Paint();
	
			paint.setColor(0xFFFFFFFF);
			
			paint.setTextAlign(Paint.Align.LEFT);

			paint.setTextSize(24);
			paint.setTypeface(mainFont);
			paint.setAntiAlias(true);
			paint.setShadowLayer(2, 1, 1, 0xFF000000);
			
		return paint;
	}
	
	/**
	 * Obtain text paint for inactive tab
	 * @return paint
	 */
	public Paint getInactiveTabPaint()
	{
		if (mIdleTabPaint == null)
		{
			mIdleTabPaint = new Paint();
	
			mIdleTabPaint.setColor(0xFF303030);
	
			mIdleTabPaint.setTextAlign(Paint.Align.CENTER);
	
			mIdleTabPaint.setTextSize(28);
			// The font is read only when the paint is first created, so RacingSurfaceView.instance
			// must be set by then, and later font changes are not picked up.
			mIdleTabPaint.setTypeface(RacingSurfaceView.instance.getMainFont());
			mIdleTabPaint.setAntiAlias(true);
			mIdleTabPaint.setShadowLayer(2, 1, 1, 0xFFFFFFFF);
		}
		
		return mIdleTabPaint;
	}
	
	/**
	 * Obtain text paint for active tab
	 * @return paint
	 */
	public Paint getActiveTabPaint()
	{
		if (mActiveTabPaint == null)
		{
			mActiveTabPaint = new Paint();
	
			mActiveTabPaint.setColor(0xFF2183BC);
	
			mActiveTabPaint.setTextAlign(Paint.Align.CENTER);
	
			mActiveTabPaint.setTextSize(28);
			mActiveTabPaint.setTypeface(RacingSurfaceView.instance.getMainFont());
			mActiveTabPaint.setAntiAlias(true);
			mActiveTabPaint.setShadowLayer(2, 1, 1, 0xFFFFFFFF);
		}
		
		return mActiveTabPaint;
	}
	
}

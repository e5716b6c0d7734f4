/*
 * Scrolls a fixed set of sprites and texts inside a clipped rectangle along one axis: horizontal
 * by default, vertical when isVertical is set. Each item's unscrolled position is kept in a
 * parallel point list at the same index. moveSprites rebuilds every on-screen position from those
 * points minus the current offset, and hides items that fall fully outside the viewport. Add items
 * first, then call init to measure the content extent and set clipping. touchDown then drags the
 * content once movement passes a small threshold, and touchUp commits the final offset.
 */
package com.telrilin.engine.view.component;

import cm.graphics.ISprite;
import cm.graphics.Point;
import cm.graphics.Text;

import java.util.ArrayList;

public class HorisontalScroll {
	
	/**
	 * Parallel to points: index i in each list is the same sprite, so additions and removals must
	 * touch both.
	 */
	private ArrayList<ISprite> sprites;
	private ArrayList<Text> texts;
	private ArrayList<Point> points;
	private ArrayList<Point> text_points;
	/**
	 * Committed scroll offset, kept between 0 and max(0, scrollWidth minus viewport size) wherever
	 * it is assigned; it is the y offset when vertical.
	 */
	private int curScrollDx;
	private int scrollWidth;
	private int width;
	private int height;
	/**
	 * Pixels a drag must move away from the committed offset before the content follows the
	 * finger.
	 */
	private int sensitivity;
	private int lastTouchDownX;
	private boolean isTouchedDown;
	/**
	 * Set once a drag exceeds sensitivity; until then moves are ignored and touchUp treats the
	 * gesture as a tap.
	 */
	private boolean isSensityBroken;
	private int lastMaxLenght;
	public boolean isVertical;
	public int overScroll;
	
	private int x;
	private int y;
	
	public HorisontalScroll(int w, int h, int x, int y) {
		sprites = new ArrayList<ISprite>();
		texts = new ArrayList<Text>();
		points = new ArrayList<Point>();
		text_points = new ArrayList<Point>();
		curScrollDx = 0;
		sensitivity = 5;
		lastTouchDownX = -1;
		isTouchedDown = false;
		isSensityBroken = false;
		lastMaxLenght = 0;
		this.width = w;
		this.height = h;
		this.x = x;
		this.y = y;
		isVertical = false;
		overScroll = 0;
	}
	
	public void clear(){
		lastTouchDownX = -1;
		isTouchedDown = false;
		isSensityBroken = false;		
		sprites.clear();
		texts.clear();
		points.clear();
		text_points.clear();
		curScrollDx = 0;
		scrollWidth =0;
	}
	
	/**
	 * Removes only the first matching entry and its base point, and returns at once rather than
	 * keep iterating a list it just changed.
	 */
	public void removeSprite(ISprite sprite){
		int i = 0;
		for(ISprite s : sprites)
		{
			if(sprite.equals(s)){
				sprites.remove(i);
				points.remove(i);
				return;
			}
			i++;
		}
	}

	public void addSprite(ISprite sprite)				{ sprites.add(sprite); points.add(new Point((int)sprite.getX(),(int)sprite.getY())); }
	public void addText(Text text)						{ texts.add(text); text_points.add(new Point((int)text.getX(),(int)text.getY())); }	
	/**
	 * Stores a sprite's new position, after it was moved from outside, as its base by adding the
	 * current offset back on the scroll axis, then reapplies the offset to all items.
	 */
	public void updateSpritePosition(ISprite sprite) {
		int i=0;
		for(ISprite s : sprites)
		{
			if(sprite.equals(s)){
				sprite.setClip(x, y, width, height);
				if (!isVertical){
					Point p = points.get(i);
					p.x = (int) sprite.getX()+curScrollDx;
					p.y = (int) sprite.getY();
					moveSprites(-curScrollDx);
				}else{
					Point p = points.get(i);
					p.x = (int) sprite.getX();
					p.y = (int) sprite.getY()+curScrollDx;
					moveSprites(-curScrollDx);
				}
			}
			i++;
		}
	}
	
	/**
	 * Puts the sprite's center at the viewport center. Because curScrollDx is never negative, the
	 * offset becomes the base position plus half the texture size minus the viewport center. For
	 * x=0, width=800, base x=1000 and texture width 200, that is 1000+100-400 = 700, which is then
	 * clamped. An unknown sprite leaves only the clamping, and clearing the flags cancels any drag
	 * in progress.
	 */
	public void centerSprite(ISprite sprite){
		if (!isVertical){
			int i=0;
			int sx = 0;
		
			for(ISprite s : sprites){
				if(sprite.equals(s)){
					sx = points.get(i).x-(x+width/2)-Math.abs(curScrollDx)+s.getTexture().getOriginalWidth()/2;
					break;
				}			
				i++;
			}
		
			int nx = curScrollDx+sx;
			if(nx<0) nx = 0;
			if(nx>scrollWidth-width) nx = Math.max(0, scrollWidth-width);
			curScrollDx = nx;
			moveSprites(-curScrollDx);
			isTouchedDown	=false;
			isSensityBroken	=false;
		}else{
			int i=0;
			int sy = 0;
		
			for(ISprite s : sprites){
				if(sprite.equals(s)){
					sy = points.get(i).y-(y+height/2)-Math.abs(curScrollDx)+s.getTexture().getOriginalHeight()/2;
					break;
				}			
				i++;
			}
		
			int ny = curScrollDx+sy;
			if(ny<0) ny = 0;
			if(ny>scrollWidth-height) ny = Math.max(0, scrollWidth-height);
			curScrollDx = ny;
			moveSprites(-curScrollDx);
			isTouchedDown	=false;
			isSensityBroken	=false;
		}
	}
	
	/**
	 * scrollWidth is not reset here, so repeated calls keep or grow it and add overScroll again;
	 * clear() resets it.
	 */
	public void init(){
		for(ISprite sprite : sprites)
		{
			if (!isVertical){
				float align = sprite.getX();
				// A centered sprite's getX is its center, so half the scaled texture width is
				// subtracted to get its left edge.
				if(sprite.getAlignHorisontal()==ISprite.SAlign.ALIGN_HORIZONTAL_CENTER){
					align = align-sprite.getTexture().getOriginalWidth()/2*sprite.getScaleX();
				}
				scrollWidth =  (int) Math.max(align+sprite.getTexture().getOriginalWidth()-x, scrollWidth);
			}else{
				float align = sprite.getY();
				scrollWidth =  (int) Math.max(align+sprite.getTexture().getOriginalHeight()-y, scrollWidth);
			}
			sprite.setClip(x, y, width, height);
		}
		scrollWidth += overScroll;
		
		for(Text text : texts)
		{
			if (!isVertical){
				scrollWidth =  (int) Math.max(text.getX()+text.getTextWidth()-x, scrollWidth);
			}else{
				scrollWidth =  (int) Math.max(text.getY()+ text.getOwnPaintWhite().getTextSize()-y, scrollWidth);
			}
			text.setClip(x, y, width, height);	
		}
		
		moveSprites(0);
	}
	
	public void clearSprites(){
		sprites.clear();
		points.clear();
	}
	
	/**
	 * Handles both the press and the moves. The first call inside isIn starts a gesture, and later
	 * calls clamp a candidate offset equal to curScrollDx minus the finger's travel. Example:
	 * start x 300, curScrollDx 100, finger at 290 gives 110; the difference of 10 exceeds 5, so
	 * movement begins on the next call. The candidate offset never changes curScrollDx.
	 */
	public boolean touchDown(float x, float y){
		if (!isVertical){
			if(!isTouchedDown){
				if(isIn(x, y)){
					lastMaxLenght = 0;
					isTouchedDown = true;
					lastTouchDownX = (int) x;
					isSensityBroken=false;
				}
			}else{
				int dx = -((int) x-lastTouchDownX)+curScrollDx;
				if(dx<0)dx = 0;					
				if(dx>scrollWidth-width) dx = Math.max(0, scrollWidth-width);
				if(!isSensityBroken){
					if(Math.abs(Math.abs(curScrollDx)-Math.abs(dx))>sensitivity) isSensityBroken=true;
				}else{
					moveSprites(-dx);
				}
			}
		}else{
			if(!isTouchedDown){
				if(isIn(x, y)){
					lastMaxLenght = 0;
					isTouchedDown = true;
					lastTouchDownX = (int) y;
					isSensityBroken=false;
				}
			}else{
				int dx = -((int) y-lastTouchDownX)+curScrollDx;
				if(dx<0)dx = 0;					
				if(dx>scrollWidth-height) dx = Math.max(0, scrollWidth-height);
				if(!isSensityBroken){
					if(Math.abs(Math.abs(curScrollDx)-Math.abs(dx))>sensitivity) isSensityBroken=true;
				}else{
					moveSprites(-dx);
				}
			}			
		}
		return isTouchedDown;
	}
	
	/**
	 * Commits the offset from the release position only after a real drag and returns true;
	 * otherwise it resets and returns false so the caller can treat it as a tap.
	 */
	public boolean touchUp(float x, float y){
		if (!isVertical){
			if(isTouchedDown && isSensityBroken){
				int dx = -((int) x-lastTouchDownX)+curScrollDx;
				if(dx<0)dx = 0;					
				if(dx>scrollWidth-width) dx = Math.max(0, scrollWidth-width);				
				curScrollDx = dx;
				moveSprites(-curScrollDx);
				isTouchedDown	 = false;
				isSensityBroken = false;
				return true;
			}else{
				isTouchedDown	 = false;
				isSensityBroken = false;
			}
		}else{
			if(isTouchedDown && isSensityBroken){
				int dy = -((int) y-lastTouchDownX)+curScrollDx;
				if(dy<0)dy = 0;					
				if(dy>scrollWidth-height) dy = Math.max(0, scrollWidth-height);				
				curScrollDx = dy;
				moveSprites(-curScrollDx);
				isTouchedDown	 = false;
				isSensityBroken = false;
				return true;
			}else{
				isTouchedDown	 = false;
				isSensityBroken = false;
			}			
		}
		return false;
	}
	
	public void calculateVisibility(){
		
	}
	
	/**
	 * Shows an item unless it lies entirely past either viewport edge on the scroll axis; the
	 * other axis is not checked.
	 */
	private void moveSprites(int dx){
		if (!isVertical){
			int i = 0;
			for(ISprite sprite : sprites){
				Point point = points.get(i);
				sprite.setXY(point.x+dx, point.y);
				float align = sprite.getX();
				if(sprite.getAlignHorisontal()==ISprite.SAlign.ALIGN_HORIZONTAL_CENTER){
					align = align-sprite.getTexture().getOriginalWidth()/2*sprite.getScaleX();
				}
				sprite.setVisible(true);
				if(align > this.x+width)	sprite.setVisible(false);
				if(align+sprite.getTexture().getOriginalWidth() < this.x) sprite.setVisible(false);
				i++;
			}
			i = 0;
			for(Text text : texts){
				Point point = text_points.get(i);
				text.setXY(point.x+dx, point.y);
				text.setVisible(true);		
				if(text.getX() > this.x+width)	text.setVisible(false);
				if(text.getX()+text.getTextWidth() < this.x) text.setVisible(false);
				i++;
			}
		}else{
			int i = 0;
			for(ISprite sprite : sprites){
				Point point = points.get(i);
				sprite.setXY(point.x, point.y+dx);
				sprite.setVisible(true);
				if(sprite.getY() > this.y+height) sprite.setVisible(false);
				if(sprite.getY()+sprite.getTexture().getOriginalHeight() < this.y) sprite.setVisible(false);
				i++;
			}			
			i = 0;
			for(Text text : texts){
				Point point = text_points.get(i);
				text.setXY(point.x, point.y+dx);
				text.setVisible(true);
				if(text.getY()-text.getOwnPaintWhite().getTextSize() > this.y+height) text.setVisible(false);
				if(text.getY()+text.getOwnPaintWhite().getTextSize()< this.y) text.setVisible(false);		
				i++;
			}
		}
	}

	/**
	 * Edges are exclusive: a touch exactly on the border counts as outside.
	 */
	public boolean isIn(float x, float y) {
		return this.x<x && x<this.x+width && this.y<y && y<this.y+height;
	}
	
}

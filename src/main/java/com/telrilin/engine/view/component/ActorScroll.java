/*
 * Scrolls a set of actors and text labels inside a fixed rectangular viewport, horizontally or
 * (with isVertical) vertically, optionally in whole pages. Each item's unscrolled home position is
 * kept in a list index-aligned with sprites or texts. moveSprites places every item at its home
 * plus the negated scroll offset and hides items lying wholly outside the viewport. init must run
 * after sprites are added and before any scrolling, since it builds the sprite home list, clips
 * items and measures the scrollable extent. touchDown serves for both the press and the drag that
 * follows and only previews the offset; touchUp commits it.
 */
package com.telrilin.engine.view.component;

import cm.graphics.Point;
import cm.graphics.Text;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.UiHelper2;
import com.telrilin.engine.ui.Actor;
import com.telrilin.engine.ui.Group;
import com.telrilin.engine.ui.IActor;
import com.telrilin.engine.ui.UiProperties;
import com.telrilin.engine.ui.actions.IAction;
import com.telrilin.engine.view.GeneralView;

import java.util.ArrayList;

public class ActorScroll implements IActor {
	private ArrayList<Actor> sprites = new ArrayList<Actor>();
	private ArrayList<Text> texts = new ArrayList<Text>();
	/**
	 * Home positions, index-aligned with sprites and rebuilt only by init, whereas addText fills
	 * text_points at once.
	 */
	private ArrayList<Point> points = new ArrayList<Point>();
	private ArrayList<Point> text_points = new ArrayList<Point>();
	/**
	 * Committed scroll offset along the active axis, clamped to 0..scrollWidth minus the viewport
	 * size; drags only preview it until touchUp stores it.
	 */
	private int curScrollDx = 0;
	private int sensitivity = 5;
	/**
	 * Coordinate of the press along the scroll axis; it holds y when isVertical is set.
	 */
	private int lastTouchDownX = -1;
	private boolean isTouchedDown = false;
	/**
	 * Set once a drag moves the candidate offset by more than sensitivity pixels; until then the
	 * press counts as a tap.
	 */
	private boolean isSensityBroken = false;
	/**
	 * Content extent along the scroll axis, measured from the viewport origin and widened by
	 * overScroll; set by init.
	 */
	private int scrollWidth;
	private int lastMaxLenght = 0;
	public boolean isVertical = false;
	public int overScroll = 0;
	public boolean isPaged = false;
	public boolean isPageScrollLock = false;
	/**
	 * Page width in pixels for paged mode; page N is drawn at offset N * 800.
	 */
	int pageWight = 800;
	public int page = 0;
	int maxPage = 0;

	private int width;
	private int height;
	private int x;
	private int y;

	public ActorScroll(int width, int height, int x, int y) {
		super();
		this.width = width;
		this.height = height;
		this.x = x;
		this.y = y;
	}

	/**
	 * Removes and recycles every sprite and resets scroll and gesture state; texts are only
	 * dropped from the lists, not removed or recycled.
	 */
	public void clear() {
		for (Actor s : sprites) {
			s.remove();
			s.recycle();
		}
		lastTouchDownX = -1;
		isTouchedDown = false;
		isSensityBroken = false;
		sprites.clear();
		texts.clear();
		points.clear();
		text_points.clear();
		curScrollDx = 0;
		scrollWidth = 0;
	}

	public void removeSprite(Actor s) {
		int n = 0;
		for (Actor s1 : sprites) {
			if (s.equals(s1)) {
				// Removing the same index from both lists keeps them aligned; returning at once
				// also stops the for-each over a just-modified list, which would otherwise throw
				// ConcurrentModificationException.
				sprites.remove(n);
				points.remove(n);
				s.remove();
				s.recycle();
				return;
			}
			n++;
		}
	}
	
	/**
	 * Records no home position, so init must run before the next moveSprites or points.get runs
	 * past the end of points.
	 */
	public void addSprite(Actor s) {
		sprites.add(s);
	}

	public void addText(Text t) {
		texts.add(t);
		text_points.add(new Point((int) t.getX(), (int) t.getY()));
	}

	/**
	 * Adopts a sprite's current on-screen position as its new home by adding back the active
	 * offset, then lays everything out again. Example: curScrollDx 100 and the sprite now at x 50
	 * gives home x 150, drawn again at 50.
	 */
	public void updateSpritePosition(Actor sp) {
		int n = 0;
		for (Actor s1 : sprites) {
			if (sp.equals(s1)) {
				sp.setClip(x, y, width, height);
				if (!isVertical) {
					Point point = points.get(n);
					// Paged mode draws from page * pageWight rather than curScrollDx, so that is
					// the offset added back.
					int offset = isPaged ? page * pageWight : curScrollDx;
					point.x = (int) sp.getX() + offset;
					point.y = (int) sp.getY();
					moveSprites(-offset);
				} else {
					Point point = points.get(n);
					point.x = (int) sp.getX();
					point.y = (int) sp.getY() + curScrollDx;
					moveSprites(-curScrollDx);
				}
			}
			n++;
		}
	}

	/**
	 * Scrolls so the sprite's center meets the viewport's center, clamped to the scrollable range.
	 * With curScrollDx at or above 0 the curScrollDx and Math.abs terms cancel, leaving home plus
	 * half size minus viewport center. Example: viewport x 0, width 800, home x 1000, sprite width
	 * 200 gives 1000 + 100 - 400 = 700. An unknown actor leaves dx at 0, which only re-clamps the
	 * current offset.
	 */
	public void centerSprite(Actor activated) {
		if (!isVertical) {
			int n = 0, dx = 0;
			for (Actor sprite : sprites) {
				if (activated.equals(sprite)) {
					dx = points.get(n).x - (x + width / 2) - Math.abs(curScrollDx) + (int) sprite.getWidth() / 2;
					break;
				}
				n++;
			}

			int tmp_scroll = curScrollDx + dx;
			if (tmp_scroll < 0)
				tmp_scroll = 0;
			if (tmp_scroll > (scrollWidth - width))
				tmp_scroll = Math.max(0, (scrollWidth - width));
			curScrollDx = tmp_scroll;

			moveSprites(-curScrollDx);

			// Drops any gesture in progress so a following touchUp does not overwrite the centered
			// offset.
			isTouchedDown = false;
			isSensityBroken = false;
		} else {
			int n = 0, dx = 0;
			for (Actor sprite : sprites) {
				if (activated.equals(sprite)) {
					dx = points.get(n).y - (y + height / 2) - Math.abs(curScrollDx) + (int) sprite.getHeight() / 2;
					break;
				}
				n++;
			}

			int tmp_scroll = curScrollDx + dx;
			if (tmp_scroll < 0)
				tmp_scroll = 0;

			if (tmp_scroll > (scrollWidth - height))
				tmp_scroll = Math.max(0, (scrollWidth - height));
			curScrollDx = tmp_scroll;

			moveSprites(-curScrollDx);

			isTouchedDown = false;
			isSensityBroken = false;
		}
	}

	/**
	 * Reads each actor's current position as its home, so actors must sit at their unscrolled
	 * positions when this runs.
	 */
	public void init() {
		points.clear();
		scrollWidth = 0;
		for (Actor actor : sprites) {
			points.add(new Point((int) actor.getX(), (int) actor.getY()));
			if (!isVertical) {
				scrollWidth = (int) Math.max(actor.getX() + actor.getWidth() - x, scrollWidth);
				// Computed from the sprite extent alone, before overScroll and texts widen it;
				// e.g. extent 2000 with pageWight 800 gives maxPage 2, so pages 0 to 2.
				maxPage = scrollWidth / pageWight;
			} else
				scrollWidth = (int) Math.max(actor.getY() + actor.getHeight() - y, scrollWidth);
			actor.setClip(x, y, width, height);
		}
		// Text extents are compared after overScroll is added, so a text reaching farther replaces
		// that padding rather than adding to it.
		scrollWidth += overScroll;

		for (Text text : texts) {
			// Horizontal extent uses the measured text width; vertical extent uses the paint's
			// text size as the text's height.
			if (!isVertical)
				scrollWidth = (int) Math.max(text.getX() + text.getTextWidth() - x, scrollWidth);
			else
				scrollWidth = (int) Math.max(text.getY() + text.getOwnPaintWhite().getTextSize() - y, scrollWidth);
			text.setClip(x, y, width, height);
		}
		System.out.println("INIT SCROLL " + scrollWidth);
		// Lays content out at offset 0 and refreshes visibility; curScrollDx itself is not changed
		// here.
		moveSprites(0);
	}

	public void clearSprites() {
		sprites.clear();
		points.clear();
	}

	/**
	 * The first call inside the viewport arms the gesture; each later call computes a candidate
	 * offset from the finger's travel since the press. Returns true while a gesture is armed, so a
	 * press outside the viewport returns false.
	 */
	@Override
	public boolean touchDown(float x, float y) {
		System.out.println("ActorScroll.touchDown() " + x + " y " + y);
		if (!isVertical) {
			if (!isTouchedDown) {
				if (isIn(x, y)) {
					lastMaxLenght = 0;
					isTouchedDown = true;
					lastTouchDownX = (int) x;
					isSensityBroken = false;
				}
			} else {
				// Finger travel is subtracted: curScrollDx 100, pressed at 300, now at 250 gives
				// 150, so content follows the finger left. Paged mode skips clamping so a drag
				// past either end still picks a direction.
				int tmp_Scroll = curScrollDx + -((int) x - lastTouchDownX);
				if (!isPaged && tmp_Scroll < 0)
					tmp_Scroll = 0;
				if (!isPaged && tmp_Scroll > (scrollWidth - width))
					tmp_Scroll = Math.max(0, (scrollWidth - width));
				// The move that first exceeds the threshold only sets the flag; content starts
				// following on the next move.
				if (!isSensityBroken) {
					if (Math.abs(Math.abs((curScrollDx)) - Math.abs((tmp_Scroll))) > sensitivity)
						isSensityBroken = true;
				} else {
					// Non-paged drags only preview; curScrollDx stays for touchUp to commit, so
					// every move is measured from the original press.
					if (isPaged) {
						// The lock lets one gesture flip at most one page; touchUp clears it.
						if (!isPageScrollLock) {
							System.out.println("td : " + tmp_Scroll);
							if (tmp_Scroll - curScrollDx > 0)
								nextPage();
							else
								prevPage();
							isPageScrollLock = true;
						}
					} else
						moveSprites(-tmp_Scroll);
				}
			}
		} else {
			if (!isTouchedDown) {
				if (isIn(x, y)) {
					lastMaxLenght = 0;
					isTouchedDown = true;
					lastTouchDownX = (int) y;
					isSensityBroken = false;
				}
			} else {
				int tmp_Scroll = curScrollDx + -((int) y - lastTouchDownX);
				if (tmp_Scroll < 0)
					tmp_Scroll = 0;
				if (tmp_Scroll > (scrollWidth - height))
					tmp_Scroll = Math.max(0, (scrollWidth - height));
				if (!isSensityBroken) {
					if (Math.abs(Math.abs((curScrollDx)) - Math.abs((tmp_Scroll))) > sensitivity)
						isSensityBroken = true;
				} else {
					moveSprites(-tmp_Scroll);
				}
			}
		}
		return isTouchedDown;
	}

	/**
	 * Returns true only when a drag past the sensitivity threshold ends here, letting a caller
	 * tell a scroll from a tap; a tap, or a release with no armed press, returns false.
	 */
	@Override
	public boolean touchUp(float x, float y) {
		System.out.println("ActorScroll.touchUp() " + x + " y " + y);
		// Cleared on every release so the next paged drag can flip a page again.
		isPageScrollLock = false;
		if (!isVertical) {
			if (isTouchedDown) {
				if (isSensityBroken) {
					// Recomputed from the release position and, unlike touchDown, clamped even in
					// paged mode.
					int tmp_Scroll = curScrollDx + -((int) x - lastTouchDownX);
					if (tmp_Scroll < 0)
						tmp_Scroll = 0;
					if (tmp_Scroll > (scrollWidth - width))
						tmp_Scroll = Math.max(0, (scrollWidth - width));
					// In paged mode the stored offset becomes half a page, while the display stays
					// at page * pageWight.
					if (!isPaged) {
						curScrollDx = tmp_Scroll;
						moveSprites(-curScrollDx);
					} else
						curScrollDx = pageWight / 2;
					isTouchedDown = false;
					isSensityBroken = false;
					return true;
				} else {
					isTouchedDown = false;
					isSensityBroken = false;
				}
			} else {
				isTouchedDown = false;
				isSensityBroken = false;
			}
		} else {
			if (isTouchedDown) {
				if (isSensityBroken) {
					int tmp_Scroll = curScrollDx + -((int) y - lastTouchDownX);
					if (tmp_Scroll < 0)
						tmp_Scroll = 0;
					if (tmp_Scroll > (scrollWidth - height))
						tmp_Scroll = Math.max(0, (scrollWidth - height));
					curScrollDx = tmp_Scroll;
					// Vertical mode commits the offset even when paged but moves content only when
					// not paged.
					if (!isPaged)
						moveSprites(-curScrollDx);
					isTouchedDown = false;
					isSensityBroken = false;
					return true;
				} else {
					isTouchedDown = false;
					isSensityBroken = false;
				}
			} else {
				isTouchedDown = false;
				isSensityBroken = false;
			}
		}
		return false;
	}

	/**
	 * Clamps to the maxPage set by init; setPage then repeats the same move. Example: page 2 with
	 * pageWight 800 draws at offset -1600.
	 */
	public void nextPage() {
		page++;
		if (page > maxPage)
			page = maxPage;
		moveSprites(-page * pageWight);
		this.setPage(page);
	}

	/**
	 * Clamps at page 0; setPage does the move.
	 */
	public void prevPage() {
		page--;
		if (page < 0)
			page = 0;
		this.setPage(page);
	}

	/**
	 * Takes the page as given, with no clamping to 0..maxPage.
	 */
	public void setPage(int page) {
		this.page = page;
		System.out.println("Set page " + this.page);
		moveSprites(-this.page * pageWight);
	}

	/**
	 * dx is the negated scroll offset. Each item goes to its home plus dx on the scroll axis and
	 * its home on the other, and is shown only if it overlaps the viewport along that axis; e.g.
	 * with viewport x 0 and width 800, a sprite at 850, or one 100 wide at -120, is hidden.
	 */
	private void moveSprites(int dx) {
		if (!isVertical) {
			for (int i = 0; i < sprites.size(); i++) {
				Actor s = sprites.get(i);
				Point point = points.get(i);
				s.setX(point.x + dx);
				s.setY(point.y);
				float x = s.getX();

				s.setVisible(true);
				if (x > this.x + width)
					s.setVisible(false);
				if (x + s.getWidth() < this.x)
					s.setVisible(false);
			}
			for (int i = 0; i < texts.size(); i++) {
				Text text = texts.get(i);
				Point point = text_points.get(i);
				text.setXY(point.x + dx, point.y);
				text.setVisible(true);

				if (text.getX() > this.x + width)
					text.setVisible(false);
				// The left-edge test uses the paint's text size as the text's width.
				if (text.getX() + text.getOwnPaintWhite().getTextSize() < this.x)
					text.setVisible(false);
			}
		} else {
			for (int i = 0; i < sprites.size(); i++) {
				Actor s = sprites.get(i);
				Point point = points.get(i);
				s.setX(point.x);
				s.setY(point.y + dx);

				s.setVisible(true);
				if (s.getY() > y + height)
					s.setVisible(false);
				if (s.getY() + s.getHeight() < y)
					s.setVisible(false);
			}
			for (int i = 0; i < texts.size(); i++) {
				Text text = texts.get(i);
				Point point = text_points.get(i);
				text.setXY(point.x, point.y + dx);
				text.setVisible(true);

				// Vertical text tests pad y by the text size in both directions.
				if (text.getY() - text.getOwnPaintWhite().getTextSize() > y + height)
					text.setVisible(false);
				if (text.getY() + text.getOwnPaintWhite().getTextSize() < y)
					text.setVisible(false);
			}
		}
	}

	/**
	 * Strict comparisons, so points exactly on an edge count as outside.
	 */
	public boolean isIn(float x, float y) {
		return this.x < x && x < this.x + width && this.y < y && y < this.y + height;
	}

	public void setSensitivity(int sensitivity) {
		this.sensitivity = sensitivity;
	}

	@Override
	public float getX() {
		return this.x;
	}

	@Override
	public float getY() {
		return this.y;
	}

	@Override
	public float height() {
		return this.height;
	}

	@Override
	public float width() {
		return this.width;
	}

	/**
	 * Moving or resizing the viewport affects bounds and visibility tests at once, but clip
	 * rectangles are reapplied only by init or updateSpritePosition.
	 */
	@Override
	public void setX(float x) {
		this.x = (int) x;
	}

	@Override
	public void setY(float y) {
		this.y = (int) y;
	}

	private int layer;
	private Group parent;

	@Override
	public Group getParent() {
		return parent;
	}

	@Override
	public void setParent(Group parent) {
		this.parent = parent;
	}

	/**
	 * Disposes children through UiHelper2 and empties sprites and texts; points and text_points
	 * are left as they are.
	 */
	@Override
	public void dispose() {
		UiHelper2.dispose(sprites);
		UiHelper2.dispose(texts);
		sprites.clear();
		texts.clear();
		parent = null;
		props = null;
	}

	@Override
	public int getLayer() {
		return layer;
	}

	private boolean updatedLayer;

	@Override
	public boolean updatedLayer() {
		return updatedLayer;
	}

	@Override
	public void updateLayer() {
		updatedLayer = false;
	}

	public void setUpdatedLayer(boolean updatedLayer) {
		this.updatedLayer = updatedLayer;
	}

	/**
	 * updatedLayer latches: once a call changes the layer it stays true until updateLayer clears
	 * it, even if a later call restores the old value.
	 */
	@Override
	public void setLayer(int layer) {
		if (!updatedLayer) {
			updatedLayer = this.layer != layer;
		}
		this.layer = layer;
	}

	private String name;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	private UiProperties props;

	@Override
	public void setProps(UiProperties props) {
		this.props = props;
	}

	@Override
	public UiProperties getProps() {
		return props;
	}

	@Override
	public void setWidth(float value) {
		this.width = (int) value;
	}

	@Override
	public void setHeight(float value) {
		this.height = (int) value;
	}

	/**
	 * Drawing, clipping and visibility belong to the child actors and texts; the scroll's own
	 * versions of these IActor calls do nothing, and isVisible and getColor report false and 0.
	 */
	@Override
	public void remove() {

	}

	@Override
	public void setTouchable(Touchable touchable) {
	}

	@Override
	public void recycle() {
	}

	@Override
	public void addListener(OnClickListener listener) {
	}

	@Override
	public void addTouchDownClick(OnClickListener listener) {
	}

	@Override
	public void setAngle(int angle) {
	}

	@Override
	public void draw() {
	}

	@Override
	public void update(long dt) {
	}

	@Override
	public void setParentView(GeneralView gv) {
	}

	@Override
	public void setVisible(boolean b) {
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public void setClip(float x, float y, float width, float height) {
	}

	@Override
	public void addAction(IAction v) {
	}

	@Override
	public void setColor(int color) {
	}

	@Override
	public int getColor() {
		return 0;
	}

	public void calculateVisibility() {
	}
}

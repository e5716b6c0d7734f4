package com.badlogic.gdx.scenes.scene2d;

import cm.common.util.CalcUtils;
import cm.common.util.array.ArrayUtils;
import cm.common.util.lang.StringBuildHelper;

import com.telrilin.engine.ui.Group2;
import com.telrilin.engine.ui.IActor;

import java.util.ArrayList;
import java.util.List;

/**
 * Static layout helpers that position and measure IActor items in place by calling their
 * setX/setY. Widths and heights are read from each item at call time.
 */
public class CreateHelper2 {
	/** shared virtual parent instance */
	public static final IActor virtualParent = new VirtualParent();

	/** align item p to center x */
	public static float alignCenterW(float x, float y, float padding, float itemsWidth, IActor... items) {
		// Starts the row at x + (itemsWidth - rowWidth) / 2. For example, itemsWidth 100 and row
		// width 60 start it at x + 20. A negative itemsWidth makes the row start exactly at x.
		// Each item is then centred vertically on y.
		float width = width(padding, items);
		offsetX(x + ((itemsWidth < 0 ? width : itemsWidth) - width) / 2, padding, items);
		alignCenterY(y, items);
		return width;
	}

	@SuppressWarnings("all")
	public static String debugSize(IActor actor) {
		return StringBuildHelper.get().asString2("x", actor.getX(), "y", actor.getY(), "w", actor.width(), "h", actor.height());
	}

	/** align item p to center x (int version) */
	public static int alignCenterW(int x, int y, int padding, int itemsWidth, int unusedStartIndex, int unusedLength, IActor... items) {
		// Unlike the float version, the centring offset uses integer division, so an odd remainder
		// is dropped.
		int width = width(padding, unusedStartIndex, unusedLength, items);
		offsetX(x + ((itemsWidth < 0 ? width : itemsWidth) - width) / 2, padding, items);
		alignCenterY(y, items);
		return width;
	}

	/** align item p to center x (with lines) */
	public static int alignCenterW(float x, float y, float padding, float lineHeight, float itemWidth, int maxColumns, IActor... items) {
		int maxWidth = 0;
		// Splits items into rows of at most maxColumns. Row i is placed at y - lineHeight * (i +
		// 1), so the first row already sits one lineHeight from y. maxColumns must be positive, or
		// qtty never drops and the loop does not end.
		for (int i = 0, startIndex = 0, qtty = items.length; qtty >= 0; i++) {
			// Returns the widest row, truncated to int.
			maxWidth = (int) Math.max(maxWidth, alignCenterW(x, y - lineHeight * (i + 1), padding, itemWidth, ArrayUtils.subArray(items, startIndex, qtty >= maxColumns ? maxColumns : qtty)));
			startIndex += maxColumns;
			qtty -= maxColumns;
		}
		return maxWidth;
	}

	/** align item p to center x (list version) */
	public static float alignCenterW(float x, float y, float padding, float itemsWidth, List<IActor> items) {
		float width = width(padding, items);
		offsetX(x + ((itemsWidth < 0 ? width : itemsWidth) - width) / 2, padding, items);
		alignCenterY(y, items);
		return width;
	}

	/** @return return the X ordinar for the row, witch will placed in the center */
	public static float getStartX(float x, float y, float padding, float itemsWidth, List<IActor> items) {
		float width = width(padding, items);
		return x + ((itemsWidth < 0 ? width : itemsWidth) - width) / 2;
	}

	/** align all item p to center axe y; offset items outside Y ordinateand place them at the center the X */
	public static <T extends IActor> int alignCenterH(int x, int y, int padding, int itemsHeight, List<T> items) {
		int height = height(padding, items);
		offsetY(y + ((itemsHeight < 0 ? height : itemsHeight) - height) / 2, padding, items);
		alignCenterX(x, items);
		return height;
	}

	/** align all item p to center axe y; offset items outside Y ordinateand place them at the center the X */
	public static int alignCenterH(float x, float y, float padding, float itemsHeight, IActor... items) {
		return alignCenterH((int) x, (int) y, (int) padding, (int) itemsHeight, items);
	}

	/** align all item p to center axe y; offset items outside Y ordinateand place them at the center the X */
	public static int alignCenterH(int x, int y, int padding, int itemsHeight, IActor... items) {
		int height = height(padding, items);
		offsetY(y + ((itemsHeight < 0 ? height : itemsHeight) - height) / 2, padding, items);
		alignCenterX(x, items);
		return height;
	}

	/** left edge item list alignment to axis X, alignment center on the Y axis */
	public static int alignLeftH(int x, int y, int padding, int itemsHeight, List<IActor> items) {
		int height = height(padding, items);
		itemsHeight = itemsHeight < 0 ? height : itemsHeight;
		// The 0 passed for y here is overwritten by offsetY on the next line, so only x matters.
		setPosAbs(x, 0, items);
		// offsetY stacks items toward larger y, each one height + padding after the previous.
		offsetY(y + (itemsHeight - height) / 2, padding, items);
		return height;
	}

	/** left edge item list alignment to axis X, alignment center on the Y axis */
	public static int alignLeftH(int x, int y, int padding, int itemsHeight, IActor... items) {
		int height = height(padding, items);
		itemsHeight = itemsHeight < 0 ? height : itemsHeight;
		setPosAbs(x, 0, items);
		offsetY(y + (itemsHeight - height) / 2, padding, items);
		return height;
	}

	/** right edge item list alignment to axis X, alignment center on the Y axis */
	public static int alignRightH(int x, int y, int padding, int itemsHeight, IActor... items) {
		int height = height(padding, items);
		offsetY(y + ((itemsHeight < 0 ? height : itemsHeight) - height) / 2, padding, items);
		alignRigthX(x, items);
		return height;
	}

	/** lays items out in a row starting at x, placing them at y */
	public static float alignLeftW(float x, float y, float padding, IActor... items) {
		float width = width(padding, items);
		// setPosAbs fixes y for every item; the x it sets is then overwritten by offsetX.
		setPosAbs(x, y, items);
		offsetX(x, padding, items);
		return width;
	}

	/** lays items out in a row ending at x, placing them at y */
	public static float alignRightW(float x, float y, float padding, IActor... items) {
		float width = width(padding, items);
		setPosAbs(x, y, items);
		// Starting at x - rowWidth makes the last item's right edge land exactly on x.
		offsetX(x - width, padding, items);
		return width;
	}

	private static void setPosAbs(float x, float y, List<IActor> items) {
		for (IActor item : items) {
			setPosAbs(x, y, item);
		}
	}

	private static void setPosAbs(float x, float y, IActor... items) {
		for (IActor item : items) {
			setPosAbs(x, y, item);
		}
	}

	private static void setPosAbs(float x, float y, IActor item) {
		item.setX(x);
		item.setY(y);
	}

	/** center the position of the master item */
	public static void alignCenter(IActor master, IActor item) {
		// The master's centre is truncated to int before centring, so a fractional centre moves
		// the item by up to one unit.
		alignCenterY((int) (master.getY() + master.height() / 2f), item);
		alignCenterX((int) (master.getX() + master.width() / 2f), item);
	}

	/** center the position of the master item */
	public static void alignCenter(IActor master, IActor... items) {
		alignCenterY((int) (master.getY() + master.height() / 2f), items);
		alignCenterX((int) (master.getX() + master.width() / 2f), items);
	}

	/** center the positions that Y axis to match the master item for given items */
	public static void alignCenterY(IActor master, IActor... items) {
		alignCenterY((int) (master.getY() + master.height() / 2f), items);
	}

	/** center the positions that Y axis to match the master item for given items + offset */
	public static void alignCenterY(IActor master, int offset, IActor... items) {
		alignCenterY((int) (master.getY() + master.height() / 2f), items);
		// The offset is applied after centring, as a shift relative to the centred position.
		offsetY(offset, items);
	}

	/** center the position to the Y ordinate (relatively top left corner) */
	public static void alignCenterY(float y, IActor item) {
		item.setY(y - item.height() / 2);
	}

	/** center the position that Y ordinate (relatively top left corner) */
	public static void alignCenterY(float y, IActor... items) {
		for (IActor item : items) {
			item.setY(y - item.height() / 2);
		}
	}

	/** center position that Y ordinate (relatively top left corner) */
	public static void alignCenterY(float y, List<IActor> items) {
		for (IActor item : items) {
			item.setY(y - item.height() / 2);
		}
	}

	/**  center position that X ordinate (relatively top left corner) */
	public static void alignCenterX(int x, IActor item) {
		item.setX(x - item.width() / 2);
	}

	/** center position that X ordinate (relatively top left corner) */
	public static void alignCenterX(int x, IActor... items) {
		for (IActor item : items) {
			item.setX(x - item.width() / 2);
		}
	}

	/** align item outside right abscise x alignment. */
	public static void alignRigthX(int x, IActor... items) {
		for (IActor item : items) {
			item.setX(x - item.width());
		}
	}

	/**  центрирует позиции по оси X (относительно левого верхнего угла)*/
	public static <T extends IActor> void alignCenterX(int x, List<T> items) {
		for (T item : items) {
			item.setX(x - item.width() / 2);
		}
	}

	/**
	 * Sums the widths plus one padding between neighbours. For widths 10 and 20 with padding 5
	 * this gives 35. An empty array gives -padding.
	 */
	public static float width(float padding, IActor... items) {
		float value = 0;
		for (IActor item : items) {
			value += item.width() + padding;
		}
		return value - padding;
	}

	/**
	 * Позволяет расчитать ширину по элементам
	 */
	public static int width(int padding, int unusedStartIndex, int unusedLength, IActor... items) {
		int value = 0;
		for (int i = 0, size = items.length; i < size; i++) {
			IActor item = items[i];
			value += item.width() + padding;
		}
		return value - padding;
	}


	/** return sum the width of the actor */
	public static float width(List<? extends IActor> items) {
		return width(0F, items);
	}

	/** return sum the width of the actor */
	public static float width(float padding, List<? extends IActor> items) {
		float value = 0;
		for (IActor item : items) {
			value += item.width() + padding;
		}
		return value - padding;
	}

	/** return the maximum width of all elements */
	public static int maxWidth(IActor... items) {
		return maxWidth(0, items);
	}

	/**
	 * startIndex is the starting value of the running maximum, so the result is never below it.
	 */
	public static int maxWidth(int startIndex, IActor... items) {
		for (int i = 0, size = items.length; i < size; i++) {
			startIndex = (int) CalcUtils.max(startIndex, items[i].width());
		}
		return startIndex;
	}

	/** @return maximum height for elements */
	public static int maxHeight(IActor... items) {
		int h = 0;
		for (int i = 0, size = items.length; i < size; i++) {
			h = (int) CalcUtils.max(h, items[i].height());
		}
		return h;
	}

	/**
	 * fromIndex + count must not exceed items.length. The result is at least 0.
	 */
	public static int maxHeight(int fromIndex, int count, IActor... items) {
		int h = 0;
		int endIndex = fromIndex + count;
		for (int i = fromIndex; i < endIndex; i++) {
			h = (int) CalcUtils.max(h, items[i].height());
		}
		return h;
	}

	/** return the width of the actor */
	public static float width(IActor... items) {
		return width(0F, items);
	}

	/** return the height of the actor */
	public static int height(IActor... items) {
		return height(0, items);
	}

	/** return the sum the height of the actor */
	public static int height(int padding, IActor... items) {
		int value = 0;
		for (int i = 0, size = items.length; i < size; i++) {
			IActor item = items[i];
			value += item.height() + padding;
		}
		return value - padding;
	}

	/** return the sum the height of the actor */
	public static <T extends IActor> int height(int padding, List<T> items) {
		int value = 0;
		for (IActor item : items) {
			value += item.height() + padding;
		}
		return value - padding;
	}

	/** offset positions for the X the total width of the item */
	public static void offsetX(float x, float padding, IActor... items) {
		for (IActor item : items) {
			item.setX(x);
			x += item.width() + padding;
		}
	}

	/**  offset positions for the X the total width of the item */
	public static void offsetX(float x, float padding, List<IActor> items) {
		for (IActor item : items) {
			item.setX(x);
			x += item.width() + padding;
		}
	}

	/**  shift the positions of the items along X and Y */
	public static void offsetXY(int x, int y, IActor... items) {
		offsetX(x, items);
		offsetY(y, items);
	}

	/**  shift the positions of the items along X */
	public static void offsetX(float padding, IActor... items) {
		for (IActor item : items) {
			item.setX(item.getX() + padding);
		}
	}

	/**  shift the positions of the items along X */
	public static void offsetX(float padding, List<IActor> items) {
		for (IActor item : items) {
			item.setX(item.getX() + padding);
		}
	}

	/** shift the positions of the items along Y */
	public static void offsetY(float padding, IActor... items) {
		for (IActor item : items) {
			item.setY(item.getY() + padding);
		}
	}

	/** offset positions for the Y the total height of the item */
	public static void offsetY(int y, int padding, IActor... items) {
		for (IActor item : items) {
			item.setY(y);
			y += item.height() + padding;
		}
	}

	public static <T extends IActor> void offsetY(int y, int padding, List<T> items) {
		for (IActor item : items) {
			item.setY(y);
			y += item.height() + padding;
		}
	}

	/** Copy the values of the actor sizes */
	public static void copyDimension(IActor in, IActor from) {
		setSizeAbs(in, from.width(), from.height());
	}

	private static void setSizeAbs(IActor in, float width, float height) {
		in.setWidth(width);
		in.setHeight(height);
	}

	/**
	 * Align actor the target actor and the offset them
	 * @param offsetX offset along the X
	 * @param offsetY offset along the Y
	 * @param in actor, which we will set the value
	 * @param to the actor, to which we are aligning
	 * @param align align
	 */
	public static IActor alignByTarget(float offsetX, float offsetY, IActor in, IActor to, CreateHelper.Align align) {
		alignByTarget(in, to, align);
		// The offset is added after alignment, so it shifts away from the aligned position.
		offsetAbs(in, offsetX, offsetY);
		return in;
	}

	private static void offsetAbs(IActor in, float offsetX, float offsetY) {
		in.setX(in.getX() + offsetX);
		in.setY(in.getY() + offsetY);
	}

	/**
	 * Align actor the target actor and the offset them
	 * @param in actor, which we will set the value
	 * @param to the actor, to which we are aligning
	 * @param align align
	 * @param offsetX offset along the X
	 * @param offsetY offset along the Y
	 */
	public static IActor alignByTarget(IActor in, IActor to, CreateHelper.Align align, float offsetX, float offsetY) {
		alignByTarget(in, to, align);
		offsetAbs(in, offsetX, offsetY);
		return in;
	}

	/** @return actor the in parent stage to abscissa x and ordinate y and wrap the size actor */
	public static IActor alignByPoint(IActor in, float x, float y, CreateHelper.Align align) {
		float height = in.height();
		float width = in.width();
		// Negative sizes are taken as their absolute value, so a flipped size still aligns by its
		// extent.
		height = height < 0 ? -height : height;
		width = width < 0 ? -width : width;
		// The point is treated as a zero-size target, so for example CENTER centres the actor on
		// (x, y).
		align(align, in, height, width, x, y, 0, 0);
		return in;
	}

	/** convert the x coodinatu of the point to the global coordinate system */
	public static float toLocalX(IActor inActor, float x) {
		// Adds the x of every ancestor group up to the root. The actor's own x is not included.
		com.telrilin.engine.ui.Group parent = inActor.getParent();
		while (parent != null) {
			x = x + parent.getX();
			parent = parent.getParent();
		}
		return x;
	}

	/** convert the y coodinatu of the point to the global coordinate system */
	public static float toLocalY(IActor inActor, float y) {
		// Adds the y of every ancestor group up to the root. The actor's own y is not included.
		com.telrilin.engine.ui.Group parent = inActor.getParent();
		while (parent != null) {
			y = y + parent.getY();
			parent = parent.getParent();
		}
		return y;
	}

	/**
	 * Align actor to the target actor in the point
	 *
	 * @param in actor, which we will set the value
	 * @param to the actor, to which we are aligning
	 * @param align align
	 */
	public static IActor alignByTarget(IActor in, IActor to, CreateHelper.Align align) {
		float height = in.height();
		float width = in.width();
		width = width < 0 ? -width : width;
		height = height < 0 ? -height : height;
		float targetWidth = to.width();
		float targetHeight = to.height();
		targetWidth = targetWidth < 0 ? -targetWidth : targetWidth;
		targetHeight = targetHeight < 0 ? -targetHeight : targetHeight;

		align(align, in, height, width, to.getX(), to.getY(), targetWidth, targetHeight);
		return in;
	}

	/** align actor */
	private static void align(CreateHelper.Align align, IActor in, float height, float width, float x, float y, float targetWidth, float targetHeight) {
		// Places `in` relative to a target box at (x, y) sized targetWidth by targetHeight.
		// OUTSIDE_* cases put `in` just beyond an edge of the box. BORDER_* and CORNER_* cases
		// centre `in` on an edge or a corner. NULL and any unlisted value leave the position
		// unchanged.
		switch (align) {
			case CENTER:
				in.setY(y + targetHeight / 2 - height / 2);
				in.setX(x + targetWidth / 2 - width / 2);
				break;
			case CENTER_TOP:
				in.setX(x + targetWidth / 2 - width / 2);
				in.setY(y);
				break;
			case CENTER_BOTTOM:
				in.setX(x + targetWidth / 2 - width / 2);
				in.setY(y + targetHeight - height);
				break;
			case CENTER_RIGHT:
				in.setY(y + targetHeight / 2 - height / 2);
				in.setX(x + targetWidth - width);
				break;
			case BOTTOM_RIGHT:
				in.setY(y + targetHeight - height);
				in.setX(x + targetWidth - width);
				break;
			case BOTTOM_LEFT:
				in.setY(y + targetHeight - height);
				in.setX(x);
				break;
			case CENTER_LEFT:
				in.setY((int) (y + targetHeight / 2) - height / 2);
				in.setX(x);
				break;
			case TOP_RIGHT:
				in.setX(x + targetWidth - width);
				in.setY(y);
				break;
			case TOP_LEFT:
				in.setX(x);
				in.setY(y);
				break;
			case OUTSIDE_CENTER_RIGHT:
				in.setY(y + targetHeight / 2 - height / 2);
				in.setX(x + targetWidth);
				break;
			case OUTSIDE_RIGHT_TOP:
				in.setY(y);
				in.setX(x + targetWidth);
				break;
			case OUTSIDE_RIGHT_BOTTOM:
				in.setY(y + targetHeight - height);
				in.setX(x + targetWidth);
				break;
			case OUTSIDE_LEFT_BOTTOM:
				in.setY(y + targetHeight - height);
				in.setX(x - width);
				break;
			case OUTSIDE_LEFT_TOP:
				in.setY(y);
				in.setX(x - width);
				break;
			case OUTSIDE_CENTER_LEFT:
				in.setY(y + targetHeight / 2 - height / 2);
				in.setX(x - width);
				break;
			case OUTSIDE_CENTER_BOTTOM:
				in.setY(y + targetHeight);
				in.setX(x + targetWidth / 2 - width / 2);
				break;
			case OUTSIDE_CENTER_TOP:
				in.setY(y - height);
				in.setX(x + targetWidth / 2 - width / 2);
				break;
			case OUTSIDE_BOTTOM_RIGHT:
				in.setY(y - height);
				in.setX(x);
				break;
			case OUTSIDE_BOTTOM_LEFT:
				in.setY(y - height);
				in.setX(x + targetWidth - width);
				break;
			case OUTSIDE_TOP_RIGHT:
				in.setY(y + targetHeight);
				in.setX(x);
				break;
			case OUTSIDE_TOP_LEFT:
				in.setY(y + targetHeight);
				in.setX(x + targetWidth - width);
				break;

			case BORDER_CENTER_BOTTOM:
				in.setY(y + targetHeight - height / 2);
				in.setX(x + targetWidth / 2 - width / 2);
				break;
			case BORDER_CENTER_TOP:
				in.setY(y - height / 2);
				in.setX(x + targetWidth / 2 - width / 2);
				break;
			case BORDER_CENTER_LEFT:
				in.setY(y + targetHeight / 2 - height / 2);
				in.setX(x - width / 2);
				break;
			case BORDER_CENTER_RIGHT:
				in.setY(y + targetHeight / 2 - height / 2);
				in.setX(x + targetWidth - width / 2);
				break;
			case BORDER_TOP_RIGHT:
				in.setY(y + targetHeight - height / 2);
				in.setX(x + targetWidth - width);
				break;
			case BORDER_TOP_LEFT:
				in.setY(y + targetHeight - height / 2);
				in.setX(x);
				break;
			case CORNER_TOP_RIGHT:
				in.setX(x + targetWidth - width / 2);
				in.setY(y + targetHeight - height / 2);
				break;
			case NULL:
			default:
				break;
		}
	}

	public static void centerOrigin(IActor... items) {
		for (IActor item : items) {
			centerOrigin(item);
		}
	}
	public static void centerOrigin(IActor item) {
	}

	/** appends items created pages, and shifting for the width of each newly created item, depending on the width of the wrapper and space separator */
	public static Group2[] createPages(float width, float height, int colsQtty, int rowsQtty, int padY, int padX, IActor... items) {
		int qtty = items.length;
		ArrayList<Group2> pages = new ArrayList<Group2>();
		int maxHeight = maxHeight(items);
		// padX is the vertical gap between rows here, while padY is passed on as the horizontal
		// padding inside a row.
		int lineHeight = maxHeight + padX;
		int pageHeight = lineHeight * rowsQtty - padX;

		// Example: height 100, rowsQtty 2, maxHeight 20, padX 10 give lineHeight 30 and pageHeight
		// 50. startY is then 25 + 10 + 50 - 20 + 10 = 75, and the rows are centred at y 75 and 45.
		int startY = (int) ((height - pageHeight) / 2f) + maxHeight / 2 + pageHeight - maxHeight + padX;
		Group2 page = null;
		int y = startY;
		int line = -1;
		int startIndex = 0;
		while (qtty > 0) {
			// A new page of the given size is started every rowsQtty rows. If rowsQtty is 0 or
			// less, every row gets its own page.
			if (line <= 0) {
				page = new Group2();
				setSizeAbs(page, width, height);

				pages.add(page);
				y = startY;
				line = rowsQtty;
			}
			// colsQtty must be positive or qtty never reaches 0. With no items the loop is skipped
			// and an empty array is returned.
			IActor[] subArray = ArrayUtils.subArray(IActor.class, items, startIndex, qtty >= colsQtty ? colsQtty : qtty);
			startIndex += colsQtty;
			qtty -= colsQtty;
			// Each row is centred horizontally across the full page width.
			alignCenterW(0F, y, padY, width, subArray);
			line--;
			y -= lineHeight;
			UiHelper2.addActor(page, subArray);
		}
		return pages.toArray(new Group2[pages.size()]);
	}

	public static void setVisible(boolean visible, IActor... actors) {
		// A null array and null entries are skipped.
		if (actors != null) {
			for (IActor ia : actors) {
				if (ia != null) {
					ia.setVisible(visible);
				}
			}
		}
	}
}

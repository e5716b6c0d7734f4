/*
 * Lays out a grid of text-bearing cells held as strips in array, with the strips placed side by
 * side at increasing x and each strip's cells stacked by CreateHelper. Subclasses build array in
 * createArray, setArraySize rebuilds the cells, and setCellSize recomputes every cell size, strip
 * position and the group's own size, which is why the custom width and height setters re-run it.
 * The text and colour accessors address a cell by strip y and by position x counted from the end
 * of that strip.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import cm.common.gdx.ColorHelper;
import cm.common.gdx.creation.TextSetter;
import cm.common.util.array.ArrayUtils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.CGroup;
import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.UiHelper;

public class AbstractCellArray<T extends CGroup & TextSetter> extends CGroup {

	protected T[][] array;

	private int cellSizeW;

	private int cellSizeH;

	private int[] customHeigth;

	private int[] customWidth;

	/**
	 * Hook that is empty here and is meant to build array for the given counts; while array stays
	 * null, setArraySize and setCellSize skip their layout work.
	 */
	protected void createArray(int cx, int cy) {
	}

	public void setCustomCellHeight(int... customHeigth) {
		// customHeigth is indexed by position within a strip and applies the same way to every
		// strip.
		this.customHeigth = customHeigth;
		setCellSize(cellSizeW, cellSizeH);
	}

	public void setCustomCellWidth(int... customWidth) {
		// customWidth is indexed by strip, so each strip gets one width.
		this.customWidth = customWidth;
		setCellSize(cellSizeW, cellSizeH);
	}

	public void setCellSize(int w, int h) {
		cellSizeW = w;
		cellSizeH = h;
		if (array != null) {
			int l = array.length;
			int x = 0;
			for (int i = 0; i < l; i++) {
				int cw;
				// An override applies only when its index exists and it is non-negative:
				// customWidth {40,-1} with cellSizeW 30 gives strip widths 40, 30, 30.
				if (ArrayUtils.isValidIndex(customWidth, i))
					cw = customWidth[i];
				else
					cw = cellSizeW;
				if (cw < 0)
					cw = cellSizeW;
				for (int j = 0; j < array[i].length; j++) {
					int ch;
					if (ArrayUtils.isValidIndex(customHeigth, j))
						ch = customHeigth[j];
					else
						ch = cellSizeH;
					if (ch < 0)
						ch = cellSizeH;
					array[i][j].setSize(cw, ch);
				}
				// Centres the strip at cw/2+x, then x advances by cw so strips sit edge to edge:
				// widths 40 and 30 give centres 20 and 55.
				CreateHelper.alignCenterH(cw / 2 + x, 0, 0, -1, array[i]);
				x += cw;
			}
			// Group width sums the first cell of each strip and height sums strip 0's cells, so
			// array needs at least one strip with at least one cell.
			int w2 = array.length;
			int cx = 0;
			for (int i = 0; i < w2; i++) {
				cx += array[i][0].getWidth();
			}
			int cy = array[0].length;
			int hy = 0;
			for (int i = 0; i < cy; i++) {
				hy += array[0][i].getHeight();
			}
			UiHelper.setSize(this, cx, hy);
		}
	}

	public void setArraySize(float cx, float cy) {
		clear();
		createArray((int) cx, (int) cy);
		// Freshly created cells get random colours.
		if (array != null) {
			for (T[] strip : array) {
				randomColors(strip);
			}
		}
		setCellSize(cellSizeW, cellSizeH);
	}

	public void setColor(int c, int c2) {
		// bool flips on every cell, so a strip ends on its starting value when its length is even
		// and is flipped once more; neighbouring strips then start opposite, e.g. length 2 gives
		// c,c2 then c2,c.
		boolean bool = true;
		for (int y = 0; y < array.length; y++) {
			for (CGroup actor : array[y]) {
				actor.setColor(bool ? c : c2);
				if (bool) {
					bool = false;
				} else {
					bool = true;
				}
			}
			if (array[y].length % 2 == 0) {
				bool = !bool;
			}
		}
	}

	public final void setMultiColorRevers(int... c) {
		setMultiColor(ArrayUtils.reverse(c));
	}

	/**
	 * Visits position i across all strips before the next position, cycling through c: with 2
	 * strips of 3 and c {A,B}, array[0][0]=A, array[1][0]=B, array[0][1]=A. c must be non-empty,
	 * and strips are taken to share strip 0's length.
	 */
	public final void setMultiColor(int... c) {
		int index = 0;
		int x = getColumnSize();
		for (int i = 0; i < x; i++) {
			int y = getRowSize();
			for (int j = 0; j < y; j++) {
				array[j][i].setColor(c[index]);
				index = (index + 1) % c.length;
			}
		}
	}

	private void randomColors(T[] array) {
		for (T actor : array) {
			actor.setColor(ColorHelper.getRandomRGBAColor());
		}
	}

	public void setText(int y, Object... str) {
		// Fills strip y from position 0 onward, one value per position.
		int x = 0;
		for (Object element : str) {
			setText(y, x, element);
			x++;
		}
	}

	public void setTextY(int x, Object... str) {
		setTextY(0, x, str);
	}

	public void setTextY(int y, int x, Object... str) {
		// Keeps position x fixed and moves across strips, starting at strip y.
		for (Object element : str) {
			setText(y, x, element);
			y++;
		}
	}

	/**
	 * Position x counts back from the last cell of the strip, so x=0 is array[y][length-1];
	 * getCell and setColor(y, x, c) use the same mapping.
	 */
	public void setText(int y, int x, String str) {
		((TextSetter) array[y][array[y].length - 1 - x]).setText(str);
	}

	public void setText(int y, int x, Object str) {
		setText(y, x, String.valueOf(str));
	}

	public int getColumnSize() {
		return array[0].length;
	}

	public int getRowSize() {
		return array.length;
	}

	public void setColorX(int y, int c) {
		int l = array[y].length;
		for (int i = 0; i < l; i++) {
			ColorHelper.setColor(array[y][i], c);
		}
	}

	public void setColor(int y, int x, int c) {
		array[y][array[y].length - 1 - x].setColor(c);
	}

	public void clearText() {
		for (int y = 0; y < array.length; y++) {
			for (CGroup actor : array[y]) {
				((TextSetter) actor).setText("");
			}
		}
	}

	public void align(int y, int x, int pX, int pY, Actor actor, CreateHelper.Align left) {
		// Places actor against the addressed cell with the given alignment, then shifts it by pX
		// and pY.
		CreateHelper.alignByTarget(actor, getCell(y, x), left);
		UiHelper.offset(actor, pX, pY);
	}

	public T getCell(int y, int x) {
		return array[y][array[y].length - 1 - x];
	}

}

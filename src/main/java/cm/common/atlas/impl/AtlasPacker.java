/*
 * Packs rectangles into one area using a binary tree of free regions, where each placed rectangle
 * splits its leaf into a strip to its right and a strip below it. A pass sorts the rectangles by
 * descending height, then width, and inserts them in that order. Each rectangle that is placed has
 * its x and y written through setX and setY. The size-finding overload starts from the largest
 * width and height, rounded by CalcUtils.nextPowerOfTwo, and doubles one side until a full pass
 * succeeds.
 */
package cm.common.atlas.impl;

import cm.common.util.CalcUtils;
import cm.common.util.array.ArrayUtils;

import java.util.Comparator;
import java.util.List;

public class AtlasPacker {

	/**
	 * Only the area size is returned. Rectangle positions come from the last, successful pass,
	 * because every trial pass overwrites them. On a tie the height doubles, so a failing 64x64
	 * becomes 64x128, and then 128x128.
	 */
	public static AreaRect pack(AreaRect... rects) {
		int maxWidth = 0, maxHeight = 0;
		for (AreaRect r : rects) {
			maxWidth = Math.max(maxWidth, r.getWidth());
			maxHeight = Math.max(maxHeight, r.getHeight());
		}
		maxWidth = CalcUtils.nextPowerOfTwo(maxWidth);
		maxHeight = CalcUtils.nextPowerOfTwo(maxHeight);

		// grow the smaller side until everything fits
		while (!pack(maxWidth, maxHeight, rects)) {
			if (maxWidth < maxHeight) {
				maxWidth <<= 1;
			} else {
				maxHeight <<= 1;
			}
		}
		return new AreaRectModel(maxWidth, maxHeight);
	}

	public static boolean pack(int width, int height, AreaRect... rects) {
		return pack(width, height, null, rects);
	}

	/**
	 * A failed insert does not stop the loop, so later and smaller rectangles are still placed,
	 * but any single failure makes the whole pass return false.
	 */
	private static boolean pack(int width, int height, List<AreaRect> acceptedRects, AreaRect... rects) {
		boolean result = true;
		Node root = new Node(width, height);
		AreaRect[] sortedRects = ArrayUtils.copy(AreaRect.class, rects);
		ArrayUtils.bubbleSort(sortedRects, compare);
		for (AreaRect rect : sortedRects) {
			result &= insert(root, rect, acceptedRects);
		}
		return result;
	}

	private static boolean insert(Node node, AreaRect rect, List<AreaRect> acceptedRects) {
		// Only leaves hold free space. Filling a leaf gives it two children, so that leaf is never
		// filled again.
		if ((node.child1 == null) && (node.child2 == null)) {
			if ((node.areaRect.getWidth() >= rect.getWidth()) && (node.areaRect.getHeight() >= rect.getHeight())) {
				node.insertImage(rect);
				if (acceptedRects != null) {
					acceptedRects.add(rect);
				}
				return true;
			} else {
				return false;
			}
		} else {
			if (insert(node.child1, rect, acceptedRects)) {
				return true;
			} else if (insert(node.child2, rect, acceptedRects)) {
				return true;
			} else {
				return false;
			}
		}
	}

	private static class Node {

		public Node child1;
		public Node child2;
		public AreaRectModel areaRect = new AreaRectModel();
		public AreaRect imageRect = null;

		public Node(int width, int height) {
			this.setSize(width, height);
		}

		private void setSize(int width, int height) {
			this.areaRect.setWidth(width);
			this.areaRect.setHeight(height);
		}

		public Node(int x, int y, int width, int height) {
			this.setPos(x, y);
			this.setSize(width, height);
		}

		private void setPos(int x, int y) {
			this.areaRect.setX(x);
			this.areaRect.setY(y);
		}

		/**
		 * child1 is the strip right of the image, as tall as the image, and child2 is the
		 * full-width area below it. For example, a 100x100 area at (0,0) given a 30x20 image
		 * yields child1 70x20 at (30,0) and child2 100x80 at (0,20).
		 */
		public void insertImage(AreaRect imageRect) {
			child1 = new Node(//
					areaRect.getX() + imageRect.getWidth()//
					, areaRect.getY()//
					, areaRect.getWidth() - imageRect.getWidth()//
					, imageRect.getHeight());
			child2 = new Node(//
					areaRect.getX()//
					, areaRect.getY() + imageRect.getHeight()//
					, areaRect.getWidth()//
					, areaRect.getHeight() - imageRect.getHeight());

			this.imageRect = imageRect;
			this.imageRect.setX(areaRect.getX());
			this.imageRect.setY(areaRect.getY());
		}
	}

	private static final Comparator<AreaRect> compare = new Comparator<AreaRect>() {

		public int compare(AreaRect r0, AreaRect r1) {
			// Sorts in descending order of height shifted left by 15 bits plus width, so height
			// decides unless two heights are equal. For example, a rectangle 20 high sorts before
			// one 10 high, whatever their widths.
			return -((r0.getHeight() << 15) + r0.getWidth()) + ((r1.getHeight() << 15) + r1.getWidth());
		}
	};

}

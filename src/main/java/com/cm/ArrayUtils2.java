/*
 * Static helpers over Java arrays, java.util Lists and libGDX Arrays: bounds-checked reads and
 * writes, lookups by identity or by equals(), duplicate detection, in-place reversal, shifting and
 * shuffling, copying and merging into new arrays, and stepping to neighbouring elements. Generic
 * arrays are built through newEmptyArray, so methods that allocate either take a Class for the
 * component type or take it from an element's runtime class. Most lookups come in pairs:
 * "Instance" variants compare with == and "Equals" variants call equals() on the searched value.
 * The isValidIndex and safeGet pair underpins next, prev, cyclicNext, remap and findAndShift,
 * which turn a missed index into null or a default instead of an exception. Callbacks
 * (EachElementAction, CompareDifferent, Callable) filter elements, decide matches and receive
 * removed items; apart from the shared constants and comparators, nothing is kept between calls.
 */
package com.cm;

import cm.common.util.CalcUtils;
import cm.common.util.reflect.ReflectHelper;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.reflect.ArrayReflection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ArrayUtils2 {

	public static final int[] EMPTY_INT_ARRAY = new int[0];
	public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
	public static final float[] EMPTY_FLOAT_ARRAY = new float[0];
	public static final short[] EMPTY_SHORT_ARRAY = new short[0];
	public static final long[] EMPTY_LONG_ARRAY = new long[0];
	public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
	/**
	 * Shared empty list whose set and add overloads throw UnsupportedOperationException, so a
	 * caller cannot put items into the instance that every other user also holds.
	 */
	public static final ArrayList EMPTY_ARRAY_LIST = new ArrayList(0) {
		@Override
		public Object set(int index, Object obj) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean add(Object obj) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void add(int index, Object obj) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean addAll(Collection collection) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean addAll(int index, Collection collection) {
			throw new UnsupportedOperationException();
		}
	};

	/**
	 * Returns 0 only when both arguments are the same reference and otherwise orders by identity
	 * hash; findNotUnique therefore treats two elements as duplicates only when they are one
	 * object.
	 */
	public static Comparator<Object> instanceComparator = new Comparator<Object>() {

		@Override
		public int compare(Object object, Object object2) {
			if (object == object2) return 0;
			return System.identityHashCode(object) < System.identityHashCode(object2) ? -1: 1;
		}

	};
	/**
	 * Single shared instance of the ordinal-based comparator declared at the end of this class.
	 */
	public static final EnumComparator enumComparator = new EnumComparator();

	/**
	 * Each action is run with index 0 and the loop stops at the first action that returns false;
	 * with no actions at all the item counts as accepted.
	 */
	public static <T> boolean isAccepted(T item, EachElementAction<T>... actions) {
		for (EachElementAction<T> action: actions) {
			if (!action.run(item, 0)) return false;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] newEmptyArray(Class<T> clazz, int length) {
		// Every generic array this class builds comes from here through ReflectHelper.createArray,
		// so the runtime component type of the result is clazz.
		return ReflectHelper.createArray(clazz, length);
	}

	/**
	 * A null sequence counts as 0 matches rather than throwing.
	 */
	public static int count(CharSequence cs, char c) {
		if (cs == null) return 0;
		int n = 0;
		for (int i = 0, m = cs.length(); i < m; i++) {
			if (cs.charAt(i) == c) n++;
		}
		return n;
	}

	/**
	 * Counts true flags; createByFilter uses this count to size its result before copying.
	 */
	public static int count(boolean[] values) {
		int n = 0;
		for (int i = 0, m = values.length; i < m; i++) {
			if (values[i]) n++;
		}
		return n;
	}

	/**
	 * Varargs form used for five or more values; an empty list of values gives false. Calls with
	 * one to four values bind to the fixed-arity overloads near the end of the class.
	 */
	public static boolean isAny(boolean val, boolean... values) {
		for (boolean b: values) {
			if (b == val) return true;
		}
		return false;
	}

	/**
	 * Fills only the first null slot and reports whether one was found; mergeInsertNullIgnore
	 * relies on this to reuse a free slot before growing the array.
	 */
	public static boolean replaceFirstNull(Object[] array, Object val) {
		for (int i = 0, n = array.length; i < n; i++) {
			if (array[i] == null) {
				array[i] = val;
				return true;
			}

		}
		return false;
	}

	/**
	 * Counts non-null slots, not the length: {a, null, b} gives 2.
	 */
	public static int getItemsCount(Object[] array) {
		int result = 0;
		for (Object obj: array) {
			if (obj != null) result++;
		}
		return result;
	}

	public static void clearArray(Object[] array) {
		for (int i = 0, n = array.length; i < n; i++) {
			array[i] = null;
		}
	}

	/**
	 * These overloads accept a null container and report false for it, which is what lets the
	 * safeGet family run without null checks of its own.
	 */
	public static boolean isValidIndex(List<?> list, int idx) {
		return list != null && idx >= 0 && idx < list.size();
	}

	public static boolean isValidIndex(int[] list, int idx) {
		return list != null && idx >= 0 && idx < list.length;
	}

	public static boolean isValidIndex(short[] list, int idx) {
		return list != null && idx >= 0 && idx < list.length;
	}

	public static boolean isValidIndex(float[] list, int idx) {
		return list != null && idx >= 0 && idx < list.length;
	}

	public static boolean isValidIndex(byte[] list, int idx) {
		return list != null && idx >= 0 && idx < list.length;
	}

	public static boolean isValidIndex(boolean[] list, int idx) {
		return list != null && idx >= 0 && idx < list.length;
	}

	public static boolean isValidIndex(Object[] list, int idx) {
		return list != null && idx >= 0 && idx < list.length;
	}

	/**
	 * Index is length - 2; for a one-element array that is -1, which safeGet rejects, so the
	 * result is null rather than an exception.
	 */
	public static <T> T lastButOne(T[] array) {
		return array == null ? null: safeGet(array.length - 2, array);
	}

	/**
	 * Float variants report a missing position with Float.NaN since a primitive cannot be null.
	 */
	public static float lastButOne(float[] array) {
		return array == null ? Float.NaN: safeGet(array.length - 2, array);
	}

	public static float lastButTwo(float[] array) {
		// Index is length - 3, so a 5-element array yields element 2 and anything shorter than 3
		// yields NaN.
		return array == null ? Float.NaN : safeGet(array.length - 1 - 1 - 1, array);
	}

	public static float lastButThree(float[] array) {
		return array == null ? Float.NaN : safeGet(array.length - 1 - 1 - 1 - 1, array);
	}

	/**
	 * Unlike the List overload below, these array forms have no empty check: a zero-length array
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static <T> T last(final T[] array) {
		return array[array.length - 1];
	}

	public static char last(final char[] array) {
		return array[array.length - 1];
	}

	public static float last(final float[] array) {
		return array[array.length - 1];
	}

	public static int last(final int[] array) {
		return array[array.length - 1];
	}

	/**
	 * An empty list gives null instead of throwing.
	 */
	public static <T> T last(final List<T> list) {
		int size = list.size();
		return size > 0 ? list.get(size - 1): null;
	}

	/**
	 * Index-first varargs form; null comes back both for an out-of-range index and for a slot that
	 * holds null, so callers such as nextSafe cannot tell the two apart.
	 */
	public static <T> T safeGet(int idx, T... list) {
		int size = list.length;
		return isValidIndex(list, idx) ? list[idx]: null;
	}

	/**
	 * Returns the supplied fallback whenever the index is outside 0..length-1 or the array is
	 * null.
	 */
	public static float safeGet(int idx, float[] list, float defaut) {
		return isValidIndex(list, idx) ? list[idx]: defaut;
	}

	public static float safeGet(int idx, float[] list) {
		return safeGet(idx, list, Float.NaN);
	}

	/**
	 * Array-first form; it differs from the varargs form above only in argument order and
	 * delegates with a null default.
	 */
	public static <T> T safeGet(T[] list, int idx) {
		return safeGet(list, idx, null);
	}

	/**
	 * Writes only when the index is in range and returns whether the write happened; a null array
	 * just gives false.
	 */
	public static <T> boolean safeSet(T[] list, int idx, T val) {
		if (isValidIndex(list, idx)) {
			list[idx] = val;
			return true;
		}
		return false;
	}

	public static boolean safeSet(float[] list, int idx, float val) {
		if (isValidIndex(list, idx)) {
			list[idx] = val;
			return true;
		}
		return false;
	}

	public static <T> T safeGet(T[] list, int idx, T defaut) {
		return isValidIndex(list, idx) ? list[idx]: defaut;
	}

	public static int safeGet(int[] list, int idx, int defaut) {
		return isValidIndex(list, idx) ? list[idx]: defaut;
	}

	public static float safeGet(float[] list, int idx, float defaut) {
		return isValidIndex(list, idx) ? list[idx]: defaut;
	}

	public static <T> T safeGet(List<T> list, int idx) {
		return safeGet(list, idx, null);
	}

	public static <T> T safeGet(List<T> list, int idx, T defaut) {
		return isValidIndex(list, idx) ? list.get(idx): defaut;
	}

	/**
	 * Returns null for an empty list; a null list is not accepted.
	 */
	public static <T> T first(List<T> list) {
		return list.size() > 0 ? list.get(0): null;
	}

	public static <T> T first(T[] array) {
		return array.length > 0 ? array[0]: null;
	}

	/**
	 * NaN marks the empty case; the overload below lets the caller choose that value instead.
	 */
	public static float first(float[] array) {
		return array.length > 0 ? array[0]: Float.NaN;
	}

	public static float first(float[] array, float defaultValue) {
		return array.length > 0 ? array[0]: defaultValue;
	}

	/**
	 * Position 1 exists only when the length is at least 2, hence the > 1 test.
	 */
	public static float second(float[] array, float defaultValue) {
		return array.length > 1 ? array[1]: defaultValue;
	}

	public static float second(float[] array) {
		return array.length > 1 ? array[1]: Float.NaN;
	}

	/**
	 * In-place reversal that swaps position k with length-1-k for k below length/2; with 5
	 * elements it swaps (0,4) and (1,3) and leaves the middle one. The same array is returned for
	 * chaining.
	 */
	public static <T> T[] reverse(final T[] array) {
		final int i = array.length - 1;
		final int j = 0;
		for (int i1 = j; i1 < array.length >> 1; i1++) {
			final T temp = array[i - i1];
			array[i - i1] = array[j + i1];
			array[j + i1] = temp;
		}
		return array;
	}

	/**
	 * Same pairwise swap using get and set, so the list must support set.
	 */
	public static <T> List<T> reverse(final List<T> array) {

		final int i = array.size() - 1;
		final int j = 0;
		for (int i1 = j; i1 < array.size() >> 1; i1++) {
			final T temp = array.get(i - i1);
			array.set(i - i1, array.get(j + i1));
			array.set(j + i1, temp);
		}
		return array;
	}

	public static int[] reverse(final int[] array) {
		final int i = array.length - 1;
		final int j = 0;
		for (int i1 = j; i1 < array.length >> 1; i1++) {
			final int temp = array[i - i1];
			array[i - i1] = array[j + i1];
			array[j + i1] = temp;
		}
		return array;
	}

	public static int indexOfInstance(Object[] array, Object element) {
		return indexOfInstance(array, element, 0);
	}

	/**
	 * Scans from startIndex with ==; a start at or past the end gives -1, while a negative start
	 * throws.
	 */
	public static int indexOfInstance(Object[] array, Object element, int startIndex) {
		int len = array.length;
		for (int i = startIndex;i < len;++i) {
			if (array[i] == element) return i;
		}
		return -1;
	}

	public static int indexOfInstance(List<?> list, Object obj) {
		return indexOfInstance(list, obj, 0);
	}

	/**
	 * Identity search on a list; nextSafe, prevSafe, next and prev use it, and its -1 for a
	 * missing element shifts their target index to 0 or -2.
	 */
	public static int indexOfInstance(List<?> list, Object obj, int startIndex) {
		for (int i = startIndex, n = list.size(); i < n; i++) {
			if (list.get(i) == obj) return i;
		}
		return -1;
	}

	/**
	 * A null comparator falls back to List.indexOf, which uses equals(); otherwise the first
	 * element comparing as 0 wins.
	 */
	public static <T> int indexOf(Comparator<T> comparator, T item, List<T> list) {
		if (comparator == null) return list.indexOf(item);
		for (int i = 0, n = list.size(); i < n; i++) {
			if (comparator.compare(item, list.get(i)) == 0) return i;
		}
		return -1;
	}

	public static int indexOf(int val, int... array) {
		int id = 0;
		for (int val2: array) {
			if (val2 == val) return id;
			id++;
		}
		return -1;
	}

	/**
	 * equals() is called on obj, so obj must not be null; list elements may be null.
	 */
	public static int indexOfEquals(List<?> list, Object obj) {
		for (int i = 0, n = list.size(); i < n; i++) {
			if (obj.equals(list.get(i))) return i;
		}
		return -1;
	}

	public static int indexOfEquals(Object[] array, Object element) {
		return indexOfEquals(array, element, 0);
	}

	public static boolean containsEquals(Object[] array, Object element) {
		return indexOfEquals(array, element, 0) >= 0;
	}

	/**
	 * equals() is called on the searched element, so it must be non-null; remap avoids this by
	 * switching to the identity search when the value is null.
	 */
	public static int indexOfEquals(Object[] array, Object element, int startIndex) {
		int len = array.length;
		for (int i = startIndex;i < len;++i) {
			if (element.equals(array[i])) return i;
		}
		return -1;
	}

	/**
	 * Keeps the first occurrence of each value in order: for every position i the inner loop walks
	 * from the end down to i+1 removing equal items, and walking backwards keeps the indices still
	 * to be visited valid after each removal. [a, b, a, c, b] becomes [a, b, c]; nulls are
	 * compared with ==.
	 */
	public static void keepUnique(List<?> list) {
		if (list == null) return;
		Object objI;
		for (int i = 0; i < list.size(); i++) {
			objI = list.get(i);
			for (int j = list.size() - 1; j > i; j--) {
				if (objI == null? list.get(j) == null: objI.equals(list.get(j))) {
					list.remove(j);
				}
			}
		}
	}

	/**
	 * Same first-occurrence pruning but with the comparator's 0 as equality; unlike the overload
	 * above, a null list is not accepted.
	 */
	public static <T> void keepUnique(List<T> list, Comparator<? super T> comparator) {
		T objI;
		for (int i = 0; i < list.size(); i++) {
			objI = list.get(i);
			for (int j = list.size() - 1; j > i; j--) {
				if (comparator.compare(objI, list.get(j)) == 0) {
					list.remove(j);
				}
			}
		}
	}

	/**
	 * Clears only the first identical slot; the array keeps its length and the gap stays in place.
	 */
	public static void removeInstance(Object[] array, Object element) {
		int len = array.length;
		for (int i = 0; i < len; i++) {
			if (array[i] == element) {
				array[i] = null;
				return;
			}

		}

	}

	public static void removeEquals(Object[] array, Object element) {
		int len = array.length;
		for (int i = 0; i < len; i++) {
			if (element.equals(array[i])) {
				array[i] = null;
				return;
			}
		}
	}

	/**
	 * Shifts later entries left by one over the removed slot and stops as soon as it copies a
	 * null, treating null as the end of packed data. [a, b, c] without a gives [b, c, null]; [a,
	 * b, c, null, d] without b gives [a, c, null, null, d], leaving d after the first null
	 * untouched.
	 */
	public static void removeEqualsWithShift(Object[] array, Object element) {
		int len = array.length;
		for (int i = 0; i < len; i++) {
			if (element.equals(array[i])) {
				while (i < len - 1) {
					array[i] = array[i + 1];
					i++;
					if (array[i] == null) return;
				}
				array[i] = null;
				return;
			}
		}
	}

	/**
	 * Identity-matching twin of removeEqualsWithShift with the same early stop at the first null.
	 */
	public static void removeInstanceWithShift(Object[] array, Object element) {
		int len = array.length;
		for (int i = 0; i < len; i++) {
			if (array[i] == element) {
				while (i < len - 1) {
					array[i] = array[i + 1];
					i++;
					if (array[i] == null) return;
				}
				array[i] = null;
				return;
			}

		}

	}

	/**
	 * True when at least one of items is in the list by equals(); a null items array is treated as
	 * a search for a null entry.
	 */
	public static <T> boolean containsIn(List<T> list, T... items) {
		if (list == null) return false;
		if (items == null) return list.contains(null);
		for (T t: items) {
			if (list.contains(t)) return true;
		}
		return false;
	}

	/**
	 * Walks any Iterable and matches nulls with == and other values with equals(); a null iterable
	 * gives false.
	 */
	public static <T> boolean containsIterable(Iterable<T> list, T val) {
		if (list == null) return false;
		for (T myVal: list) {
			if (myVal == null ? val == null : myVal.equals(val)) return true;
		}
		return false;
	}

	public static <T> boolean containsIn(List<T> list, T items) {
		if (list == null) return false;
		if (list.contains(items)) return true;
		return false;
	}

	/**
	 * Delegates to containsIn; a null value is matched by == and a null array together with a null
	 * value counts as found.
	 */
	public static <T> boolean contains(T val, T... array) {
		return containsIn(val, array);
	}

	public static <T> boolean containsIn(T val, T[] array) {
		if (val == null && array == null) return true;
		if (array == null) return false;
		if (val == null) {
			for (T val2: array) {
				if (val == val2) return true;
			}

		} else {
			for (T val2: array) {
				if (val.equals(val2)) return true;
			}

		}
		return false;
	}

	/**
	 * Returns the first of items that appears in array, or null when none does or either argument
	 * is null; a matched null item is therefore indistinguishable from no match.
	 */
	public static <T> T containsAny(T[] array, T... items) {
		if (items == null || array == null) return null;

		for (T val: items) {
			if (contains(val, array)) return val;
		}
		return null;
	}

	public static boolean contains(char val, char[] array) {
		for (char val2: array) {
			if (val == val2) return true;
		}
		return false;
	}

	public static boolean contains(int val, int[] array) {
		for (int val2: array) {
			if (val == val2) return true;
		}
		return false;
	}

	public static boolean contains(byte val, byte[] array) {
		for (byte val2: array) {
			if (val == val2) return true;
		}
		return false;
	}

	/**
	 * Primitive == comparison: NaN matches nothing, not even NaN, and 0.0f matches -0.0f.
	 */
	public static boolean contains(float val, float[] array) {
		for (float val2: array) {
			if (val == val2) return true;
		}
		return false;
	}

	public static boolean contains(short val, short[] array) {
		for (short val2: array) {
			if (val == val2) return true;
		}
		return false;
	}

	public static boolean contains(long val, long[] array) {
		for (long val2: array) {
			if (val == val2) return true;
		}
		return false;
	}

	/**
	 * Pairwise O(n²) scan that returns the earliest element having a later partner for which
	 * compare returns true; a duplicated null also comes back as null.
	 */
	public static <T> T findNotUnique(List<T> list, CompareDifferent<T, T> compare) {
		int count = list.size();
		T item;
		for (int i = 0; i < count; i++) {
			item = list.get(i);
			for (int j = i + 1; j < count; j++) {
				if (compare.compare(item, list.get(j))) return item;
			}
		}
		return null;
	}

	/**
	 * Comparator form of the same scan; a result of 0 counts as a duplicate.
	 */
	public static <T> T findNotUnique(List<T> list, Comparator<? super T> comparator) {
		int count = list.size();
		T item;
		for (int i = 0; i < count; i++) {
			item = list.get(i);
			for (int j = i + 1; j < count; j++) {
				if (comparator.compare(item, list.get(j)) == 0) return item;
			}
		}
		return null;
	}

	/**
	 * Reports every matching pair (i < j) instead of stopping: an element present three times
	 * triggers three calls, for positions (0,1), (0,2) and (1,2).
	 */
	public static <T> void findNotUnique(List<T> list, Comparator<T> comparator, Callable.CP2<T, T> call) {
		int count = list.size();
		T item;
		for (int i = 0; i < count; i++) {
			item = list.get(i);
			for (int j = i + 1; j < count; j++) {
				if (comparator.compare(item, list.get(j)) == 0) call.call(item, list.get(j));
			}
		}
	}

	public static <T> boolean isElementsUnique(List<T> list, CompareDifferent<T, T> compare) {
		return findNotUnique(list, compare) == null;
	}

	public static <T> boolean isElementsUnique(List<T> list, Comparator<? super T> comparator) {
		return findNotUnique(list, comparator) == null;
	}

	/**
	 * Uses instanceComparator, so only repeated references count as duplicates, not equal but
	 * distinct objects.
	 */
	public static boolean isElementsInstancesUnique(List<?> list) {
		return findNotUnique(list, (Comparator)instanceComparator) == null;
	}

	public static boolean isElementsUnique(List<?> list) {
		return findNotUnique(list) == null;
	}

	/**
	 * Calls equals() on the later element, so a null at any index after 0 throws when compared.
	 */
	public static <T> T findNotUnique(List<T> list) {
		int count = list.size();
		T item;
		for (int i = 0; i < count; i++) {
			item = list.get(i);
			for (int j = i + 1; j < count; j++) {
				if (list.get(j).equals(item)) return item;
			}
		}
		return null;
	}

	public static <T> boolean isElementsUnique(T[] array) {
		// findNotUnique returns null for a duplicate null too, so nulls are counted here.
		int nulls = 0;
		for (T item : array) {
			// The pre-increment runs only for null items because of the short-circuit, so the
			// method answers false as soon as the second null is seen.
			if (item == null && ++nulls > 1) return false;
		}
		return findNotUnique(array) == null;
	}

	/**
	 * Arrays of length 0 or 1 skip the nested scan and are unique by definition.
	 */
	public static boolean isElementsUnique(int[] array) {
		int count = array.length;
		if (count <= 1) return true;
		int item;
		for (int i = 0; i < count; i++) {
			item = array[i];
			for (int j = i + 1; j < count; j++) {
				if (array[j] == item) return false;
			}
		}
		return true;
	}

	public static <T> T findNotUnique(T[] array) {
		int count = array.length;
		T item;
		for (int i = 0; i < count; i++) {
			item = array[i];
			for (int j = i + 1; j < count; j++) {
				// Null-safe comparison: a null later entry matches only a null earlier entry,
				// otherwise equals() is called on the later entry.
				if (array[j] == null? item == null: array[j].equals(item)) return item;
			}
		}
		return null;
	}

	public static <T> T findNotUnique(T[] array, CompareDifferent<T, T> compare) {
		int count = array.length;
		T item;
		for (int i = 0; i < count; i++) {
			item = array[i];
			for (int j = i + 1; j < count; j++) {
				if (compare.compare(item, array[j])) return item;
			}
		}
		return null;
	}

	/**
	 * Null maps in the varargs are skipped rather than throwing; the list overload below does the
	 * same for lists.
	 */
	public static void clear(Map<?, ?>... maps) {
		for (Map<?, ?> map: maps) {
			if (map != null) map.clear();
		}
	}

	public static void clear(List<?>... lists) {
		for (List<?> list: lists) {
			if (list != null) list.clear();
		}
	}

	public static <T> void addAll(List<T> collection, T item) {
		collection.add(item);
	}

	/**
	 * Clears first, so a null or empty items array leaves the list empty.
	 */
	public static <T> void addAllClear(List<T> collection, T... items) {
		collection.clear();
		addAll(collection, items);
	}

	public static <T> void addAll(List<T> collection, T[] items) {
		if (items == null || items.length == 0) return;
		for (T item: items) {
			collection.add(item);
		}
	}

	/**
	 * Each item is checked against the list as it grows, so repeats inside items are added once;
	 * returns true if anything was added.
	 */
	public static <T> boolean addAllUnique(List<T> collection, T[] items) {
		if (items == null || items.length == 0) return false;
		boolean changed = false;
		for (T item: items) {
			if (!collection.contains(item)) {
				collection.add(item);
				changed |= true;
			}
		}
		return changed;
	}

	/**
	 * countItems is capped at the array length: with 3 items and countItems 5 only 3 are added; a
	 * negative count adds nothing.
	 */
	public static <T> void addAll(List<T> collection, T[] items, int countItems) {
		if (countItems == 0 || items == null || items.length == 0) return;
		if (countItems >= items.length) countItems = items.length;
		for (int i = 0; i < countItems; i++) {
			collection.add(items[i]);
		}
	}

	/**
	 * When one side is null the other array itself is returned, not a copy, so the result can
	 * alias an argument; both null gives null.
	 */
	public static int[] merge(int[] first, int[] second) {
		if (first == null) return second;
		if (second == null) return first;
		int fl = first.length;
		int sl = second.length;
		int[] res = new int[fl + sl];
		System.arraycopy(first, 0, res, 0, fl);
		System.arraycopy(second, 0, res, fl, sl);
		return res;
	}

	public static float[] merge(float[] first, float[] second) {
		if (first == null) return second;
		if (second == null) return first;
		int fl = first.length;
		int sl = second.length;
		float[] res = new float[fl + sl];
		System.arraycopy(first, 0, res, 0, fl);
		System.arraycopy(second, 0, res, fl, sl);
		return res;
	}

	/**
	 * Same null handling as the primitive merges; the new array's component type comes from clazz,
	 * so elements of other classes would be rejected by arraycopy.
	 */
	public static <T> T[] merge(Class<T> clazz, T[] f, T[] s) {
		if (f == null) return s;
		if (s == null) return f;
		int fl = f.length;
		int sl = s.length;
		T[] res = newEmptyArray(clazz, fl + sl);
		System.arraycopy(f, 0, res, 0, fl);
		System.arraycopy(s, 0, res, fl, sl);
		return res;
	}

	/**
	 * Unlike the int and float merges there is no null check here; both arrays must be non-null.
	 */
	public static byte[] merge(byte[] f, byte[] s) {
		int fl = f.length;
		int sl = s.length;
		byte[] res = new byte[fl + sl];
		System.arraycopy(f, 0, res, 0, fl);
		System.arraycopy(s, 0, res, fl, sl);
		return res;
	}

	/**
	 * First pass sums the lengths to size the result, second pass copies each array in argument
	 * order at a running offset.
	 */
	public static byte[] merge(final byte[]... arrays) {
		int size = 0;
		for (final byte[] array: arrays)
			size += array.length;
		final byte[] res = new byte[size];
		int destPos = 0;
		for (final byte[] array: arrays) {
			System.arraycopy(array, 0, res, destPos, array.length);
			destPos += array.length;
		}
		return res;
	}

	/**
	 * Negative when o1 is declared before o2; enum ordinals are small, so the subtraction cannot
	 * overflow.
	 */
	public static <E extends Enum<E>> int compareEnum(final E o1, final E o2) {
		return o1.ordinal() - o2.ordinal();
	}

	/**
	 * Repeats adjacent-swap passes until one makes no swap, giving ascending order; swapping only
	 * on strictly greater keeps equal values in their original order. j always equals i within a
	 * pass. An empty array gives n = -1, so the first pass does nothing and the loop ends.
	 */
	public static void bubbleSort(int[] arr) {
		int n = arr.length - 1;
		boolean swapped = true;
		int temp, j;
		while (swapped) {
			swapped = false;
			j = 0;
			for (int i = 0; i < n; i++, j++) {
				if (arr[j] > arr[j + 1]) {
					temp = arr[j];
					arr[j] = arr[j + 1];
					arr[j + 1] = temp;
					swapped = true;
				}
			}
		}
	}

	/**
	 * Comparator-driven version of the same pass loop; only a strictly positive compare result
	 * causes a swap.
	 */
	public static <T> void bubbleSort(T[] list, Comparator<? super T> comparator) {
		int n = list.length - 1;
		boolean swapped = true;
		T temp;
		int j;
		while (swapped) {
			swapped = false;
			j = 0;
			for (int i = 0; i < n; i++, j++) {
				if (comparator.compare(list[j], list[j + 1]) > 0) {
					temp = list[j];
					list[j] = list[j + 1];
					list[j + 1] = temp;
					swapped = true;
				}
			}
		}
	}

	/**
	 * List version using get and set; a null list is ignored, but the comparator is not checked.
	 */
	public static <T> void bubbleSort(List<T> list, Comparator<? super T> comparator) {
		if (list == null) return;
		int n = list.size() - 1;
		boolean swapped = true;
		T temp;
		int j;
		while (swapped) {
			swapped = false;
			j = 0;
			for (int i = 0; i < n; i++, j++) {
				if (comparator.compare(list.get(j), list.get(j + 1)) > 0) {
					temp = list.get(j);
					list.set(j, list.get(j + 1));
					list.set(j + 1, temp);
					swapped = true;
				}
			}
		}
	}

	/**
	 * Sorted insertion: counts the leading elements that compare <= finder and inserts there, so
	 * the new item lands after existing equals. Inserting 3 into [1, 3, 5] yields index 2 and [1,
	 * 3, 3, 5]. The list is assumed sorted by the same comparator.
	 */
	public static <T> void add(T finder, List<T> finderTo, Comparator<? super T> comparator) {
		int i = 0;
		for (T r: finderTo) {
			if (comparator.compare(r, finder) <= 0) {
				i++;
			} else break;
		}
		finderTo.add(i, finder);
	}

	/**
	 * Trims from the end while size exceeds count: with 5 items and count 3, indices 4 and 3 are
	 * removed. count must be 0 or more.
	 */
	public static <T> List<T> limit(List<T> list, int count) {
		int size = count + 1;
		for (int i = list.size(); size <= i; i--) {
			list.remove(i - 1);
		}
		return list;
	}

	/**
	 * As above, but each removed element is passed to action, starting from the last one.
	 */
	public static <T> List<T> limit(List<T> list, int count, Callable.CP<T> action) {
		int size = count + 1;
		for (int i = list.size(); size <= i; i--) {
			action.call(list.remove(i - 1));
		}
		return list;
	}

	/**
	 * Front removal happens first, so endCount counts what is kept after it: 10 items with
	 * startCount 2 and endCount 5 keep original items 2 to 6. Removing more from the front than
	 * the list holds throws.
	 */
	public static <T> List<T> limit(List<T> list, int startCount, int endCount) {
		while (startCount-- > 0) {
			list.remove(0);
		}
		int size = endCount + 1;
		for (int i = list.size(); size <= i; i--) {
			list.remove(i - 1);
		}
		return list;
	}

	/**
	 * Keeps the last count elements by removing index 0 until the size equals count.
	 */
	public static <T> List<T> limitStart(List<T> list, int count) {
		int size = count + 1;
		for (int i = list.size(); size <= i; i--) {
			list.remove(0);
		}
		return list;
	}

	/**
	 * A null array counts as zero occurrences.
	 */
	public static int count(int[] ids, int id) {
		if (ids == null) return 0;
		int count = 0;
		for (int id2: ids) {
			if (id2 == id) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Appends one element after a copy of f; f must be non-null and s must fit the clazz component
	 * type.
	 */
	public static <T> T[] merge(Class<T> clazz, T[] f, T s) {
		int first_length = f.length;
		T[] res = newEmptyArray(clazz, first_length + 1);
		System.arraycopy(f, 0, res, 0, first_length);
		res[first_length] = s;
		return res;
	}

	/**
	 * Combined result is a plain Object[]; when either side is null the other array is returned
	 * unchanged with its own runtime type.
	 */
	public static <T> Object[] mergeObj(T[] f, T... s) {
		if (s == null) return f;
		if (f == null) return s;
		int first_length = f.length;
		int second_length = s.length;
		Object[] res = new Object[first_length + second_length];
		System.arraycopy(f, 0, res, 0, first_length);
		System.arraycopy(s, 0, res, first_length, second_length);
		return res;
	}

	/**
	 * Result length equals the list size; the list itself must be non-null.
	 */
	public static <T> T[] asArray(Class<T> clazz, List<T> list) {
		T[] array = newEmptyArray(clazz, list.size());
		for (int i = 0; i < array.length; i++) {
			array[i] = list.get(i);
		}
		return array;
	}

	/**
	 * Copies min(from.length, to.length) bytes into the front of to and returns to; from of 5 and
	 * to of 3 copy 3 bytes. A null from leaves to unchanged.
	 */
	public static byte[] copy(byte[] from, byte[] to) {
		if (from == null) return to;
		int fromLength = from.length;
		int toLength = to.length;
		int length = Math.min(fromLength, toLength);
		if (length > 0) {
			System.arraycopy(from, 0, to, 0, length);
		}
		return to;
	}

	public static <T> List<T> copyClear(List<T> from, List<T> to) {
		to.clear();
		to.addAll(from);
		return to;
	}

	/**
	 * Clears to, then keeps the items of the libGDX Array that accept approves; the index passed
	 * is the position in the source, not in the result.
	 */
	public static <T> List<T> copy(Array<T> from, List<T> to, EachElementAction<T> accept) {
		to.clear();
		int id = 0;
		for (T item: from) {
			if (accept.run(item, id)) {
				to.add(item);
			}
			id++;
		}
		return to;
	}

	/**
	 * List twin of the method above with the same clearing and source-index numbering.
	 */
	public static <T> List<T> copyClear(List<T> from, List<T> to, EachElementAction<T> accept) {
		to.clear();
		int id = 0;
		for (T item: from) {
			if (accept.run(item, id)) {
				to.add(item);
			}
			id++;
		}
		return to;
	}

	/**
	 * Appends without clearing, so existing contents of to stay in front.
	 */
	public static <T> List<? super T> copy(List<T> from, List<? super T> to) {
		to.addAll(from);
		return to;
	}

	public static <T> void copy(List<T> from, List<T>... toList) {
		for (List<T> to: toList) {
			to.addAll(from);
		}
	}

	/**
	 * Component type comes from the first element's runtime class, so of[0] must be non-null and
	 * the copied range must hold only instances of that class; a subclass element first would make
	 * arraycopy throw ArrayStoreException for siblings.
	 */
	public static <T> T[] subArray(T[] of, int startIndex, int count) {
		return subArray((Class<T>)of[0].getClass(), of, startIndex, count);
	}

	public static <T> T[] subArray(Class<T> clazz, T[] of, int startIndex, int count) {
		T[] sub = newEmptyArray(clazz, count);
		// Bounds are checked by arraycopy: startIndex + count past the source length throws
		// IndexOutOfBoundsException.
		System.arraycopy(of, startIndex, sub, 0, count);
		return sub;
	}

	public static byte[] subArray(byte[] of, int startIndex, int count) {
		byte[] sub = new byte[count];
		System.arraycopy(of, startIndex, sub, 0, count);
		return sub;
	}

	public static int[] subArray(int[] of, int startIndex, int count) {
		int[] sub = new int[count];
		System.arraycopy(of, startIndex, sub, 0, count);
		return sub;
	}

	public static float[] subArray(float[] of, int startIndex, int count) {
		float[] sub = new float[count];
		System.arraycopy(of, startIndex, sub, 0, count);
		return sub;
	}

	/**
	 * Argument order here is target, target offset, source, source offset, count, mapped onto
	 * arraycopy's source-first order.
	 */
	public static void fill(byte[] to, int from, byte[] of, int startIndex, int count) {
		System.arraycopy(of, startIndex, to, from, count);
	}

	public static <T> T[] copy(Class<T> clazz, T[] from) {
		return copy(clazz, from, from.length);
	}

	/**
	 * An empty source is returned as is, whatever size asks for; otherwise a new array of size is
	 * filled with the first min(length, size) elements and any extra slots stay null.
	 */
	public static <T> T[] copy(Class<T> clazz, T[] from, int size) {
		if (from.length == 0) return from;
		T[] to = newEmptyArray(clazz, size);
		copy(from, to);
		return to;
	}

	/**
	 * Copies the overlapping prefix only; a null source leaves the target untouched.
	 */
	public static <T> void copy(T[] from, T[] to) {
		if (from == null) return;
		int fromLength = from.length;
		int toLength = to.length;
		int length = Math.min(fromLength, toLength);
		if (length > 0) {
			System.arraycopy(from, 0, to, 0, length);
		}
	}

	/**
	 * Always a new array of the same length; a null input gives null.
	 */
	public static String[] copy(String[] from) {
		if (from == null) return null;
		int fromLength = from.length;
		String[] to = new String[fromLength];
		if (fromLength > 0) {
			System.arraycopy(from, 0, to, 0, fromLength);
		}
		return to;
	}

	public static int[] copy(int[] from) {
		if (from == null) return null;
		int fromLength = from.length;
		int[] to = new int[fromLength];
		if (fromLength > 0) {
			System.arraycopy(from, 0, to, 0, fromLength);
		}
		return to;
	}

	public static float[] copy(float[] from) {
		if (from == null) return null;
		int fromLength = from.length;
		float[] to = new float[fromLength];
		if (fromLength > 0) {
			System.arraycopy(from, 0, to, 0, fromLength);
		}
		return to;
	}

	/**
	 * Reuses to when its length matches exactly, otherwise allocates a fresh copy; a null or empty
	 * from is returned itself.
	 */
	public static int[] copyWithExactSize(int[] from, int[] to) {
		if (from == null || from.length == 0) return from;
		if (to != null && to.length == from.length) return copy(from, to);
		return copy(from);
	}

	public static String[] copyWithExactSize(String[] from, String[] to) {
		if (from == null || from.length == 0) return from;
		if (to != null && to.length == from.length) return copy(from, to);
		return copy(from);
	}

	public static int[] copy(int[] from, int[] to) {
		if (from == null) return to;
		int fromLength = from.length;
		int toLength = to.length;
		int length = Math.min(fromLength, toLength);
		if (length > 0) {
			System.arraycopy(from, 0, to, 0, length);
		}
		return to;
	}

	public static float[] copy(float[] from, float[] to) {
		if (from == null) return to;
		int fromLength = from.length;
		int toLength = to.length;
		int length = Math.min(fromLength, toLength);
		if (length > 0) {
			System.arraycopy(from, 0, to, 0, length);
		}
		return to;
	}

	/**
	 * Each int is boxed into the Integer target over the overlapping prefix.
	 */
	public static Integer[] copy(int[] from, Integer[] to) {
		if (from == null) return to;
		int fromLength = from.length;
		int toLength = to.length;
		int length = Math.min(fromLength, toLength);
		if (length > 0) {
			for (int i = 0; i < length; i++)
				to[i] = from[i];
		}
		return to;
	}

	/**
	 * Null Integer entries become 0 during unboxing instead of throwing.
	 */
	public static int[] copy(Integer[] from, int[] to) {
		if (from == null) return to;
		int fromLength = from.length;
		int toLength = to.length;
		int length = Math.min(fromLength, toLength);
		if (length > 0) {
			for (int i = 0; i < length; i++)
				to[i] = from[i] == null ? 0: from[i];
		}
		return to;
	}

	public static String[] copy(String[] from, String[] to) {
		if (from == null) return to;
		int fromLength = from.length;
		int toLength = to.length;
		int length = Math.min(fromLength, toLength);
		if (length > 0) {
			System.arraycopy(from, 0, to, 0, length);
		}
		return to;
	}

	/**
	 * Compares against length - 1, so an empty array reports true for index -1.
	 */
	public static boolean isLastIndex(Object[] array, int index) {
		return index == array.length - 1;
	}

	public static boolean isLastIndex(List<?> list, int index) {
		return index == list.size() - 1;
	}

	/**
	 * Every key needs at least one finder element for which compare(finder, key) is true; the
	 * labelled continue jumps to the next key on the first hit. The size check rejects a shorter
	 * finder list first, so finder [A] with keys [A, A] gives false even though each key has a
	 * match.
	 */
	public static <T, S> boolean containsAll(List<T> finderList, List<S> key, CompareDifferent<T, S> compare) {
		int keyLength = key.size();
		int finderLength = finderList.size();
		if (finderLength < keyLength) return false;
		S keyItem;
		T finderItem;

		search: for (int k = 0; k < keyLength; k++) {
			keyItem = key.get(k);
			for (int f = 0; f < finderLength; f++) {
				finderItem = finderList.get(f);
				if (compare.compare(finderItem, keyItem)) {
					continue search;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Presizes an ArrayList to the argument count and adds each element; unlike Arrays.asList the
	 * result is resizable and independent of the array.
	 */
	public static <T> ArrayList<T> asList(final T... data) {
		final ArrayList<T> list = new ArrayList<T>(data.length);
		for (final T elem: data)
			list.add(elem);
		return list;
	}

	public static <T, S> boolean containsAll(List<T> finderList, S[] key, CompareDifferent<T, S> compare) {
		int keyLength = key.length;
		int finderLength = finderList.size();
		if (finderLength < keyLength) return false;
		S keyItem;
		T finderItem;

		// Array-key form of the same all-keys-must-match search, including the early size check.
		search: for (S element: key) {
			keyItem = element;
			for (int f = 0; f < finderLength; f++) {
				finderItem = finderList.get(f);
				if (compare.compare(finderItem, keyItem)) {
					continue search;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * True on the first element for which compare returns true; the element is passed first and
	 * the probe second.
	 */
	public static <T, S> boolean containsItem(T[] finderList, S object, CompareDifferent<T, S> compare) {
		for (T finder: finderList) {
			if (compare.compare(finder, object)) return true;
		}
		return false;
	}

	public static <T, S> boolean containsItem(List<T> finderList, S object, CompareDifferent<T, S> compare) {
		for (T finder: finderList) {
			if (compare.compare(finder, object)) return true;
		}
		return false;
	}

	public static <T, S> boolean containsItem(Iterable<T> finderList, S object, CompareDifferent<T, S> compare) {
		for (T finder: finderList) {
			if (compare.compare(finder, object)) return true;
		}
		return false;
	}

	/**
	 * Walks back to front so removals do not shift indices still to be checked; a null list is
	 * returned as null.
	 */
	public static <T> List<T> removeNullElements(List<T> list) {
		if (list == null) return list;
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i) == null) list.remove(i);
		}
		return list;
	}

	/**
	 * Passes (element, item) to compare; find2 below passes (item, element), which matters when
	 * the comparison is not symmetric or the two types differ.
	 */
	public static <T, S> T find(T[] array, S item, CompareDifferent<T, S> compare) {
		if (array == null) return null;
		for (T my: array) {
			if (compare.compare(my, item)) return my;
		}
		return null;
	}

	public static <T, S> T find2(T[] array, S item, CompareDifferent<S, T> compare) {
		if (array == null) return null;
		for (T my: array) {
			if (compare.compare(item, my)) return my;
		}
		return null;
	}

	/**
	 * The probe goes first and each list entry second, matching the CompareDifferent<T, S>
	 * parameter order.
	 */
	public static <T, S> boolean match(T item, S[] list, CompareDifferent<T, S> compare) {
		for (S my: list) {
			if (compare.compare(item, my)) return true;
		}
		return false;
	}

	public static <T, S> T find(List<T> list, S item, CompareDifferent<T, S> compare) {
		int length = list.size();
		for (int a = 0; a < length; a++) {
			T my = list.get(a);
			if (compare.compare(my, item)) return my;
		}
		return null;
	}

	public static <T, S> T find2(List<T> list, S item, CompareDifferent<S, T> compare) {
		int length = list.size();
		for (int a = 0; a < length; a++) {
			T my = list.get(a);
			if (compare.compare(item, my)) return my;
		}
		return null;
	}

	/**
	 * Returns the last matching element by scanning from the end; findLast further down does the
	 * same.
	 */
	public static <T, S> T findReverse(List<T> list, S item, CompareDifferent<T, S> compare) {
		for (int a = list.size() - 1; a >= 0; a--) {
			T my = list.get(a);
			if (compare.compare(my, item)) return my;
		}
		return null;
	}

	public static <T, S> boolean compare(T object, S search, CompareDifferent<T, S> compare) {
		return compare.compare(object, search);
	}

	/**
	 * A found element that is itself null counts as not contained, since the check is on the
	 * returned value.
	 */
	public static <T, S> boolean containsItem(List<T> finderList, Comparator<T> compare, T object) {
		return find(finderList, object, compare) != null;
	}

	public static <T, S> boolean containsItem(List<T> finderList, Comparator<T> compare, T object, int startIndex, int toIndex) {
		return find(finderList, object, compare, startIndex, toIndex) != null;
	}

	public static <T, S> T find(List<T> finderList, T obj, Comparator<T> compare) {
		return find(finderList, obj, compare, 0, finderList.size());
	}

	/**
	 * toIndex is exclusive and both bounds must lie within the list; the element is the
	 * comparator's first argument.
	 */
	public static <T, S> T find(List<T> finderList, T obj, Comparator<T> compare, int startIndex, int toIndex) {
		for (int i = startIndex; i < toIndex; i++) {
			T my = finderList.get(i);
			if (compare.compare(my, obj) == 0) return my;
		}
		return null;
	}

	public static <T, S> T findLast(List<T> list, S item, CompareDifferent<T, S> compare) {
		for (int a = list.size() - 1; a >= 0; a--) {
			T my = list.get(a);
			if (compare.compare(my, item)) return my;
		}
		return null;
	}

	public static <T, S> int count(T[] list, S item, CompareDifferent<T, S> compare) {
		int result = 0;
		for (T my: list) {
			if (compare.compare(my, item)) result++;
		}
		return result;
	}

	public static <T, S> int count(List<T> list, S object, CompareDifferent<T, S> compare) {
		int size = list.size();
		int result = 0;
		for (int i = 0; i < size; i++) {
			if (compare.compare(list.get(i), object)) result++;
		}
		return result;
	}

	/**
	 * Like count, but the probe object is the first argument to compare and the list entry the
	 * second.
	 */
	public static <T, S> int count2(List<T> list, S object, CompareDifferent<S, T> compare) {
		int size = list.size();
		int result = 0;
		for (int i = 0; i < size; i++) {
			if (compare.compare(object, list.get(i))) result++;
		}
		return result;
	}

	/**
	 * Array twin of containsAll with the same early size rejection.
	 */
	public static <T, S> boolean containsAll(T[] finderList, S[] key, CompareDifferent<T, S> compare) {
		int keyLength = key.length;
		int finderLength = finderList.length;
		if (finderLength < keyLength) return false;
		S keyItem;
		T finderItem;

		search: for (S element: key) {
			keyItem = element;
			for (T element2: finderList) {
				finderItem = element2;
				if (compare.compare(finderItem, keyItem)) {
					continue search;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * First pass checks every value survives a round trip through short; 40000 becomes -25536,
	 * differs, and makes the whole result null. Only when all fit is the array converted.
	 */
	public static short[] asShortArray(int[] source) {
		int a = 0;
		for (int val: source) {
			if ((short)val != val) return null;
		}

		short[] result = new short[source.length];
		for (; a < result.length; a++) {
			result[a] = (short)source[a];
		}
		return result;
	}

	/**
	 * float to double widening is exact, so values are carried over unchanged.
	 */
	public static double[] asDoubleArray(float[] val) {
		int length = val.length;
		double[] result = new double[length];
		for (int a = 0; a < length; a++)
			result[a] = val[a];
		return result;
	}

	public static List<Double> asDoubleList(float[] val) {
		int length = val.length;
		List<Double> result = new ArrayList<Double>(length);
		for (int a = 0; a < length; a++)
			result.add((double)val[a]);
		return result;
	}

	/**
	 * Each Double is narrowed with floatValue(), losing precision; a null entry throws.
	 */
	public static float[] asFloatArray(List<Double> val) {
		float[] result = new float[val.size()];
		for (int a = 0; a < result.length; a++)
			result[a] = val.get(a).floatValue();
		return result;
	}

	public static float[] asFloatArray(double[] val) {
		int length = val.length;
		float[] result = new float[length];
		for (int a = 0; a < length; a++)
			result[a] = (float)val[a];
		return result;
	}

	/**
	 * Same all-or-nothing range check as asShortArray: 200 casts to -56, so any such value makes
	 * the result null.
	 */
	public static byte[] asByteArray(int[] source) {
		int a = 0;
		for (int val: source) {
			if ((byte)val != val) return null;
		}

		byte[] result = new byte[source.length];
		for (; a < result.length; a++) {
			result[a] = (byte)source[a];
		}
		return result;
	}

	/**
	 * Bytes are sign-extended, so byte -1 becomes int -1, not 255.
	 */
	public static int[] asIntArray(byte[] val) {
		int length = val.length;
		int[] result = new int[length];
		for (int a = 0; a < length; a++)
			result[a] = val[a];
		return result;
	}

	public static int[] asIntArray(short[] val) {
		int length = val.length;
		int[] result = new int[length];
		for (int a = 0; a < length; a++)
			result[a] = val[a];
		return result;
	}

	/**
	 * Runs action on matching elements with an index counting only matches; stops and returns the
	 * element on which action returns false. Without such a stop it returns the last element of
	 * the list, matched or not, and null for an empty list.
	 */
	public static <T, S> T forEach(List<T> list, S object, CompareDifferent<T, S> compare, EachElementAction<T> action) {
		T it = null;
		int index = 0;
		for (int a = 0, n = list.size(); a < n; a++) {
			it = list.get(a);
			if (compare.compare(it, object)) {
				if (!action.run(it, index)) return it;
				index++;
			}
		}
		return it;
	}

	/**
	 * Visits matches from the end; the id passed counts matches in that reverse order, null
	 * actions are skipped and their results ignored.
	 */
	public static <T, S> void processReverse(List<T> list, S object, CompareDifferent<T, S> compare, EachElementAction<T>... actions) {
		int id = 0;
		T entry;
		for (int a = list.size() - 1; a >= 0; a--) {
			entry = list.get(a);
			if (compare.compare(entry, object)) {
				for (EachElementAction<T> action: actions) {
					if (action != null) action.run(entry, id);
				}
				id++;
			}
		}
	}

	/**
	 * Forward twin of processReverse: id counts matches from the front.
	 */
	public static <T, S> void process(List<T> list, S object, CompareDifferent<T, S> compare, EachElementAction<T>... actions) {
		int id = 0;
		for (int a = 0, n = list.size(); a < n; a++) {
			T entry = list.get(a);
			if (compare.compare(entry, object)) {
				for (EachElementAction<T> action: actions) {
					if (action != null) action.run(entry, id);
				}
				id++;
			}
		}
	}

	private final static void testContainsAll() {
		CompareDifferent<String, String> compare = new CompareDifferent<String, String>() {
			@Override
			public boolean compare(String first, String second) {
				return first.equals(second);
			}
		};
		String[] s0 = new String[] { "A", "B", "C", "D" };
		String[] s1 = new String[] { "A", "B" };
		String[] s2 = new String[] { "A", "C", "D" };
	}

	/**
	 * These fill overloads write the same value into every slot of the array.
	 */
	public static <T> void set(T value, T[] array) {
		for (int i = 0; i < array.length; i++)
			array[i] = value;
	}

	public static void set(int value, int[] array) {
		for (int i = 0; i < array.length; i++)
			array[i] = value;
	}

	public static void set(float value, float[] array) {
		for (int i = 0; i < array.length; i++)
			array[i] = value;
	}

	public static void set(boolean value, boolean[] array) {
		for (int i = 0; i < array.length; i++)
			array[i] = value;
	}

	/**
	 * Finds val's position among the enum's constants and returns the entry at that position in
	 * others; with val at ordinal 2 it returns others[2], and null when others is shorter. val
	 * must not be null because equals() is called on it.
	 */
	public static <T extends Enum<T>, V> V remap(T val, Class<T> values, V... others) {
		int elid = indexOfEquals(values.getEnumConstants(), val);
		return isValidIndex(others, elid) ? others[elid]: null;
	}

	/**
	 * Parallel-array lookup: values {10, 20, 30} with others {1, 2, 3} maps 20 to 2, while 40 (not
	 * found, index -1) falls back to def.
	 */
	public static int remap(int val, int def, int[] values, int... others) {
		int elid = indexOf(val, values);
		return isValidIndex(others, elid) ? others[elid]: def;
	}

	public static short remap(int val, short def, int[] values, short... others) {
		int elid = indexOf(val, values);
		return isValidIndex(others, elid) ? others[elid]: def;
	}

	/**
	 * A null val is located with the identity search, since the equals-based one would call equals
	 * on null.
	 */
	public static <T, V> V remap(T val, V def, T[] values, V... others) {
		int elid = val == null ? indexOfInstance(values, val): indexOfEquals(values, val);
		return isValidIndex(others, elid) ? others[elid]: def;
	}

	public static <T, V> V remap(T val, List<T> values, List<V> others) {
		return remap(val, null, values, others);
	}

	/**
	 * List form of the parallel lookup; val must be non-null because indexOfEquals calls equals on
	 * it.
	 */
	public static <T, V> V remap(T val, V def, List<T> values, List<V> others) {
		int elid = indexOfEquals(values, val);
		return isValidIndex(others, elid) ? others.get(elid): def;
	}

	/**
	 * Appends newElements after the existing ones in a fresh array; a null array counts as empty,
	 * while null or empty newElements return the original array, possibly null.
	 */
	public static <T> T[] add(Class<T> c, T[] array, T... newElements) {
		if (newElements != null && newElements.length != 0) {
			T[] result = newEmptyArray(c, newElements.length + (array == null ? 0: array.length));
			if (array != null && array.length > 0) System.arraycopy(array, 0, result, 0, array.length);
			System.arraycopy(newElements, 0, result, result.length - newElements.length, newElements.length);
			return result;
		} else return array;
	}

	/**
	 * Treats the array as a flat sequence and returns the entry rightShift places after the
	 * equals-match of obj: in {"w", 10, "h", 20}, "h" with shift 1 gives 20. A missing key or
	 * out-of-range target gives def; the unchecked cast to V is up to the caller.
	 */
	public static <T, V> V findAndShift(T obj, int rightShift, V def, Object[] list) {
		int id = indexOfEquals(list, obj);
		if (id < 0) return def;
		int pos = id + rightShift;
		return isValidIndex(list, pos) ? (V)list[pos]: def;
	}

	/**
	 * Exact class match, so subclasses do not count; a null entry throws on getClass().
	 */
	public static boolean containsAnyOfClass(Class<? extends Object> c, Object[] list) {
		for (Object v: list) {
			if (v.getClass() == c) return true;
		}
		return false;
	}

	public static <T, V> V findAndShift(T obj, V def, Object[] list) {
		return findAndShift(obj, 1, def, list);
	}

	public static <T, V> V findAndShift(T obj, V[] list) {
		return findAndShift(obj, null, list);
	}

	/**
	 * Looks up each key and collects the entry after it into a new array of the same length, with
	 * null for missing keys.
	 */
	public static Object[] findAndShiftArray(Object[] list, Object... objects) {
		return findAndShiftArray(new Object[objects.length], list, objects);
	}

	public static <T> T[] findAndShiftArray(T[] results, Object[] list, Object... objects) {
		for (int i = 0, n = objects.length, x = 0; i < n; i++, x++) {
			results[x] = (T)findAndShift(objects[i], list);
		}
		return results;
	}

	public static <T, V> V remap(T y, T[] from, V... to) {
		return remap(y, null, from, to);
	}

	/**
	 * Appends accepted elements to to without clearing it; the callback receives the position in
	 * the source list.
	 */
	public static <T> List<T> copy(List<T> from, List<T> to, EachElementAction<T> elementCallback) {
		int size = from.size();
		for (int ix = 0; ix < size; ix++) {
			T object = from.get(ix);
			if (elementCallback.run(object, ix)) {
				to.add(object);
			}
		}
		return to;
	}

	/**
	 * A null filter accepts every element; accepted elements are converted by consumer before
	 * being added.
	 */
	public static <T, S> List<S> copy(List<T> from, List<S> to, Callable.CRP<S, T> consumer, EachElementAction<T> elementCallback) {
		int size = from.size();
		for (int ix = 0; ix < size; ix++) {
			T object = from.get(ix);
			if (elementCallback == null || elementCallback.run(object, ix)) to.add(consumer.call(object));
		}
		return to;
	}

	public static <T, S> List<S> copy(List<T> from, List<S> to, Callable.CRP<S, T> consumer) {
		int size = from.size();
		for (int ix = 0; ix < size; ix++) {
			T object = from.get(ix);
			to.add(consumer.call(object));
		}
		return to;
	}

	public static <T, S> int count(List<T> list, EachElementAction<T> elementCallback) {
		int count = 0;
		int size = list.size();
		for (int ix = 0; ix < size; ix++) {
			T object = list.get(ix);
			if (elementCallback.run(object, ix)) count++;
		}
		return count;
	}

	public static <T, S> void forEach(EachElementAction<T> action, T... objects) {
		for (int x = 0, n = objects.length; x < n; x++) {
			action.run(objects[x], x);
		}
	}

	public static <T, S> void forEach(T[] objects, EachElementAction<T> action) {
		for (int x = 0, n = objects.length; x < n; x++) {
			action.run(objects[x], x);
		}
	}

	/**
	 * Stops and returns true on the first element for which action returns true, the opposite stop
	 * condition to the list forEach with a comparator, which stops on false.
	 */
	public static <T, S> boolean forEach(Iterator<T> list, EachElementAction<T> action) {
		int i = 0;
		while (list.hasNext()) {
			T v = list.next();
			if (action.run(v, i++)) return true;
		}
		return false;
	}

	public static <T, S> void forEach(List<T> list, EachElementAction<T> action) {
		for (int x = 0, n = list.size(); x < n; x++) {
			action.run(list.get(x), x);
		}
	}

	/**
	 * True if any pair across the two lists matches; the first list's element is always the first
	 * argument.
	 */
	public static <T> boolean forEach(List<T> list1, List<T> list2, CompareDifferent<T, T> compare) {
		for (int x = 0, n = list1.size(); x < n; x++) {
			for (int x2 = 0, n2 = list2.size(); x2 < n2; x2++) {
				if (compare.compare(list1.get(x), list2.get(x2))) return true;
			}
		}
		return false;
	}

	public static <T> boolean forEach(T[] list1, T[] list2, CompareDifferent<T, T> compare) {
		for (int x = 0, n = list1.length; x < n; x++) {
			for (int x2 = 0, n2 = list2.length; x2 < n2; x2++) {
				if (compare.compare(list1[x], list2[x2])) return true;
			}
		}
		return false;
	}

	/**
	 * Primitive values are boxed for each call to compare.
	 */
	public static boolean forEach(float[] list1, float[] list2, CompareDifferent<Float, Float> compare) {
		for (int x = 0, n = list1.length; x < n; x++) {
			for (int x2 = 0, n2 = list2.length; x2 < n2; x2++) {
				if (compare.compare(list1[x], list2[x2])) return true;
			}
		}
		return false;
	}

	public static boolean forEach(int[] list1, int[] list2, CompareDifferent<Integer, Integer> compare) {
		for (int x = 0, n = list1.length; x < n; x++) {
			for (int x2 = 0, n2 = list2.length; x2 < n2; x2++) {
				if (compare.compare(list1[x], list2[x2])) return true;
			}
		}
		return false;
	}

	/**
	 * Compares every ordered pair of distinct positions, so both (x, x2) and (x2, x) are tried;
	 * true on the first match.
	 */
	public static <T, S> boolean forEach(List<T> list1, CompareDifferent<T, T> compare) {
		for (int x = 0, n = list1.size(); x < n; x++) {
			for (int x2 = 0, n2 = list1.size(); x2 < n2; x2++) {
				if (x != x2 && compare.compare(list1.get(x), list1.get(x2))) return true;
			}
		}
		return false;
	}

	public static <T, S> void forEach(EachElementAction<T> action, List<T> objects) {
		for (int x = 0, n = objects.size(); x < n; x++) {
			action.run(objects.get(x), x);
		}
	}

	/**
	 * Fresh ArrayList holding the elements that action accepts.
	 */
	public static <T, S> List<T> copy(List<T> list, EachElementAction<T> action) {
		return copy(list, new ArrayList<T>(), action);
	}

	/**
	 * Arrays of any type print as [a,b,c] through ArrayReflection, with String[] entries wrapped
	 * in double quotes; the trailing comma is trimmed only when something was written, so an empty
	 * array prints []. Non-arrays, including null, go through StringBuilder.append(Object).
	 */
	public static StringBuilder toString(StringBuilder builder, Object smth) {
		if (smth != null && smth.getClass().isArray()) {
			builder.append('[');
			if (smth.getClass() == String[].class) {
				for (int x = 0, n = ArrayReflection.getLength(smth); x < n; x++) {
					builder.append('"').append(ArrayReflection.get(smth, x)).append('"').append(',');
				}
			} else {
				for (int x = 0, n = ArrayReflection.getLength(smth); x < n; x++) {
					builder.append(ArrayReflection.get(smth, x)).append(',');
				}
			}
			if (ArrayReflection.getLength(smth) > 0) builder.setLength(builder.length() - 1);
			builder.append(']');
		} else {
			builder.append(smth);
		}
		return builder;
	}

	public static String toString(Object smth) {
		return toString(new StringBuilder(), smth).toString();
	}

	/**
	 * Returns false without calling back when the argument is null or not an array; elements of
	 * primitive arrays are handed over as objects.
	 */
	public static boolean forEach(Object array, EachElementAction<Object> elementCallback) {
		if (array == null) return false;
		if (!array.getClass().isArray()) return false;
		for (int i = 0, n = ArrayReflection.getLength(array); i < n; i++) {
			elementCallback.run(ArrayReflection.get(array, i), i);
		}
		return true;
	}

	public static int countInstance(Object buff, List<?> list) {
		int count = 0;
		for (int i = 0, n = list.size(); i < n; i++) {
			if (list.get(i) == buff) count++;
		}
		return count;
	}

	/**
	 * equals() is called on buff, so buff must be non-null; list entries may be null.
	 */
	public static int countEquals(Object buff, List<?> list) {
		int count = 0;
		for (Object b: list) {
			if (buff.equals(b)) count++;
		}
		return count;
	}

	public static int countEquals(Object buff, Object... list) {
		int count = 0;
		for (Object b: list) {
			if (buff.equals(b)) count++;
		}
		return count;
	}

	/**
	 * Each value in removed takes out only the first equal occurrence: removing a from [a, b, a]
	 * leaves [b, a]. A null or empty input array is returned itself.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] remove(Class<T> c, T[] array, T... removed) {
		if (array == null || array.length == 0) return array;
		List<T> result = new ArrayList<T>(Arrays.asList(array));
		for (T r: removed) {
			result.remove(r);
		}
		return result.toArray(newEmptyArray(c, result.size()));
	}

	/**
	 * The same array comes back when the length already matches; otherwise the prefix is copied
	 * and growth is padded with null (or 0 in the primitive overloads).
	 */
	public static <K> K[] resize(K[] array, Class<K> type, int newSize) {
		if (array.length == newSize) return array;
		K[] tmp = newEmptyArray(type, newSize);
		System.arraycopy(array, 0, tmp, 0, Math.min(array.length, newSize));
		return tmp;
	}

	public static int[] resize(int[] array, int newSize) {
		if (array.length == newSize) return array;
		int[] tmp = new int[newSize];
		System.arraycopy(array, 0, tmp, 0, Math.min(array.length, newSize));
		return tmp;
	}

	public static byte[] resize(byte[] array, int newSize) {
		if (array.length == newSize) return array;
		byte[] tmp = new byte[newSize];
		System.arraycopy(array, 0, tmp, 0, Math.min(array.length, newSize));
		return tmp;
	}

	public static short[] resize(short[] array, int newSize) {
		if (array.length == newSize) return array;
		short[] tmp = new short[newSize];
		System.arraycopy(array, 0, tmp, 0, Math.min(array.length, newSize));
		return tmp;
	}

	public static float[] resize(float[] array, int newSize) {
		if (array.length == newSize) return array;
		float[] tmp = new float[newSize];
		System.arraycopy(array, 0, tmp, 0, Math.min(array.length, newSize));
		return tmp;
	}

	public static long[] resize(long[] array, int newSize) {
		if (array.length == newSize) return array;
		long[] tmp = new long[newSize];
		System.arraycopy(array, 0, tmp, 0, Math.min(array.length, newSize));
		return tmp;
	}

	public static boolean isEmpty(int[] array) {
		if (array == null || array.length == 0) return true;
		return false;
	}

	public static boolean isEmpty(float[] array) {
		if (array == null || array.length == 0) return true;
		return false;
	}

	public static boolean isEmpty(short[] array) {
		if (array == null || array.length == 0) return true;
		return false;
	}

	public static boolean isEmpty(byte[] array) {
		if (array == null || array.length == 0) return true;
		return false;
	}

	/**
	 * Unlike the primitive overloads this also reports true for a non-empty array whose slots are
	 * all null.
	 */
	public static boolean isEmpty(Object[] result) {
		if (result == null) return true;
		for (Object res: result) {
			if (res != null) return false;
		}
		return true;
	}

	public static <T> boolean isEmpty(List<T> list) {
		if (list == null || list.size() == 0) return true;
		return false;
	}

	/**
	 * Swaps each position with a random one at or after it, the Fisher–Yates scheme; index i draws
	 * from [i, length).
	 */
	public static void shuffle(int[] idList) {
		Random random = CalcUtils.random();
		int length = idList.length;
		for (int i = 0; i < length; i++) {
			int nextInt = i + random.nextInt(length - i);
			if (i == nextInt) continue;
			int a = idList[i];
			idList[i] = idList[nextInt];
			idList[nextInt] = a;
		}
	}

	/**
	 * Draws the partner from the whole list at every step, unlike the int[] version above, which
	 * draws only from positions not yet visited.
	 */
	public static void shuffle(List list) {
		Random random = CalcUtils.random();
		int length = list.size();
		for (int i = 0; i < length; i++) {
			int nextInt = random.nextInt(length);
			if (i == nextInt) continue;
			Object a = list.get(i);
			list.set(i, list.get(nextInt));
			list.set(nextInt, a);
		}
	}

	/**
	 * The callback receives the displaced element and the one moved into position i on each swap;
	 * its boolean result is ignored and the same array is returned.
	 */
	public static <T> T[] shuffle(CompareDifferent<T, T> callback, T... list) {
		Random random = CalcUtils.random();
		int length = list.length;
		for (int i = 0; i < length; i++) {
			int nextInt = random.nextInt(length);
			if (i == nextInt) continue;
			T a = list[i];
			list[i] = list[nextInt];
			callback.compare(a, list[i]);
			list[nextInt] = a;
		}
		return list;
	}

	/**
	 * Math.random() lies in [0, 1), so the truncated product is an index from 0 to size-1; an
	 * empty array throws.
	 */
	public static <T> T randomValue(Array<T> array) {
		return array.get((int)(Math.random() * array.size));
	}

	/**
	 * Redraws until the pick is a different reference from ignore, so the array needs at least one
	 * entry other than ignore for the loop to end.
	 */
	public static <T> T randomValue(T ignore, Array<T> array) {
		T entry = ignore;
		while (entry == ignore) {
			entry = array.get((int)(Math.random() * array.size));
		}
		return entry;
	}

	public static <T> T randomValue(T[] array) {
		return array[(int)(Math.random() * array.length)];
	}

	public static <T> T randomValue(List<T> list) {
		return list.get((int)(Math.random() * list.size()));
	}

	/**
	 * Fills a new array of the enum type with independent random constants, so repeats are
	 * possible.
	 */
	public static <T extends Enum<T>> T[] randomArray(Class<T> a, int length) {
		T[] array = newEmptyArray(a, length);
		for (int i = 0; i < length; i++) {
			array[i] = randomValue(a);
		}
		return array;
	}

	public static <T extends Enum<T>> T randomValue(Class<T> a) {
		return randomValue(a.getEnumConstants());
	}

	public static int randomValue(int[] array) {
		return array[(int)(Math.random() * array.length)];
	}

	public static short randomValue(short[] array) {
		return array[(short)(Math.random() * array.length)];
	}

	public static float randomValue(float[] array) {
		return array[(int)(Math.random() * array.length)];
	}

	/**
	 * Treats type as an ordinal; values outside the constant range give null.
	 */
	public static <T extends Enum<T>> T getEnumById(Class<T> a, int type) {
		return safeGet(type, a.getEnumConstants());
	}

	public static boolean isZero(Object[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * Keeps the elements whose filter flag is set; when every flag is set the input array itself
	 * is returned. filter must be at least as long as array.
	 */
	private static <T> T[] createByFilter(Class<T> clazz, T[] array, boolean[] filter) {
		int l = count(filter);
		if (l == array.length) return array;
		T[] rez = newEmptyArray(clazz, l);
		int r = 0;
		for (int i = 0, n = array.length; i < n; i++) {
			if (filter[i]) {
				rez[r] = array[i];
				r++;
			}
		}
		return rez;
	}

	/**
	 * Walks the iterable in step with filter, casting kept elements to V; the result size is the
	 * number of true flags.
	 */
	private static <V, T> V[] createByFilter(Class<V> clazz, Iterable<T> array, boolean[] filter) {
		V[] rez = newEmptyArray(clazz, count(filter));
		int i = 0, r = 0;
		for (T t: array) {
			if (filter[i]) {
				rez[r++] = (V)t;
			}
			i++;
		}
		return rez;
	}

	/**
	 * Back-to-front removal keeps unvisited indices stable, so the index passed to action is the
	 * element's current position.
	 */
	public static <T> boolean remove(List<T> list, EachElementAction<T> action) {
		boolean changed = false;
		for (int i = list.size() - 1; i >= 0; i--) {
			if (action.run(list.get(i), i)) {
				changed = true;
				list.remove(i);
			}
		}
		return changed;
	}

	/**
	 * Each removed element is handed to m_Action right after leaving the list, last one first.
	 */
	public static <T> boolean remove(List<T> list, EachElementAction<T> action, Callable.CP<T> m_Action) {
		boolean changed = false;
		for (int i = list.size() - 1; i >= 0; i--) {
			if (action.run(list.get(i), i)) {
				changed = true;
				m_Action.call(list.remove(i));
			}
		}
		return changed;
	}

	public static <T, S> boolean remove(List<T> list, S item, CompareDifferent<T, S> compare) {
		boolean changed = false;
		for (int a = list.size() - 1; a >= 0; a--) {
			if (compare.compare(list.get(a), item)) {
				list.remove(a);
				changed = true;
			}
		}
		return changed;
	}

	public static <T, S> boolean remove(List<T> list, S item, CompareDifferent<T, S> compare, Callable.CP<? super T> action) {
		boolean changed = false;
		for (int a = list.size() - 1; a >= 0; a--) {
			if (compare.compare(list.get(a), item)) {
				action.call(list.remove(a));
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * Inverse of remove: elements for which action returns false are dropped.
	 */
	public static <T> boolean keep(List<T> list, EachElementAction<T> action) {
		boolean changed = false;
		for (int i = list.size() - 1; i >= 0; i--) {
			if (!action.run(list.get(i), i)) {
				changed = true;
				list.remove(i);
			}
		}
		return changed;
	}

	/**
	 * Clamps an index into 0..length-1 through CalcUtils.limit; a null array clamps to 0.
	 */
	public static int limitId(int value, Object... colorTheme) {
		return CalcUtils.limit(value, 0, colorTheme == null ? 0: colorTheme.length - 1);
	}

	public static int limitId(int value, List<?> colorTheme) {
		return CalcUtils.limit(value, 0, colorTheme == null ? 0: colorTheme.size() - 1);
	}

	/**
	 * Reuses array only when its length equals size, otherwise allocates; source must hold at
	 * least size non-null Doubles.
	 */
	public static float[] fillOrCreate(float[] array, int size, List<Double> source) {
		if (array == null || array.length != size) array = new float[size];
		for (int i = 0; i < array.length; i++) {
			array[i] = source.get(i).floatValue();
		}
		return array;
	}

	/**
	 * Component type comes from obj's runtime class, so obj must be non-null and every existing
	 * element must be an instance of that class or arraycopy throws ArrayStoreException.
	 */
	public static <T> T[] merge(T[] array, T obj) {
		int len = array.length;
		T[] newArray = newEmptyArray((Class<T>)obj.getClass(), len + 1);
		System.arraycopy(array, 0, newArray, 0, len);
		newArray[len] = obj;
		return newArray;
	}

	/**
	 * The returned array may be the argument itself, filled in place, or a new longer one, so
	 * callers must keep the return value.
	 */
	public static <T> T[] mergeInsertNullIgnore(T[] array, T e) {
		if (array != null && replaceFirstNull(array, e)) return array;
		return mergeNullIgnore(array, e);
	}

	public static <T> T[] mergeInsertNullIgnore(Class<T> clazz, T[] array, T e) {
		if (array != null && replaceFirstNull(array, e)) return array;
		return mergeNullIgnore(clazz, array, e);
	}

	/**
	 * Four cases: both present appends via merge; both null gives null; a null e returns array
	 * unchanged; a null array yields a one-element array typed by e.
	 */
	public static <T> T[] mergeNullIgnore(T[] array, T e) {
		if (array != null && e != null) return merge(array, e);
		if (array == null && e == null) return null;
		T[] newArray;
		if (array != null && e == null) return array;
		newArray = newEmptyArray((Class<T>)e.getClass(), 1);
		newArray[0] = e;
		return newArray;
	}

	/**
	 * Same four cases, but the Class argument fixes the component type instead of e's runtime
	 * class.
	 */
	public static <T> T[] mergeNullIgnore(Class<T> clazz, T[] array, T e) {
		if (array != null && e != null) return merge(clazz, array, e);
		if (array == null && e == null) return null;
		if (array != null) return array;
		T[] newArray = newEmptyArray(clazz, 1);
		newArray[0] = e;
		return newArray;
	}

	public static <T> T[] addFirst(T[] array, T obj) {
		return addFirst((Class<T>)obj.getClass(), array, obj);
	}

	/**
	 * Copies the old elements one slot to the right and places obj at index 0.
	 */
	public static <T> T[] addFirst(Class<T> clazz, T[] array, T obj) {
		int len = array.length;
		T[] newArray = newEmptyArray(clazz, len + 1);
		System.arraycopy(array, 0, newArray, 1, len);
		newArray[0] = obj;
		return newArray;
	}

	public static <T> T[] addLast(T[] array, T obj) {
		return addLast((Class<T>)obj.getClass(), array, obj);
	}

	public static <T> T[] addLast(Class<T> clazz, T[] array, T obj) {
		int len = array.length;
		T[] newArray = newEmptyArray(clazz, len + 1);
		System.arraycopy(array, 0, newArray, 0, len);
		newArray[newArray.length - 1] = obj;
		return newArray;
	}

	/**
	 * Varargs append that defers to merge, so a null array or null obj returns the other side
	 * unchanged.
	 */
	public static <T> T[] addLast(Class<T> clazz, T[] array, T... obj) {
		return merge(clazz, array, obj);
	}

	/**
	 * Returns null for an empty list instead of throwing.
	 */
	public static <T> T removeLast(List<T> list) {
		if (!list.isEmpty()) return list.remove(list.size() - 1);
		return null;
	}

	public static long[] copy(long[] from, long[] to) {
		if (from == null) return to;
		int fromLength = from.length;
		int toLength = to.length;
		int length = Math.min(fromLength, toLength);
		if (length > 0) {
			System.arraycopy(from, 0, to, 0, length);
		}
		return to;
	}

	public static <T> boolean equals(List<T> list1, List<T> list2) {
		return equals(list1, list2, false);
	}

	/**
	 * Element-by-element comparison at equal positions; two null lists are equal, one null list is
	 * not.
	 */
	public static <T> boolean equals(List<T> list1, List<T> list2, Comparator<T> comparator) {
		if (list1 == null && list2 == null) return true;
		if (list1 == null || list2 == null) return false;
		if (list1.size() != list2.size()) return false;
		for (int i = 0, n = list1.size(); i < n; i++) {
			if (comparator.compare(list1.get(i), list2.get(i)) != 0) return false;
		}
		return true;
	}

	/**
	 * Order-insensitive check: each element of list1 must match some element of list2, and counts
	 * are not compared, so [a, a, b] and [a, b, b] are reported equal. The inner bound uses
	 * list1's size, which equals list2's after the size check.
	 */
	public static <T> boolean equalsContent(List<T> list1, List<T> list2, Comparator<T> comparator) {
		if (list1 == null && list2 == null) return true;
		if (list1 == null || list2 == null) return false;
		if (list1.size() != list2.size()) return false;
		T val1;
		boolean b;
		for (int i = 0, n = list1.size(); i < n; i++) {
			val1 = list1.get(i);
			b = false;
			for (int i2 = 0, n2 = list1.size(); i2 < n2; i2++) {
				if (comparator.compare(val1, list2.get(i2)) == 0) {
					b = true;
					break;
				}
			}
			if (!b) return false;
		}
		return true;
	}

	/**
	 * instance true compares references; otherwise equals() is called on list1's elements, which
	 * therefore must be non-null.
	 */
	public static <T> boolean equals(List<T> list1, List<T> list2, boolean instance) {
		if (list1 == null && list2 == null) return true;
		if (list1 == null || list2 == null) return false;
		if (list1.size() != list2.size()) return false;
		if (instance) {
			for (int i = 0, n = list1.size(); i < n; i++) {
				if (list1.get(i) != list2.get(i)) return false;
			}
		} else {
			for (int i = 0, n = list1.size(); i < n; i++) {
				if (!list1.get(i).equals(list2.get(i))) return false;
			}
		}

		return true;
	}

	/**
	 * An empty or null list gives a zero-length array of clazz rather than null.
	 */
	public static <T> T[] toArray(Class<T> clazz, List<T> list) {
		if (isEmpty(list)) return newEmptyArray(clazz, 0);
		T[] newArray = newEmptyArray(clazz, list.size());
		list.toArray(newArray);
		return newArray;
	}

	public static void swap(Object[] array, int first, int second) {
		Object val = array[first];
		array[first] = array[second];
		array[second] = val;
	}

	public static <T> void add(List<T> list, T... values) {
		for (T t: values) {
			list.add(t);
		}
	}

	public static boolean isNulls(Object... array) {
		for (Object val: array)
			if (val != null) return false;
		return true;
	}

	public static boolean isAllNotNulls(Object... array) {
		for (Object val: array)
			if (val == null) return false;
		return true;
	}

	/**
	 * Returns the input itself when count is not below its length; otherwise a new array with the
	 * first count elements.
	 */
	public static <T> T[] limit(Class<T> type, int count, T... array) {
		if (count < array.length) {
			T[] result = newEmptyArray(type, count);
			System.arraycopy(array, 0, result, 0, count);
			return result;
		} else return array;
	}

	/**
	 * The sign is flipped first, so a positive shift moves values toward higher indices: [1, 2, 3,
	 * 4] with shift 1 becomes [NaN, 1, 2, 3], and with shift -1 becomes [2, 3, 4, NaN]. Vacated
	 * slots are filled with NaN, and startIndex bounds the region that is written.
	 */
	public static float[] shift(int shift, int startIndex, float[] array) {
		shift = -shift;
		if (shift == 0) return array;
		if (shift < 0) {
			shift = -shift;
			for (int i = array.length - 1; i >= Math.max(shift, startIndex); i--) {
				array[i] = array[i + (-shift)];
			}
			for (int i = startIndex; i < shift; i++) {
				array[i] = Float.NaN;
			}
		} else {
			int end = array.length - shift;
			int i = startIndex;
			for (; i < end; i++) {
				array[i] = array[i + shift];
			}
			for (i = end; i < array.length; i++) {
				array[i] = Float.NaN;
			}
		}
		return array;
	}

	/**
	 * Same direction convention as the float version: positive shift moves right; vacated slots
	 * become null.
	 */
	public static <T> T[] shift(int shift, int startIndex, T[] array) {
		if (shift == 0) return array;
		int s = -shift;
		if (s < 0) {
			s = -s;
			for (int i = array.length - 1; i >= Math.max(s, startIndex); i--) {
				array[i] = array[i + (-s)];
			}
			for (int i = startIndex; i < s; i++) {
				array[i] = null;
			}
		} else {
			int end = array.length - s;
			int i = startIndex;
			for (; i < end; i++) {
				array[i] = array[i + s];
			}
			for (i = end; i < array.length; i++) {
				array[i] = null;
			}
		}
		return array;
	}

	/**
	 * Opposite convention to the two shift methods above: positive val moves entries left, so [a,
	 * b, c] with val 1 becomes [b, c, null], and negative val moves them right.
	 */
	public static Object[] shift(int val, Object[] glyphs) {
		if (val == 0) return glyphs;
		if (val > 0) {
			int i = 0;
			int shift = glyphs.length - val;
			for (; i < shift; i++) {
				glyphs[i] = glyphs[i + val];
			}
			for (; shift < glyphs.length; shift++) {
				glyphs[shift] = null;
			}
		} else {
			int shift = -val;
			for (int i = glyphs.length - 1; i >= shift; i--) {
				glyphs[i] = glyphs[i + val];
			}
			for (int i = 0; i < shift; i++) {
				glyphs[i] = null;
			}
		}
		return glyphs;
	}

	public static <E, V> boolean contains(Iterator<E> iterator, V obj, CompareDifferent<E, V> callback) {
		return get(iterator, obj, callback) != null;
	}

	/**
	 * Returns the first iterated element that matches; the iterator is left just past it, and a
	 * match on a null element looks like no match to contains above.
	 */
	public static <E, V> E get(Iterator<E> iterator, V obj, CompareDifferent<? super E, V> callback) {
		while (iterator.hasNext()) {
			E it = iterator.next();
			if (callback.compare(it, obj)) return it;
		}
		return null;
	}

	/**
	 * Identity lookup; a state not found gives index -1 + 1 = 0, so the first state comes back.
	 * Past the end, or a null next entry, yields defaultValue.
	 */
	public static <T> T nextSafe(T state, T defaultValue, T... states) {
		state = safeGet(indexOfInstance(states, state) + 1, states);
		return state == null ? defaultValue: state;
	}

	public static <T> T nextSafe(T state, T defaultValue, List<T> states) {
		state = safeGet(states, indexOfInstance(states, state) + 1);
		return state == null ? defaultValue: state;
	}

	/**
	 * A missing state gives index -2 and the first state gives -1, both falling back to
	 * defaultValue.
	 */
	public static <T> T prevSafe(T state, T defaultValue, T... states) {
		state = safeGet(indexOfInstance(states, state) - 1, states);
		return state == null ? defaultValue: state;
	}

	public static <T> T prevSafe(T state, T defaultValue, List<T> states) {
		state = safeGet(states, indexOfInstance(states, state) - 1);
		return state == null ? defaultValue: state;
	}

	/**
	 * No fallback: the last state leads to null, and a state not found leads to the first one.
	 */
	public static <T> T next(T state, T... states) {
		return safeGet(indexOfInstance(states, state) + 1, states);
	}

	/**
	 * The last state wraps to the first; an unknown state also lands on the first, at index 0.
	 */
	public static <T> T cyclicNext(T state, T... states) {
		return safeGet(states, indexOfInstance(states, state) + 1, first(states));
	}

	public static <T> T next(T state, List<T> states) {
		return safeGet(states, indexOfInstance(states, state) + 1);
	}

	public static <T> T prev(T state, List<T> states) {
		return safeGet(states, indexOfInstance(states, state) - 1);
	}

	public static <T> T prev(T state, T... states) {
		return safeGet(indexOfInstance(states, state) - 1, states);
	}

	/**
	 * The first state wraps to the last; an unknown state gives index -2 and also yields the last.
	 * An empty array throws inside last().
	 */
	public static <T> T cyclicPrev(T state, T... states) {
		return safeGet(states, indexOfInstance(states, state) - 1, last(states));
	}

	/**
	 * first() returns null for an empty array, so a null value counts as first there.
	 */
	public static <T> boolean isFirst(T value, T... array) {
		return value != null && value.equals(first(array)) || value == null && value == first(array);
	}

	/**
	 * last() has no empty check, so an empty array throws here.
	 */
	public static <T> boolean isLast(T value, T... array) {
		return value != null && value.equals(last(array)) || value == null && value == last(array);
	}

	/**
	 * Starts from a copy of removeWith and overwrites its prefix with replaceWith: [x, y] over [a,
	 * b, c, d] gives [x, y, c, d]. The result keeps removeWith's length, and replaceWith beyond
	 * that length is cut off.
	 */
	public static final <T> T[] replaceStart(T[] replaceWith, T[] removeWith) {
		T[] result = copy((Class<T>)(replaceWith == null ? removeWith: replaceWith).getClass().getComponentType(), removeWith);
		copy(replaceWith, result);
		return result;
	}

	/**
	 * Stops early once the list is empty instead of throwing.
	 */
	public static void removeStart(int count, List<?> list) {
		for (int i = 0; i < count; i++) {
			if (list.isEmpty()) return;
			list.remove(0);
		}
	}

	/**
	 * Walks the whole iterable to count, including null elements.
	 */
	public static int getItemsCount(Iterable<?> iterable) {
		int count = 0;
		for (Object obj: iterable)
			count++;
		return count;
	}

	/**
	 * Returns the following index, or -1 when it would pass the end.
	 */
	public static <T> int nextId(List<T> scripts, int id) {
		id++;
		if (!isValidIndex(scripts, id)) return -1;
		return id;
	}

	public static <T> int nextId(T[] scripts, int id) {
		return nextId(scripts, id, -1);
	}

	/**
	 * Same step as above with a caller-chosen fallback in place of -1.
	 */
	public static <T> int nextId(T[] scripts, int id, int defId) {
		id++;
		if (!isValidIndex(scripts, id)) return defId;
		return id;
	}

	public static <T> boolean isLastId(List<T> list, int id) {
		return id == list.size() - 1;
	}

	public static <T> int prevId(List<T> scripts, int id) {
		id--;
		if (!isValidIndex(scripts, id)) return -1;
		return id;
	}

	public static <T> int prevId(T[] scripts, int id) {
		return prevId(scripts, id, -1);
	}

	/**
	 * Index just before id, or defId when id is 0 or the array is null.
	 */
	public static <T> int prevId(T[] scripts, int id, int defId) {
		id--;
		if (!isValidIndex(scripts, id)) return defId;
		return id;
	}

	/**
	 * Positive values rotate right by moving the last item to the front each step: [a, b, c, d]
	 * with 1 becomes [d, a, b, c]. Negative values rotate left. The count is not reduced modulo
	 * the size, and any nonzero shift on an empty list throws.
	 */
	public static <T> void cyclicShift(List<T> list, int rightShift) {
		while (rightShift > 0) {
			list.add(0, list.remove(list.size() - 1));
			rightShift--;
		}
		while (rightShift < 0) {
			list.add(list.remove(0));
			rightShift++;
		}
	}

	/**
	 * Removes only the first equal occurrence from each list.
	 */
	public static void removeIn(Object item, ArrayList<?>... lists) {
		for (ArrayList<?> list: lists) {
			list.remove(item);
		}
	}

	/**
	 * Returns the varargs array the compiler built, turning an argument list into an array
	 * expression.
	 */
	public static <V> V[] array(V... values) {
		return values;
	}

	public static float[] arrayFloat(float... values) {
		return values;
	}

	public static int[] arrayInt(int... values) {
		return values;
	}

	/**
	 * Java resolves fixed-arity overloads before varargs ones, so calls with one to four values
	 * land here and no array is allocated.
	 */
	public static boolean isAny(boolean val, boolean a1) {
		return a1 == val;
	}

	public static boolean isAny(boolean val, boolean a1, boolean a2) {
		return a1 == val || a2 == val;
	}

	public static boolean isAny(boolean val, boolean a1, boolean a2, boolean a3) {
		return a1 == val || a2 == val || a3 == val;
	}

	public static boolean isAny(boolean val, boolean a1, boolean a2, boolean a3, boolean a4) {
		return a1 == val || a2 == val || a3 == val || a4 == val;
	}

	/**
	 * Range check by size alone for callers without a container: index must be in 0..size-1.
	 */
	public static boolean isValidIndex(int size, int index) {
		if (index < 0 || index >= size) return false;
		return true;
	}

	/**
	 * Maps flat ids onto a row-major grid sizeX wide, so x = id % sizeX and y = id / sizeX;
	 * neighbour queries return -1 when the step would leave the grid.
	 */
	public static class As2DArray {
		final public int sizeX;
		final public int sizeY;

		public As2DArray(int sizeX, int sizeY) {
			super();
			this.sizeX = sizeX;
			this.sizeY = sizeY;
		}

		/**
		 * With sizeX 4, id 9 gives x 1 and y 2.
		 */
		public int asX(int id) {
			return id % sizeX;
		}

		public int asY(int id) {
			return id / sizeX;
		}

		/**
		 * Column 0 has no left neighbour, so -1 is returned instead of wrapping to the row before.
		 */
		public int left(int id) {
			return asX(id) > 0 ? id - 1: -1;
		}

		/**
		 * Down means one row lower in y, that is id - sizeX; a negative result means the bottom
		 * row and gives -1.
		 */
		public int down(int id) {
			id -= sizeX;
			return id < 0 ? -1: id;
		}

		/**
		 * Rejects ids past the grid and the last column: with sizeX 4, id 3 has x 3, and 3 + 1 >=
		 * 4 gives -1 instead of wrapping to id 4.
		 */
		public int right(int id) {
			int next = id + 1;
			if (next >= sizeX * sizeY) return -1;
			return asX(id) + 1 >= sizeX ? -1: next;
		}

		/**
		 * Up means one row higher in y; ids at or beyond sizeX * sizeY are off the grid.
		 */
		public int up(int id) {
			id += sizeX;
			return id >= sizeX * sizeY ? -1: id;
		}

		/**
		 * Diagonals are composed as a vertical step then a horizontal one, and a -1 from the first
		 * step is passed through untouched.
		 */
		public int downRight(int id) {
			id = down(id);
			return id >= 0 ? right(id): id;
		}

		public int downLeft(int id) {
			id = down(id);
			return id >= 0 ? left(id): id;
		}

		public int upLeft(int id) {
			id = up(id);
			return id >= 0 ? left(id): id;
		}

		public int upRight(int id) {
			id = up(id);
			return id >= 0 ? right(id): id;
		}

		/**
		 * True when the id's computed column and row equal x and y.
		 */
		public boolean positionIs(int id, int x, int y) {
			return asX(id) == x && asY(id) == y;
		}
	}

	/**
	 * Orders enums by ordinal difference; the raw Enum type lets it compare constants of different
	 * enum types, which compareTo would reject.
	 */
	public static class EnumComparator implements Comparator<Enum> {

		@Override
		public int compare(Enum o1, Enum o2) {
			return o1.ordinal() - o2.ordinal();
		}

		/**
		 * The compareTo result is discarded; the method returns true unless compareTo throws,
		 * which for enums of different types is a ClassCastException.
		 */
		boolean assertCompare(Enum o1, Enum o2) {
			o1.compareTo(o2);
			return true;
		}
	}

	public enum FilterMode {
		Set, And, Or
	}
}

/*
 * Static helpers for arrays and lists: bounds-checked access, identity and equals searches,
 * predicate-driven filtering and removal, copying, merging and resizing, primitive conversions,
 * random picks and a row-major grid index helper. Most methods take the array or list as an
 * argument and either return a fresh array or change the given one in place, depending on the
 * method. Several return the argument itself when nothing needs to change, such as a resize to the
 * same length, a filter that keeps everything or a merge with a null side. Predicates come in as
 * EachElementAction (item and index, boolean result), as CompareDifferent (two values, boolean
 * result) or as java.util.Comparator, where zero means a match. Apart from the constant empty
 * arrays and the two comparator fields at the end, no state is kept between calls.
 */
package cm.common.util.array;

import cm.common.util.CalcUtils;
import cm.common.util.Callable;
import cm.common.util.link.LinkHelper;
import cm.common.util.link.ModelProvider;
import cm.common.util.reflect.ReflectHelper;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static java.lang.System.arraycopy;

@SuppressWarnings (value = "all")
public class ArrayUtils {
	// Shared zero-length arrays; a zero-length array has no slots to modify, so one instance can
	// be handed to any caller.
	public final static int[] EMPTY_INT_ARRAY = new int[0];
	public final static byte[] EMPTY_BYTE_ARRAY = new byte[0];
	public final static float[] EMPTY_FLOAT_ARRAY = new float[0];
	public final static short[] EMPTY_SHORT_ARRAY = new short[0];
	public final static long[] EMPTY_LONG_ARRAY = new long[0];
	
	public final static Object[] EMPTY_OBJECT_ARRAY = new Object[0];
	
	// Allocates an array of the given component type and fills every slot with a fresh instance
	// from the class's no-argument constructor. When that constructor is missing or inaccessible,
	// or the class is abstract, the checked exception is printed and the slot stays null, so the
	// returned array may hold nulls instead of throwing.
	public static <T> T[] newArray (Class<T> c, int size) {
		T[] array = (T[])Array.newInstance(c, size);
		
		for (int i=0; i<size; i++) {
			try {
				array[i] = c.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		
		return array;
	}
	
	// Returns true only when every action accepts the value, and the first rejection stops the
	// checks. Each action gets index 0 because there is no position here, and an empty action list
	// accepts anything.
	public static <T> boolean isAccepted (T value, EachElementAction<T>... actions) {
		for (EachElementAction<T> action : actions) {
			if (!action.run(value, 0)) {
				return false;
			}
		}
		
		return true;
	}
	
	// Unlike newArray, every slot of the result starts as null.
	public static <T> T[] newEmptyArray (Class<T> c, int size) {
		return (T[])Array.newInstance(c, size);
	}
	
	// Counts occurrences of one character; a null sequence counts as zero rather than throwing.
	public static int count (CharSequence charSequence, char ch) {
		if (charSequence == null) {
			return 0;
		}
		
		int length = charSequence.length();
		
		int count = 0;
		
		for (int i=0; i<length; i++) {
			if (charSequence.charAt(i) == ch) {
				count ++;
			}
		}
		
		return count;
	}
	
	// Number of true entries; the filter methods below use it to size their output arrays.
	public static int count (boolean[] flags) {
		int size = flags.length;
		int count = 0;
		
		for (int i=0; i<size; i++) {
			if (flags[i]) {
				count ++;
			}
		}
		
		return count;
	}
	
	// With an empty values list this returns false.
	public static boolean isAny (boolean value, boolean... values) {
		for (boolean other : values) {
			if (other == value) {
				return true;
			}
		}
		
		return false;
	}
	
	// Fills the first free (null) slot, treating the array as a fixed-capacity pool; returns false
	// and leaves the array untouched when every slot is taken.
	public static boolean replaceFirstNull (Object[] array, Object value) {
		int size = array.length;
		
		for (int i=0; i<size; i++) {
			if (array[i] == null) {
				array[i] = value;
				
				return true;
			}
		}
		
		return false;
	}
	
	// Counts non-null slots wherever they sit, so gaps left by removeInstance are skipped.
	public static int getItemsCount (Object[] array) {
		int count = 0;
		for (Object item : array) {
			if (item != null) {
				count ++;
			}
		}
		
		return count;
	}
	
	public static void clearArray (Object[] array) {
		int size = array.length;
		for (int i=0; i<size; i++) {
			array[i] = null;
		}
	}
	
	// Null-tolerant bounds check: a null container or a negative index gives false instead of an
	// exception. safeGet, safeSet and remap all rely on it, so a -1 from a failed search falls
	// through to their default.
	public static boolean isValidIndex (List list, int index) {
		return list != null && index >= 0 && index < list.size();
	}
	
	public static boolean isValidIndex (int[] arr, int index) {
		return arr != null && index >= 0 && index < arr.length;
	}

	
	public static boolean isValidIndex (short[] arr, int index) {
		return arr != null && index >= 0 && index < arr.length;
	}
	
	public static boolean isValidIndex (float[] arr, int index) {
		return arr != null && index >= 0 && index < arr.length;
	}
	
	public static boolean isValidIndex (byte[] arr, int index) {
		return arr != null && index >= 0 && index < arr.length;
	}
	
	public static boolean isValidIndex (Object[] arr, int index) {
		return arr != null && index >= 0 && index < arr.length;
	}
	
	// Throws ArrayIndexOutOfBoundsException on an empty array, unlike the List overload, which
	// returns null.
	public static <T> T last (T[] arr) {
		return arr[arr.length - 1];
	}
	
	public static float last (float[] value) {
		return value[value.length - 1];
	}
	
	// An empty list gives null, which cannot be told apart from a list whose last element is null.
	public static <T> T last (List<T> list) {
		int size = list.size();
		return size > 0 ? list.get(size - 1) : null;
	}
	
	// Indexes into the varargs array; an index out of range or a null array gives null.
	// getEnumById uses this so an unknown ordinal maps to null.
	public static <T> T safeGet (int index, T... values) {
		return isValidIndex(values, index) ? values[index] : null;
	}
	
	public static <T> T safeGet (T[] arr, int index) {
		return safeGet(arr, index, null);
	}
	
	// Writes only when the index is in range, and reports whether it did.
	public static <T> boolean safeSet (T[] arr, int index, T value) {
		if (isValidIndex(arr, index)) {
			arr[index] = value;
			return true;
		}
		
		return false;
	}
	
	// The default is also returned for a null array, because isValidIndex checks for null.
	public static <T> T safeGet (T[] arr, int index, T defaultValue) {
		return isValidIndex(arr, index) ? arr[index] : defaultValue;
	}
	
	public static int safeGet (int[] arr, int index, int defaultValue) {
		return isValidIndex(arr, index) ? arr[index] : defaultValue;
	}
	
	public static float safeGet (float[] arr, int index, float defaultValue) {
		return isValidIndex(arr, index) ? arr[index] : defaultValue;
	}
	
	
	public static <T> T safeGet (List<T> list, int index) {
		return safeGet(list, index, null);
	}
	
	public static <T> T safeGet (List<T> list, int index, T defaultValue) {
		return isValidIndex(list, index) ? list.get(index) : defaultValue;
	}
	
	// Both first overloads return null for an empty container but throw on a null one.
	public static <T> T first (List<T> list) {
		return list.size() > 0 ? list.get(0) : null;
	}
	
	public static <T> T first (T[] arr) {
		return arr.length > 0 ? arr[0] : null;
	}
	
	// Reverses in place and returns the same array by swapping position i with n-1-i for the first
	// n/2 positions. For length 5, pairs (0,4) and (1,3) swap and index 2 stays; for length 0 the
	// loop never runs.
	public static <T> T[] reverse (T[] arr) {
		int n = arr.length;
		int last = n - 1;
		
		int i = 0;
		int j = last;
		
		T temp;
		
		for (i=0; i<n >> 1; i++) {
			temp = arr[j];
			arr[j] = arr[i];
			arr[i] = temp;
			j--;
		}

		return arr;
	}
	
	// Same in-place pairwise swap as the object overload.
	public static int[] reverse (int[] arr) {
		int n = arr.length;
		int last = n - 1;
		
		int i = 0;
		int j = last;
		
		int temp;
		
		for (i=0; i<n >> 1; i++) {
			temp = arr[j];
			arr[j] = arr[i];
			arr[i] = temp;
			j--;
		}
		
		return arr;
	}
	
	
	public static int indexOfInstance (Object[] arr, Object value) {
		return indexOfInstance(arr, value, 0);
	}
	
	// Matches by identity (==), not equals, starting at start; a negative start throws from the
	// array access. Returns -1 when nothing matches, including when start is past the end.
	public static int indexOfInstance (Object[] arr, Object value, int start) {
		int size = arr.length;
		for (int i=start; i<size; i++) {
			if (arr[i] == value) {
				return i;
			}
		}
		
		return -1;
	}

	public static int indexOfInstance (List<?> list, Object value) {
		return indexOfInstance(list, value, 0);
	}
	
	// List form of the identity search; a null value finds the first null element.
	public static int indexOfInstance (List<?> list, Object value, int start) {
		int size = list.size();
		for (int i=start; i<size; i++) {
			if (list.get(i) == value) {
				return i;
			}
		}
		
		return -1;
	}
	
	// A null comparator falls back to List.indexOf, which uses equals. Otherwise the first element
	// for which compare(value, element) is zero wins, so the comparator can match on a single
	// field.
	public static <T> int indexOf (Comparator<T> comparator, T value, List<T> list) {
		if (comparator == null) {
			return list.indexOf(value);
		}
		
		int size = list.size();
		for (int i=0; i<size; i++) {
			if (comparator.compare(value, list.get(i)) == 0) {
				return i;
			}
		}
		
		return -1;
	}
	
	// Position of the first occurrence of value in values, or -1; remap relies on the -1 to reach
	// its default.
	public static int indexOf (int value, int... values) {
		int index = 0;
		for (int other : values) {
			if (other == value) {
				return index;
			}
			
			index ++;
		}
		
		return -1;
	}
	
	// value.equals is called on every element, so value must be non-null, while list elements may
	// be null.
	public static int indexOfEquals (List<?> array, Object value) {
		int size = array.size();
		for (int i=0; i<size; i++) {
			if (value.equals(array.get(i))) {
				return i;
			}
		}
		
		return -1;
	}
	
	public static int indexOfEquals (Object[] array, Object value) {
		return indexOfEquals(array, value, 0);
	}
	
	// Same equals search on an array, from start; a null value throws here too.
	public static int indexOfEquals (Object[] array, Object value, int start) {
		int size = array.length;
		for (int i=start; i<size; i++) {
			if (value.equals(array[i])) {
				return i;
			}
		}
		
		return -1;
	}
	
	// Removes later duplicates in place and keeps the first occurrence of each value; two nulls
	// count as equal. The inner loop walks from the end toward i so that removing index k never
	// shifts an index it has yet to visit, and the outer loop re-reads size because the list
	// shrinks. Example: [a, b, a, c, b] becomes [a, b, c]. Runs in quadratic time.
	public static void keepUnique (List list) {
		if (list == null) return;
		
		for (int i=0; i<list.size(); i++) {
			Object obj1 = list.get(i);
			
			for (int k=list.size() - 1; k>i; k--) {
				Object obj2 = list.get(k);
				
				if (obj1 == null ? obj1 == obj2 : obj1.equals(obj2)) {
					list.remove(k);
				}
			}
		}
	}
	
	// Comparator version of keepUnique: two items count as duplicates when compare returns zero,
	// and the earlier one stays. A null list throws here, unlike in the raw overload.
	public static <T> void keepUnique (List<T> list, Comparator<? super T> comparator) {
		for (int i=0; i<list.size(); i++) {
			T item1 = list.get(i);
			
			for (int k=list.size() - 1; k>i; k--) {
				T item2 = list.get(k);
				
				if (comparator.compare(item1, item2) == 0) {
					list.remove(k);
				}
			}
		}
	}

	// Clears the first slot holding this exact instance without moving the others, leaving a null
	// gap.
	public static void removeInstance (Object[] array, Object value) {
		int size = array.length;
		for (int i=0; i<size; i++) {
			if (array[i] == value) {
				array[i] = null;
				break;
			}
		}
	}
	
	// Removes the first element equal to value and shifts the following elements left by one.
	// Shifting stops as soon as a null has been moved in, so the first null after the match marks
	// the end of the packed content. Example: [a, b, c, null, d] minus b gives [a, c, null, null,
	// d], with d untouched. When no null follows, the last slot is set to null after the shift.
	public static void removeEqualsWithShift (Object[] array, Object value) {
		int size = array.length;
		
		for (int i=0; i<size; i++) {
			if (value.equals(array[i])) {
				int k = i;
				while (k < size - 1) {
					array[k] = array[k + 1];
					if (array[k + 1] == null) {
						return;
					}
					k++;
				}
				
				array[k] = null;
				break;
			}
		}
	}
	
	// Identity-matching twin of removeEqualsWithShift with the same stop-at-first-null shifting,
	// so a null value matches the first null slot and shifts what follows it.
	public static void removeInstanceWithShift (Object[] array, Object value) {
		int size = array.length;
		
		for (int i=0; i<size; i++) {
			if (array[i] == value) {
				int k = i;
				while (k < size - 1) {
					array[k] = array[k + 1];
					if (array[k + 1] == null) {
						return;
					}
					k++;
				}
				
				array[k] = null;
				break;
			}
		}
	}
	
	// True when the list contains at least one of the values, checked with List.contains; a null
	// list gives false.
	public static <T> boolean containsList (List<T> list, T... values) {
		if (list == null) {
			return false;
		}
		for (T obj : values) {
			if (list.contains(obj)) {
				return true;
			}
		}
		
		return false;
	}
	
	// Walks any Iterable and compares with equals, treating null as equal only to null.
	public static <T> boolean containsIterable (Iterable<T> list, T value) {
		if (list == null) {
			return false;
		}
		
		for (T t : list) {
			if (t == null ? value == null : t.equals(value)) {
				return true;
			}
		}
		
		return false;
	}

	public static <T> boolean containsList (List<T> list, T value) {
		if (list == null) {
			return false;
		}
		
		if (list.contains(value)) {
			return true;
		}
		
		return false;
	}
	
	// Equals-based membership test in which a null value looks for a null element by identity. A
	// null values array contains only a null value, so contains(null, (T[]) null) is true and any
	// non-null value checked against a null array is false.
	public static <T> boolean contains (T value, T... values) {
		if (value == null && values == null) {
			return true;
		}
		
		if (values == null) {
			return false;
		}
		
		if (value == null) {
			for (T other : values) {
				if (value == other) {
					return true;
				}
			}
		} else {
			for (T other : values) {
				if (value.equals(other)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	public static boolean contains (char value, char[] values) {
		for (char other : values) {
			if (value == other) {
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean contains (int value, int[] array) {
		for (int other : array) {
			if (value == other) {
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean contains (byte value, byte[] array) {
		for (byte other : array) {
			if (value == other) {
				return true;
			}
		}
		
		return false;
	}
	
	
	// Uses primitive float ==, so NaN never matches anything and 0.0f matches -0.0f.
	public static boolean contains (float value, float[] array) {
		for (float other : array) {
			if (value == other) {
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean contains (short value, short[] array) {
		for (short other : array) {
			if (value == other) {
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean contains (long value, long[] values) {
		for (long other : values) {
			if (value == other) {
				return true;
			}
		}
		
		return false;
	}
	
	// Returns the first element, by position, that the comparator pairs with any later element,
	// checking each pair i < j once. Null means no pair was found.
	public static <T> T findNotUnique (List<T> list, CompareDifferent<T, T> comparator) {
		int size = list.size();
		int index = 0;
		
		while (index < size) {
			T item = list.get(index ++);
			for (int i=index; i<size; i++) {
				if (comparator.compare(item, list.get(i))) {
					return item;
				}
			}
		}
		
		return null;
	}
	
	// Same pairwise scan with a Comparator, where zero means a duplicate.
	public static <T> T findNotUnique (List<T> list, Comparator<? super T> comparator) {
		int size = list.size();
		int index = 0;
		
		while (index < size) {
			T item = list.get(index ++);
			for (int i=index; i<size; i++) {
				if (comparator.compare(item, list.get(i)) == 0) {
					return item;
				}
			}
		}
		
		return null;
	}
	
	// Instead of stopping, calls action for every matching pair as (earlier, later). An element
	// present three times yields three calls: (0,1), (0,2) and (1,2).
	public static <T> void findNotUnique (List<T> list, Comparator<T> comparator, Callable.CP2<T, T> action) {
		int size = list.size();
		int index = 0;
		
		while (index < size) {
			T item = list.get(index ++);
			for (int i=index; i<size; i++) {
				if (comparator.compare(item, list.get(i)) == 0) {
					action.call(item, list.get(i));
				}
			}
		}
	}
	
	// Delegates to findNotUnique and reports true when no pair matched.
	public static <T> boolean isElementsUnique (List<T> list, CompareDifferent<T, T> comparator) {
		return findNotUnique(list, comparator) == null;
	}
	
	public static <T> boolean isElementsUnique (List<T> list, Comparator<? super T> comparator) {
		return findNotUnique(list, comparator) == null;
	}
	
	public static boolean isElementsUnique (List list) {
		return findNotUnique(list) == null;
	}
	
	// Uses equals; equals is called on the later element of each pair, so elements after the first
	// must be non-null.
	public static <T> T findNotUnique (List<T> list) {
		int size = list.size();
		int index = 0;
		
		while (index < size) {
			T item = list.get(index ++);
			for (int i=index; i<size; i++) {
				if (list.get(i).equals(item)) {
					return item;
				}
			}
		}
		
		return null;
	}
	
	public static <T> boolean isElementsUnique (T[] values) {
		// findNotUnique returns null for a duplicate null too, so nulls are counted here.
		int nulls = 0;
		for (T value : values) {
			if (value == null && ++nulls > 1) {
				return false;
			}
		}
		return findNotUnique(values) == null;
	}
	
	// Primitive pairwise check; arrays of length 0 or 1 are unique without scanning.
	public static boolean isElementsUnique (int[] values) {
		int size = values.length;
		if (size <= 1) {
			return true;
		}
		
		int index = 0;
		
		while (index < size) {
			int item = values[index ++];
			for (int i=index; i<size; i++) {
				if (values[i] == item) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	// Uses values[i].equals(item) for a non-null later element and identity for a null one.
	public static <T> T findNotUnique (T[] values) {
		int size = values.length;
		int index = 0;
		
		while (index < size) {
			T item = values[index ++];
			for (int i=index; i<size; i++) {
				if (values[i] == null ? item == null : values[i].equals(item)) {
					return item;
				}
			}
		}
		
		return null;
	}
	

	// Clears every map given, skipping null entries.
	public static void clear (Map<?, ?>... maps) {
		for (Map<?, ?> map : maps) {
			if (map != null) {
				map.clear();
			}
		}
	}
	
	public static void clear (List... lists) {
		for (List list : lists) {
			if (list != null) {
				list.clear();
			}
		}
	}
	
	// Appends every item in order; a null or empty array adds nothing.
	public static <T> void addAll (List<T> list, T[] items) {
		if (items == null || items.length == 0) return;
		
		for (T t : items) {
			list.add(t);
		}
	}
	
	// Appends the first count items. count is capped at the array length, and zero or a negative
	// count adds nothing. Example: 3 items with count 5 adds all 3.
	public static <T> void addAll (List<T> list, T[] items, int count) {
		if (count == 0 || items == null || items.length == 0) return;
		
		count = count >= items.length ? items.length : count;
		
		for (int i=0; i<count; i++) {
			list.add(items[i]);
		}
	}
	
	// Concatenates into a new array. When one side is null the other is returned as is, not
	// copied, so the caller may end up sharing it.
	public static int[] merge (int[] sub1, int[] sub2) {
		if (sub1 == null) {
			return sub2;
		}
		if (sub2 == null) {
			return sub1;
		}
		
		int size1 = sub1.length;
		int size2 = sub2.length;
		
		int[] out = new int[size1 + size2];
		
		arraycopy(sub1, 0, out, 0, size1);
		arraycopy(sub2, 0, out, size1, size2);
		
		return out;
	}

	// Typed concatenation: the result's component type comes from clazz through
	// ReflectHelper.createArray, and a null side returns the other array itself.
	public static <T> T[] merge (Class<T> clazz, T[] sub1, T[] sub2) {
		if (sub1 == null) {
			return sub2;
		}
		if (sub2 == null) {
			return sub1;
		}
		
		int size1 = sub1.length;
		int size2 = sub2.length;
		
		T[] out = ReflectHelper.createArray(clazz, size1 + size2);
		
		arraycopy(sub1, 0, out, 0, size1);
		arraycopy(sub2, 0, out, size1, size2);
		
		return out;
	}
	
	// Unlike the int overload, neither argument may be null here.
	public static byte[] merge (byte[] sub1, byte[] sub2) {
		int size1 = sub1.length;
		int size2 = sub2.length;
		
		byte[] out = new byte[size1 + size2];
		
		arraycopy(sub1, 0, out, 0, size1);
		arraycopy(sub2, 0, out, size1, size2);
		
		return out;
	}
	
	
	// Works in two passes: the first sums the lengths to size the result, the second copies each
	// part at a running offset. Example: parts of lengths 2, 0 and 3 give a 5-byte array, with the
	// third part starting at offset 2.
	public static byte[] merge (byte[]... sub) {
		int size = 0;
		for (byte[] a : sub) {
			size += a.length;
		}
		byte[] out = new byte[size];
		
		int index = 0;
		
		for (byte[] a : sub) {
			arraycopy(a, 0, out, index, a.length);
			index += a.length;
		}
		
		return out;
	}
	
	// Negative when first is declared before second. Ordinals are non-negative, so the subtraction
	// cannot overflow.
	public static <E extends Enum<E>> int compareEnum (E first, E second) {
		return first.ordinal() - second.ordinal();
	}
	
	// Repeats passes over adjacent pairs until a pass makes no swap, sorting ascending in place.
	// Only strictly greater pairs swap, so equal values keep their order; arrays of length 0 or 1
	// finish after one empty pass.
	public static void bubbleSort (int[] arr) {
		int n = arr.length-1;
		boolean b = true;

		while(b){
			b=false;
			for (int i=0; i<n; i++) {
				int i1 = arr[i];
				int i2 = arr[i + 1];
				
				if(i1 > i2){
					arr[i] = i2;
					arr[i + 1] = i1;
					b=true;
				}
			}
		}
	}
	
	// Comparator form of the same bubble sort; elements the comparator calls equal keep their
	// order.
	public static <T> void bubbleSort (T[] arr, Comparator<? super T> comparator) {
		int n = arr.length-1;
		boolean b = true;
		
		while(b){
			b=false;
			for (int i=0; i<n; i++) {
				T i1 = arr[i];
				T i2 = arr[i+1];
				
				if(comparator.compare(i1, i2) > 0){
					arr[i] = i2;
					arr[i+1] = i1;
					b=true;
				}
			}
		}
	}
	
	// List form; a null list is ignored, and each swap goes through List.set, so the list must
	// support set.
	public static <T> void bubbleSort (List<T> arr, Comparator<? super T> comparator) {
		if (arr == null) {
			return;
		}
		
		int n = arr.size()-1;
		boolean b = true;
		
		while(b){
			b=false;
			for (int i=0; i<n; i++) {
				T i1 = arr.get(i);
				T i2 = arr.get(i+1);
				
				if(comparator.compare(i1, i2) > 0){
					arr.set(i, i2);
					arr.set(i+1, i1);
					b=true;
				}
			}
		}
	}
	
	// Inserts into a list that is assumed to be sorted by comparator, placing value after every
	// element that compares less than or equal to it. Example: inserting 3 into [1, 3, 3, 5]
	// counts 1, 3 and 3, stops at 5 and inserts at index 3, so equal elements stay in arrival
	// order.
	public static <T> void add (T value, List<T> values, Comparator<? super T> comparator) {
		int index = 0;
		Iterator<T> iterator = values.iterator();
		while (iterator.hasNext() && comparator.compare(iterator.next(), value) <= 0) {
			index ++;
		}
		
		values.add(index, value);
	}
	
	// Drops elements from the end until at most maxSize remain; the loop runs while size >=
	// maxSize + 1. Example: maxSize 3 with 5 elements removes indexes 4 and 3. Returns the same
	// list.
	public static <T> List<T> limit (List<T> list, int maxSize) {
		for (int i=maxSize + 1, size = list.size(); i <= size; size--) {
			list.remove(size - 1);
		}
		
		return list;
	}
	
	// Same trimming from the end, handing each removed element to removeMethod, last element
	// first.
	public static <T> List<T> limit (List<T> list, int maxSize, Callable.CP<T> removeMethod) {
		for (int i=maxSize + 1, size = list.size(); i <= size; size--) {
			removeMethod.call(list.remove(size - 1));
		}
		
		return list;
	}
	
	// Removes startIndex elements from the front, then trims the end to maxSize, leaving the
	// window that starts at the old startIndex. Example: 10 elements with startIndex 2 and maxSize
	// 3 keep old indexes 2 to 4. More front removals than there are elements throws from
	// list.remove(0).
	public static <T> List<T> limit (List<T> list, int startIndex, int maxSize) {
		while (startIndex-- > 0) {
			list.remove(0);
		}
		
		for (int i=maxSize + 1, size = list.size(); i <= size; size--) {
			list.remove(size - 1);
		}
		
		return list;
	}
	
	// Removes from the front until minSize elements remain, keeping the tail. Example: 5 elements
	// with minSize 2 lose the first three.
	public static <T> List<T> limitStart (List<T> list, int minSize) {
		for (int i=minSize + 1, size = list.size(); i <= size; size--) {
			list.remove(0);
		}
		
		return list;
	}
	
	// Occurrences of value; a null array counts as zero.
	public static int count (int[] list, int value) {
		if (list == null) {
			return 0;
		}
		
		int count = 0;
		
		for (int k : list) {
			if (k == value) {
				count ++;
			}
		}
		
		return count;
	}
	
	// Appends one value into a new array one slot longer, typed by clazz.
	public static <T> T[] merge (Class<T> clazz, T[] array, T value) {
		int size = array.length;
		
		T[] out = ReflectHelper.createArray(clazz, size + 1);
		
		arraycopy(array, 0, out, 0, size);
		
		out[size] = value;
		
		return out;
	}
	
	// Concatenates into a plain Object[]. A null side returns the other array itself, whose
	// runtime type may then be T[] rather than Object[].
	public static <T> Object[] mergeObj (T[] sub1, T... sub2) {
		if (sub2 == null) {
			return sub1;
		}
		if (sub1 == null) {
			return sub2;
		}
		
		int size1 = sub1.length;
		int size2 = sub2.length;
		
		Object[] out = new Object[size1 + size2];
		
		arraycopy(sub1, 0, out, 0, size1);
		arraycopy(sub2, 0, out, size1, size2);
		
		return out;
	}
	
	// Copies the list into a new typed array of the same size, in order.
	public static <T> T[] asArray (Class<T> clazz, List<T> list) {
		T[] array = newEmptyArray(clazz, list.size());
		
		for (int i =0; i<array.length; i++) {
			array[i] = list.get(i);
		}
		
		return array;
	}
	
	// Copies the overlapping prefix, min(source.length, dest.length) bytes, into dest and returns
	// dest; a null source leaves dest unchanged. Example: 5 source bytes into a 3-byte dest copies
	// 3.
	public static byte[] copy (byte[] source, byte[] dest) {
		if (source == null) {
			return dest;
		}
		
		int size = Math.min(source.length, dest.length);
		
		if (size > 0) {
			arraycopy(source, 0, dest, 0, size);
		}
		
		return dest;
	}
	
	// Replaces the content of to with that of from and returns to. If both are the same list,
	// clear runs first, so the result is empty.
	public static <T> List<T> copyClear (List<T> from, List<T> to) {
		to.clear();
		to.addAll(from);
		
		return to;
	}
	
	// Filtered replace: clears to, then adds the elements action accepts. The index passed to
	// action is the element's position in from, counting rejected elements too.
	public static <T> List<T> copyClear (List<T> from, List<T> to, EachElementAction<T> action) {
		to.clear();

		int index = 0;
		
		for (T t : from) {
			if (action.run(t, index)) {
				to.add(t);
			}
			
			index ++;
		}
		
		return to;
	}
	
	// Appends without clearing, unlike copyClear.
	public static <T> List<T> copy (List<T> from, List<T> to) {
		to.addAll(from);
		
		return to;
	}
	
	// Appends all of from to each destination list in turn.
	public static <T> void copy (List<T> from, List<T>... destLists) {
		for (List<T> to : destLists) {
			to.addAll(from);
		}
	}
	
	// The result type is taken from source[0].getClass(), so source must be non-empty with a
	// non-null first element. Elements not assignable to that class make arraycopy throw
	// ArrayStoreException.
	public static <T> T[] subArray (T[] source, int startIndex, int newSize) {
		return subArray((Class<T>) source[0].getClass(), source, startIndex, newSize);
	}
	
	// Copies newSize elements starting at startIndex. The range must lie inside source, or
	// arraycopy throws IndexOutOfBoundsException.
	public static <T> T[] subArray (Class<T> clazz, T[] source, int startIndex, int newSize) {
		T[] dest = newEmptyArray(clazz, newSize);
		
		arraycopy(source, startIndex, dest, 0, newSize);
		
		return dest;
	}
	
	// The primitive subArray overloads that follow keep the same range rule.
	public static byte[] subArray (byte[] source, int startIndex, int newSize) {
		byte[] dest = new byte[newSize];
		
		arraycopy(source, startIndex, dest, 0, newSize);
		
		return dest;
	}
	
	public static int[] subArray (int[] source, int startIndex, int newSize) {
		int[] dest = new int[newSize];
		
		arraycopy(source, startIndex, dest, 0, newSize);
		
		return dest;
	}
	
	public static float[] subArray (float[] source, int startIndex, int newSize) {
		float[] dest = new float[newSize];
		
		arraycopy(source, startIndex, dest, 0, newSize);
		
		return dest;
	}
	
	// Arguments run destination first, the reverse of System.arraycopy's order.
	public static void fill (byte[] dest, int destOffset, byte[] source, int sourceOffset, int size) {
		arraycopy(source, sourceOffset, dest, destOffset, size);
	}
	
	public static <T> T[] copy (Class<T> clazz, T[] source) {
		return copy(clazz, source, source.length);
	}
	
	// Copies into a new array of newSize, truncating or padding with nulls. An empty source is
	// returned itself regardless of newSize, so no new array is made in that case.
	public static <T> T[] copy (Class<T> clazz, T[] source, int newSize) {
		if (source.length == 0) {
			return source;
		}
		
		T[] dest = newEmptyArray(clazz, newSize);

		copy(source, dest);
		
		return dest;
	}
	
	// Copies the overlapping prefix; a null source is ignored.
	public static <T> void copy (T[] source, T[] dest) {
		if (source == null) {
			return;
		}
		
		int count = Math.min(source.length, dest.length);
		
		if (count > 0) {
			arraycopy(source, 0, dest, 0, count);
		}
	}
	
	// Shallow copy in which the String references are shared; a null source gives null.
	public static String[] copy (String[] source) {
		if (source == null) {
			return null;
		}
		
		int count = source.length;
		
		String[] dest = new String[count];
		
		if (count > 0) {
			arraycopy(source, 0, dest, 0, count);
		}
		
		return dest;
	}
	
	public static int[] copy (int[] source) {
		if (source == null) {
			return null;
		}
		
		int count = source.length;
		
		int[] dest = new int[count];
		
		if (count > 0) {
			arraycopy(source, 0, dest, 0, count);
		}
		
		return dest;
	}
	
	public static float[] copy (float[] source) {
		if (source == null) {
			return null;
		}
		
		int count = source.length;
		
		float[] dest = new float[count];
		
		if (count > 0) {
			arraycopy(source, 0, dest, 0, count);
		}
		
		return dest;
	}
	
	// Reuses dest when its length matches exactly and otherwise allocates a new copy; a null or
	// empty source returns source itself. Callers should keep the returned array rather than dest.
	public static int[] copyWithExactSize (int[] source, int[] dest) {
		if (source == null || source.length == 0) {
			return source;
		}
		
		if (dest == null || dest.length != source.length) {
			return copy(source);
		}
		
		return copy(source, dest);
	}
	
	public static String[] copyWithExactSize (String[] source, String[] dest) {
		if (source == null || source.length == 0) {
			return source;
		}
		
		if (dest == null || dest.length != source.length) {
			return copy(source);
		}
		
		return copy(source, dest);
	}
	
	public static int[] copy (int[] source, int[] dest) {
		if (source == null) {
			return dest;
		}
		
		int count = Math.min(source.length, dest.length);
		
		if (count > 0) {
			arraycopy(source, 0, dest, 0, count);
		}
		
		return dest;
	}
	
	// Boxes each int into dest, writing at most the smaller of the two lengths.
	public static Integer[] copy (int[] source, Integer[] dest) {
		if (source == null) {
			return dest;
		}
		
		int count = Math.min(source.length, dest.length);
		
		if (count > 0) {
			for (int i=0; i<count; i++) {
				dest[i] = source[i];
			}
		}
		
		return dest;
	}
	
	// Unboxes into dest, writing 0 for null entries.
	public static int[] copy (Integer[] source, int[] dest) {
		if (source == null) {
			return dest;
		}
		
		int count = Math.min(source.length, dest.length);
		
		if (count > 0) {
			for (int i=0; i<count; i++) {
				dest[i] = source[i] == null ? 0 : source[i];
			}
		}
		
		return dest;
	}
	
	public static String[] copy (String[] source, String[] dest) {
		if (source == null) {
			return dest;
		}
		
		int count = Math.min(source.length, dest.length);
		
		if (count > 0) {
			arraycopy(source, 0, dest, 0, count);
		}
		
		return dest;
	}
	
	// True when index equals length - 1; for an empty array that holds only for -1.
	public static boolean isLastIndex (Object[] array, int index) {
		return index == array.length - 1;
	}
	
	public static boolean isLastIndex (List<?> list, int index) {
		return index == list.size() - 1;
	}
	
	// Builds a filter that accepts an item when its model from getModel is found among the given
	// models, using the null rules of contains(value, values).
	public static <M, T extends ModelProvider<M>> EachElementAction<T> containsInArrayEachElementAction (final M... containsInModels) {
		return new EachElementAction<T>() {
			@Override
			public boolean run (T item, int index) {
				return ArrayUtils.contains(item.getModel(), containsInModels);
			}
		};
	}
	
	// True when every subList item is matched by at least one list element under compare. Matches
	// are not consumed, so one list element can satisfy several items, but a subList longer than
	// the list is rejected up front either way.
	public static <T, S> boolean containsAll (List<T> list, List<S> subList, CompareDifferent<T, S> compare) {
		int size = subList.size();
		int listSize = list.size();

		if (listSize < size) {
			return false;
		}
		
		for (int i=0; i<size; i++) {
			S item = subList.get(i);
			
			boolean has = false;
			for (int k=0; k<listSize; k++) {
				if (compare.compare(list.get(k), item)) {
					has = true;
					break;
				}
			}
			if (!has) {
				return false;
			}
		}
		
		return true;
	}
	
	// Returns a resizable ArrayList, filled element by element, unlike the fixed-size view from
	// Arrays.asList.
	public static <T> ArrayList<T> asList (T...array) {
		ArrayList<T> list = new ArrayList<>(array.length);
		
		for (T t : array) {
			list.add(t);
		}
		
		return list;
	}
	
	// Array form of the same containment check, with the same size precheck.
	public static <T, S> boolean containsAll (List<T> list, S[] subList, CompareDifferent<T, S> compare) {
		int size = subList.length;
		int listSize = list.size();
		
		if (listSize < size) {
			return false;
		}
		
		for (S item : subList) {
			boolean has = false;
			for (int k=0; k<listSize; k++) {
				if (compare.compare(list.get(k), item)) {
					has = true;
					break;
				}
			}
			if (!has) {
				return false;
			}
		}
		
		return true;
	}
	
	// compare gets the element first and the probe second, as in every CompareDifferent lookup
	// here.
	public static <T, S> boolean contains (T[] list, S value, CompareDifferent<T, S> compare) {
		for (T item : list) {
			if (compare.compare(item, value)) {
				return true;
			}
		}
		
		return false;
	}
	
	public static <T, S> boolean contains (List<T> list, S value, CompareDifferent<T, S> compare) {
		for (T item : list) {
			if (compare.compare(item, value)) {
				return true;
			}
		}
		
		return false;
	}
	
	public static <T, S> boolean contains (Iterable<T> list, S value, CompareDifferent<T, S> compare) {
		for (T item : list) {
			if (compare.compare(item, value)) {
				return true;
			}
		}
		
		return false;
	}
	
	// Walks from the end so that removing index i never shifts an index still to be checked; a
	// null list is returned as null.
	public static <T> List<T> removeNullElements (List<T> value) {
		if (value == null) {
			return value;
		}
		
		for (int i = value.size() - 1; i >= 0; i --) {
			if (value.get(i) == null) {
				value.remove(i);
			}
		}
		
		return value;
	}
	
	// First element that compare accepts, or null when none does.
	public static <T, S> T find (T[] array, S value, CompareDifferent<T, S> compare) {
		for (T item : array) {
			if (compare.compare(item, value)) {
				return item;
			}
		}
		
		return null;
	}
	
	public static <T, S> T find (List<T> list, S value, CompareDifferent<T, S> compare) {
		int size = list.size();
		
		for (int i=0; i<size; i++) {
			T item = list.get(i);
			
			if (compare.compare(item, value)) {
				return item;
			}
		}
		
		return null;
	}
	
	// Comparator-based membership, using find over the whole list.
	public static <T, S> boolean containsList (List<T> list, Comparator<T> compare, T value) {
		return find(list, value, compare) != null;
	}
	
	public static <T, S> boolean containsList (List<T> list, Comparator<T> compare, T value, int startIndex, int lastIndex) {
		return find(list, value, compare, startIndex, lastIndex) != null;
	}
	
	public static <T, S> T find (List<T> list, T value, Comparator<T> compare) {
		return find(list, value, compare, 0, list.size());
	}
	
	// Searches indexes from startIndex up to, but not including, lastIndex; compare(item, value)
	// == 0 counts as a match.
	public static <T, S> T find (List<T> list, T value, Comparator<T> compare, int startIndex, int lastIndex) {
		for (int index = startIndex; index<lastIndex; index++) {
			T item = list.get(index);
			
			if (compare.compare(item, value) == 0) {
				return item;
			}
		}
		
		return null;
	}
	
	// Scans from the end and returns the last matching element.
	public static <T, S> T findLast (List<T> list, S value, CompareDifferent<T, S> compare) {
		for (int i=list.size() - 1; i>=0; i--) {
			T item = list.get(i);
			
			if (compare.compare(item, value)) {
				return item;
			}
		}
		
		return null;
	}
	
	// Counts elements that compare accepts, with the element passed first and value second.
	public static <T, S> int count (T[] array, S value, CompareDifferent<T, S> compare) {
		int count = 0;
		
		for (T item : array) {
			if (compare.compare(item, value)) {
				count ++;
			}
		}
		
		return count;
	}
	
	public static <T, S> int count (List<T> list, S value, CompareDifferent<T, S> compare) {
		int size = list.size();
		int count = 0;
		
		for (int i=0; i<size; i++) {
			if (compare.compare(list.get(i), value)) {
				count ++;
			}
		}
		
		return count;
	}
	
	// Array-only containsAll with the same non-consuming matching and size precheck.
	public static <T, S> boolean containsAll (T[] list, S[] subList, CompareDifferent<T, S> compare) {
		if (list.length < subList.length) {
			return false;
		}
		
		for (S item : subList) {
			boolean has = false;
			
			for (int i=0; i<list.length; i++) {
				if (compare.compare(list[i], item)) {
					has = true;
					break;
				}
			}
			
			if (!has) {
				return false;
			}
		}
		
		return true;
	}
	
	// Returns null unless every int survives a round trip through short. For example, 40000 casts
	// to -25536, which differs, so the whole conversion fails. The check runs before anything is
	// allocated.
	public static short[] asShortArray (int[] array) {
		for (int i : array) {
			if (((short)i) != i) {
				return null;
			}
		}
		int size = array.length;
		short[] out = new short[size];
		
		for (int i=0; i<size; i++) {
			out[i] = (short)array[i];
		}
		
		return out;
	}
	
	// Each float widens exactly to double.
	public static double[] asDoubleArray (float[] array) {
		int size = array.length;
		
		double[] out = new double[size];
		
		for (int i=0; i<size; i++) {
			out[i] = array[i];
		}
		
		return out;
	}
	
	// Boxes each widened float into a new list.
	public static List<Double> asDoubleList (float[] array) {
		int size = array.length;
		ArrayList<Double> out = new ArrayList<>(size);
		
		for (int i=0; i<size; i++) {
			out.add((double)array[i]);
		}
		
		return out;
	}
	
	// Narrows each Double to float; a null list entry throws on floatValue.
	public static float[] asFloatArray (List<Double> list) {
		int size = list.size();
		float[] out = new float[size];
		
		for (int i=0; i<size; i++) {
			out[i] = list.get(i).floatValue();
		}
		
		return out;
	}
	
	// Narrowing may lose precision, and values beyond float range become infinity.
	public static float[] asFloatArray (double[] array) {
		int size = array.length;
		float[] out = new float[size];
		
		for (int i=0; i<size; i++) {
			out[i] = (float)array[i];
		}
		
		return out;
	}
	
	// Returns null unless every int fits a signed byte (-128 to 127); 200 casts to -56, so it
	// fails the check.
	public static byte[] asByteArray (int[] array) {
		for (int i : array) {
			if (((byte)i) != i) {
				return null;
			}
		}
		int size = array.length;
		byte[] out = new byte[size];
		
		for (int i=0; i<size; i++) {
			out[i] = (byte)array[i];
		}
		
		return out;
	}
	
	// Sign-extends each byte, so byte -1 becomes int -1, not 255.
	public static int[] asIntArray (byte[] array) {
		int size = array.length;
		int[] out = new int[size];
		
		for (int i=0; i<size; i++) {
			out[i] = array[i];
		}
		
		return out;
	}
	
	// Sign-extends each short into an int.
	public static int[] asIntArray (short[] array) {
		int size = array.length;
		int[] out = new int[size];
		
		for (int i=0; i<size; i++) {
			out[i] = array[i];
		}
		
		return out;
	}
	
	// Runs action on each element that compare accepts, passing a count of matches so far rather
	// than the list index, and stops when action returns false. Returns the element where the loop
	// ended, which after a full pass is the list's last element whether or not it matched; an
	// empty list gives null.
	public static <T, S> T forEach (List<T> list, S value, CompareDifferent<T, S> compare, EachElementAction<T> action) {
		int size = list.size();
		
		T current = null;
		
		int index = 0;
		for (int i=0; i<size; i++) {
			current = list.get(i);
			
			if (compare.compare(current, value)) {
				if (action.run(current, index)) {
					index ++;
				} else {
					break;
				}
			}
		}
		
		return current;
	}
	
	private final static void testContainsAll () {
		CompareDifferent<String, String> compare = new CompareDifferent<String, String>() {
			@Override
			public boolean compare (String o1, String o2) {
				return o1.equals(o2);
			}
		};
		
		String[] all = new String[] {"A", "B", "C", "D"};
		String[] sub = new String[] {"A", "B"};
		String[] sub2 = new String[] {"A", "C", "D"};
		
	}
	
	// Fills every slot with the same reference.
	public static <T> void set (T value, T[] arr) {
		int size = arr.length;
		
		for (int i=0; i<size; i++) {
			arr[i] = value;
		}
	}
	
	public static void set (int value, int[] arr) {
		int size = arr.length;
		
		for (int i=0; i<size; i++) {
			arr[i] = value;
		}
	}
	
	public static void set (boolean value, boolean[] arr) {
		int size = arr.length;
		
		for (int i=0; i<size; i++) {
			arr[i] = value;
		}
	}
	
	// Uses the key's position among its enum's constants as an index into values; a position past
	// the end of values gives null. Example: the constant declared third returns values[2].
	public static <T extends Enum<T>, V> V remap (T key, Class<T> keyClass, V... values) {
		int index = indexOfEquals(keyClass.getEnumConstants(), key);
		
		return isValidIndex(values, index) ? values[index] : null;
	}

	// Parallel-array lookup: finds key in keys and returns the value at the same position, or
	// defaultValue when the key is absent (-1) or values is shorter. Example: keys {5, 7}, values
	// {50, 70} and key 7 give 70.
	public static int remap (int key, int defaultValue, int[] keys, int... values) {
		int index = indexOf(key, keys);
		
		return isValidIndex(values, index) ? values[index] : defaultValue;
	}
	
	public static short remap (int key, short defaultValue, int[] keys, short... values) {
		int index = indexOf(key, keys);
		
		return isValidIndex(values, index) ? values[index] : defaultValue;
	}
	
	// Object form of the parallel-array lookup; key must be non-null because key.equals is called.
	public static <T, V> V remap (T key, V defaultValue, T[] keys, V... values) {
		int index = indexOfEquals(keys, key);
		
		return isValidIndex(values, index) ? values[index] : defaultValue;
	}
	
	public static <T, V> V remap (T key, List<T> keys, List<V> values) {
		return remap(key, null, keys, values);
	}
	
	// List form; indexOfEquals on a List also needs a non-null key.
	public static <T, V> V remap (T key, V defaultValue, List<T> keys, List<V> values) {
		int index = indexOfEquals(keys, key);
		
		return isValidIndex(values, index) ? values.get(index) : defaultValue;
	}
	
	// Appends add to array in a new array typed by clazz. A null array counts as empty, and a null
	// or empty add returns array itself.
	public static <T> T[] add (Class<T> clazz, T[] array, T... add) {
		if (add == null || add.length == 0) {
			return array;
		}
		
		T[] result = (T[])Array.newInstance(clazz, add.length + (array == null ? 0 : array.length));
		
		if (array != null && array.length > 0) {
			arraycopy(array, 0, result, 0, array.length);
		}
		
		arraycopy(add, 0, result, result.length - add.length, add.length);
		
		return result;
	}
	
	// Finds key by equals and returns the element shiftIndex positions away, which suits flat
	// key/value arrays. Example: ["a", 1, "b", 2] with key "b" and shift 1 reads index 3 and
	// returns 2. A missing key or a shifted index outside the array gives _default; the cast to V
	// is unchecked.
	public static <T, V> V findAndShift (T key, int shiftIndex, V _default, Object[] array) {
		int index = indexOfEquals(array, key);
		
		if (index < 0) {
			return _default;
		}
		
		index += shiftIndex;
		
		return (V)(isValidIndex(array, index) ? array[index] : _default);
	}
	
	// Needs an exact class match, so subclasses do not count; every element must be non-null
	// because getClass is called on each.
	public static boolean containsAnyOfClass (Class<? extends Object> clazz, Object[] arr) {
		for (Object obj : arr) {
			if (obj.getClass() == clazz) {
				return true;
			}
		}
		
		return false;
	}
	
	// Uses a shift of 1, which gives the element right after the key.
	public static <T, V> V findAndShift (T key, V _default, Object[] array) {
		return findAndShift(key, 1, _default, array);
	}
	
	public static <T, V> V findAndShift (T key, Object[] array) {
		return findAndShift(key, null, array);
	}
	
	public static <T, V> V remap (T key, T[] keys, V... values) {
		return remap(key, null, keys, values);
	}

	// Appends to to the elements action accepts, passing each element's index in from.
	public static <T> List<T> copy (List<T> from, List<T> to, EachElementAction<T> action) {
		int size = from.size();
		
		for (int i=0; i<size; i++) {
			T obj = from.get(i);
			if (action.run(obj, i)) {
				to.add(obj);
			}
		}
		
		return to;
	}
	
	// Converts and appends each element action accepts; a null action accepts all elements.
	public static <T, S> List<S> copy (List<T> from, List<S> to, Callable.CRP<S, T> convertFunction, EachElementAction<T> action) {
		int size = from.size();
		
		for (int i=0; i<size; i++) {
			T obj = from.get(i);
			if (action == null || action.run(obj, i)) {
				to.add(convertFunction.call(obj));
			}
		}
		
		return to;
	}
	
	public static <T, S> List<S> copy (List<T> from, List<S> to, Callable.CRP<S, T> convertFunction) {
		int size = from.size();
		
		for (int i=0; i<size; i++) {
			to.add(convertFunction.call(from.get(i)));
		}
		
		return to;
	}
	
	// Counts elements action accepts, passing each element's index.
	public static <T, S> int count (List<T> from, EachElementAction<T> action) {
		int size = from.size();
		int count = 0;
		
		for (int i=0; i<size; i++) {
			if (action.run(from.get(i), i)) {
				count ++;
			}
		}
		
		return count;
	}
	
	// Visits every element and ignores the action's boolean result.
	public static <T, S> void forEach (List<T> from, EachElementAction<T> action) {
		int size = from.size();
		
		for (int i=0; i<size; i++) {
			action.run(from.get(i), i);
		}
	}
	
	public static <T, S> List<T> copy (List<T> from, EachElementAction<T> action) {
		return copy(from, new ArrayList<T>(), action);
 	}
	
	// Appends a readable form: null and non-arrays go through append(Object), and arrays become
	// bracketed comma lists with String[] elements quoted. Example: int[]{1, 2} gives [1,2] and
	// String[]{"a"} gives ["a"]. Primitive arrays work through reflection, which boxes each
	// element, and nested arrays print with their default toString.
	public static StringBuilder toString (StringBuilder sb, Object object) {
		if (object == null || !object.getClass().isArray()) {
			sb.append(object);
		} else {
			sb.append('[');
			Class c = object.getClass();
			if (c == String[].class) {
				int size = Array.getLength(object);
				for (int i=0; i<size; i++) {
					sb.append('\"').append(Array.get(object, i)).append('\"').append(',');
				}
			} else {
				int size = Array.getLength(object);
				for (int i=0; i<size; i++) {
					sb.append(Array.get(object, i)).append(',');
				}
			}
			
			// drop the trailing separator, if any element was written
			if (Array.getLength(object) > 0) {
				sb.setLength(sb.length() - 1);
			}
			sb.append(']');
		}
		
		return sb;
	}
	
	public static String toString (Object object) {
		return toString(new StringBuilder(), object).toString();
	}
	
	// Reflectively visits any array, primitive or object, boxing primitives. Returns false without
	// calling action when out is null or not an array, and ignores the action's results.
	public static boolean forEach (Object out, EachElementAction<Object> action) {
		if (out == null || !out.getClass().isArray()) {
			return false;
		} else {
			int size = Array.getLength(out);
			for (int i=0; i<size; i++) {
				action.run(Array.get(out, i), i);
			}
		}
		
		return true;
	}
	
	// Counts slots holding this exact instance.
	public static int countInstance (Object object, List<?> list) {
		int size = list.size();
		int count = 0;
		
		for (int i=0; i<size; i++) {
			if (list.get(i) == object) {
				count ++;
			}
		}
		
		return count;
	}
	
	// object.equals is called, so object must be non-null.
	public static int countEquals (Object object, List<?> list) {
		int size = list.size();
		int count = 0;
		
		for (int i=0; i<size; i++) {
			if (object.equals(list.get(i))) {
				count ++;
			}
		}
		
		return count;
	}
	public static int countEquals (Object object, Object... array) {
		int count = 0;
		
		for (Object other : array) {
			if (object.equals(other)) {
				count ++;
			}
		}
		
		return count;
	}
	
	// Removes one equals occurrence per argument, so a value listed once removes only its first
	// match. With a null clazz the result is a plain Object[], otherwise it is typed by clazz. A
	// null or empty array is returned as is.
	public static <T> T[] remove (Class<T> clazz, T[] array, T... remove) {
		if (array == null || array.length == 0) {
			return array;
		}
		
		List<T> list = new ArrayList<>(Arrays.asList(array));
		
		for (T obj : remove) {
			list.remove(obj);
		}
		
		return clazz == null ? (T[])list.toArray() : list.toArray(newEmptyArray(clazz, list.size()));
	}
	
	// Returns the same array when the length already matches. Otherwise it copies the common
	// prefix into a new array, padding growth with null, or with zero in the primitive overloads.
	// Example: resizing length 3 to 5 keeps 3 elements and adds 2 empty slots.
	public static <K> K[] resize (K[] array, Class<K> clazz, int newSize) {
		if (array.length == newSize) {
			return array;
		}
		
		K[] newArray = (K[]) Array.newInstance(clazz, newSize);
		
		arraycopy(array, 0, newArray, 0, Math.min(array.length, newSize));
		
		return newArray;
	}
	
	public static int[] resize (int[] array, int newSize) {
		if (array.length == newSize) {
			return array;
		}
		
		int[] newArray = new int[newSize];
		
		arraycopy(array, 0, newArray, 0, Math.min(array.length, newSize));
		
		return newArray;
	}
	
	public static byte[] resize (byte[] array, int newSize) {
		if (array.length == newSize) {
			return array;
		}
		
		byte[] newArray = new byte[newSize];
		
		arraycopy(array, 0, newArray, 0, Math.min(array.length, newSize));
		
		return newArray;
	}
	
	public static short[] resize (short[] array, int newSize) {
		if (array.length == newSize) {
			return array;
		}
		
		short[] newArray = new short[newSize];
		
		arraycopy(array, 0, newArray, 0, Math.min(array.length, newSize));
		
		return newArray;
	}
	
	public static float[] resize (float[] array, int newSize) {
		if (array.length == newSize) {
			return array;
		}
		
		float[] newArray = new float[newSize];
		
		arraycopy(array, 0, newArray, 0, Math.min(array.length, newSize));
		
		return newArray;
	}
	
	public static long[] resize (long[] array, int newSize) {
		if (array.length == newSize) {
			return array;
		}
		
		long[] newArray = new long[newSize];
		
		arraycopy(array, 0, newArray, 0, Math.min(array.length, newSize));
		
		return newArray;
	}
	
	// True when no slot is non-null, so an array of only nulls counts as empty, as does length 0;
	// a null array throws. isZero, by contrast, checks only the length.
	public static boolean isEmpty (Object[] array) {
		for (Object obj : array) {
			if (obj != null) {
				return false;
			}
		}
		
		return true;
	}
	
	public static <T> boolean isEmpty (List<T> list) {
		return list == null || list.size() == 0;
	}
	
	// Shuffles in place: for each position a random target is picked from that position to the
	// end, and the two values are swapped. The random source comes from CalcUtils.random().
	public static void shuffle (int[] arr) {
		Random random = CalcUtils.random();
		
		int size = arr.length;
		int temp;
		int target;
		for (int index=0; index<size; index++) {
			target = index + random.nextInt(size - index);
			
			if (index != target) {
				temp = arr[index];
				arr[index] = arr[target];
				arr[target] = temp;
			}
		}
	}
	
	// Math.random() is below 1.0, so the scaled index stays within 0 to length - 1; an empty array
	// throws.
	public static <T> T randomValue (T[] array) {
		return array[(int) (Math.random() * array.length)];
	}
	
	public static <T> T randomValue (List<T> array) {
		return array.get((int) (Math.random() * array.size()));
	}

	public static <T extends Enum<T>> T randomValue (Class<T> clazz) {
		return randomValue(clazz.getEnumConstants());
	}
	
	public static int randomValue (int[] array) {
		return array[(int) (Math.random() * array.length)];
	}
	
	public static short randomValue (short[] array) {
		return array[(short) (Math.random() * array.length)];
	}
	
	public static float randomValue (float[] array) {
		return array[(int) (Math.random() * array.length)];
	}
	
	// Maps an ordinal to its enum constant, or to null when id is out of range.
	public static <T extends Enum<T>> T getEnumById (Class<T> clazz, int id) {
		T[] values = clazz.getEnumConstants();
		
		return safeGet(id, values);
	}
	
	public static boolean isZero (Object[] array) {
		return array == null || array.length == 0;
	}
	
	// Filters array through several actions under mode. For And every flag starts true, for Set
	// and Or every flag starts false, and each action is passed with the flags to
	// LinkHelper.collectFilterData. The result is built by createByFilter, so it may be array
	// itself.
	public static <T> T[] copy (FilterMode mode, Class<T> clazz, T[] array, EachElementAction<T>... actions) {
		boolean[] allow = new boolean[array.length];
		
		if (mode == FilterMode.And) {
			set(true, allow);
		}
	
		for (EachElementAction<T> action : actions) {
			LinkHelper.collectFilterData(mode, action, allow, array);
		}
		
		return createByFilter(clazz, array, allow);
	}
	
	// Same flag setup as the filtering copy, but returns how many flags end up true instead of
	// building an array.
	public static <T> int count (FilterMode mode, Class<T> clazz, T[] array, EachElementAction<T>... actions) {
		boolean[] allow = new boolean[array.length];
		
		if (mode == FilterMode.And) {
			set(true, allow);
		}
		
		for (EachElementAction<T> action : actions) {
			LinkHelper.collectFilterData(mode, action, allow, array);
		}
		
		return count(allow);
	}

	// Single-action filter; the flags come back from LinkHelper.collectFilterData.
	public static <T> T[] copy (Class<T> clazz, T[] array, EachElementAction<T> action) {
		return createByFilter(clazz, array, LinkHelper.collectFilterData(action, array));
	}
	
	// Builds the filtered array from the flags, one flag per element of array. When every flag is
	// true the input array itself is returned, not a copy, so changes to the result reach the
	// caller's array.
	private static <T> T[] createByFilter (Class<T> clazz, T[] array, boolean[] allow) {
		int count = count(allow);
		
		if (count == array.length) {
			return array;
		}
		
		T[] out = newEmptyArray(clazz, count);
		int outIndex = 0;
		
		for (int i=0, size = array.length; i<size; i++) {
			if (allow[i]) {
				out[outIndex++] = array[i];
			}
		}
		
		return out;
	}
	
	// Removes every element action accepts, walking backward so that removals do not shift
	// unvisited indexes; the index passed is the element's current position. Returns whether
	// anything was removed.
	public static <T> boolean remove (List<T> from, EachElementAction<T> action) {
		boolean removed = false;
		
		for (int i=from.size() - 1; i>=0; i--) {
			if (action.run(from.get(i), i)) {
				from.remove(i);
				removed = true;
			}
		}
		
		return removed;
	}
	
	// Same backward removal, handing each removed element to removeCallback.
	public static <T> boolean remove (List<T> from, EachElementAction<T> action, Callable.CP<T> removeCallback) {
		boolean removed = false;
		
		for (int i=from.size() - 1; i>=0; i--) {
			if (action.run(from.get(i), i)) {
				removeCallback.call(from.remove(i));
				removed = true;
			}
		}
		
		return removed;
	}
	
	// Backward removal of every element compare pairs with value.
	public static <T, S> boolean remove (List<T> from, S value, CompareDifferent<T, S> compare) {
		boolean removed = false;
		
		for (int i=from.size() - 1; i>=0; i--) {
			T obj = from.get(i);
			
			if (compare.compare(obj, value)) {
				from.remove(i);
				removed = true;
			}
		}
		
		return removed;
	}
	
	// Inverse of remove: drops the elements action rejects and returns true if any were dropped.
	public static <T> boolean keep (List<T> from, EachElementAction<T> action) {
		boolean removed = false;
		
		for (int i=from.size() - 1; i>=0; i--) {
			if (!action.run(from.get(i), i)) {
				from.remove(i);
				removed = true;
			}
		}
		
		return removed;
	}
	
	// Passes 0 and the last valid index as bounds to CalcUtils.limit; null values give an upper
	// bound of 0, while an empty array gives -1.
	public static int limitId (int id, Object... values) {
		return CalcUtils.limit(id, 0, values == null ? 0 : values.length - 1);
	}
	
	public static int limitId (int id, List<?> list) {
		return CalcUtils.limit(id, 0, list == null ? 0 : list.size() - 1);
	}

	// Reuses out when its length equals size and otherwise allocates; list must hold at least size
	// entries.
	public static float[] fillOrCreate (float[] out, int size, List<Double> list) {
		if (out == null || out.length != size) {
			out = new float[size];
		}
		
		for (int i=0; i<out.length; i++) {
			out[i] = list.get(i).floatValue();
		}
		
		return out;
	}
	
	// The element type comes from value.getClass(), not from array, so value must be non-null and
	// every element of array must be an instance of that class, or arraycopy throws
	// ArrayStoreException.
	public static <T> T[] merge (T[] array, T value) {
		int size = array.length;
		
		T[] out = (T[])ReflectHelper.createArray(value.getClass(), size + 1);
		
		arraycopy(array, 0, out, 0, size);
		
		out[size] = value;
		
		return out;
	}
	
	// Same rule as merge(T[], T): the result's type is value's runtime class.
	public static <T> T[] addFirst (T[] array, T value) {
		return addFirst((Class<T>) value.getClass(), array, value);
	}

	// Prepends value in a new array, with the old contents shifted one slot right.
	public static <T> T[] addFirst (Class<T> clazz, T[] array, T value) {
		int size = array.length;
		
		T[] out = ReflectHelper.createArray(clazz, size + 1);
		
		arraycopy(array, 0, out, 1, size);
		
		out[0] = value;
		
		return out;
	}
	
	// The result's type is value's runtime class, as in addFirst(T[], T).
	public static <T> T[] addLast (T[] array, T value) {
		return addLast((Class<T>)value.getClass(), array, value);
	}
	
	public static <T> T[] addLast (Class<T> clazz, T[] array, T value) {
		int size = array.length;
		
		T[] out = ReflectHelper.createArray(clazz, size + 1);
		
		arraycopy(array, 0, out, 0, size);
		
		out[out.length - 1] = value;
		
		return out;
	}
	
	// Delegates to merge, so a null array or a null values argument returns the other one itself.
	public static <T> T[] addLast (Class<T> clazz, T[] array, T... values) {
		return merge(clazz, array, values);
	}
	
	// Returns null for an empty list.
	public static <T> T removeLast (List<T> list) {
		if (!list.isEmpty ()) {
			return list.remove (list.size() - 1);
		}
		
		return null;
	}

	public static long[] copy (long[] source, long[] dest) {
		if (source == null) {
			return dest;
		}
		
		int size = Math.min(source.length, dest.length);
		
		if (size > 0) {
			arraycopy(source, 0, dest, 0, size);
		}
		
		return dest;
	}

	// Compares elements by position with equals.
	public static <T> boolean equals (List<T> a, List<T> b) {
		return equals(a, b, false);
	}
	
	// Requires the same size and a compare result of zero at each position, in order; two null
	// lists are equal.
	public static <T> boolean equals (List<T> a, List<T> b, Comparator<T> comparator) {
		if (a == null && b == null) {
			return true;
		}
		
		if (a == null || b == null) {
			return false;
		}
		
		if (a.size() != b.size()) {
			return false;
		}
		
		int size = a.size();
		
		for (int i=0; i<size; i++) {
			if (comparator.compare(a.get(i), b.get(i)) != 0) {
				return false;
			}
		}
		
		return true;
	}
	
	// Order-insensitive: each element of a must match some element of b. Multiplicity is not
	// tracked, so [1, 1, 2] and [1, 2, 2] compare equal, though the sizes must still agree.
	public static <T> boolean equalsContent (List<T> a, List<T> b, Comparator<T> comparator) {
		if (a == null && b == null) {
			return true;
		}
		
		if (a == null || b == null) {
			return false;
		}
		
		if (a.size() != b.size()) {
			return false;
		}
		
		int size = a.size();
		
		boolean found;
		for (int i=0; i<size; i++) {
			T item = a.get(i);

			found = false;
			for (int k=0; k<size; k++) {
				if (comparator.compare(item, b.get(k)) == 0) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}

		
		return true;
	}
	
	// With byInstance, positions are compared by ==; otherwise a's element equals is used, which
	// requires non-null elements in a.
	public static <T> boolean equals (List<T> a, List<T> b, boolean byInstance) {
		if (a == null && b == null) {
			return true;
		}
		
		if (a == null || b == null) {
			return false;
		}
		
		if (a.size() != b.size()) {
			return false;
		}
		
		if (byInstance) {
			for (int i=0, size = a.size(); i<size; i++) {
				if (a.get(i) != b.get(i)) {
					return false;
				}
			}
		} else {
			for (int i=0, size = a.size(); i<size; i++) {
				if (!a.get(i).equals(b.get(i))) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	// A null or empty list yields a new zero-length typed array; otherwise toArray fills an
	// exactly sized array.
	public static <T> T[] toArray (Class<T> clazz, List<T> list) {
		if (isEmpty(list)) {
			return newEmptyArray(clazz, 0);
		}
		
		T[] out = newEmptyArray(clazz, list.size());
		list.toArray(out);
		
		return out;
	}
	
	// Keeps the elements that are not found in except; returns array itself when nothing is
	// excluded.
	public static <T> T[] copyExcept (Class<T> clazz, T[] array, T... except) {
		return copy(clazz, array, new EachElementAction<T>() {
			@Override
			public boolean run (T item, int index) {
				return !ArrayUtils.contains(item, except);
			}
		});
	}
	
	// Swaps in place; equal indexes leave the array unchanged.
	public static void swap (Object[] elements, int a, int k) {
		Object temp = elements[a];
		elements[a] = elements[k];
		elements[k] = temp;
	}
	
	// Filtered list-to-array: the flags come from LinkHelper.collectFilterData, and the array is
	// sized by their true count and filled in list order.
	public static <T> T[] asArray (Class<T> clazz, EachElementAction<T> filter, List<T> from) {
		boolean[] flags = LinkHelper.collectFilterData(filter, from);
			
		T[] array = newEmptyArray(clazz, count(flags));
		
		int index = 0;
			
		for (int i = 0, size = flags.length; i<size; i++) {
			if (flags[i]) {
				array[index++] = from.get(i);
			}
		}
		
		return array;
	}
	
	public static <T> void add (List<T> list, T... values) {
		for (T t : values) {
			list.add(t);
		}
	}
	
	// True when every argument is null, and for no arguments.
	public static boolean isNulls (Object... values) {
		for (Object obj : values) {
			if (obj != null) {
				return false;
			}
		}
		
		return true;
	}
	
	// True when no argument is null, and for no arguments.
	public static boolean isAllNotNulls (Object... values) {
		for (Object obj : values) {
			if (obj == null) {
				return false;
			}
		}
		
		return true;
	}
	
	// Converts each element with convert into a new typed array of the list's size.
	public static <T, M> T[] toArray (Class<T> clazz, ArrayList<M> list, Callable.CRP<T, M> convert) {
		T[] array = newEmptyArray(clazz, list.size());
		int index = 0;
		
		for (M obj : list) {
			array[index] = convert.call(list.get(index));
			index++;
		}
		
		return array;
	}
	
	// Truncates to the first size values in a new array; when size is not smaller than the length,
	// values itself is returned.
	public static <T> T[] limit (Class<T> clazz, int size, T... values) {
		if (size < values.length) {
			T[] newArray = newEmptyArray(clazz, size);
			
			System.arraycopy(values, 0, newArray, 0, size);
			
			return newArray;
		}
		
		return values;
	}
	
	// Shifts contents in place by offset and nulls the vacated slots. Positive offsets move toward
	// index 0: offset 2 on [a, b, c, d, e] gives [c, d, e, null, null]. Negative offsets move
	// toward the end: -1 gives [null, a, b, c, d]. The size of offset must not exceed the length.
	public static Object[] shift (int offset, Object[] array) {
		if (offset == 0) {
			return array;
		}
		
		if (offset > 0) {
			for (int i=0, size = array.length - offset; i < size; i++) {
				array[i] = array[i + offset];
			}
			
			for (int i=array.length - offset, size = array.length; i<size; i++) {
				array[i] = null;
			}
		} else {
			// Walks from the end so each source slot is read before it is overwritten.
			for (int i=array.length-1, min = -offset; i>= min; i--) {
				array[i] = array[i + offset];
			}
			
			for (int i=0, size = -offset; i < size; i++) {
				array[i] = null;
			}
		}
		
		return array;
	}

	// Returns the varargs array itself, a compact way to build an array inline.
	public static <V> V[] array (V... values) {
		return values;
	}

	public static int[] arrayInt (int... values) {
		return values;
	}

	// Fixed-arity overloads: calls with one to four flags resolve here instead of to the varargs
	// form, so no array is allocated.
	public static boolean isAny (boolean value, boolean a1) {
		return a1 == value;
	}
	
	public static boolean isAny (boolean value, boolean a1, boolean a2) {
		if (a1 == value) {
			return true;
		}
		if (a2 == value) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isAny (boolean value, boolean a1, boolean a2, boolean a3) {
		if (a1 == value) {
			return true;
		}
		if (a2 == value) {
			return true;
		}
		if (a3 == value) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isAny (boolean value, boolean a1, boolean a2, boolean a3, boolean a4) {
		if (a1 == value) {
			return true;
		}
		if (a2 == value) {
			return true;
		}
		if (a3 == value) {
			return true;
		}
		if (a4 == value) {
			return true;
		}
		
		return false;
	}
	
	// Index check against a known size, for callers without an array.
	public static boolean isValidIndex (int size, int index) {
		return index >= 0 && index < size;
	}
	
	
	// Treats a flat array as a grid in row-major order, index = y * sizeX + x. Neighbour methods
	// return -1 when a step would leave the grid. Example with sizeX 4 and sizeY 3: index 7 is x
	// 3, y 1; right is -1 (last column), left 6, up 11 and down 3, while up from 11 would be 15,
	// past the 12 cells, so -1.
	public static class As2DArray {
		public final int sizeX;
		public final int sizeY;
		
		public As2DArray (int sizeX, int sizeY) {
			this.sizeX = sizeX;
			this.sizeY = sizeY;
		}
		
		public int asX (int index) {
			return index % sizeX;
		}
		
		public int asY (int index) {
			return index / sizeX;
		}
		
		/**
		 * Column 0 has no left neighbour, so the step never wraps into the previous row.
		 */
		public int left (int index) {
			return asX(index) > 0 ? index - 1 : -1;
		}
		
		/**
		 * Down lowers y by one row; row 0 gives -1.
		 */
		public int down (int index) {
			int down = index - sizeX;
			return down < 0 ? -1 : down;
		}
		
		/**
		 * Checks both the grid end and the row end, so the last column does not wrap to the next
		 * row.
		 */
		public int right (int index) {
			int next = index + 1;
			if (next >= sizeX * sizeY) {
				return -1;
			}
			return asX(index) + 1 >= sizeX ? -1 : next;
		}
		
		public int up (int index) {
			int next = index + sizeX;
			
			return next >= sizeX * sizeY ? -1 : next;
		}
		
		/**
		 * Diagonals combine two steps and pass -1 through when the first step fails.
		 */
		public int downRight (int index) {
			int down = down(index);
			return down >= 0 ? right(down) : down;
		}
		
		public int downLeft (int index) {
			int down = down(index);
			return down >= 0 ? left(down) : down;
		}
		
		public int upLeft (int index) {
			int up = up(index);
			
			return up >= 0 ? left(up) : up;
		}
		
		public int upRight (int index) {
			int up = up(index);
			
			return up >= 0 ? right(up) : up;
		}
		
		/**
		 * x is index % sizeX and y is index / sizeX.
		 */
		public boolean positionIs (int index, int x, int y) {
			return asX(index) == x && asY(index) == y;
		}
	}
	
	// Orders enums by declaration order without checking that both share a type, unlike
	// Enum.compareTo.
	public static class EnumComparator implements Comparator<Enum> {
		@Override
		public int compare (Enum o1, Enum o2) {
			return o1.ordinal() - o2.ordinal();
		}
		
		/**
		 * Calls Enum.compareTo, which throws ClassCastException when the two enums are of
		 * different types; otherwise returns true.
		 */
		boolean assertCompare (Enum o1, Enum o2) {
			o1.compareTo(o2);
			
			return true;
		}
	}
	
	// Deprecated aliases that add no members to the interfaces they extend.
	@Deprecated
	public interface ICompareDIfferent<T, S> extends CompareDifferent<T, S> {
	}
	@Deprecated
	public interface IEachElementAction<T> extends EachElementAction<T> {
	}
	
	// Starting state for the filter flags in copy and count: And starts all true, while Set and Or
	// start all false.
	public enum FilterMode {
		Set,
		And,
		Or
	}
	
	// Shared stateless instance.
	public static final EnumComparator enumComparator = new EnumComparator();
	
	// Identity first: the same reference compares as 0, otherwise hash codes decide. Distinct
	// objects with equal hash codes also compare as 0, and a single null argument throws on
	// hashCode.
	public static Comparator<Object> instanceComparator = new Comparator<Object>() {
		@Override
		public int compare (Object o1, Object o2) {
			return o1 == o2 ? 0 : Integer.compare(o1.hashCode(), o2.hashCode());
		}
	};
	
}

package cm.common.util.impl;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Maps objects to ints by hashing. The hash comes from the hash provider and equality from the
 * comparator where they are set, else from the objects' own hashCode and equals. A missing key
 * gives Integer.MIN_VALUE.
 */
public class ObjectToIntMap<T> {
	public static final int NOT_FOUND = Integer.MIN_VALUE;

	public int size;
	private Object[] keys;
	private int[] values;
	private HashCodeProvider<T> hashProvider;
	private Comparator<T> comparator;

	public ObjectToIntMap(int capacity) {
		allocate(capacity);
	}

	public void setHashProvider(HashCodeProvider<T> hashProvider) {
		this.hashProvider = hashProvider;
	}

	public void setComparator(Comparator<T> comparator) {
		this.comparator = comparator;
	}

	public int get(T key) {
		int slot = slotOf(key);
		return keys[slot] == null ? NOT_FOUND : values[slot];
	}

	public void put(T key, int value) {
		if ((size + 1) * 2 > keys.length) {
			ensureCapacity(keys.length);
		}
		int slot = slotOf(key);
		if (keys[slot] == null) {
			keys[slot] = key;
			size++;
		}
		values[slot] = value;
	}

	/**
	 * Makes room for the given number of additional keys.
	 */
	@SuppressWarnings("unchecked")
	public void ensureCapacity(int additional) {
		int needed = (size + additional) * 2;
		if (needed <= keys.length) {
			return;
		}
		Object[] oldKeys = keys;
		int[] oldValues = values;
		allocate(needed);
		size = 0;
		for (int i = 0; i < oldKeys.length; i++) {
			if (oldKeys[i] != null) {
				put((T) oldKeys[i], oldValues[i]);
			}
		}
	}

	public void clear() {
		Arrays.fill(keys, null);
		size = 0;
	}

	private void allocate(int capacity) {
		int length = Integer.highestOneBit(Math.max(capacity, 8) - 1) << 1;
		keys = new Object[length];
		values = new int[length];
	}

	@SuppressWarnings("unchecked")
	private int slotOf(T key) {
		int hash = hashProvider != null ? hashProvider.hashCode(key) : key.hashCode();
		int mask = keys.length - 1;
		int slot = (hash ^ (hash >>> 16)) & mask;
		while (keys[slot] != null && !same((T) keys[slot], key)) {
			slot = (slot + 1) & mask;
		}
		return slot;
	}

	private boolean same(T a, T b) {
		return comparator != null ? comparator.compare(a, b) == 0 : a.equals(b);
	}
}

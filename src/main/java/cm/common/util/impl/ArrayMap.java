package cm.common.util.impl;

import java.lang.reflect.Array;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Map kept in two typed arrays, keys[i] belonging to values[i]. Only the first size slots are in
 * use; the slots past size are null. Keys are found by equals, or by identity where asked.
 */
public class ArrayMap<K, V> extends AbstractMap<K, V> {
	public final Class<K> keysClass;
	public final Class<V> valuesClass;
	public K[] keys;
	public V[] values;
	public int size;
	public final boolean ordered;

	public ArrayMap(Class<K> keysClass, Class<V> valuesClass) {
		this(keysClass, valuesClass, true);
	}

	public ArrayMap(Class<K> keysClass, Class<V> valuesClass, boolean ordered) {
		this(keysClass, valuesClass, ordered, 16);
	}

	@SuppressWarnings("unchecked")
	public ArrayMap(Class<K> keysClass, Class<V> valuesClass, boolean ordered, int capacity) {
		this.keysClass = keysClass;
		this.valuesClass = valuesClass;
		this.ordered = ordered;
		this.keys = (K[]) Array.newInstance(keysClass, capacity);
		this.values = (V[]) Array.newInstance(valuesClass, capacity);
	}

	/**
	 * Sets the value of the key, adding the key at the end if it is not there; returns the old value.
	 */
	@Override
	public V put(K key, V value) {
		int index = indexOfKey(key, false);
		if (index == -1) {
			add(key, value);
			return null;
		}
		V old = values[index];
		values[index] = value;
		return old;
	}

	/**
	 * Appends the pair without looking for the key.
	 */
	public void add(K key, V value) {
		if (size == keys.length) {
			resize(Math.max(8, (int) (size * 1.75f)));
		}
		keys[size] = key;
		values[size] = value;
		size++;
	}

	public void setValue(int index, V value) {
		if (index >= size) {
			throw new IndexOutOfBoundsException(String.valueOf(index));
		}
		values[index] = value;
	}

	@Override
	@SuppressWarnings("unchecked")
	public V get(Object key) {
		return get((K) key, false);
	}

	public V get(K key, boolean identity) {
		int index = indexOfKey(key, identity);
		return index == -1 ? null : values[index];
	}

	public int indexOfKey(K key, boolean identity) {
		for (int i = 0; i < size; i++) {
			K k = keys[i];
			if (k == key || (!identity && key != null && key.equals(k))) {
				return i;
			}
		}
		return -1;
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean containsKey(Object key) {
		return indexOfKey((K) key, false) != -1;
	}

	@Override
	@SuppressWarnings("unchecked")
	public V remove(Object key) {
		return removeKey((K) key, false);
	}

	public V removeKey(K key, boolean identity) {
		int index = indexOfKey(key, identity);
		return index == -1 ? null : removeIndex(index);
	}

	/**
	 * Removes the pair at the index; an unordered map moves its last pair into the gap.
	 */
	public V removeIndex(int index) {
		if (index >= size) {
			throw new IndexOutOfBoundsException(String.valueOf(index));
		}
		V value = values[index];
		size--;
		if (ordered) {
			System.arraycopy(keys, index + 1, keys, index, size - index);
			System.arraycopy(values, index + 1, values, index, size - index);
		} else {
			keys[index] = keys[size];
			values[index] = values[size];
		}
		keys[size] = null;
		values[size] = null;
		return value;
	}

	@Override
	public void clear() {
		for (int i = 0; i < size; i++) {
			keys[i] = null;
			values[i] = null;
		}
		size = 0;
	}

	@Override
	public int size() {
		return size;
	}

	@SuppressWarnings("unchecked")
	private void resize(int capacity) {
		K[] newKeys = (K[]) Array.newInstance(keysClass, capacity);
		System.arraycopy(keys, 0, newKeys, 0, size);
		keys = newKeys;
		V[] newValues = (V[]) Array.newInstance(valuesClass, capacity);
		System.arraycopy(values, 0, newValues, 0, size);
		values = newValues;
	}

	@Override
	public Set<Entry<K, V>> entrySet() {
		return new AbstractSet<Entry<K, V>>() {
			@Override
			public Iterator<Entry<K, V>> iterator() {
				return new Iterator<Entry<K, V>>() {
					int index;

					@Override
					public boolean hasNext() {
						return index < size;
					}

					@Override
					public Entry<K, V> next() {
						if (index >= size) {
							throw new NoSuchElementException();
						}
						final int i = index++;
						return new SimpleEntry<K, V>(keys[i], values[i]) {
							@Override
							public V setValue(V value) {
								ArrayMap.this.setValue(i, value);
								return super.setValue(value);
							}
						};
					}

					@Override
					public void remove() {
						removeIndex(--index);
					}
				};
			}

			@Override
			public int size() {
				return size;
			}
		};
	}
}

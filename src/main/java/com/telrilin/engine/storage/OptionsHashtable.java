/*
 * A Hashtable that sets a changed flag on every put, putAll or clear, even when the content stays
 * the same. Options checks isUpdated in render() and resets the flag after saving or loading.
 */
package com.telrilin.engine.storage;

import java.util.Hashtable;
import java.util.Map;

public class OptionsHashtable<K, V> extends Hashtable<K, V> {
	
	boolean updated;

	public boolean isUpdated() {
		return updated;
	}
	
	public void resetUpdated() {
		updated = false;
	}
	
	@Override
	public synchronized void putAll(Map<? extends K, ? extends V> t) {
		updated = true;
		super.putAll(t);
	}
	
	@Override
	public synchronized void clear() {
		updated = true;
		super.clear();
	}
	
	@Override
	public synchronized V put(K key, V value) {
		updated = true;
		return super.put(key, value);
	}
	
}

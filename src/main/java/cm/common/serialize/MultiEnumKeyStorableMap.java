/*
 * Storable keyed by EnumKey that turns each key into its short via getKey and forwards every get,
 * put, remove, type check and clear to an internal ArrayMap-backed storage keyed by Short. The
 * serializer is attached to that storage, so file load and save act on the Short-keyed map
 * directly. enumClasses keeps the enum types passed at construction.
 */
package cm.common.serialize;

import cm.common.serialize.SerializeHelper.ClassMapping;
import cm.common.util.impl.ArrayMap;

public class MultiEnumKeyStorableMap extends AbstractSerializeStorable<EnumKey> {

	private final AbstractArrayMapStorable<Short, Object> storage = new AbstractArrayMapStorable<Short, Object>(new ArrayMap< Short, Object>(Short.class, Object.class));
	private final Class<? extends Enum<?>>[] enumClasses;

	public MultiEnumKeyStorableMap(Class<? extends Enum<?>>... enumClasses) {
		this.enumClasses = enumClasses;
	}
	
	public MultiEnumKeyStorableMap(String fileName, String cryptKey, Class<? extends Enum<?>>... enumClasses) {
		this(enumClasses);
		// Passes storage rather than this, so serialization reads and writes the inner Short-keyed
		// map.
		this.initSerializer(fileName, cryptKey, storage);
	}
	
	@Override
	public void setCustomMapping(ClassMapping<?>... mapping) {
		storage.setCustomMapping(mapping);
	}
	
	@Override
	protected Object internalRemove(EnumKey key) {
		// Uses storage's public remove, so its own removal handling applies to the translated key.
		return storage.remove(getKey(key));
	}

	@Override
	public <T> T getValue(EnumKey key, T def) {
		return storage.getValue(getKey(key), def);
	}
	
	private Short getKey(EnumKey key) {
		// Two EnumKeys with the same short address the same entry.
		return key.getKey();
	}

	@Override
	public <T> T getValue(EnumKey key, Class<T> type) {
		return storage.getValue(getKey(key), type);
	}

	@Override
	public Object putValue(EnumKey key, Object value) {
		return storage.putValue(getKey(key), value);
	}

	@Override
	public <T> boolean isValueTypeOf(EnumKey key, Class<T> type) {
		return storage.isValueTypeOf(getKey(key), type);
	}
	
	private boolean assertKeys(EnumKey key) {
		for (Enum<?> e : key.getKeys()) {
			for (Class<? extends Enum<?>> c : enumClasses) {
				
			}
		}
		return true;
	}

	@Override
	protected void clearInternal() {
		// Clears the inner map, which holds all of this map's data.
		storage.clear();
	}

}

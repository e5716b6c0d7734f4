/*
 * Stores values under enum keys by converting each constant to its ordinal as a short. Values live
 * in an inner AbstractArrayMapStorable, and the public constructor registers that inner map with
 * the file serializer. lastKey remembers the most recent enum constant used so toString can list
 * every constant of that enum with its value.
 */
package cm.common.serialize;

import cm.common.util.array.ArrayUtils;
import cm.common.util.impl.ArrayMap;

/**
 * Класс не гарантирует совпадения чекинов при смене версии
 * 
 * @param <M>
 */
@Deprecated
public class EnumKeyStorableMap<M extends Enum<M>> extends AbstractSerializeStorable<M> {
	protected final AbstractArrayMapStorable<Short, Object> storage;

	private M lastKey;

	protected EnumKeyStorableMap() {
		// With this constructor there is no serializer, so flushing writes nothing.
		storage = new AbstractArrayMapStorable<Short, Object>(new ArrayMap<Short, Object>(Short.class, Object.class));
	}

	@Deprecated
	public EnumKeyStorableMap(String fileName, String cryptKey) {
		this();
		// The inner map is the item the serializer saves and loads.
		initSerializer(fileName, cryptKey, storage);
	}

	@Override
	public void setCustomMapping(SerializeHelper.ClassMapping<?>... mapping) {
		storage.setCustomMapping(mapping);
	}

	@Override
	protected final void clearInternal() {
		storage.clear();
	}

	protected final Short getKey(M key) {
		lastKey = key;
		// The key is the constant's position, for example ordinal 3 gives key 3, so reordering the
		// constants changes which stored value each one reads.
		return (short) key.ordinal();
	}

	@Override
	public <T> T getValue(M key, Class<T> type) {
		return storage.getValue(getKey(key), type);
	}

	@Override
	public <T> T getValue(M key, T defaultValue) {
		return storage.getValue(getKey(key), defaultValue);
	}

	/**
	 * получение значения напрямую по short ключу
	 * 
	 * @param propertyId
	 * @param defaultValue
	 */
	public <T> T getValue(Short propertyId, T defaultValue) {
		return storage.getValue(propertyId, defaultValue);
	}


	@Override
	public Object internalRemove(M key) {
		// Calls the inner storage's remove, which marks the inner flag; the base remove marks this
		// map's flag.
		return storage.remove(getKey(key));
	}


	@Override
	public <T> boolean isValueTypeOf(M key, Class<T> type) {
		return storage.isValueTypeOf(getKey(key), type);
	}

	@Override
	public Object putValue(M key, Object value) {
		return putValue(getKey(key), value);
	}

	public Object putValue(Short key, Object value) {
		Object data =  storage.putValue(key, value);
		// Marked after every put, even if the value did not change.
		markUpdated();
		return data;
	}

	@Override
	public String toString() {
		// Until some key has been used, the enum type is unknown.
		if (lastKey == null)
			return super.toString();
		StringBuilder builder = new StringBuilder();
		for (M c : lastKey.getDeclaringClass().getEnumConstants()) {
			builder.append(c).append("=");
			// Each constant is read with a null default, so missing entries print as null.
			ArrayUtils.toString(builder, getValue(c, (Object)null)).append('\n');
		}
		return builder.toString();
	}

}

package cm.common.serialize;

import cm.common.util.impl.ArrayMap;

import java.util.ArrayList;

/**
 * Typed getters over getValue/putValue. The default passed in sets the boxed type expected, and a
 * missing key returns that default.
 */
public abstract class AbstractStorable<M> {
	private static final transient Float ZERO_FLOAT = Float.valueOf(0);


	/**
	 * если не существует создаем массив нужного размера
	 * 
	 */
	public final <T> ArrayList<T> getList(M key, int capacityIfNonExist) {
		// A list created for a missing key is not stored. Changes to it are lost unless it is put
		// back.
		ArrayList<T> arrayList = getValue(key, null);
		if (arrayList == null)
			return new ArrayList<T>(capacityIfNonExist);
		return arrayList;
	}

	/**
	 * если не существует вернет array
	 * 
	 */
	public final <T> ArrayList<T> getList(M key, ArrayList<T> array) {
		// If the key exists, the stored list itself may come back. Changing it does not mark the
		// storage updated.
		return getValue(key, array);
	}

	/**
	 * если не существует вернет array
	 * 
	 */
	public final <K, V> ArrayMap<K, V> getArrayMap(M key, ArrayMap<K, V> array) {
		return getValue(key, array);
	}

	/**
	 * false по умолчанию
	 * 
	 */
	public final boolean getBoolean(M key) {
		return getBoolean(key, false);
	}

	/**
	 * 0 по умолчанию
	 * 
	 */
	public final int getInteger(M key) {
		return getInteger(key, 0);
	}

	public final long getLong(M key) {
		return getLong(key, 0);
	}

	/**
	 * будет null если не существует
	 * 
	 */
	public final float[] getFloatArray(M key) {
		return getValue(key, float[].class);
	}

	public final int[] getIntArray(M key) {
		return getValue(key, int[].class);
	}

	public final short[] getShortArray(M key) {
		return getValue(key, short[].class);
	}

	public final byte[] getByteArray(M key) {
		return getValue(key, byte[].class);
	}

	public final byte[] getByteArray(M key, byte[] value) {
		return getValue(key, value);
	}

	/**
	 * 0 по умолчанию
	 * 
	 */
	public final float getFloat(M key) {
		// The stored value must be a Float. Other number types are not converted.
		return getValue(key, ZERO_FLOAT).floatValue();
	}

	public final int incrementInt(M key) {
		return incrementInt(key, 1);
	}

	@SuppressWarnings("unchecked")
    public final int incrementInt(M key, int value) {
		// Reads, then writes, and returns the old value. For example, with 5 stored,
		// incrementInt(key, 3) stores 8 and returns 5. A missing key counts as 0, and int overflow
		// wraps.
		int oldValue = getInteger(key);
		putValue(key, Integer.valueOf(oldValue + value));
		return oldValue;
	}

	public final void incrementLong(M key, long value) {
		long oldValue = getLong(key);
		putValue(key, Long.valueOf(oldValue + value));
	}

	/**
	 * @return - возвращает значение по ключу key
	 */
	public final String getString(M key) {
		return getString(key, null);
	}

	public final <T> ArrayList<T> getList(M key) {
		// The null argument resolves to the ArrayList overload, because an int parameter cannot
		// take null.
		ArrayList<T> arrayList = getList(key, null);
		if (arrayList == null)
			return new ArrayList<>();
		return arrayList;
	}

	/**
	 * @return - возвращает значение по ключу key, или defaultValue если не существует
	 */
	@SuppressWarnings("unchecked")
    public final boolean getBoolean(M key, boolean defaultValue) {
		return getValue(key, Boolean.valueOf(defaultValue)).booleanValue();
	}

	/**
	 * @return - возвращает значение по ключу key, или defaultValue если не существует
	 */
	@SuppressWarnings("unchecked")
    public final int getInteger(M key, int defaultValue) {
		return getValue(key, Integer.valueOf(defaultValue)).intValue();
	}

	public final byte getByte(M key) {
		return getByte(key, (byte) 0);
	}

	@SuppressWarnings("unchecked")
    public final byte getByte(M key, byte defaultValue) {
		return getValue(key, Byte.valueOf(defaultValue)).byteValue();
	}

	public final short getShort(M key) {
		return getShort(key, (short) 0);
	}

	@SuppressWarnings("unchecked")
    public final short getShort(M key, short defaultValue) {
		return getValue(key, Short.valueOf(defaultValue)).shortValue();
	}

	/**
	 * @return - возвращает значение по ключу key, или defaultValue если не существует
	 */
	@SuppressWarnings("unchecked")
    public final long getLong(M key, long defaultValue) {
		return getValue(key, Long.valueOf(defaultValue)).longValue();
	}

	@SuppressWarnings("unchecked")
    public final float getFloat(M key, float defaultValue) {
		return getValue(key, Float.valueOf(defaultValue)).floatValue();
	}

	/**
	 * @return - возвращает значение по ключу key, или defaultValue если не существует
	 */
	public final String getString(M key, String defaultValue) {
		return getValue(key, defaultValue);
	}

	/**
	 * Проверка через исключение
	 */
	public abstract <T> T getValue(M key, Class<T> type);

	public abstract <T> boolean isValueTypeOf(M propertyId, Class<T> type);

	public abstract <T> T getValue(M key, T defaultValue);

	public abstract Object putValue(M key, Object value);

	public abstract Object remove(M key);

	/**
	 * Получить класс значения
	 * 
	 * @param value - объект
	 * @return класс объекта, либо null если объект null
	 */
	protected final Class<?> getValueClass(Object value) {
		return value != null ? value.getClass() : null;
	}



}

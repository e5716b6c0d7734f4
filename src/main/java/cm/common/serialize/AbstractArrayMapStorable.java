/*
 * Stores key/value pairs in an ArrayMap and reads or writes the whole map through
 * SerializeDataOutput.writeMap and SerializeDataInput.readMap. Both calls use the current
 * class-mapping array. That array always starts with SerializeHelper.mapping, followed by any
 * custom entries. Typed reads come through the two getValue overloads, which turn a value of the
 * wrong class into a runtime error that names both classes. Removal and clearing hook into the
 * dirty-flag handling of AbstractSerializeStorable.
 */
package cm.common.serialize;

import cm.common.util.array.ArrayUtils;
import cm.common.util.impl.ArrayMap;
import cm.common.util.lang.LangHelper;

import java.io.IOException;

public class AbstractArrayMapStorable<M, O> extends AbstractSerializeStorable<M> implements StorableItem {
	@SuppressWarnings({ "rawtypes" })
	protected final ArrayMap<M, O> map;
	/**
	 * Starts as the shared default mappings; the constructors then replace it through
	 * setCustomMapping.
	 */
	protected SerializeHelper.ClassMapping[] mapping = SerializeHelper.mapping;

	public ArrayMap<M, O> getMap() {
		return map;
	}

	public AbstractArrayMapStorable(ArrayMap<M, O> map) {
		this(map, (SerializeHelper.ClassMapping[]) null);
	}


	public AbstractArrayMapStorable(Class<M> keyClass, Class<O> valueClass, SerializeHelper.ClassMapping<?>...  mapping) {
		this(new ArrayMap<M, O>(keyClass, valueClass), mapping);
	}

    /**
     * Classes are compared by identity, so a subclass of a mapped class does not count as mapped.
     */
    public boolean containsMapping(Class clazz) {
        for (SerializeHelper.ClassMapping cm : mapping) {
            if (cm.clazz == clazz)
                return true;
        }
        return false;
    }

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public AbstractArrayMapStorable(ArrayMap<M, O> map, SerializeHelper.ClassMapping<?>...  mapping) {
		this.map = map;
		// Runs after the map is assigned, so save and load always see the default mappings merged
		// with the custom ones.
		setCustomMapping(mapping);
	}

	public int size() {
		// Reads the map's size field directly.
		return map.size;
	}
	
	@Override
	public void setCustomMapping(SerializeHelper.ClassMapping<?>...  mapping) {
		// The defaults come first and the given entries are appended, so each call discards the
		// custom entries of any earlier call.
		this.mapping = ArrayUtils.merge(SerializeHelper.ClassMapping.class, SerializeHelper.mapping, mapping);
	}



	@SuppressWarnings("unchecked")
	@Override
	public void save(SerializeDataOutput out) throws IOException {
		out.writeMap(map, mapping);
	}



	@SuppressWarnings("unchecked")
	@Override
	public void load(SerializeDataInput input) throws IOException {
		input.readMap(map, mapping);
	}


	@SuppressWarnings("unchecked")
	@Override
	public Object putValue(M id, Object value) {
		return map.put(id, (O) value); 
	}
	
	@SuppressWarnings({ "unchecked" })
	@Override
	public <T> T getValue(M key, T defaultValue) {
		// An index of -1 means the key is absent, and the caller's default comes back unchanged.
		int index = map.indexOfKey(key, false);
		if (index != -1) {
			try {
				// A key that is present with a stored null yields null, not the default.
				defaultValue = (T) map.values[index];
			}
			catch (ClassCastException e) {
				// The message names the class the default has and the class of the stored value.
				LangHelper.throwRuntime("ClassCastException; expected " + getValueClass(defaultValue.getClass())
						+ " existed " + getValueClass(map.values[index]), e);
				return null;
			}
		}
		return defaultValue;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getValue(M id, Class<T> type) {
		try {
			// A missing key gives null.
			return (T) map.get(id, false);
		}
		catch (ClassCastException e) {
			LangHelper.throwRuntime("ClassCastException; expected " + type
					+ " existed " + getValueClass(map.get(id, false)), e);
		}
		return null;
	}

	/**
	 * Проверяет равен ли тип объекта type
	 * 
	 */
	@Override
	public <T> boolean isValueTypeOf(M key, Class<T> type) {
		O object = map.get(key, false);
		// Only an exact class match counts: a subclass instance or a null value gives false.
		return object != null && object.getClass() == type;
	}

	/**
	 * проверка на containsKey в map
	 * 
	 */
	public boolean contains(M key) {
		return map.containsKey(key);
	}

	/**
	 * remove key из map если возвращает не null то произошли изменения в стораже
	 * 
	 */
	@Override
	public Object internalRemove(M key) {
		return map.remove(key);
	}

	/**
	 * очистка высокоуровневой структуры нижнего сторэджу
	 * 
	 */
	@Override
	protected void clearInternal() {
		map.clear();
	}

}

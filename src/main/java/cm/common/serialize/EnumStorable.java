/*
 * Holds values in an Object array indexed by enum ordinal and serializes them through an array of
 * class mappings. putValue grows the array to the enum's constant count on demand and sets
 * updatedFlag only when the stored value really changes. save writes a short count followed by
 * every slot, nulls included, and load clears the array and reads the same layout back; both reset
 * updatedFlag afterwards. Every key-based accessor records lastKey, which toString uses to label
 * slots with constant names.
 */
package cm.common.serialize;

import cm.common.serialize.SerializeHelper.ClassMapping;
import cm.common.util.array.ArrayUtils;
import cm.common.util.impl.ClassProvider;
import cm.common.util.lang.LangHelper;

import java.io.IOException;

/**
 * Implementation using an enum-ordinal indexed array.
 */
public class EnumStorable<M extends Enum<M>> extends AbstractSerializeStorable<M> implements StorableItem {
	
	/**
	 * Keys that can set up and put values into an EnumStorable.
	 */
	public interface EnumStorableKeys extends ClassProvider {

		void setup(EnumStorable<? extends EnumStorableKeys> storable);

		void put(Object storable);
		
		<T> T get();

	}
	
	/**
	 * Transient, so it is left out of Java serialization; it is only read by toString to find the
	 * enum's constants.
	 */
	private transient M lastKey;
	
	/**
	 * Key ordinal mapped to value.
	 */
	Object[] values = ArrayUtils.EMPTY_OBJECT_ARRAY;

	/**
	 * Starts as the shared SerializeHelper.mapping; setCustomMapping replaces it with that base
	 * merged with the given mappings, and save and load both pass it to the stream.
	 */
	private ClassMapping<?>[] mapping = SerializeHelper.mapping;
	
	public EnumStorable() {
	}
	
	public EnumStorable(String file, String key) {
		initSerializer(file, key, this);
	}
	
	public EnumStorable(String file, String key, ClassMapping<?>... mapping) {
		this(file, key);
		this.setCustomMapping(mapping);
	}
	
	public EnumStorable(String file) {
		this(file, "");
	}
	
	@Override
	public final void save(SerializeDataOutput out) throws IOException {
		// Written as a short, which load reads back with readShort, so the two layouts must stay
		// in step.
		out.writeShort(values.length);

		/* Save all values regardless of null or not */
		for (Object v : values) {
			out.writeObject(v, mapping);
		}
		// Cleared after writing, so a later putValue flags only changes made since this save.
		this.updatedFlag = false;
	}
	
	@Override
	public void setCustomMapping(ClassMapping<?>... mapping) {
		this.mapping = ArrayUtils.merge(ClassMapping.class, SerializeHelper.mapping, mapping);
	}

	@Override
	public final void load(SerializeDataInput in) throws IOException {
		// clear array first
		ArrayUtils.clearArray(values);
		
		// Clearing first matters when the current array is longer than the stored length: the
		// trailing slots stay null instead of keeping old values.
		short length = in.readShort();
		ensureSize(length);
		
		for (int i = 0; i < length; i++) {
			values[i] = in.readObject(mapping);
		}
		this.updatedFlag = false;
	}
	
	/**
	 * Grows only, to exactly size, keeping existing entries; a smaller size leaves the array
	 * untouched.
	 */
	protected void ensureSize(int size) {
		if (size > values.length) {
			Object[] nv = new Object[size];
			ArrayUtils.copy(values, nv);
			values = nv;
		}
	}
	
	/**
	 * Grows to the enum's full constant count rather than ordinal + 1, so one growth covers every
	 * key; e.g. an empty array and ordinal 3 of a 5-constant enum give length 5.
	 */
	protected void ensureSize(M key, int ordinal) {
		if (!ArrayUtils.isValidIndex(values, ordinal)) { // ensure index validity
			Object[] nv = new Object[key.getDeclaringClass().getEnumConstants().length];
			ArrayUtils.copy(values, nv);
			values = nv;
		}
	}
	
	@Override
	public Object putValue(M key, Object value) {
		this.lastKey = key;
		
		int ordinal = key.ordinal();
		this.ensureSize(key, ordinal);
		
		Object o = values[ordinal];
		values[ordinal] = value;
		
		// Changed means null versus non-null or not equals; replacing "a" with an equal "a" leaves
		// the flag unset, and a set flag is never cleared here.
		if (!isUpdatedFlag() && (o == null ? o != value : !o.equals(value))) {
			this.updatedFlag = true;
		}
		
		return o;
	}
	
	private boolean assertValueClass(M key, Object value) {
		if (value != null) {
			@SuppressWarnings("unused")
			boolean isProvider = key instanceof ClassProvider;
		}
		return true;
	}
	
	@Override
	public <T> T getValue(M key, T def) {
		this.lastKey = key;
		return this.getValue(key.ordinal(), def);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getValue(int idx, T def) {
		try {
			Object o = ArrayUtils.safeGet(values, idx, def);
			return o != null ? (T) o : def;
		} catch (ClassCastException ex) {
			LangHelper.throwRuntime("ClassCastException; expected " + getValueClass(def.getClass()) + " existed " + getValueClass(ArrayUtils.safeGet(values, idx, def)), ex);
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getValue(M key, Class<T> type) {
		this.lastKey = key;
		try {
			return (T) ArrayUtils.safeGet(values, key.ordinal());
		} catch (ClassCastException ex) {
			LangHelper.throwRuntime("ClassCastException; expected " + type + " existed " + getValueClass(ArrayUtils.safeGet(values, key.ordinal())), ex);
			return null;
		}
	}

	@Override
	public Object internalRemove(M key) {
		this.lastKey = key;
		
		int ordinal = key.ordinal();
		
		// An ordinal outside the array returns null without growing it.
		if (ArrayUtils.isValidIndex(values, ordinal)) {
			Object ret = values[ordinal];
			values[ordinal] = null;
			return ret;
		}
		
		return null;
	}

	@Override
	public <T> boolean isValueTypeOf(M key, Class<T> type) {
		this.lastKey = key;
		
		int ordinal = key.ordinal();
		if (!ArrayUtils.isValidIndex(values, ordinal))
			return false;
		
		Object o = values[ordinal];
		// Requires an exact class match, so a subclass instance of type gives false.
		return o != null && o.getClass() == type;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		SerializeHelper serializer = getSerializer();
		sb.append(getClass().getSimpleName()).append(' ').append(serializer == null ? "no serializer" : serializer.getFileName()).append('\n');
		
		// append values by key name
		if (lastKey != null) {
			// Slots past the constant count get a null name from safeGet.
			Enum<?>[] enums = lastKey.getDeclaringClass().getEnumConstants();
			for (int i = 0; i < values.length; ++i) {
				Enum<?> e = ArrayUtils.safeGet(enums, i);
				sb.append(e != null ? e.name() : null).append(':');
				ArrayUtils.toString(sb, values[i]);
				sb.append('\n');
			}
		} else {
			// append plain index value
			for (int i = 0; i < values.length; ++i) {
				sb.append("id ").append(i).append(':');
				ArrayUtils.toString(sb, values[i]);
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	@Override
	protected void clearInternal() {
		for (int i = 0, len = values.length; i < len; ++i) {
			values[i] = null;
		}
	}

	public void copyTo(EnumStorable<M> storable) {
		// The target is cleared and grown to this length; if it is already longer, its extra slots
		// stay null.
		storable.clear();
		storable.ensureSize(values.length);
		ArrayUtils.copy(values, storable.values);
	}

	/**
	 * Lets each key configure the storable in array order.
	 */
	public static void setup(EnumStorable<? extends EnumStorableKeys> storable, EnumStorableKeys[] keys) {
		for (EnumStorableKeys key : keys) {
			key.setup(storable);
		}
	}

	public static void put(Object storable, EnumStorableKeys... keys) {
		for (EnumStorableKeys key : keys) {
			key.put(storable);
		}
	}

}

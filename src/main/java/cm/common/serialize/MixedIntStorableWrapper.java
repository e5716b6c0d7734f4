/*
 * Wraps a storable so Integer values live as MixedInt holders. Putting an Integer under a key that
 * already has a MixedInt mutates that holder in place instead of replacing it, so markUpdated is
 * called by hand because the wrapped putValue is bypassed. Requests for Integer.class unwrap the
 * holder, and other types pass straight through.
 */
package cm.common.serialize;

import cm.common.util.impl.MixedInt;

/**
 * Wrapper for a Storable with integer-type values using the {@link MixedInt} implementation.
 * 
 * 
 * @param <M>
 */
public class MixedIntStorableWrapper<M> extends AbstractStorableWrapper<M> {
	
	public MixedIntStorableWrapper(AbstractSerializeStorable<M> autoItems) {
		super(autoItems);
	}

	@Override
	public Object putValue(M key, Object value) {
		// Only Integers are wrapped; null and other types are stored unchanged.
		if (value != null && value instanceof Integer) {
			// retrieve existing MixedInt
			MixedInt i = super.getValue(key, MixedInt.class);
			if (i != null) {
				// mutate previous object
				i.setValue((Integer)value);
				
				this.markUpdated();
				// Returns the mutated holder itself, not the previous integer value.
				return i;
			} else {
				// store a new MixedInt
				return super.putValue(key, new MixedInt((Integer)value));
			}
		} else {
			return super.putValue(key, value);
		}
	}
	
	public void putInt(M key, int i) {
		MixedInt m = super.getValue(key, MixedInt.class);
		if (m != null) {
			m.setValue(i);
		} else {
			super.putValue(key, new MixedInt(i));
		}
		this.markUpdated();
	}

	public int getInt(M key) {
		MixedInt m = super.getValue(key, MixedInt.class);
		// A missing key or non-MixedInt value reads as 0.
		return m != null ? m.getValue() : 0;
	}

	public int getInt(M key, int def) {
		MixedInt m = super.getValue(key, MixedInt.class);
		return m != null ? m.getValue() : def;
	}

	@Override
	public <T> T getValue(M key, T def) {
		// def must be non-null, since its runtime class chooses the requested type.
		T v = getValue(key, (Class<T>) def.getClass());
		return v != null ? v : def;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getValue(M key, Class<T> clazz) {
		if (clazz == Integer.class) {
			MixedInt mi = super.getValue(key, MixedInt.class);
			if (mi != null) {
				return (T) (Integer) mi.getValue();
			}
		}
		return super.getValue(key, clazz);
	}
	
}

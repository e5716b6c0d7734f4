package cm.common.serialize;

import cm.common.serialize.SerializeHelper.ClassMapping;
import cm.common.util.impl.ArrayMap;

/**
 * Storable which uses ArrayMap implemented with long key.
 */
public class LongKeyArrayMapStorable extends AbstractArrayMapStorable<Long, Object> {
	
	/**
	 * Construct a LongKeyArrayMap with no cryptKey.
	 */
	public LongKeyArrayMapStorable(String file) {
		this(file, "");
	}

	/**
	 * Construct the manager for LongKey storage.
	 * 
	 * @param file name of file for storing
	 * @param cryptKey crypt key.
	 */
	public LongKeyArrayMapStorable(String file, String cryptKey) {
		// The cast makes this call the varargs constructor with a null mapping array rather than a
		// one-element array holding null.
		this(file, cryptKey, (ClassMapping<?>[]) null);
	}

	/**
	 * Construct the manager for LongKey storage.
	 */
	public LongKeyArrayMapStorable(String file, String cryptKey, ClassMapping<?>... mapping) {
		super(new ArrayMap<Long, Object>(Long.class, Object.class), mapping);
		this.initSerializer(file, cryptKey, this);
	}

	@Override
	public Object putValue(Long key, Object value) {
		Object ret = super.putValue(key, value);
		// Null is compared by reference, anything else by equals; the flag is only ever set here,
		// never cleared.
		if (ret != null ? !ret.equals(value) : value != ret) {
			updatedFlag = true;
		}
		return ret;
	}

	@Override
	public String toString() {
		return "LongKeyStorable " + super.map + ", updatedFlag=" + updatedFlag;
	}

}

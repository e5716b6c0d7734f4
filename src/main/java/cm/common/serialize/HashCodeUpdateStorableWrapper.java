package cm.common.serialize;

import cm.common.util.impl.ArrayMap;

/**
 * Wrapper for a storable which uses {@link Object#hashCode()} to determine whether this Storable item has been updated (i.e. "dirty").
 * 
 * <br>
 * Note that custom types may not work properly if unaware of the implementation details.
 * 
 * 
 * @param <M> The class of keys
 * @see AbstractStorableWrapper
 */
public class HashCodeUpdateStorableWrapper<M> extends AbstractStorableWrapper<M> implements AutomaticStorable {

	/* Stored hash codes */
	protected final ArrayMap<M, Integer> hashStorage;

	/**
	 * @param storage Storable used for storing properties
	 * @param keyType The Class of key type. This is used for initialization storage of hash values.
	 */
	public HashCodeUpdateStorableWrapper(AbstractSerializeStorable<M> storage, Class<M> keyType) {
		super(storage);
		// One hash per key; a key with no record has never had a non-null value hashed here.
		this.hashStorage = new ArrayMap<M, Integer>(keyType, Integer.class);
	}

	/* (non-Javadoc)
	 * @see cm.common.serialize.AbstractStorableWrapper#flush()
	 */
	@Override
	public boolean flush() {
		checkHashChange();
		return super.flush();
	}
	
	/**
	 * Manually update the saveDue flag of wrapped storage. You may need to call this method before invoking {@link #flush()} if you have made changes to an object managed by this wrapper.
	 * 
	 * <br><br>
	 * This is alternatively done automatically through the method {@link #putValue(Object, Object)} by comparing the hash value of input value and the existing value.
	 */
	public void checkHashChange() {
		/*
		 * Only check for hash changes if the updated flag
		 * has not already been set.
		 */
		if (!isUpdatedFlag()) {
			boolean isChanged = false;
			for (M key : hashStorage.keys) {
				if (key != null) {
					Integer current = hashStorage.get(key);
					Object val = getValue(key, null);
					// A null value counts as hash 0, so a key with no record (null) and a null
					// value still compare unequal and count as changed.
					Integer now = val == null ? 0 : val.hashCode();

					// stays true once any hash differs
					boolean equal = now.equals(current);
					// Once any key differs, isChanged stays true for the rest of the loop.
					if (isChanged || !equal) {
						isChanged = true;
					} else {
						isChanged = false;
					}

					if (!equal) {
						// Records the new hash, so the next check compares against this value.
						hashStorage.put(key, now);
					}
				}
			}

			// This block only runs while the flag is false, so this assignment never clears a flag
			// that was already set.
			updatedFlag = isChanged;

			if (isUpdatedFlag()) {
				// set to storage as well
				storage.updatedFlag = updatedFlag;
			}
		}
	}

	/**
	 * Invoking this method does a hash check and updates the save due flag.
	 * 
	 * @see cm.common.serialize.AbstractStorableWrapper#putValue(Object, Object)
	 */
	@Override
	public Object putValue(M key, Object value) {

		// Captured before delegating, so a flag that was already set stays set whatever the hash
		// comparison says.
		boolean originalSaveDue = isUpdatedFlag();

		Object original = super.putValue(key, value);

		// by default, after saveDue is set, keep it true
		updatedFlag = originalSaveDue || isUpdatedFlag();

		if (value != null) {
			// generate new hash code and check if save due flag has been affected.
			Integer now = value.hashCode();
			Integer old = hashStorage.put(key, now);
			if (!isUpdatedFlag()) {
				// Marks updated only when the hash moves; replacing a value hashing to 42 with
				// another hashing to 42 leaves the flag false.
				updatedFlag = now.equals(old) ? false : true;
			}
		} else {
			// remove the record for hash code storage
			Integer old = hashStorage.remove(key);
			// Putting null over a value that had a recorded hash counts as a change.
			if (old != null) {
				updatedFlag = true;
			}
		}

		return original;
	}

	/**
	 * Remove the record in hash storage during calling this method.
	 * 
	 * @see cm.common.serialize.AbstractStorableWrapper#internalRemove(Object)
	 */
	@Override
	protected Object internalRemove(M key) {
		// remove hash
		hashStorage.remove(key);

		return super.internalRemove(key);
	}

	/* (non-Javadoc)
	 * @see cm.common.serialize.AbstractStorableWrapper#clearInternal()
	 */
	@Override
	protected void clearInternal() {
		// Hash records go with the values, so cleared keys have nothing to compare against
		// afterwards.
		hashStorage.clear();
		super.clearInternal();
	}

	/* (non-Javadoc)
	 * @see cm.common.serialize.AbstractStorableWrapper#toString()
	 */
	@Override
	public String toString() {
		return super.toString() + " " + hashStorage.toString();
	}
	
	
}

/*
 * Forwards reads, writes, loading and listener access to another AbstractSerializeStorable, while
 * keeping its own dirty flag alongside the wrapped one. After a put or remove the wrapper's flag
 * is copied from the wrapped one. The wrapper counts as dirty if either flag is set. Subclasses
 * change the flush behaviour.
 */
package cm.common.serialize;

import cm.common.util.Callable;

public class AbstractStorableWrapper<M> extends AbstractSerializeStorable<M> {

	protected final AbstractSerializeStorable<M> storage;

	public final AbstractSerializeStorable<M> getStorage() {
		return storage;
	}

	public AbstractStorableWrapper(AbstractSerializeStorable<M> storage) {
		this.storage = storage;
	}

	@Override
	public void setStorageListener(Callable.CP2<SerializeHelper, Boolean> storageListener) {
		storage.setStorageListener(storageListener);
	}

	@Override
	public Callable.CP2<SerializeHelper, Boolean> getStorageListener() {
		return storage.getStorageListener();
	}

	/**
	 * Передает mapping обернутому стораджу
	 * 
	 * @param mapping
	 */
	@Override
	public void setCustomMapping(SerializeHelper.ClassMapping<?>... mapping) {
		storage.setCustomMapping(mapping);
	}

	@Override
	public void load() {
		storage.load();
	}

	@Override
	public boolean flush() {
		// Whether anything is saved depends only on the wrapped storage's flag; the wrapper's flag
		// is cleared only when a save happened.
		boolean result = storage.flush();
		if (result)
			updatedFlag = false;
		return result;
	}

	@Override
	protected void internalFlush() {
		// The wrapper has no serializer of its own; forceFlush saves the wrapped storage.
		storage.forceFlush();
	}

	@Override
	public void markUpdated() {
		super.markUpdated();
		// Both flags are set, so the next flush of the wrapped storage saves.
		storage.updatedFlag= true;
	}

	@Override
	public boolean isUpdatedFlag() {
		return updatedFlag || storage.isUpdatedFlag();
	}

	@Override
	public <T> T getValue(M key, T defaultValue) {
		return storage.getValue(key, defaultValue);
	}

	@Override
	public <T> T getValue(M key, Class<T> type) {
		return storage.getValue(key, type);
	}

	@Override
	public Object putValue(M key, Object value) {
		Object object = storage.putValue(key, value);
		// The wrapper ends up exactly as dirty as the wrapped storage is after the put.
		updatedFlag =  storage.updatedFlag;
		return object;
	}

	@Override
	public <T> boolean isValueTypeOf(M propertyId, Class<T> type) {
		return storage.isValueTypeOf(propertyId, type);
	}

	@Override
	protected Object internalRemove(M key) {
		// Calls internalRemove directly rather than remove, so the wrapped flag is set here; the
		// final remove in the base class then sets the wrapper's own flag.
		Object object = storage.internalRemove(key);
		if (object != null)
			storage.updatedFlag = true;
		updatedFlag =  storage.updatedFlag;
		return object;
	}

	@Override
	public SerializeHelper getSerializer() {
		return storage.getSerializer();
	}

	@Override
	protected void clearInternal() {
		// clear on the wrapped storage sets its flag; the base clear then sets the wrapper's flag.
		storage.clear();
	}

	@Override
	public String toString() {
		return "AbstractStorableWrapper [storage=" + storage + "]";
	}



}

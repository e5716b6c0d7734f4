/*
 * Adds a dirty flag and an optional file serializer to AbstractStorable. Writes mark the flag;
 * flush saves only when it is set, and forceFlush saves until no write lands during the save. The
 * serializer comes from a static factory if one is set, and otherwise from FileSerilizeHelperImpl.
 * initSerializer must run before load, because load calls the serializer unguarded. After each
 * load or save the storage listener gets the serializer and true for a save or false for a load.
 */
package cm.common.serialize;

import cm.common.util.Callable;

public abstract class AbstractSerializeStorable<M> extends AbstractStorable<M> {

	/**
	 * Dirty flag: set by writes, clear, remove and markUpdated; cleared only at the start of each
	 * save pass.
	 */
	protected transient boolean updatedFlag;
	private transient FileSerializeHelper serializer;
	private transient Callable.CP2<SerializeHelper, Boolean> storageListener;

	private static transient Callable.CP<AbstractSerializeStorable> assertCallable;
	/**
	 * Static, so one factory serves every instance created after it is set.
	 */
	private static Callable.CR<FileSerializeHelper> factory;

	/**
	 * отладочный обработчик для дополнительных проверок
	 */
	public static void setAssertCallable(Callable.CP<AbstractSerializeStorable> assertCallable) {
		AbstractSerializeStorable.assertCallable = assertCallable;
	}

	public static void setFactory(Callable.CR<FileSerializeHelper> factory) {
		AbstractSerializeStorable.factory = factory;
	}

	public final void clear() {
		// The flag is set even if the storage was already empty.
		clearInternal();
		updatedFlag = true;
	}

	/**
	 * вернет true если данные были сохранены
	 */
	public boolean flush() {
		if (isUpdatedFlag()) {
			forceFlush();
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * проверка на usedFlag пропущена
	 * 
	 */
	public final void forceFlush() {
		do {
			// Cleared before saving, so a write made during internalFlush, for example from the
			// storage listener, sets it again and the loop saves once more.
			updatedFlag = false;
			internalFlush();
		}
		// сброс одновремя с модификаций
		while (updatedFlag); 
	}

	public SerializeHelper getSerializer() {
		return serializer;
	}

	public boolean isUpdatedFlag() {
		return updatedFlag;
	}

	public void markUpdated() {
		updatedFlag = true;
	}

	@Override
	public final Object remove(M key) {
		Object object = internalRemove(key);
		// A null result counts as "nothing removed" and leaves the flag as it was.
		if (object != null)
			updatedFlag = true;
		return object;
	}

	public void setStorageListener(Callable.CP2<SerializeHelper, Boolean> storageListener) {
		this.storageListener = storageListener;
	}

	public Callable.CP2<SerializeHelper, Boolean> getStorageListener() {
		return storageListener;
	}

	protected abstract void clearInternal();

	protected abstract Object internalRemove(M key);

	protected FileSerializeHelper getSerializer(String fileName, String cryptKey) {
		FileSerializeHelper serializer;
		if (AbstractSerializeStorable.factory == null)
			serializer = new FileSerilizeHelperImpl(fileName, cryptKey);
		else
			serializer = AbstractSerializeStorable.factory.call();
		// Set again after creation so that instances from the factory also get the file name and
		// key.
		serializer.setFileName(fileName);
		serializer.setCryptKey(cryptKey);
		return serializer;
	}

	/**
	 * инициализиуем сериалайзер
	 * 
	 */
	protected final void initSerializer(String fileName, String cryptKey, StorableItem storableItem) {
		this.serializer = getSerializer(fileName, cryptKey);
		// The item is registered at slot 0; that item's save and load decide what goes into the
		// file.
		this.serializer.setStorableItem(0, storableItem);
	}

	/**
	 * использовать для загрузки
	 * 
	 */
	public void load() {
		serializer.load();
		if (storageListener != null)
			storageListener.call(serializer, false);
	}

	/**
	 * саваем а не лоадим.
	 * 
	 */
	protected void internalFlush() {
		// Without a serializer, for example before initSerializer, a flush clears the flag and
		// writes nothing.
		if (serializer != null) {
			serializer.save();
			if (storageListener != null)
				storageListener.call(serializer, true);	
		}
	}

	/**
	 * доп проверки на консистентность через сторонние обработчики
	 */
	private boolean invokeAssertCallable() {
		if (AbstractSerializeStorable.assertCallable != null)
			AbstractSerializeStorable.assertCallable.call(this);
		return true;
	}

	/**
	 * Рекомендуется переопределить метод если класс поддерживает кастомный mapping
	 * 
	 * @param mapping
	 */
	public abstract void setCustomMapping(SerializeHelper.ClassMapping<?>... mapping);

}

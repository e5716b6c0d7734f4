package cm.common.util.impl;

import cm.common.util.Callable;
import cm.common.util.lang.LangHelper;

import java.util.ArrayList;

/**
 * Keeps freed instances of one class for reuse; get() makes a new one by the no-arg constructor
 * when none is free.
 */
public class PoolImpl<T> implements Callable.CR<T> {
	private final Class<T> clazz;
	private final ArrayList<T> free = new ArrayList<T>();

	public PoolImpl(Class<T> clazz) {
		this.clazz = clazz;
	}

	public T get() {
		return free.isEmpty() ? LangHelper.newInstance(clazz) : free.remove(free.size() - 1);
	}

	/**
	 * Takes Object because callers return instances by their runtime class.
	 */
	public void put(Object object) {
		free.add(clazz.cast(object));
	}

	@Override
	public T call() {
		return get();
	}
}

package cm.common.gdx.app;

import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * Component pool behind App.get/put. Components are kept by key in insertion order; every
 * component and every added listener gets the lifecycle calls it implements (AppListener,
 * Renderable, SetupListener) in the order it was added, dispose in reverse order. A component
 * added after create() is created at once.
 */
public class Pool {

	private final OrderedMap<Class<?>, Object> map = new OrderedMap<Class<?>, Object>();

	/** components and listeners in the order they were added, each once */
	private final SnapshotArray<Object> listeners = new SnapshotArray<Object>(true, 64, Object.class);

	private boolean created;

	public OrderedMap<Class<?>, Object> getMap() {
		return map;
	}

	/**
	 * Adds a lifecycle listener that is not reachable through get().
	 */
	public <T> void addListener(T component) {
		if (!listeners.contains(component, true)) {
			listeners.add(component);
			if (created && component instanceof AppListener) {
				((AppListener) component).create();
			}
		}
	}

	public boolean contains(Class<?> key) {
		return map.containsKey(key);
	}

	@SuppressWarnings("unchecked")
	public <T> T get(Class<T> key) {
		return (T) map.get(key);
	}

	public <T> void put(T component) {
		put((Class<T>) component.getClass(), component);
	}

	/**
	 * A component put under a key already in use replaces the old one, also in the lifecycle
	 * order.
	 */
	public <T> void put(Class<T> key, T value) {
		Object old = map.put(key, value);
		if (old != null && old != value && !map.containsValue(old, true)) {
			int index = listeners.indexOf(old, true);
			if (index >= 0 && !listeners.contains(value, true)) {
				listeners.set(index, value);
				if (created && value instanceof AppListener) {
					((AppListener) value).create();
				}
				return;
			}
			listeners.removeValue(old, true);
		}
		addListener(value);
	}

	public void create() {
		created = true;
		Object[] items = listeners.begin();
		for (int i = 0, n = listeners.size; i < n; i++) {
			if (items[i] instanceof AppListener) {
				((AppListener) items[i]).create();
			}
		}
		listeners.end();
	}

	public void setup() {
		Object[] items = listeners.begin();
		for (int i = 0, n = listeners.size; i < n; i++) {
			if (items[i] instanceof SetupListener) {
				((SetupListener) items[i]).setup();
			}
		}
		listeners.end();
	}

	public void render(float delta) {
		Object[] items = listeners.begin();
		for (int i = 0, n = listeners.size; i < n; i++) {
			if (items[i] instanceof Renderable) {
				((Renderable) items[i]).render(delta);
			}
		}
		listeners.end();
	}

	public void resize(int width, int height) {
		Object[] items = listeners.begin();
		for (int i = 0, n = listeners.size; i < n; i++) {
			if (items[i] instanceof AppListener) {
				((AppListener) items[i]).resize(width, height);
			}
		}
		listeners.end();
	}

	public void pause() {
		Object[] items = listeners.begin();
		for (int i = 0, n = listeners.size; i < n; i++) {
			if (items[i] instanceof AppListener) {
				((AppListener) items[i]).pause();
			}
		}
		listeners.end();
	}

	public void resume() {
		Object[] items = listeners.begin();
		for (int i = 0, n = listeners.size; i < n; i++) {
			if (items[i] instanceof AppListener) {
				((AppListener) items[i]).resume();
			}
		}
		listeners.end();
	}

	/**
	 * Disposes in reverse order, so a component goes before the ones it was built on, then
	 * empties the pool.
	 */
	public void dispose() {
		Object[] items = listeners.begin();
		for (int i = listeners.size - 1; i >= 0; i--) {
			if (items[i] instanceof AppListener) {
				((AppListener) items[i]).dispose();
			}
		}
		listeners.end();
		listeners.clear();
		map.clear();
		created = false;
	}

}

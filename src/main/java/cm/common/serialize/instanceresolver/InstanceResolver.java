/*
 * Keeps objects in insertion order so that each one maps back to its list position. A repeated
 * object can then be replaced by its index, and reserve plus set let a slot be filled later. reset
 * clears both the list and the counter.
 */
package cm.common.serialize.instanceresolver;

import java.util.ArrayList;

public class InstanceResolver<T> {
    protected final ArrayList<T> instances = new ArrayList<T>(128);
    protected int uniqueInstances = 0;

    public int addToInstances(T object) {
        // indexOf compares with equals; -1 means new, and the object is appended, so its index is
        // the old size.
        int indexOf = instances.indexOf(object);
        if (indexOf < 0) {
            instances.add(object);
        } else {
            // The counter grows on each repeat, not on each new object.
            uniqueInstances++;
        }
        return indexOf;
    }

    /**
     * Appends an empty slot for an object that is still being read and returns its index.
     */
    public int reserve() {
        instances.add(null);
        return instances.size() - 1;
    }

    public void set(int index, T object) {
        instances.set(index, object);
    }

    public void ensureCapacity(int size) {
        instances.ensureCapacity(size);
    }

    public final int getUniqueInstances() {
        return uniqueInstances;
    }

    public final T getObject(int index) {
        // Out-of-range indexes, including -1, give null instead of throwing.
        return index >= 0 && index < instances.size() ? instances.get(index) : null;
    }

    public void reset() {
        instances.clear();
        uniqueInstances = 0;
    }

}

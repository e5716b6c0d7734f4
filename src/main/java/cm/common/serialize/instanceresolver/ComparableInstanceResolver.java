/*
 * Deduplicates objects with a comparator instead of equals, scanning the stored list one by one,
 * so each add takes time proportional to the number already stored.
 */
package cm.common.serialize.instanceresolver;

import java.util.Comparator;

public class ComparableInstanceResolver<T> extends InstanceResolver<T> {
    private final Comparator<T> comparable;

    public ComparableInstanceResolver(Comparator<T> comparable) {
        this.comparable = comparable;
    }

    @Override
    public int addToInstances(T object) {
        int size = instances.size();
        for (int i = 0; i < size; i++) {
            // A match returns the existing index and bumps uniqueInstances; a new object is
            // appended and returns -1.
            if (comparable.compare(object, instances.get(i)) == 0) {
                uniqueInstances++;
                return i;
            }
        }
        instances.add(object);
        return -1;
    }
}

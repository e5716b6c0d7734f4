package cm.common.serialize.instanceresolver;

import cm.common.util.impl.HashCodeProvider;
import cm.common.util.impl.ObjectToIntMap;

import java.util.Comparator;

/**
 * Looks instances up through the map, so each add avoids a linear scan of the list.
 */
public class ObjectMapInstanceResolver<T> extends InstanceResolver<T> {
    protected final ObjectToIntMap<T> instancesMap = new ObjectToIntMap<T>(256);

    public ObjectMapInstanceResolver(Comparator<T> comparable, HashCodeProvider<T> provider) {
        instancesMap.setHashProvider(provider);
        instancesMap.setComparator(comparable);
    }

    @Override
    public int addToInstances(T object) {
        int indexFromMap = instancesMap.get(object);
        // Integer.MIN_VALUE is the value this code treats as not found.
        if (indexFromMap != Integer.MIN_VALUE) {
            uniqueInstances++;
            return indexFromMap;
        }
        // The map size before put becomes the new index. It matches the list position only while
        // map and list are filled and cleared together. Like the base class, a new object
        // returns -1.
        int size = instancesMap.size;
        instancesMap.put(object, size);
        instances.add(object);
        return -1;
    }

    @Override
    public void ensureCapacity(int size) {
        super.ensureCapacity(size);
        instancesMap.ensureCapacity(size);
    }

    @Override
    public void reset() {
        super.reset();
        instancesMap.clear();
    }

}

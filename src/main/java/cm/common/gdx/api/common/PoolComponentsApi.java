/*
 * Keeps one PoolImpl per class in a flat object array, creating and appending a pool the first
 * time a class is requested.
 */
package cm.common.gdx.api.common;

import cm.common.util.array.ArrayUtils;
import cm.common.util.impl.PoolImpl;

public class PoolComponentsApi {
    private Object[] instances = ArrayUtils.EMPTY_OBJECT_ARRAY;

    public final <T> PoolImpl<T> getPool(Class<T> clazz) {
        PoolImpl<T> instance = (PoolImpl<T>) ArrayUtils.findAndShift(clazz, instances);
        if (instance == null) {
            instance = new PoolImpl<>(clazz);
            instances = ArrayUtils.mergeObj(instances, clazz, instance);
        }
        return instance;
    }
}

/*
 * Gives the libGDX thread one shared instance created at construction, while other threads get
 * ordinary per-thread values.
 */
package cm.common.gdx.creation;

import cm.common.gdx.GdxHelper;

public class GdxThreadLocal<T> extends ThreadLocal<T> {

    T gdxInstance = initialValue();

    @Override
    public T get() {
        if (GdxHelper.isGdxThread()) {
            return gdxInstance;
        }
        else {
            return super.get();
        }
    }

}

/*
 * Saves right after every put by calling flush, which writes only if the wrapper or the wrapped
 * storage is marked updated.
 */
package cm.common.serialize;

public class AutoFlushStorabbleWrapper<M> extends AbstractStorableWrapper<M> {
	
	
	public static <T> AbstractSerializeStorable<T> wrap(AbstractSerializeStorable<T> storable) {
		// Returned as the base type, so callers use it like any other storage.
		return new AutoFlushStorabbleWrapper<>(storable);
	}

    public AutoFlushStorabbleWrapper(AbstractSerializeStorable<M> storage) {
        super(storage);
    }

    @Override
    public Object putValue(M key, Object value) {
        Object object = super.putValue(key, value);
        flush();
        return object;
    }

	@Override
	public String toString() {
		return storage.toString();
	}

}

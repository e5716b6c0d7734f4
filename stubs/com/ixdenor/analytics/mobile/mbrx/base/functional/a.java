// Stand-in for part of the ixdenor analytics SDK (outside SDK, not rebuilt): a value that may be absent.
package com.ixdenor.analytics.mobile.mbrx.base.functional;

public final class a<T> {
    private static final a<?> EMPTY = new a<Object>(null);

    private final T value;

    private a(T value) {
        this.value = value;
    }

    /**
     * No value.
     */
    @SuppressWarnings("unchecked")
    public static <T> a<T> a() {
        return (a<T>) EMPTY;
    }

    public static <T> a<T> a(T value) {
        return new a<T>(value);
    }
}

/*
 * Returns the given values in random order without repeats until each has been given out, then
 * resets every flag and starts a new round.
 */
package cm.common.util.lang;

import cm.common.util.array.ArrayUtils;

/**
 * 중복 없이 순서무관 random 값을 반환
 */
public class UniqueRandom<T> {
    private final T[] values;
    private final boolean[] usageFlags;

    public UniqueRandom(T... values) {
        this.values = values;
        this.usageFlags = new boolean[values.length];
    }

    public T randomValue() {
        if (ArrayUtils.count(usageFlags) == usageFlags.length) {
            ArrayUtils.set(false, usageFlags);
        }

        // Retries random indexes until an unused one turns up, so the last picks of a round may
        // take many draws.
        int usageIndex = Integer.MIN_VALUE;
        T value = null;
        while (true) {
            if (usageIndex == Integer.MIN_VALUE) {
                usageIndex = (int) (Math.random() * values.length);
                value = values[usageIndex];
            }
            if (!usageFlags[usageIndex]) {
                usageFlags[usageIndex] = true;
                return value;
            }
            usageIndex = (int) (Math.random() * values.length);
            value = values[usageIndex];
        }
    }
}

package cm.common.util.impl;

import cm.common.util.math.NumericHolder;

import java.util.Random;

/**
 * An int that is never kept in memory as it is: it is stored mixed with a random mask, so a memory
 * scanner can't find the plain value.
 */
public class MixedInt implements NumericHolder {
	private static final Random RANDOM = new Random();

	private final int mask = RANDOM.nextInt();
	private int mixed = mask;

	public MixedInt() {
	}

	public MixedInt(int value) {
		setValue(value);
	}

	public static MixedInt[] asArray(int... values) {
		MixedInt[] result = new MixedInt[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = new MixedInt(values[i]);
		}
		return result;
	}

	@Override
	public int getValue() {
		return mixed ^ mask;
	}

	@Override
	public void setValue(int value) {
		mixed = value ^ mask;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MixedInt && ((MixedInt) o).getValue() == getValue();
	}

	@Override
	public int hashCode() {
		return getValue();
	}

	@Override
	public String toString() {
		return String.valueOf(getValue());
	}
}

/*
 * Turns a list of enum constants into one short key. Each position adds its constant's ordinal
 * plus one, or zero for null, plus the position times 500. Each thread reuses a single instance,
 * so a key returned by get is overwritten by that thread's next get.
 */
package cm.common.serialize;

import java.util.Arrays;

/**
 * Способ получить ключ через перечисления enum для использования например в EnumKeyStorableMap
 *
 */
public class EnumKey {

	
	private Enum<?>[] keys;

	public Enum<?>[] getKeys() {
		return keys;
	}

	private static final int enumRange = 500;
	private static final ThreadLocal<EnumKey> threadLocal = new ThreadLocal<EnumKey>() {

		@Override
		protected EnumKey initialValue() {
			return new EnumKey();
		}
	};

	public static <V extends Enum<?>> EnumKey get(V... keys) {
		EnumKey key = threadLocal.get();
		// Stores the caller's array itself, not a copy.
		key.keys = keys;
		return key;
	}

	@SuppressWarnings("unused")
	private static <V extends Enum<?>> boolean assertKeys(V... keys) {
		for (Enum<?> k : keys) {

		}
		return true;
	}

	public short getKey() {
		short key = 0;
		int index = 0;
		for (Enum<?> enum_ : keys) {
			// Example: keys (constant with ordinal 2, null) give 3 + 0 for index 0 and 0 + 500 for
			// index 1, which makes 503.
			key += ((enum_ == null) ? 0 : enum_.ordinal() + 1) + (index++) * enumRange;
		}
		return key;
	}

	/**
	 * Проверка, что расположение enum не изменилось.
	 * Если true ошибок нет
	 */
	public static <V extends Enum<?>> boolean assertEnumOrder(V[] values, V... asserts) {
		// True only when both arrays have the same length and the same constants in the same
		// order.
		if (!Arrays.equals(values, asserts)) {
			return false;
		}
		return true;
	}

}

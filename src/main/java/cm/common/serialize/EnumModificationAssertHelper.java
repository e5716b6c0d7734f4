package cm.common.serialize;

import cm.common.util.array.ArrayUtils;

import java.util.Arrays;

/**
 * Класс предназанчен для проверки модификаций enum классов, которые могут повредить
 * сохраненые данные.
 *
 */
public class EnumModificationAssertHelper {
	/**
	 * Created on first use, which is the only time the file is loaded.
	 */
	private static EnumModificationAssertHelper instance;
	private StringKeyArrayMapStorable storable;
		 
	private EnumModificationAssertHelper() {
		storable = new StringKeyArrayMapStorable("EnumModificationAssertHelper.bin");
		storable.load();
	}

	public static <T extends Enum<?>> boolean assertModification(T value) {
		if (instance == null)
			instance = new EnumModificationAssertHelper();
		return instance.assertEnum(value);
	}

	public static <T extends Enum<T>> boolean assertModification(Class<T> clazz) {
		// The stored entry is keyed by the declaring class, so any constant gives the same key.
		return assertModification(ArrayUtils.randomValue(clazz));
	}

	private <T extends Enum<?>> boolean assertEnum(T value) {
		String[] array = getAsStringArray(value);
		// The key is the declaring class text, the same class the names come from.
		String name = value.getDeclaringClass().toString();

		String[] available = storable.getValue(name, String[].class);

		// несохранено, проставляем содержимое.
		if (available == null) {
			storable.putValue(name, array);
			storable.flush();
			return true;
		}

		// Order matters: a rename, insert or reorder all count as a difference.
		if (Arrays.equals(array, available))
			return true;

			for (int i = 0; i < available.length; ++i) {
				if (i >= array.length || !available[i].equals(array[i]))
					return false;
			}

			// Only new constants were appended: the new list replaces the stored one and is
			// written at once, and the result is still true.
			storable.putValue(name, array);
			storable.flush();
			return true;
	}

	private <T extends Enum<?>> String[] getAsStringArray(T value) {
		// Names are taken in declaration order, so they line up with the ordinals.
		Class<? extends Enum<?>> clazz = value.getDeclaringClass();
		Enum<?>[] enums = clazz.getEnumConstants();
		int index = 0;
		String[] result = new String[enums.length];
		for (Enum<?> enum_ : enums)
			result[index++] = enum_.name();
		return result;
	}

	/**
	 * Используется для того чтобы найти кандидатов на общую обработку toString
	 * 
	 * @param value
	 */
	public static boolean assertEnumToString(Object value) {
		if (value != null && value.getClass().isEnum()) {
			Enum<?> e = (Enum<?>) value;
		}
		return true;
	}


}

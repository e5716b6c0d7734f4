/*
 * Test wrapper that checks a flush that saved nothing really had nothing to save. It keeps a
 * snapshot of the wrapped storage's serialized bytes. When neither flag is set and nothing was
 * saved, it compares a fresh serialization with that snapshot, ignoring the first 8 bytes, and
 * throws a runtime error if they differ. After each real save the snapshot is replaced.
 */
package cm.common.serialize;

import cm.common.util.io.IOHelper;
import cm.common.util.lang.LangHelper;

import java.io.IOException;
import java.util.Arrays;

public class ByteArrayTestStorableWrapper<M> extends AbstractStorableWrapper<M> {

	private byte[] data;

	public ByteArrayTestStorableWrapper(AbstractSerializeStorable<M> storage) {
		super(storage);
	}

	@Override
	public boolean flush() {
		boolean result = storage.flush();

		// переносим на уровень выше. Так как могут выставиться правила внутри 
		// контейнера и он после проверки проставит updatedFlag=true 
		boolean dataIsUpdated = isUpdatedFlag();
		
		// The first flush takes the baseline, so its check compares against bytes just taken.
		if (data == null)
			data = loadArray();

		// eсли объект был изменен параметра изменен, значит все ок.
		if (!result && !dataIsUpdated)
			checkContent();

		// A save happened: the new bytes become the baseline and the wrapper's flag is cleared.
		if (result) {
			data = loadArray();
			updatedFlag = false;
		}

		return result;
	}

	/**
	 * Проверка содержимого сохраненного стораджа
	 */
	public void checkContent() {
		byte[] currentData = loadArray();
		// The error text holds both byte arrays and this wrapper's toString, which serializes the
		// storage once more.
		if (!equals(8, data, currentData))
			LangHelper.throwRuntime("Storage data is inconsistent (skip first 8 bytes).\n" + Arrays.toString(data) + "\n" + Arrays.toString(currentData) + "\n" + toString());
	}

	public String debugContent() {
		byte[] currentData = loadArray();
		return "\n" + Arrays.toString(data) + "\n" + Arrays.toString(currentData);
	}

	@Override
	public String toString() {
		return super.toString() + debugContent();
	}

	public static boolean equals(int skip, byte[] a, byte[] a2) {
		if (a == a2)
			return true;
		if (a == null || a2 == null)
			return false;
		int length = a.length;
		if (a2.length != length)
			return false;
		for (int i = 0; i < length; i++)
			if (i >= skip && a[i] != a2[i])
				return false;
		return true;
	}

	private byte[] loadArray() {
		byte[] currentData = null;
		try {
			ByteArraySerializeDataOutput out = new ByteArraySerializeDataOutput();
			// Serializes to memory through the wrapped storage's serializer; if this fails, the
			// snapshot is null.
			storage.getSerializer().save(out);
			currentData = out.toByteArray();
			IOHelper.safeClose(out);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return currentData;
	}

}

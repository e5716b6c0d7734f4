/*
 * Finds changes by content, not by flag. It snapshots the wrapped storage's serialized bytes and,
 * on each flush, compares a fresh serialization with the snapshot. The first 8 bytes are ignored.
 * A difference marks the storage updated, so the delegated flush saves.
 */
package cm.common.serialize;

import cm.common.util.io.IOHelper;

import java.io.IOException;
import java.util.Arrays;

public class CompareBinaryStorableWrapper<M> extends AbstractStorableWrapper<M> implements AutomaticStorable {

	private byte[] data;

	public CompareBinaryStorableWrapper(AbstractSerializeStorable<M> storage) {
		super(storage);
	}

	@Override
	public boolean flush() {
		// The first flush only takes the baseline snapshot and then saves if a flag is already
		// set.
		if (data == null) {
			data = loadArray();
			return super.flush();
		}
		byte[] currentData = loadArray();
		// For example, with 10-byte arrays that differ only at index 3, the two count as equal; a
		// difference at index 9 marks the storage updated.
		if (!CompareBinaryStorableWrapper.equals(8, data, currentData)) {
			markUpdated();
			System.out.println("CompareBinaryStorableWrapper.flush() SAVE " + Arrays.toString(currentData));
			data = currentData;
		}
		return super.flush();
	}

	@Override
	public void load() {
		super.load();
		// Taken after loading, so freshly loaded content is not seen as a change.
		data = loadArray();
	}

	public static boolean equals(int skip, byte[] a, byte[] a2) {
		if (a == a2)
			return true;
		// Both null counts as equal through the identity check above; exactly one null counts as
		// different.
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
			// Uses the wrapped storage's own serializer but writes to memory, so taking a snapshot
			// does not touch the file.
			storage.getSerializer().save(out);
			currentData = out.toByteArray();
			IOHelper.safeClose(out);
		}
		catch (IOException e) {
			// If serialization fails, the snapshot is null.
			e.printStackTrace();
		}
		return currentData;
	}

}

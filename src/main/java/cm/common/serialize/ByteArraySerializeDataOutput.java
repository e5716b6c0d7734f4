/*
 * Serializes into an in-memory ByteArrayOutputStream so the written bytes can be read back with
 * toByteArray.
 */
package cm.common.serialize;

import java.io.ByteArrayOutputStream;

public class ByteArraySerializeDataOutput extends SerializeDataOutput {

	public ByteArraySerializeDataOutput() {
		super(new ByteArrayOutputStream());
	}

	public ByteArraySerializeDataOutput(SerializeHelper.ClassMapping<?>... mapping) {
		super(new ByteArrayOutputStream(), mapping);
	}

	/**
	 * требует конкретный класс потока ByteArrayOutputStream
	 */
	public byte[] toByteArray() {
		// Both constructors pass a ByteArrayOutputStream, and the cast relies on that.
		return ((ByteArrayOutputStream) out).toByteArray();
	}
}

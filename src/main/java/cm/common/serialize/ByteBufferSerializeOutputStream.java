/*
 * Serializes into a ByteBufferOutputStream and gives back the buffer's array. The no-argument
 * constructor sets an initial size of 1024.
 */
package cm.common.serialize;

public class ByteBufferSerializeOutputStream extends SerializeDataOutput {

	public ByteBufferSerializeOutputStream() {
		super(new ByteBufferOutputStream(1024));
	}
	
	public ByteBufferSerializeOutputStream(SerializeHelper.ClassMapping<?>... mapping) {
		super(new ByteBufferOutputStream(), mapping);
	}
	
	public byte[] toByteArray() {
		// Returns the array behind the buffer as the stream holds it.
		return ((ByteBufferOutputStream) out).getByteBuffer().array();
	}

}

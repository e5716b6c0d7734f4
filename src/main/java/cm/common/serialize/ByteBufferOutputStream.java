package cm.common.serialize;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * In-memory output whose written bytes are handed out as a ByteBuffer of exactly that length.
 */
public class ByteBufferOutputStream extends ByteArrayOutputStream {

	public ByteBufferOutputStream() {
	}

	public ByteBufferOutputStream(int size) {
		super(size);
	}

	public ByteBuffer getByteBuffer() {
		return ByteBuffer.wrap(toByteArray());
	}
}

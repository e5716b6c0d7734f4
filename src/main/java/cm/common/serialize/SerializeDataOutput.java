package cm.common.serialize;

import cm.common.serialize.SerializeHelper.ClassMapping;
import cm.common.util.impl.ArrayMap;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Serialization implementation for writing data.
 */
public class SerializeDataOutput extends DataOutputStream {
	
	ClassMapping<?>[] mapping = SerializeHelper.mapping;
	
	public SerializeDataOutput(OutputStream out) {
		super(out);
	}

	/**
	 * Construct SerializeDataOutput using the underlying OutputStream and class mapping used by the serialize helper.
	 * 
	 * @param out
	 * @param mapping
	 */
	public SerializeDataOutput(OutputStream out, ClassMapping<?>[] mapping) {
		this(out);
		this.mapping = mapping;
	}
	
	/**
	 * Write the map with set mapping into stream.
	 * 
	 * @param map to be written
	 * @throws IOException
	 */
	public void writeMap(ArrayMap map) throws IOException {
		writeMap(map, mapping);
	}

	/**
	 * Write the enum ordinal; -1 for null.
	 * 
	 * @param e
	 * @throws IOException
	 */
	public void writeEnum(Enum<?> e) throws IOException {
		// readEnum turns -1 back into null.
		writeShort(e == null ? -1 : e.ordinal());
	}

	/**
	 * Write map using the given mapping.
	 * 
	 * @param map
	 * @throws IOException
	 */
	public void writeMap(ArrayMap map, ClassMapping<?>[] useMapping) throws IOException {
		// An int count followed by alternating key and value; only the first size entries of the
		// backing arrays are written.
		writeInt(map.size);
		for (int i = 0, size = map.size; i < size; i++) {
			writeObject(map.keys[i], useMapping);
			writeObject(map.values[i], useMapping);
		}
	}
	
	/**
	 * Write the object using the given mapping.
	 * 
	 * @param object
	 * @throws IOException
	 */
	public void writeObject(Object object, ClassMapping<?>[] useMapping) throws IOException {
		ClassMapping<?>[] org = mapping;
		// SerializeHelper.write receives only the stream, so the mapping is swapped in through the
		// field and restored after.
		mapping = useMapping;
		SerializeHelper.write(object, this);
		mapping = org;
	}
	
	public void writeList(List<?> list) throws IOException {
		int len = list.size();
		// The length is written as a short, so a list with more than 32767 entries does not read
		// back correctly.
		writeShort(len);
		for (int i = 0 ; i < len; i++) {
			writeObject(list.get(i));
		}
	}
	
	public void writeList(List<?> list, ClassMapping<?>[] mapping) throws IOException {
		int len = list.size();
		writeShort(len);
		for (int i = 0 ; i < len; i++) {
			writeObject(list.get(i), mapping);
		}
	}

	/**
	 * Use default mapping to write object.
	 * @throws IOException 
	 */
	public void writeObject(Object object) throws IOException {
		// Uses whatever mapping this stream currently holds.
		SerializeHelper.write(object, this);
	}

	public boolean containsMapping(Class<?> type) {
		for (ClassMapping<?> m : mapping) {
			if (m.getClass() == type) {
				return true;
			}
		}
		return false;
	}

}

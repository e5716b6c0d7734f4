package cm.common.serialize;

import cm.common.serialize.SerializeHelper.ClassMapping;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serialization implementation for reading serialization data.
 */
public class SerializeDataInput extends DataInputStream {
	
	/**
	 * Defaults to the shared mapping; readObject swaps it temporarily.
	 */
	ClassMapping<?>[] mapping = SerializeHelper.mapping;
	
	public SerializeDataInput(InputStream in) {
		super(in);
	}

	/**
	 * @param mapping object mapping
	 */
	public SerializeDataInput(InputStream in, ClassMapping<?>[] mapping) {
		this(in);
		this.mapping = mapping;
	}
	
	/**
	 * Read the map into the given argument with set mapping.
	 * 
	 * @param map
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public void readMap(Map map) throws IOException {
		readMap(map, mapping);
	}

	/**
	 * Read the data as the given Enum.
	 * 
	 * @param enumC
	 * @return the Enum instance of the type defined; NULL if data does not exist
	 * @throws IOException
	 */
	public <T extends Enum<T>> T readEnum(Class<T> enumC) throws IOException {
		short ordinal = readShort();
		// A negative ordinal, such as the -1 writeEnum uses for null, gives null; an ordinal past
		// the constant count throws.
		return ordinal >= 0 ? enumC.getEnumConstants()[ordinal] : null;
	}

	/**
	 * Read the map into the given argument with the given mapping.
	 * 
	 * @param map the loaded output of content loaded from stream.
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public void readMap(Map map, ClassMapping<?>[] useMapping) throws IOException {
		// Clears the map first, so its contents are replaced rather than merged.
		map.clear();
		int size = readInt();

		for (int i = 0; i < size; i++) {
			// Arguments are evaluated left to right, so the key is read before the value, matching
			// the order writeMap writes them.
			map.put(readObject(useMapping), readObject(useMapping));
		}
	}
	
	/**
	 * Read the single object with set mapping from the data.
	 * @return Data loaded from stream
	 * @throws IOException
	 */
	public Object readObject() throws IOException {
		return readObject(mapping);
	}

	/**
	 * Read the single object with the given mapping from the data.
	 * 
	 * @param useMapping
	 * @throws IOException 
	 */
	public Object readObject(ClassMapping<?>[] useMapping) throws IOException {
		ClassMapping<?>[] org = mapping;
		// SerializeHelper.read receives only the stream, so the mapping it should use is set in
		// the field and restored afterwards.
		mapping = useMapping;
		Object ret = SerializeHelper.read(this);
		mapping = org;
		return ret;
	}
	
	/**
	 * Read an object as the given type.
	 * 
	 * @param type
	 * @return object loaded from input stream
	 * @throws IOException
	 */
	public <T> T readType(Class<T> type) throws IOException {
		// Reads with the current mapping; type is not checked, so a mismatch surfaces only where
		// the result is used.
		return (T) SerializeHelper.read(this);
	}
	
	/**
	 * Read a list from the stream data.
	 * 
	 * @return new list with the loaded elements
	 * @throws IOException propagated
	 */
	public ArrayList readList() throws IOException {
		// Size is a short, matching writeList.
		short size = readShort();
		 ArrayList ret = new  ArrayList(size);
		for (int i = 0; i < size; i++) {
			ret.add(readObject());
		}
		return ret;
	}
	
	/**
	 * Read the list from content of stream data.
	 * 
	 * @param list
	 * @throws IOException propagated
	 */
	@SuppressWarnings("unchecked")
	public void readList(List list) throws IOException {
		// Appends to the given list without clearing it.
		short size = readShort();
		for (int i = 0 ; i < size; i++) {
			list.add(readObject());
		}
	}
	
	public List readList(ClassMapping<?>[] mapping) throws IOException {
		short size = readShort();
		List ret = new ArrayList(size);
		for (int i = 0; i < size; i++) {
			ret.add(readObject(mapping));
		}
		return ret;
	}

	public boolean containsMapping(Class<?> type) {
		for (ClassMapping<?> m : mapping) {
			// Compares the class of each mapping object, not the type it maps.
			if (m.getClass() == type) {
				return true;
			}
		}
		return false;
	}

}

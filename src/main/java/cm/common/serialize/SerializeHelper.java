/*
 * Serializes objects into a tagged binary stream and keeps a versioned, revision-counted snapshot
 * of state. Every record opens with a tag byte: either a non-negative class id that indexes the
 * ClassMapping table held by the stream, or a negative marker for null, back-references, object
 * arrays and enums. The static write and read walk objects recursively through those mappings, and
 * instance resolvers replace repeated objects with short ids. Each instance registers one
 * StorableItem per format version; save writes through the highest contiguous one, and load
 * dispatches on the version stored in the stream.
 */
package cm.common.serialize;

import cm.common.serialize.instanceresolver.InstanceResolver;
import cm.common.util.array.ArrayUtils;
import cm.common.util.impl.ArrayMap;
import cm.common.util.impl.MixedInt;
import cm.common.util.io.IOHelper;
import cm.common.util.io.xorcrypt.XorCryptInputStream;
import cm.common.util.io.xorcrypt.XorCryptOutputStream;
import cm.common.util.lang.LangHelper;
import cm.common.util.lang.StringHelper;
import cm.common.util.reflect.ReflectHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;

public class SerializeHelper {

	/**
	 * Mapping with a null class, so getClassMappingId never matches it for a real object. Its
	 * methods call LangHelper.throwNotAllowed, and the return null in read only satisfies the
	 * compiler.
	 */
	public static final ClassMapping mockClassMapping = new ClassMapping(null) {
		@Override
		public void write(Object object, SerializeDataOutput sdo) throws IOException {
			LangHelper.throwNotAllowed();
		}
		@Override
		public Object read(SerializeDataInput sda) throws IOException {
			LangHelper.throwNotAllowed();
			return null;
		}
	};

	/**
	 * A class id is the position in this table: ids 0 to 20 are the real mappings, Integer through
	 * Class, and ids 21 to 43 are mock entries. Moving or inserting an entry shifts the ids and
	 * changes how existing data decodes.
	 */
	public static final ClassMapping[] mapping = new ClassMapping[] {
		new ClassMapping<Integer>(Integer.class) {
			@Override
			public void write(Integer object, SerializeDataOutput sdo) throws IOException {
				sdo.writeInt(object);
			}
			@Override
			public Integer read(SerializeDataInput sda) throws IOException {
				return sda.readInt();
			}
		},
		new ClassMapping<Boolean>(Boolean.class) {
			@Override
			public void write(Boolean object, SerializeDataOutput sdo) throws IOException {
				sdo.writeBoolean(object);
			}
			@Override
			public Boolean read(SerializeDataInput sda) throws IOException {
				return sda.readBoolean();
			}
		},
		new ClassMapping<Float>(Float.class) {
			@Override
			public void write(Float object, SerializeDataOutput sdo) throws IOException {
				sdo.writeFloat(object);
			}
			@Override
			public Float read(SerializeDataInput sda) throws IOException {
				return sda.readFloat();
			}
		},
		new ClassMapping<Double>(Double.class) {
			@Override
			public void write(Double object, SerializeDataOutput sdo) throws IOException {
				sdo.writeDouble(object);
			}
			@Override
			public Double read(SerializeDataInput sda) throws IOException {
				return sda.readDouble();
			}
		},
		new ClassMapping<Short>(Short.class) {
			@Override
			public void write(Short object, SerializeDataOutput sdo) throws IOException {
				sdo.writeShort(object);
			}
			@Override
			public Short read(SerializeDataInput sda) throws IOException {
				return sda.readShort();
			}
		},
		new ClassMapping<Long>(Long.class) {
			@Override
			public void write(Long object, SerializeDataOutput sdo) throws IOException {
				sdo.writeLong(object);
			}
			@Override
			public Long read(SerializeDataInput sda) throws IOException {
				return sda.readLong();
			}
		},
		new ClassMapping<String>(String.class) {
			@Override
			public void write(String object, SerializeDataOutput sdo) throws IOException {
				sdo.writeUTF(object);
			}
			@Override
			public String read(SerializeDataInput sda) throws IOException {
				return sda.readUTF();
			}
		},
		new ClassMapping<Byte>(Byte.class) {
			@Override
			public void write(Byte object, SerializeDataOutput sdo) throws IOException {
				sdo.writeByte(object);
			}
			@Override
			public Byte read(SerializeDataInput sda) throws IOException {
				return sda.readByte();
			}
		},
		new ClassMapping<ArrayList>(ArrayList.class) {
			@Override
			public void write(ArrayList object, SerializeDataOutput sdo) throws IOException {
				sdo.writeList(object);
			}
			@Override
			public ArrayList read(SerializeDataInput sda) throws IOException {
				return sda.readList();
			}
		},
		new ClassMapping<ArrayMap>(ArrayMap.class) {
			@Override
			public void write(ArrayMap object, SerializeDataOutput sdo) throws IOException {
				// Key and value classes are stored as table ids. The loop keeps the last match, as
				// getClassMappingId does, and leaves -1 for an unmapped class, which read turns
				// into Object.class.
				ClassMapping[] mapping = sdo.mapping;
				int length = mapping.length;
				int keyId=-1;
				int valueId=-1;
				for(int i=0;i<length;i++) {
					Class<?> clazz = mapping[i].clazz;
					if(clazz==object.keysClass) keyId=i;
					if(clazz==object.valuesClass) valueId=i;
				}
				sdo.writeShort(object.size);
				sdo.writeByte(keyId);
				sdo.writeByte(valueId);
				for(int i=0,size=object.size;i<size;i++) {
					sdo.writeObject(object.keys[i]);
					sdo.writeObject(object.values[i]);
				}
			}
			@Override
			public ArrayMap read(SerializeDataInput sda) throws IOException {
				// Masking reads the short as unsigned, so sizes up to 65535 survive: 40000 is
				// stored as -25536, and & 0xffff restores 40000. The array mappings below read
				// their lengths the same way.
				int size = sda.readShort() & 0xffff;
				ClassMapping[] mapping = sda.mapping;
				int keyId = sda.readByte();
				int valueId = sda.readByte();
				ArrayMap arrayMap = new ArrayMap(keyId<0?Object.class:mapping[keyId].clazz, valueId<0?Object.class:mapping[valueId].clazz, false, size);
				for(int i=0;i<size;i++) arrayMap.put(sda.readObject(), sda.readObject());
				return arrayMap;
			}
		},
		new ClassMapping<byte[]>(byte[].class) {
			@Override
			public void write(byte[] object, SerializeDataOutput sdo) throws IOException {
				// Array payloads are a short length followed by the elements, with no per-element
				// tag; byte[] is copied raw.
				sdo.writeShort(object.length);
				sdo.write(object);
			}
			@Override
			public byte[] read(SerializeDataInput sda) throws IOException {
				byte[] result = new byte[sda.readShort()&0xffff];
				sda.readFully(result);
				return result;
			}
		},
		new ClassMapping<boolean[]>(boolean[].class) {
			@Override
			public void write(boolean[] object, SerializeDataOutput sdo) throws IOException {
				sdo.writeShort(object.length);
				for (boolean v : object) sdo.writeBoolean(v);
			}
			@Override
			public boolean[] read(SerializeDataInput sda) throws IOException {
				boolean[] result = new boolean[sda.readShort()&0xffff];
				for(int i=0,length=result.length;i<length;i++) {
					result[i] = sda.readBoolean();
				}
				return result;
			}
		},
		new ClassMapping<char[]>(char[].class) {
			@Override
			public void write(char[] object, SerializeDataOutput sdo) throws IOException {
				sdo.writeShort(object.length);
				for (char v : object) sdo.writeChar(v);
			}
			@Override
			public char[] read(SerializeDataInput sda) throws IOException {
				char[] result = new char[sda.readShort()&0xffff];
				for(int i=0,length=result.length;i<length;i++) {
					result[i] = sda.readChar();
				}
				return result;
			}
		},
		new ClassMapping<int[]>(int[].class) {
			@Override
			public void write(int[] object, SerializeDataOutput sdo) throws IOException {
				sdo.writeShort(object.length);
				for (int v : object) sdo.writeInt(v);
			}
			@Override
			public int[] read(SerializeDataInput sda) throws IOException {
				int[] result = new int[sda.readShort()&0xffff];
				for(int i=0,length=result.length;i<length;i++) {
					result[i] = sda.readInt();
				}
				return result;
			}
		},
		new ClassMapping<short[]>(short[].class) {
			@Override
			public void write(short[] object, SerializeDataOutput sdo) throws IOException {
				sdo.writeShort(object.length);
				for (short v : object) sdo.writeShort(v);
			}
			@Override
			public short[] read(SerializeDataInput sda) throws IOException {
				short[] result = new short[sda.readShort()&0xffff];
				for(int i=0,length=result.length;i<length;i++) {
					result[i] = sda.readShort();
				}
				return result;
			}
		},
		new ClassMapping<float[]>(float[].class) {
			@Override
			public void write(float[] object, SerializeDataOutput sdo) throws IOException {
				sdo.writeShort(object.length);
				for (float v : object) sdo.writeFloat(v);
			}
			@Override
			public float[] read(SerializeDataInput sda) throws IOException {
				float[] result = new float[sda.readShort()&0xffff];
				for(int i=0,length=result.length;i<length;i++) {
					result[i] = sda.readFloat();
				}
				return result;
			}
		},
		new ClassMapping<long[]>(long[].class) {
			@Override
			public void write(long[] object, SerializeDataOutput sdo) throws IOException {
				sdo.writeShort(object.length);
				for (long v : object) sdo.writeLong(v);
			}
			@Override
			public long[] read(SerializeDataInput sda) throws IOException {
				long[] result = new long[sda.readShort()&0xffff];
				for(int i=0,length=result.length;i<length;i++) {
					result[i] = sda.readLong();
				}
				return result;
			}
		},
		new ClassMapping<double[]>(double[].class) {
			@Override
			public void write(double[] object, SerializeDataOutput sdo) throws IOException {
				sdo.writeShort(object.length);
				for (double v : object) sdo.writeDouble(v);
			}
			@Override
			public double[] read(SerializeDataInput sda) throws IOException {
				double[] result = new double[sda.readShort()&0xffff];
				for(int i=0,length=result.length;i<length;i++) {
					result[i] = sda.readDouble();
				}
				return result;
			}
		},
		new ClassMapping<String[]>(String[].class) {
			@Override
			public void write(String[] object, SerializeDataOutput sdo) throws IOException {
				sdo.writeShort(object.length);
				// Elements go through the tagged write, so null entries round-trip as
				// NULL_OBJECT_TYPE.
				for (String v : object) SerializeHelper.write(v, sdo);
			}
			@Override
			public String[] read(SerializeDataInput sda) throws IOException {
				String[] result = new String[sda.readShort()&0xffff];
				for(int i=0,length=result.length;i<length;i++) {
					result[i] = (String)SerializeHelper.read(sda);
				}
				return result;
			}
		},
		new ClassMapping<MixedInt>(MixedInt.class) {
			@Override
			public void write(MixedInt object, SerializeDataOutput sdo) throws IOException {
				sdo.writeInt(object.getValue());
			}
			@Override
			public MixedInt read(SerializeDataInput sda) throws IOException {
				return new MixedInt(sda.readInt());
			}
		},
		new ClassMapping<Class>(Class.class) {
			@Override
			public Class read(SerializeDataInput sda) throws IOException {
				try {
					// A name that no longer resolves prints the trace and yields null rather than
					// failing the whole read.
					return Class.forName(sda.readUTF());
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					return null;
				}
			}
			@Override
			public void write(Class object, SerializeDataOutput sdo) throws IOException {
				sdo.writeUTF(object.getName());
			}
		},
		mockClassMapping,
		mockClassMapping,
		mockClassMapping,
		mockClassMapping,
		mockClassMapping,
		mockClassMapping,
		mockClassMapping,
		mockClassMapping,
		mockClassMapping,
		mockClassMapping,
		mockClassMapping,
		mockClassMapping,
		mockClassMapping,
		mockClassMapping,
		mockClassMapping,
		mockClassMapping,
		mockClassMapping,
		mockClassMapping,
		mockClassMapping,
		mockClassMapping,
		mockClassMapping,
		mockClassMapping,
		mockClassMapping,
	};
	
	/**
	 * Writers and readers must index the same merged table, because a class id is only a position
	 * in it.
	 */
	public static ClassMapping[] getMergedMapping(ClassMapping mapping) {
		return ArrayUtils.merge(ClassMapping.class, SerializeHelper.mapping, mapping);
	}

	public static ClassMapping[] getMergedMapping(ClassMapping... mapping) {
		return ArrayUtils.merge(ClassMapping.class, SerializeHelper.mapping, mapping);
	}

	/**
	 * Binds one class to its binary form. Records carry no length, so read must consume exactly
	 * what write produced. A non-null instanceResolver makes repeated objects go out as
	 * back-references and makes each decoded object take a resolver slot.
	 */
	public abstract static class ClassMapping<T> {
		
		public final InstanceResolver<T> instanceResolver;
		public final Class<T> clazz;
		
		public ClassMapping(Class<T> clazz) {
			this(clazz, false);
		}
		
		public ClassMapping(Class<T> clazz, boolean useInstanceResolver) {
			this.clazz = clazz;
			this.instanceResolver = useInstanceResolver?new InstanceResolver<T>():null;
		}
		
		public abstract void write(T object, SerializeDataOutput sdo) throws IOException;
		public abstract T read(SerializeDataInput sda) throws IOException;
		
	}
	
	/**
	 * Markers are negative so they never collide with class ids, which are non-negative table
	 * indexes.
	 */
	private static final byte NULL_OBJECT_TYPE = -1;
	private static final byte INSTANCE_ID_MODE = -2;
	private static final byte CUSTOM_OBJECT_MODE = -3;
	private static final byte ARRAY_OBJECT_MODE = -4;
	private static final byte ENUM_OBJECT_TYPE = -5;
	
	/**
	 * Indexed by format version and starts with three slots; getMaxVersion picks the save target,
	 * and load indexes it by the stored version.
	 */
	private StorableItem[] versions = new StorableItem[3];
	protected String cryptKey;
	/**
	 * Stored after the version; load copies it from the stream, and each save increments it before
	 * writing.
	 */
	protected int revision;
	
	public SerializeHelper(String cryptKey) {
		this.cryptKey = cryptKey;
	}
	
	public SerializeHelper() {
		this("");
	}
	
	/**
	 * Grows the table to version+1 slots when needed: version 5 on the initial 3 slots gives 6
	 * slots, with slots 3 and 4 left null.
	 */
	public final void setStorableItem(int version, StorableItem storableItem) {
		if(versions.length<=version) {
			StorableItem[] result = new StorableItem[version+1];
			ArrayUtils.copy(versions, result);
			versions=result;
		}
		versions[version] = storableItem;
	}

	/**
	 * Returns the index before the first empty slot: items at 0 and 1 with slot 2 empty give 1,
	 * and a full table gives its last index.
	 */
	private int getMaxVersion() {
		int length = versions.length;
		for(int i=0;i<length;i++) {
			if(versions[i]==null) return i-1;
		}
		return versions.length-1;
	}

	public int getRevision() {
		return revision;
	}
	
	public void setCryptKey(String cryptKey) {
		this.cryptKey = cryptKey;
	}
		
	/**
	 * The layout is an int version, an int revision, then the item's payload, XOR-wrapped when
	 * cryptKey is non-empty. The finally block closes the stream, or its wrapper, even when
	 * reading fails.
	 */
	public final void load(InputStream inputStream) throws IOException {
		try {
			if(!StringHelper.isEmpty(cryptKey)) inputStream = new XorCryptInputStream(inputStream, cryptKey);
			SerializeDataInput sda = new SerializeDataInput(inputStream);
			int version = sda.readInt();
			revision = sda.readInt();
			versions[version].load(sda);
		} finally {
			IOHelper.safeClose(inputStream);
		}
	}

	/**
	 * No behaviour here; the parameterless load, delete and getFileName below likewise only return
	 * false or null.
	 */
	public void save() {
	}

	public final void save(OutputStream outputStream) throws IOException {
		try {
			if(!StringHelper.isEmpty(cryptKey)) outputStream = new XorCryptOutputStream(outputStream, cryptKey);
			SerializeDataOutput sdo = new SerializeDataOutput(outputStream);
			int version = getMaxVersion();
			sdo.writeInt(version);
			// Pre-increment: a helper that loaded revision 5 writes 6 and keeps 6.
			sdo.writeInt(++revision);
			versions[version].save(sdo);
		} finally {
			IOHelper.safeClose(outputStream);
		}
	}
	
	public boolean load() {
		return false;
	}

	public boolean delete() {
		return false;
	}

	public String getFileName() {
		return null;
	}
	
	/**
	 * Resets the state that every resolver keeps between calls; mappings without a resolver, the
	 * mocks included, are skipped.
	 */
	public static void resetInstanceResolvers(ClassMapping[] mapping) {
		for(ClassMapping cm:mapping) {
			InstanceResolver ir = cm.instanceResolver;
			if(ir!=null) ir.reset();
		}
	}
	
	/**
	 * Writes one tagged record: null as the single NULL_OBJECT_TYPE byte, a mapped class through
	 * writeObject, an object array with a mapped component through writeArray, and an enum by name
	 * and ordinal. Returns true only for null and directly mapped classes and false for any other
	 * object. Writes nothing when none of these cases fits.
	 */
	public static boolean write(Object object, SerializeDataOutput sdo) throws IOException {
		if(object==null) {
			sdo.writeByte(NULL_OBJECT_TYPE);
			return true;
		}
		ClassMapping[] mapping = sdo.mapping;
		Class<? extends Object> clazz = object.getClass();
		int classId = getClassMappingId(clazz, mapping);
		if(classId>=0) {
			writeObject(object, sdo, mapping[classId], classId);
			return true;
		} else if(clazz.isArray()) {
			int ccId = getClassMappingId(clazz.getComponentType(), mapping);
			if(ccId>=0) {
				writeArray(object, sdo, mapping, ccId);
			}
		}
		if(clazz.isEnum()) {
			writeEnum(object, sdo);
		}
		return false;
	}

	/**
	 * read looks the constant up by ordinal, so reordering an enum's constants changes what saved
	 * data decodes to.
	 */
	private static void writeEnum(Object object, SerializeDataOutput sdo) throws IOException {
		sdo.writeByte(ENUM_OBJECT_TYPE);
		sdo.writeUTF(object.getClass().getName());
		sdo.writeShort(((Enum) object).ordinal());
	}

	/**
	 * Scans from the end, so when a class appears more than once the highest index wins.
	 */
	private static int getClassMappingId(Class<? extends Object> clazz, ClassMapping[] mapping) {
		for(int i=mapping.length-1;i>=0;i--) {
			if(mapping[i].clazz==clazz) return i;
		}
		return -1;
	}

	/**
	 * A non-negative id from addToInstances writes a back-reference (INSTANCE_ID_MODE, class id
	 * and short id) in place of the payload. Otherwise the class id precedes the full payload,
	 * which read registers in the slot it reserves.
	 */
	private static void writeObject(Object object, SerializeDataOutput sdo, ClassMapping classMapping, int classId) throws IOException {
		InstanceResolver instanceResolver = classMapping.instanceResolver;
		if(instanceResolver!=null) {
			int objectId = instanceResolver.addToInstances(object);
			if(objectId>=0) {
				sdo.writeByte(INSTANCE_ID_MODE);
				sdo.writeByte(classId);
				sdo.writeShort(objectId);
			} else {
				sdo.writeByte(classId);
				classMapping.write(object, sdo);
			}
		} else {
			sdo.writeByte(classId);
			classMapping.write(object, sdo);
		}
	}

	/**
	 * Reached only for arrays whose own class is unmapped but whose component class is mapped,
	 * such as Integer[], or int[][] whose component int[] is id 13. Each element carries its own
	 * class id tag, which read consumes per element.
	 */
	private static void writeArray(Object object, SerializeDataOutput sdo, ClassMapping[] mapping, int classId) throws IOException {
		sdo.writeByte(ARRAY_OBJECT_MODE);
		Object[] array = (Object[]) object;
		sdo.writeByte(classId);
		sdo.writeShort(array.length);
		ClassMapping classMapping = mapping[classId];
		for(Object item:array) writeObject(item, sdo, classMapping, classId);
	}

	/**
	 * Reads one record written by write; any tag that is not a marker is taken as a class id into
	 * the stream's table.
	 */
	public static Object read(SerializeDataInput sda) throws IOException {
		byte type = sda.readByte();
		ClassMapping[] mapping = sda.mapping;
		switch (type) {
			case CUSTOM_OBJECT_MODE:
			case INSTANCE_ID_MODE:
				// Both markers are back-references: the class id picks the mapping whose resolver
				// returns the object stored under the short id.
				return mapping[sda.readByte()].instanceResolver.getObject(sda.readShort());
			case NULL_OBJECT_TYPE:
				return null;
			case ARRAY_OBJECT_MODE:
				int componentTypeId = sda.readByte();
				int length = sda.readShort()&0xffff;
				// The element type comes from the component mapping, so an Integer[] comes back as
				// Integer[] rather than Object[].
				Object[] array = (Object[]) Array.newInstance(mapping[componentTypeId].clazz, length);
				for(int i=0;i<length;i++) {
					array[i] = read(sda);
				}
				return array;
			case ENUM_OBJECT_TYPE:
				// Any exception here, such as an ordinal out of range or a class without enum
				// constants, prints the trace and yields null.
				try {
					String className = sda.readUTF();
					short ordinal = sda.readShort();
					Class clazz = ReflectHelper.getClass(className);
					return clazz.getEnumConstants()[ordinal];
				} catch(Exception e) {
					e.printStackTrace();
					return null;
				}
		}
		ClassMapping classMapping = mapping[type];
		// The slot is taken before nested objects are read, in the order write added them.
		InstanceResolver instanceResolver = classMapping.instanceResolver;
		int instanceId = instanceResolver!=null ? instanceResolver.reserve() : -1;
		Object result = classMapping.read(sda);
		if(instanceResolver!=null) {
			instanceResolver.set(instanceId, result);
		}
		return result;
	}

	@Override
	public String toString() {
		return "SerializeHelper cryptKeyEists="+(!StringHelper.isEmpty(cryptKey))+"]";
	}

	/**
	 * Loads from an in-memory snapshot and rethrows any IOException as a RuntimeException after
	 * printing it.
	 */
	public final void loadData(byte[] data) {
		try {
			load(new ByteArrayInputStream(data));
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Serializes the current state through save; because save increments revision, each call
	 * advances it.
	 */
	public final byte[] readData() {
		IOHelper.ByteArrayDataOutputStream dos = IOHelper.getByteArrayDataOutputStream();
		try {
			save(dos);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return dos.toByteArray();
	}

	public final byte[] readFully(File f) {
		try {
			return IOHelper.readFully(f);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Compares a fresh serialization with the file's bytes. Revision is lowered first so that the
	 * pre-increment in save writes the current value: 7 becomes 6, save writes and keeps 7, and
	 * the finally block sets 7 again. A missing file gives false, and so does an unreadable one,
	 * because readFully then returns null.
	 */
	protected final boolean isSaveUpToDate(File f) {
		if(f.exists()) {
			int currentRevision = revision--;
			byte[] saveData;
			try {
				saveData = readData();
			} finally {
				revision = currentRevision;
			}
			byte[] data = readFully(f);
			return Arrays.equals(saveData, data);
		}
		return false;
	}

	public static ClassMapping[] timeLogWrap(ClassMapping[] mapping) {
		return mapping;
	}

	public static ClassMapping timeLogWrap(ClassMapping mapping) {
		return mapping;
	}

	private static class TimeLogWrapperClassMapping<T> extends ClassMapping<T> {
		private ClassMapping<T> instance;
		public TimeLogWrapperClassMapping(ClassMapping<T> instance) {
			// Creates its own resolver when the wrapped mapping has one, rather than sharing that
			// mapping's resolver.
			super(instance.clazz, instance.instanceResolver!=null);
			this.instance = instance;
		}
		@Override
		public T read(SerializeDataInput sda) throws IOException {
			return null;
		}
		@Override
		public void write(T object, SerializeDataOutput sdo) throws IOException {
		}
	}

	/**
	 * Each write first round-trips the object through a scratch buffer using the wrapped mapping.
	 * It calls LangHelper.throwRuntime when the decoded value is not equal to the original, then
	 * writes to the real stream; reads pass straight through. Only the class is passed up, so this
	 * mapping has no resolver.
	 */
	public static class TestMapping<T> extends ClassMapping<T> {
		private ClassMapping<T> mapping;
		public TestMapping(ClassMapping<T> mapping) {
			super(mapping.clazz);
			this.mapping = mapping;
		}
		@Override
		public void write(T object, SerializeDataOutput sdo) throws IOException {
			ByteArraySerializeDataOutput byteArrayDataOutput = new ByteArraySerializeDataOutput();
			mapping.write(object, byteArrayDataOutput);
			SerializeDataInput sdi = new SerializeDataInput(new ByteArrayInputStream(byteArrayDataOutput.toByteArray()));
			T result = mapping.read(sdi);
			if(!result.equals(object)) {
				LangHelper.throwRuntime("Not equals \n"+result.toString()+" \n"+ object.toString());
			}
			IOHelper.safeClose(sdi, byteArrayDataOutput);
			mapping.write(object, sdo);
		}
		@Override
		public T read(SerializeDataInput sda) throws IOException {
			return mapping.read(sda);
		}
	}
}

/*
 * Deprecated enum-keyed property map that forwards containment checks, loading, saving and class
 * mapping to the inherited storage, translating each enum key through getKey first.
 */
package cm.common.serialize;

import cm.common.serialize.SerializeHelper.ClassMapping;

import java.io.IOException;

@Deprecated
public class EnumStorableProperties<M extends Enum<M>> extends EnumKeyStorableMap<M> implements StorableItem {

	/**
	 * Checks if the property map contains the mapping for the specified key.
	 */
	public final boolean contains(M key) {
		return storage.contains(getKey(key));
	}
	
	@Override
	public final void load(SerializeDataInput in) throws IOException {
		storage.load(in);
	}

	@Override
	public final void save(SerializeDataOutput out)throws IOException {
		storage.save(out);
	}

	@Override
	public final void setCustomMapping(ClassMapping<?>... mapping) {
		storage.setCustomMapping(mapping);
	}

}

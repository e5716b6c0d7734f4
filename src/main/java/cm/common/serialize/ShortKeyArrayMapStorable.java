/*
 * A Short-keyed ArrayMap of arbitrary values, set up through initSerializer with a file name, a
 * key and optional extra class mappings.
 */
package cm.common.serialize;

import cm.common.util.impl.ArrayMap;

public class ShortKeyArrayMapStorable extends AbstractArrayMapStorable<Short, Object> {

	public ShortKeyArrayMapStorable(String fileName) {
		this(fileName, "");		
	}
	
	public ShortKeyArrayMapStorable(String fileName, String cryptKey) {
		this(fileName, cryptKey, (SerializeHelper.ClassMapping[])null);
	}

	public ShortKeyArrayMapStorable(String fileName, String cryptKey, SerializeHelper.ClassMapping... additionalMapping) {
		super(new ArrayMap(Short.class, Object.class), additionalMapping);
		initSerializer(fileName, cryptKey, this);
	}
	
	
	@Override
	public Object putValue(Short key, Object value) {
		Object result = super.putValue(key, value);
		// Flags a change only when the value differs: equals decides for a non-null old value, and
		// a null old value counts only when the new value is non-null.
		if(result!=null?!result.equals(value):value!=result) updatedFlag=true;
		return result;
	}
	
	@Override
	public String toString() {
		return "ShortKeyArrayMapStorable "+map+", updatedFlag="+this.updatedFlag;
	}
	
}

/*
 * A String-keyed map of arbitrary values on AbstractArrayMapStorable, given key and value classes
 * instead of a prepared ArrayMap; putValue tracks changes in updatedFlag.
 */
package cm.common.serialize;

public class StringKeyArrayMapStorable extends AbstractArrayMapStorable<String, Object> {

	public StringKeyArrayMapStorable(String fileName) {
		this(fileName, "");		
	}
	
	public StringKeyArrayMapStorable(String fileName, String cryptKey) {
		this(fileName, cryptKey, (SerializeHelper.ClassMapping[])null);
	}

	public StringKeyArrayMapStorable(String fileName, String cryptKey, SerializeHelper.ClassMapping... additionalMapping) {
		super(String.class, Object.class, additionalMapping);
		initSerializer(fileName, cryptKey, this);
	}
	
	@Override
	public Object putValue(String key, Object value) {
		Object result = super.putValue(key, value);
		// Putting an equal value, such as "a" over "a", leaves updatedFlag unchanged, while
		// replacing null with any value sets it.
		if(result!=null?!result.equals(value):value!=result) updatedFlag=true;
		return result;
	}
	
	@Override
	public String toString() {
		return "StringKeyStorable "+map+", updatedFlag="+this.updatedFlag;
	}
	
}

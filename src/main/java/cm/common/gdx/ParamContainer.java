package cm.common.gdx;

public class ParamContainer {
	
	/**
	 * Holds alternating name/value pairs; an odd length or a null name throws during lookup.
	 */
	Object[] params;
	
	/**
	 * you could use .set() to set or change object
	 * */
	public Object[] get() {
		// Returns the stored array itself.
		return params;
	}
	
	public void set(Object...objects) {
		this.params = objects;
	}	
	
	/**
	 * Use this to set or change Object. Params are stored as name/value pairs in an Object[],
	 * and this overwrites the value stored after the matching name, returning the previous one.
	 * */
	public <T> T setParam(String name, Object value) {
		// Only replaces an existing name. A missing name adds nothing and returns null, just as a
		// stored null does.
		if (params != null) {
			final int l = params.length;
			for (int i = 0; i < l; i += 2) {
				if (params[i].equals(name)) {
					Object set = params[i + 1];
					params[i + 1] = value;
					return (T) set;
				}
			}
		}
		return null;
	}	
	
	public <T> T get(Object name) {
		if (params != null) {
			final int l = params.length;
			for (int i = 0; i < l; i += 2) {
				if (params[i].equals(name)) {
					return (T) params[i + 1];
				}
			}
		}
		return null;
	}
}

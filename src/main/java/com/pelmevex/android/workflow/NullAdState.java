package com.pelmevex.android.workflow;

/**
 * Placeholder state. It passes "empty" to super rather than TYPE, and its replaced html is always
 * null.
 */
public class NullAdState extends AdState {
	/**
	 * The type identifier of the null AdState
	 */
	public static final String TYPE = "null";
	
	public NullAdState(AdLoadRequestEvent request) {
		super(request, "empty");
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return (NullAdState) super.clone();
	}

	@Override
	public String getReplacedHtml() {
		return null;
	}
}

/*
 * Holds one installed package's name; two instances are equal when their names match, and any
 * other object falls back to identity.
 */
package com.evvavo.sdk.android.device;

public class ApplicationInfo {
	public String packageName;
	
	public ApplicationInfo() {
		this.packageName = "";
	}
	
	public ApplicationInfo(String packageName) {
		super();
		this.packageName = packageName;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ApplicationInfo)) return super.equals(o);
		ApplicationInfo a = (ApplicationInfo) o;
		return this.packageName.equals(a.packageName);
	}

}

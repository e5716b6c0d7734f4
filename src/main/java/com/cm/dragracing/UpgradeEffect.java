/*
 * Pairs an effect kind, one of the five constants, with its amount; Upgrade.getEffect builds these
 * from its per-level tables.
 */
package com.cm.dragracing;

public class UpgradeEffect {
	
	public final static int POWER_PERCENT_EFFECT = 0;
	public final static int RPM_EFFECT = 1;
	public final static int POWER_DIRECT_EFFECT = 2;
	public final static int WEIGHT_EFFECT = 3;
	public final static int WHEEL_EFFECT = 4;
	
	int type;
	float value;
	
	public UpgradeEffect(int type, float value) {
		this.type = type;
		this.value = value;
	}
	
}

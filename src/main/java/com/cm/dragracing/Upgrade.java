/*
 * Holds static per-level tables for the six upgrade types and turns a car price plus an upgrade
 * type and level into a cash or respect cost, display text or a list of effects. Every table
 * covers levels 0..6; the cost tables are indexed [level][type] while UpgradeInfo is
 * [type][level]. No method checks its indexes, so an out-of-range index throws
 * ArrayIndexOutOfBoundsException, except an unknown type in getEffect, which gives null.
 */
package com.cm.dragracing;

public class Upgrade {
	public static final int ENGINE_UPGRADE = 0;
	public static final int TURBO_UPGRADE = 1;
	public static final int IO_UPGRADE = 2;
	public static final int NITRO_UPGRADE = 3;
	public static final int WEIGHT_UPGRADE = 4;
	public static final int WHEEL_UPGRADE = 5;

	
	
	/**
	 * Display names in the order of the type constants above, so UpgradeNames[NITRO_UPGRADE] is
	 * "NITRO".
	 */
	public static String[] UpgradeNames = { "ENGINE", "TURBO", "INTAKE/EXHAUST", "NITRO", "WEIGHT", "WHEELS"};
	
	public static float tuningCashCoef = 0.5f;
	public static float tuningRespectCoef = 0.0015f;
	public static float paintRespectCoef = 0.0001f;	
	
	/**
	 * Rows follow the type constants and columns the levels 0..6; levels 0 and 1 have empty text.
	 */
	public static String[][] UpgradeInfo = { 
			{"","",
				"Racing plugs, upgraded wiring\n(where applicable)",
				"Valve adjustment\nUpgraded fuel pump",
				"ECU upgrade\nPerformance pistons",
				"Larger injectors\nPerformance fuel pump",
				"Stronger internals\nECU tuning"
			},
			{"","",
				"Basic turbo kit",
				"Upgraded intercooler\nBlow-off valve",
				"Larger turbo\nUpgraded intercooler",
				"Larger turbo kit",
				"Larger turbo kit\nAnti-lag system"
			}, 
			{"","",
				"Performance air filter",
				"Cold air intake\nSensor calibration", 
				"Upgraded exhaust header",
				"Remove catalytic converter\n(where available)",
				"Straight exhaust system"
			}, 
			{"","",
				"Nitrous oxide injection kit",
				"Wet nitrous kit",
				"Direct port kit",
				"Increased shot volume",
				"Maximum shot volume"
			}, 
			{"","",
				"Remove passenger seats, spare wheel, carpets",
				"Remove airbags, A/C, radio; lighter dashboard",
				"Strip side impact beams and panels",
				"Fiberglass/aluminium body panels\n(where applicable)",
				"Full CF body kit"
			}, 
			{"","",
				"Upgraded racing tires",
				"Upgraded racing tires", 
				"Upgraded racing tires",
				"Upgraded racing tires",
				"Upgraded racing tires"
			} };
	
	/**
	 * Respect cost as a fraction of car price, indexed [level][type]; levels 0 to 3 cost no
	 * respect.
	 */
	private static final float[][] upgradeRespectCost = { 
		{ 0, 0, 0, 0, 0, 0},		
		{ 0, 0, 0, 0, 0, 0},
		{ 0, 0, 0, 0, 0, 0},
		{ 0, 0, 0, 0, 0, 0},
	    {0.0002f, 0.0002f, 0.0002f, 0.0002f, 0.0002f, 0.0002f},
	    {0.0005f, 0.0005f, 0.0005f, 0.0005f, 0.0005f, 0.0005f},
	    {0.0010f, 0.0010f, 0.0010f, 0.0010f, 0.0010f, 0.0010f}
		};
	
	/**
	 * Cash cost as a fraction of car price, indexed [level][type]; levels 0 and 1 are free, and
	 * levels 3 to 6 share the same row.
	 */
	private static final float[][] upgradeTypeCost = { 
		{ 0, 0, 0, 0, 0, 0},		
		{ 0, 0, 0, 0, 0, 0},
	    { 0.1f,	0.3f, 0.02f, 0.1f, 0.02f, 0.06f}, // 10%  30%
	    { 0.2f, 0.15f, 0.04f, 0.15f, 0.04f, 0.12f}, // 20%  15%  4%  15%  4%  12%
	    { 0.2f, 0.15f, 0.04f, 0.15f, 0.04f, 0.12f},
	    { 0.2f, 0.15f, 0.04f, 0.15f, 0.04f, 0.12f},
	    { 0.2f, 0.15f, 0.04f, 0.15f, 0.04f, 0.12f}
		};
	
	/*
	 * Power <br> 
	 * RPM
	 */
	public static final float[][] engineUpgrageEffects = { 
			{ 0.00f, 0.00f},
			{ 0.00f, 0.00f},
	        { 0.05f, 0.00f},
	        { 0.05f, 0.05f},
	        { 0.10f, 0.05f},
	        { 0.10f, 0.10f},
	        { 0.15f, 0.10f},
	};
	
	/**
	 * Each effect array below holds one value per level 0..6, with level 1 at zero; IO, weight and
	 * wheels have a negative value at level 0.
	 */
	public static final float [] turboUpgrageEffects = {
			0.00f, 0.00f, 0.30f, 0.35f, 0.40f, 0.45f, 0.50f 
	};
	
	public static final float []  ioUpgrageEffects   = {
		   -0.15f, 0.00f, 0.04f, 0.05f, 0.06f, 0.07f, 0.08f
	};
	
	/**
	 * getEffect uses these as a direct power amount rather than as a fraction.
	 */
	public static final float []  nitroUpgrageEffects = {
		0.00f, 0.00f, 25.0f, 50.0f, 100.0f, 200.0f, 250.0f
	};
	
	public static final float []  weightUpgrageEffects = {
		-0.20f, 0.00f, -0.07f, -0.09f, -0.11f, -0.13f, -0.15f	
	};
	
	public static final float []  wheelsUpgrageEffects = {
		-0.20f, 0.00f, 0.10f, 0.20f, 0.30f, 0.40f, 0.50f
	};
	
	public static float getNitroUpgrageEffects(int upgradeLevel) {
		return nitroUpgrageEffects[upgradeLevel];
	}
	
	public static String getUpgradeText(int upgradeType, int upgradeLevel) {
		return UpgradeInfo[upgradeType][upgradeLevel];
	}
	
	int type = 0;
	int level = 0;
	/**
	 * Keeps one decimal by scaling by 10 and truncating, then rounds up only when that decimal is
	 * above 3: ret 47 gives 4 + 1 = 5, and ret 43 gives 4. Levels 0 to 3 always return 0.
	 */
	public static int getRespectPrice(int carPrice, int type, int level) {
		int ret = (int) (carPrice * upgradeRespectCost[level][type] * 10.0f);
		return (ret / 10) + (ret % 10 > 3 ? 1 : 0);
	}
	
	/**
	 * Gives an unrounded cash price, so a car price of 10000 at engine level 2 gives about 1000;
	 * DR_Utils truncates the result to int.
	 */
	public static float getPrice(int carPrice, int type, int level) {
		return (carPrice * upgradeTypeCost[level][type]);
	}
	
	/**
	 * @param upgradeType
	 * @param level
	 * @return UpgradeEffects
	 */
	public static UpgradeEffect[] getEffect(int upgradeType, int level) {
		// Engine gives two effects, power percent and RPM, taken from the two columns of its row;
		// each other known type gives one.
		UpgradeEffect[] upgrs = null;
		switch (upgradeType) {
		case ENGINE_UPGRADE:	
			upgrs = new UpgradeEffect[] {
					new UpgradeEffect(UpgradeEffect.POWER_PERCENT_EFFECT, engineUpgrageEffects[level][0]), 
					new UpgradeEffect(UpgradeEffect.RPM_EFFECT, engineUpgrageEffects[level][1]),
			};
			break;
		case TURBO_UPGRADE:	
			upgrs = new UpgradeEffect[] {new UpgradeEffect(UpgradeEffect.POWER_PERCENT_EFFECT, turboUpgrageEffects[level])};			
			break;	
		case IO_UPGRADE:	
			upgrs = new UpgradeEffect[] {new UpgradeEffect(UpgradeEffect.POWER_PERCENT_EFFECT, ioUpgrageEffects[level])};			
			break;	
		case NITRO_UPGRADE:	
			upgrs = new UpgradeEffect[] {new UpgradeEffect(UpgradeEffect.POWER_DIRECT_EFFECT, nitroUpgrageEffects[level])};			
			break;	
		case WEIGHT_UPGRADE:	
			upgrs = new UpgradeEffect[] {new UpgradeEffect(UpgradeEffect.WEIGHT_EFFECT, weightUpgrageEffects[level])};			
			break;	
		case WHEEL_UPGRADE:	
			upgrs = new UpgradeEffect[] {new UpgradeEffect(UpgradeEffect.WHEEL_EFFECT, wheelsUpgrageEffects[level])};			
			break;	
		}
		// Stays null for a type outside 0..5.
		return upgrs;
	}
	
	
}

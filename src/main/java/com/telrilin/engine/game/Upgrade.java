/*
 * Prices car upgrades and describes their effects using static tables. Each upgrade type (0 to 5)
 * picks a column or a table, and each level (0 to 6) picks a row. Prices scale linearly with the
 * car price. Effects come back as UpgradeEffect objects, and names and info text are looked up
 * through RacingSurfaceView.getString.
 */
package com.telrilin.engine.game;

import com.telrilin.DragRacing.R;
import com.telrilin.engine.view.RacingSurfaceView;

public class Upgrade {
	public static float paintRespectCoef = 0.0001f;	
	public static float tuningCashCoef = 0.5f;
	public static float tuningRespectCoef = 0.0015f;

	/**
	 * Upgrade type codes, used as the index into the name and info id arrays, the column of both
	 * cost tables and the case in getEffect.
	 */
	public static final int ENGINE_UPGRADE = 0;
	public static final int TURBO_UPGRADE = 1;
	public static final int IO_UPGRADE = 2;
	public static final int NITRO_UPGRADE = 3;	
	public static final int WEIGHT_UPGRADE = 4;
	public static final int WHEEL_UPGRADE = 5;
	
	private static int[] upgradeNameIds = {	
		R.string.TXT_UPGRADE_NAMES_1,
		R.string.TXT_UPGRADE_NAMES_2,
		R.string.TXT_UPGRADE_NAMES_3,
		R.string.TXT_UPGRADE_NAMES_4,
		R.string.TXT_UPGRADE_NAMES_5,
		R.string.TXT_UPGRADE_NAMES_6
	};
	public static String getUpgradeName(int id){
		return RacingSurfaceView.getString(upgradeNameIds[id]);
	}

	/**
	 * Rows are upgrade types and columns are levels 0 to 6; a zero id marks a level with no info
	 * text.
	 */
	private static int[][] upgradeInfoIds = {
		{0,0,R.string.TXT_UPGRADE_INFO_1,R.string.TXT_UPGRADE_INFO_2,R.string.TXT_UPGRADE_INFO_3,R.string.TXT_UPGRADE_INFO_4,R.string.TXT_UPGRADE_INFO_5}, 
		{0,0,R.string.TXT_UPGRADE_INFO_6,R.string.TXT_UPGRADE_INFO_7,R.string.TXT_UPGRADE_INFO_8,R.string.TXT_UPGRADE_INFO_9,R.string.TXT_UPGRADE_INFO_10}, 
		{0,0,R.string.TXT_UPGRADE_INFO_11,R.string.TXT_UPGRADE_INFO_12,R.string.TXT_UPGRADE_INFO_13,R.string.TXT_UPGRADE_INFO_14,R.string.TXT_UPGRADE_INFO_15}, 
		{0,0,R.string.TXT_UPGRADE_INFO_16,R.string.TXT_UPGRADE_INFO_17,R.string.TXT_UPGRADE_INFO_18,R.string.TXT_UPGRADE_INFO_19,R.string.TXT_UPGRADE_INFO_20},
		{0,0,R.string.TXT_UPGRADE_INFO_21,R.string.TXT_UPGRADE_INFO_22,R.string.TXT_UPGRADE_INFO_23,R.string.TXT_UPGRADE_INFO_24,R.string.TXT_UPGRADE_INFO_25}, 
		{0,0,R.string.TXT_UPGRADE_INFO_26,R.string.TXT_UPGRADE_INFO_27,R.string.TXT_UPGRADE_INFO_28,R.string.TXT_UPGRADE_INFO_29,R.string.TXT_UPGRADE_INFO_30}
	};
	public static String getUpgradeInfo(int upgID, int level){
		// Zero ids give an empty string, so levels 0 and 1 show no text.
		if (upgradeInfoIds[upgID][level] == 0) return "";
		else return RacingSurfaceView.getString(upgradeInfoIds[upgID][level]);
	}

	/**
	 * Fraction of the car price charged in respect, with rows by level and columns by upgrade
	 * type; it is zero below level 4.
	 */
	private static final float[][] upgradeRespectCost = {
		{0,0,0,0,0,0}, 
		{0,0,0,0,0,0}, 
		{0,0,0,0,0,0}, 
		{0,0,0,0,0,0}, 
		{0.0002f,0.0002f,0.0002f,0.0002f,0.0002f,0.0002f},
		{0.0005f,0.0005f,0.0005f,0.0005f,0.0005f,0.0005f},
		{0.0010f,0.0010f,0.0010f,0.0010f,0.0010f,0.0010f}
	};
	/**
	 * Cash cost as a fraction of car price, laid out like upgradeRespectCost; levels 0 and 1 are
	 * free.
	 */
	private static final float[][] upgradeTypeCost = {
		{0,0,0,0,0,0},
		{0,0,0,0,0,0},
		{0.1f,0.3f,0.02f,0.1f,0.02f,0.06f},
		{0.2f,0.15f,0.04f,0.15f,0.04f,0.12f},
		{0.2f,0.15f,0.04f,0.15f,0.04f,0.12f},
		{0.2f,0.15f,0.04f,0.15f,0.04f,0.12f},
		{0.2f,0.15f,0.04f,0.15f,0.04f,0.12f}		
	};

	/**
	 * [n][0] - power percent
	 * [n][1] - rpm
	*/
	public final static float[][] engineUpgrageEffects = {
		{0.0f,0.0f},
		{0.0f,0.0f},
		{0.05f,0.0f},
		{0.05f,0.05f},
		{0.1f,0.05f},
		{0.1f,0.1f},
		{0.15f,0.10f},
	};	
	/**
	 * [n] - power percent
	 */
	public final static float[] turboUpgrageEffects = {
		0.0f,
		0.0f,
		0.30f,
		0.35f,
		0.40f,
		0.45f,
		0.50f,		
	};	
	/**
	 * [n] - power percent
	 */
	public final static float[] ioUpgrageEffects = {
		-0.15f,
		0.0f,
		0.04f,
		0.05f,
		0.06f,
		0.07f,
		0.08f,		
	};
	/**
	 * [n] - direct power
	 */
	public final static float[] nitroUpgrageEffects = {
		0.0f,
		0.0f,
		25.0f,
		50.0f,
		100.0f,
		200.0f,
		250.0f,		
	};
	/**
	 * [n] - weight
	 */
	public final static float[] weightUpgrageEffects = {
		-0.20f,
		0.0f,
		-0.07f,
		-0.09f,
		-0.11f,
		-0.13f,
		-0.15f,		
	};
	/**
	 * [n] - wheels
	 */
	public final static float[] wheelsUpgrageEffects = {
		-0.20f,
		0.0f,
		0.10f,
		0.20f,
		0.30f,
		0.40f,
		0.50f,		
	};

	int type = 0;
	int level = 0;
	/**
	 * Only the upper bounds are clamped (level to 6, upgradeId to 5). The price is computed in
	 * tenths and rounded up when the tenths digit is 4 or more: a 27000 car price at level 4 gives
	 * 27000 * 0.0002 * 10 = 54 tenths, so 5 + 1 = 6.
	 */
	public static int getRespectPrice(int carPrice, int upgradeId, int level) {
		int realLevel = level;
		int upgId = upgradeId;
		if (level > upgradeRespectCost.length - 1) realLevel = upgradeRespectCost.length - 1;
		if (upgradeId > 5) upgId = 5;		
		int res = (int)(carPrice * upgradeRespectCost[realLevel][upgId]*10);
		
		return res / 10 +  (res % 10 > 3 ? 1 : 0);
	}	
	
	public static int getVipChipsPrice(int carPrice, int upgradeId, int level) {
		int realLevel = level;
		int upgId = upgradeId;
		if (level > upgradeRespectCost.length - 1) realLevel = upgradeRespectCost.length - 1;
		if (upgradeId > 5) upgId = 5;		
		int res = (int)(carPrice * upgradeRespectCost[realLevel][upgId]*10);
		int coefCarAttractive = 1;
		int type = getVipChipsType(carPrice, upgId, realLevel);
		switch (type) {
		case ChipsUtils.CHIP_TYPE_RARE: coefCarAttractive = 5; break;
		case ChipsUtils.CHIP_TYPE_EPIC: coefCarAttractive = 25; break;
		case ChipsUtils.CHIP_TYPE_LEGENDARY: coefCarAttractive = 60; break;
		}
		// Integer division by the rarity factor comes first, then the halving below truncates: 6
		// respect on a rare-chip car gives 6 / 5 = 1, then 0.
		res = (res / 10 +  (res % 10 > 3 ? 1 : 0)) / coefCarAttractive;
		return (int)(res * 0.5f);
	}
	
	/**
	 * Only Car.getCarLevel(carPrice) decides the type: below 3 is common, below 5 rare, below 7
	 * epic, otherwise legendary.
	 */
	public static int getVipChipsType(int carPrice, int upgradeId, int level) {
		int carLevel = Car.getCarLevel(carPrice);
		if (carLevel < 3) return ChipsUtils.CHIP_TYPE_COMMON; 
		if (carLevel < 5) return ChipsUtils.CHIP_TYPE_RARE;
		if (carLevel < 7) return ChipsUtils.CHIP_TYPE_EPIC;		
		return ChipsUtils.CHIP_TYPE_LEGENDARY;
	}

	/**
	 * Uses the same clamping as getRespectPrice; for example, a 10000 car price with an engine
	 * upgrade at level 2 costs about 10000 * 0.1 = 1000.
	 */
	public static float getPrice(int carPrice, int upgradeId, int level) {
		int realLevel = level;
		int upgId = upgradeId;
		if (level > upgradeTypeCost.length - 1) realLevel = upgradeTypeCost.length - 1;
		if (upgradeId > 5) upgId = 5;
		float price = carPrice * upgradeTypeCost[realLevel][upgId];		
		return price;
	}

	public static UpgradeEffect[] getEffect(int upgType, int level){
		UpgradeEffect[] ret = null;
		// Every effect table has seven rows, so this engine-table bound serves all types; levels
		// above 6 return null.
		if (level > engineUpgrageEffects.length -1) return null;
		float[] tEfect = engineUpgrageEffects[level];
		// An upgType outside 0 to 5 matches no case, and null is returned.
		switch (upgType){
		case ENGINE_UPGRADE:
			ret = new UpgradeEffect[2];
			ret[0] = new UpgradeEffect(UpgradeEffect.POWER_PERCENT_EFFECT, tEfect[0]);
			ret[1] = new UpgradeEffect(UpgradeEffect.RPM_EFFECT, tEfect[1]);
			break;
		case TURBO_UPGRADE:
			ret = new UpgradeEffect[1];
			ret[0] = new UpgradeEffect(UpgradeEffect.POWER_PERCENT_EFFECT, turboUpgrageEffects[level]);
			break;
		case IO_UPGRADE:
			ret = new UpgradeEffect[1];
			ret[0] = new UpgradeEffect(UpgradeEffect.POWER_PERCENT_EFFECT, ioUpgrageEffects[level]);
			break;
		case NITRO_UPGRADE:
			ret = new UpgradeEffect[1];
			ret[0] = new UpgradeEffect(UpgradeEffect.POWER_DIRECT_EFFECT, nitroUpgrageEffects[level]);
			break;
		case WEIGHT_UPGRADE:
			ret = new UpgradeEffect[1];
			ret[0] = new UpgradeEffect(UpgradeEffect.WEIGHT_EFFECT, weightUpgrageEffects[level]);
			break;
		case WHEEL_UPGRADE:
			ret = new UpgradeEffect[1];
			ret[0] = new UpgradeEffect(UpgradeEffect.WHEEL_EFFECT, wheelsUpgrageEffects[level]);
			break;
		}
		return ret;
	}
	
	/**
	 * There is no bounds check; levels outside 0 to 6 throw.
	 */
	public static float getNitroUpgrageEffects(int level) {
		return nitroUpgrageEffects[level];
	}
	
	/**
	 * value is passed on as the level.
	 */
	public static String getUpgradeText(int type, int value) {
		return getUpgradeInfo(type, value);
	}
}

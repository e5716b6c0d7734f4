/*
 * Maps chip resources to the int chip types 0 to 3, and maps those types to localized long and
 * short names, a Resource, a purchase SKU and an ARGB text colour. Every lookup has a fallback for
 * unmatched input: the common type, an empty string, a null Resource or opaque white.
 */
package com.telrilin.engine.game;

import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.model.Resource;
import com.telrilin.engine.view.RacingSurfaceView;

public class ChipsUtils {
public static final int VipChipsCount = 4;

public static final int CHIP_TYPE_COMMON = 0;
public static final int CHIP_TYPE_RARE   = 1;
public static final int CHIP_TYPE_EPIC   = 2;
public static final int CHIP_TYPE_LEGENDARY = 3;

/**
 * Any Resource other than the four chip values falls through to the common type; a null argument
 * throws NullPointerException, as any switch on a null enum does.
 */
public static int typeFromRes(Resource chipsRes){
	switch (chipsRes){
	case ChipsCommon:
		return CHIP_TYPE_COMMON;
	case ChipsRare:
		return CHIP_TYPE_RARE;
	case ChipsEpic:
		return CHIP_TYPE_EPIC;
	case ChipsLegend:
		return CHIP_TYPE_LEGENDARY;
	}
	
	return CHIP_TYPE_COMMON;
}

/**
 * Takes a chip type, not a resource. Strings come from RacingSurfaceView.getString, and types
 * outside 0 to 3 give an empty string.
 */
public static String getChipName(int chipRes){
	switch (chipRes){
	case CHIP_TYPE_COMMON:
		return  RacingSurfaceView.getString(R.string.TXT_COMMON_CHIPS);
	case CHIP_TYPE_RARE:
		return RacingSurfaceView.getString(R.string.TXT_RARE_CHIPS);
	case CHIP_TYPE_EPIC:
		return RacingSurfaceView.getString(R.string.TXT_EPIC_CHIPS);
	case CHIP_TYPE_LEGENDARY:
		return RacingSurfaceView.getString(R.string.TXT_LEGENDARY_CHIPS);
	}
	
	return "";
}

public static String getShortChipName(int chipRes){
	switch (chipRes){
	case CHIP_TYPE_COMMON:
		return  RacingSurfaceView.getString(R.string.TXT_COMMON_CHIPS_SHORT);
	case CHIP_TYPE_RARE:
		return RacingSurfaceView.getString(R.string.TXT_RARE_CHIPS_SHORT);
	case CHIP_TYPE_EPIC:
		return RacingSurfaceView.getString(R.string.TXT_EPIC_CHIPS_SHORT);
	case CHIP_TYPE_LEGENDARY:
		return RacingSurfaceView.getString(R.string.TXT_LEGENDARY_CHIPS_SHORT);
	}
	
	return "";
}

/**
 * Inverse of typeFromRes; callers must handle a null result for types outside 0 to 3.
 */
public static Resource getResource(int chipType){
	switch (chipType){
	case CHIP_TYPE_COMMON:
		return  Resource.ChipsCommon;
	case CHIP_TYPE_RARE:
		return Resource.ChipsRare;
	case CHIP_TYPE_EPIC:
		return Resource.ChipsEpic;
	case CHIP_TYPE_LEGENDARY:
		return Resource.ChipsLegend;
	}
	
	return null;
}

/**
 * Purchase SKU per chip type; unmatched types give an empty string.
 */
public static String getChipSKU(int chipType)
{
	switch (chipType){
	case CHIP_TYPE_COMMON:
		return  "chip_common_15";
	case CHIP_TYPE_RARE:
		return "chip_rare_15";
	case CHIP_TYPE_EPIC:
		return "chip_epic_15";
	case CHIP_TYPE_LEGENDARY:
		return "chip_legend_15";
	}
	return "";
}

/**
 * Opaque ARGB colour per type, with white for unmatched types.
 */
public static int getChipTextColor(int chipType){
	switch (chipType){
	case CHIP_TYPE_COMMON:
		return  0xff2DB6F1;
	case CHIP_TYPE_RARE:
		return 0xff34F291;
	case CHIP_TYPE_EPIC:
		return 0xffF1562C;
	case CHIP_TYPE_LEGENDARY:
		return 0xffC231F1;
	}
	
	return 0xffffffff;
}
}

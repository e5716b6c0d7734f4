package com.telrilin.DragRacing.api.model;

import com.telrilin.DragRacing.R;
import com.telrilin.engine.game.ChipsUtils;
import com.telrilin.engine.view.RacingSurfaceView;

/**
 * Icon, colour and display name of each currency.
 */
public class ResourceUtils {

    /**
     * Asset path of the currency's icon. Chips use the per-type chip image.
     */
    public static String getResourceTexture(Resource resource) {
        switch (resource) {
            case Credits:
                return "graphics/bank/cash.png";
            case Respect:
                return "graphics/menu/rp-icon.png";
            default:
                return "graphics/chips/chip" + ChipsUtils.typeFromRes(resource) + ".png";
        }
    }

    /**
     * ARGB text colour: chips take their chip colour, cash and respect are white.
     */
    public static int getResourceColor(Resource resource) {
        switch (resource) {
            case Credits:
            case Respect:
                return 0xffffffff;
            default:
                return ChipsUtils.getChipTextColor(ChipsUtils.typeFromRes(resource));
        }
    }

    /**
     * For example "500 RP" or "3 Rare chips".
     */
    public static String getResourceNameCountString(Resource resource, int count) {
        switch (resource) {
            case Credits:
                return "$" + count;
            case Respect:
                return count + " " + RacingSurfaceView.getString(R.string.TXT_RP);
            default:
                return count + " " + ChipsUtils.getChipName(ChipsUtils.typeFromRes(resource));
        }
    }
}

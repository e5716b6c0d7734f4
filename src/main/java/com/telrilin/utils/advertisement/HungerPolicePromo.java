/*
 * Fixed cross-promotion model for another game, read through the
 * CrossPromoManager.CrossPromoModelInterface getters. The single instance holds no state. Every
 * getter returns a constant asset path, string resource or flag. givePrize runs the base reward
 * first and then unlocks six police skins through the registered SkinManager.
 */
package com.telrilin.utils.advertisement;

import cm.common.gdx.app.App;
import cm.graphics.EngineInterface;

import com.telrilin.DragRacing.R;
import com.telrilin.engine.ViewListener;
import com.telrilin.utils.SkinManager;

public class HungerPolicePromo extends CrossPromoManager.CrossPromoModelInterface {
    /**
     * Created eagerly as the only instance; the private constructor keeps others from being made.
     */
    public static HungerPolicePromo instance = new HungerPolicePromo();
    
    private HungerPolicePromo() {
        
    }

    @Override
    public String getName() {
        return "PROMO_HUNGER_COP_DODGE_CHARGER_POLICE";
    }

    @Override
    public String getGameUrl() {
        // Builds the store link from getGamePackage, so a change to the package also changes the
        // link.
        return "market://details?id=" + getGamePackage();
    }

    @Override
    public String getGamePackage() {
        return "com.telrilin.crasher";
    }

    @Override
    public String getFirstPopUpPath() {
        return "graphics/cross_promotion/police/screen.jpg";
    }

    @Override
    public String getTutorPath() {
        return "graphics/cross_promotion/empty.png";
    }

    @Override
    public int getPupupTextThanks() {
        return R.string.TXT_POLICE_PROMO_POPOUP_TEXT;
    }

    @Override
    public int getPupupText() {
        return R.string.TXT_NO_TEXT;
    }

    @Override
    public String getLogoPath() {
        return "graphics/cross_promotion/empty.png";
    }

    @Override
    public String getPrizePath() {
        return "graphics/cross_promotion/empty.png";
    }

    @Override
    public int getPrizeCar() {
        return -1;
    }

    @Override
    public boolean isSimple() {
        return false;
    }

    @Override
    public int showRate() {
        return 1;
    }

    @Override
    public boolean isSkipFirstDialogMode() {
        return true;
    }

    @Override
    public void givePrize(ViewListener viewListener, EngineInterface ei) {
        // The base prize logic runs before the skins are unlocked; SkinManager must be registered
        // with App before this is called.
        super.givePrize(viewListener, ei);
        SkinManager skinManager = App.get(SkinManager.class);
        skinManager.unlockSkin(SkinManager.SKINS.LAMBORGHINI_POLICE);
        skinManager.unlockSkin(SkinManager.SKINS.DODGE_POLICE);
        skinManager.unlockSkin(SkinManager.SKINS.M3_POLICE);
        skinManager.unlockSkin(SkinManager.SKINS.ALFA_POLICE);
        skinManager.unlockSkin(SkinManager.SKINS.GTR_POLICE);
        skinManager.unlockSkin(SkinManager.SKINS.CAMARO_POLICE);
    }
}

/*
 * Adds an up-arrow sprite to a fixed button; the arrow follows the button's position and is shown
 * only while the button is visible and the player can buy an upgrade. The position setters keep
 * the arrow at a fixed offset, and process recomputes its visibility every frame.
 */
package com.telrilin.engine.view.component;

import cm.common.gdx.app.App;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.api.PlayerApi;

public class UpgradeButton extends ButtonFixed {
    private ISprite arrowSprite;

    public UpgradeButton(String label, OnClickListener clickListener) {
        super(label, clickListener);
        EngineInterface engine = Engine.instance;
        if (engine.getTexture("arrowUP") == null) {
            engine.addTexture("arrowUP", "graphics/menu/arrowUP.png", Config.ARGB_8888);
        }
        // The arrow texture is loaded only once, and the arrow is drawn on layer 14.
        arrowSprite = engine.addSprite("arrowUpUpgradeButton", "arrowUP", mSprite.width() - 40, mSprite.height() / 2);
        arrowSprite.setLayer(14);
    }

    @Override
    public void setX(float x) {
        super.setX(x);
        arrowSprite.setX(x + mSprite.width() / 2 - 35);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // This visibility holds only until the next process call, which reapplies the upgrade
        // check.
        arrowSprite.setVisible(visible);
    }

    @Override
    public void process(EngineInterface engine, long aTimeDelta) {
        super.process(engine, aTimeDelta);
        boolean canBuyUpgrade = isVisible() && App.get(PlayerApi.class).canBuyUpgrade();
        arrowSprite.setVisible(canBuyUpgrade);
    }

    @Override
    public void setY(float y) {
        super.setY(y);
        // Keeps the arrow 20 units below the button's y.
        arrowSprite.setY(y + 20);
    }
}

/*
 * Plays a two-part reward badge animation: the reward image and the x image start 370 units apart
 * on opposite sides and slide together, hold, then shrink to half while flying to a target point
 * and vanish. The three sprites are laid out relative to one another, so animate realigns them
 * before applying offsets.
 */
package cm.graphics;

import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.UiHelper2;
import com.telrilin.engine.ui.Group2;
import com.telrilin.engine.ui.Ui;
import com.telrilin.engine.ui.actions.IActions;

public class RewardX5 extends Group2 {
    /**
     * A 1 by 91 sprite with an empty image that serves only as the layout anchor for imageReward,
     * which in turn anchors imageX.
     */
    SSprite image = Ui.sprite(this, "").size(1, 91).copyDimension().done();
    SSprite imageReward = Ui.sprite(this, "graphics/menu/reward_5.png").align(image, CreateHelper.Align.OUTSIDE_CENTER_RIGHT).done();
    SSprite imageX = Ui.sprite(this, "graphics/menu/reward_x.png").align(imageReward, CreateHelper.Align.OUTSIDE_LEFT_BOTTOM).done();

    public void animate(float showDuration, float hideDuration, float targetX, float targetY, float delay, Runnable runnable) {
        // Resets scale so repeated calls start from full size before realigning.
        UiHelper2.setScale(1f, 1f, imageReward, imageX);
        realign();
        imageReward.setX(imageReward.getX() + 370f);
        imageX.setX(imageX.getX() - 370f);
        // Only this sequence runs the callback, after the fade-out and the extra delay.
        imageReward.addAction(IActions.sequence(IActions.alpha(1f), IActions.moveBy(-370f, 0f, showDuration), IActions.delay(0.5f), IActions.parallel(IActions.scaleTo(0.5f, 0.5f, hideDuration), IActions.moveTo(targetX, targetY, hideDuration)), IActions.alpha(0f), IActions.delay(delay), IActions.run(runnable)));
        // imageReward's width and height are read when the action is built, at full scale, to
        // place imageX left of and vertically centred on the shrunk reward image.
        imageX.addAction(IActions.sequence(IActions.alpha(1f), IActions.moveBy(370f, 0f, showDuration), IActions.delay(0.5f), IActions.parallel(IActions.scaleTo(0.5f, 0.5f, hideDuration), IActions.moveTo(targetX - (imageReward.width() / 2f), targetY + (imageReward.height() - imageX.height()) / 2f, hideDuration)), IActions.alpha(0f)));
    }
}

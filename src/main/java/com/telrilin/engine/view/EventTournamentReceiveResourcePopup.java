/*
 * Shows one reward from a list of tournament reward elements as a modal dialog, credits that
 * reward to the player as soon as the popup is built, and moves on to the next element with a new
 * popup. The constructor stores the list and index, then setup loads missing textures into the
 * engine cache, grants the chips through PlayerApi, and builds the sprites, the texts and a Next
 * button. Pressing Next closes this dialog, opens a new popup for the following index while one
 * remains, and then calls the optional OK listener. The touch handlers pass a touch to the button
 * only when it falls inside the frame. draw paints the frame, highlight, icon, header, name and
 * button, in that order.
 */
package com.telrilin.engine.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import cm.common.gdx.app.App;
import cm.graphics.Canvas;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.model.Resource;
import com.telrilin.DragRacing.api.model.ResourceUtils;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.ChipsUtils;
import com.telrilin.engine.tournament.event.TournamentRewardElement;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.DrDialog;
import com.telrilin.engine.view.component.OnClickListener;

import java.util.ArrayList;

public class EventTournamentReceiveResourcePopup extends DrDialog {
    protected Text mHeaderText;
    protected Paint mHeaderPaint;
    protected ISprite mFrameSprite;
    protected ISprite mResourceSprite;
    protected ISprite mResourceHightLightSprite;
    protected Text mContainerName;
    protected Button mButtonOk;
    ViewListener mListener;
    Engine e;

    /**
     * Every popup in a chain gets this same list; currentReward is the 0-based index it shows, and
     * it must be in range or get throws.
     */
    ArrayList<TournamentRewardElement> rewardContainers;
    int currentReward;

    /**
     * Works out to 320, which puts the button below the name text at y 310.
     */
    private static final float BUTTON_ROW_Y = 250.0f + 70.0f;

    /**
     * Called after each Next press; while it is null, Next only closes this popup and opens the
     * next one.
     */
    private EventTournamentRewardPopup.onOKClickInterface okClickListener = null;

    public EventTournamentRewardPopup.onOKClickInterface getOkClickListener() {
        return okClickListener;
    }

    /**
     * set listener for button OK click
     */
    public void setOkClickListener(EventTournamentRewardPopup.onOKClickInterface listener) {
        okClickListener = listener;
    }

    public interface onOKClickInterface {
        public void onOKClick();
    }

    /**
     * The list and index are stored before setup because setup reads both of them.
     */
    public EventTournamentReceiveResourcePopup(
            ViewListener l,
            ArrayList<TournamentRewardElement> aRewardContainers,
            int aCurrentReward) {
        rewardContainers = aRewardContainers;
        currentReward = aCurrentReward;
        setup(l);
    }

    protected void setup(ViewListener l) {
        // The header font comes from this shared instance, while the name text uses the font of
        // the l parameter.
        mListener = RacingSurfaceView.instance;
        e = Engine.instance;

        Log.d("ResoursePopup", "setup currentReward=" + currentReward);

        // Textures are keyed by name and added only when missing, so later popups reuse the cached
        // copy.
        if (e.getTexture("dialog_frame_short") == null)
            e.addTexture("dialog_frame_short", "graphics/bank/container-open-popup.png", Config.RGB_565);

        TournamentRewardElement reward = rewardContainers.get(currentReward);
        Resource rt = reward.getResourcesType();

        // The reward is credited at construction, not on a click, so building a popup for an index
        // grants that element once per construction.
        App.get(PlayerApi.class).addPlayerVipChips(reward.getResourceCount(), ChipsUtils.typeFromRes(reward.getResourcesType()));

        // The cache key joins "resourceTexture" with the resource's string form, so each resource
        // type gets its own entry.
        if (e.getTexture("resourceTexture" + rt) == null) {
            e.addTexture("resourceTexture" + rt, ResourceUtils.getResourceTexture(reward.getResourcesType()), Config.RGB_565);
        }

        mFrameSprite = e.createSprite(e.getTexture("dialog_frame_short"));
        mFrameSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
        mFrameSprite.setXY(400, 95);

        if (e.getTexture("graphics/bank/container-open-popup_highlight.png") == null)
            e.addTexture("graphics/bank/container-open-popup_highlight.png", "graphics/bank/container-open-popup_highlight.png", Config.ARGB_8888);
        mResourceHightLightSprite = e.createSprite(e.getTexture("graphics/bank/container-open-popup_highlight.png"));
        mResourceHightLightSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
        mResourceHightLightSprite.setXY(400, 95);
        mResourceHightLightSprite.setLayer(14);
        mResourceHightLightSprite.setColor(ResourceUtils.getResourceColor(rt));

        mResourceSprite = e.createSprite(e.getTexture("resourceTexture" + rt));
        mResourceSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
        mResourceSprite.setXY(400, 170);
        mResourceSprite.setLayer(14);


        if (mHeaderPaint == null) {
            mHeaderPaint = new Paint();
            mHeaderPaint.setColor(Color.WHITE);
            mHeaderPaint.setTextAlign(Paint.Align.CENTER);
            mHeaderPaint.setTextSize(28);
            mHeaderPaint.setTypeface(mListener.getMainFont());
            mHeaderPaint.setAntiAlias(true);
            mHeaderPaint.setShadowLayer(3, 0, 0, Color.BLACK);
        }

        // The header counts from 1: index 0 in a list of 3 is formatted with 1 and 3.
        String headerTxt = String.format(RacingSurfaceView.getString(R.string.TXT_REWARD_OF), currentReward + 1, rewardContainers.size());
        mHeaderText = new Text(headerTxt.toUpperCase(), 400, 130);
        mHeaderText.setOwnPaintWhite(mHeaderPaint);

        Typeface tf = l.getMainFont();
        mContainerName = new Text(ResourceUtils.getResourceNameCountString(reward.getResourcesType(), reward.getResourceCount()), 400, 310);
        mContainerName.setOwnPaint(28, ResourceUtils.getResourceColor(reward.getResourcesType()), Paint.Align.CENTER, tf);
        mContainerName.setAntiAlias(true);

        if (e.getTexture("button1") == null) {
            e.addTexture("button1", "graphics/menu/button1.png", Config.ARGB_8888);
        }

        mButtonOk = new Button("button1",
                RacingSurfaceView.getString(R.string.TXT_NEXT),
                new OnClickListener() {

                    @Override
                    public void click() {
                        Log.d("ResoursePopup", "buttonOkClick");
                        Engine.instance.closeDialog();
                        // With 3 elements, indexes 0 and 1 each open a successor and index 2 ends
                        // the chain; closeDialog runs first so the new popup takes this one's
                        // place. The successor is built without this listener.
                        if (currentReward < rewardContainers.size() - 1) {
                            e.showDialog(new EventTournamentReceiveResourcePopup(
                                    l,
                                    rewardContainers, currentReward + 1));
                        }
                        if (okClickListener != null)
                            okClickListener.onOKClick();
                    }
                }, true);
        mButtonOk.setXY(400, BUTTON_ROW_Y);

    }

    @Override
    public boolean touchDown(EngineInterface e, float x, float y) {
        // The frame is horizontally centred, so getX is taken as its middle and getY as its top
        // edge; touches outside return false so other handlers can take them.
        if (x > mFrameSprite.getX() - mFrameSprite.getSpriteWidth() / 2
                && x < mFrameSprite.getX() + mFrameSprite.getSpriteWidth() / 2
                && y > mFrameSprite.getY()
                && y < mFrameSprite.getY() + mFrameSprite.getSpriteHeight()) {

            mButtonOk.touchDown(e, x, y);


            return true;
        }

        return false;
    }

    @Override
    public boolean touchUp(EngineInterface e, float x, float y) {
        if (x > mFrameSprite.getX() - mFrameSprite.getSpriteWidth() / 2
                && x < mFrameSprite.getX() + mFrameSprite.getSpriteWidth() / 2
                && y > mFrameSprite.getY()
                && y < mFrameSprite.getY() + mFrameSprite.getSpriteHeight()) {

            mButtonOk.touchUp(e, x, y);

            return true;
        }

        return false;
    }

    /**
     * Removes only the button's label text from the engine.
     */
    @Override
    public void dismiss(EngineInterface e) {

        e.removeText(mButtonOk.getText());

    }

    @Override
    public void draw(Canvas c, Paint bkPaint, Paint textPaint) {


        ((SSprite) mFrameSprite).preloadTexture();
        ((SSprite) mFrameSprite).setCanvas(c);
        mFrameSprite.draw();

        if (mResourceHightLightSprite != null) {
            ((SSprite) mResourceHightLightSprite).preloadTexture();
            ((SSprite) mResourceHightLightSprite).setCanvas(c);
            mResourceHightLightSprite.draw();
        }

        if (mResourceSprite != null) {
            ((SSprite) mResourceSprite).preloadTexture();
            ((SSprite) mResourceSprite).setCanvas(c);
            mResourceSprite.draw();
        }

        mHeaderText.setCanvas(c);
        mHeaderText.drawSelf();

        mContainerName.setCanvas(c);
        mContainerName.drawSelf();

        mButtonOk.drawSelf(c, textPaint);

    }

    /**
     * Reports the popup as not dismissable, so Next, through Engine.closeDialog, is how it closes.
     */
    @Override
    public boolean isDismissable() {
        return false;
    }

}

/*
 * Shows a non-dismissable popup that pages through a list of tournament rewards, one at a time,
 * with wrap-around arrows and an OK button. The constructor stores the list and calls setup, which
 * loads textures, builds every sprite and Text once, and then fills them for index 0 through
 * setCurrentReward. Later arrow taps only change currentReward and call setCurrentReward again,
 * which retargets the same objects. touchDown and touchUp claim only touches inside the frame and
 * forward them to the OK button, and draw paints the shared objects each frame in a fixed order.
 */
package com.telrilin.engine.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;

import cm.graphics.Canvas;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.engine.SoundManager;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.tournament.event.TournamentReward;
import com.telrilin.engine.tournament.event.TournamentRewardElement;
import com.telrilin.engine.tournament.event.TournamentRewardType;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.DrDialog;
import com.telrilin.engine.view.component.OnClickListener;

import java.util.ArrayList;

/**
 * display rewards for event tournament
 * Button "ok" for close this dialog
 */
public class EventTournamentRewardPopup extends DrDialog {
    /**
     * Callback run by the OK button's click handler; it is optional and stays null unless
     * setOkClickListener is called.
     */
    public interface onOKClickInterface {
        void onOKClick();
    }

    /**
     * Vertical position of the button row; the OK button is placed at x 400 on it.
     */
    private static final float BUTTON_ROW_Y = 320;
    protected ISprite mFrameSprite;
    protected ISprite mCloseSprite;

    protected Paint mHeaderPaint;
    protected Text mHeaderText;

    protected ISprite mContainerSprite;
    protected Text mContainerName;
    protected Text mContainerDescription;

    protected ISprite mArrowNext;
    protected ISprite mArrowPrev;

    /**
     * Four fixed slots for chip icons and their counts; setCurrentReward fills them from the first
     * four entries of a reward, so any further entries are never shown.
     */
    protected ISprite[] mSpriteChip = new ISprite[4];
    protected Text[] mTextChipCount = new Text[4];

    /**
     * Button with text "OK"
     */
    protected Button mButtonOk;

    ViewListener mListener;
    Engine e;

    private onOKClickInterface okClickListener;

    public onOKClickInterface getOkClickListener() {
        return okClickListener;
    }

    public void setOkClickListener(onOKClickInterface okClickListener) {
        this.okClickListener = okClickListener;
    }

    /**
     * Left edge of the name, description and chip row; setCurrentReward starts laying out the
     * chips from here.
     */
    private int textPos = 380;
    ArrayList<TournamentReward> rewardContainers;
    /**
     * rewards must hold at least one entry, because setup ends by reading index 0; the field keeps
     * the caller's list reference.
     */
    public EventTournamentRewardPopup(ViewListener listener, ArrayList<TournamentReward> rewards) {
        rewardContainers = rewards;
        setup(listener);
    }

    protected void setup(ViewListener listener){
        // mListener comes from the shared RacingSurfaceView instance and supplies the header font,
        // while the name, description and chip texts below take their typeface from the listener
        // argument.
        mListener = RacingSurfaceView.instance;
        e = Engine.instance;

        if (e.getTexture("dialog_frame") == null)
            e.addTexture("dialog_frame", "graphics/menu/dialog_frame.png", Config.RGB_565);
        if (e.getTexture("dialog_close") == null)
            e.addTexture("dialog_close", "graphics/menu/dialog_close.png", Config.RGB_565);

        // Added without the existence check used for the frame and close textures above.
        e.addTexture("arrow_rt", "graphics/menu/arrow_rt.png", Config.ARGB_8888);

        // Container textures are keyed by list position, not by reward type, because
        // setCurrentReward looks them up by index. Each key is loaded again for this popup's
        // rewards.
        for (int i = 0; i < rewardContainers.size(); i++) {
            TournamentRewardType type = rewardContainers.get(i).getRewardType();
            e.addTexture("event_container" + i, type.getCloseTexture(), Config.RGB_565);
        }

        mFrameSprite = e.createSprite(e.getTexture("dialog_frame"));
        mFrameSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
        mFrameSprite.setXY(400, 95);

        mCloseSprite = e.createSprite(e.getTexture("dialog_close"));
        mCloseSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
        mCloseSprite.setXY(620, 102);
        mCloseSprite.setTiles(1, 2);
        mCloseSprite.setTileIndex(0);
        // The close sprite is built but hidden, and draw paints it only when isDismissable returns
        // true, which it never does here; the OK button is the way out.
        mCloseSprite.setVisible(false);

        // Starts on the first container texture; setCurrentReward swaps the texture by index when
        // the page changes.
        mContainerSprite = e.createSprite(e.getTexture("event_container0"));
        mContainerSprite.setXY(195  , 115);
        mContainerSprite.setScaleIndex(0.7f);
        mContainerSprite.setLayer(14);

        mArrowNext = e.createSprite(e.getTexture("arrow_rt"));
        mArrowNext.setXY(600,220);
        mArrowNext.setTiles(1, 2);
        mArrowNext.setTileIndex(0);

        mArrowPrev = e.createSprite(e.getTexture("arrow_rt"));
        mArrowPrev.setRotationDegree(180f);
        mArrowPrev.setXY(160,220);
        mArrowPrev.setTiles(1, 2);
        mArrowPrev.setTileIndex(0);

        // On a fresh object the paint is always null here; the check only skips work if the field
        // was already set before setup runs.
        if (mHeaderPaint == null) {
            mHeaderPaint = new Paint();
            mHeaderPaint.setColor(Color.WHITE);
            mHeaderPaint.setTextAlign(Align.LEFT);
            mHeaderPaint.setTextSize(28);
            mHeaderPaint.setTypeface(mListener.getMainFont());
            mHeaderPaint.setAntiAlias(true);
            mHeaderPaint.setShadowLayer(3f, 0, 0, Color.BLACK);
        }
        String text = RacingSurfaceView.getString(R.string.TXT_EVENT_REWARDS);
        mHeaderText = new Text(text.toUpperCase(), 170, 130);
        mHeaderText.setOwnPaintWhite(mHeaderPaint);

        Typeface typeface = listener.getMainFont();

        mContainerName = new Text("", textPos, 200);
        mContainerName.setOwnPaint(28, Color.WHITE, Align.LEFT, typeface);
        mContainerName.setAntiAlias(true);

        mContainerDescription = new Text("", textPos, 250);
        mContainerDescription.setOwnPaint(24, Color.WHITE, Align.LEFT, typeface);
        mContainerDescription.setAntiAlias(true);

        // Every chip slot starts hidden with empty text; the chip0 to chip3 textures are loaded
        // only if the engine lacks them.
        for (int i = 0; i < 4; i++) {
            mTextChipCount[i] = new Text("", textPos, 250);
            mTextChipCount[i].setOwnPaint(24, Color.WHITE, Align.LEFT, typeface);
            mTextChipCount[i].setAntiAlias(true);
            mTextChipCount[i].setVisible(false);

            if (e.getTexture("chip" + i) == null)
                e.addTexture("chip" + i, "graphics/chips/chip" + i + ".png");

            mSpriteChip[i] = e.createSprite(e.getTexture("chip" + i));
            mSpriteChip[i].setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_LEFT);
            mSpriteChip[i].setAlignVertical(ISprite.SAlign.ALIGN_VERTICAL_BOTTOM);
            mSpriteChip[i].setVisible(false);
        }

        if (e.getTexture("button1") == null)
            e.addTexture("button1", "graphics/menu/button1.png", Config.ARGB_8888);

        // The handler asks the engine to close the dialog first and only then notifies
        // okClickListener.
        mButtonOk = new Button("button1", RacingSurfaceView.getString(R.string.TXT_OK), new OnClickListener() {
            @Override
            public void click() {
                Engine.instance.closeDialog();
                if (okClickListener != null) {
                    okClickListener.onOKClick();
                }
            }
        }, true);
        mButtonOk.setXY(400, BUTTON_ROW_Y);

        // currentReward still holds its default 0 here, so the popup opens on the first reward.
        setCurrentReward(currentReward, rewardContainers.get(currentReward));
    }

    /**
     * Set to redraw data to current reward
     * @param index of current reward
     * @param reward
     */
    protected void setCurrentReward(int index, TournamentReward reward) {
        // Relies on the event_container keys loaded in setup, so index must lie within the list
        // given to the constructor.
        mContainerSprite.setTexture(e.getTexture("event_container"+ index));
        mContainerName.setText(RacingSurfaceView.getString(reward.getRewardType().getNameResID()));
        mContainerDescription.setText(reward.getRewardType().getDescrString());

        // Chips are laid out left to right from textPos with no gaps for skipped slots: an icon,
        // 26 pixels, its count, then the count's width plus 10. For counts 5 and 12 with text
        // widths 14 and 26, the first icon sits at 380 and its text at 406, the second icon at 430
        // and its text at 456, leaving currPos at 492.
        int currPos = textPos;
        for (int i = 0; i< 4; i++){
            // A null reward list hides all four slots; a slot past the list's end, or with a count
            // of zero or less, is hidden and takes no space.
            if (reward.getRewards()==null || i >=reward.getRewards().size() || reward.getRewards().get(i).getResourceCount() <=0  ){
                mTextChipCount[i].setVisible(false);
                mSpriteChip[i].setVisible(false);
                continue;
            }
            mSpriteChip[i].setVisible(true);
            mTextChipCount[i].setVisible(true);

            // Icons are bottom-aligned at y 315 while the count text sits at y 310.
            mSpriteChip[i].setXY(currPos, 315);
            currPos +=26;
            mTextChipCount[i].setText("" + reward.getRewards().get(i).getResourceCount());
            mTextChipCount[i].setXY(currPos, 310);
            currPos +=mTextChipCount[i].getTextWidth()+10;
        }
    }


    /**
     * Claims any touch inside the frame, which is centred at x 400 with its top at y 95, and
     * returns false outside it. Inside, it shows the close sprite's pressed tile when the touch
     * lands near it and forwards the press to the OK button.
     */
    @Override
    public boolean touchDown(EngineInterface ei, float x, float y) {
        if (x > mFrameSprite.getX() - mFrameSprite.getSpriteWidth() / 2
                && x < mFrameSprite.getX() + mFrameSprite.getSpriteWidth() / 2) {
            if (y > mFrameSprite.getY() && y < mFrameSprite.getY() + mFrameSprite.getSpriteHeight()) {
                if (mCloseSprite.touchedIn(x, y, 30)){
                    mCloseSprite.setTileIndex(1);
                } else{
                    mCloseSprite.setTileIndex(0);
                }
                mButtonOk.touchDown(ei, x, y);
                return true;
            }
        }

        return false;
    }

    /**
     * Index of the reward on show; touchUp steps it with wrap-around and passes it to
     * setCurrentReward.
     */
    int currentReward;
    /**
     * The release is forwarded to the OK button even after an arrow tap; outside the frame the
     * close sprite is reset to its unpressed tile and false is returned.
     */
    @Override
    public boolean touchUp(EngineInterface ei, float x, float y) {
        if (x > mFrameSprite.getX() - mFrameSprite.getSpriteWidth() / 2
                && x < mFrameSprite.getX() + mFrameSprite.getSpriteWidth() / 2) {
            if (y > mFrameSprite.getY() && y < mFrameSprite.getY() + mFrameSprite.getSpriteHeight()) {

                // Acts only while the arrow is visible and shows tile 0.
                if (mArrowNext.isVisible() && mArrowNext.touchedIn(x, y, 30) && mArrowNext.getTileIndex()==0) {
                    // Wraps forward: with three rewards, index 2 becomes 3 and is reset to 0.
                    currentReward++;
                    if (currentReward >= rewardContainers.size())
                        currentReward = 0;
                    setCurrentReward(currentReward, rewardContainers.get(currentReward));
                    SoundManager.playSound(SoundManager.SND_CLICK);
                }

                if (mArrowPrev.isVisible() && mArrowPrev.touchedIn(x, y, 30) && mArrowPrev.getTileIndex()==0) {
                    // Wraps backward: with three rewards, index 0 becomes -1 and is reset to 2.
                    currentReward--;
                    if (currentReward <=-1)
                        currentReward = rewardContainers.size()-1;
                    setCurrentReward(currentReward, rewardContainers.get(currentReward));
                    SoundManager.playSound(SoundManager.SND_CLICK);
                }
                mButtonOk.touchUp(ei, x, y);


                return true;
            }
        }
        mCloseSprite.setTileIndex(0);

        return false;
    }

    @Override
    public void dismiss(EngineInterface ei) {
        ei.removeText(mButtonOk.getText());
    }

    /**
     * Paints in a fixed order, casting each sprite to SSprite to hand it this frame's canvas:
     * frame, close sprite when dismissable, container, arrows, chips with their counts, header,
     * name, description and finally the OK button. Every sprite drawn here must therefore be an
     * SSprite.
     */
    @Override
    public void draw(Canvas c, Paint p, Paint bp) {
        ((SSprite) mFrameSprite).preloadTexture();
        ((SSprite) mFrameSprite).setCanvas(c);
        mFrameSprite.draw();

        if (isDismissable()) {
            ((SSprite) mCloseSprite).preloadTexture();
            ((SSprite) mCloseSprite).setCanvas(c);
            mCloseSprite.draw();
        }

        if (mContainerSprite!= null){
            ((SSprite) mContainerSprite).preloadTexture();
            ((SSprite) mContainerSprite).setCanvas(c);
            mContainerSprite.draw();
        }

        if ((mArrowPrev != null) && mArrowPrev.isVisible()) {
            ((SSprite) mArrowPrev).preloadTexture();
            ((SSprite) mArrowPrev).setCanvas(c);
            mArrowPrev.draw();
        }
        if ((mArrowNext != null) && mArrowNext.isVisible()){
            ((SSprite) mArrowNext).preloadTexture();
            ((SSprite)mArrowNext).setCanvas(c);
            mArrowNext.draw();
        }


        for (int i = 0; i< 4; i++){
            if (mSpriteChip[i]!=null && mSpriteChip[i].isVisible()) {
                ((SSprite) mSpriteChip[i]).preloadTexture();
                ((SSprite) mSpriteChip[i]).setCanvas(c);
                mSpriteChip[i].draw();
            }
            // Count texts go to drawSelf in every slot, without the visibility check applied to
            // the icons.
            mTextChipCount[i].setCanvas(c);
            mTextChipCount[i].drawSelf();
        }


        mHeaderText.setCanvas(c);
        mHeaderText.drawSelf();

        mContainerName.setCanvas(c);
        mContainerName.drawSelf();

        mContainerDescription.setCanvas(c);
        mContainerDescription.drawSelf();

        mButtonOk.drawSelf(c, bp);
    }

    /**
     * Returning false keeps the close sprite undrawn.
     */
    @Override
    public boolean isDismissable() {
        return false;
    }


}

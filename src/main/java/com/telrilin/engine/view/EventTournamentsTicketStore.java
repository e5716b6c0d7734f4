/*
 * Shows a closable store dialog for event tournament tickets, with a buy option that trades 100 RP
 * for 10 tickets. When the platform is not in offline mode, it also offers a video option with a
 * free-ticket label. setup builds every sprite, Text and Button once; in offline mode the video
 * column's objects stay null and the buy column shifts 110 pixels left, so touch, draw and dismiss
 * check them for null. Touches inside the frame are consumed and passed to the buttons, and the
 * close sprite closes the dialog only when it is both pressed and released on it.
 */
package com.telrilin.engine.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.widget.Toast;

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
import com.telrilin.DragRacing.api.RewardApi;
import com.telrilin.DragRacing.api.ads.AdvertisementApi;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.SoundManager;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.tournament.event.TournamentEventTicketManager;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.DrDialog;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.utils.PlatformConfigurator;

public class EventTournamentsTicketStore extends DrDialog {
    private static final float BUTTON_ROW_Y = 320;
    protected ISprite mFrameSprite;
    protected ISprite mCloseSprite;

    protected Paint mHeaderPaint;
    protected Text mHeaderText;
    protected Text mFreeTicketText;
    protected ISprite mTicketSprite;
    protected ISprite mWatchSprite;
    protected Text mTicketText;

    /**
     * Only used in the label shown above the video option.
     */
    public static final int FREE_TICKET_COUNT = 2;
    /**
     * Price in RP that buyClick checks and deducts for one purchase of BUY_TICKET_COUNT tickets.
     */
    public static final int BUY_TICKET_RP_PRICE = 100;
    public static final int BUY_TICKET_COUNT = 10;

    /**
     * Button showing the RP price
     */
    protected Button mButtonBUY;
    /**
     * Button with text "Watch"
     */
    protected Button mButtonVideo;

    ViewListener mListener;
    Engine e;

    public EventTournamentsTicketStore(ViewListener listener) {
        setup(listener);
    }

    protected void setup(ViewListener listener){
        // mListener comes from the shared RacingSurfaceView instance and gives the header font and
        // the Toast context; the other texts take their typeface from the listener argument.
        mListener = RacingSurfaceView.instance;
        e = Engine.instance;

        if (e.getTexture("dialog_frame") == null)
            e.addTexture("dialog_frame", "graphics/menu/dialog_frame.png", Config.RGB_565);
        if (e.getTexture("dialog_close") == null)
            e.addTexture("dialog_close", "graphics/menu/dialog_close.png", Config.RGB_565);

        if (e.getTexture("ticket-large") == null)
            e.addTexture("ticket-large", "graphics/events/ticket-large.png");

        if (e.getTexture("video-large") == null)
            e.addTexture("video-large", "graphics/events/video-large.png");

        if (e.getTexture("button1") == null)
            e.addTexture("button1", "graphics/menu/button1.png", Config.ARGB_8888);

        mFrameSprite = e.createSprite(e.getTexture("dialog_frame"));
        mFrameSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
        mFrameSprite.setXY(400, 95);

        mCloseSprite = e.createSprite(e.getTexture("dialog_close"));
        mCloseSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
        mCloseSprite.setXY(620, 102);
        mCloseSprite.setTiles(1, 2);
        mCloseSprite.setTileIndex(0);
        mCloseSprite.setVisible(true);

        if (mHeaderPaint == null) {
            mHeaderPaint = new Paint();
            mHeaderPaint.setColor(Color.WHITE);
            mHeaderPaint.setTextAlign(Align.LEFT);
            mHeaderPaint.setTextSize(28);
            mHeaderPaint.setTypeface(mListener.getMainFont());
            mHeaderPaint.setAntiAlias(true);
            mHeaderPaint.setShadowLayer(3f, 0, 0, Color.BLACK);
        }
        String text = RacingSurfaceView.getString(R.string.TXT_GET_EVENT_TICKETS);
        mHeaderText = new Text(text.toUpperCase(), 170, 130);
        mHeaderText.setOwnPaintWhite(mHeaderPaint);

        // Horizontal shift for the buy column: 110 when the video column is present at x 510,
        // otherwise 0. Online, the ticket text sits at 355 and the ticket sprite and buy button at
        // 400; offline they sit at 245 and 290.
        int freeOffset = 0;
        Typeface typeface = listener.getMainFont();
        if (!App.get(PlatformConfigurator.class).isOfflineMode()) {

            // initialize free tickets motivation
            String freeTickets = FREE_TICKET_COUNT + " "  +
                    RacingSurfaceView.getString(R.string.TXT_FREE_TICKETS);
            mFreeTicketText = new Text(freeTickets,
                    510,
                    180);
            mFreeTicketText.setOwnPaint(24, Color.WHITE, Align.CENTER, typeface);
            mFreeTicketText.setAntiAlias(true);

            mWatchSprite = e.createSprite(e.getTexture("video-large"));
            mWatchSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
            mWatchSprite.setXY(510,195);
            mWatchSprite.setLayer(14);

            mButtonVideo  = new Button("button1", RacingSurfaceView.getString(R.string.TXT_WATCH), new OnClickListener() {
                @Override
                public void click() {

                    // watchVideo is posted to the UI thread because it may show a Toast, which
                    // Android must show from a thread with a looper; the dialog is closed right
                    // away without waiting for the video.
                    MainMenu.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            watchVideo();
                        }
                    });
                    e.closeDialog();
                }
            }, true);
            mButtonVideo.setXY(510, BUTTON_ROW_Y);
            freeOffset = 110;
        }
        // The format string receives BUY_TICKET_COUNT, so the label shows 10.
        String tickets = String.format(RacingSurfaceView.getString(R.string.X_MAS_TXT_NUM_TICKETS), BUY_TICKET_COUNT);
        mTicketText = new Text(tickets, freeOffset + 245, 180);
        mTicketText.setOwnPaint(24, Color.WHITE, Align.CENTER, typeface);

        mTicketSprite = e.createSprite(e.getTexture("ticket-large"));
        mTicketSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
        mTicketSprite.setXY(freeOffset + 290,185);
        mTicketSprite.setLayer(14);

        // The label is built from the price constant, giving "100 RP".
        mButtonBUY  = new Button("button1", BUY_TICKET_RP_PRICE + " RP", new OnClickListener() {
            @Override
            public void click() {
                buyClick();
            }
        }, true);
        mButtonBUY.setXY(freeOffset + 290, BUTTON_ROW_Y);

    }

    /**
     * Claims touches inside the frame and returns false outside it. A press near the close sprite
     * switches it to tile 1, which touchUp requires before closing; both buttons receive the
     * press.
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
                mButtonBUY.touchDown(ei, x, y);
                // the video button only exists when not in offline mode
                if (mButtonVideo != null)
                    mButtonVideo.touchDown(ei, x, y);
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean touchUp(EngineInterface ei, float x, float y) {
        if (x > mFrameSprite.getX() - mFrameSprite.getSpriteWidth() / 2
                && x < mFrameSprite.getX() + mFrameSprite.getSpriteWidth() / 2) {
            if (y > mFrameSprite.getY() && y < mFrameSprite.getY() + mFrameSprite.getSpriteHeight()) {

                // Closes only when the press started on the close sprite, which set tile 1 in
                // touchDown, and the release is still on it; this early return skips the buttons.
                if (mCloseSprite.touchedIn(x, y, 30) && mCloseSprite.getTileIndex()==1) {
                    ei.closeDialog();
                    SoundManager.playSound(SoundManager.SND_CLICK);
                    return true;
                }

                mButtonBUY.touchUp(ei, x, y);
                if (mButtonVideo != null)
                    mButtonVideo.touchUp(ei, x, y);

                return true;
            }
        }
        // A release outside the frame cancels a pending close by resetting the tile.
        mCloseSprite.setTileIndex(0);

        return false;
    }
    /**
     * Deducts the price by passing its negative, grants the tickets and closes the store only on
     * success. With 100 RP the player ends at 0 RP with 10 more tickets; with 99 RP nothing
     * changes and a not-enough-money dialog naming the 100 RP price is shown over the store.
     */
    private  void buyClick(){
        PlayerApi playerApi = App.get(PlayerApi.class);
        if (playerApi.getPlayerRP() >= BUY_TICKET_RP_PRICE)
        {
            playerApi.addPlayerRP(-BUY_TICKET_RP_PRICE);
            TournamentEventTicketManager.getInstance().addTicketCount(BUY_TICKET_COUNT, false);
            e.closeDialog();

        } else
        {
            String txt = String.format(
                    RacingSurfaceView.getString(R.string.TXT_NOT_RP),
                    BUY_TICKET_RP_PRICE);

            RacingDialog dialog = new RacingDialog(
                    RacingSurfaceView.getString(R.string.TXT_NOT_MONEY), txt);

            Engine.instance.showDialog(dialog);
        }
    }

    /**
     * Requests a video with the TicketStore reason when RewardApi reports one available, and
     * otherwise shows a short Toast with a fixed English message.
     */
    private  void watchVideo(){
        RewardApi rewApi = App.get(RewardApi.class);
        if (rewApi.isVideoAvailable()) {
            AdvertisementApi adProxy = App.get(AdvertisementApi.class);
            adProxy.showVideo(null, RewardApi.VideoReason.TicketStore);
        } else {
            Toast.makeText(mListener.getContext(), "Video not available.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void dismiss(EngineInterface ei) {
        ei.removeText(mButtonBUY.getText());
        if (mButtonVideo != null)
            ei.removeText(mButtonVideo.getText());
    }

    /**
     * Paints the frame, the close sprite, the ticket and video images, the header and texts, then
     * the buttons, skipping objects left null in offline mode. Each sprite is cast to SSprite to
     * receive this frame's canvas.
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

        if (mTicketSprite!= null){
            ((SSprite) mTicketSprite).preloadTexture();
            ((SSprite) mTicketSprite).setCanvas(c);
            mTicketSprite.draw();
        }
        if (mWatchSprite!= null){
            ((SSprite) mWatchSprite).preloadTexture();
            ((SSprite) mWatchSprite).setCanvas(c);
            mWatchSprite.draw();
        }

        mHeaderText.setCanvas(c);
        mHeaderText.drawSelf();

        mTicketText.setCanvas(c);
        mTicketText.drawSelf();

        if (mFreeTicketText != null) {
            mFreeTicketText.setCanvas(c);
            mFreeTicketText.drawSelf();
        }

        mButtonBUY.drawSelf(c, bp);
        if (mButtonVideo != null)
            mButtonVideo.drawSelf(c, bp);
    }

    /**
     * Returning true makes draw paint the close sprite, which touchUp uses to close the dialog.
     */
    @Override
    public boolean isDismissable() {
        return true;
    }


}

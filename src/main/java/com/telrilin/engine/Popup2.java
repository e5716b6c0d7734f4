/*
 * Renders an offer popup as a DrDialog2 whose sprites and texts are created in field initializers
 * and placed relative to the bg sprite. The constructor attaches click listeners to the image and
 * the download button; both open a link and log an event. link(offer) fills in the title, prize
 * and image, shows the prize texts only for a positive prize, and rebuilds the description lines
 * before calling realign. Because link replaces the previous description lines, the same instance
 * can be linked to another offer.
 */
package com.telrilin.engine;

import android.graphics.Paint;

import cm.common.gdx.app.App;
import cm.common.util.link.Link;
import cm.graphics.Engine;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.CreateHelper2;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.FlurryEventsMapper;
import com.telrilin.DragRacing.menus.dialog.DrDialog2;
import com.telrilin.engine.ui.IActor;
import com.telrilin.engine.ui.Ui;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.utils.Offer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Popup2 extends DrDialog2 implements Link<Offer> {
    private Offer offer;
    /**
     * Field initializers run in declaration order, so bg must stay first; every other element
     * aligns to it.
     */
    SSprite bg = Ui.sprite(this, "graphics/popup/bg.png").align(CreateHelper.Align.CENTER).done();
    SSprite moreGameBar = Ui.sprite(this, "graphics/popup/barMore.png").align(bg, CreateHelper.Align.TOP_LEFT, 6, 6).done();
    SSprite downloadButton = Ui.sprite(this, "graphics/popup/btnDownload.png").align(bg, CreateHelper.Align.TOP_LEFT, 305, 125).done();
    SSprite imageReward = Ui.sprite(this, "graphics/popup/btnReward.png").align(bg, CreateHelper.Align.TOP_LEFT, 455, 6).done();


    /**
     * Starts without an image; link assigns the offer's picture under a name built from the offer
     * id.
     */
    SSprite image = Ui.sprite(this, null).align(bg, CreateHelper.Align.TOP_LEFT, 6, 43).done();
    /**
     * Declared before the header texts because their initializers read it.
     */
    int textY = 15;

    Text offerPrize = Ui.text(this, "", RacingSurfaceView.instance.getMainFont(), 24).align(bg, CreateHelper.Align.TOP_LEFT, 540, textY).color(-92928).done();
    Text textReward = Ui.text(this, RacingSurfaceView.getString(R.string.TXT_REWARD) + ":", RacingSurfaceView.instance.getMainFont(), 24).align(bg, CreateHelper.Align.TOP_LEFT, 460, textY).done();
    Text name = Ui.text(this, "", RacingSurfaceView.instance.getMainFont(), 24).align(bg, CreateHelper.Align.TOP_LEFT, 12, textY).done();
    // description
    List<Text> textsList = new ArrayList<Text>();
	
	public Popup2() {
		image.addListener(new OnClickListener() {
            @Override
            public void click() {
                // This listener does nothing until link has set an offer; when both links are
                // empty it still logs the click.
                if (offer != null) {
                    if (offer.getLink2Advert().length()>0){
                        RacingSurfaceView.instance.openURL(offer.getLink2Advert());
                    } else if (offer.getLink2Market().length()>0){
                        RacingSurfaceView.instance.openURL(offer.getLink2Market());
                    }
                    HashMap<String,String> map = new HashMap<String, String>();
                    map.put("Game", "" + offer.getTitle());
                    App.get(FlurryEventsMapper.class).onEvent("popup_click_image", map);
                }
            }
        });
		
		downloadButton.addListener(new OnClickListener() {
            @Override
            public void click() {
                // Unlike the image listener, this one reads offer directly, so link must run
                // before the button can be clicked.
                if (offer.getLink2Market().length() > 0) {
                    RacingSurfaceView.instance.openURL(offer.getLink2Market());
                }

                HashMap<String,String> map = new HashMap<String, String>();
                map.put("Game", "" + offer.getTitle());
                App.get(FlurryEventsMapper.class).onEvent("popup_click", map);
            }
        });


	}

    @Override
    public void link(Offer offer) {
        this.offer = offer;
        // The prize text is always filled in; only its visibility depends on the prize, set a few
        // steps below.
        offerPrize.setText(String.valueOf(offer.getPrize()) + " " + RacingSurfaceView.getString(R.string.TXT_RP));
        name.setOwnPaintWhite(App.get(PaintHolder.class).getMoreGamesPopupPaint(RacingSurfaceView.instance.getMainFont()));
        name.setText(offer.getTitle());
        CreateHelper2.setVisible(offer.getPrize() > 0, offerPrize, textReward);
        image.setImage("offerImage" + offer.getId(), offer.getData());

        // description
        Text tempText = new Text("", 0, 0);
        // Used only as a measuring paint for splitString, at a width of 450.
        tempText.setOwnPaint(20, -16777216, Paint.Align.LEFT, RacingSurfaceView.instance.getMainFont());
        ArrayList<String> txts = Engine.instance.splitString(RacingSurfaceView.getString(R.string.TXT_TRY_GAME) +  " " + offer.getDescription(), tempText.getOwnPaintWhite(), 450, 0, ' ');
        int i = 0;
        // Old description lines are removed before the new ones are added, so repeated links do
        // not stack text.
        for (IActor actor : textsList) {
            removeActor(actor);
        }
        textsList.clear();
        for (String txt : txts) {
            Text text = new Text(txt);
            // Offsets are from bg's top-left corner: x 204 and y 57 + i * 25, so the second line
            // (i = 1) sits at y 82.
            CreateHelper2.alignByTarget(text, bg, CreateHelper.Align.TOP_LEFT, 204, 42 + 15 + i * 25);
            text.setOwnPaint(20, -10066330, Paint.Align.LEFT, RacingSurfaceView.instance.getMainFont());
            addActor(text);
            textsList.add(text);
            i++;
        }

        // Called after the actors change so positions are recomputed for the new set of lines.
        realign();
    }

    @Override
	public boolean isDismissable() {
		// Unlike Popup, this dialog reports itself as dismissable.
		return true;
	}
	
}

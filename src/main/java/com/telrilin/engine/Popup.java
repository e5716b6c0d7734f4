/*
 * Shows a full-screen offer popup built from engine textures, sprites and texts whose names all
 * end in the offer id. The constructor registers and draws everything, dims or hides the caller's
 * texts, and logs a display event. touchUp hit-tests the download button and the promo image by
 * those same names, opening a link and logging a click. A tap outside the frame calls close, which
 * removes what the constructor added and restores the caller's texts. Because the names are
 * rebuilt from offer.getId() in each method, the constructor, touchUp and close must keep using
 * matching prefixes.
 */
package com.telrilin.engine;

import android.graphics.Paint;
import android.graphics.Typeface;

import cm.common.gdx.app.App;
import cm.graphics.Canvas;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.FlurryEventsMapper;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.component.IDrDialog;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.utils.Offer;

import java.util.ArrayList;
import java.util.HashMap;

public class Popup implements IDrDialog {
	
	/**
	 * Its id is appended to every sprite and per-offer texture name, so it must stay the same
	 * object between the constructor and close.
	 */
	private Offer offer;
	
	/**
	 * Becomes true in close; setHidden lets callers reset it.
	 */
	private boolean mIsHidden = false;
	
	ArrayList<Text> description = new ArrayList<Text>();
	/**
	 * Every Text this popup hands to the engine is collected here, so close can remove exactly
	 * those and nothing else.
	 */
	private ArrayList<Text> mTextToRemove = new ArrayList<Text>();
	/**
	 * Both lists are kept by reference, so close restores the very Text objects the caller passed
	 * in.
	 */
	private ArrayList<Text> mTextToHide = new ArrayList<Text>();
	private ArrayList<Text> mTextToDim = new ArrayList<Text>();
	
	/**
	 * Kept so close can still hide the promo sprite after its name has been removed from the
	 * engine.
	 */
	ISprite promoImage;
	
	public Popup(Offer offer, ArrayList<Text> textToDimm, ArrayList<Text> textToHide) {
		Typeface font = RacingSurfaceView.instance.getMainFont();
		Engine engine = Engine.instance;

		mTextToHide = textToHide;
		mTextToDim = textToDimm;
		this.offer = offer;

		// The shared textures are registered only when no texture of that name exists yet, so
		// later popups reuse them.
		if (engine.getTexture("popupFrame") == null)
			engine.addTexture("popupFrame", "graphics/popup/bg.png",
					Config.ARGB_8888);
		if (engine.getTexture("popupBarMore") == null)
			engine.addTexture("popupBarMore", "graphics/popup/barMore.png",
					Config.ARGB_8888);
		if (engine.getTexture("popupBtnDownload") == null)
			engine.addTexture("popupBtnDownload",
					"graphics/popup/btnDownload.png",
					Config.ARGB_8888);
		if (engine.getTexture("popupBtnReward") == null)
			engine.addTexture("popupBtnReward", "graphics/popup/btnReward.png");
		// The offer's image has no existence check because its name carries the offer id, giving
		// each offer its own texture.
		engine.addTexture("popupImage" + offer.getId(), offer.getData());

		// Positions are absolute screen coordinates; the frame sits on layer 12 and every control
		// on layer 14.
		ISprite popupFrame = engine.addSprite("popupFrame" + offer.getId(),
				"popupFrame", 70, 115);
		popupFrame.setLayer(12);
		ISprite popupBarMore = engine.addSprite("popupBarMore"
				+ offer.getId(), "popupBarMore", 76, 121);
		popupBarMore.setLayer(14);
		ISprite popupBtnReward = engine.addSprite("popupBtnReward" + offer.getId(),
				"popupBtnReward", 525, 121);
		popupBtnReward.setLayer(14);
		ISprite popupBtndownload = engine.addSprite(
				"popupBtnDownload" + offer.getId(), "popupBtnDownload", 375,
				240);
		popupBtndownload.setLayer(14);

		promoImage = engine.addSprite("popupImage" + offer.getId(),
				"popupImage" + offer.getId(), 76, 158);
		promoImage.setLayer(14);

		// description lines
		Text descriptionText = new Text("", 0, 0);
		// This Text is never added to the engine; it only provides the paint that splitString
		// measures with.
		descriptionText.setOwnPaint(20, -16777216, Paint.Align.LEFT, font);
		// Splits the prefixed description on spaces into lines that fit a width of 450 in that
		// paint.
		ArrayList<String> txts = engine.splitString(
				RacingSurfaceView.getString(R.string.TXT_TRY_GAME) +  " " + offer.getDescription(),
				descriptionText.getOwnPaintWhite(), 450, 0, ' ');
		int i = 0;
		for (String txt : txts) {
			// Each line starts at x 274, with y from 172 in steps of 25, so the third line (i = 2)
			// lands at y 222.
			Text text = new Text(txt, 274, 172 + i * 25);
			text.setOwnPaint(20,-10066330, Paint.Align.LEFT, font);
			engine.addText(text);
			mTextToRemove.add(text);
			i++;
		}

		// Header row height shared by the prize, the reward label and the title.
		int y = 145;
		Text textPrize = new Text(offer.getPrize() + " " + RacingSurfaceView.getString(R.string.TXT_RP), 610, y);
		textPrize.setOwnPaint(24, -92928, Paint.Align.LEFT, font);
		Text textReward = new Text(RacingSurfaceView.getString(R.string.TXT_REWARD) + ":", 530, y);
		textReward.setOwnPaint(24, -1, Paint.Align.LEFT, font);
		Text textName = new Text(offer.getTitle(), 82, y);

		Paint moreGamesPopupPaint = App.get(PaintHolder.class).getMoreGamesPopupPaint(font);
		textName.setOwnPaintWhite(moreGamesPopupPaint);

		// The prize and its label are drawn only for a positive prize.
		if (offer.getPrize() > 0) {
			engine.addText(textPrize);
			engine.addText(textReward);
		}
		engine.addText(textName);

		// The same test gates their removal list, so close removes only texts that were actually
		// added.
		if (offer.getPrize() > 0) {
			mTextToRemove.add(textPrize);
			mTextToRemove.add(textReward);
		}
		mTextToRemove.add(textName);

		// Caller texts are dimmed to 0.3 here; close sets them back to 1 rather than to their
		// earlier alpha.
		for (Text text : mTextToDim) {
			text.setAlpha(0.3f);
		}

		for (Text text : mTextToHide) {
			text.setVisible(false);
		}

		// The display event is logged only when the offer has a title.
		if (offer.getTitle() != null)
			App.get(FlurryEventsMapper.class).onEvent(
					"Showing Popup: " + offer.getTitle());
	}
    
	/**
	 * Presses are not handled; all actions happen on touchUp.
	 */
	@Override 
	public boolean touchDown(EngineInterface engine, float x, float y) {	
		return false;
	 }
	
    @Override 
    public boolean touchUp(EngineInterface engine, float x, float y) {	
    	// The download button is tested before the image, so it wins wherever the two overlap.
    	if (engine.isTouched("popupBtnDownload" + offer.getId(), x, y)) {
    		// An empty market link skips opening but still logs the click.
    		if (offer.getLink2Market().length() > 0) {
    			RacingSurfaceView.instance.openURL(offer.getLink2Market());
    		}

    		HashMap<String,String> map = new HashMap<String, String>();
    		map.put("Game", "" + offer.getTitle());
    		App.get(FlurryEventsMapper.class).onEvent("popup_click", map);
    		
    		return true;		
    	}
    	// The image opens the advert link first and falls back to the market link; when both are
    	// empty only the event is logged.
    	if (engine.isTouched("popupImage" + offer.getId(), x, y)) {
    		if (offer.getLink2Advert().length() > 0) {
    			RacingSurfaceView.instance.openURL(offer.getLink2Advert());
    		} else if (offer.getLink2Market().length() > 0) {
    			RacingSurfaceView.instance.openURL(offer.getLink2Market());
    		}

    		HashMap<String,String> map = new HashMap<String, String>();
    		map.put("Game", "" + offer.getTitle());
    		App.get(FlurryEventsMapper.class).onEvent("popup_click_image", map);
    		
    		return true;
    	}		
    	// Only a release outside x 70 to 730 and y 110 to 370 closes the popup; any other release
    	// is consumed with no action, since the method returns true on every path.
    	if ((x<70f) || (x>730f) || (y<110f) ||
    			(y>370f))
			close(engine); 
    	return true;
    }
    
    /**
     * The remaining interface methods do nothing, and this popup reports itself as neither
     * dismissable nor back-enabled.
     */
    @Override 
    public void draw(Canvas canvas,  Paint paint,  Paint discountPaint) {}; 
    
    @Override 
    public void dismiss(EngineInterface engine) {}
    
    @Override 
	public boolean isDismissable() {return false;}
    
	@Override
	public void setOnBackKeyClick(OnClickListener clickListener) {}
	
	@Override
	public void setBackEnabled(boolean isBackEnabled) {}
	
	@Override
	public boolean isBackEnabled() {return false;}

	@Override
	public void onBackKeyClosed() {}
    
    public void close(EngineInterface engine) {
    	// The engine's dialog is closed only while this popup is the current one, so an unrelated
    	// dialog is left open.
    	if (Engine.instance.getCurrentDialog() == this)
    		Engine.instance.closeDialog();
    	// Each name is rebuilt from the offer id, matching the names used in the constructor.
    	engine.removeSprite("popupFrame" + offer.getId());
    	engine.removeSprite("popupBarMore" + offer.getId());
    	engine.removeSprite("popupBtnReward" + offer.getId());
    	engine.removeSprite("popupBtnDownload" + offer.getId());
    	engine.removeSprite("popupBtnCancel" + offer.getId());
    	engine.removeSprite("popupImage" + offer.getId());
    	if(promoImage != null) promoImage.setVisible(false);
		
		for (Text text : mTextToRemove)
		    engine.removeText(text);
		
		// The caller's texts are restored to full alpha and made visible again, undoing the
		// constructor's dimming and hiding.
		for (Text text : mTextToDim)
		    text.setAlpha(1f);
		
		for (Text text : mTextToHide)
		    text.setVisible(true);
		
		mIsHidden = true;
    }
    
    public boolean isHidden() {
    	return mIsHidden;
    }
    
    public void setHidden(boolean value) {
    	mIsHidden = value;
    }
}

/*
 * Modal purchase dialog drawn on layer 14, showing a background, a two-state close sprite, a buy
 * button with a centered price, a header and word-wrapped description lines. The constructor loads
 * any missing textures and builds the paints. The chained setters setBackground and setMessage
 * must run before the first draw, because background and descriptionText are only assigned there.
 * A press and release on the close sprite shuts the dialog. A release on the buy button shuts it
 * and calls the listener. Both paths log an analytics event with the starter-pack minutes.
 */
package com.telrilin.engine.game.booster;

import android.graphics.Paint;

import cm.common.gdx.app.App;
import cm.graphics.Canvas;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Text;
import cm.graphics.Text2;

import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.CreateHelper2;
import com.cm.Bitmap.Config.Config;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.starterpack.StarterPackManager;
import com.telrilin.engine.view.component.DrDialog;
import com.telrilin.utils.FlurryEventManager;

import java.util.ArrayList;

public class MonetizationDialog extends DrDialog{
	private ISprite background;
	private Paint whitePaint;
	private Paint yellowPaint;
	
	private Text headerText;
	private ArrayList<Text> descriptionText;
	private OnMonetizationDialogEventListener eventListener;
		
	private ISprite closeDialog;
	private ISprite buyButton;
	private Text priceText;
	
	/**
	 * Callback supplied by the creator; it is notified of buy-button releases and of expiry
	 * forwarded through onOfferExpire.
	 */
	public interface OnMonetizationDialogEventListener {		
		public abstract void onBuyButtonClick();
		
		public abstract void onOfferExpire();
	}
	
	/**
	 * Does nothing when no listener was given.
	 */
	public void onOfferExpire(){
		if(eventListener!=null){
			eventListener.onOfferExpire();
		}
	}
	
	
	public MonetizationDialog(EngineInterface engine, ViewListener listener,
			OnMonetizationDialogEventListener eventListener) {		
		this.eventListener = eventListener;
		
		// Textures are registered once by name, and later dialogs reuse them.
		if (engine.getTexture("dialog_close") == null) {
			engine.addTexture("dialog_close", "graphics/menu/dialog_close.png", Config.RGB_565);
		}
		
		if (engine.getTexture("listitemPrice") == null) {
			engine.addTexture("listitemPrice", "graphics/menu/payments/RPpriceButton.png", Config.ARGB_8888);
		}
		
		closeDialog = engine.createSprite(engine.getTexture("dialog_close"));		
		closeDialog.setXY(551, 161);
		closeDialog.setLayer(14);
		// The close sprite has two tiles: 0 for normal, and 1 while a press that began on it is
		// held.
		closeDialog.setTiles(1, 2);
		closeDialog.setTileIndex(0);
		
		buyButton = engine.createSprite(engine.getTexture("listitemPrice"));
		buyButton.setXY(225, 305);
		buyButton.setLayer(14);
		
		whitePaint = new Paint();
		whitePaint.setColor(0xFFFFFFFF);
		whitePaint.setTextAlign(Paint.Align.LEFT);
		whitePaint.setTextSize(24);
        whitePaint.setTypeface(listener.getMainFont());
        whitePaint.setAntiAlias(true);
        whitePaint.setShadowLayer(3, 0, 0, 0xFF000000);
        
		yellowPaint = new Paint();
		yellowPaint.setColor(0xFFE8D123);
		yellowPaint.setTextAlign(Paint.Align.LEFT);
		yellowPaint.setTextSize(36);
        yellowPaint.setTypeface(listener.getMainFont());
        yellowPaint.setAntiAlias(true);
        yellowPaint.setShadowLayer(3, 0, 0, 0xFF000000);
        
        // The header sits at a fixed (220, 187); priceText has no position until setPrice aligns
        // it with the button.
        headerText = new Text("", 220, 187);
        headerText.setOwnPaintWhite(whitePaint);
        
        priceText = new Text2("");
        priceText.setOwnPaintWhite(yellowPaint);
	}
	
	/**
	 * Places the background at (15, 28) on the same layer as the buttons; draw paints it first so
	 * the others appear above it.
	 */
	public MonetizationDialog setBackground(EngineInterface engine, String textureName,  String textureFile){
		if (engine.getTexture(textureName) == null) {
			engine.addTexture(textureName, textureFile, Config.ARGB_8888);
		}
		
		background = engine.createSprite(engine.getTexture(textureName));
		background.setXY(15, 28);
		background.setLayer(14);
		
		return this;
	}
	
	public MonetizationDialog setHeader(String header){
		headerText.setText(header);
		
		return this;
	}
	
	/**
	 * Splits the message into lines no wider than width using the white paint. Line i sits at y =
	 * 222 + i*33, so the third line is at 288. Calling this again replaces the previous lines.
	 */
	public MonetizationDialog setMessage(EngineInterface engine, String message, int width){
		descriptionText = new ArrayList<Text>();
		
		Text temp = new Text("", 0, 0);
		temp.setOwnPaintWhite(whitePaint);
		
		ArrayList<String> desc = ((Engine)engine).splitString(message, temp.getOwnPaintWhite(), width, 0, ' ');
				
		for(int i=0;i<desc.size();i++){			
			Text descLine = new Text(desc.get(i), 225, 222 + i * 33);
			descLine.setOwnPaintWhite(whitePaint);
			
			descriptionText.add(descLine);
		}
		
		return this;
	}
	
	/**
	 * Returns void, so it has to end any setter chain. It loads the button texture before
	 * centering the price on the button.
	 */
	public void setPrice(String price){
		buyButton.preloadTexture();
		priceText.setText(price);
		CreateHelper2.alignByTarget(priceText, buyButton, CreateHelper.Align.CENTER);
	}
	

	@Override
	public void draw(Canvas canvas, Paint paint, Paint paint1) {
		drawSprite(canvas, paint, background);
		drawSprite(canvas, paint, closeDialog);
		drawSprite(canvas, paint, buyButton);

		headerText.setCanvas(canvas);
		headerText.drawSelf();
		
		priceText.setCanvas(canvas);
		priceText.drawSelf();
		
		for(Text el : descriptionText){
			el.setCanvas(canvas);
			el.drawSelf();
		}
	}

	/**
	 * On touchDown, only a press on the close sprite is consumed; it switches the sprite to the
	 * pressed tile.
	 */
	@Override
	public boolean touchDown(EngineInterface engine, float x, float y) {
		if(closeDialog.touchedIn(x, y, 30)){
			closeDialog.setTileIndex(1);
			return true;
		}
		return false;
	}

	/**
	 * Closing needs both a release over the sprite and tile 1 set by touchDown, so a drag that
	 * only ends on it does not close the dialog. Any other release restores tile 0. The method
	 * returns true in every case, so the dialog consumes all releases.
	 */
	@Override
	public boolean touchUp(EngineInterface engine, float x, float y) {
		if (closeDialog.touchedIn(x, y, 20) && (closeDialog.getTileIndex() == 1)) {
			engine.closeDialog();
			App.get(FlurryEventManager.class).SP_POPUP_CLOSE("close", App.get(StarterPackManager.class).getMinutesPassed());
			return true;
		} else {
			closeDialog.setTileIndex(0);
		}
		
		if(buyButton.touchedIn(x, y)){
			engine.closeDialog();
			if(eventListener!=null){
				eventListener.onBuyButtonClick();
			}
			App.get(FlurryEventManager.class).SP_POPUP_CLOSE("buy", App.get(StarterPackManager.class).getMinutesPassed());
			
			
			return true;
		}
		
		return true;
	}
	
	

	@Override
	public void dismiss(EngineInterface engine) {
		
	}

	/**
	 * The dialog cannot be dismissed, and dismiss does nothing; it closes only through its own
	 * buttons or through the listener.
	 */
	@Override
	public boolean isDismissable() {
		return false;
	}
	

}

/*
 * Registers a named sprite with the engine and delegates hit testing to the engine by that name.
 * When a click is reported, it forwards the click to an optional listener.
 */
package com.telrilin.engine.view.component;

import android.util.Log;

import cm.graphics.EngineInterface;

public class MenuButton {
	private String mSpriteName;
	private OnClickListener mListener;
	
	public MenuButton ( EngineInterface engine, String spriteName, String textureName, float x, float y, int layer ){
		mSpriteName = spriteName;		
		engine.addSprite(mSpriteName, textureName, x, y).setLayer(layer);
	}
	
	public boolean isTouched ( EngineInterface engine, float x, float y ){
		return engine.isTouched(mSpriteName, x, y, 50);
	}
	
	public void setOnClickListener ( OnClickListener listener ){
		mListener = listener;
	}
	
	public void onClick( EngineInterface engine ){
		// Without a listener, a click only logs, using the sprite name as the tag.
		if ( null == mListener ){
			Log.i(mSpriteName, "No listener defined");
		}else{
			mListener.click();
		}
	}
}

/*
 * Shows the current terms of service as wrapped text in a single menu tab, with a button below it.
 * Pressing the button marks the terms as shown, sets GDPR consent in the CalmeRex SDK and opens
 * the main menu. Back presses are swallowed, so the button is the way out shown here. Touch and
 * process events go to the MenuView first and then to the button, which is created in init, so
 * init must run before any of them.
 */
package com.telrilin.engine.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import cm.common.gdx.app.App;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.Text;

import com.calmerex.areametricssdk.CalmeRexSDK;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.terms_of_service.TermsServiceManager;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.OnClickListener;

import java.util.ArrayList;

public class TermsOfServiceView extends MenuView {

	Typeface electrotomeFont;
	
	Button mNextButton;
	@Override
	public boolean handleBack(EngineInterface engineInterface) {
		// back is blocked until the terms are accepted
		return true;
	}

	@Override
	public void init(EngineInterface engineInterface,
			final ViewListener listener) throws Exception {
		super.init(engineInterface, listener);
		
		electrotomeFont = listener.getMainFont();
		
		// This Text is never added to a tab; it only supplies the paint that splitString uses to
		// measure word widths.
		Text text = new Text("", 0, 0);
		text.setOwnPaint(24, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
		
		String message = App.get(TermsServiceManager.class).getCurrentTerms();
		
		// wrap the terms into lines of at most 730 px
		ArrayList<String> list = ((Engine)engineInterface).splitString(message, text.getOwnPaintWhite(), 730, 0, ' ');
		
		addTab(engineInterface, RacingSurfaceView.getString(R.string.TXT_TERMS).toUpperCase());
		for (int i=0;i<list.size();++i){
			// Each wrapped line sits 30 px below the previous one, starting at y 30; the third
			// line (i = 2) lands at y 90.
			text = new Text(list.get(i), 0, (i+1)*30);
			text.setOwnPaint(24, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
			
			addTabContent(engineInterface, 0, text);
		}
		
		setCurrentTab(engineInterface, 0);
		
		// The button label is read from a string resource in the com.bytedance SDK's R class, not
		// from the game's own R.
		mNextButton = new Button(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.tt_video_bytesize), new OnClickListener() {
			@Override
			public void click() {
				App.get(TermsServiceManager.class).onTermsShown();
				// The consent call is wrapped so that an SDK exception is only printed and the
				// move to the main menu still happens.
				try {
					Log.d("CalmeRex", "setUserGDPRConsent");
					CalmeRexSDK.INSTANCE.setUserGDPRConsent(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				listener.setNewView(new MainMenuView2(), false);
			}
		});
		mNextButton.setXY(690, 417);
		
	}
	
	@Override
	public void touchDown(EngineInterface engineInterface, float x, float y) {
		super.touchDown(engineInterface, x, y);
		
		mNextButton.touchDown(engineInterface, x, y);
	}
	
	@Override
	public void touchUp(EngineInterface engineInterface, float x, float y) {
		super.touchUp(engineInterface, x, y);
		
		mNextButton.touchUp(engineInterface, x, y);
	}
	
	@Override
	public void process(EngineInterface engineInterface, long delta) {
		super.process(engineInterface, delta);
		mNextButton.process(engineInterface, delta);
		

	}

}

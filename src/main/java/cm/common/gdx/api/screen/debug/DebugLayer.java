/*
 * Overlay screen holding a Debug button and a top-left frame counter; clicking the button switches
 * to debugScreenType when one is set.
 */
package cm.common.gdx.api.screen.debug;

import cm.common.gdx.api.graphics.GfxApi;
import cm.common.gdx.api.screen.GenericScreen;
import cm.common.gdx.api.screen.Screen;
import cm.common.gdx.app.App;
import cm.common.gdx.creation.Create;

import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class DebugLayer extends GenericScreen {

	public DebugFps fps;
	public TextButton debugButton;
	/**
	 * Screen the button opens; while it is null, clicks do nothing.
	 */
	public Class<? extends Screen> debugScreenType;

	public DebugLayer() {
		super();
		debugButton = Create.actor(this,new TextButton("Debug", App.get(GfxApi.class).getDefaultSkin()))
			.done();
		fps = Create.actor(this, new DebugFps())
			.align(CreateHelper.Align.TOP_LEFT)
			.done();
		// The root itself takes no touches, and only its children, the button and counter, receive
		// them.
		root.setTouchable(Touchable.childrenOnly);
		
		// Button
		
		debugButton.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(debugScreenType != null)
					screenApi.setScreen(debugScreenType);
			}
			
		});
	}

}

package cm.common.gdx.api.screen;

import cm.common.gdx.GdxHelper;
import cm.common.gdx.creation.Create;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.CGroup;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.CCell;

/**
 * Group shown over a screen's root, centred on it, with a full-screen overlay behind its content.
 * Its state moves through HIDE, PENDING and SHOW.
 */
public class Popup extends CGroup {
	
	public static enum PopupState {
		/** if popup is pending until current transition to new screen is finished */
		PENDING,
		/** if popup is shown */
		SHOW,
		/** if popup is hidden */
		HIDE
	}
	
	/**
	 * fade in and fade out durations, might be overridden
	 */
	public float fadeInDuration, fadeOutDuration;
	
	/**
	 * full screen overlay
	 */
	public CCell fade;
	
	protected boolean backButtonDisabled = false;
	
	ScreenApiImpl screenApi;
	private Runnable hideRunnable;
	
	PopupState state = PopupState.HIDE;
	Class<? extends Screen> targetScreen;
	
	public Popup() {
		// The overlay is oversized, from -10000 to +10000, so it still covers the whole screen
		// wherever the popup is placed.
		fade = Create.actor(this, new CCell()).dimension(-10000, -10000, 20000, 20000).color(0, 0, 0, 150).done();
	}
	
	void show(final Screen screen) {
		// Drops a fade-out left over from an earlier hide; its removeActor would otherwise detach
		// the popup again after it is re-added.
		clearActions();
		setTouchable(Touchable.enabled);
		
		final Group screenGroup  = screen.getRoot();
		// The stage is taken from the screen root, so the root must already be on a stage or the
		// focus calls below throw.
		final Stage stage = screenGroup.getStage();
		screenGroup.addActor(this);
		//center on screen
		setPosition((screenGroup.getWidth() - getWidth()) * 0.5f, (screenGroup.getHeight() - getHeight()) * 0.5f);
		stage.setKeyboardFocus(this);
		//scroll focus needed to capture on mouse moved events (for tooltip actors)
		stage.setScrollFocus(this);
		if (fadeInDuration > 0) {
			// Starts fully transparent so the fade-in is visible.
			getColor().a = 0;
			addAction(Actions.fadeIn(fadeInDuration, Interpolation.fade));
		} else {
			getColor().a = 1;
		}
		
		state = PopupState.SHOW;
	}
	
	public void hide() {
		// hide() may be called from any thread; the work always runs on the Gdx thread.
		if (GdxHelper.isGdxThread()) {
			_hide();
		} else {
			Gdx.app.postRunnable(new Runnable() {
				
				@Override
				public void run() {
					_hide();
				}
			});
		}
	}
	
	private void _hide() {
		// A popup not shown through screenApi skips teardown, but hideRunnable still runs,
		// including on repeated calls.
		if (screenApi != null) {
			screenApi.hidePopup(this);
			// Ignores touches while the fade-out plays.
			setTouchable(Touchable.disabled);
			if (fadeOutDuration > 0) {
				addAction(Actions.sequence(Actions.fadeOut(fadeOutDuration, Interpolation.fade), Actions.removeActor()));
			} else {
				remove();
			}
			
			screenApi = null;
			state = PopupState.HIDE;
			targetScreen = null;
		} 
		if (hideRunnable != null) {
			hideRunnable.run();
		}
	}
	
	/**
	 * runnable that will be ran when popup will be hidden
	 */
	public void setHideRunnable(final Runnable hideRunnable) {
		this.hideRunnable = hideRunnable;
	}
	
	/**
	 * removes a pending popup from screen api, since 
	 * popup target screen will no longer exist
	 */
	public void cancel() {
		state = PopupState.HIDE;
		targetScreen = null;
		// Only valid while screenApi is set, i.e. while pending; otherwise this throws
		// NullPointerException.
		screenApi.pendingPopups.removeValue(this, true);
		screenApi = null;
	}
	
	/**
	 * called when screen api invocations are blocked
	 */
	protected void blocked() {}
	
	/**
	 * called when screen api invocations are unblocked
	 */
	protected void unblocked() {}
	
	public PopupState getState() {
		return state;
	}
	
	public Class<? extends Screen> getTargetScreen() {
		return targetScreen;
	}
	
	public final boolean canClose() {
		// A PENDING popup cannot be closed.
		return state == PopupState.SHOW;
	}
}

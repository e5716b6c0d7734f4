/*
 * Base for screens that own a layer-ordered list of actors. addActor keeps the list sorted by
 * layer. touchDown and touchUp pass a touch from the highest layer down until one visible actor
 * consumes it, and process advances every actor each frame. The static Actor.layerChanged flag is
 * shared with the actors: sorting clears it, and the touch handlers sort again lazily while it is
 * set. unloadView disposes the actors and stops consuming notices from the recorded senders.
 */
package com.telrilin.engine.view;

import android.graphics.Paint;
import android.util.Log;

import cm.common.gdx.notice.NoticeHandler;
import cm.graphics.Canvas;
import cm.graphics.EngineInterface;

import com.badlogic.gdx.scenes.scene2d.UiHelper2;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.ui.Actor;
import com.telrilin.engine.ui.ActorHolder;
import com.telrilin.engine.ui.IActor;
import com.telrilin.engine.ui.RadioButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class GeneralView extends NoticeHandler implements ActorHolder {
	protected ViewListener listener;
	/** kept sorted by layer; touch handling walks it from the top layer down */
	protected List<IActor> actors = new ArrayList<IActor>();
    public boolean regularScreen = true;

	/**
	 * Ascending layer order, so the last element is the topmost actor.
	 */
	protected static final Comparator<IActor> byLayer = new Comparator<IActor>() {
		@Override
		public int compare(IActor o1, IActor o2) {
			return o1.getLayer() - o2.getLayer();
		}
	};
    protected final ScreenParamsImpl params = new ScreenParamsImpl();

    protected void sortActorsByLayer() {
        Actor.layerChanged = false;
        // Collections.sort is stable, so actors on the same layer keep their insertion order, and
        // the one added later is tried first on a touch.
        Collections.sort(actors, byLayer);
    }

	@Override
    public <T extends IActor> T addActor(T actor) {
		if (actor != null) {
			actors.add(actor);
			actor.setParentView(this);
            sortActorsByLayer();
		}
		return actor;
	}

    public void addActors(IActor...actors) {
        if (actors == null) return;
        for (IActor actor : actors) {
            addActor(actor);
        }
    }

    /**
     * Takes only collections of RadioButton; each element goes through addActor, so null elements
     * are skipped and the list is sorted again after each one.
     */
    public void addActors(Collection<RadioButton> actors) {
        if (actors == null) return;
        for (IActor actor : actors) {
            addActor(actor);
        }
    }

	public boolean removeActor(IActor actor) {
		if (actor == null) return false;
		// Removing an element keeps the order of the rest, so no new sort is needed.
		return actors.remove(actor);
	}

	public final void clear() {
		try {
			// Actors are disposed before the list is emptied; if disposal throws, the exception is
			// printed and the list is not cleared.
			UiHelper2.safeDispose(actors);
			actors.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void touchDown(float x, float y) {
        if (Actor.layerChanged) {
            sortActorsByLayer();
        }
		// Example: with layers [0, 2, 5], actors are tried in the order 5, 2, 0; if the layer-5
		// actor is hidden or returns false, the layer-2 actor gets the touch.
		for (int i = actors.size() - 1; i >= 0; i--) {
			IActor actor = actors.get(i);
			if (actor.isVisible() && actor.touchDown(x, y)) {
                 break;
            }
		}
	}

    public void touchUp(float x, float y) {
        if (Actor.layerChanged) {
            sortActorsByLayer();
        }
        System.out.println("GeneralView.touchUp() " + x +" " +y + " actors " + actors.size());
        for (int i = actors.size() - 1; i >= 0; i--) {
            IActor actor = actors.get(i);
            if (actor.isVisible() && actor.touchUp(x, y)) {
                break;
            }
        }
    }


	public void unloadView(EngineInterface ei) {
		clear();
		Log.d("EVENT_VIDEO", "unloadView senders="+senders);
		// senders is set to null after unsubscribing, so a second unloadView does not repeat the
		// unsubscribe.
		if (senders != null) {
			removeConsumeEventsFor(this, senders);
			senders = null;
		}
	}

	public void init(EngineInterface ei, ViewListener listener) throws Exception {
		this.listener = listener;
	}

	public ScreenParamsImpl getParams() {
		return params;
	}

	////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////
	// EXT CALLS

	public boolean handleBack(EngineInterface ei) {
		// false means the back key is not handled here; subclasses return true to consume it.
		return false;
	}

	public void keyDown(EngineInterface ei, int keyCode) {
	}
	public void keyUp(EngineInterface ei, int keyCode) {
	}

	/**
	 * Updates run in list order, lowest layer first.
	 */
	public void process(EngineInterface ei, long deltaTime) {
		for (IActor actor : actors) {
			actor.update(deltaTime);
		}
	}
	/**
	 * These EngineInterface overloads do nothing here; the actor dispatch lives in the (x, y)
	 * versions above.
	 */
	public void touchDown(EngineInterface ei, float x, float y) {}
	public void touchUp(EngineInterface ei, float x, float y) {}
	public void render(Canvas graphics, Paint paint) {}
}

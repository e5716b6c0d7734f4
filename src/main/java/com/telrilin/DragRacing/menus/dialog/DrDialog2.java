package com.telrilin.DragRacing.menus.dialog;

import android.graphics.Paint;

import cm.graphics.Canvas;
import cm.graphics.CanvasDrawable;
import cm.graphics.EngineInterface;

import com.telrilin.engine.ui.ActorHolder;
import com.telrilin.engine.ui.IActor;
import com.telrilin.engine.ui.Ui;
import com.telrilin.engine.view.component.DrDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog built from actors, like a NewGeneralView: the actors are drawn in the order added and the
 * topmost one that takes a touch gets it.
 */
public abstract class DrDialog2 extends DrDialog implements ActorHolder {
    protected final List<IActor> actors = new ArrayList<IActor>();

    @Override
    public <T extends IActor> T addActor(T actor) {
        if (actor != null) {
            actors.add(actor);
        }
        return actor;
    }

    public void removeActor(IActor actor) {
        actors.remove(actor);
    }

    /** Aligns the actors again, e.g. after texts changed their width. */
    protected final void realign() {
        for (IActor actor : actors) {
            Ui.realign(actor);
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint, Paint paintText) {
        for (IActor actor : actors) {
            if (actor instanceof CanvasDrawable) {
                ((CanvasDrawable) actor).setCanvas(canvas);
            }
            actor.draw();
        }
    }

    @Override
    public boolean touchDown(EngineInterface engine, float x, float y) {
        for (int i = actors.size() - 1; i >= 0; i--) {
            if (actors.get(i).touchDown(x, y)) return true;
        }
        return false;
    }

    @Override
    public boolean touchUp(EngineInterface engine, float x, float y) {
        for (int i = actors.size() - 1; i >= 0; i--) {
            if (actors.get(i).touchUp(x, y)) return true;
        }
        return false;
    }

    @Override
    public void dismiss(EngineInterface engine) {
    }
}

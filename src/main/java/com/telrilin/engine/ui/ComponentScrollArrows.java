/*
 * Overlay that puts two arrow sprites at the left and right edges of a linked ComponentsScroll and
 * moves its selection by one item per click. Each click logs and then posts the change through
 * App.run, where the new index is checked against 0 and getMaxSelectionId. draw hides an arrow
 * when the selection is at that end. link copies the scroll's size before realigning so the arrows
 * sit on the scroll's edges.
 */
package com.telrilin.engine.ui;

import cm.common.gdx.app.App;
import cm.graphics.SSprite;

import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.CreateHelper2;
import com.badlogic.gdx.scenes.scene2d.ui.LinkModelGroup2;
import com.telrilin.engine.view.component.OnClickListener;

public class ComponentScrollArrows extends LinkModelGroup2<ComponentsScroll> {

    /**
     * Both arrows use the same image; the constructor rotates the left one by 180 degrees, and it
     * is placed 28 units further left.
     */
    SSprite arrowLeft = Ui.sprite(this, "graphics/menu/arrow_rt.png").align(this, CreateHelper.Align.CENTER_LEFT, -28, 0).done();
    SSprite arrowRight = Ui.sprite(this, "graphics/menu/arrow_rt.png").align(this, CreateHelper.Align.CENTER_RIGHT, 0, 0).done();

    public ComponentScrollArrows() {
        arrowLeft.setTiles(1, 2);
        arrowRight.setTiles(1, 2);
        arrowLeft.setRotationDegree(180f);
        arrowLeft.addListener(new OnClickListener() {
            @Override
            public void click() {
                System.out.println("ComponentScrollArrows. <<<< " + model.getSelectedId() + ' ' + model.getMaxSelectionId());
                // The bounds check runs inside the posted runnable, so it tests the selection as
                // it is when the runnable runs, not at click time.
                App.run(new Runnable() {
                    @Override public void run() {
                        if (model != null && model.getSelectedId() > 0) {
                            model.setSelectedId(model.getSelectedId() - 1);
                        }
                    }
                });
            }
        });
        arrowRight.addListener(new OnClickListener() {
            @Override
            public void click() {
                System.out.println("ComponentScrollArrows. >>>> " + model.getSelectedId() + ' ' + model.getMaxSelectionId());
                App.run(new Runnable() {
                    @Override public void run() {
                        if (model != null && model.getSelectedId() < model.getMaxSelectionId()) {
                            model.setSelectedId(model.getSelectedId() + 1);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void link(ComponentsScroll model) {
        super.link(model);
        CreateHelper2.copyDimension(this, model);
        realign();
    }

    @Override
    public void draw() {
        if (model != null) {
            arrowLeft.setVisible(true);
            arrowRight.setVisible(true);
            // Visibility is reset each frame: selection 0 with max 3 hides only the left arrow,
            // and with max 0 both arrows are hidden.
            if (model.getSelectedId() >= model.getMaxSelectionId()) arrowRight.setVisible(false);
            if (model.getSelectedId() <= 0) arrowLeft.setVisible(false);
        }
        super.draw();
    }
}

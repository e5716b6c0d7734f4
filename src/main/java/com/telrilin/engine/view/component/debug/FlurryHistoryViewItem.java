/*
 * Shows one recorded Flurry event in a fixed 200 by 100 group as a single line of text. The text
 * is built when a model is linked.
 */
package com.telrilin.engine.view.component.debug;

import cm.common.util.lang.StringBuildHelper;
import cm.common.util.lang.StringHelper;
import cm.graphics.Text;

import com.badlogic.gdx.scenes.scene2d.UiHelper2;
import com.badlogic.gdx.scenes.scene2d.ui.LinkModelGroup2;
import com.telrilin.DragRacing.api.FlurryEventsMapper;
import com.telrilin.engine.ui.Ui;
import com.telrilin.engine.view.RacingSurfaceView;

public class FlurryHistoryViewItem extends LinkModelGroup2<FlurryEventsMapper.FlurryEventItem> {
    Text text;

    public FlurryHistoryViewItem() {
        text = Ui.text(this, "",
                RacingSurfaceView.instance.getMainFont(),24).done();
        UiHelper2.setSize(this,200, 100);
    }

    @Override
    public void link(FlurryEventsMapper.FlurryEventItem model) {
        super.link(model);
        StringBuildHelper sbh = StringBuildHelper.get();
        // The line holds the notice, then the formatted timestamp, then the event's data array
        // joined with single spaces.
        text.setText(model.notice + " " + StringHelper.getTimeFormatted(model.timeStamp, false) + " " + sbh.arrayAsString(model.data, ' '));
    }

}

/*
 * Privacy screen built on MenuView: init makes one tab holding a heading, then the privacy text
 * wrapped into lines, and adds a button that opens the full policy page. The whole layout is built
 * once in init, using the listener's main font.
 */
package com.telrilin.engine.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.Text;

import com.telrilin.DragRacing.R;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.view.component.OnClickListener;

import java.util.ArrayList;

public class PrivacyView extends MenuView  {

    Typeface electrotomeFont;

    @Override
    public void init(EngineInterface e, ViewListener listener) throws Exception {
        super.init(e, listener);
        electrotomeFont = listener.getMainFont() ;
        
        addTab(e, RacingSurfaceView.getString(R.string.TXT_PRIVACY_SMALL));

        Text pt = new Text(RacingSurfaceView.getString(R.string.TXT_PRIVACY_SHORT), 0, 0);
        pt.setOwnPaint(24, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
        addTabContent(e, 0, pt);

        // Both privacy strings are joined with a newline before wrapping, so they appear as one
        // block.
        String privacy = RacingSurfaceView.getString(R.string.TXT_PRIVACY) + "\n" + RacingSurfaceView.getString(R.string.TXT_PRIVACY_2);
        // Wraps the text to a width of 725 and breaks only at spaces, measured with the heading's
        // paint so the line widths match how the lines are drawn.
        ArrayList<String> alist = ((Engine)e).splitString(privacy, pt.getOwnPaintWhite(), 725, 0, ' ');

        for(int i = 0; i < alist.size(); i++){
            // Lines start one row below the heading at y 0 and are 30 apart, so they sit at 30,
            // 60, 90 and so on.
            Text t = new Text(alist.get(i), 0, (i + 1) * 30);
            t.setOwnPaint(24, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
            addTabContent(e, 0, t);
        }

        setCurrentTab(e, 0);

        addButton(e, RacingSurfaceView.getString(R.string.TXT_VIEW_FULL), 690, OnClickListener.Methods.openURL("http://company.example/about-us/privacy-policy/"));
    }

}

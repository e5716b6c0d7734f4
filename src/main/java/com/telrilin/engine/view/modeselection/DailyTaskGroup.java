/*
 * Shows one daily task as a row: a checked or unchecked box, up to three lines of description, a
 * progress counter, the respect-point reward and a claim button. The constructor builds and
 * positions every child once. setData fills them from a DailyTask and picks which are visible from
 * its complete and claimed state. A claim goes from the button through dailyTask.claimReward to
 * the callback set with setOnClaimCallback, so a click does nothing until setData has run.
 */
package com.telrilin.engine.view.modeselection;

import android.graphics.Paint;
import android.graphics.Paint.Align;

import cm.graphics.Engine;
import cm.graphics.EngineInterface;

import com.telrilin.engine.ViewListener;
import com.telrilin.engine.daily.tasks.DailyTask;
import com.telrilin.engine.ui.Group;
import com.telrilin.engine.ui.Image;
import com.telrilin.engine.ui.Label;
import com.telrilin.engine.view.component.OnClickListener;

import java.util.ArrayList;

public class DailyTaskGroup extends Group {
  
  DailyTask dailyTask;
  
  private Runnable onClaimCallback;
  
  /**
   * Three fixed description lines placed 22 units apart, at y 30, 52 and 74.
   */
  Label[] labelTask = new Label[3]; 
  /**
   * Both checkboxes sit at the same spot, and setData shows exactly one of them.
   */
  Image checkBoxOffTaskOn;
  Image checkBoxOffTaskOff;
  Label labelProgress;
  Label labelTaskRP;
  /**
   * Used only to measure text when the description is split into lines, at size 20.
   */
  Paint paint = new Paint();
  ClaimButton claimButton;
  
  public DailyTaskGroup(int id, EngineInterface engine, ViewListener listener) {
    super();
    paint.setTextAlign(Align.LEFT);
    paint.setTextSize(20);
    
    checkBoxOffTaskOn = new Image("graphics/menu/checkbox_on.png");
    checkBoxOffTaskOn.setX(14);
    checkBoxOffTaskOn.setY(10);
    checkBoxOffTaskOn.setVisible(true);
    checkBoxOffTaskOn.setLayer(7);
    
    checkBoxOffTaskOff = new Image("graphics/menu/checkbox_off.png");
    checkBoxOffTaskOff.setX(14);
    checkBoxOffTaskOff.setY(10);
    checkBoxOffTaskOff.setVisible(true);
    checkBoxOffTaskOff.setLayer(7);
    
    Label labelTask0 = new Label("");
    labelTask0.setX(41);
    labelTask0.setTextColor(0xFFFFFFFF);
    labelTask0.setY(30);
    labelTask0.setVisible(true);
    labelTask0.setTextAlign(Align.LEFT);
    
    Label labelTask1 = new Label("");
    labelTask1.setX(41);
    labelTask1.setTextColor(0xFFFFFFFF);
    labelTask1.setY(52);
    labelTask1.setVisible(true);
    labelTask1.setTextAlign(Align.LEFT);
    
    Label labelTask2 = new Label("");
    labelTask2.setX(41);
    labelTask2.setTextColor(0xFFFFFFFF);
    labelTask2.setY(74);
    labelTask2.setVisible(true);
    labelTask2.setTextAlign(Align.LEFT);    
    
    claimButton = new ClaimButton(id, new OnClickListener() {
      @Override
      public void click() {
        if (dailyTask != null) {
          dailyTask.claimReward(new Runnable() {
			
			@Override
			public void run() {
				if (onClaimCallback != null) {
					onClaimCallback.run();
				}
				
			}
		});
        }
      }
    });
    // The parent is set before setXY so that coordinatesUpdated adds this group's absolute
    // position to the local (316, 10).
    claimButton.setParent(this);
    claimButton.setXY(316, 10);    
    addActor(claimButton);
    
    labelTask[0] = labelTask0;
    labelTask[1] = labelTask1;
    labelTask[2] = labelTask2;
    
    labelProgress = new Label("");
    labelProgress.setX(310);
    labelProgress.setTextColor(0xFFEEDAAB);
    // Aligned with the first description line.
    labelProgress.setY(labelTask0.getY());
    labelProgress.setVisible(true);
    labelProgress.setTextAlign(Align.CENTER);
    
    // Placeholder text; setData replaces it with the task's reward.
    labelTaskRP = new Label("+3 RP");
    labelTaskRP.setTextColor(0xFF8ADDFF);
    labelTaskRP.setX(310);
    labelTaskRP.setY(55);
    labelTaskRP.setVisible(true);
    labelTaskRP.setTextAlign(Align.CENTER);
    
    addActor(checkBoxOffTaskOff);
    addActor(checkBoxOffTaskOn);
    addActor(labelTask0);
    addActor(labelTask1);
    addActor(labelTask2);
    addActor(labelTaskRP);
    addActor(labelProgress);
  }

  public void setData(DailyTask dailyTask) {
    this.dailyTask = dailyTask;
    
    labelTaskRP.setText("+"+dailyTask.getReward()+" RP");
    // Whole-number progress is shown without decimals: 2.0 of 5 gives [2/5], while 2.5 gives
    // [2.5/5]. Max progress is always truncated to an int.
    if ((int)dailyTask.getProgress() == dailyTask.getProgress()) {
    	labelProgress.setText(" ["+(int)dailyTask.getProgress()+"/"+(int)dailyTask.getMaxProgress()+"]");
    } else {
    	labelProgress.setText(" ["+dailyTask.getProgress()+"/"+(int)dailyTask.getMaxProgress()+"]");
    }
    
    // Wraps the description to 270 units wide, measured with the paint above.
    ArrayList<String> text = Engine.instance.splitString(dailyTask.getDescription(), paint, 270, 0, ' ');
    
    // Only three lines fit, so with four or more the third line gets an ellipsis and the rest are
    // dropped. With fewer lines, the unused labels are set to empty text.
    if (text.size() > 3) {
        text.set(2, text.get(2)+"...");
    }
    
    
    
    for (int i = 0; i < labelTask.length; i++) {
    	labelTask[i].setText(text.size() > i ? text.get(i): "");
        labelTask[i].fadeIn(500);
    }
    labelTaskRP.fadeIn(500);
    labelProgress.fadeIn(500);
    
    // Complete and unclaimed shows the claim button. Complete and claimed also hides the button,
    // the progress and the reward. Incomplete shows the empty box and the progress.
    if (dailyTask.isComplete()) {
      checkBoxOffTaskOn.setVisible(true);
      checkBoxOffTaskOff.setVisible(false);
      labelProgress.setVisible(false);
      claimButton.setVisible(true);
      if (dailyTask.isClaimed()) {
    	  claimButton.setVisible(false);
    	  labelProgress.setVisible(false);
    	  labelTaskRP.setVisible(false);
      }
    } else {
      checkBoxOffTaskOn.setVisible(false);
      checkBoxOffTaskOff.setVisible(true);
      labelProgress.setVisible(true);
      claimButton.setVisible(false);
    }
  }

  @Override
  public boolean touchUp(float x, float y) {
    // Only the claim button reacts to touches, and its result reports whether the touch was
    // handled.
    return claimButton.touchUp(x, y);
  }

/**
 * Run when claimReward invokes its callback; may be left null.
 */
public void setOnClaimCallback(Runnable runnable) {
	this.onClaimCallback = runnable;
}
  
}

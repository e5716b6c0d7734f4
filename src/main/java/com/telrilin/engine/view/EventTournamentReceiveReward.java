/*
 * Adapts the reward popup to announce a tournament placement. It hides both arrows, relabels the
 * button Open, titles the dialog with the event name and adds a third line naming the reward type.
 * Pressing Open plays a sound and opens EventTournamentReceiveResourcePopup at index 0 over the
 * current container's elements, which credits them one at a time.
 */
package com.telrilin.engine.view;

import android.graphics.Color;
import android.graphics.Paint;

import cm.graphics.Canvas;
import cm.graphics.Text;

import com.telrilin.DragRacing.R;
import com.telrilin.engine.SoundManager;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.tournament.event.TournamentEventType;
import com.telrilin.engine.tournament.event.TournamentReward;
import com.telrilin.engine.tournament.event.TournamentRewardType;

import java.util.ArrayList;

public class EventTournamentReceiveReward extends EventTournamentRewardPopup {

	Text txtLine3;

	TournamentEventType eventType;
	long position;

	int rewardIndex;

	public EventTournamentReceiveReward(ViewListener l,
			int aRewardIndex,
			long aPosition,
			TournamentEventType aTournamentEventType,
			ArrayList<TournamentReward> aRewardContainers) {

		super(l, aRewardContainers);

		eventType = aTournamentEventType;
		position = aPosition;
		rewardIndex = aRewardIndex;

		mArrowNext.setVisible(false);
		mArrowPrev.setVisible(false);
		mButtonOk.getText().setText(RacingSurfaceView.getString(R.string.TXT_OPEN));

		mHeaderText.setText(eventType.getName() + " " + RacingSurfaceView.getString(R.string.TXT_EVENT));

		txtLine3 = new Text("", mContainerName.getX(), 280);
		txtLine3.setOwnPaint(24, Color.WHITE, Paint.Align.LEFT, l.getMainFont());
		txtLine3.setAntiAlias(true);

		// Applies the texts again now that rewardIndex and txtLine3 are set; the override checks
		// txtLine3 for null in case it is called before this point.
		setCurrentReward(currentReward, rewardContainers.get(currentReward));

		setOkClickListener(new onOKClickInterface() {

			@Override
			public void onOKClick() {
				// Reads currentReward when the button is pressed, so the container shown at that
				// moment is the one opened.
				SoundManager.playSound(SoundManager.SND_OPEN_CONTEINER);

				// Show receive container reward popup
				e.showDialog(new EventTournamentReceiveResourcePopup(
						l,
						rewardContainers.get(currentReward).getRewards(),
						0
						)
				);

			}

		});


	}


	@Override
	protected void setCurrentReward(int aCurrentReward, TournamentReward aRewardContainer) {
		super.setCurrentReward(aCurrentReward, aRewardContainer);

		mContainerName.setText("");

		// An out-of-range rewardIndex leaves the name line empty instead of indexing past the enum
		// values.
		if (rewardIndex >= 0 && rewardIndex < TournamentRewardType.values().length) {
			String rewardName = RacingSurfaceView.getString(TournamentRewardType.values()[rewardIndex].getDescrResID());
			String s = RacingSurfaceView.getString(R.string.TXT_YOU_REACHED_TOP) + " " + rewardName;
			mContainerName.setText(s);
			// When the full sentence is wider than 300 pixels, only the reward name is shown.
			if (mContainerName.getTextWidth() > 300)
				mContainerName.setText(rewardName);

		}

		mContainerDescription.setText(RacingSurfaceView.getString(R.string.TXT_YOUR_REWARD) + ":");

		if (txtLine3 != null) {
			txtLine3.setText(
					RacingSurfaceView.getString(aRewardContainer.getRewardType().getNameResID()) );
		}


	}


	@Override
	public void draw(Canvas c, Paint bkPaint, Paint textPaint) {

		super.draw(c, bkPaint, textPaint);

		txtLine3.setCanvas(c);
		txtLine3.drawSelf();
	}

}

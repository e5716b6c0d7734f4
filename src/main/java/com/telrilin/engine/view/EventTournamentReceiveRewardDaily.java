/*
 * Daily-challenge variant of the tournament reward popup: it keeps the Open flow but titles the
 * dialog as daily tasks and replaces the placement line with a fixed all-tasks-complete message.
 */
package com.telrilin.engine.view;

import com.telrilin.DragRacing.R;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.tournament.event.TournamentEventType;
import com.telrilin.engine.tournament.event.TournamentReward;

import java.util.ArrayList;

/** 
 * Daily challenges receive reward
 *
 */
public class EventTournamentReceiveRewardDaily extends EventTournamentReceiveReward {

	public EventTournamentReceiveRewardDaily(ViewListener l,
			int aRewardIndex,
			long aPosition,
			TournamentEventType aTournamentEventType,
			ArrayList<TournamentReward> aRewardContainers) {

		super(l,
				aRewardIndex,
				aPosition,
				aTournamentEventType,
				aRewardContainers
				);

		// Set after the super constructor so it replaces the event-name header.
		mHeaderText.setText(RacingSurfaceView.getString(R.string.TXT_DAILY_TASKS));
	}

	@Override
	protected void setCurrentReward(int aCurrentReward, TournamentReward aRewardContainer) {
		// The parent runs first, then its name line is overwritten; the description and
		// reward-type line end up the same as the parent's.
		super.setCurrentReward(aCurrentReward, aRewardContainer);

		mContainerName.setText(RacingSurfaceView.getString(R.string.TXT_DAILY_ALL_TASKS_COMPLETE));
		mContainerDescription.setText(RacingSurfaceView.getString(R.string.TXT_YOUR_REWARD) + ":");

		if (txtLine3 != null) {
			txtLine3.setText(
					RacingSurfaceView.getString(aRewardContainer.getRewardType().getNameResID()) );
		}
	}


}

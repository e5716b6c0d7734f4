/*
 * Shows a scrollable left-hand list of the player followed by their friends, and on the right the
 * best times for ten levels in two variants for the selected entry, coloured against the player's
 * own times. init loads textures, restores the stored selection and calls refreshView, which
 * rebuilds the names, list sprites and time arrays from FriendsLoader and BestResultsManager; it
 * then creates the cash panel and four buttons. process redraws every text each frame,
 * touchDown/touchUp handle dragging, buttons and selection, and keyDown moves the selection. After
 * refreshView, index 0 of the names and time arrays is the player and friend k of the loader's
 * list sits at index k+1, which is why loader calls use mSelectedIdx-1.
 */
package com.telrilin.engine.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.KeyEvent;

import cm.common.gdx.app.App;
import cm.common.gdx.notice.Notice;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.BestResultsManager;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.ToastHelper;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.DragRacing.menus.dialog.Dialogs;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.FriendStatistic;
import com.telrilin.engine.game.RaceResult;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.CashBox;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.engine.view.modeselection.ModeSelectionView;

import java.util.ArrayList;

public class FriendListView extends GeneralView {
    Typeface electrotomeFont;


    int mSelectedIdx = 0;
    ViewListener mListener;
    boolean waitForUp = false;
    private CashBox mCashPanel;
    String[] mFriendNames = {"",""};
	/**
	 * Indexed [entry][level][variant] in seconds. refreshView stores -1 where a friend has no
	 * result, and row 0 is filled with the player's times.
	 */
	float[][][] mFriendTimes = new float[mFriendNames.length][10][2];		//friend times for each level, -1 if no result yet
	/**
	 * The player's best times as [level][variant] in seconds, or -1 when BestResultsManager
	 * reports none.
	 */
	float[][] mPlayerTimes = new float[10][2];
	
	boolean scrollingY = false, firstTouch = true;
	/**
	 * lastY is the last touch y used for drag deltas, and scrollStartThreshold is the slack in
	 * pixels a finger must move before a drag counts. yScroll_l and yScroll_r stay within [-max,
	 * 0].
	 */
	float lastY = 0,yScroll_r=0,yScrollMax_r=0, yScroll_l=0,yScrollMax_l=0,scrollStartThreshold=0;
	private ArrayList<Button> mButtons = new ArrayList<Button>();
	private static final float BUTTON_ROW_Y = 417;
	int textX = 155, textY = 185, textWidth = 520;

    public FriendListView(){
    }


	/**
	 * When a loader refresh or friend-added notice arrives, the view is rebuilt 100 ms later,
	 * keeping the current selection.
	 */
	public void consumeNotice(Notice notice) {
		super.consumeNotice(notice);
		System.out.println("FriendListView.consumeNotice() " + notice);
		if (notice.is(FriendsLoader.EVENT_REFRESH_FRIEND_VIEW, FriendsLoader.EVENT_FRIEND_ADDED)) {
			App.run(new Runnable() {
				@Override
				public void run() {
					refreshView(Engine.instance, mSelectedIdx);
				}
			}, 100);
		}
	}

	/**
	 * All texts are cleared and re-created on every frame, so scroll offsets take effect
	 * immediately.
	 */
	private void drawTexts(EngineInterface ei){
    	ei.clearTexts();
    	//left list of names

		Text title = new Text(RacingSurfaceView.getString(R.string.TXT_FRIENDS), 55, 115);
		title.setOwnPaint(28, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
		ei.addText(title);

		int itemNum = 0;
    	for (String friend : mFriendNames){
    		// Rows are 50 px apart and shifted by the left scroll. For example, with yScroll_l =
    		// -30, row 2 sits at 157 + 100 - 30 = 227.
    		int y = 157 + (50*itemNum) + (int)yScroll_l;
    		Text friendText = new Text(friend, 100, y+6);
    		friendText.setOwnPaint(28, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
    		friendText.setClip(0, 126, 300, 281);
    		ei.addText(friendText);
    		//move the list sprites along with the scroll
    		if (ei.getSprite("listitem" + itemNum) != null)
        		ei.getSprite("listitem" + itemNum).setXY(45, 150-18+(50*itemNum)+yScroll_l);
        	if (ei.getSprite("friend" + itemNum) != null)
        		ei.getSprite("friend" + itemNum).setXY(50, 160-18+(50*itemNum)+yScroll_l);
    		itemNum++;
    	}
    	
    	//if a friend is selected show their info, else show yours
		int y_offset = 152 + (int)yScroll_r;
		// There are ten level rows 32 px apart, all shifted by the right-hand scroll offset.
		for (int level=0; level<10; level++){
			float y = y_offset + (level*32);
			Text levelText = new Text(RacingSurfaceView.getString(R.string.TXT_LEVEL_SMALL) + " " + String.valueOf(level+1), 342, y);
			levelText.setOwnPaint(26, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
			levelText.setClip(0, 126, 800, 281);
			ei.addText(levelText);
			int index = 0;
			for (int gear=0; gear<2; gear++){
				int col = 0xFFEEDAAB;
				// Colouring only applies when a friend is selected and both times are positive. A
				// smaller player time turns the friend's time green, a larger one turns it red,
				// and equal or missing times keep the default colour.
				if (mSelectedIdx != 0 && mFriendTimes[mSelectedIdx][level][gear] > 0 && mPlayerTimes[level][gear] > 0){
					if (mPlayerTimes[level][gear] < mFriendTimes[mSelectedIdx][level][gear])
						col = Color.GREEN;
					else if (mPlayerTimes[level][gear] > mFriendTimes[mSelectedIdx][level][gear])
						col = Color.RED;
				}
				String name = "-";
				// A time of -1 or 0 is shown as "-"; otherwise it is shown with three decimals.
				if (mFriendTimes[mSelectedIdx][level][gear] > 0)
					name = String.format("%.3f", mFriendTimes[mSelectedIdx][level][gear]);
				// The pre-increment places the two variant columns right-aligned at x 580 and 750.
				Text raceText = new Text(name, 410+(++index*170), y);
				raceText.setOwnPaint(26, col, Paint.Align.RIGHT, electrotomeFont);
				raceText.setClip(0, 126, 800, 281);
				ei.addText(raceText);
			}
			Text leftSlashText = new Text(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.tt_dislike_header_tv_title), 500, y);
			leftSlashText.setOwnPaint(26, Color.WHITE, Paint.Align.RIGHT, electrotomeFont);
			leftSlashText.setClip(0, 126, 800, 281);
			ei.addText(leftSlashText);
			Text nameText = new Text(RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.tt_cancel), 670, y);
			nameText.setOwnPaint(26, Color.WHITE, Paint.Align.RIGHT, electrotomeFont);
			nameText.setClip(0, 126, 800, 281);
			ei.addText(nameText);
		}
		
		Text title_r = null;
		// The right-hand title depends on whether the player (index 0) or a friend is selected.
		if (mSelectedIdx == 0)
			title_r = new Text(RacingSurfaceView.getString(R.string.TXT_YOUR_BEST_RACES), 341, 115);
		else
			title_r = new Text(RacingSurfaceView.getString(R.string.TXT_FRIENDS_RACES), 341, 115);
		title_r.setOwnPaint(28, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
    	ei.addText(title_r);
		title_r.getTextWidth();
    }
    
	@Override
	public void process(EngineInterface ei, long deltaTime) {
		// Texts are rebuilt before the cash panel and buttons re-add their own labels, because
		// drawTexts clears all texts first.
		drawTexts(ei);
    	this.mCashPanel.process(ei, deltaTime);
    	this.mCashPanel.resetText(ei);
    	for (Button b : mButtons){
    		b.process(ei, deltaTime);
    		b.resetText(ei);
    	}
	}

	@Override
	public void touchDown(EngineInterface ei, float x, float y) {	  
		// A touch taken by a button ends handling here, so it never starts a scroll.
		for (Button button : mButtons){
			if (button.touchDown(ei, x, y)) return;
		}
		//track if y was grabbed on the right side or left side
		if (y > 126 && y < 407){
			// The first touch of a gesture only records its start point and arms a 10 px
			// threshold. Later touches scroll once they have moved past that threshold.
			if (firstTouch){
				lastY = y; firstTouch = false; scrollingY = false; scrollStartThreshold = 10;
			}
			else if (Math.abs(y-lastY) > scrollStartThreshold){
				// Resetting lastY at the moment the threshold is crossed keeps the 10 px slack out
				// of the first scroll step.
				if (scrollStartThreshold > 0)
					lastY = y;	//override y to get the difference from the first case we allow to trigger scroll
				scrollStartThreshold = 0;
				scrollingY = true;
				// A drag with x beyond 300 scrolls the right-hand time table, whose range is fixed
				// at 45 px.
				if (x > 300){
					yScrollMax_r = 45;
					yScroll_r += y-lastY;
					lastY = y;
					if (yScroll_r < -yScrollMax_r) yScroll_r = -yScrollMax_r;
					else if (yScroll_r > 0) yScroll_r = 0;
				}
				else{	//left side
					// The left list can scroll by 50 px per entry beyond five. For example, 8
					// entries give a max of 150, so yScroll_l stays in [-150, 0]; five or fewer
					// entries cannot scroll.
					yScrollMax_l = Math.max(0,(mFriendNames.length-5)*50);
					yScroll_l += y-lastY;
					lastY = y;
					if (yScroll_l < -yScrollMax_l) yScroll_l = -yScrollMax_l;
					else if (yScroll_l > 0) yScroll_l = 0;
				}
			}
		}
		
		this.mCashPanel.touchDown(ei, x, y);
		if (waitForUp) return;
		waitForUp = true;
		
		if (scrollingY) return;
	}
        



	@Override
	public void touchUp(EngineInterface ei, float x, float y) {
		// Releasing resets the gesture state, so the next touchDown starts a new threshold check.
		waitForUp = false;
		firstTouch = true;
		// A release that ends a drag is consumed and neither clicks a button nor changes the
		// selection.
		if (scrollingY){ scrollingY = false; return;}
		
		
		for (Button button : mButtons) {
			if (button.touchUp(ei, x, y)) return;
		}
		
		//select the touched friend so their stats are displayed on the right
		for (int i=0; i<mFriendNames.length; i++){
			// Each list sprite is hit-tested with a 10 px margin. The old row is un-highlighted,
			// the new one highlighted, and the index is saved under "friendSelectedIdx" so init
			// can restore it.
			if (y > 126 && y < 402 && x < 300) {
				//friend list
				if (ei.isTouched("listitem" + i, x, y, 10)){
					ei.getSprite("listitem" + mSelectedIdx).setTexture(ei.getTexture("listitem"));
					mSelectedIdx = i;
					ei.getSprite("listitem" + mSelectedIdx).setTexture(ei.getTexture("listitem_hl"));
					App.get(Options.class).setIntOption("friendSelectedIdx", mSelectedIdx);
					break;
				}
			}
		}
		this.mCashPanel.touchUp(ei, x, y);
	}


	@Override
	public void init(EngineInterface ei, ViewListener listener) {
    	this.mListener = listener;
    	consumeEventsFor(FriendsLoader.class);
		// A negative stored value is clamped to 0 here; a value past the end of the list is
		// clamped in refreshView.
		mSelectedIdx = App.get(Options.class).getIntOption("friendSelectedIdx");
		if (mSelectedIdx < 0) {
			mSelectedIdx = 0;
		}
    	ei.setLoadingImage("graphics/loading.jpg");
    	ei.setBackgroundColor(Color.GRAY);
    	ei.addTexture("menu_bg", "graphics/menu_bg.jpg", Config.RGB_565);
    	ei.addSprite("menu_bg","menu_bg",0,0).setLayer(2);

		electrotomeFont = listener.getMainFont();
    	
    	// The listitem, listitem_hl and friends textures must be registered before refreshView,
    	// which creates sprites using them.
    	ei.addTexture("listitem", "graphics/menu/listitem.png");
    	ei.addTexture("listitem_hl", "graphics/menu/listitem_sel.png");
    	
    	ei.addTexture("divider", "graphics/divider.png", Config.RGB_565);
    	ei.addTexture("trophy_frame", "graphics/menu/trophy_frame.png");
    	
    	ei.addTexture("friends", "graphics/menu/friends.png", Config.ARGB_8888);	
    	
    	ei.addSprite("divider", "divider", 300, 126).setLayer(9);
    	
    	refreshView(ei, mSelectedIdx);

    	mCashPanel = new CashBox(ei, this.mListener, 735, 735, 15, 15);
    	mCashPanel.setPlayerMoney(mListener.getPlayerCash(), mListener.getPlayerRespectPoints());
    	mCashPanel.show();

		setupButtons(ei);
    }
    
    /**
     * Creates four buttons on one row, at x 105, 300, 495 and 690.
     */
    private void setupButtons(EngineInterface ei){

		Button button = new Button(RacingSurfaceView.getString(R.string.TXT_REFRESH), new OnClickListener(){
			@Override
			public void click() {
				if (mSelectedIdx > 0)//less than one means we are ourselves which doesn't need to be updated
					refreshView(Engine.instance, mSelectedIdx);
				else
					App.get(ToastHelper.class).showToast(RacingSurfaceView.getString(R.string.TXT_DONT_NEED_UPDATE));
			}
		});
		button.setXY(105, BUTTON_ROW_Y);
		mButtons.add(button);
		
		button = new Button(RacingSurfaceView.getString(R.string.TXT_REMOVE), new OnClickListener(){
			@Override
			public void click() {
				if (mSelectedIdx == 0)
					showToast(RacingSurfaceView.getString(R.string.TXT_CANT_REMOVE_YOURSELF));
				else {
					// The question is formatted with the selected entry's name, which is always a
					// friend here because index 0 was handled above.
					RacingDialog dialog = new RacingDialog(RacingSurfaceView.getString(R.string.TXT_REMOVE_FRIEND), String.format(RacingSurfaceView.getString(R.string.TXT_REMOVE_FRIEND_QUESTION), mFriendNames[mSelectedIdx]));
					dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_YES), new OnClickListener(){
						@Override
						public void click(){
							App.get(FriendsLoader.class).deleteFriend(mSelectedIdx-1);// 0 is yourself hence offset
	    	    			Engine.instance.closeDialog();
						}
					},true));
					Engine.instance.showDialog(dialog);
				}
			}
		});
		button.setXY(300, BUTTON_ROW_Y);
		mButtons.add(button);

		button = new Button(RacingSurfaceView.getString(R.string.TXT_ADD), new OnClickListener(){
			@Override
			public void click() {
				// The add-friend dialog is opened through the listener's view handler, which runs
				// it on that handler's thread instead of calling the menu directly from the engine
				// callback.
				mListener.getViewHandler().post(new Runnable(){
					@Override
					public void run(){
						((MainMenu)mListener.getContext()).showDialog(Dialogs.DIALOG_ADD_FRIEND);
					}
				});
			}
		});
		button.setXY(495, BUTTON_ROW_Y);
		mButtons.add(button);
		
		button = new Button(RacingSurfaceView.getString(R.string.TXT_RACE), new OnClickListener(){
			@Override
			public void click() {
				FriendStatistic friendStats;
				// For the player, a FriendStatistic is built from the user name and own best
				// races, so RaceFriendView receives the same type whichever entry is selected.
				if (mSelectedIdx == 0){
					friendStats = new FriendStatistic(App.get(PlayerDataHolder.class).getVar().getUserName(), "", App.get(BestResultsManager.class).getBestRaces());
				}
				else
					friendStats = App.get(FriendsLoader.class).getFriends().get(mSelectedIdx-1);
				
				mListener.setNewView(new RaceFriendView(friendStats), false);
			}
		});
		button.setXY(690, BUTTON_ROW_Y);
		mButtons.add(button);
    }


    
	@Override
	public boolean handleBack(EngineInterface ei) {
		// Always returns to mode selection; returning true reports the back key as handled.
		mListener.setNewView(new ModeSelectionView(), false);
		return true;
	}
	
	private void showToast(final String text) {
		// The toast is posted through the view handler and shown for 2000.
		mListener.getViewHandler().post(new Runnable(){
			@Override
			public void run(){
				App.get(ToastHelper.class).showToast(text, null, 2000);
			}
		});
	}



	/**
	 * Reloads friends and rebuilds the left-list sprites and both time arrays. The clamped
	 * selection is stored in mSelectedIdx, which drawTexts reads on the next frame.
	 */
	public void refreshView(EngineInterface ei, int selectedIndex) {
		mSelectedIdx = selectedIndex;
		//pull the friends information from the FriendsLoader and load it into mFriendNames
		FriendsLoader friendsLoad = App.get(FriendsLoader.class);
		friendsLoad.loadFriends();
		//remove old content
		if (mFriendNames != null) {
			// Old sprites are removed using the previous list length before the arrays are
			// replaced, so no stale rows remain when the list shrinks.
			for (int i = 0; i < mFriendNames.length; i++) {
				ei.removeSprite("listitem" + i);
				ei.removeSprite("friend" + i);
			}
		}
		ArrayList<FriendStatistic> friendList = friendsLoad.getFriends();
		mFriendNames = new String[friendList.size()+1];//this is really friend names
		
		//if mSelectedIdx is higher than friend list then select the last friend
		if (mSelectedIdx > friendList.size()){
			mSelectedIdx=friendList.size();
		}
		mFriendTimes = new float[mFriendNames.length][10][2];
		
		mFriendNames[0] = App.get(PlayerDataHolder.class).getVar().getUserName();
		for (int i=0; i<friendList.size(); i++)
			mFriendNames[i+1] = friendList.get(i).getName();

		for (int i=0; i<this.mFriendNames.length; i++) {
			//list item and friend icon for each name in the left list
			String name = "listitem" + i;
			String texture = "listitem";
			if (mSelectedIdx == i) texture = "listitem_hl";
			int y = 150 + (50 * i);
			ei.addSprite(name, texture, 45, y - 18)
				.setClip(0, 126, 300, 281);
			// Each icon is drawn at 0.7 scale on layer 0, inside the same clip area as its row.
			ISprite friendIcon = ei.addSprite("friend" + i, "friends", 50, y + 10 - 18);
			friendIcon.setClip(0, 126, 300, 281);
			friendIcon.setScaleIndex(0.7f);
			friendIcon.setLayer(0);
		}
		
		//load friend times from statistics if they have any then save them into the times arrays
		for (int friend=1; friend<this.mFriendNames.length; friend++){
			for (int level=0; level<10; level++){
				// The hash built with true fills column 0 and the one built with false fills
				// column 1. Stored times are divided by 1000, for example 12345 becomes 12.345.
				int hash = RaceResult.getHash(level, true);
				RaceResult result = friendList.get(friend-1).getStatistic().get(hash);
				if (result == null)
					mFriendTimes[friend][level][0] = -1;
				else
					mFriendTimes[friend][level][0] = ((float)result.time/1000.0f);

				hash = RaceResult.getHash(level, false);
				result = friendList.get(friend-1).getStatistic().get(hash);
				if (result == null)
					mFriendTimes[friend][level][1] = -1;
				else
					mFriendTimes[friend][level][1] = ((float)result.time/1000.0f);
			}
		}

		for (int level=0; level<10; level++){
			mPlayerTimes[level][0] = App.get(BestResultsManager.class).getBestRaceTime(level, true);
			// The -1 marker for no result is left undivided, so drawTexts still shows "-".
			if (mPlayerTimes[level][0] != -1) mPlayerTimes[level][0] /= 1000.0f;
			mPlayerTimes[level][1] = App.get(BestResultsManager.class).getBestRaceTime(level, false);
			if (mPlayerTimes[level][1] != -1) mPlayerTimes[level][1] /= 1000.0f;
		}
		
		// Copying the player's times into row 0 lets drawTexts read mFriendTimes[mSelectedIdx] the
		// same way whether the player or a friend is selected.
		for (int level=0; level<10; level++){
			mFriendTimes[0][level][0] = mPlayerTimes[level][0];
			mFriendTimes[0][level][1] = mPlayerTimes[level][1];
		}
	}

	@Override
	public void keyUp(EngineInterface ei, int keyCode) {
		// Each mapped key replays a touch release 5 px inside the named sprite's position, so
		// touchUp handles it like a finger tap.
		switch (keyCode){
			case KeyEvent.KEYCODE_BUTTON_START:
				this.touchUp(ei, ei.getSprite("race").getX()+5, ei.getSprite("race").getY()+5);
				break;
			
			case KeyEvent.KEYCODE_DPAD_CENTER:
				this.touchUp(ei, ei.getSprite("refresh").getX()+5, ei.getSprite("refresh").getY()+5);
				break;
				
			case KeyEvent.KEYCODE_BUTTON_X:
				this.touchUp(ei, ei.getSprite("add").getX()+5, ei.getSprite("add").getY()+5);
				break;
				
			case KeyEvent.KEYCODE_BUTTON_Y:
				this.touchUp(ei, ei.getSprite("remove").getX()+5, ei.getSprite("remove").getY()+5);
				break;
		}
	}



	@Override
	public void keyDown(EngineInterface ei, int keyCode) {
		// The currently highlighted row is fetched before the index changes, so it can be
		// un-highlighted afterwards.
		ISprite friendlistItem = ei.getSprite("listitem" + mSelectedIdx);
		switch (keyCode){
		case KeyEvent.KEYCODE_DPAD_UP:
			// Up and down move the selection by one within 0..length-1, and each move updates the
			// highlight and the saved "friendSelectedIdx".
			if (mSelectedIdx > 0){
				mSelectedIdx--;
				friendlistItem.setTexture(ei.getTexture("listitem"));
				ei.getSprite("listitem" + mSelectedIdx).setTexture(ei.getTexture("listitem_hl"));
				App.get(Options.class).setIntOption("friendSelectedIdx", mSelectedIdx);
			}break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (mSelectedIdx < mFriendNames.length-1){
				mSelectedIdx++;
				friendlistItem.setTexture(ei.getTexture("listitem"));
				ei.getSprite("listitem" + mSelectedIdx).setTexture(ei.getTexture("listitem_hl"));
				App.get(Options.class).setIntOption("friendSelectedIdx", mSelectedIdx);
			}break;
		}
		
	}
    
}

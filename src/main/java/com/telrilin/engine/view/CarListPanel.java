/*
 * A touch-driven, scrollable list of car settings. The constructor loads the frame and highlight
 * sprites and a header, picks the car source, and builds one ListEntry (a logo sprite plus three
 * texts) per car. process lays out the frame, the highlight and the rows each frame, refreshes
 * names, and applies decaying inertial scroll. touchDown drags the list once the finger passes a
 * threshold. touchUp either turns the drag into a fling speed or hit-tests rows to select one.
 * mScrollY is shared by row layout, highlight placement and hit-testing, and is kept within
 * [-mScrollMaxY, 0].
 */
package com.telrilin.engine.view;

import android.graphics.Paint;

import cm.common.gdx.app.App;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.engine.SoundManager;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.ViewPanel;

import java.util.ArrayList;

public class CarListPanel extends ViewPanel {
	/**
	 * Row position in mCarList, whereas mSelectedCarIdx holds the car's setting idx, or its car
	 * type when that idx is -1.
	 */
	public int mSelectedItemIdx;
	public int mSelectedCarIdx;
	private String mFrameName = "up_frame";
	private String mFrameName1 = "list_frame";
	private String mSelectionName = "list_sel";
	private ArrayList<ListEntry> mCarList;
	private ArrayList<PlayerCarSetting> mAvailableCars;
	private boolean mFirstTouch;
	private float mLastY;
	private float mScrollY; //Current Scroll 
	/**
	 * Computed as max(0, (rows - 5) * ITEM_HEIGHT), so five rows fit the view; for example 8 cars
	 * give 144.
	 */
	private float mScrollMaxY;
	private float mScrollSpeed;
	private float mScrollStartY;
	private long mScrollStartTime;
	/**
	 * 10 at the start of a gesture and 0 once scrolling has begun, so later moves scroll at once.
	 */
	private float mScrollStartThreshold;
	private boolean mScrollingY;
	private Text mHeader;
	private OnClickListener mOnSelectListener;

	private static final int ITEM_HEIGHT = 48;
	
	public CarListPanel(EngineInterface engine, ViewListener listener, ArrayList<PlayerCarSetting> carList, float x, float width, float y, float height) {
		super(engine, listener, x, width, y, height);
		engine.addTexture(mFrameName, "graphics/garage/panel_left.png", Config.ARGB_8888);
		engine.addTexture(mSelectionName, 0.8f, "graphics/menu/listitem_long_sel.png", Config.ARGB_8888);
		engine.addSprite(mFrameName1, mFrameName, x, y, 12);
		engine.addSprite(mSelectionName, mSelectionName, x, y, 13);
		
		// The visible band starts 40 below the panel top and is 247 tall, ending at 287, the same
		// bottom edge the touch handlers test.
		engine.getSprite(mSelectionName).setClip(0, (int)mCurrentY + 40, 800, 247);
		engine.getSprite(mSelectionName).setAlignVertical(ISprite.SAlign.ALIGN_VERTICAL_CENTER);

		mHeader = new Text(RacingSurfaceView.getString(R.string.TXT_TAP_TO_SELECT), 0 , 0);
		mHeader.setOwnPaint(28, -1, Paint.Align.LEFT, listener.getMainFont());
		engine.addText(mHeader);

		//Place car list
		if (carList == null) {
			// With no list given, the player's own cars are shown.
			mAvailableCars = App.get(PlayerDataHolder.class).getVar().getPlayerCars();
		} else {
			mAvailableCars = carList;
		}
		
		//Load lines
		buildList(engine, listener);
		
		mMoveSpeedX = 2000;
		//Fade in
		mFadeSpeed = 2000;
	}	

	public void buildList(EngineInterface engine, ViewListener listener) {
		// Old rows' texts and sprites are removed from the engine before rebuilding, so a rebuild
		// leaves no stale drawables.
		if (mCarList != null) {
			for (ListEntry entry : mCarList) {
				entry.clear(engine);
			}
		}
		
		mCarList = new ArrayList<ListEntry>();			
		for (PlayerCarSetting carSetting : mAvailableCars) {
			ListEntry entry = new ListEntry(engine, carSetting);
			mCarList.add(entry);
		}

	}

	@Override
	public void process(EngineInterface engine, long mSecEllapsed) {
		
		super.process(engine, mSecEllapsed);

		engine.getSprite(mFrameName1).setXY(mCurrentX, mCurrentY);
		// Centers the highlight on the selected row; for item 2 at scroll -48 this gives mCurrentY
		// + 40 - 48 + 96 + 24.
		engine.getSprite(mSelectionName).setXY(mCurrentX + 3, mCurrentY + 40 + mScrollY + mSelectedItemIdx * ITEM_HEIGHT + ITEM_HEIGHT/2);
		
		int idx = 0;
		PlayerDataHolder dataHolder = App.get(PlayerDataHolder.class);
		for (ListEntry entry : mCarList) {
			entry.setXY(mCurrentX, 
					mCurrentY + 40 + idx++ * ITEM_HEIGHT);
			
			// Rows with idx -1 keep their initial name. Other rows reload it from the holder,
			// falling back to the preloaded model's short description.
			if (entry.idx != -1) {
				if (dataHolder.getCarSetting(entry.idx) != null) {
					entry.carName.setText(dataHolder.getCarSetting(entry.idx).carName);
				} else {
					Car car = App.get(CarModelData.class).getCarPreloaded(entry.carType);
					
					entry.carName.setText(car.getShortDescription());
				}
			} 
		}
		
		// Inertial scrolling that decays over time
		if (Math.abs(mScrollSpeed) > 0.1f) {
			// Speed is clamped to ±5 and applied as speed*500 px per second, then decays by (500 -
			// ms)/500; a 16 ms frame multiplies it by 0.968.
			if (mScrollSpeed > 5) mScrollSpeed = 5;
			if (mScrollSpeed < -5) mScrollSpeed = -5;
			
			mScrollY += mScrollSpeed * 500 * mSecEllapsed/1000f;
			mScrollSpeed = mScrollSpeed * ((500 - mSecEllapsed)/500f);
		}
		
		// The clamp runs every frame. mScrollMaxY is set only in touchDown and setSelectedCarIdx,
		// so until then it is 0 and pins the scroll at 0.
		if (mScrollY < -mScrollMaxY) {
			mScrollY = -mScrollMaxY;
		} else if (mScrollY > 0) {
			mScrollY = 0;
		}
		
		mHeader.setXY(mCurrentX + 5, mCurrentY + 30);

	}

	class ListEntry {

		/**
		 * -1 means the row is identified by carType instead.
		 */
		int idx;
		int carType;
		ISprite logo;
		Text carName;
		Text level;
		Text miscInfo;
		
		public ListEntry(EngineInterface engine, PlayerCarSetting carsSetting) {
			idx = carsSetting.getIdx();
			carType = carsSetting.getCarType();
			
			Car car;
			if (carsSetting.getIdx() == -1) {
				car = App.get(CarModelData.class).getCarPreloaded(carType);
			} else {
				car = mListener.getPlayerCar(idx);
			}
			
			engine.addTexture(car.getManufacturerLogo() + "_Logo_sm", 0.35f, "graphics/logos/" + carsSetting.getBaseCar(mListener).getManufacturerLogo() + ".png", Config.RGB_565);
			// The sprite key uses idx, or carType when idx is -1, and clear rebuilds the same key
			// to remove it.
			logo = engine.addSprite((carsSetting.getIdx() != -1 ? carsSetting.getIdx() : carsSetting.getCarType()) + "_Logo_sm", car.getManufacturerLogo() + "_Logo_sm", 0, 0, 14);
			logo.setAlignVertical(ISprite.SAlign.ALIGN_VERTICAL_CENTER);
			logo.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
			logo.setClip(0, (int)mCurrentY + 40, 800, 247);
			
			int color = -1;
			// Cars with a price that are listed by type only get a light blue color; otherwise -1,
			// which is opaque white in ARGB.
			if (car.getPriceRp() > 0 && carsSetting.getIdx() == -1) {
				color = 0xFF8ADDFF;
			}
			
			carName = new Text(carsSetting.carName, 0, 0);
			carName.setOwnPaint(28, color, Paint.Align.LEFT, mListener.getMainFont());
			carName.setClip(0, (int)mCurrentY + 40, 800, 247);
			engine.addText(carName);
			
			// Level is shown 1-based.
			level = new Text(RacingSurfaceView.getString(R.string.TXT_LVL) + " " + (car.getCarLevel() + 1), 0, 0);
			level.setOwnPaint(24, color, Paint.Align.LEFT, mListener.getMainFont());
			level.setClip(0, (int)mCurrentY + 40, 800, 247);
			engine.addText(level);
			
			miscInfo = new Text("", 0, 0);
			miscInfo.setOwnPaint(24, color, Paint.Align.LEFT, mListener.getMainFont());
			miscInfo.setClip(0, (int)mCurrentY + 40, 800, 247);
			engine.addText(miscInfo);
			
		}
		
		public void clear(EngineInterface engine) {
			engine.removeText(carName);
			engine.removeText(level);
			engine.removeText(miscInfo);
			engine.removeSprite((idx != -1 ? idx : carType) + "_Logo_sm");
		}

		public void setXY(float x, float y) {
			// The scroll offset is added here, because process passes unscrolled row positions.
			logo.setXY(x + 25, y + ITEM_HEIGHT/2 + mScrollY);
			carName.setXY(x + 60, y + ITEM_HEIGHT/2 + 10 + mScrollY);	
			level.setXY(x + 420, y + ITEM_HEIGHT/2 + 10 + mScrollY);	
			miscInfo.setXY(x + 480, y + ITEM_HEIGHT/2 + 10 + mScrollY);	
		}
	}

	public boolean touchDown(EngineInterface engine, float x, float y) {
		// Only touches inside the 530 by 287 panel box are handled.
		if ((x < this.mCurrentX)
				|| (x > this.mCurrentX + 530)
				|| !(y > this.mCurrentY)
				|| !(y < this.mCurrentY + 287)) {
			return false;
		}
		
		// mFirstTouch is set back to true by touchUp, so this branch runs once per gesture.
		if (mFirstTouch) {
			mLastY = y;
			mFirstTouch = false;
			mScrollingY = false;
			mScrollStartThreshold = 10;
		} else {
			// When the threshold is first crossed, mLastY resets to y so the 10-pixel lead-in is
			// not applied as a jump.
			if (Math.abs((y - mLastY)) > mScrollStartThreshold) {
				if (mScrollStartThreshold > 0) {
					mLastY = y;
				}
				mScrollStartThreshold = 0;
				// The start of a drag is recorded so touchUp can compute the fling speed.
				if (!mScrollingY) {
					mScrollSpeed = 0;
					mScrollStartTime = System.currentTimeMillis();
					mScrollStartY = y;
				}
				mScrollingY = true;
				mScrollMaxY = Math.max(0, ((mCarList.size() - 5) * ITEM_HEIGHT));
				mScrollY += y - mLastY;
				mLastY = y;
				if (mScrollY < -mScrollMaxY) {
					mScrollY = -mScrollMaxY;
				} else if (mScrollY > 0) {
					mScrollY = 0;
				}
			}
		}
		
		this.mTouched = true;
		return true;
	}
	
	public boolean touchUp(EngineInterface engine, float x, float y) {
		mFirstTouch = true;
		this.mTouched = false;
		
		if ((x < this.mCurrentX)
				|| (x > this.mCurrentX + 530)) {
			return false;
		}
		
		if (mScrollingY) {
			// Speed is total drag in px per ms; for example 120 px over 60 ms gives 2, which
			// process turns into 1000 px/s.
			mScrollSpeed = (y - mScrollStartY)/(System.currentTimeMillis() - mScrollStartTime);
			return true;
		} else {			
			for (int i = 0; i < mCarList.size(); i++) {
				float itemY = (mCurrentY + 40 + (i * ITEM_HEIGHT)) + mScrollY;
				// A hit needs y inside both the row and the visible band, so rows scrolled out of
				// view can't be tapped.
				if ((y > itemY) && (y < itemY + ITEM_HEIGHT) && ((y > mCurrentY) && (y < mCurrentY + 287))) {
					// A tap on the already-highlighted row fires the select action; a tap on
					// another row only moves the highlight.
					if (mSelectedItemIdx == i) {
						select(engine);
					}
					SoundManager.playSound(SoundManager.SND_CLICK);
					
					if (mAvailableCars.get(i).getIdx() != -1) {
						mSelectedCarIdx = mAvailableCars.get(i).getIdx();
					} else {
						mSelectedCarIdx = mAvailableCars.get(i).getCarType();
					}
					mSelectedItemIdx = i;
					
					return true;
				}
			}
			
			// Taps inside the panel that miss every row are still consumed.
			if ((y > mCurrentY) && (y < mCurrentY + 287)) {
				return true;
			} else {
				return false;
			}	
		}
	}

	public void setSelectedCarIdx(int idx) {
		this.mSelectedCarIdx = idx;
		
		// The last matching row wins; with no match, mSelectedItemIdx keeps its old value.
		for (int i = 0; i < mCarList.size(); i++) {
			if (mCarList.get(i).idx != -1) {
				if (mCarList.get(i).idx == idx) {
					this.mSelectedItemIdx = i;
				}
			} else {
				if (mCarList.get(i).carType == idx) {
					this.mSelectedItemIdx = i;					
				}
			}
		}
		System.out.println(mSelectedItemIdx);

		// Scrolls only when the selected row lies outside the five-row window. It then puts that
		// row at the top, clamped; for idx 7 with 10 cars, -336 becomes -240.
		if ((mScrollY < mSelectedItemIdx * -ITEM_HEIGHT) || (mScrollY > ((mSelectedItemIdx - 4) * -ITEM_HEIGHT))) {						
			mScrollY = mSelectedItemIdx * -ITEM_HEIGHT;
			
			mScrollMaxY = Math.max(0, ((mCarList.size() - 5) * ITEM_HEIGHT));
			if (mScrollY < -mScrollMaxY) {
				mScrollY = -mScrollMaxY;
			} else if (mScrollY > 0) {
				mScrollY = 0;
			}
			
		}
	}

	public void setSelectAction(OnClickListener l) {
		this.mOnSelectListener = l;
	}

	/**
	 * Does nothing if no listener has been set through setSelectAction.
	 */
	public void select(EngineInterface mEngine) {
		if (mOnSelectListener != null) {
			mOnSelectListener.click();
		}
	}
}

/*
 * Draws and runs the garage panel that shows one of six upgrade categories for the selected car.
 * It shows a tab strip, a large stage image that fades between categories, stage bars, a four-line
 * description, the price of the next stage in cash and in chips or respect, and a hint about the
 * car's level afterwards. The constructor registers all textures, sprites and texts with the
 * engine once, and process repositions them every frame relative to mCurrentX and mCurrentY and
 * runs the fades. Tab and arrow taps only record a pending index through setNextUpgrade; process
 * later completes the switch, notifies the callback and calls updateUpgradeInfo. Nothing is laid
 * out or switched until setSelectedCar supplies a car.
 */
package com.telrilin.engine.view.component;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;

import cm.common.gdx.app.App;
import cm.common.util.Callable;
import cm.common.util.Callable.CP;
import cm.common.util.array.ArrayUtils;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.ISprite.SAlign;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.PlayerApi.Upgrades;
import com.telrilin.DragRacing.api.UpgradeApi.UpgradeType;
import com.telrilin.engine.PaintHolder;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.ChipsUtils;
import com.telrilin.engine.game.Upgrade;
import com.telrilin.engine.view.FontManager;
import com.telrilin.engine.view.RacingSurfaceView;

import java.util.ArrayList;

public class UpgradesPanel extends ViewPanel {
    private static final float UP_CENTER_X = 365;
    private static final float UP_CENTER_Y = 150;
    /**
     * Fade length in milliseconds; process compares it with the time since mAlphaStartTime, and
     * touchUp uses it to ignore arrow taps that come too soon.
     */
    private static final float FADE_DURATION = 150;
    /**
     * Right edge, relative to mCurrentX, for the right-aligned name, description, price and hint
     * texts.
     */
    private static final float TEXT_POSX_RIGHT = 238;
    /**
     * Called with the UpgradeType of the new category each time process completes a switch; may
     * stay null.
     */
    Callable.CP<UpgradeType> call;
    private String mFrameName = "up_frame";
    private String mFrameName1 = "up_frame_1";
    private long mAlphaStartTime;
    private ISprite mArrowNext;
    private ISprite mArrowPrev;

    /**
     * One stage image per category, indexed like the tabs and labels.
     */
    private ISprite[] mUpgradeSprites;
    private Text[] mUpgradeLabels;
    private ISprite[] mTabSprites;
    /**
     * Five stage bars; updateUpgradeInfo shows those below the current stage.
     */
    private ISprite[] mBarSprites = new ISprite[5];

    private Text mUpgradeName;
    private Text mUpgradeStage;
    /**
     * Four description lines, filled from a word-wrapped upgrade text.
     */
    private Text[] mUpgradeDesc;
    private Text mUpgradePriceCash;
    private Text mUpgradePriceVipChip;
    private Text mUpgradePriceVipChip2;
    private Text mUpgradePriceVipPlayerChip;
    private Text mUpgradeHint;
    private ISprite mUpgradePriceVipChipIcon;

    private Car mSelectedCar;

    /**
     * Index of the category on screen, 0 to 5.
     */
    private int mCurrentUpgrade = 0;
    /**
     * Pending target index, or -1 when no switch is in progress; set by setNextUpgrade and
     * consumed by process.
     */
    private int mNextUpgrade = -1;

    private Paint mActiveTabPaint;
    private Paint mInactiveTabPaint;

    public UpgradesPanel(EngineInterface engine, ViewListener listener,
                         float screen_x, float size_x, float screen_y, float size_y) {
        super(engine, listener, screen_x, size_x, screen_y, size_y);

        engine.addTexture(mFrameName, "graphics/garage/panel_left.png", Config.ARGB_8888);
        engine.addSprite(mFrameName, mFrameName, screen_x, screen_y, 14);

        engine.addTexture(mFrameName1, "graphics/garage/upg_bg.png", Config.ARGB_8888);
        engine.addSprite(mFrameName1, mFrameName1, screen_x, screen_y, 15);

        // Texture keys are "up_" plus the category digit plus a zero-based stage digit, so up_00
        // to up_54 cover six categories with five stages each; updateUpgradeInfo builds the same
        // key.
        for (int i = 0; i < 5; i++) {
            engine.addTexture("up_0" + i,
                    "graphics/upgrades/Engine-" + (i + 1) + ".jpg", Config.RGB_565);
        }
        for (int i = 0; i < 5; i++) {
            engine.addTexture("up_1" + i,
                    "graphics/upgrades/turbo_lvl_" + (i + 1) + ".jpg", Config.RGB_565);
        }
        for (int i = 0; i < 5; i++) {
            engine.addTexture("up_2" + i,
                    "graphics/upgrades/filter-" + (i + 1) + ".jpg", Config.RGB_565);
        }
        for (int i = 0; i < 5; i++) {
            engine.addTexture("up_3" + i,
                    "graphics/upgrades/nitro-" + (i + 1) + ".jpg", Config.RGB_565);
        }
        for (int i = 0; i < 5; i++) {
            engine.addTexture("up_4" + i,
                    "graphics/upgrades/gruz-" + (i + 1) + ".jpg", Config.RGB_565);
        }
        for (int i = 0; i < 5; i++) {
            engine.addTexture("up_5" + i,
                    "graphics/upgrades/Tire_level" + (i + 1) + ".jpg", Config.RGB_565);
        }

        for (int i = 0; i < 5; i++) {
            engine.addTexture("bar" + i, "graphics/upgrades/l" + (i + 1) + ".png", Config.RGB_565);
            // Initial bar placement; process moves the bars again every frame using a 43 px step.
            mBarSprites[i] = engine
                    .addSprite("bar" + i, "bar" + i, 25.5f + (mCurrentX + 280 + i * 51),
                            255 + mCurrentY, 16);
            mBarSprites[i].setAlignHorizontal(SAlign.ALIGN_HORIZONTAL_CENTER);
            mBarSprites[i].setAlignVertical(SAlign.ALIGN_VERTICAL_CENTER);
        }

        // One chip texture per chip type 0 to 3; updateUpgradeInfo picks "vipChips" + chipsType
        // for the price icon.
        engine.addTexture("vipChips0", "graphics/chips/chip0.png", Config.ARGB_8888);
        engine.addTexture("vipChips1", "graphics/chips/chip1.png", Config.ARGB_8888);
        engine.addTexture("vipChips2", "graphics/chips/chip2.png", Config.ARGB_8888);
        engine.addTexture("vipChips3", "graphics/chips/chip3.png", Config.ARGB_8888);

        engine.addTexture("tab", "graphics/menu/tab.png", Config.ARGB_8888);

        // Init arrows
        mArrowNext = engine.addSprite("up_arrow_r", "arrow_rt", mCurrentX + 365 + 110, mCurrentY
                + 150 - 30, 15);
        mArrowNext.setTiles(1, 2);
        mArrowNext.setTileIndex(0);
        mArrowPrev = engine.addSprite("up_arrow_l", "arrow_rt", mCurrentX + 365 - 110 - 45,
                mCurrentY + 150 - 30, 15);
        // The left arrow reuses the right arrow's texture turned half a turn.
        mArrowPrev.setRotationDegree(180);
        mArrowPrev.setTiles(1, 2);
        mArrowPrev.setTileIndex(0);

        mUpgradeSprites = new ISprite[6];
        mUpgradeSprites[0] = engine.addSprite("up_engine", "up_00", mCurrentX + UP_CENTER_X,
                mCurrentY + UP_CENTER_Y);
        mUpgradeSprites[1] = engine.addSprite("up_turbo", "up_10", mCurrentX + UP_CENTER_X, mCurrentY
                + UP_CENTER_Y);
        mUpgradeSprites[2] = engine.addSprite("up_intake", "up_20", mCurrentX + UP_CENTER_X,
                mCurrentY + UP_CENTER_Y);
        mUpgradeSprites[3] = engine.addSprite("up_nitro", "up_30", mCurrentX + UP_CENTER_X, mCurrentY
                + UP_CENTER_Y);
        mUpgradeSprites[4] = engine.addSprite("up_weight", "up_40", mCurrentX + UP_CENTER_X,
                mCurrentY + UP_CENTER_Y);
        mUpgradeSprites[5] = engine.addSprite("up_tires", "up_50", mCurrentX + UP_CENTER_X, mCurrentY
                + UP_CENTER_Y);

        mUpgradeLabels = new Text[6];
        mUpgradeLabels[0] = new Text(RacingSurfaceView.getString(R.string.TXT_UPGRADE_LABELS_1),
                0, 0);
        mUpgradeLabels[1] = new Text(RacingSurfaceView.getString(R.string.TXT_UPGRADE_LABELS_2),
                0, 0);
        mUpgradeLabels[2] = new Text(RacingSurfaceView.getString(R.string.TXT_UPGRADE_LABELS_3),
                0, 0);
        mUpgradeLabels[3] = new Text(RacingSurfaceView.getString(R.string.TXT_UPGRADE_LABELS_4),
                0, 0);
        mUpgradeLabels[4] = new Text(RacingSurfaceView.getString(R.string.TXT_UPGRADE_LABELS_5),
                0, 0);
        mUpgradeLabels[5] = new Text(RacingSurfaceView.getString(R.string.TXT_UPGRADE_LABELS_6),
                0, 0);
        mActiveTabPaint = new Paint(App.get(PaintHolder.class).getActiveTabPaint());
        mActiveTabPaint.setTextSize(FontManager.getTabActiveFont());
        mInactiveTabPaint = new Paint(App.get(PaintHolder.class).getInactiveTabPaint());
        mInactiveTabPaint.setTextSize(FontManager.getTabInactiveFont());

        // Images start fully transparent on layer 16, so one appears only when process fades it
        // in; every label starts with the inactive tab paint.
        for (int i = 0; i < mUpgradeSprites.length; i++) {
            mUpgradeSprites[i].setAlignHorizontal(SAlign.ALIGN_HORIZONTAL_CENTER);
            mUpgradeSprites[i].setAlignVertical(SAlign.ALIGN_VERTICAL_CENTER);
            mUpgradeSprites[i].setAlpha(0);
            mUpgradeSprites[i].setLayer(16);

            mUpgradeLabels[i].setOwnPaintWhite(mInactiveTabPaint);
            engine.addText(mUpgradeLabels[i]);
        }

        // Each tab has two tiles: 0 when inactive and 1 when active, as set in process. The 0.7
        // scale also sets their spacing in process.
        mTabSprites = new ISprite[6];
        for (int i = 0; i < mTabSprites.length; i++) {
            ISprite spr = engine.addSprite("tab" + i, "tab", 0, 0, 16);
            spr.setTiles(1, 2);
            spr.setTileIndex(0);
            spr.setScaleIndex(0.7f);
            spr.setAlignVertical(SAlign.ALIGN_VERTICAL_BOTTOM);
            mTabSprites[i] = spr;
        }

        mUpgradeName = new Text(RacingSurfaceView.getString(R.string.TXT_UPGRADE), 0, 0);
        mUpgradeStage = new Text(RacingSurfaceView.getString(R.string.TXT_STAGE), 0, 0);
        mUpgradeDesc = new Text[4];

        mUpgradePriceCash = new Text("$100000", 0, 0);
        mUpgradePriceVipChip = new Text(" 10000", 0, 0);
        mUpgradePriceVipChip2 = new Text(" 10000", 0, 0);
        mUpgradePriceVipPlayerChip = new Text("0", 0, 0);
        mUpgradeHint = new Text("", 0, 0);
        mUpgradePriceVipChipIcon = engine.addSprite("vip_chips", "vipChips0", 0, 0, 16);
        mUpgradePriceVipChipIcon.setAlignVertical(SAlign.ALIGN_VERTICAL_TOP);

        mUpgradeName.setOwnPaint(FontManager.getLargestFont(), Color.WHITE, Align.RIGHT,
                mListener.getMainFont());
        mUpgradeStage.setOwnPaint(24, Color.WHITE, Align.CENTER, mListener.getMainFont());
        // Description lines are right-aligned at TEXT_POSX_RIGHT like the name and prices.
        for (int i = 0; i < 4; i++) {
            mUpgradeDesc[i] = new Text("", 0, 0);
            mUpgradeDesc[i].setOwnPaint(24, Color.WHITE, Align.RIGHT, mListener.getMainFont());
            engine.addText(mUpgradeDesc[i]);
        }
        mUpgradePriceCash.setOwnPaint(24, Color.WHITE, Align.RIGHT, mListener.getMainFont());
        mUpgradePriceVipChip.setOwnPaint(24, 0xFF8ADDFF, Align.RIGHT, mListener.getMainFont());
        mUpgradePriceVipChip2.setOwnPaint(24, 0xFF8ADDFF, Align.RIGHT, mListener.getMainFont());
        mUpgradePriceVipPlayerChip.setOwnPaint(24, 0xFF8ADDFF, Align.RIGHT, mListener.getMainFont());
        mUpgradeHint.setOwnPaint(24, Color.WHITE, Align.RIGHT, mListener.getMainFont());

        engine.addText(mUpgradeName);
        engine.addText(mUpgradeStage);
        engine.addText(mUpgradePriceCash);
        engine.addText(mUpgradePriceVipChip);
        engine.addText(mUpgradePriceVipChip2);
        engine.addText(mUpgradePriceVipPlayerChip);
        engine.addText(mUpgradeHint);

        // Schedules a switch to category 0, so the first process call after a car is set activates
        // tab 0, fires the callback and fills in the info.
        setNextUpgrade(0);
        this.mMoveSpeedX = 2000;
        this.mFadeSpeed = 2000;
    }

    @Override
    public void process(EngineInterface engine, long mills) {
        super.process(engine, mills);
        // Without a car there is nothing to price, so layout and fading are skipped; a pending
        // switch waits until setSelectedCar.
        if (mSelectedCar == null) {
            return;
        }

        // Bars sit 43 px apart starting at x 280, one per stage.
        for (int i = 0; i < 5; i++) {
            mBarSprites[i].setXY(mCurrentX + 280 + i * 43, mCurrentY + 254);
        }
        mArrowNext.setXY(mCurrentX + 480, mCurrentY + UP_CENTER_Y - 20);
        mArrowPrev.setXY(mCurrentX + 7, mCurrentY + UP_CENTER_Y - 20);

        mUpgradeName.setXY(mCurrentX + TEXT_POSX_RIGHT, mCurrentY + 81);
        mUpgradeStage.setXY(mCurrentX + UP_CENTER_X, mCurrentY + 81);
        for (int i = 0; i < 4; i++) {
            mUpgradeDesc[i].setXY(mCurrentX + TEXT_POSX_RIGHT, mCurrentY + 145 - 35 + 25 * i);
        }

        mUpgradePriceCash.setXY(mCurrentX + TEXT_POSX_RIGHT, mCurrentY + 233 - 25);
        mUpgradePriceVipChip2.setXY(mCurrentX + TEXT_POSX_RIGHT, mCurrentY + 233);
        // The chip row is built right to left from right-aligned texts. The chip name ends at
        // TEXT_POSX_RIGHT and the player's chip count ends 7 px left of it. The price with its
        // slash ends left of the count, and the icon sits 24 px beyond the price, so the row reads
        // as "price/count name".
        float xpos = mCurrentX + TEXT_POSX_RIGHT - mUpgradePriceVipChip2.getTextWidth() - 7;

        mUpgradePriceVipPlayerChip.setXY(xpos, mCurrentY + 233);
        mUpgradePriceVipChip.setXY(xpos - mUpgradePriceVipPlayerChip.getTextWidth(), mCurrentY
                + 233);
        mUpgradePriceVipChipIcon.setXY(mUpgradePriceVipChip.getX()
                - mUpgradePriceVipChip.getTextWidth() - 24, mCurrentY + 233 - 20);
        mUpgradeHint.setXY(mCurrentX + TEXT_POSX_RIGHT, mCurrentY + 233 + 27);
        engine.getSprite(mFrameName).setXY(mCurrentX, mCurrentY);
        engine.getSprite(mFrameName1).setXY(mCurrentX + 255, mCurrentY + 56);

        for (int i = 0; i < mUpgradeSprites.length; i++) {
            mUpgradeSprites[i].setXY(mCurrentX + UP_CENTER_X, mCurrentY + UP_CENTER_Y);
            // Tabs step by 123 px times the tab scale, which is 86.1 px at 0.7. Each label is
            // centred on its tab, e.g. tab 2 at 3 + 2.5 * 86.1 = 218.25 px, and the active label
            // is raised 1 px.
            mTabSprites[i].setXY(mCurrentX - 2.f + 123 * i * mTabSprites[i].getScaleIndex(),
                    mCurrentY + 37);
            mUpgradeLabels[i].setXY(mCurrentX + 3.f + (i + 0.5f) * 123
                    * mTabSprites[i].getScaleIndex(), mCurrentY + 32 - (mCurrentUpgrade == i ? 1 : 0));
        }

        // Milliseconds since the last switch request or completion; drives both fade directions.
        int elapsedTime = (int) (System.currentTimeMillis() - mAlphaStartTime);
        // While a switch is pending, the current image fades out and the switch completes once 250
        // ms (FADE_DURATION + 100) have passed; e.g. at 75 ms the alpha is 1 - 75/150 = 0.5.
        if (mNextUpgrade != -1 && elapsedTime - 100 < FADE_DURATION) {
            mUpgradeSprites[mCurrentUpgrade].setAlpha(1.f - elapsedTime / FADE_DURATION);
        } else {
            // The switch hides the old image and deactivates its tab, adopts the pending index,
            // clears it and notifies the callback. It then restarts the clock for the fade-in,
            // highlights the new tab and refreshes the texts and image.
            if (mNextUpgrade != -1) {
                mTabSprites[mCurrentUpgrade].setTileIndex(0);
                mUpgradeLabels[mCurrentUpgrade].setOwnPaintWhite(mInactiveTabPaint);
                mUpgradeSprites[mCurrentUpgrade].setVisible(false);
                mCurrentUpgrade = mNextUpgrade;
                mNextUpgrade = -1;
                if (call != null) {
                    // The callback receives the UpgradeType at the same position as the tab index,
                    // looked up with ArrayUtils.safeGet.
                    call.call(ArrayUtils.safeGet(mCurrentUpgrade, UpgradeType.values()));
                }
                // Restarting the clock here makes the fade-in below start from alpha 0 on later
                // frames.
                mAlphaStartTime = System.currentTimeMillis();
                mTabSprites[mCurrentUpgrade].setTileIndex(1);
                mUpgradeLabels[mCurrentUpgrade].setOwnPaintWhite(mActiveTabPaint);
                updateUpgradeInfo(engine);
            } else {
                // With no switch pending, the current image fades in, e.g. alpha 0.2 after 30 ms.
                mUpgradeSprites[mCurrentUpgrade].setAlpha(elapsedTime / FADE_DURATION);
                mUpgradeSprites[mCurrentUpgrade].setVisible(true);
            }
        }
    }

    /**
     * Rebuilds every text and the stage image for mCurrentUpgrade of mSelectedCar. It expects the
     * car to be set; it is called from setSelectedCar after assigning it and from process after
     * its null check.
     */
    private void updateUpgradeInfo(EngineInterface engine) {
        mUpgradeName.setText(Upgrade.getUpgradeName(mCurrentUpgrade));
        // The stored stage is taken as at least 1, so a car with no upgrades shows stage 1 and
        // prices stage 2.
        int currentStage = mSelectedCar.getUpgradeArray()[mCurrentUpgrade];
        if (currentStage < 1)
            currentStage = 1;
        // Bar i shows when the stage exceeds i + 1: stage 1 shows none, stage 3 shows bars 0 and
        // 1, and any stage above 5 shows all five.
        for (int i = 0; i < 5; i++) {
            mBarSprites[i].setVisible(currentStage > i + 1);
        }
        // Beyond stage 5 there is nothing to buy, so the prices, hint and description are cleared
        // and the stage is clamped to 5 to select the last image.
        if (currentStage > 5) {
            mUpgradeStage.setText(RacingSurfaceView.getString(R.string.TXT_MAX_UPGRADE_REACHED));
            currentStage = 5;
            mUpgradePriceCash.setText("");
            mUpgradePriceVipChip.setText("");
            mUpgradePriceVipChip2.setText("");
            mUpgradeHint.setText("");
            mUpgradePriceVipPlayerChip.setText("");
            mUpgradePriceVipChipIcon.setVisible(false);
            for (int i = 0; i < 4; i++) {
                mUpgradeDesc[i].setText("");
            }
        } else {
            mUpgradeStage.setText(RacingSurfaceView.getString(R.string.TXT_STAGE) + " "
                    + currentStage);

            // All prices are for the next stage, currentStage + 1, and are derived from the car's
            // base price and the category.
            int basePrice = mSelectedCar.getPrice();
            int upgradeStagePrice = (int) (Upgrade.getPrice(basePrice, mCurrentUpgrade, currentStage + 1));
            mUpgradePriceCash.setText("$" + upgradeStagePrice);

            int price = Upgrade.getVipChipsPrice(basePrice, mCurrentUpgrade, currentStage + 1);
            int chipsType = Upgrade.getVipChipsType(basePrice, mCurrentUpgrade, currentStage + 1);
            int playerChips = App.get(PlayerApi.class).getPlayerVipChips(chipsType);
            int chipsColor = ChipsUtils.getChipTextColor(chipsType);

            // Only premium cars keep the chip price. Other cars get a respect-point price instead
            // and their chip price is forced to 0, which selects the RP branch below when that
            // price is positive.
            int rp = 0;
            if (!mSelectedCar.isPremium()) {
                rp = Upgrade.getRespectPrice(basePrice, mCurrentUpgrade, currentStage + 1);
                price = 0;
            }
            // There are three layouts: the chip price with its icon and the player's balance, a
            // respect price alone in the chip-name slot, or no secondary price.
            if (price > 0) {
                mUpgradePriceVipChip.setText(price + "/");
                mUpgradePriceVipChip2.setText(ChipsUtils.getChipName(chipsType));
                mUpgradePriceVipChip.setColor(chipsColor);
                mUpgradePriceVipChipIcon.setVisible(true);
                mUpgradePriceVipChip.setVisible(true);
                mUpgradePriceVipChip2.setVisible(true);
                mUpgradePriceVipPlayerChip.setVisible(true);
                mUpgradePriceVipPlayerChip.setText("" + playerChips);
                mUpgradePriceVipChipIcon.setTexture(engine.getTexture("vipChips" + chipsType));
            } else if (rp > 0) {
                mUpgradePriceVipChip2.setText("RP " + rp);
                mUpgradePriceVipChip2.setVisible(true);
                mUpgradePriceVipChipIcon.setVisible(false);
                mUpgradePriceVipChip.setVisible(false);
                mUpgradePriceVipPlayerChip.setVisible(false);
            } else {
                mUpgradePriceVipChip.setVisible(false);
                mUpgradePriceVipChip2.setVisible(false);
                mUpgradePriceVipChipIcon.setVisible(false);
                mUpgradePriceVipPlayerChip.setVisible(false);
            }

            // Unaffordable amounts turn red: the cash price when it exceeds the player's cash, and
            // the chip balance when it is below the chip price.
            mUpgradePriceCash.setOwnPaint(24, upgradeStagePrice > mListener.getPlayerCash()
                    ? Color.RED : Color.WHITE, Align.RIGHT, mListener.getMainFont());
            mUpgradePriceVipPlayerChip.setOwnPaint(24, price > playerChips
                    ? Color.RED : chipsColor, Align.RIGHT, mListener.getMainFont());

            // Predicts the car's level after buying by adding the stage price to the car's total
            // price. Levels are shown one higher than the stored value, and a rise is flagged in
            // red.
            int curCarLevel = mSelectedCar.getCarLevel();
            int newCarLevel = Car.getCarLevel(mSelectedCar.getCarTotalPrice() + upgradeStagePrice);
            if (curCarLevel == newCarLevel) {
                mUpgradeHint.setText(RacingSurfaceView.getString(R.string.TXT_CAR_STAYS) + " "
                        + (curCarLevel + 1));
            } else {
                mUpgradeHint.setText(RacingSurfaceView.getString(R.string.TXT_CAR_ADVANCES) + " "
                        + (newCarLevel + 1));
            }
            mUpgradeHint.setOwnPaint(24, curCarLevel != newCarLevel ? Color.RED : Color.WHITE,
                    Align.RIGHT, mListener.getMainFont());
            mUpgradeHint.setXY(mCurrentX + TEXT_POSX_RIGHT, mCurrentY + 233 + 27);

            // The next stage's description is wrapped to 200 px with the first line's paint,
            // breaking at spaces. Lines beyond four are dropped and unused lines are emptied.
            ArrayList<String> splitString = ((Engine) engine).splitString(
                    Upgrade.getUpgradeInfo(mCurrentUpgrade, currentStage + 1),
                    mUpgradeDesc[0].getOwnPaintWhite(), 200, 0, ' ');
            for (int i = 0; i < 4; i++) {
                if (i >= splitString.size()) {
                    mUpgradeDesc[i].setText("");
                } else {
                    mUpgradeDesc[i].setText(splitString.get(i));
                }
            }
        }
        // The image key is the category followed by the zero-based stage, e.g. category 3 at stage
        // 2 gives "up_31"; at max stage the clamped 5 gives the last image.
        mUpgradeSprites[mCurrentUpgrade].setTexture(engine.getTexture("up_" + mCurrentUpgrade
                + (currentStage - 1)));
    }

    /**
     * Claims the touch when it lands on the frame sprite.
     */
    @Override
    public boolean touchDown(EngineInterface engine, float x, float y) {
        return engine.isTouched(mFrameName, x, y);
    }

    /**
     * Tabs are tested first with a 10 px margin and switch immediately. The arrows use a 40 px
     * margin, and any other touch is claimed only if it lands on the frame.
     */
    @Override
    public boolean touchUp(EngineInterface engine, float x, float y) {
        for (int i = 0; i < mTabSprites.length; i++) {
            if (mTabSprites[i].touchedIn(x, y, 10)) {
                setNextUpgrade(i);
                return true;
            }
        }

        if (mArrowNext.touchedIn(x, y, 40)) {
            // Arrow taps within FADE_DURATION of the last request or switch are swallowed, which
            // limits how fast the arrows can step.
            if (System.currentTimeMillis() - mAlphaStartTime < FADE_DURATION) {
                return true;
            }
            // Steps from the pending target when there is one, so quick taps chain, and wraps past
            // the last tab, e.g. from 5 to 0.
            int next = mCurrentUpgrade + 1;
            if (mNextUpgrade != -1) {
                next = mNextUpgrade + 1;
            }
            setNextUpgrade(next < mUpgradeSprites.length ? next : 0);
            return true;
        }

        if (mArrowPrev.touchedIn(x, y, 40)) {
            if (System.currentTimeMillis() - mAlphaStartTime < FADE_DURATION) {
                return true;
            }
            // Backward stepping works the same way: from 0, the index -1 wraps to the last tab, 5.
            int next = mCurrentUpgrade - 1;
            if (mNextUpgrade != -1) {
                next = mNextUpgrade - 1;
            }
            setNextUpgrade(next < 0 ? mUpgradeSprites.length - 1 : next);
            return true;
        }
        return engine.isTouched(mFrameName, x, y);
    }

    /**
     * Stores the car and refreshes the info for the current category at once.
     */
    public void setSelectedCar(Car car, EngineInterface engine) {
        mSelectedCar = car;
        updateUpgradeInfo(engine);
    }

    public void setCall(CP<UpgradeType> call) {
        this.call = call;
    }

    /**
     * Relies on the Upgrades ordinals matching the tab order.
     */
    public void setNextUpgrade(Upgrades upgrade) {
        this.setNextUpgrade(upgrade.ordinal());
    }

    /**
     * Restarts the clock so process fades the current image out from full alpha; requesting the
     * current index still runs a full switch.
     */
    public void setNextUpgrade(int i) {
        mAlphaStartTime = System.currentTimeMillis();
        mNextUpgrade = i;
    }

    /**
     * Maps the current index to the Upgrades constant at the same position via ArrayUtils.safeGet.
     */
    public Upgrades getUpgrade() {
        return ArrayUtils.safeGet(getCurrentUpgrade(), Upgrades.values());
    }

    public int getCurrentUpgrade() {
        return mCurrentUpgrade;
    }

}

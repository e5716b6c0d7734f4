/*
 * Drives the garage screen, where the player browses owned cars, buys or removes upgrades,
 * repaints them and sells or renames them. init builds the textures, panels and four button groups
 * (garage, paint, upgrade and list), and then queues the car stored in options as the next car.
 * process runs once per frame: it slides the panels, swaps in a pending car through
 * drawSelectedCar and setCurrentCar, fades the car image and logo in, and refreshes the event
 * countdown. Touch handlers route each touch to a dragged panel first, then the button groups,
 * then swipe and arrow navigation. handleBack unwinds the open sub-mode before it leaves the
 * screen.
 */
package com.telrilin.engine.view;

import android.graphics.Paint;

import cm.common.gdx.app.App;
import cm.common.gdx.notice.Notice;
import cm.common.util.Callable;
import cm.common.util.array.ArrayUtils;
import cm.common.util.link.LinkHelper;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.ITexture;
import cm.graphics.Text;

import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.cm.Bitmap.Config.Color;
import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.FlurryEventsMapper;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.SpecialOfferApi;
import com.telrilin.DragRacing.api.ToastHelper;
import com.telrilin.DragRacing.api.UpgradeApi;
import com.telrilin.DragRacing.api.model.Resource;
import com.telrilin.DragRacing.api.terms_of_service.TermsServiceManager;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.DragRacing.menus.dialog.Dialogs;
import com.telrilin.DragRacing.menus.dialog.SpecialOfferDialog;
import com.telrilin.dragracingtrucks.api.GooglePlayServiceApi.CloudSaveApi;
import com.telrilin.engine.SoundManager;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.car.UpgradeDiff;
import com.telrilin.engine.daily.tasks.DailyTaskEnum;
import com.telrilin.engine.daily.tasks.DailyTaskManager;
import com.telrilin.engine.game.AchievementApi;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.CarImage;
import com.telrilin.engine.game.ChipsUtils;
import com.telrilin.engine.game.EventManager;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.game.Upgrade;
import com.telrilin.engine.game.booster.MonetizationDialog;
import com.telrilin.engine.game.booster.StarterPackMonetizationDialog;
import com.telrilin.engine.game.event.EventApi;
import com.telrilin.engine.game.starterpack.StarterPackManager;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.ui.Actor;
import com.telrilin.engine.ui.Label;
import com.telrilin.engine.ui.SpecialOfferTimer;
import com.telrilin.engine.ui.Ui;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.CarHuePanel;
import com.telrilin.engine.view.component.CarPaintPanel;
import com.telrilin.engine.view.component.CarStatsPanel;
import com.telrilin.engine.view.component.CashBox;
import com.telrilin.engine.view.component.ImageButton;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.engine.view.component.UpgradesPanel;
import com.telrilin.engine.view.component.ViewPanel;
import com.telrilin.engine.view.modeselection.ModeSelectionView;
import com.telrilin.engine.view.race.RaceView;
import com.telrilin.utils.ColorSettings;
import com.telrilin.utils.FlurryEventManager;
import com.telrilin.utils.PlatformConfigurator;
import com.telrilin.utils.SkinManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * player's car selected car (by config idx) can be: buy, changed, view information
 */
public class MyGarageView extends BasicView {
    /**
     * Open-parameter key that init reads as a PlayerApi.Upgrades, so the upgrade panel starts on
     * that upgrade. showNotEnoughResourcePopup passes it to the payments view together with the
     * current upgrade, so a return from the shop lands on the same slot.
     */
    public static final String UpgradeType = "UpgradeType";
    /**
     * {@link com.telrilin.engine.view.MyGarageView.TabMode} here, self
     */
    public static final String TAB = "TAB";

    /**
     * Screen anchor for the car image: the car is placed at (CAR_CENTER_X, CAR_BOTTOM_Y). Button x
     * positions are offsets from CAR_CENTER_X along the row at BUTTON_ROW_Y.
     */
    public static final float CAR_BOTTOM_Y = 365;
    public static final float CAR_CENTER_X = 270;
    public static final float BUTTON_ROW_Y = 417;
    /**
     * Length in milliseconds of the car fade-in after the 100 ms hold in drawSelectedCar. prevCar
     * and nextCar also ignore taps that come within this time of the last car change.
     */
    public static final float FADE_DURATION = 100;

    // GUI Elements
    private ArrayList<Button> mGarageButtons = new ArrayList<Button>();
    /**
     * Buttons that are visible only in paint mode. They are created hidden and faded in by the
     * Paint button.
     */
    private ArrayList<Button> mPaintButtons = new ArrayList<Button>();
    private ArrayList<Button> mUpgradeButtons = new ArrayList<Button>();
    private ArrayList<Button> mListButtons = new ArrayList<Button>();
    /**
     * Panels that slide and take touches. touchDown and touchUp scan them in the order they were
     * added, before any button, so a panel drawn over a button wins the touch.
     */
    private ArrayList<ViewPanel> mGaragePanels = new ArrayList<ViewPanel>();

    public static enum TabMode {Upgrades}

    /**
     * Screen class built by reflection with newInstance when Race is pressed or Back is pressed
     * with nothing open. It needs a public no-argument constructor, or the Race path falls back to
     * ModeSelectionView.
     */
    private Class mNextScreen = null;

    /**
     * Arrow sprites use a 1x2 tile sheet: process shows tile 0 when there is more than one car and
     * tile 1 otherwise.
     */
    private ISprite mArrowNext;
    private ISprite mArrowPrev;
    /**
     * When true, process shows the three-step welcome dialog once the stats panel has slid to x <=
     * 550, and then clears the flag.
     */
    public boolean mShowWelcomeTip;

    CarImage carImage;
    private Button mInstall;
    private Button mRemove;

    private ButtonMain mBuyButton;
    private SpecialOfferTimer specialOfferTimer;

    // Game
    private Car mSelectedCar;
    /**
     * Car waiting to replace mSelectedCar. Non-null means a swap is pending, and drawSelectedCar
     * will call setCurrentCar on its next frame.
     */
    private Car mNextCar;
    private int mSelectedCarIdx;
    /**
     * Index of the pending car, reset to -1 by setCurrentCar. prevCar and nextCar step from it
     * instead of from the current car while it is not -1.
     */
    private int mNextCarIdx;
    /**
     * The player's car settings, sorted by their natural order. getPrevCarSetting and
     * getNextCarSetting walk this order, and both need it to be non-empty.
     */
    private ArrayList<PlayerCarSetting> mAvailableCars;

    private Text mCarName;
    private CarStatsPanel mStatsPanel;
    private CashBox mCashPanel;
    private CarPaintPanel mColorPanel;
    private CarHuePanel mHuePanel;
    private UpgradesPanel mUpgradePanel;
    private CarListPanel mCarList;

    // services
    private ViewListener mListener;

    /**
     * Time in milliseconds of the last car change. drawSelectedCar measures the fade from it, and
     * prevCar and nextCar use it to debounce.
     */
    private long mAlphaStartTime;
    /**
     * Holds "<carName>_<idx>" for the car on screen. The logo sprite and texture share the name
     * prefix + "_Logo", and setCurrentCar removes them by that name when the car changes.
     */
    private String mLastTextureNamePrexif;

    private MonetizationDialog starterPackDialog;
    private ImageButton starterPackActivationButton;
    private ISprite mEventButton;
    Text xmas_text;
    private Label mEventText;
    /**
     * Milliseconds since the event countdown label was last refreshed. It starts at 500 so the
     * first visible frame refreshes at once.
     */
    private long timeUpdate = 500L;

    private Car copyCar;

    /**
     * X where a touch began inside the car area, or -1 when there is no swipe. touchUp compares
     * the release x against it to decide between next car, previous car and a plain tap.
     */
    private float mSlideStartX = -1;

    private SirenState sirenState = SirenState.RedUp;
    private static enum SirenState {RedUp, RedDown, BlueUp, BlueDown}

    /**
     * Reacts only to the notices registered in init. A finished cloud load re-shows the
     * starter-pack button when monetization is on and the pack is active. The two special-offer
     * notices toggle the offer timer.
     */
    @Override
    public void consumeNotice(Notice notice) {
        super.consumeNotice(notice);
        // for StarterPack popup
        if (notice.is(CloudSaveApi.EVENT_LOAD_FROM_SERVER_DONE)) {
            // The null check is needed because the button exists only when the old starter-pack
            // feature is configured and a paying interface is present.
            if (starterPackActivationButton != null && App.get(PlatformConfigurator.class).isMonetizationEnabled() && App.get(StarterPackManager.class).isSPActive()) {
                starterPackActivationButton.show();
            }
        }
        if (notice.is(SpecialOfferApi.EVENT_OFFER_TIME_END)) {
            specialOfferTimer.setVisible(false);
        }
        if (notice.is(SpecialOfferApi.EVENT_OFFER_TIME)) {
            specialOfferTimer.setVisible(true);
        }
    }

    /**
     * Builds the whole screen in a fixed order: notice registration, textures and sprites, panels,
     * button groups, the optional starter-pack button, the list buttons, the initial car, the
     * optional event widgets, pending rate/share dialogs, the offer timer, open parameters, and
     * finally a switch to the terms view if the terms are waiting.
     */
    @Override
    public void init(EngineInterface rs, final ViewListener listener) {
        mListener = listener;
        // Always subscribes to SpecialOfferApi notices. CloudSaveApi is added only when the
        // cloud-save feature is configured, which is the only way the load-done branch in
        // consumeNotice can fire.
        Class[] classes = ArrayUtils.array(SpecialOfferApi.class);
        if (PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.GOOGLE_PLUS_CLOUD_SAVE)) {
            classes = ArrayUtils.merge(Class.class, classes, CloudSaveApi.class);
        }
        consumeEventsFor(classes);

        MainMenu.instance.setAdVisible(true, true);

        // The list is sorted in place, so the sort also applies to the list object held by the
        // player data.
        mAvailableCars = App.get(PlayerDataHolder.class).getVar().getPlayerCars();
        Collections.sort(mAvailableCars);

        rs.setLoadingImage("graphics/loading.jpg");
        rs.setBackgroundColor(0xff888888);
        rs.addTexture("garage_bg", "graphics/garage/garage.jpg", Config.RGB_565);
        rs.addTexture("shadow", "graphics/shadow.png", Config.ARGB_8888);

        rs.addTexture("arrow_rt", "graphics/menu/arrow_rt.png", Config.ARGB_8888);

        // The garage background goes on layer 2, under the logo (layer 4) and the event button
        // (layer 6).
        ISprite mGarage = rs.addSprite("background", "garage_bg", 0, 0);
        mGarage.setLayer(2);

        // Both arrows share the arrow_rt texture; the left one is the same image rotated 180
        // degrees.
        mArrowNext = rs.addSprite("arrow_r", "arrow_rt", 455, 280, 13);
        mArrowNext.setTiles(1, 2);
        mArrowNext.setTileIndex(0);
        mArrowPrev = rs.addSprite("arrow_l", "arrow_rt", 45, 280, 13);
        mArrowPrev.setRotationDegree(180);
        mArrowPrev.setTiles(1, 2);
        mArrowPrev.setTileIndex(0);

        // Holds the car name centred over the car. process hides it whenever a side panel is slid
        // in.
        mCarName = new Text("", CAR_CENTER_X, 210);
        mCarName.setOwnPaint(24, 0xffeedaab, Paint.Align.CENTER, mListener.getMainFont());
        rs.addText(mCarName);

        mStatsPanel = new CarStatsPanel(rs, mListener, 1050, 540, 120, 120, true);
        mStatsPanel.show();

        // The upgrade panel and the car list start off-screen at x = -530. process treats either
        // of them as open once its x reaches -350 or more.
        mUpgradePanel = new UpgradesPanel(rs, mListener, -530, 0, 105, 105);
        mCarList = new CarListPanel(rs, mListener, mAvailableCars, -530, 0, 105, 105);
        mCashPanel = new CashBox(rs, listener, 735, 735, 15, 15);
        mCashPanel.show();
        // The same two arrays are handed to both the paint panel and the hue panel, so each panel
        // works on one shared body HSV value and one shared rim HSV value.
        float[] hsv = new float[3];
        float[] hsvRim = new float[3];
        mColorPanel = new CarPaintPanel(rs, mListener, 1050, 540, 120, 120, hsv, hsvRim);
        mHuePanel = new CarHuePanel(rs, mListener, 0, 0, -100, 84, hsv, hsvRim);

        // Whenever a different upgrade is picked in the panel, the install/remove state and the
        // stats diff are rebuilt for it.
        mUpgradePanel.setCall(new Callable.CP<UpgradeApi.UpgradeType>() {
            @Override
            public void call(UpgradeApi.UpgradeType upgrade) {
                updateUpgrades();
            }
        });

        // Added in this order, so touch routing checks the stats panel first and the hue panel
        // last.
        mGaragePanels.add(mStatsPanel);
        mGaragePanels.add(mUpgradePanel);
        mGaragePanels.add(mCarList);
        mGaragePanels.add(mCashPanel);
        mGaragePanels.add(mColorPanel);
        mGaragePanels.add(mHuePanel);

        // Opens the dealer view, which gets this class as its next screen so that leaving the
        // dealer returns to the garage.
        mBuyButton = new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_CAR_DEALER), 0, new OnClickListener() {
            @Override
            public void click() {
                listener.setNewView(new BrandListView().setNextScreen(MyGarageView.class), false);
            }
        });
        mBuyButton.setXY(85, 90);

        setGarageButtons(rs, listener);
        setPaintButtons(rs, listener);
        setUpgradeButtons(rs, listener);

        // After a car is picked in the list, the list and its buttons are hidden and the normal
        // garage controls come back. The car swap itself happens in process, which notices that
        // the list's selected index has changed.
        mCarList.setSelectAction(new OnClickListener() {
            @Override
            public void click() {
                mCarList.hide();
                for (ButtonMain button : mListButtons) {
                    button.fadeOut();
                }
                for (ButtonMain button : mGarageButtons) {
                    button.fadeIn();
                }
                mBuyButton.fadeIn();
            }
        });

        // The starter-pack entry exists only with a paying interface and the old starter-pack
        // feature. Every later use of starterPackActivationButton and starterPackDialog checks for
        // null.
        if (MainMenu.mPayingInterface != null && PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.OLD_SP)) {
            starterPackDialog = new StarterPackMonetizationDialog();
            starterPackActivationButton = new ImageButton("", 0, rs, listener, new OnClickListener() {
                @Override
                public void click() {
                    rs.showDialog(starterPackDialog);
                }
            }).setImage("money", "graphics/buttons/money.png", rs).setImageOffset(135, 15);
            starterPackActivationButton.setXY(717, 77);
            // The button is still created when monetization is off or the pack is inactive, so
            // that consumeNotice can show it later.
            if (!App.get(PlatformConfigurator.class).isMonetizationEnabled() || !App.get(StarterPackManager.class).isSPActive()) {
                starterPackActivationButton.hide();
            }
            App.get(StarterPackManager.class).setupView(starterPackActivationButton, starterPackDialog);
        }

        //List Buttons
        Button select = new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_SELECT), new OnClickListener() {
            @Override
            public void click() {
                mCarList.select(rs);
            }
        });
        // List buttons sit at x = 105, 300 and 495 (CAR_CENTER_X - 165, + 30, + 225).
        select.setXY(MyGarageView.CAR_CENTER_X - 165, BUTTON_ROW_Y);
        mListButtons.add(select);

        Button sell = new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_SELL), new OnClickListener() {
            @Override
            public void click() {
                // The player gets 75% of the total price less the discount, truncated. For
                // example, a total of 10000 with a 2000 discount gives (8000 * 0.75) = 6000.
                final int sellPrice = (int) ((mSelectedCar.getCarTotalPrice() - mSelectedCar.getDiscount()) * 0.75f);

                // A sale is offered only when the player owns more than one car. Otherwise the
                // dialog only explains why and offers Cancel.
                final boolean isSelectable = App.get(PlayerDataHolder.class).getVar().getPlayerCars().size() > 1;
                RacingDialog dialog = new RacingDialog(
                        RacingSurfaceView.getString(isSelectable ? R.string.TXT_SELL_CAR : R.string.TXT_CANT_SELL),
                        isSelectable
                                ? String.format(RacingSurfaceView.getString(R.string.TXT_SELL_FOR_CREDITS), mSelectedCar.getDescription(), sellPrice)
                                : RacingSurfaceView.getString(R.string.TXT_SELL_CAR_NOTICE)
                );
                if (isSelectable) {
                    ButtonFixed buttonYes = new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_OK), new OnClickListener() {
                        @Override
                        public void click() {
                            // The car before the sold one is looked up before the sale, while the
                            // sold car is still in the list, so it can be shown afterwards.
                            int lastIdx = listener.getPrevCarSetting(mSelectedCarIdx);
                            mListener.sellCar(mCarList.mSelectedCarIdx, sellPrice);
                            mAvailableCars = App.get(PlayerDataHolder.class).getVar().getPlayerCars();
                            // The refreshed list is copied to an array, sorted, and written back
                            // into the same list object, so mAvailableCars stays sorted after the
                            // sale.
                            PlayerCarSetting[] cars = mAvailableCars.toArray(new PlayerCarSetting[0]);
                            Arrays.sort(cars);
                            mAvailableCars.clear();
                            for (PlayerCarSetting car : cars) {
                                mAvailableCars.add(car);
                            }

                            // The car list is rebuilt before its selection fields are moved to
                            // lastIdx. The selected item position is lowered by one because an
                            // entry was removed.
                            mCarList.buildList(rs, listener);
                            setNextCar(rs, lastIdx);

                            mCarList.mSelectedCarIdx = lastIdx;
                            mCarList.mSelectedItemIdx--;

                            rs.closeDialog();
                        }
                    }, true);
                    dialog.addButton(buttonYes);
                } else {
                    ButtonFixed buttonOK = new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_CANCEL), new OnClickListener() {
                        @Override
                        public void click() {
                            rs.closeDialog();
                        }
                    }, true);
                    dialog.addButton(buttonOK);
                }
                rs.showDialog(dialog);
            }
        });
        sell.setXY(MyGarageView.CAR_CENTER_X + 30, BUTTON_ROW_Y);
        mListButtons.add(sell);

        Button rename = new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_RENAME), new OnClickListener() {
            @Override
            public void click() {
                // The name dialog is not opened directly: it is posted through the view handler
                // and opened on the MainMenu context.
                listener.getViewHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ((MainMenu) listener.getContext()).showDialog(Dialogs.DIALOG_CAR_NAME);
                    }
                });
            }
        });
        rename.setXY(MyGarageView.CAR_CENTER_X + 225, BUTTON_ROW_Y);
        mListButtons.add(rename);

        // List buttons appear only while the car list is open.
        for (ButtonMain button : mListButtons) {
            button.hide();
        }

        // Init Selected car by idx
        int selectedCarIdx = App.get(Options.class).getIntOption("SELECTED_CAR_IDX");
        // A negative stored index falls back to car 0, and that fallback is saved. The index is
        // stored in the player data before setNextCar queues the car.
        if (selectedCarIdx < 0) {
            selectedCarIdx = 0;
            App.get(Options.class).setIntOption("SELECTED_CAR_IDX", 0);
        }
        App.get(PlayerDataHolder.class).getVar().setPlayerSelectedCarIdx(selectedCarIdx);
        // This only queues the car. The first process frame finds mSelectedCar null, and
        // drawSelectedCar then calls setCurrentCar, which loads its image.
        setNextCar(rs, selectedCarIdx);

        // Check achievments

        RacingSurfaceView.checkOldRivaly();
        RacingSurfaceView.testCollectAchivement();

        // event Button
        boolean notFirst = !App.get(Options.class).isFirstStart();
        // The event widgets appear only when this is not the first start, the event id is 2,
        // buying time is left, and events are enabled on the platform.
        boolean isXmas = notFirst && (App.get(EventApi.class).getEventId() == 2 && App.get(EventApi.class).getTimeLeftToBuyHours() > 0);
        if (notFirst && isXmas && App.get(PlatformConfigurator.class).isEventsEnabled()) {
            rs.addTexture("event_button", "graphics/american/xmasButton.png", Config.ARGB_8888);
            mEventButton = rs.addSprite("event_button", "event_button", 365, 90);
            mEventButton.setLayer(6);
            xmas_text = new Text("XMAS EVENT", 375, 123);
            Paint mPaint = new Paint();
            mPaint.setColor(0xffffffff);
            mPaint.setTextSize(25);
            mPaint.setTypeface(listener.getMainFont());
            mPaint.setAntiAlias(true);
            xmas_text.setOwnPaintWhite(mPaint);
            rs.addText(xmas_text);

            // Placeholder text. process replaces it with the real countdown on the first frame the
            // label is visible.
            mEventText = new Label("24d 45:45:45");
            mEventText.setCoordinates(434, 170);
            mEventText.setTextSize(20);
            MyGarageView.this.addActor(mEventText);
        }

        // At most one pending post-race dialog is shown per visit, rate-us taking priority, and
        // its flag is cleared so it does not come back.
        if (RaceView.showRateUsDialog) {
            RacingSurfaceView.showRateUsDialog(rs, RacingSurfaceView.instance);
            RaceView.showRateUsDialog = false;
        } else if (RaceView.showFacebookDialog) {
            RacingSurfaceView.showFaceBookDialog(rs, RacingSurfaceView.instance);
            RaceView.showFacebookDialog = false;
        }
        // The upgrade panel is still hidden at this point, so this only resets the stats panel.
        updateUpgrades();

        // The offer timer is top-right on layer 17 and visible only while an offer timer is
        // running. Upgrade and paint modes hide it, and handleBack restores it.
        specialOfferTimer = Ui.actor(Engine.instance, new SpecialOfferTimer())
                .layer(17)
                .align(CreateHelper.Align.TOP_RIGHT, -80, 75).visible(App.get(SpecialOfferApi.class).getOfferTimer() > 0L).done();
        specialOfferTimer.addListener(new OnClickListener() {
            @Override
            public void click() {
                Engine engine = Engine.instance;
                // The offer dialog opens only when no other dialog is on screen.
                if (engine.getCurrentDialog() == null) {
                    SpecialOfferApi.OfferLevelType level = App.get(SpecialOfferApi.class).getOffer();
                    engine.showDialog(LinkHelper.link(new SpecialOfferDialog(), level));
                }
            }
        });

        // Open parameters are read after the panels exist. A shop round trip from
        // showNotEnoughResourcePopup passes both of them back.
        PlayerApi.Upgrades upgrades = (PlayerApi.Upgrades) getParams().getOpenParam(UpgradeType);
        if (upgrades != null) {
            mUpgradePanel.setNextUpgrade(upgrades);
        }
        TabMode tab = (TabMode) getParams().getOpenParam(TAB);
        if (tab != null) {
            switch (tab) {
                case Upgrades:
                    // The car is made current right away, because showUpgradeButton calls
                    // updateUpgrades, which reads mSelectedCar. Without this call, mSelectedCar
                    // would only be set on the first process frame.
                    setCurrentCar(rs);
                    showUpgradeButton();
            }
        }
        // This check comes last, so the whole garage is built even when the terms view replaces
        // it.
        if (App.get(TermsServiceManager.class).isWaitShowTerms()) {
            mListener.setNewView(new TermsOfServiceView(), false);
        }
    }

    /**
     * Compares element by element with exact float equality over the length of hsv1. hsv2 must be
     * at least that long, and a difference in the last bit counts as a change.
     */
    public boolean isSimilarHSV(float[] hsv1, float[] hsv2) {
        for (int i = 0; i < hsv1.length; i++) {
            if (hsv1[i] != hsv2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the Apply, Reset, Body/Rims and Decals buttons at x = 105, 300, 495 and 690. All four
     * start hidden.
     */
    private void setPaintButtons(final EngineInterface rs, final ViewListener listener) {
        Button apply = new Button(RacingSurfaceView.getString(R.string.TXT_APPLY), new OnClickListener() {
            @Override
            public void click() {
                // Apply prices each part separately: the body costs car price *
                // Upgrade.paintRespectCoef when its HSV differs from the saved colour, and the
                // rims cost the same again when theirs differs. An unchanged part is free.
                PlayerCarSetting setting = App.get(PlayerDataHolder.class).getCarSetting(mSelectedCarIdx);
                if (setting == null) {
                    return;
                }
                int pricePaint = 0;
                int pricePaintRim = 0;

                // The saved channels are scaled to 0..1.25, so they are mapped back to bytes
                // before comparing. For example, a stored 1.25 gives 1.25 * 255 / 1.25 = 255, and
                // a stored 0.627 gives about 128.
                if (mColorPanel.getHSV() != null) {
                    float[] hsv = new float[3];
                    android.graphics.Color.colorToHSV(Color.rgb(
                            (int) ((setting.getRed() * 255) / 1.25f),
                            (int) ((setting.getGreen() * 255) / 1.25f),
                            (int) ((setting.getBlue() * 255) / 1.25f)
                    ), hsv);
                    // The saved colour goes through colorToHSV, so a panel HSV that maps to the
                    // same RGB may still differ by float rounding and be charged.
                    if (!isSimilarHSV(hsv, mColorPanel.getHSV())) {
                        pricePaint = (int) (mSelectedCar.getPrice() * Upgrade.paintRespectCoef);
                    }
                }
                if (mColorPanel.getHSVRim() != null) {
                    float[] hsv = new float[3];
                    android.graphics.Color.colorToHSV(Color.rgb(
                            (int) ((setting.getRimRed() * 255) / 1.25f),
                            (int) ((setting.getRimGreen() * 255) / 1.25f),
                            (int) ((setting.getRimBlue() * 255) / 1.25f)
                    ), hsv);
                    if (!isSimilarHSV(hsv, mColorPanel.getHSVRim())) {
                        pricePaintRim = (int) (mSelectedCar.getPrice() * Upgrade.paintRespectCoef);
                    }
                }
                // Paint is paid in respect points. The formatted message receives the body price,
                // the rim price and their total, in that order.
                int price = pricePaint + pricePaintRim;

                String applyLabel = RacingSurfaceView.getString(R.string.TXT_APPLY_PAINT);
                String applyMessage = RacingSurfaceView.getString(R.string.TXT_APPLY_PAINT_MSG);
                applyMessage = String.format(applyMessage, pricePaint, pricePaintRim, price);
                final RacingDialog dialog = new RacingDialog(applyLabel, applyMessage);

                // With too few respect points, the dialog offers only a shop button, or a plain OK
                // when the NO_SHOP_SCREEN feature is set. Nothing is charged or changed.
                if (price > mListener.getPlayerRespectPoints()) {
                    App.get(FlurryEventManager.class).NOT_ENOUGHT_RP("buy_paint");

                    boolean simpleView = PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.NO_SHOP_SCREEN);
                    int buttonLabel = simpleView ? R.string.TXT_OK : R.string.TXT_ADD_RP;
                    OnClickListener listener = simpleView ? OnClickListener.Methods.closeDialog() : PaymentsView.getPaymentDialogViewListener(MyGarageView.class, Resource.Respect);

                    dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(buttonLabel), listener, true));
                } else {
                    applyLabel = RacingSurfaceView.getString(R.string.TXT_APPLY);
                    final int finalPricePaint = pricePaint;
                    final int finalPricePaintRim = pricePaintRim;
                    OnClickListener acceptListener = new OnClickListener() {
                        @Override
                        public void click() {
                            // The setting is fetched again when Accept is clicked, so the colours
                            // are written into the current object for this index.
                            PlayerCarSetting setting = App.get(PlayerDataHolder.class).getCarSetting(mSelectedCarIdx);
                            if (mColorPanel.getHSV() != null) {
                                // Each channel byte is scaled back to 0..1.25. For example,
                                // HSVToColor giving red 0x80 (128) stores 128 / 255 * 1.25 ≈
                                // 0.627, which the check above maps back to 128.
                                int col = android.graphics.Color.HSVToColor(mColorPanel.getHSV());

                                setting.setRed((((col >> 16) & 0xFF) / 255.0f) * 1.25f);
                                setting.setGreen((((col >> 8) & 0xFF) / 255.0f) * 1.25f);
                                setting.setBlue((((col) & 0xFF) / 255.0f) * 1.25f);
                            }
                            if (mColorPanel.getHSVRim() != null) {
                                int col = android.graphics.Color.HSVToColor(mColorPanel.getHSVRim());

                                setting.setRimRed((((col >> 16) & 0xFF) / 255.0f) * 1.25f);
                                setting.setRimGreen((((col >> 8) & 0xFF) / 255.0f) * 1.25f);
                                setting.setRimBlue((((col) & 0xFF) / 255.0f) * 1.25f);
                            }

                            // The setting is saved and the total is charged, then the skin manager
                            // gets the new colours and persists them, so the skin store matches
                            // the car setting.
                            mListener.updateCarSetting(setting);
                            mListener.buyPaint(finalPricePaint + finalPricePaintRim);

                            App.get(SkinManager.class).setColorSetting(new ColorSettings(setting),
                                    setting.getCarType(), setting.getIdx(), setting.getSkinName());
                            App.get(SkinManager.class).saveSkins();

                            Car car = mListener.getPlayerCar(setting.getIdx());
                            App.get(FlurryEventManager.class).PAINT_BUY(setting.getCarType(),
                                    car.getCarLevel(), finalPricePaintRim != 0, finalPricePaint != 0);
                            // The SP status event is recorded only when something was charged.
                            if ((finalPricePaintRim + finalPricePaint) > 0) {
                                App.get(FlurryEventManager.class).SP_FIRST_BUY_AFTER(0, finalPricePaintRim + finalPricePaint); //save sp status
                            }
                            DailyTaskManager.getInstance().setComplete(DailyTaskEnum.RepaintCar);

                            Engine.instance.closeDialog();
                        }
                    };
                    dialog.addButton(new ButtonFixed(applyLabel, acceptListener, true));
                }
                Engine.instance.showDialog(dialog);
            }
        });
        apply.setXY(MyGarageView.CAR_CENTER_X - 165, BUTTON_ROW_Y);
        mPaintButtons.add(apply);

        Button reset = new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_RESET), new OnClickListener() {
            @Override
            public void click() {
                // Reset clears both panels, since they share the same HSV arrays.
                mColorPanel.resetColor();
                mHuePanel.resetColor();
            }
        });
        reset.setXY(MyGarageView.CAR_CENTER_X + 30, BUTTON_ROW_Y);
        mPaintButtons.add(reset);

        Button bodyrims = new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_BODYRIMS), new OnClickListener() {
            @Override
            public void click() {
                PlayerCarSetting carSetting = App.get(PlayerDataHolder.class).getCarSetting(mSelectedCarIdx);
                String skin = carSetting.getSkinName();
                // A car with a skin that cannot be painted gets a toast and stays in its current
                // mode. Without a skin, or with a paintable skin, both panels switch between body
                // and rims together.
                if (skin != null && !SkinManager.SKINS.canPaint(carSetting.getCarType(), skin)) {
                    if (skin != null) {
                        RacingSurfaceView.instance.showToast(R.string.TXT_CANNOT_REPAINT);
                    }
                } else {

                    mHuePanel.switchMode();
                    mColorPanel.switchMode();
                }
            }
        });
        bodyrims.setXY(MyGarageView.CAR_CENTER_X + 225, BUTTON_ROW_Y);
        mPaintButtons.add(bodyrims);

        Button decals = new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_DECALS), new OnClickListener() {
            @Override
            public void click() {
                PlayerCarSetting carSetting = App.get(PlayerDataHolder.class).getCarSetting(mSelectedCarIdx);
                ArrayList<String> names = SkinManager.SKINS.getSkinNames(carSetting.getCarType());
                // The decal picker opens only when the car type has at least one skin name.
                // Otherwise an information dialog is shown.
                if (names != null && names.size() > 0) {
                    listener.setNewView(new CarListView(MyGarageView.class, carSetting), false);
                } else {
                    RacingDialog dialog = new RacingDialog(
                            RacingSurfaceView.getString(R.string.TXT_DECALS),
                            RacingSurfaceView.getString(R.string.TXT_DECALS_DIALOG_BODY),
                            true);
                    dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_OK), OnClickListener.Methods.closeDialog(), true));
                    Engine.instance.showDialog(dialog);
                }
            }
        });
        decals.setXY(MyGarageView.CAR_CENTER_X + 420, BUTTON_ROW_Y);
        mPaintButtons.add(decals);

        for (ButtonMain button : mPaintButtons) {
            button.hide();
        }
    }

    /**
     * Upgrade row, left to right: Help (105), Remove (300), Tune (495), Install (690). mRemove and
     * mInstall are kept in fields so updateUpgradeButtons can enable and select them.
     */
    private void setUpgradeButtons(final EngineInterface rs, final ViewListener listener) {
        Button help = getHelpButton();
        help.setXY(MyGarageView.CAR_CENTER_X - 165, BUTTON_ROW_Y);
        mUpgradeButtons.add(help);

        mRemove = getRemoveButton();
        mRemove.setXY(MyGarageView.CAR_CENTER_X + 30, BUTTON_ROW_Y);
        mUpgradeButtons.add(mRemove);

        Button tune = new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_TUNE_CAR), new OnClickListener() {
            @Override
            public void click() {
                listener.setNewView(new TuningView(), false);
            }
        });

        tune.setXY(MyGarageView.CAR_CENTER_X + 225, BUTTON_ROW_Y);
        mUpgradeButtons.add(tune);

        mInstall = getInstallButton();
        mInstall.setXY(MyGarageView.CAR_CENTER_X + 420, BUTTON_ROW_Y);
        mUpgradeButtons.add(mInstall);

        for (ButtonMain button : mUpgradeButtons) {
            button.hide();
        }

    }

    /**
     * Remove refuses to go below the car's default level for the chosen slot. Otherwise it asks
     * for confirmation and, if the player confirms, lowers the slot by one.
     */
    private Button getRemoveButton() {
        Button remove = new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_REMOVE), null);
        remove.addListener(new OnClickListener() {

            @Override
            public void click() {
                final int upgradeIdx = mUpgradePanel.getCurrentUpgrade();
                // For example, with a default of 1 and a current level of 1, 1 - 1 = 0 < 1, so the
                // click does nothing.
                if (mSelectedCar.getUpgradeArray()[upgradeIdx] - 1 < mSelectedCar.getDefaultUpgradeArray()[upgradeIdx]) {
                    return;
                }
                final RacingDialog dialog = new RacingDialog("REMOVE UPGRADE",
                        App.get(UpgradeApi.class).getRemoveUpgradeText(mSelectedCar, upgradeIdx), 0, 24, 28);
                Engine.instance.showDialog(dialog);

                ButtonFixed btSure = new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_REMOVE), new OnClickListener() {
                    @Override
                    public void click() {
                        // The level is taken before the downgrade so a drop can be detected. The
                        // local upgrade array is then lowered to mirror the listener's change, and
                        // both panels are refreshed.
                        final int prevLevel = mSelectedCar.getCarLevel();
                        mListener.downgradeCar(mSelectedCarIdx, upgradeIdx);
                        mSelectedCar.getUpgradeArray()[upgradeIdx]--;
                        mSelectedCar.setUpgrades(mSelectedCar.getUpgradeArray());
                        mStatsPanel.setSelectedCar(mSelectedCar, Engine.instance);
                        mUpgradePanel.setSelectedCar(mSelectedCar, Engine.instance);
                        final int currentCarLevel = mSelectedCar.getCarLevel();
                        // The toast prints prevLevel. With one-based display, a drop of one step
                        // shows the new level: for example, getCarLevel 2 → 1 shows 1 + 1 = 2.
                        if (currentCarLevel < prevLevel) {
                            mListener.getViewHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    App.get(ToastHelper.class).showToast(RacingSurfaceView.getString(R.string.TXT_CAR_BACK_AT_LEVEL) + " " + prevLevel, null, 1);
                                }
                            });
                        }
                        updateUpgrades();

                        Engine.instance.closeDialog();
                    }
                }, true);
                dialog.addButton(btSure);
            }
        });
        return remove;
    }

    /**
     * The install button depends on whether the event manager's event is available with a free
     * upgrade. In that case it gets a different graphic and only opens the event dialog. Otherwise
     * it runs the paid install flow.
     */
    private Button getInstallButton() {
        Button result;
        if (App.get(EventManager.class).kiaEvent.isAvailible() && App.get(EventManager.class).kiaEvent.isFreeUpgrade()) {
            result = new ButtonFixed("graphics/kia_event/green_button1.png", RacingSurfaceView.getString(R.string.TXT_INSTALL), null);
        } else {
            result = new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_INSTALL), null);
        }

        if (App.get(EventManager.class).kiaEvent.isAvailible() && App.get(EventManager.class).kiaEvent.isFreeUpgrade()) {
            result.addListener(new OnClickListener() {
                @Override
                public void click() {
                    App.get(EventManager.class).kiaEvent.showDialogLikeOnFaceBook(mSelectedCarIdx);
                }
            });
        } else {
            result.addListener(new OnClickListener() {

                @Override
                public void click() {
                    // Slot levels stop at 6. A slot already at 6 ignores Install, and
                    // updateUpgradeButtons disables the button at that level.
                    final int index = mUpgradePanel.getCurrentUpgrade();
                    int currentPrice = mSelectedCar.getPrice();

                    int currentLevel = mSelectedCar.getUpgradeArray()[index];
                    if (currentLevel + 1 > 6) {
                        return;
                    }

                    // All four prices are for the next level, computed from the car's price, the
                    // slot index and current level + 1.
                    int moneyPrice = (int) Upgrade.getPrice(currentPrice, index, mSelectedCar.getUpgradeArray()[index] + 1);
                    int markPrice = Upgrade.getRespectPrice(currentPrice, index, mSelectedCar.getUpgradeArray()[index] + 1);

                    // Premium cars are charged VIP chips and no respect points. Other cars are
                    // charged respect points and no chips. Cash is charged either way.
                    int chipsPrice = Upgrade.getVipChipsPrice(currentPrice, index, mSelectedCar.getUpgradeArray()[index] + 1);
                    int chipsType = Upgrade.getVipChipsType(currentPrice, index, mSelectedCar.getUpgradeArray()[index] + 1);

                    // premium
                    if (mSelectedCar.isPremium()) {
                        markPrice = 0;
                    } else {
                        chipsPrice = 0;
                    }

                    // If any resource is short, a popup is shown and the install stops before
                    // anything is charged.
                    if (showNotEnoughResourcePopup(moneyPrice, markPrice, chipsPrice, chipsType)) {
                        return;
                    }
                    // This order matters: progress and the listener charge come first, then the
                    // local upgrade array is raised to mirror the change and the panels are
                    // refreshed, and only after that are the level change and achievements
                    // checked.
                    DailyTaskManager.getInstance().addProgress(DailyTaskEnum.Install5Upgrades);
                    final int prevLevel = mSelectedCar.getCarLevel();
                    mListener.upgradeCar(mSelectedCarIdx, index, moneyPrice, markPrice, chipsPrice, chipsType);
                    App.get(FlurryEventManager.class).UGRADE_BUY(mSelectedCarIdx);

                    mSelectedCar.getUpgradeArray()[index]++;
                    mSelectedCar.setUpgrades(mSelectedCar.getUpgradeArray());
                    mStatsPanel.setSelectedCar(mSelectedCar, Engine.instance);
                    mUpgradePanel.setSelectedCar(mSelectedCar, Engine.instance);
                    final int currentCarLevel = mSelectedCar.getCarLevel();
                    App.get(FlurryEventManager.class).CAR_UPGRADE(mSelectedCar);
                    // Levels from getCarLevel are shown one higher. A car reaching level 1 shows
                    // "level 2" and completes the UpgradeCarLevel2 task.
                    if (prevLevel < currentCarLevel) {

                        if (currentCarLevel == 1) {
                            DailyTaskManager.getInstance().setComplete(DailyTaskEnum.UpgradeCarLevel2);
                        }

                        App.get(FlurryEventManager.class).setMaxCarLevel(currentCarLevel, mSelectedCar.getStockCarLevel());
                        mListener.getViewHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                App.get(ToastHelper.class).showToast(RacingSurfaceView.getString(R.string.TXT_CAR_REACHED_LEVEL) + " " + (currentCarLevel + 1), null, 0);
                            }
                        });


                    }


                    // check achivement
                    boolean arrayComplete = true;
                    // MAXED_OUT is awarded only when every slot is at 6.
                    for (int idx = 0; idx < mSelectedCar.getUpgradeArray().length; idx++) {
                        if (mSelectedCar.getUpgradeArray()[idx] != 6) {
                            arrayComplete = false;
                            break;
                        }
                    }

                    if (arrayComplete) {
                        App.get(AchievementApi.class).saveNewAchivementIfMore(AchievementApi.AchievementType.MAXED_OUT, 1f);
                        ArrayList<AchievementApi.Achivement> complete = App.get(AchievementApi.class).getCompleteAchivements();

                        // The completed list is copied out and then cleared. Each completed
                        // achievement pays its respect price once and posts its own toast.
                        App.get(AchievementApi.class).clearCompleteAchivements();

                        for (final AchievementApi.Achivement achivement : complete) {
                            mListener.addRespect(achivement.price);
                            mListener.getViewHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    App.get(FlurryEventManager.class).ACHIEVEMENT_COMPLETE(achivement.getHeader());

                                    App.get(ToastHelper.class).showToast(String.format(RacingSurfaceView.getString(R.string.TXT_ACHIEVEMENT_UNLOCKED),
                                            achivement.getHeader(),
                                            achivement.price)
                                    );
                                }
                            });
                        }
                    }

                    updateUpgrades();
                    //save sp status
                    App.get(FlurryEventManager.class).SP_FIRST_BUY_AFTER(moneyPrice, markPrice);
                }
            });
        }

        return result;
    }

    /**
     * Help opens a multi-page tutorial. Each Next press shows the page for the dialog's current
     * stage and then adds one to the stage.
     */
    private Button getHelpButton() {
        final Button help = new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_HELP), new OnClickListener() {
            @Override
            public void click() {
                App.get(FlurryEventsMapper.class).onEvent("tutrial_upgrades_start");
                final RacingDialog dialog = new RacingDialog(RacingSurfaceView.getString(R.string.TXT_UPGRADES), RacingSurfaceView.getString(R.string.TXT_UPGRADES_MSG), 1);
                dialog.setTextSize(FontManager.getLargeFont());
                dialog.setCloseListener(new OnClickListener() {
                    @Override
                    public void click() {
                        App.get(FlurryEventsMapper.class).onEvent("tutrial_upgrades_end");
                    }
                });
                ButtonFixed next = new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_NEXT), new OnClickListener() {
                    @Override
                    public void click() {
                        // Stages 0 to 5 show tutorial pages 1 to 6. Stage 6 shows the last page,
                        // relabels the first button to OK and, when online, adds a button that
                        // opens the community page. Stage 7 closes the dialog.
                        switch (dialog.getStage()) {
                            case 0:
                                dialog.setMessage(Engine.instance, RacingSurfaceView.getString(R.string.TXT_UPGRADES_TUTORIAL_1), true);
                                break;
                            case 1:
                                dialog.setMessage(Engine.instance, RacingSurfaceView.getString(R.string.TXT_UPGRADES_TUTORIAL_2), true);
                                break;
                            case 2:
                                dialog.setMessage(Engine.instance, RacingSurfaceView.getString(R.string.TXT_UPGRADES_TUTORIAL_3), true);
                                break;
                            case 3:
                                App.get(FlurryEventsMapper.class).onEvent("tutrial_upgrades_middle");
                                dialog.setMessage(Engine.instance, RacingSurfaceView.getString(R.string.TXT_UPGRADES_TUTORIAL_4), true);
                                break;
                            case 4:
                                dialog.setMessage(Engine.instance, RacingSurfaceView.getString(R.string.TXT_UPGRADES_TUTORIAL_5), true);
                                break;
                            case 5:
                                dialog.setMessage(Engine.instance, RacingSurfaceView.getString(R.string.TXT_UPGRADES_TUTORIAL_6), true);
                                break;
                            case 6:
                                String msg = RacingSurfaceView.getString(R.string.TXT_UPGRADES_TUTORIAL_7);
                                // In offline mode the site name is removed from the final page
                                // text, and the extra button is not added.
                                if (App.get(PlatformConfigurator.class).isOfflineMode()) {
                                    msg = msg.replace("racing-game.example", "");
                                }
                                dialog.setMessage(Engine.instance, msg, true);
                                dialog.getButton(0).setLabel(RacingSurfaceView.getString(R.string.TXT_OK));
                                if (!App.get(PlatformConfigurator.class).isOfflineMode()) {
                                    dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_FACEBOOK), new OnClickListener() {
                                        @Override
                                        public void click() {
                                            RacingSurfaceView.instance.openURL("http://www.facebook.com/ExampleRacingGame");
                                            App.get(FlurryEventsMapper.class).onEvent("FB_like_link_garage");

                                        }
                                    }, true));
                                }
                                break;
                            case 7:
                                App.get(FlurryEventsMapper.class).onEvent("tutrial_upgrades_end");
                                Engine.instance.closeDialog();
                                break;

                        }
                        // This runs after the switch on every press, including the closing stage
                        // 7.
                        dialog.setStage(dialog.getStage() + 1);
                    }
                }, true);
                dialog.addButton(next);
                Engine.instance.showDialog(dialog);
            }
        });
        return help;
    }

    /**
     * Returns true and shows one popup when any of cash, respect points or VIP chips of chipsType
     * is short. Returns false when all are enough. Callers pass 0 for a resource they do not
     * charge.
     */
    private boolean showNotEnoughResourcePopup(int cash, int respect, int chips, int chipsType) {
        Engine engine = Engine.instance;
        boolean notEnoughCash = cash > mListener.getPlayerCash();
        boolean notEnoughRespect = respect > mListener.getPlayerRespectPoints();
        boolean notEnoughVipChips = chips > mListener.getPlayerVipChips(chipsType);
        // Each shortage is logged separately, but the popup names only one resource: chips come
        // before cash, and cash comes before respect points. For example, short on cash and
        // respect gives the cash message and the Add Cash button.
        if (notEnoughCash || notEnoughRespect || notEnoughVipChips) {
            if (notEnoughCash) {
                App.get(FlurryEventManager.class).NOT_ENOUGHT_MONEY("upgrade");
            }
            if (notEnoughRespect) {
                App.get(FlurryEventManager.class).NOT_ENOUGHT_RP("upgrade");
            }
            if (notEnoughVipChips) {
                App.get(FlurryEventManager.class).NOT_ENOUGH_VIP_CHIPS("upgrade");

            }
            int messageRes = notEnoughCash ? R.string.TXT_NOT_ENOUGH_CASH : R.string.TXT_NOT_ENOUGH_CREDITS;

            String resourceName = notEnoughCash ? "CASH" : "RP";
            int buttonMessageRes = notEnoughCash ? R.string.TXT_ADD_CASH2 : R.string.TXT_ADD_RP;
            Resource resource = notEnoughCash ? Resource.Credits : Resource.Respect;

            // vip chips
            if (notEnoughVipChips) {
                messageRes = R.string.TXT_NOT_ENOUGH;
                resourceName = "VIP CHIPS";
                buttonMessageRes = R.string.TXT_ADD_CHIPS;
                resource = Resource.ChipsCommon;
            }

            String title = RacingSurfaceView.getString(messageRes);
            // For chips, the title is the generic "not enough" text followed by the chip name and
            // "!".
            if (notEnoughVipChips) {
                title += ChipsUtils.getChipName(chipsType) + "!";
            }
            String message = RacingSurfaceView.getString(R.string.TXT_NOT_ENOUGH_TO_UPDATE);
            message = String.format(message, resourceName);
            final RacingDialog dialog = new RacingDialog(title, message, true);

            boolean simpleView = PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.NO_SHOP_SCREEN);
            int buttonLabel = simpleView ? R.string.TXT_OK : buttonMessageRes;
            // Without NO_SHOP_SCREEN, the button opens the payments view with parameters that
            // reopen this garage in the upgrades tab on the current upgrade.
            OnClickListener listener = simpleView
                    ? OnClickListener.Methods.closeDialog()
                    : PaymentsView.getPaymentDialogViewListener(MyGarageView.class,
                    MyGarageView.TAB, MyGarageView.TabMode.Upgrades,
                    UpgradeType, mUpgradePanel.getUpgrade(), resource);

            dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(buttonLabel), listener, true));
            engine.showDialog(dialog);
            return true;
        }
        return false;
    }

    /**
     * Switches to upgrade mode. updateUpgrades is called after show() so the panel counts as shown
     * when updateUpgrades checks it. Garage, starter-pack, offer and dealer controls are then
     * faded out and the upgrade row is faded in.
     */
    private void showUpgradeButton() {
        mUpgradePanel.show();
        mStatsPanel.setPriceRpVisible(true);
        updateUpgrades();

        for (ButtonMain button : mGarageButtons) {
            button.fadeOut();
        }
        if (starterPackActivationButton != null) {
            starterPackActivationButton.fadeOut();
        }
        specialOfferTimer.setVisible(false);
        mBuyButton.fadeOut();
        for (ButtonMain button : mUpgradeButtons) {
            button.fadeIn();
        }
    }

    /**
     * Garage row, left to right: Car List (105), Upgrade (300), Paint (495), Race (690).
     */
    private void setGarageButtons(final EngineInterface rs, final ViewListener listener) {

        Button carList = new Button(RacingSurfaceView.getString(R.string.TXT_CAR_LIST), new OnClickListener() {
            @Override
            public void click() {
                listener.setNewView(new CarListView(MyGarageView.class), false);
            }
        });
        carList.setXY(MyGarageView.CAR_CENTER_X - 165, BUTTON_ROW_Y);
        mGarageButtons.add(carList);

        Button upgrade = new Button(RacingSurfaceView.getString(R.string.TXT_UPGRADE), new OnClickListener() {
            @Override
            public void click() {
                showUpgradeButton();
            }
        });
        upgrade.setXY(MyGarageView.CAR_CENTER_X + 30, BUTTON_ROW_Y);
        mGarageButtons.add(upgrade);

        Button paint = new Button(RacingSurfaceView.getString(R.string.TXT_PAINT), new OnClickListener() {
            @Override
            public void click() {
                // Paint mode hides the stats panel and the arrows. handleBack restores them when
                // it closes the paint panel.
                mStatsPanel.hide();
                mColorPanel.show();
                mArrowNext.setVisible(false);
                mArrowPrev.setVisible(false);
                mHuePanel.show();

                for (ButtonMain button : mGarageButtons) {
                    button.fadeOut();
                }
                if (starterPackActivationButton != null) {
                    starterPackActivationButton.fadeOut();
                }
                specialOfferTimer.setVisible(false);
                mBuyButton.fadeOut();
                if (mEventButton != null) {
                    mEventButton.setVisible(false);
                    xmas_text.setVisible(false);
                    mEventText.setVisible(false);
                }
                for (ButtonMain button : mPaintButtons) {
                    button.fadeIn();
                }

                // An unpaintable skin puts both panels into their other mode at once, the same
                // switch the Body/Rims button would make.
                PlayerCarSetting carSetting = App.get(PlayerDataHolder.class).getCarSetting(mSelectedCarIdx);
                String skin = carSetting.getSkinName();

                if (skin != null && !SkinManager.SKINS.canPaint(carSetting.getCarType(), skin)) {
                    mHuePanel.switchMode();
                    mColorPanel.switchMode();
                }
            }
        });
        paint.setXY(MyGarageView.CAR_CENTER_X + 225, BUTTON_ROW_Y);
        mGarageButtons.add(paint);

        Button race = new Button(RacingSurfaceView.getString(R.string.TXT_RACE), new OnClickListener() {
            @Override
            public void click() {
                // The car on screen is stored as the selected car before the screen changes.
                App.get(PlayerDataHolder.class).getVar().setPlayerSelectedCarIdx(mSelectedCarIdx);
                // A configured next screen is tried first. If it cannot be created, the stack
                // trace is printed and the mode selection view opens instead.
                if (mNextScreen != null) {
                    try {
                        listener.setNewView((GeneralView) mNextScreen.newInstance(), false);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                listener.setNewView(new ModeSelectionView(), false);
            }
        });

        race.setXY(CAR_CENTER_X + 420, BUTTON_ROW_Y);
        mGarageButtons.add(race);

        // Race starts as the selected button of the garage row.
        race.select();

    }


    /**
     * Called every frame. Order: arrows, cash and hue sync, panel sliding, car-name and event
     * visibility, buttons, car-list selection, the car swap and fade, the car name, and the
     * one-time welcome tip.
     */
    @Override
    public void process(EngineInterface rs, long deltaTime) {

        // Show/Hide Arrows
        if (mAvailableCars != null) {
            // Tile 1 shows the arrows as inactive when there is only one car. touchUp also blocks
            // swiping in that case.
            mArrowPrev.setTileIndex(mAvailableCars.size() > 1 ? 0 : 1);
            mArrowNext.setTileIndex(mAvailableCars.size() > 1 ? 0 : 1);
        }

        mCashPanel.setPlayerMoney(mListener.getPlayerCash(), mListener.getPlayerRespectPoints());
        // The paint panel takes the hue panel's current hue every frame.
        mColorPanel.setHue(mHuePanel.getHue());

        // Slide panels
        for (ViewPanel panel : mGaragePanels) {
            panel.process(rs, deltaTime);
        }

        // The car name and the event widgets are shown only while both the upgrade panel and the
        // car list are slid out to x < -350.
        boolean isPanelsClosed = mUpgradePanel.getCurrentX() < -350 && mCarList.getCurrentX() < -350;
        mCarName.setVisible(isPanelsClosed);

        // mEventText exists only when init created the event widgets, so mEventButton and
        // xmas_text are not null inside this branch.
        if (mEventText != null) {
            mEventButton.setVisible(isPanelsClosed && mBuyButton.isVisible());
            xmas_text.setVisible(isPanelsClosed && mBuyButton.isVisible());
            mEventText.setVisible(isPanelsClosed && mBuyButton.isVisible());
            timeUpdate += deltaTime;
            // Refreshed at most every 500 ms while visible. The countdown uses the event time
            // while it is positive and the buy time after that.
            if (mEventText.isVisible() && timeUpdate >= 500) {
                timeUpdate = 0;
                int[] remainingTime;
                if (App.get(EventApi.class).getTimeLeftSec() > 0) {
                    remainingTime = App.get(EventApi.class).getRemainingTime();
                } else {
                    remainingTime = App.get(EventApi.class).getRemainingTimeToBuy();
                }
                DecimalFormat df = new DecimalFormat("00");
                // Index 0 is days and index 1 is hours, each padded to two digits. The days part
                // is left out when it is zero. For example, {3, 5} gives "[color=blue]03[color]
                // days [color=blue]05[color] hours [color=blue]".
                String remaining = (remainingTime[0] > 0) ? "[color=blue]" + df.format(remainingTime[0]) + "[color] days [color=blue]" : "";
                remaining += df.format(remainingTime[1]);
                remaining += "[color] hours [color=blue]";
                mEventText.setText(remaining);
                mEventText.setAlign(Actor.H_ALIGN.CENTER, Actor.V_ALIGN.CENTER);
            }

        }


        //Common buttons
        processButtons(rs, deltaTime);

        if (starterPackActivationButton != null) {
            starterPackActivationButton.process(rs, deltaTime);
        }

        // A new list selection queues that car, unless it is already the current car or the
        // pending one. Without the second check, the same car would be queued again on every
        // frame.
        if (mCarList.isShown() && mCarList.mSelectedCarIdx != mSelectedCarIdx && mCarList.mSelectedCarIdx != mNextCarIdx) {
            setNextCar(rs, mCarList.mSelectedCarIdx);
        }
        // The car name is set after the possible swap, so the title matches the car now on screen.
        drawSelectedCar(rs, deltaTime);

        PlayerCarSetting carSetting = App.get(PlayerDataHolder.class).getCarSetting(mSelectedCarIdx);
        if (isPanelsClosed && carSetting != null) {
            String name = carSetting.carName;
            name = mSelectedCar != null && mSelectedCar.isTrack() ? name + " [4x4]" : name;
            mCarName.setText(name);
        }

        // The flag is cleared before the dialog opens, so the tip appears only once per view. The
        // dialog then pages through three messages.
        if (mStatsPanel.getCurrentX() <= 550 && mShowWelcomeTip) {
            mShowWelcomeTip = false;
            final RacingDialog dialog = new RacingDialog(RacingSurfaceView.getString(R.string.TXT_WELCOME_GARAGE), RacingSurfaceView.getString(R.string.TXT_WELCOME_GARAGE_MSG), 1);
            dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_NEXT), new OnClickListener() {

                @Override
                public void click() {
                    if (dialog.getStage() == 0) {
                        dialog.setMessage(Engine.instance, RacingSurfaceView.getString(R.string.TXT_WELCOME_GARAGE_MSG_2), true);
                        dialog.getButton(0).setLabel(RacingSurfaceView.getString(R.string.TXT_NEXT));
                        dialog.getButton(0).select();
                        dialog.setStage(1);
                    } else if (dialog.getStage() == 1) {
                        dialog.setMessage(Engine.instance, RacingSurfaceView.getString(R.string.TXT_WELCOME_GARAGE_MSG_3), true);
                        dialog.getButton(0).setLabel(RacingSurfaceView.getString(R.string.TXT_OK));
                        dialog.getButton(0).select();
                        dialog.setStage(2);
                    } else {
                        Engine.instance.closeDialog();
                    }
                }
            }, true));
            rs.showDialog(dialog);
        }
    }

    /**
     * The stats diff preview is shown only in upgrade mode. Otherwise the stats panel is reset to
     * plain stats.
     */
    private void updateUpgrades() {
        if (mUpgradePanel.isShown()) {
            updateUpgradeButtons();

            UpgradeDiff diff = new UpgradeDiff();
            diff.setupNext(mSelectedCar, mUpgradePanel.getCurrentUpgrade());
            mStatsPanel.setup(diff);
        } else {
            mStatsPanel.reset();
        }
    }

    /**
     * Every button group is processed each frame, hidden or not, so that fade-ins and fade-outs
     * keep running.
     */
    private void processButtons(EngineInterface rs, long deltaTime) {
        for (ButtonMain button : mGarageButtons) {
            button.process(rs, deltaTime);
        }

        for (ButtonMain button : mPaintButtons) {
            button.process(rs, deltaTime);
        }

        for (ButtonMain button : mUpgradeButtons) {
            button.process(rs, deltaTime);
        }

        for (ButtonMain button : mListButtons) {
            button.process(rs, deltaTime);
        }

        mBuyButton.process(rs, deltaTime);
    }

    /**
     * Sets the state of Remove and Install from the chosen slot's level (1 to 6 in this flow).
     */
    private void updateUpgradeButtons() {
        int idx = mUpgradePanel.getCurrentUpgrade();
        boolean canInstall = true;
        int upgradeLvl = mSelectedCar.getUpgradeArray()[idx];

        // Remove is enabled from level 2 upward. Below level 2 the else branch deselects it and
        // then leaves it disabled.
        if (upgradeLvl > 1) {
            mRemove.setEnabled(true);
        }

        // At level 6 Install ends up disabled and Remove becomes the selected button. Below that,
        // Install is enabled and selected.
        if (upgradeLvl > 5) {
            mInstall.setEnabled(canInstall);
            mInstall.deselect();
            mRemove.select();
            mInstall.setEnabled(!canInstall);
        } else {
            mInstall.setEnabled(canInstall);
            mInstall.select();
            mRemove.deselect();

            if (upgradeLvl < 2) {
                mRemove.setEnabled(true);
                mRemove.deselect();
                mRemove.setEnabled(false);
            }
        }
    }

    /**
     * Only queues the change: it sets the pending index, restarts the fade clock and starts fading
     * the stats out. mNextCar may be null if the listener has no car for the index; setCurrentCar
     * handles that case.
     */
    private void setNextCar(EngineInterface rs, int idx) {
        mNextCarIdx = idx;
        mAlphaStartTime = System.currentTimeMillis();
        if (mStatsPanel.isVisible()) {
            mStatsPanel.fadeOut();
        }
        mNextCar = mListener.getPlayerCar(mNextCarIdx);
    }

    /**
     * Makes the pending car current. It saves the index to options and player data, removes the
     * old image and logo, loads the new logo and wheel textures, builds the CarImage fully
     * transparent, and points every panel at the new car.
     */
    private void setCurrentCar(EngineInterface rs) {
        App.get(Options.class).setIntOption("SELECTED_CAR_IDX", mNextCarIdx);
        App.get(PlayerDataHolder.class).getVar().setPlayerSelectedCarIdx(mNextCarIdx);

        // Lets remove old Car texture
        if (mSelectedCar != null) {
            // The old image and logo are removed first, by the stored prefix, before the fields
            // change to the new car.
            carImage.remove();
            carImage.recycle();
            rs.removeSprite(mLastTextureNamePrexif + "_Logo");
            rs.removeTexture(mLastTextureNamePrexif + "_Logo");
        }
        // If no car could be built for the pending index, the car with the last index in the
        // player's list is queued instead, and the swap is retried on the next frame.
        if (mNextCar == null) {
            int lastSettingIdx = 0;
            for (PlayerCarSetting setting : App.get(PlayerDataHolder.class).getVar().getPlayerCars()) {
                lastSettingIdx = setting.getIdx();
            }
            setNextCar(rs, lastSettingIdx);
            return;
        }

        // lets load new one textures
        String textureID = mNextCar.getCarName() + "_" + mNextCarIdx + "_Logo";
        // The logo texture is named after the pending car and index. This matches the prefix set
        // below, so the sprite added later finds it.
        rs.addTexture(textureID, 0.7f, "graphics/logos/" + mNextCar.getManufacturerLogo() + ".png", Config.RGB_565);

        // Set Stats Panel
        mSelectedCar = mNextCar;
        // Once the car is current, the pending fields are cleared; drawSelectedCar treats a null
        // mNextCar as "done".
        mSelectedCarIdx = mNextCarIdx;
        mNextCarIdx = -1;
        mNextCar = null;

        copyCar = null;

        mLastTextureNamePrexif = mSelectedCar.getCarName() + "_" + mSelectedCarIdx;
        ITexture iTexture = rs.getTexture(mLastTextureNamePrexif + "_WheelF");
        // An original height of -1 marks a wheel texture that has not been loaded. It is loaded
        // and its indices are precomputed for the current screen scale. A failure is printed and
        // ignored.
        if (iTexture != null && iTexture.getOriginalHeight() == -1) {
            try {
                iTexture.loadTexture(mListener.getContext());
                iTexture.preCalculateIdx(rs.getXResizeCoef(), rs.getYResizeCoef());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The image is built from mListener.getSelectedCar(), after the index was stored in the
        // player data above. It starts at alpha 0 and is faded in by drawSelectedCar.
        carImage = new CarImage(mListener.getSelectedCar(), 1f, 8, true, false);
        carImage.setCoordinates(CAR_CENTER_X, CAR_BOTTOM_Y);
        carImage.setAlpha(0f);
        addActor(carImage);

        // The logo sits centred at (267, 142) on layer 4 and fades together with the car image.
        ISprite sprite = rs.addSprite(mLastTextureNamePrexif + "_Logo", mLastTextureNamePrexif + "_Logo", 267, 142);
        sprite.setLayer(4);
        sprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
        sprite.setAlignVertical(ISprite.SAlign.ALIGN_VERTICAL_CENTER);
        sprite.setAlpha(0f);

        String carName = App.get(PlayerDataHolder.class).getCarSetting(mSelectedCarIdx).carName;

        // Set TextView title
        carName = mSelectedCar.isTrack() ? carName + " [4x4]" : carName;
        mCarName.setText(carName);

        // The fade clock is restarted here, so the fade measures from the moment the new car
        // became current.
        mAlphaStartTime = System.currentTimeMillis();

        mStatsPanel.setSelectedCar(mSelectedCar, rs);
        mStatsPanel.fadeIn();

        mColorPanel.setSelectedCar(mSelectedCar, mSelectedCarIdx, carImage);
        mHuePanel.setSelectedCar(mSelectedCar, mSelectedCarIdx);
        mUpgradePanel.setSelectedCar(mSelectedCar, rs);

    }

    /**
     * Each frame does one of three things: if no car is current, it makes the pending car current;
     * if a swap is pending, it makes the swap; otherwise it fades the image and logo in.
     */
    private void drawSelectedCar(EngineInterface rs, long deltaTime) {
        if (mSelectedCar == null) {
            setCurrentCar(rs);
            return;
        }

        // Milliseconds since the last change. It is negative only if the clock moves backwards,
        // and in that case the pending car's old image is hidden.
        int alpha = (int) (System.currentTimeMillis() - mAlphaStartTime);

        if (mNextCar != null && alpha < 0) {
            carImage.remove();
            carImage.recycle();
            rs.getSprite(mLastTextureNamePrexif + "_Logo").setAlpha(0f);

        } else if (mNextCar != null) {
            setCurrentCar(rs); // called once when next car loaded and active

        } else {// current next screen is loaded
            // The alpha stays at or below 0 for the first 100 ms, then rises linearly. For
            // example, 150 ms gives (150 - 100) / 100 = 0.5, and 200 ms gives 1. Larger values are
            // passed on unchanged.
            alpha -= FADE_DURATION;
            float newAlpha = (float) alpha / FADE_DURATION;
            carImage.setAlpha(newAlpha);
            rs.getSprite(mLastTextureNamePrexif + "_Logo").setAlpha(newAlpha);
        }
    }

    /**
     * Routes a touch-down in priority order: the panel already being dragged, then any shown panel
     * that takes it, then the garage, paint, upgrade and list buttons, the dealer button and the
     * starter pack. Only if none of them takes it is a swipe start recorded.
     */
    @Override
    public void touchDown(EngineInterface rs, float x, float y) {
        super.touchDown(x, y);
        // Sliding Panels
        for (ViewPanel panel : mGaragePanels) {
            // A panel in the middle of a drag keeps every touch, even one outside it.
            if (panel.isShown() && panel.isTouched()) {
                panel.touchDown(rs, x, y);
                return;
            }
        }

        for (ViewPanel panel : mGaragePanels) {
            if (panel.isShown() && panel.touchDown(rs, x, y)) {
                return;
            }
        }

        // Common Buttons
        for (ButtonMain button : mGarageButtons) {
            if (button.touchDown(rs, x, y)) {
                return;
            }
        }

        for (ButtonMain button : mPaintButtons) {
            if (button.touchDown(rs, x, y)) {
                return;
            }
        }

        for (ButtonMain button : mUpgradeButtons) {
            if (button.touchDown(rs, x, y)) {
                return;
            }
        }

        for (ButtonMain button : mListButtons) {
            if (button.touchDown(rs, x, y)) {
                return;
            }
        }

        if (mBuyButton.touchDown(rs, x, y)) {
            return;
        }


        if (starterPackActivationButton != null && starterPackActivationButton.touchDown(rs, x, y)) {
            return;
        }
        // A swipe can start only in the car area: x from -30 to 570 and y from 185 to 405. An
        // earlier start point is kept; a touch outside the area clears it.
        if (x > -30 && x < 570 && y > 185 && y < 405) {
            if (mSlideStartX == -1) {
                mSlideStartX = x;
            }
        } else {
            mSlideStartX = -1;
        }
    }


    /**
     * Mirrors touchDown, except that every shown panel gets the release when none is being
     * dragged. After the buttons, it checks the event button, then swipes, then taps on the
     * arrows.
     */
    @Override
    public void touchUp(EngineInterface rs, float x, float y) {
        super.touchUp(x, y);
        // Sliding Panels
        for (ViewPanel panel : mGaragePanels) {
            if (panel.isShown() && panel.isTouched()) {
                panel.touchUp(rs, x, y);
                return;
            }
        }

        // This loop does not stop early, so every shown panel can end its slide.
        for (ViewPanel panel : mGaragePanels) {
            if (panel.isShown()) {
                panel.touchUp(rs, x, y);
            }
        }

        // Common Buttons
        for (ButtonMain button : mGarageButtons) {
            if (button.touchUp(rs, x, y)) {
                return;
            }
        }

        for (ButtonMain button : mPaintButtons) {
            if (button.touchUp(rs, x, y)) {
                return;
            }
        }

        for (ButtonMain button : mUpgradeButtons) {
            if (button.touchUp(rs, x, y)) {
                return;
            }
        }

        for (ButtonMain button : mListButtons) {
            if (button.touchUp(rs, x, y)) {
                return;
            }
        }

        if (mBuyButton.touchUp(rs, x, y)) {
            return;
        }

        if (starterPackActivationButton != null && starterPackActivationButton.touchUp(rs, x, y)) {
            return;
        }

        // The event button works only outside upgrade and paint modes. The tournament view opens
        // in sell-car mode once the event has finished, and returns to the garage afterwards.
        if (mEventButton != null && mEventButton.touchedIn(x, y) && !mUpgradePanel.isShown() && !mHuePanel.isShown()) {
            if (!App.get(EventApi.class).isEventFinished()) {
                mListener.setNewView(new CustomTournamentView().setNextScreen(MyGarageView.class), false);
            } else {
                mListener.setNewView(new CustomTournamentView(CustomTournamentView.Mode.SELL_CAR).setNextScreen(MyGarageView.class), false);
            }
            return;
        }

        // Upgrade mode blocks car changes, so that the upgrade costs always refer to the car on
        // screen.
        if (mUpgradePanel.isShown()) {
            return;
        }

        boolean canSwipe = mAvailableCars.size() > 1;
        // A release more than 100 px left of the start goes to the next car, and more than 100 px
        // right goes to the previous one. For example, a start at 400 and a release at 250 gives
        // 150, so the next car is shown.
        if (canSwipe && x > -30 && x < 770 && y > 185 && y < 405 && mSlideStartX != -1) {
            if (mSlideStartX - x > 100) {
                nextCar(rs);
                mSlideStartX = -1;
                return;
            } else if (mSlideStartX - x < -100) {
                prevCar(rs);
                mSlideStartX = -1;
                return;
            }
        }
        // A movement over 70 px counts as a swipe, so an arrow under the finger at release does
        // not also change the car. The start point is cleared either way.
        boolean swiping = Math.abs(mSlideStartX - x) > 70;
        mSlideStartX = -1;
        if (mArrowNext.touchedIn(x, y, 30) && canSwipe && !swiping) {
            nextCar(rs);
            SoundManager.playSound(SoundManager.SND_CLICK);
        } else if (mArrowPrev.touchedIn(x, y, 30) && canSwipe && !swiping) {
            prevCar(rs);
            SoundManager.playSound(SoundManager.SND_CLICK);
        }

    }

    /**
     * Ignored within FADE_DURATION of the last change. While a swap is pending, it steps the
     * numeric index down from the pending car instead of using list order.
     */
    private void prevCar(EngineInterface rs) {
        if (System.currentTimeMillis() - mAlphaStartTime < FADE_DURATION) {
            return;
        }
        int prevIdx = getPrevCarSetting(mSelectedCarIdx);
        // Index arithmetic is used only when a swap is pending; otherwise the list order gives the
        // index.
        setNextCar(rs, mNextCarIdx != -1 ? mNextCarIdx - 1 : prevIdx);
    }

    private void nextCar(EngineInterface rs) {
        if (System.currentTimeMillis() - mAlphaStartTime < FADE_DURATION) {
            return;
        }

        int nextIdx = getNextCarSetting(mSelectedCarIdx);
        setNextCar(rs, mNextCarIdx != -1 ? mNextCarIdx + 1 : nextIdx);
    }

    /**
     * Returns the index of the setting just before idx in list order, wrapping to the last one.
     * For example, with indices [0, 3, 5]: 3 gives 0, and 0 gives 5. An idx that is not in the
     * list also gives 5.
     */
    public int getPrevCarSetting(int idx) {
        // The default is the last element, which covers idx being first. The list must not be
        // empty.
        int lastSettingIdx = mAvailableCars.get(mAvailableCars.size() - 1).getIdx();
        for (PlayerCarSetting setting : mAvailableCars) {
            if (setting.getIdx() == idx) {
                break;
            }
            lastSettingIdx = setting.getIdx();
        }
        return lastSettingIdx;
    }

    /**
     * Returns the index of the setting just after idx in list order, wrapping to the first. With
     * [0, 3, 5]: 3 gives 5, and 5 gives 0. An idx that is not in the list also gives 0.
     */
    private int getNextCarSetting(int idx) {
        boolean flagNext = false;
        for (PlayerCarSetting setting : mAvailableCars) {
            if (flagNext) {
                return setting.getIdx();
            }
            if (setting.getIdx() == idx) {
                flagNext = true;
            }
        }
        return mAvailableCars.get(0).getIdx();
    }

    /**
     * Each press closes one layer, in order: the starter-pack dialog, paint mode, the car list,
     * upgrade mode, then the configured next screen. Returns false only when none of these
     * applies.
     */
    @Override
    public boolean handleBack(EngineInterface rs) {
        // Closing the starter-pack popup with Back is logged with the minutes since the pack
        // started.
        if (starterPackDialog != null && rs.getCurrentDialog() == starterPackDialog) {
            rs.closeDialog();
            App.get(FlurryEventManager.class).SP_POPUP_CLOSE("close", App.get(StarterPackManager.class).getMinutesPassed());
            return true;
        }

        // Leaving paint mode throws away unapplied colours at once, then restores the stats,
        // arrows, garage controls and event widgets, and hides the paint row.
        if (mColorPanel.isShown()) {
            mStatsPanel.show();
            mColorPanel.resetColorNow(rs);
            mColorPanel.hide();

            mArrowNext.setVisible(true);
            mArrowPrev.setVisible(true);

            mHuePanel.resetColorNow(rs);
            mHuePanel.hide();

            for (ButtonMain button : mGarageButtons) {
                button.fadeIn();
            }
            if (starterPackActivationButton != null && App.get(StarterPackManager.class).isSPActive()) {
                starterPackActivationButton.fadeIn();

            }
            specialOfferTimer.setVisible(App.get(SpecialOfferApi.class).getOfferTimer() > 0L);
            mBuyButton.fadeIn();
            if (mEventButton != null) {
                mEventButton.setVisible(true);

                xmas_text.setVisible(true);
                mEventText.setVisible(true);
            }
            for (ButtonMain button : mPaintButtons) {
                button.fadeOut();
            }

            return true;
        }

        // Leaving the list restores the garage controls. Unlike paint mode, the event widgets are
        // not touched here, because process controls their visibility from the panel positions.
        if (mCarList.isShown()) {
            mCarList.hide();
            for (ButtonMain button : mListButtons) {
                button.fadeOut();
            }
            for (ButtonMain button : mGarageButtons) {
                button.fadeIn();
            }
            if (starterPackActivationButton != null && App.get(StarterPackManager.class).isSPActive()) {
                starterPackActivationButton.fadeIn();
            }
            specialOfferTimer.setVisible(App.get(SpecialOfferApi.class).getOfferTimer() > 0L);
            mBuyButton.fadeIn();
            return true;
        }

        // Leaving upgrade mode hides the price and RP columns and clears the diff preview before
        // the stats panel is shown again.
        if (mUpgradePanel.isShown()) {
            mStatsPanel.setPriceRpVisible(false);
            mStatsPanel.reset();
            mStatsPanel.show();
            mUpgradePanel.hide();
            for (ButtonMain button : mGarageButtons) {
                button.fadeIn();
            }
            if (starterPackActivationButton != null && App.get(StarterPackManager.class).isSPActive()) {
                starterPackActivationButton.fadeIn();
            }
            specialOfferTimer.setVisible(App.get(SpecialOfferApi.class).getOfferTimer() > 0L);
            mBuyButton.fadeIn();

            for (ButtonMain button : mUpgradeButtons) {
                button.fadeOut();
            }
            return true;
        }

        // The car on screen is stored as selected before the screen changes. If the next screen
        // cannot be created, false is returned, as if no next screen were set.
        if (mNextScreen != null) {
            try {
                App.get(PlayerDataHolder.class).getVar().setPlayerSelectedCarIdx(mSelectedCarIdx);
                mListener.setNewView((GeneralView) mNextScreen.newInstance(), false);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns this so a caller can chain it while constructing the view, as the dealer and event
     * buttons do with their own views.
     */
    public MyGarageView setNextScreen(Class nextScreen) {
        mNextScreen = nextScreen;
        return this;
    }
}

/*
 * Shows the world-record browser for drag races: a vertical list of car models on the left, the
 * stored world records for the selected model on the right, and a strip of the player's own cars
 * that qualify for the selected record along the bottom. init builds the textures, the filtered
 * car list and the buttons. It also starts a background fetch whose result process later hands to
 * WorldRecordManager. Most list building is deferred to the first process frame, which selects the
 * saved car row and record row. Touches then move the highlights through updateRecords,
 * selectRecord and addMiniCar. Selections are persisted in Options so a plain reopen restores
 * them, and the race button hands the chosen record and car to RaceView.
 */
package com.telrilin.engine.view;

import android.graphics.Paint;
import android.graphics.Typeface;

import cm.common.gdx.app.App;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Color;
import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.DragRacing.api.ToastHelper;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.CarImage;
import com.telrilin.engine.game.DragRacingConstants;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.game.WorldRecordData;
import com.telrilin.engine.game.WorldRecordManager;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.ui.Image;
import com.telrilin.engine.view.component.ActorScroll;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.CashBox;
import com.telrilin.engine.view.component.HorisontalScroll;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.modeselection.ModeSelectionView;
import com.telrilin.engine.view.race.RaceView;

import java.util.ArrayList;

/**
 * Screen state lives in fields shared between the engine callbacks, the click listeners and the
 * one background thread started in init.
 */
public class RaceRecordsCarsView extends BasicView {

    /**
     * Vertical list of car-model buttons; row i is the sprite "carnamelist" + i, and the highlight
     * "carnamelisth" follows the selected row.
     */
    HorisontalScroll carNamesScroll;
    /**
     * Vertical list of record lines for the selected model, with "listitemh" as its highlight.
     */
    HorisontalScroll horisontalScroll;

    Typeface electrotomeFont;
    ViewListener mListener;
    /**
     * Car type id of the model whose records are shown, taken from carIds, not a row index.
     */
    int selectedCar = -1;
    /**
     * Row in carNamesScroll that is highlighted, stored under the "selwrecordcarrow" option.
     */
    int selectedCarRow = 0;
    /**
     * Index into onScreenRecords, or -1 when no record is selected; stored under the
     * "selwrecordrow" option.
     */
    int selectedRecord = -1;
    private ButtonMain mNextButton;

    ButtonMain myCars;
    ActorScroll miniCarsScroll;
    /**
     * Highlight frame over the chosen mini car; it is created in selectRecord and released by
     * clearCarList, which leaves it null.
     */
    Image frameH;
    /**
     * Index into goodCars of the car that will race; it is -1 while no qualifying car is listed.
     */
    int selectedMiniCarIdx = -1;

    Text mTitleText;
    /**
     * Makes the first process call build the record list, because that work needs sprites that
     * exist only after init.
     */
    private boolean isFirstTime = true;
    /**
     * Makes the next process call run horisontalScroll.init after the record lines change.
     */
    private boolean isInitRecordScroll = false;
    private boolean isInitminiCarScroll = false;
    /**
     * Screen to open on back press, created by reflection in handleBack; when it is null, back
     * goes to ModeSelectionView.
     */
    private Class mNextScreen = null;

    /**
     * Brand filter for the car list: null or empty shows every model, and
     * "trackMode0"/"trackMode1" filter by the track flag.
     */
    String mBrand = null;
    /**
     * Restores brand and selections from Options during init, since brandSetted stays false.
     */
    public RaceRecordsCarsView() {
        System.out.println("RaceRecordsCarsView no brand");
    }

    boolean brandSetted = false;
    /**
     * Starts at car row 0 with no record selected, and marks the brand so that init writes these
     * values to Options.
     */
    public RaceRecordsCarsView(String brandName) {
        selectedCarRow = 0;
        selectedRecord = -1;
        brandSetted = true;
        mBrand = brandName;
        System.out.println("RaceRecordsCarsView brand: " + (brandName == null ? "null" : brandName));
    }

    int carCount = 0;
    int recordCount = 0;
    public boolean isDaily = false;
    /**
     * Car type id for each row of carNamesScroll, in row order; its size equals carCount.
     */
    ArrayList<Integer> carIds = new ArrayList<Integer>();
    private CashBox mCashPanel;

    /**
     * Written by the background thread in init and read and cleared on the render thread in
     * process, hence volatile.
     */
    volatile String topresult = null;

    /**
     * Runs each frame: it recolours the mini cars, passes on any fetched record string, does the
     * deferred first-frame setup and scroll inits, and refreshes the cash panel.
     */
    @Override
    public void process(EngineInterface engine, long deltaTime) {
        // The mini-car images are built in the same order as goodCars, so entry i of goodCars
        // colours carImages entry i.
        if (goodCars != null) {
            int idx = 0;
            for (PlayerCarSetting car : goodCars) {
                carImages.get(idx++).setBodyColor(car.getRed(), car.getGreen(), car.getBlue());
            }
        }

        // Hands the string fetched in init to WorldRecordManager exactly once, then clears it so
        // later frames skip it.
        if (topresult != null) {
            WorldRecordManager.setData(topresult, 0);
            topresult = null;
        }
        if (isFirstTime) {
            isFirstTime = false;
            // updateRecords resets selectedRecord to -1, so the restored value is kept here and
            // reapplied after the list is rebuilt.
            int savedSelectedRow = selectedRecord;
            // The car scroll is initialised here, after init has added every row sprite to it.
            carNamesScroll.init();
            int selectedRow = selectedCarRow;
            ISprite originalSprite = engine.getSprite("carnamelist" + selectedRow);
            // A saved row beyond the current, possibly brand-filtered, list falls back to row 0;
            // an empty list leaves the screen without records and returns early.
            if (originalSprite == null) {
                selectedCarRow = selectedRow = 0;
                if (engine.getSprite("carnamelist" + selectedRow) == null) {
                    return;
                }
            }
            // Scrolls the chosen row into view before the highlight copies its position, so both
            // end at the same place.
            carNamesScroll.centerSprite(engine.getSprite("carnamelist" + selectedRow));
            originalSprite = engine.getSprite("carnamelist" + selectedRow);
            ISprite mSpriteH = engine.getSprite("carnamelisth");
            mSpriteH.setXY(originalSprite.getX(), originalSprite.getY());
            carNamesScroll.updateSpritePosition(mSpriteH);
            horisontalScroll.removeSprite(mSpriteH);
            // Maps the row to its car type; for example, row 2 shows the records of carIds.get(2).
            selectedCar = carIds.get(selectedRow);
            clearCarList(engine);
            miniCarsScroll.clear();
            if(frameH != null && !frameH.isRecycled()){
            frameH.setVisible(false);
            frameH.remove();
            frameH.recycle();
            	frameH = null;
            }
            frameH = null;
            goodCars.clear();
            selectedMiniCarIdx = -1;
            // isDaily picks the record set: true asks WorldRecordManager for set 1, false for set
            // 0.
            updateRecords(engine, selectedCar, isDaily ? 1 : 0);
            System.out.println(RacingSurfaceView.getString(R.string.TXT_SELECTED_RECORD) + ": " + savedSelectedRow);
            // Reselects the saved record only if the model has records; selectRecord itself
            // ignores an index with no sprite.
            if (recordCount > 0) selectRecord(engine, savedSelectedRow);
            selectedCarRow = selectedRow;
        }
        // Scroll inits are deferred to here so that each runs once, after updateRecords or
        // selectRecord have finished adding content.
        if (isInitRecordScroll) {
            isInitRecordScroll = false;
            horisontalScroll.init();
        }

        if (isInitminiCarScroll) {
            isInitminiCarScroll = false;
            miniCarsScroll.init();
        }

        // Cash and respect points are read from the listener every frame, so the panel tracks
        // changes made by other screens.
        mCashPanel.setPlayerMoney(mListener.getPlayerCash(), mListener.getPlayerRespectPoints());

        mCashPanel.process(engine, deltaTime);
    }

    @Override
    public void keyDown(EngineInterface engine, int keyCode) {
    }

    @Override
    public void keyUp(EngineInterface engine, int keyCode) {
    }

    /**
     * Gives the three scrolls the first chance at a touch; once one claims it, the buttons and
     * actors get nothing.
     */
    @Override
    public void touchDown(EngineInterface engine, float x, float y) {
        if (horisontalScroll.touchDown(x, y)) return;
        if (carNamesScroll.touchDown(x, y)) return;
        if (miniCarsScroll.touchDown(x, y)) return;
        myCars.touchDown(engine, x, y);
        mNextButton.touchDown(engine, x, y);
        super.touchDown(x, y);
    }

    /**
     * Resolves a release in priority order: the scrolls, then car rows, record rows, the cash
     * panel and finally the buttons and actors.
     */
    @Override
    public void touchUp(EngineInterface engine, float x, float y) {
        if (horisontalScroll.touchUp(x, y)) return;
        if (carNamesScroll.touchUp(x, y)) return;
        if (miniCarsScroll.touchUp(x, y)) return;

        // Checks every car row; a tap on a new row reloads its records and selects the first one,
        // while a tap on the current row only moves the highlight.
        for (int i = 0; i < carCount; i++) {
            ISprite originalSprite = engine.getSprite("carnamelist" + i);
            if (engine.isTouched("carnamelist" + i, x, y)) {
                ISprite mSpriteH = engine.getSprite("carnamelisth");
                mSpriteH.setXY(originalSprite.getX(), originalSprite.getY());
                carNamesScroll.updateSpritePosition(mSpriteH);
                if (selectedCarRow != i) {
                    horisontalScroll.removeSprite(mSpriteH);
                    selectedCar = carIds.get(i);
                    clearCarList(engine);
                    miniCarsScroll.clear();
                    goodCars.clear();
                    selectedMiniCarIdx = -1;
                    if(frameH != null && !frameH.isRecycled()){
                    frameH.setVisible(false);
                    frameH.remove();
                    frameH.recycle();
                    }
                    updateRecords(engine, selectedCar, isDaily ? 1 : 0);
                    if (recordCount > 0) selectRecord(engine, 0);
                    // Persists the row at once, so that reopening the screen without a brand
                    // restores it in init.
                    App.get(Options.class).setIntOption("selwrecordcarrow", i);
                    App.get(Options.class).savePreferencesToFile();
                }
                selectedCarRow = i;
            }
        }

        // A tap on a record line goes through selectRecord, which does nothing if the line is
        // already selected.
        for (int i = 0; i < recordCount; i++) {
            engine.getSprite("listitem" + i);
            if (engine.isTouched("listitem" + i, x, y)) {
                selectRecord(engine, i);
            }
        }

        // The cash panel gets the release only while shown, and it consumes it only if touchUp
        // reports a hit.
        if (mCashPanel.isShown() && mCashPanel.touchUp(engine, x, y)) return;

        myCars.touchUp(engine, x, y);
        mNextButton.touchUp(engine, x, y);
        super.touchUp(x, y);
    }

    /**
     * Highlights record idx and rebuilds the mini-car strip with the player's cars of the same
     * level, selecting the first one; reselecting the current record changes nothing.
     */
    private void selectRecord(EngineInterface engine, int idx) {
        ISprite originalSprite = engine.getSprite("listitem" + idx);
        // Returns without changing selectedRecord when no line sprite exists for idx.
        if (originalSprite == null) return;
        if (selectedRecord != idx) {
            // The highlight is removed and re-added so that the scroll holds it exactly once at
            // its new position.
            ISprite mSpriteH = engine.getSprite("listitemh");
            mSpriteH.setXY(originalSprite.getX(), originalSprite.getY());
            horisontalScroll.removeSprite(mSpriteH);
            horisontalScroll.addSprite(mSpriteH);
            horisontalScroll.updateSpritePosition(mSpriteH);
            clearCarList(engine);
            miniCarsScroll.clear();
            goodCars.clear();
            carImages.clear();
            selectedMiniCarIdx = -1;

            if(frameH != null && !frameH.isRecycled()){
            frameH.setVisible(false);
            frameH.remove();
            frameH.recycle();
            	frameH = null;
            }
            frameH = null;

            // goodCars keeps the player's cars in their stored order, which sets both the strip
            // order and the index used by startRace.
            ArrayList<PlayerCarSetting> cars = App.get(PlayerDataHolder.class).getVar().getPlayerCars();
            WorldRecordData worldRecordData = onScreenRecords.get(idx);

            // only the player's cars of the record's level may race it
            for (PlayerCarSetting car : cars) {
                // A car whose model lookup or upgrade setup throws is skipped, so it is left out
                // of the strip.
                try {
                    Car carObj = App.get(CarModelData.class).getCar(null, car.getCarType());
                    carObj.setUpgrades(car.getUpgradeLevels());
                    // The level is worked out with the car's own upgrades applied, so upgrades can
                    // move a car into or out of a record's level.
                    if (carObj.getCarLevel() == worldRecordData.getLvl()) {
                        goodCars.add(car);
                    }
                } catch (Exception e) {
                }
            }

            // Mini car i is drawn at x 23 + i*120; for example, car 1 sits at 143, with its image
            // 58 pixels further right at 201.
            for (int i = 0; i < goodCars.size(); i++) {
                selectedMiniCarIdx = 0;
                addMiniCar(engine, i, 23 + i * 120, 463, 0.25f, goodCars.get(i), false);
            }
            // The mini-car scroll is rebuilt on the next frame, after all frames and images are
            // added.
            isInitminiCarScroll = true;
            // The highlight frame starts over the first mini car at x 23, matching
            // selectedMiniCarIdx 0.
            if (selectedMiniCarIdx > -1 && goodCars.size() > 0) {
                frameH = new Image("graphics/garage/frame_hl.png", 116, 50);
                frameH.setLayer(7);
                frameH.setVisible(false);
                frameH.setCoordinates(23f, 421f);
                miniCarsScroll.addSprite(frameH);
                addActor(frameH);
                frameH.setVisible(true);
                frameH.setCoordinates(23f, 421f);
            }
            App.get(Options.class).setIntOption("selwrecordrow", idx);
            App.get(Options.class).savePreferencesToFile();
        }
        // Set in every case, so a tap on the current record or a restore keeps the same value.
        selectedRecord = idx;
    }

    /**
     * Player cars that qualify for the selected record; it is rebuilt by selectRecord and used by
     * the race button.
     */
    ArrayList<PlayerCarSetting> goodCars = new ArrayList<PlayerCarSetting>();
    /**
     * Records shown in horisontalScroll; index i matches line sprite "listitem" + i.
     */
    ArrayList<WorldRecordData> onScreenRecords = new ArrayList<WorldRecordData>();


    /**
     * Loads the screen: it starts the record-string fetch, resolves brand and selections through
     * Options, builds the car list filtered by mBrand, and creates the buttons and scrolls.
     */
    @Override
    public void init(EngineInterface engine, ViewListener listener) throws Exception {
        // The fetch runs off the render thread; process picks up its result through topresult.
        new Thread(new Runnable() {

            @Override
            public void run() {
                topresult = WorldRecordManager.getWorldRecordString(0);
            }
        }).start();

        mListener = listener;

        // A brand given in the constructor overwrites the saved brand and selections; otherwise
        // they are read back, with a saved car row of -1 replaced by 0.
        if (brandSetted) {
            System.out.println("brand setted");
            App.get(Options.class).setStringOption("selwrecordbrand", mBrand == null ? "" : mBrand);
            App.get(Options.class).setIntOption("selwrecordcarrow", selectedCarRow);
            App.get(Options.class).setIntOption("selwrecordrow", selectedRecord);
            App.get(Options.class).savePreferencesToFile();
        } else {
            mBrand = App.get(Options.class).getStringOption("selwrecordbrand");
            selectedCarRow = App.get(Options.class).getIntOption("selwrecordcarrow");
            if (selectedCarRow == -1) selectedCarRow = 0;
            selectedRecord = App.get(Options.class).getIntOption("selwrecordrow");
            System.out.println("selectedCarRow: " + selectedCarRow);
            System.out.println("selectedRecord: " + selectedRecord);
            System.out.println("mBrand: " + mBrand);
        }
        engine.setLoadingImage("graphics/loading.jpg");
        engine.setBackgroundColor(-7829368);

        electrotomeFont = listener.getMainFont();

        engine.addTexture("menu_bg", "graphics/menu_bg.jpg", Config.RGB_565);
        engine.addSprite("menu_bg", "menu_bg", 0f, 0f).setLayer(2);

        mCashPanel = new CashBox(engine, listener, 735f, 735f, 15f, 15f);
        mCashPanel.show();

        App.get(CarModelData.class).getCar(null, mListener.getSelectedCar().getCarType())
                .setUpgrades(mListener.getSelectedCar().upgrades);


        mTitleText = new Text(RacingSurfaceView.getString(R.string.TXT_WORLDS_RECORDS) +" ", 55f, 115f);
        mTitleText.setOwnPaint(28, -1, Paint.Align.LEFT, electrotomeFont);
        engine.addText(mTitleText);

        engine.addTexture("trophy_gold", "graphics/menu/trophy_gold.png");
        engine.addTexture("listitem", "graphics/world_record/rightBtn.png", Config.ARGB_8888);
        engine.addTexture("carlistitem", "graphics/world_record/leftBtn.png", Config.ARGB_8888);
        engine.addTexture("listitemh", "graphics/world_record/rightBtnHighlight.png", Config.ARGB_8888);
        engine.addTexture("carlistitemh", "graphics/world_record/leftBtnHighlight.png", Config.ARGB_8888);

        engine.addTexture("divider", "graphics/divider.png", Config.ARGB_8888);
        engine.addSprite("divider", "divider", 275f, 128f).setLayer(3);

        // Car rows start at y 135 and are 55 apart; for example, row 2 sits at y 245 with its two
        // text lines at 265 and 285.
        carNamesScroll = new HorisontalScroll(245, 216, 27, 128);
        carNamesScroll.isVertical = true;
        carNamesScroll.overScroll = 10;

        // Only models that pass the filter get a row, so the row index i can differ from the
        // position in getAllCarSettings.
        int i = 0;
        for (PlayerCarSetting setting : App.get(CarModelData.class).getAllCarSettings()) {

            // A brand filter other than the two track modes keeps only models whose manufacturer
            // logo string equals mBrand.
            if (mBrand != null && !mBrand.equals("") && !mBrand.equals("trackMode0") && !mBrand.equals("trackMode1")
                    && !setting.getBaseCar(listener).getManufacturerLogo().equals(mBrand)) {
                continue;
            }


            // "trackMode0" / "trackMode1" filter by the track flag instead of the brand
            if (mBrand != null && mBrand.contains("trackMode")) {
                // The character after "trackMode" gives the flag: "trackMode1" keeps track cars
                // and "trackMode0" keeps the others.
                boolean trackMode = Integer.parseInt(mBrand.substring(9)) > 0;
                if (setting.getBaseCar(listener).isTrack() != trackMode) {
                    continue;
                }
            }

            // The first listed model is the default selection until process applies the saved row.
            if (i == 0) selectedCar = setting.getCarType();
            int ah = 135;
            ISprite carButton = engine.addSprite(
                        "carnamelist" + i,
                        "carlistitem",
                        27,
                        ah + i * 55);

            carButton.setLayer(9);
            carNamesScroll.addSprite(carButton);

            Text carName = new Text(
                    setting.getBaseCar(listener).getManufacturerLogo(),
                    37,
                    ah + i * 55 + 20);
            carName.setOwnPaint(21, Color.rgb(235, 144, 22), Paint.Align.LEFT, electrotomeFont);
            engine.addText(carName);
            carNamesScroll.addText(carName);

            carName = new Text(setting.carName,
                    37,
                    ah + i * 55 + 20 + 20);
            carName.setOwnPaint(21, -1, Paint.Align.LEFT, electrotomeFont);
            engine.addText(carName);
            carNamesScroll.addText(carName);
            carCount++;
            i++;
            carIds.add(setting.getCarType());
        }
        // The row highlight is placed roughly here and moved onto the selected row during the
        // first process call.
        ISprite carButton = engine.addSprite(
                "carnamelisth",
                "carlistitemh",
                27,
                selectedRecord * 69 + 135);
        carButton.setLayer(10);
        carNamesScroll.addSprite(carButton);

        horisontalScroll = new HorisontalScroll(445, 279, 320, 128);
        horisontalScroll.isVertical = true;
        horisontalScroll.overScroll = 10;

        // The record highlight stays hidden until selectRecord positions it over a line.
        ISprite mSpriteH = engine.addSprite("listitemh",
                "listitemh", 335, 135);
        mSpriteH.setLayer(10);
        mSpriteH.setVisible(false);

        // Opens the brand list, which returns to this screen class with the chosen brand.
        myCars = new Button(true, RacingSurfaceView.getString(R.string.TXT_FILTER_CARS), new OnClickListener() {

            @Override
            public void click() {
                mListener.setNewView(new BrandListView(true).setNextScreen(RaceRecordsCarsView.class), false);
            }
        });
        myCars.setXY(151, 349f);

        miniCarsScroll = new ActorScroll(600, 66, 0, 412);
        miniCarsScroll.overScroll = 10;

        // The race button checks that a record is selected and that a qualifying car exists,
        // showing a toast otherwise, before it calls startRace.
        mNextButton = new Button(RacingSurfaceView.getString(R.string.TXT_RACE), new OnClickListener() {

            @Override
            public void click() {
                if (onScreenRecords.size() == 0 || selectedRecord < 0) {
                    App.get(ToastHelper.class).showToast(RacingSurfaceView.getString(R.string.TXT_NO_WR));
                    return;
                }
                if (goodCars.size() == 0) {
                    // Records store a zero-based level, so the toast shows getLvl() + 1.
                    App.get(ToastHelper.class).showToast(String.format(RacingSurfaceView.getString(R.string.TXT_DONT_HAVE_LEVEL_CAR), onScreenRecords.get(selectedRecord).getLvl() + 1));
                    return;
                }
                startRace();
            }

        });
        mNextButton.setXY(690f, 417f);
    }

    /**
     * Hides every pooled record line instead of deleting it, so createRecordLine can reuse them by
     * index, and schedules a scroll re-init.
     */
    private void hideAllSprites() {
        for (ISprite sprite : trophySprites) {
            sprite.setVisible(false);
        }
        for (ISprite sprite : backSprites) {
            sprite.setVisible(false);
        }
        for (Text text : lvlText) {
            text.setVisible(false);
        }
        for (Text text : distanceTexts) {
            text.setVisible(false);
        }
        for (Text text : userNameTexts) {
            text.setVisible(false);
        }
        for (Text text : timeTexts) {
            text.setVisible(false);
        }
        horisontalScroll.clear();
        isInitRecordScroll = true;
    }

    /**
     * Pools indexed by record line: each createRecordLine call adds at most one entry to each
     * list, so all six lists stay the same length.
     */
    ArrayList<ISprite> trophySprites = new ArrayList<ISprite>();
    ArrayList<ISprite> backSprites = new ArrayList<ISprite>();
    ArrayList<Text> lvlText = new ArrayList<Text>();
    ArrayList<Text> distanceTexts = new ArrayList<Text>();
    ArrayList<Text> userNameTexts = new ArrayList<Text>();
    ArrayList<Text> timeTexts = new ArrayList<Text>();
    /**
     * Fills record line idx with a trophy, background, level, distance, name and time, creating
     * the pooled sprites and texts the first time idx is used.
     */
    private void createRecordLine(EngineInterface engine, int idx, int lvl, int distance, String userName, int time) {
        // New entries are only appended, so idx must be at most the current pool size;
        // updateRecords passes 0, 1, 2… in order.
        if (trophySprites.size() < idx + 1) {
            int yCoordinate = idx * 69;
            ISprite backSprite = engine.addSprite("listitem" + idx,
                    "listitem", 335, 138 + yCoordinate);
            backSprite.setLayer(6);
            backSprites.add(backSprite);

            ISprite sprite = engine.addSprite("trophy" + idx,
                    "trophy_gold", 320, 138 + 1 + yCoordinate);
            sprite.setLayer(11);
            trophySprites.add(sprite);

            Text text = new Text("", -100f, -100f);
            text.setOwnPaint(29, -1, Paint.Align.LEFT, electrotomeFont);
            engine.addText(text);
            lvlText.add(text);

            text = new Text("", -100f, -100f);
            text.setOwnPaint(29, -1, Paint.Align.LEFT, electrotomeFont);
            engine.addText(text);
            distanceTexts.add(text);

            text = new Text("", -100f, -100f);
            text.setOwnPaint(29, -1, Paint.Align.LEFT, electrotomeFont);
            engine.addText(text);
            userNameTexts.add(text);

            text = new Text("", -100f, -100f);
            text.setOwnPaint(29, Color.rgb(235, 144, 22), Paint.Align.RIGHT, electrotomeFont);
            engine.addText(text);
            timeTexts.add(text);
        }
        trophySprites.get(idx).setVisible(true);
        trophySprites.get(idx).setXY(320, 138 + 1 + idx * 69);
        backSprites.get(idx).setVisible(true);
        backSprites.get(idx).setXY(335, 138 + idx * 69);

        lvlText.get(idx).setVisible(true);
        // The level passed in is zero-based, so level 0 is shown as "L1".
        lvlText.get(idx).setText("L" + (lvl + 1));
        lvlText.get(idx).setXY(365, 173 + idx * 69);

        distanceTexts.get(idx).setVisible(true);
        distanceTexts.get(idx).setText(getDistanceString(distance));
        distanceTexts.get(idx).setXY(415, 173 + idx * 69);

        userNameTexts.get(idx).setVisible(true);
        userNameTexts.get(idx).setText(userName);
        userNameTexts.get(idx).setXY(465, 173 + idx * 69);
        Text usernameText = userNameTexts.get(idx);
        // shorten long names with an ellipsis
        if (usernameText.getTextWidth() > 170) {
            // When the name is wider than 170 pixels, it is cut to the longest prefix narrower
            // than 155 pixels and "..." is added.
            for (int i = userName.length() - 1; i > 0; i--) {
                if (usernameText.getOwnPaintWhite().measureText(userName, 0, i) < 155) {
                    String text = userName.substring(0, i);
                    userNameTexts.get(idx).setText(text + "...");
                    break;
                }
            }
        }

        timeTexts.get(idx).setVisible(true);
        // Times are in milliseconds, so 12345 is shown as 12.345s with three decimals, using the
        // default locale's number format.
        timeTexts.get(idx).setText(String.format("%.3fs", time / 1000f));
        timeTexts.get(idx).setXY(750, 173 + idx * 69);

        // The line's items are added to the scroll again on each fill, because hideAllSprites
        // clears the scroll.
        horisontalScroll.addSprite(trophySprites.get(idx));
        horisontalScroll.addSprite(backSprites.get(idx));
        horisontalScroll.addText(lvlText.get(idx));
        horisontalScroll.addText(distanceTexts.get(idx));
        horisontalScroll.addText(userNameTexts.get(idx));
        horisontalScroll.addText(timeTexts.get(idx));
    }

    @Override
    public void unloadView(EngineInterface engine) {
    }

    /**
     * Rebuilds the record list for one car type: it hides the old lines, drops the selection and
     * highlight, and adds a line for each record found.
     */
    private void updateRecords(EngineInterface engine, int carType, int isDaily) {
        hideAllSprites();
        selectedRecord = -1;
        ISprite mSpriteH = engine.getSprite("listitemh");
        horisontalScroll.removeSprite(mSpriteH);
        mSpriteH.setVisible(false);

        recordCount = 0;

        onScreenRecords.clear();

        // 10 levels, each with a 400 and an 800 record
        int devider = 1;
        // Twenty lookups cover levels 1 to 10 in order, each first at 400 and then at 800.
        for (int k = 0; k < 20; k++) {
            // The flag starts at 1, so the first toggle gives 0 (400); k 0 asks for level 1 at
            // 400, k 1 for level 1 at 800, k 2 for level 2 at 400.
            devider ^= 1;
            int distance;
            // A missing record gives no line, so recordCount and onScreenRecords count only the
            // records found.
            WorldRecordData wr = WorldRecordManager.getWorldRecordData(isDaily, k / 2 + 1, devider != 0 ? 800 : 400, carType);
            if (wr != null) {
                distance = devider != 0 ? 800 : 400;
                onScreenRecords.add(wr);
                // The level is passed zero-based as k/2, matching what createRecordLine shows as
                // "L" + (lvl + 1).
                createRecordLine(engine, recordCount, k / 2, distance, wr.getPlayerName(), wr.getTime());
                recordCount++;
            }
        }
    }

    /**
     * Back opens mNextScreen through its no-argument constructor; if that throws, the trace is
     * printed and ModeSelectionView opens instead.
     */
    @Override
    public boolean handleBack(EngineInterface graphics) {
        if (mNextScreen != null) {
            try {
                GeneralView gv = (GeneralView) mNextScreen.newInstance();
                mListener.setNewView(gv, false);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mListener.setNewView(new ModeSelectionView(), false);
        return true;
    }

    /**
     * Returns this, so the call can be chained after the constructor when the view is built.
     */
    public RaceRecordsCarsView setNextScreen(Class nextScreenClass) {
        this.mNextScreen = nextScreenClass;
        return this;
    }

    /**
     * Mini-car images in strip order; process colours them from goodCars by index.
     */
    ArrayList<CarImage> carImages = new ArrayList<CarImage>();

    /**
     * Adds one mini car to the strip: a CarImage at the given x, and a tappable frame that makes
     * this car the racer.
     */
    private void addMiniCar(EngineInterface engine, final int idx, int x, int y, float scale, PlayerCarSetting car, boolean isDaily) {
        System.out.println("ADDINGMINICAR " + car.getRed() + " " + car.getGreen() + " " + car.getBlue());
        CarImage carImage = new CarImage(car, scale, 12, false);
        carImage.setCoordinates(x + 58, 464f);
        addActor(carImage);
        carImages.add(carImage);

        miniCarsScroll.addSprite(carImage);

        // The frame's release handler records idx as the chosen car and moves the shared highlight
        // frame onto this frame.
        Image frame = new Image("graphics/garage/frame.png", 116, 50) {

            @Override
            public boolean touchUp(float touchX, float touchY) {
                // Returns false when the touch is outside the frame, so the selection only changes
                // on a hit.
                if (super.touchUp(touchX, touchY)) {
                    selectedMiniCarIdx = idx;
                    frameH.setVisible(true);
                    frameH.setCoordinates(getX(), getY());
                    miniCarsScroll.updateSpritePosition(frameH);
                    return true;
                }
                return false;
            }

        };
        frame.setCoordinates(x, 421f);
        frame.setLayer(7);
        miniCarsScroll.addSprite(frame);
        addActor(frame);
    }

    /**
     * Returns "1/4" only for exactly 400; every other distance is labelled "1/2".
     */
    private String getDistanceString(int distance) {
        if (distance == 400) {
            return "1/4";
        } else {
            return "1/2";
        }
    }

    /**
     * Sets up and opens a record race against the selected record, using
     * goodCars[selectedMiniCarIdx] as the player's car.
     */
    private void startRace() {
        WorldRecordData wr = onScreenRecords.get(selectedRecord);
        RaceView raceView = new RaceView();
        RacingApi dragData = App.get(RacingApi.class);
        // RacingApi is shared app-wide, so it is reset before any race settings are written.
        dragData.reset();
        raceView.raceWinBonus = App.get(PlayerApi.class).getWinBonus(RaceOfflineView.SELECTION_PRO, wr.getLvl());
        raceView.raceWinRespectBonus = 0;

        // The opponent is the stored best result for the record's level, distance and car;
        // setRaceData reports whether its data is newer than this version can use.
        int getGood = raceView.setRaceData(RacingSurfaceView.getWorldBestResult(wr.getLvl(), wr.getDistance(), wr.getCarID()), mListener);
        dragData.setOnlineOpponent(true);
        // Newer opponent data only shows a toast and leaves this screen open.
        if (getGood == RaceView.OPPONENT_DATA_IS_NEW) {
            App.get(ToastHelper.class).showToast(RacingSurfaceView.getString(R.string.TXT_OPPONENT_HAS_NEWER_VERSION));
        } else {
            // The player's car is selected through its own idx in the player data, not its
            // position in goodCars.
            App.get(PlayerDataHolder.class).getVar().setPlayerSelectedCarIdx(goodCars.get(selectedMiniCarIdx).getIdx());
            // The record's distance in metres is mapped to the engine constant, with 400 going to
            // DISTANCE_400 and any other value to DISTANCE_800.
            dragData.setDistance(wr.getDistance() == 400 ? DragRacingConstants.DISTANCE_400 : DragRacingConstants.DISTANCE_800);

            dragData.setRecordRace(true);
            dragData.setOnlineDataDistance(dragData.getDistance());

            mListener.setNewView(raceView, false);
            MainMenu.instance.setAdVisible(false, true);
        }
    }

    /**
     * Empties the mini-car scroll and removes, recycles and drops the highlight frame, so the next
     * selectRecord starts from no frame.
     */
    private void clearCarList(EngineInterface engine) {
        miniCarsScroll.clear();
        if(frameH != null && !frameH.isRecycled()){
        frameH.setVisible(false);
        frameH.remove();
        frameH.recycle();
        	frameH = null;
        }
        frameH = null;
    }
}

/*
 * Shows a scrollable list of world-record racers above a horizontal strip of the player's cars,
 * and starts a record race against the chosen racer with the chosen car. init loads textures and
 * sprites, then calls touchUp at a point inside the list to select the first row and build the car
 * strip. Each frame, process repositions the row sprites from yScroll, and drawTexts redraws the
 * row texts and recomputes listSize and yScrollMax from PlayerApi.worldResults. touchDown drags
 * the list (above y 410) or the car strip (below it), and touchUp handles the release to pick a
 * row, a car frame or the race button. Both scroll offsets are kept between a negative maximum and
 * zero.
 */
package com.telrilin.engine.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.KeyEvent;

import cm.common.gdx.app.App;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.ITexture;
import cm.graphics.SSprite;
import cm.graphics.Text;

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
import com.telrilin.engine.game.CarSetting;
import com.telrilin.engine.game.DragRacingConstants;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.game.Racer;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.race.RaceView;

import java.util.ArrayList;

public class RecordsView extends GeneralView {

    Typeface electrotomeFont;
    /**
     * Set in init; supplies the font, the context for texture loading and the switch to the race
     * view.
     */
    ViewListener listener;

    /**
     * Anchor of the current drag; each move adds only the difference since the previous event.
     */
    float lastY = 0.0f;
    float lastX = 0.0f;
    /**
     * Index of the selected row in PlayerApi.worldResults; startRace reads that racer.
     */
    int selectedIdx = 0;
    /**
     * Level of the selected racer, copied in touchUp; level 10 hides the strip arrow and skips the
     * no-car check.
     */
    int selectedLevel = 0;
    /**
     * Index into goodCars of the highlighted car.
     */
    int selectedCar = 0;
    /**
     * Vertical list offset, kept from -yScrollMax to 0; negative values move rows up.
     */
    float yScroll = 0.0f;
    float yScrollMax = 0.0f;
    /**
     * Horizontal car-strip offset, kept from -xScrollMax to 0.
     */
    float xScroll = 0.0f;
    float xScrollMax = 0.0f;
    /**
     * Pixels a finger must move before a drag counts as scrolling; set to 10 at each gesture start
     * and to 0 once scrolling begins, so later moves follow the finger exactly.
     */
    float scrollStartThreshold = 20.0f;
    /**
     * True until the first touchDown of a gesture; touchUp sets it back.
     */
    boolean firstTouch = true;
    /**
     * Set while a drag is in progress so its release is not taken as a tap; cleared only by a
     * touchUp that hits no car frame.
     */
    boolean scrollingY = false;
    boolean scrollingX = false;
    /**
     * Number of rows with data; starts at 20 so init creates 20 row and trophy sprites, then
     * drawTexts sets it to the result count.
     */
    int listSize = 20;
    /**
     * Cars offered for the race, rebuilt from all player cars whenever a row is selected.
     */
    ArrayList<CarSetting> goodCars = new ArrayList<CarSetting>();

    /**
     * Row 0 text sits at minY at zero scroll; a row is drawn only while its y lies between minY-60
     * and maxY+80, that is 110 to 430.
     */
    int minY = 170 ;
    int maxY = 350;
    /**
     * Left edge shared by row sprites and trophies.
     */
    int x = 40;

    @Override
    public void process(final EngineInterface engineInterface, long timeEllapsed) {
        engineInterface.clearTexts();

        // Five mini cars fit in the strip, each 120 px wide, so 8 cars give xScrollMax = 3 × 120 =
        // 360.
        int extraCars = goodCars.size()-5;
        xScrollMax = Math.max(0, extraCars) * 120;
        // The arrow hints at more cars to the right until the strip is scrolled to its end.
        if (goodCars.size() > 5 && xScroll > -xScrollMax && selectedLevel != 10) {
            SSprite.showSprite(RacingSurfaceView.getString(R.string.arrow));
        } else SSprite.hideSprite(RacingSurfaceView.getString(R.string.arrow));

        //shift items
        for (int i = 0; i < 20; i++) {
            // Only 20 row sprites exist; rows at or past listSize are hidden, the rest placed 60
            // px apart from y 146 plus the scroll, and the selected row gets the highlight
            // texture.
            if (engineInterface.getSprite("listitem"+i) != null) {
                if (i >= listSize) {
                    SSprite.hideSprite("listitem"+i);
                } else {
                    SSprite.showSprite("listitem"+i);
                    engineInterface.getSprite("listitem"+i).setXY(60, 146+(i*60)+yScroll);
                    if (i == selectedIdx) engineInterface.getSprite("listitem"+i).setTexture(engineInterface.getTexture("sel")); else engineInterface.getSprite("listitem"+i).setTexture(engineInterface.getTexture("listitem"));
                }
            }
        }

        // Texts are rebuilt every frame after clearTexts, and drawTexts also updates listSize for
        // the next frame.
        drawTexts(engineInterface);
    }

    @Override
    public void touchDown(final EngineInterface engineInterface, float x0, float y0) {
        // Touches below y 410 belong to the car strip, touches above it to the record list.
        if (y0 > 410.0f) {
            // Scroll the car list
            if (firstTouch) {
                // Gesture start: record the anchor and require 10 px of movement before scrolling.
                lastX = x0;
                firstTouch = false;
                scrollingX = false;
                scrollStartThreshold = 10.0f;
            }
            else if (Math.abs(x0-lastX) > scrollStartThreshold) {
                // On the first move past the threshold the anchor is reset to the current point,
                // so the strip does not jump by the threshold distance; after that every move
                // scrolls.
                if (scrollStartThreshold > 0) lastX = x0;
                scrollStartThreshold = 0.0f;
                scrollingX = true;
                // Move x
                xScrollMax = Math.max(0, goodCars.size()-5) * 120;
                // Example: xScroll 0, lastX 300 and x0 260 move the strip 40 px left to -40; the
                // clamp then keeps it within -xScrollMax..0.
                xScroll += x0-lastX;
                lastX = x0;
                // Limit xScroll
                if (xScroll < -xScrollMax) xScroll = -xScrollMax; else if (xScroll > 0) xScroll = 0;

                // Move list of cars
                int idx = 0;
                for (idx = 0; idx < goodCars.size(); idx++) {
                    // Slot idx sits at 23 + idx × 120 + xScroll, the formula addMiniCar used, so
                    // existing sprites are moved rather than recreated.
                    moveMiniCar(engineInterface, idx+"", (int)(23+(idx*120)+xScroll), 463, 0.3f, App.get(CarModelData.class).getCar(engineInterface, goodCars.get(idx).getCarType()), idx == selectedCar);
                }

            }
        }

        else {
            // Scroll the list
            if (firstTouch) {
                // Same gesture start for the list, anchored on y.
                lastY = y0;
                firstTouch = false;
                scrollStartThreshold = 10.0f;
            }
            else if (Math.abs(y0-lastY) > scrollStartThreshold) {
                scrollStartThreshold = 0.0f;

                scrollingY = true;

                // Here the anchor is not reset when the threshold is crossed, so the first scroll
                // step includes the whole movement since the touch began.
                yScroll += y0-lastY;
                lastY = y0;
                // The down arrow shows while scrolling and is hidden once the bottom limit is
                // reached.
                SSprite.showSprite("arrow_low");
                // Limit height
                if (yScroll < -yScrollMax) {
                    yScroll = -yScrollMax;
                    SSprite.hideSprite("arrow_low");

                }
                else if (yScroll > 0) {
                    yScroll = 0;


                }
            }
        }
    }

    @Override
    public void touchUp(final EngineInterface engineInterface, float x0, float y0) {
        // Ends the gesture so the next touchDown sets a new anchor.
        firstTouch = true;
        // The race button reacts only when the release does not end a car-strip drag; isTouched
        // gets a 50 px tolerance.
        if (engineInterface.isTouched("race", x0, y0, 50) && !scrollingX) {
            // Without cars the race cannot start, except at level 10; the toast shows the level
            // 1-based.
            if (goodCars.size() == 0 && selectedLevel != 10) {
                App.get(ToastHelper.class).showToast(String.format(RacingSurfaceView.getString(R.string.TXT_DONT_HAVE_LEVEL_CAR), selectedLevel+1));
                return;
            }

            startRace();
        }
        else if (y0 > 126.0f && y0 < 407.0f && !scrollingY) {
            // Selected a row, calculate
            final int rowIdx = (int)((y0-126-yScroll)/60);
            // Rows are 60 px tall from y 126, shifted by yScroll: y0 200 with yScroll -120 gives
            // (200-126+120)/60 = 3. A missing result list or an index past its end leaves the
            // selection unchanged.
            if (PlayerApi.worldResults == null || rowIdx >= PlayerApi.worldResults.size()) {
                // Racer is blank / not set
                return;
            }
            selectedIdx = rowIdx;
            // Old mini-car sprites are removed before the strip is rebuilt for the new row.
            clearCarList(engineInterface);
            
            selectedLevel = PlayerApi.worldResults.get(selectedIdx).level;
            // Collect the player's cars
            final ArrayList<PlayerCarSetting> list = App.get(PlayerDataHolder.class).getVar().getPlayerCars();
            // Every player car is copied, with no filter on the level.
            goodCars.clear();
            for (CarSetting car : list) {
                    goodCars.add(car);
            }
            selectedCar = 0;

            // The car stored under PRO_SELECTED_CAR is preselected by type; if none matches, the
            // first car stays selected.
            final int selectedCarType = App.get(Options.class).getIntOption("PRO_SELECTED_CAR", 0);
            for (int i = 0; i < goodCars.size(); i++) {
                if (goodCars.get(i).getCarType() == selectedCarType) {
                    selectedCar = i;
                    break;
                }
            }
            
            xScrollMax = Math.max(0, goodCars.size()-5) * 120;
            // A selected car beyond the fifth slot is scrolled to third from the left: selectedCar
            // 7 with 10 cars gives xScroll -600. Otherwise the previous offset is kept and only
            // clamped.
            if (selectedCar > 4) xScroll = (selectedCar-2) * -120;
            if (xScroll < -xScrollMax) xScroll = -xScrollMax; else if (xScroll > 0) xScroll = 0;

            // Fill car list
            int idx = 0;
            for (idx = 0; idx < goodCars.size(); idx++) {
                // Sprites are named by slot index, which moveMiniCar, clearCarList and the frame
                // hit test rely on.
                addMiniCar(engineInterface, idx+"", (int)(23+(idx*120)+xScroll), 463, 0.3f, goodCars.get(idx), idx == selectedCar);
            }
        }
        else {
            // Check of car selected
            int selected = -1;
            int idx = 0;
            // Frames are tested in slot order up to 10, and the search stops at the first missing
            // frame.
            for (idx = 0; idx < 10; idx++) {
                ISprite sprite = engineInterface.getSprite(idx+"frame");
                if (sprite != null) {
                    if (sprite.touchedIn(x0, y0, 25)) {
                        selected = idx;
                        break;
                    }
                } else break;
            }

            if (selected >= 0) {
                // Tapping a frame moves the highlight to it and selects its car; the early return
                // leaves the scroll flags as they are.
                for (int i = 0; i < goodCars.size(); i++) {
                    ISprite sprite = engineInterface.getSprite(i+"frame");
                    if (sprite != null) {
                        if (selected == i) {
                            sprite.setTexture(engineInterface.getTexture("frameHL"));
                            selectedCar = i;
                        }
                        else {
                            sprite.setTexture(engineInterface.getTexture("frame"));
                        }
                    } else break;
                }
                return;
            }
            // Any other release, including the end of a drag, clears the scroll flags so the next
            // tap is handled normally.
            scrollingY = false;
            scrollingX = false;
        }
    }

    private void startRace() {
        // Start race using custom data
        final Racer racer = PlayerApi.worldResults.get(selectedIdx);
        final RaceView raceView = new RaceView();
        RacingApi api = App.get(RacingApi.class);

        // Shared racing state is reset before any race settings are applied.
        api.reset();

        // The win bonus follows the pro selection rules for the racer's level; record races pay no
        // respect bonus.
        raceView.raceWinBonus = App.get(PlayerApi.class).getWinBonus(RaceOfflineView.SELECTION_PRO, racer.level);
        raceView.raceWinRespectBonus = 0;

        // The opponent comes from the world-best result for the racer's level, distance in metres
        // and car; if setRaceData reports newer opponent data, a toast is shown and nothing else
        // changes.
        if (raceView.setRaceData(RacingSurfaceView.getWorldBestResult(racer.level, racer.distance400m ? 400 : 800, racer.carIdx), listener) == RaceView.OPPONENT_DATA_IS_NEW) {
            App.get(ToastHelper.class).showToast(RacingSurfaceView.getString(R.string.TXT_OPPONENT_HAS_NEWER_VERSION));
            return;
        }

        // store selected car
        final PlayerDataHolder carDataHolder = App.get(PlayerDataHolder.class);
        // The chosen car is stored by its setting idx, not by its position in goodCars.
        if (!goodCars.isEmpty())
            carDataHolder.getVar().setPlayerSelectedCarIdx(goodCars.get(selectedCar).getIdx());
        api.setOnlineOpponent(true);
        api.setDistance(racer.distance400m ? DragRacingConstants.DISTANCE_400 : DragRacingConstants.DISTANCE_800);

        // Marks a record race against online data over the same distance as the race.
        api.setRecordRace(true);
        api.setOnlineDataDistance(api.getDistance());
        // load
        listener.setNewView(raceView, false);
        // Runs after the race view is set, hiding the ad.
        MainMenu.instance.setAdVisible(false, true);
    }

    @Override
    public void init(final EngineInterface engineInterface, final ViewListener viewListener) throws Exception {
        this.listener = viewListener;
        electrotomeFont = viewListener.getMainFont();

        engineInterface.setLoadingImage("graphics/loading.jpg");
        engineInterface.setBackgroundColor(Color.GRAY);

        engineInterface.addTexture("menu_bg", "graphics/menu_bg.jpg", Config.RGB_565);
        engineInterface.addTexture("divider", "graphics/divider.png", Config.RGB_565);
        engineInterface.addTexture(RacingSurfaceView.getString(R.string.arrow), "graphics/menu/arrow.png");
        engineInterface.addTexture("trophy_gold", "graphics/menu/trophy_gold.png");
        engineInterface.addTexture("race", "graphics/garage/race_button.png");
        engineInterface.addTexture("sel", "graphics/menu/listitem_long_sel.png", Config.ARGB_8888);
        engineInterface.addTexture("listitem", "graphics/menu/listitem_long.png", Config.ARGB_8888);
        engineInterface.addTexture("frame", "graphics/garage/frame.png", 116, 50);
        engineInterface.addTexture("frameHL", "graphics/garage/frame_hl.png", 116, 50);
        engineInterface.addTexture("overlay", "graphics/menu/menu_bg_fragment.jpg", Config.ARGB_8888);

        engineInterface.addSprite("divider", "divider", 700, 105).setLayer(9);
        engineInterface.addSprite("menu_bg", "menu_bg", 0, 0).setLayer(2);
        // arrow_low hints that the list continues downwards; touchDown hides it at the bottom
        // limit.
        engineInterface.addSprite("arrow_low", RacingSurfaceView.getString(R.string.arrow), 400, 396).setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
        engineInterface.addSprite("overlay", "overlay", 614, 406).setLayer(13);
        engineInterface.addSprite("race", "race", 660,  425).setLayer(14);
        engineInterface.addTexture(RacingSurfaceView.getString(R.string.arrow), "graphics/menu/arrow.png");
        // This arrow, scaled to half and turned 270 degrees, sits beside the race button; process
        // shows it while more cars lie to the right.
        engineInterface.addSprite(RacingSurfaceView.getString(R.string.arrow), RacingSurfaceView.getString(R.string.arrow), 635,  437).setLayer(14);
        engineInterface.getSprite(RacingSurfaceView.getString(R.string.arrow)).setScaleIndex(0.5f);
        engineInterface.getSprite(RacingSurfaceView.getString(R.string.arrow)).setRotationDegree(270);

        int i = 0;
        int j = 0;

        // One row sprite and one trophy sprite are created per possible row, named by index, with
        // the same clip as the row texts.
        while (i < listSize) {
            final ISprite sprite = engineInterface.addSprite("listitem"+j, "listitem", x, 0);
            sprite.setClip(0, 126, 800, 281);
            sprite.setLayer(6);
            final ISprite sprite1 = engineInterface.addSprite("trophy"+j, "trophy_gold", x, 0);
            sprite1.setClip(0, 126, 800, 281);
            sprite1.setLayer(8);
            i ++;
            j++;
        }

        // Calculate how much we can scroll
        int second = Math.max(0, listSize-4)*60;
        // Four rows fit at 60 px each, so 20 rows allow 960 px of scroll; the touchUp below
        // selects row 0, since (150-126)/60 = 0.
        yScrollMax = second;
        // Populate boxes
        touchUp(engineInterface, 50, 150);
    }

    private void hideTrophy(final EngineInterface engineInterface, final int idx) {
        SSprite.hideSprite("trophy"+idx);
    }

    private void showTrophy(final EngineInterface engineInterface, final int idx, final int y) {
        // drawTexts places trophies every frame and hides them once their row leaves the visible
        // band.
        engineInterface.getSprite("trophy"+idx).setXY(x, y);
        SSprite.showSprite("trophy"+idx);
    }

    private void drawTexts(final EngineInterface engineInterface) {
        // Draw worlds records title
        final Text wr = new Text(RacingSurfaceView.getString(R.string.TXT_WORLDS_RECORDS), 50, 115);
        wr.setOwnPaint(36, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
        engineInterface.addText(wr);

        // pos counts results, so pos+1 after the loop is the result count, 0 when worldResults is
        // null.
        int pos = -1;
        if (PlayerApi.worldResults != null) {
            for (final Racer racer : PlayerApi.worldResults) {
                pos++;
                // Row pos sits at 170 + pos × 60 + yScroll: row 3 with yScroll -60 lands at 290.
                int y = (int)yScroll+(pos*60)+minY;
                if (y >= minY-60 && y <= maxY+80) {
                    showTrophy(engineInterface, pos, y-22);
                    // The level is shown 1-based; 400 m races show as 1/4, others as 1/2.
                    final Text text0 = new Text("L"+(racer.level+1), x + 55, y+11);
                    text0.setOwnPaint(28, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
                    engineInterface.addText(text0);
                    text0.setClip(0, 126, 800, 281);
                    final Text text1 = new Text(racer.distance400m ? "1/4" : "1/2", x + 100, y+11);
                    text1.setOwnPaint(28, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
                    engineInterface.addText(text1);
                    text1.setClip(0, 126, 800, 281);
                    final Text text3 = new Text(racer.name, x + 160, y);
                    text3.setOwnPaint(28, -7676417, Paint.Align.LEFT, electrotomeFont);
                    engineInterface.addText(text3);
                    text3.setClip(0, 126, 800, 281);
                    final Text text4 = new Text(getCarName(engineInterface, racer.carIdx), x + 160, y+20);
                    text4.setOwnPaint(20, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
                    engineInterface.addText(text4);
                    text4.setClip(0, 126, 800, 281);
                    // Time is stored in milliseconds: 12345 is shown as 12.345s.
                    final Text text5 = new Text(String.format("%.3fs", racer.time/1000.0f), 680, y+10);
                    text5.setOwnPaint(28, -7676417, Paint.Align.RIGHT, electrotomeFont);
                    engineInterface.addText(text5);
                    text5.setClip(0, 126, 800, 281);
                } else {
                    hideTrophy(engineInterface, pos);
                }
            }
        }

        // listSize and yScrollMax follow the data, so process hides unused rows on the next frame.
        listSize = pos+1;
        int second = Math.max(0, listSize-4)*60;
        yScrollMax = second;
    }

    private String getCarName(final EngineInterface engineInterface, int carType) {
        // Shortens the model description by abbreviating or dropping several manufacturer names,
        // then trims the spaces left behind.
        Car car = App.get(CarModelData.class).getCar(engineInterface, carType);
        return car.getDescription().replace("Mercedes-Benz", "MB").replace("Volkswagen", "VW").replace("Alfa Romeo", "Alfa").replace("Mitsubishi", "").replace("Bugatti", "").replace("Lamborghini", "").trim();
    }

    @Override
    public void unloadView(final EngineInterface engineInterface) {
    }

    @Override
    public void keyDown(final EngineInterface engineInterface, int keyCode) {
        // Arrow keys scroll the list 30 px per press within the same limits as dragging.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            yScroll -= 30;
            if (yScroll < -yScrollMax) yScroll = -yScrollMax;
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            yScroll += 30;
            if (yScroll > 0) yScroll = 0;
        }
        else if (keyCode == KeyEvent.KEYCODE_BUTTON_START) {
            // Start triggers the race button by faking a release just inside its sprite.
            touchUp(engineInterface, engineInterface.getSprite("race").getX()+5, engineInterface.getSprite("race").getY()+5);
        }
    }

    @Override
    public void keyUp(EngineInterface engineInterface, int keyCode) {

    }

    /**
     * Linear search of the player's cars for the setting whose idx equals carIdx; returns null
     * when none matches.
     */
    private CarSetting getOwnCarSetting(int carIdx) {
        final ArrayList<PlayerCarSetting> list = App.get((PlayerDataHolder.class)).getVar().getPlayerCars();
        CarSetting myCar = null;
        for (CarSetting car : list) {
            if (car.getIdx() == carIdx) {
                myCar = car;
                break;
            }
        }
        return myCar;
    }

    private void moveMiniCar(final EngineInterface engineInterface, final String name, int x, int y, float scale, Car car, boolean highlighted) {
        // Repositions an existing mini car: body and detail sprites are centred 56 px right of x,
        // and wheel parts are placed relative to the body texture's original width.
        ITexture carTexture = engineInterface.getTexture(car.getCarName());
        int wheelDelta = 0;
        // wheelDelta lifts the car so its wheels rest on y: wheel1.y plus 53 plus the last digit
        // of the wheel name, so 40 and a name ending in 2 give 95; a name not ending in a digit
        // adds 55 instead.
        wheelDelta = car.wheel1.y;
        try {
            wheelDelta += Math.max(Integer.parseInt(""+car.getWheel1Name().charAt(car.getWheel1Name().length()-1)) + 53, Integer.parseInt(""+car.getWheel1Name().charAt(car.getWheel1Name().length()-1)) + 53);
        } catch (Exception e) {
            e.printStackTrace();
            wheelDelta += 55;
        }
        try {
        // A missing sprite throws; the exception is printed and the parts not yet moved stay where
        // they were.
        engineInterface.getSprite(name).setXY(x + 56,  y - (wheelDelta * scale));
        engineInterface.getSprite(name+"_Details").setXY(x + 56,  y - (wheelDelta * scale));
        // Each part's x is its scaled offset from the body centre: disk1.x 150 on a 300 px wide
        // body places it at x + 56.
        engineInterface.getSprite(name+"1_Disk1").setXY(x + 56 + ((car.disk1.x - (carTexture.getOriginalWidth()/2)) * scale),  y + ((car.disk1.y -wheelDelta) * scale));
        engineInterface.getSprite(name+"2_Disk1").setXY(x + 56 + ((car.disk2.x - (carTexture.getOriginalWidth()/2)) * scale),  y + ((car.disk2.y -wheelDelta) * scale));

        engineInterface.getSprite(name+"1_Wheel1").setXY(x + 56 + ((car.wheel1.x - (carTexture.getOriginalWidth()/2)) * scale),  y + ((car.wheel1.y-wheelDelta) * scale));
        engineInterface.getSprite(name+"2_Wheel1").setXY(x + 56 + ((car.wheel2.x - (carTexture.getOriginalWidth()/2)) * scale),  y + ((car.wheel2.y-wheelDelta) * scale));
        // Frames keep a fixed y and move only horizontally.
        engineInterface.getSprite(name+"frame").setXY(x,  421);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addMiniCar(final EngineInterface engineInterface, final String name, int x, int y, float scale, final CarSetting carSetting, boolean highlighted) {
        // Each slot gets its own body texture so every car can carry its own tint.
        final String textureName = "texture"+name;
        final Car car = App.get(CarModelData.class).getCar(engineInterface, carSetting.getCarType());

        int wheelDelta = 0;

        // Same lift as in moveMiniCar, so later moves keep the car in place.
        wheelDelta = car.wheel1.y;
        try {
            wheelDelta += Math.max(Integer.parseInt(""+car.getWheel1Name().charAt(car.getWheel1Name().length()-1)) + 53, Integer.parseInt(""+car.getWheel1Name().charAt(car.getWheel1Name().length()-1)) + 53);
        } catch (Exception e) {
            e.printStackTrace();
            wheelDelta += 55;
        }

        // Set correct texture
        ITexture car1Texture;
        // A NaN red channel means the setting has no custom colour, so the model's default colours
        // are used.
        if (carSetting != null && !Float.isNaN(carSetting.getRed())) {
            car1Texture = engineInterface.addTexture(textureName, "graphics/cars/" + car.getCarName() + ".png", Config.ARGB_8888,
                    carSetting.getRed(), carSetting.getGreen(), carSetting.getBlue());
        } else {
            car1Texture = engineInterface.addTexture(textureName, "graphics/cars/" + car.getCarName() + ".png", Config.ARGB_8888,
                    car.getRedColor(), car.getGreenColor(), car.getBlueColor());
        }
        car1Texture.setScale(scale);

        // The detail texture is registered per model and loaded only when not yet present.
        ITexture carDetailTexture = engineInterface.getTexture(car.getCarName()+"_Details");
        if (carDetailTexture == null) {
            carDetailTexture = engineInterface.addTexture(car.getCarName()+"_Details", "graphics/cars/" + car.getCarName() + "_Detail.png", Config.ARGB_8888);
        } else {
            carDetailTexture = car1Texture;
        }
        carDetailTexture.setScale(scale);
        ISprite car1Sprite = engineInterface.addSprite(name, textureName, x + 56,  y - (wheelDelta* scale));
        car1Sprite.setLayer(11);
        car1Sprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
        ISprite car1DetailsSprite = engineInterface.addSprite(name+"_Details", car.getCarName()+"_Details", x+56,  y - (wheelDelta * scale));
        car1DetailsSprite.setLayer(12);
        car1DetailsSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
        ITexture car1RimTexture;
        // Rims are tinted the same way, from the setting's rim colours or the model's defaults.
        if (carSetting != null && !Float.isNaN(carSetting.getRimRed())) {
            car1RimTexture = engineInterface.addTexture(car.getCarName() + "_Disk", "graphics/cars/" + car.getCarName() + "_Disk.png",
                    Config.ARGB_8888,
                    carSetting.getRimRed(), carSetting.getRimGreen(), carSetting.getRimBlue());
            car1RimTexture.setOneSizeResize();
        } else {
            car1RimTexture = engineInterface.addTexture(car.getCarName() + "_Disk", "graphics/cars/" + car.getCarName() + "_Disk.png",
                    Config.ARGB_8888,
                    car.getRimRedColor(), car.getRimGreenColor(), car.getRimBlueColor());
            car1RimTexture.setOneSizeResize();
        }
        car1RimTexture.setScale(scale);
        // The tire texture per model is loaded from the wheel name only when not yet registered.
        ITexture car1TireTexture = engineInterface.getTexture(car.getCarName()+"_Wheel");
        if (car1TireTexture == null) {
            car1TireTexture = engineInterface.addTexture(car.getCarName() + "_Wheel", "graphics/cars/" + car.getWheel1Name() + ".png",
                    Config.ARGB_4444);
        } else {
            car1TireTexture = car1RimTexture;
        }
        car1TireTexture.setScale(scale);

        ITexture carTexture = engineInterface.getTexture(car.getCarName());
        try {
            // Wheel placement needs the body's original width; a texture reporting -1 is loaded
            // first through the listener's context.
            if (carTexture.getOriginalWidth() == -1) carTexture.loadTexture(listener.getContext());
            // Disks share layer 12 with the details and tires use layer 8, below the body's 11; an
            // exception here drops the remaining wheel parts while the frame is still added.
            engineInterface.addSprite(name+"1_Disk1", car.getCarName() + "_Disk", x + ((car.disk1.x - (carTexture.getOriginalWidth()/2)) * scale) + 56,  y + ((car.disk1.y -wheelDelta) * scale)).setLayer(12);
            engineInterface.addSprite(name+"2_Disk1", car.getCarName() + "_Disk", x + ((car.disk2.x - (carTexture.getOriginalWidth()/2)) * scale) + 56,  y + ((car.disk2.y -wheelDelta) * scale)).setLayer(12);
            engineInterface.addSprite(name+"1_Wheel1", car.getCarName() + "_Wheel", x + ((car.wheel1.x - (carTexture.getOriginalWidth()/2)) * scale) + 56,  y + ((car.wheel1.y-wheelDelta) * scale)).setLayer(8);
            engineInterface.addSprite(name+"2_Wheel1", car.getCarName() + "_Wheel", x + ((car.wheel2.x - (carTexture.getOriginalWidth()/2)) * scale) + 56,  y + ((car.wheel2.y-wheelDelta) * scale)).setLayer(8);
        } catch (Exception e) {
        }

        // Frames sit at a fixed y of 421 on layer 7; the highlighted car gets frameHL.
        if (!highlighted) engineInterface.addSprite(name+"frame", "frame", x,  421).setLayer(7); else engineInterface.addSprite(name+"frame", "frameHL", x,  421).setLayer(7);
    }

    private void clearCarList(final EngineInterface engineInterface) {
        // Removes each sprite addMiniCar creates for slots 0 to 19; the textures are not removed.
        for (int i = 0; i < 20; i++) {
            engineInterface.removeSprite(""+i);
            engineInterface.removeSprite(i+"frame");
            engineInterface.removeSprite(i+"_Details");
            engineInterface.removeSprite(i+"1_Disk1");
            engineInterface.removeSprite(i+"2_Disk1");
            engineInterface.removeSprite(i+"1_Wheel1");
            engineInterface.removeSprite(i+"2_Wheel1");

        }
    }

    @Override
    public boolean handleBack(EngineInterface engineInterface) {
        return false;
    }
}

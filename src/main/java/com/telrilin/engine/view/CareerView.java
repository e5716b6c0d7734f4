/*
 * Builds and drives the career stage screen for the selected level. init loads the background,
 * boss and list textures, builds one Group of texts and sprites per race, adds the boss prize and
 * a wrapped hint, and wires the race button. touchDown scrolls the groups vertically in 4x4 mode,
 * and touchUp picks a race row or the boss entry and stores that choice in Career. selectRacer and
 * selectBoss toggle highlight sprites by name. init must run before process or any touch handler,
 * because those use mNextButton and sprites that init creates.
 */
package com.telrilin.engine.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import cm.common.gdx.app.App;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Point;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.RacingApi;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.Career;
import com.telrilin.engine.game.CarreerRaceData;
import com.telrilin.engine.ui.Group;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.race.RaceView;

import java.util.ArrayList;

public class CareerView extends GeneralView {

    /**
     * Current vertical scroll offset, subtracted from each group's base Y; touchDown keeps it at
     * most 247 and forces it to 0 outside 4x4 mode.
     */
    float scrollY = 0;
    /**
     * Last pointer Y seen by touchDown, used to measure the shift between successive calls.
     */
    private float touchY;
    /**
     * Y where the current gesture started; touchUp compares the release Y against it to tell a
     * scroll from a tap.
     */
    float touchPosY = 0;
    ISprite upArrow, downArrow;
    Typeface electrotomeFont;
    /**
     * Baseline Y of each row's first text line; init sets it to 20 in 4x4 mode and 129 otherwise.
     */
    int startY = 129;
    /**
     * Gap from a row's first text line to its second, and from the first line up to the row's
     * background sprite.
     */
    int lineY = 21;
    ViewListener mListener;
    /**
     * Set in init when any race stage of the level is not passed; while true, touchUp ignores the
     * BOSS button.
     */
    boolean bossLocked = false;
    /**
     * Chosen row: 0..careerElements-1 are races, and careerElements itself means the boss.
     */
    int selectedItem = 0;
    /**
     * race list groups, moved when scrolling in 4x4 mode
     */
    ArrayList<Group> groups = new ArrayList<Group>();
    /**
     * Base Y of each group, kept parallel to groups by index.
     */
    ArrayList<Integer> groupsY = new ArrayList<Integer>();
    /**
     * True until the first touchDown of a gesture, so that call records the start Y instead of
     * scrolling; touchUp sets it back.
     */
    boolean waitTouchDown = true;
    /**
     * Number of regular races in the level, read from Career in init; the same value is also the
     * boss's index.
     */
    int careerElements = 4;
    Text bossText = null;
    private ButtonMain mNextButton;
    /**
     * Tip templates: the first takes the race count, the second takes the next level number twice,
     * and the third is used unchanged.
     */
    private String mCareerTip = RacingSurfaceView.getString(R.string.TXT_CAREER_TIP);
    private String mCareerLevelCompleteTip = RacingSurfaceView.getString(R.string.TXT_CAREER_LEVEL_COMPLETE_TIP);
    private String mCareerCompleteTip = RacingSurfaceView.getString(R.string.TXT_CAREER_COMPLETE_TIP);

    @Override
    public void process(EngineInterface engine, long delta) {
        ISprite bossSprite = engine.getSprite("boss");
        bossSprite.setXY(engine.getWidth() - bossSprite.getSpriteWidth(), engine.getHeight() - bossSprite.getSpriteHeight());
        mNextButton.process(engine, delta);
    }

    @Override
    public void touchDown(EngineInterface engine, float x, float y) {
        mNextButton.touchDown(engine, x, y);
        if (waitTouchDown) {
            touchY = y;
            touchPosY = y;
        }
        waitTouchDown = false;
        float shiftY = touchY - y;
        scrollY += shiftY;
        // The upper clamp applies in every mode, but only the 4x4 branch clamps the lower end to
        // 0; other modes reset scrollY to 0 anyway.
        if (scrollY > 247) {
            scrollY = 247;
        }
        // if apply scroll
        if (App.get(Career.class).getSelectedMode() == Career.CAREER_MODE.MODE_4x4) {
            if (scrollY <= 0) {
                scrollY = 0;
                upArrow.setVisible(false);
            } else {
                upArrow.setVisible(true);
            }
            if (scrollY >= 247) {
                downArrow.setVisible(false);
            } else {
                downArrow.setVisible(true);
            }
        } else {
            scrollY = 0;
        }
        // Stored after use so the next call measures its shift from this position.
        touchY = y;
        // Each group is placed from its base Y rather than its current Y, so scroll offsets never
        // accumulate.
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).setY(groupsY.get(i) - scrollY);
        }
        Log.d("scroll", "touchY =" + touchY + " shift=" + shiftY + " scrollY=" + scrollY);

    }

    @Override
    public void touchUp(EngineInterface engine, float x, float y) {
        mNextButton.touchUp(engine, x, y);
        waitTouchDown = true;
        // if was scrolling then do not touchUp
        if (Math.abs(touchPosY - y) > 30 && App.get(Career.class).getSelectedMode() == Career.CAREER_MODE.MODE_4x4) {
            return;
        }
        for (int i = 0; i < careerElements; i++) {
            if (engine.getSprite("listitem" + i).touchedIn(x, y, 20)) {
                selectedItem = i;
                App.get(Career.class).storeSelectedCareer(selectedItem);
                selectRacer(engine);
                return;
            }
        }
        if (!bossLocked)
            if (engine.isButtonPressed("BOSS", x, y)) {
                selectedItem = careerElements;
                App.get(Career.class).storeSelectedCareer(selectedItem);
                selectBoss(engine);
                return;
            }

    }

    @Override
    public void init(EngineInterface engine, ViewListener listener) throws Exception {
        mListener = listener;
        MainMenu.instance.setAdVisible(false, true);
        // Restores the stored selection; after the rows are built it is checked against
        // bossLocked.
        selectedItem = App.get(Career.class).getStoredSelectedCareer();
        careerElements = App.get(Career.class).getCareerStageRacesCount();
        electrotomeFont = listener.getMainFont();

        engine.addTexture("menu_bg", "graphics/career/career_bg.jpg", Config.RGB_565);
        ISprite sprite = engine.addSprite("menu_bg", "menu_bg", 0, 0);
        sprite.setLayer(2);

        // The boss image path depends on mode and level: level 3 loads boss4x4_3.png in 4x4 mode
        // and boss3.png otherwise.
        engine.addTexture("boss", "graphics/career/boss"
                + (App.get(Career.class).getSelectedMode() == Career.CAREER_MODE.MODE_4x4 ? "4x4_" : "") + App.get(Career.class).selectedLevel + ".png", Config.ARGB_8888);
        sprite = engine.addSprite("boss", "boss", 560, 48 + 11);
        sprite.setLayer(3);

        engine.addTexture("listitem", "graphics/career/button_inactive.png");
        engine.addTexture("red_highlight", "graphics/career/red_highlight.png");
        engine.addTexture("line", "graphics/garage/line.png");
        sprite = engine.addSprite("line", "line", 0, 390);
        sprite.setLayer(12);

        engine.addTexture("bar_highlight", "graphics/career/bar_highlight.png");
        engine.addTexture("bar", "graphics/career/bar.png");
        sprite = engine.addSprite("bar", "bar", 35, 320 + 10);
        sprite.setLayer(10);
        engine.addTexture("mark", "graphics/career/tick.png");
        engine.addTexture("hint", "graphics/menu/hint.png", Config.ARGB_8888);

        sprite = engine.addSprite("bar", "bar", 0, 320);
        sprite.setLayer(10);
        sprite = engine.addSprite("bar_highlight", "bar_highlight", 0, 320);
        sprite.setLayer(10);
        // 4x4 rows start near the top of the screen so more of them fit in the scrolling area.
        if (App.get(Career.class).getSelectedMode() == Career.CAREER_MODE.MODE_4x4) {
            startY = 20;
        } else {
            startY = 129;
        }
        if (App.get(Career.class).getSelectedMode() == Career.CAREER_MODE.MODE_4x4) {
            engine.addTexture("scroll_arrows", "graphics/career/scroll_arrows.png");
            upArrow = engine.addSprite("up_arrow", "scroll_arrows", 80, startY - 25);
            upArrow.setTiles(1, 2);
            upArrow.setTileIndex(0);
            upArrow.setLayer(15);
            upArrow.setVisible(false);
            downArrow = engine.addSprite("down_arrow", "scroll_arrows", 80, 390 - 20);
            downArrow.setTiles(1, 2);
            downArrow.setTileIndex(1);
            downArrow.setLayer(15);
        }

        // boss race title
        Text text = new Text(RacingSurfaceView.getString(R.string.TXT_BOSS_RACE), 440, 338);
        text.setOwnPaint(30, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
        engine.addText(text);
        bossText = text;
        // Touch area for the boss entry, checked by name in touchUp.
        engine.addButton("BOSS", 440, 338, 150, 100);

        // Builds one Group per race; each text and sprite is registered with both the engine and
        // the group, so scrolling moves the whole row together.
        for (int i = 0; i < careerElements; i++) {
            // race name
            String raceName = RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.tt_confirm_download_have_app_name);
            CarreerRaceData carData = App.get(Career.class).getRaceData(App.get(Career.class).selectedLevel, i);
            switch (carData.distance) {
                case 800:
                    raceName = RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.tt_app_name);
                    break;
                case 1600:
                    raceName = RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.tt_full_screen_skip_tx);
                    break;
            }
            // race data
            int cash = carData.cashReward;
            int respect = carData.respectReward;
            // A passed stage shows the repeat reward instead: 300 × (level + 2) cash and no
            // respect, so level 1 shows $900.
            if (App.get(Career.class).getPassedStages()[App.get(Career.class).selectedLevel][i]) {
                cash = 300 * (App.get(Career.class).selectedLevel + 2);
                respect = 0;
            }
            // Group base Y steps by 67 per row (35, 102, 169, …) and is recorded in groupsY so
            // touchDown can reapply it minus scrollY.
            int groupY = 35 + i * 67;
            Group group = new Group();
            group.setY(groupY);
            groups.add(group);
            groupsY.add(groupY);
            // text
            text = new Text(raceName, 58, startY);
            text.setOwnPaint(22, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
            engine.addText(text);
            group.addActor(text);

            text = new Text("$" + cash, 367, startY);
            text.setOwnPaint(22, Color.WHITE, Paint.Align.RIGHT, electrotomeFont);
            engine.addText(text);
            group.addActor(text);
            // The label sits to the left of the right-aligned amount: its right edge is the
            // amount's x, minus the amount's width, minus 5.
            Text addCash = new Text(RacingSurfaceView.getString(R.string.TXT_ADD_CASH), 367 - (int) text.getTextWidth() - 5, startY);
            addCash.setOwnPaint(22, 0xFFEEDAAB, Paint.Align.RIGHT, electrotomeFont);
            engine.addText(addCash);
            group.addActor(addCash);

            text = new Text(" " + respect, 367, startY + lineY);
            // Respect uses the highlight colour only when it is non-zero, so a repeat reward of 0
            // looks muted.
            text.setOwnPaint(22, respect > 0 ? 0xFF8ADDFF : 0xFFEEDAAB, Paint.Align.RIGHT, electrotomeFont);
            engine.addText(text);
            group.addActor(text);
            Text addRespect = new Text(RacingSurfaceView.getString(R.string.TXT_ADD_RESPECT), 367 - (int) text.getTextWidth() - 5, startY + lineY);
            addRespect.setOwnPaint(22, 0xFFEEDAAB, Paint.Align.RIGHT, electrotomeFont);
            engine.addText(addRespect);
            group.addActor(addRespect);

            Car playerCar = App.get(CarModelData.class).getCar(null, carData.settings.getCarType());
            text = new Text(playerCar.getShortDescription(), 58, startY + lineY);
            text.setOwnPaint(20, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
            engine.addText(text);
            group.addActor(text);
            // sprites
            group.addActor(engine.addSprite("listitem" + i, "listitem", 0, startY - lineY));

            // Each row's highlight is named selected plus its index, so selectRacer and selectBoss
            // can toggle it by number.
            sprite = engine.addSprite("selected" + i, "red_highlight", 42, startY - lineY + 1);
            sprite.setLayer(14);
            group.addActor(sprite);

            boolean isPassed = App.get(Career.class).getPassedStages()[App.get(Career.class).selectedLevel][i];
            if (isPassed) {
                sprite = engine.addSprite("mark" + i, "mark", 0, startY - lineY - 10);
                sprite.setLayer(10);
                group.addActor(sprite);
            } else {
                // boss stays locked until every stage is passed
                bossLocked = true;
            }
            if (App.get(Career.class).getSelectedMode() == Career.CAREER_MODE.MODE_4x4) {
                // In 4x4 mode each group is clipped to a fixed band, so rows scrolled outside that
                // band are cut off.
                group.setClip(0, 33, 800, 355);
            }
        }
        // boss locked check
        if (bossLocked) {
            engine.addTexture("lock", "graphics/career/lock.png");
            sprite = engine.addSprite("lock", "lock", 400, 335);
            sprite.setLayer(14);
        } else {
            // The boss's passed flag lives in the same array at index careerElements, right after
            // the races.
            if (App.get(Career.class).getPassedStages()[App.get(Career.class).selectedLevel][careerElements]) {
                sprite = engine.addSprite("markBoss", "mark", 390, 335);
                sprite.setLayer(14);
            }
        }
        // Boss prize
        int cash, respect = 0;
        CarreerRaceData carData = App.get(Career.class).getRaceData(App.get(Career.class).selectedLevel, careerElements);
        cash = carData.cashReward;
        respect = carData.respectReward;
        // check passed boss
        if (App.get(Career.class).getPassedStages()[App.get(Career.class).selectedLevel][careerElements]) {
            // A repeat boss win pays double the race rate, 600 × (level + 2), which matches the
            // doubled 300 rate in the click handler.
            cash = 600 * (App.get(Career.class).selectedLevel + 2);
            respect = 0;
        }
        // boss prize text
        text = new Text("$" + cash, 568, 347 + 13);
        // Amounts of 100000 and above use a smaller font so the wider number fits.
        text.setOwnPaint(cash < 100000 ? 22 : 20, Color.WHITE, Paint.Align.RIGHT, electrotomeFont);
        engine.addText(text);
        Text addCash = new Text(RacingSurfaceView.getString(R.string.TXT_ADD_CASH), 568 - (int) text.getTextWidth() - 5, 347 + 13);
        addCash.setOwnPaint(22, 0xFFEEDAAB, Paint.Align.RIGHT, electrotomeFont);
        engine.addText(addCash);

        text = new Text(respect + "", 568 - 5, 347 + 38);
        text.setOwnPaint(22, 0xFF8ADDFF, Paint.Align.RIGHT, electrotomeFont);
        engine.addText(text);
        Text addRespect = new Text(RacingSurfaceView.getString(R.string.TXT_ADD_RESPECT), 568 - (int) text.getTextWidth() - 5 - 5, 347 + 38);
        addRespect.setOwnPaint(22, 0xFFEEDAAB, Paint.Align.RIGHT, electrotomeFont);
        engine.addText(addRespect);

        // A stored boss selection is not kept while the boss is locked; the first race is selected
        // instead.
        if ((selectedItem == careerElements) && bossLocked) {
            selectedItem = 0;
        }

        if (selectedItem == careerElements) {
            selectBoss(engine);
        } else {
            selectRacer(engine);
        }

        // Boss passed at a level below 9 gives the level-complete tip, with level + 2 as both
        // arguments; boss passed at level 9 gives the career-complete tip; otherwise the
        // race-count tip is shown.
        String text1 = String.format(mCareerTip, careerElements);
        String text2 = App.get(Career.class).getPassedStages()[App.get(Career.class).selectedLevel][careerElements] && App.get(Career.class).selectedLevel < 9 ?
                String.format(mCareerLevelCompleteTip, App.get(Career.class).selectedLevel + 2, App.get(Career.class).selectedLevel + 2) : text1;
        String text3 = App.get(Career.class).getPassedStages()[App.get(Career.class).selectedLevel][careerElements] && App.get(Career.class).selectedLevel == 9 ? mCareerCompleteTip : text2;
        ArrayList<String> list = ((Engine) engine).splitString(text3, addRespect.getOwnPaintWhite(), 580, 0, ' ');
        int textY = 437;
        sprite = engine.addSprite("hint", "hint", 20, 412);
        sprite.setLayer(13);
        for (String tl : list) {
            text = new Text(tl, 60, textY);
            text.setOwnPaint(22, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
            engine.addText(text);
            textY += 25;
        }

        // The handler reads selectedItem when clicked, so the last tap, or the restored selection,
        // decides which race starts.
        mNextButton = new Button(RacingSurfaceView.getString(R.string.TXT_RACE) + "!", new  OnClickListener() {
            @Override
            public void click() {
                CarreerRaceData carData = App.get(Career.class).getRaceData(App.get(Career.class).selectedLevel, selectedItem);
                // reset the racing api before setting up the race
                RaceView raceView = new RaceView();
                RacingApi api = App.get(RacingApi.class);
                api.reset();
                // stage not passed yet: full reward, otherwise reduced repeat reward
                if (!App.get(Career.class).getPassedStages()[App.get(Career.class).selectedLevel][selectedItem]) {
                    raceView.raceWinBonus = carData.cashReward;
                    raceView.raceWinRespectBonus = carData.respectReward;
                } else {
                    // For example, at level 2 a repeat race pays 1200 and a repeat boss win pays
                    // 2400.
                    raceView.raceWinBonus = 300 * (App.get(Career.class).selectedLevel + 2);
                    if (selectedItem == careerElements) {
                        raceView.raceWinBonus *= 2;
                    }
                    raceView.raceWinRespectBonus = 0;
                }

                // overall distance
                api.setDistance(carData.distance);
                api.setCareerRace(true);
                raceView.careerRaceLevel = App.get(Career.class).selectedLevel;
                raceView.careerRaceStage = selectedItem;
                // enemy car's settings
                Log.d("careerOpponent", "===========================");
                Log.d("careerOpponent", "final drive=" + carData.settings.getFinalDrive());
                for (Point point : carData.settings.upgrades)
                    Log.d("careerOpponent", "point x=" + point.x + " y=" + point.y);
                api.setOpponentCar(carData.settings);
                // The player's car comes from the listener, while the opponent's settings come
                // from the race data.
                api.setHeroCar(mListener.getSelectedCar());
                MainMenu.instance.setAdVisible(false, true);
                // The view switches only after RacingApi and the RaceView are fully set up.
                mListener.setNewView(raceView, false);
            }
        });
        mNextButton.setXY(690, 417);
    }

    /**
     * Shows the highlighted bar and hides every row highlight; sprites are looked up by name, so
     * init must have created them.
     */
    public void selectBoss(EngineInterface engine) {
        SSprite.showSprite("bar_highlight");
        SSprite.hideSprite("bar");

        for (int i = 0; i < careerElements; i++) {
            SSprite.hideSprite("selected" + i);
        }
    }

    /**
     * Swaps back to the plain bar, hides all row highlights, then shows only selectedItem's
     * highlight, so selectedItem must be a race index when this is called.
     */
    public void selectRacer(EngineInterface engine) {
        SSprite.hideSprite("bar_highlight");
        SSprite.showSprite("bar");

        for (int i = 0; i < careerElements; i++) {
            SSprite.hideSprite("selected" + i);
        }
        SSprite.showSprite("selected" + selectedItem);
    }

    @Override
    public void keyDown(EngineInterface engine, int key) {
    }

    @Override
    public void keyUp(EngineInterface engine, int key) {
    }

    @Override
    public boolean handleBack(EngineInterface engine) {
        mListener.setNewView(new CareerLevelPickView(), false);
        return true;
    }

    @Override
    public void unloadView(EngineInterface engine) {
    }

}

/*
 * Runs the car tuning screen. Rows hold the nitro duration, the final drive and up to seven gear
 * ratios. The player changes them by dragging or tapping sliders, with the D-pad, or through an
 * edit dialog that feeds setSetting, and every change passes through validateSettings. init copies
 * the player's car setting into the static carSetting and into settingValues, fills six preset
 * slots and creates the sprites that process positions again after clearing texts and buttons each
 * frame. setCarSettings writes the rows back into carSetting before a test race, a preset save or
 * leaving through handleBack, and a second mode shows the preset grid by swapping which button
 * list is faded in.
 */
package com.telrilin.engine.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.KeyEvent;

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
import com.telrilin.DragRacing.api.ToastHelper;
import com.telrilin.DragRacing.api.model.Resource;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.DragRacing.menus.dialog.Dialogs;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.CarSetting;
import com.telrilin.engine.game.DragRacingConstants;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.game.Upgrade;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.ButtonMain;
import com.telrilin.engine.view.component.CashBox;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.engine.view.race.RaceView;
import com.telrilin.utils.FlurryEventManager;
import com.telrilin.utils.PlatformConfigurator;

import java.util.ArrayList;

/**
 * Holds the state of one tuning screen; carSetting is static, so the edited setting outlives this
 * object until a handleBack choice clears it or init meets a different car index.
 */
public class TuningView extends GeneralView {

    Typeface electrotomeFont;

    /**
     * Display names of the six preset slots, indexed like presets and the frame sprites; slot 0
     * holds the base car values and Save refuses it.
     */
    private static final String[] slotNames = {
            RacingSurfaceView.getString(R.string.TXT_TUNING_SLOT_NAME_1),
            RacingSurfaceView.getString(R.string.TXT_TUNING_SLOT_NAME_2),
            RacingSurfaceView.getString(R.string.TXT_TUNING_SLOT_NAME_3),
            RacingSurfaceView.getString(R.string.TXT_TUNING_SLOT_NAME_4),
            RacingSurfaceView.getString(R.string.TXT_TUNING_SLOT_NAME_5),
            RacingSurfaceView.getString(R.string.TXT_TUNING_SLOT_NAME_6)};

    /**
     * Vertical list offset in pixels, kept between -yScrollMax and 0; negative values move the
     * rows up.
     */
    float yScroll = 0;
    int yScrollMax = 0;
    /**
     * Car built for the edited car index with its upgrades; its gear count and hasNitro decide
     * which rows are active.
     */
    private Car selectedCar;

    ViewListener mListener;
    /**
     * Preset slots, sized MAX_PRESET_NUM in init; a null entry is an empty slot, drawn grey and
     * refused by Load.
     */
    private CarSetting[] presets;
    /**
     * Setting under edit, shared between view instances because it is static; each garage-bound
     * choice in handleBack sets it to null so the next init starts from the player's car again.
     */
    private static PlayerCarSetting carSetting;
    private CashBox mCashPanel;

    float lastY = 0;
    float lastX = 0;
    int textX = 80;
    int textY = 220;
    int textWidth = 405;
    /**
     * Index of the highlighted preset frame; it starts at 0, the base slot, which Save refuses.
     */
    int selectedPresetIdx;

    /**
     * True between gestures: touchUp sets it, and the first touchDown of a gesture records the
     * start point and clears it.
     */
    boolean firstTouch = true;
    /**
     * Set once a drag passes the start threshold; the two flags exclude each other, so for the
     * rest of the gesture a drag either scrolls the list or moves a slider.
     */
    boolean scrollingY = false;
    boolean scrollingX = false;
    private boolean showPresetScreen;
    private boolean showAutotuneScreen;
    /**
     * Pixels a drag must travel before scrolling starts; touchDown sets it to 10 on a new gesture
     * and to 0 once scrolling, so later moves apply in full.
     */
    float scrollStartThreshold = 20;

    //COMMON TEXT
    private String description = RacingSurfaceView.getString(R.string.TXT_TUNING_INFO_1A);
    private String descriptionAutotune = RacingSurfaceView.getString(R.string.TXT_TUNING_INFO_1) + RacingSurfaceView.getString(R.string.TXT_TUNING_INFO_2);

    //PRESETS BUTTONS
    private ArrayList<String> presetButtons = new ArrayList<String>();
    /**
     * Number of preset slots, used for the frame sprites, the grid and the presets array; it must
     * not exceed the length of slotNames.
     */
    private static int MAX_PRESET_NUM = 6;

    /**
     * Row labels: row 0 is the nitro time in seconds, row 1 the final drive and rows 2 onward the
     * gear ratios in order, matching how setCarSettings reads settingValues.
     */
    public String[] settingNames = new String[]{
            RacingSurfaceView.getString(R.string.TXT_SETTING_NAME_1),
            RacingSurfaceView.getString(R.string.TXT_SETTING_NAME_2),
            RacingSurfaceView.getString(R.string.TXT_SETTING_NAME_3),
            RacingSurfaceView.getString(R.string.TXT_SETTING_NAME_4),
            RacingSurfaceView.getString(R.string.TXT_SETTING_NAME_5),
            RacingSurfaceView.getString(R.string.TXT_SETTING_NAME_6),
            RacingSurfaceView.getString(R.string.TXT_SETTING_NAME_7),
            RacingSurfaceView.getString(R.string.TXT_SETTING_NAME_8),
            RacingSurfaceView.getString(R.string.TXT_SETTING_NAME_9)};

    /**
     * Values shown per row, overwritten in init from the car or its setting; a car with fewer
     * gears leaves these defaults in its unused rows.
     */
    public float[] settingValues =
            new float[]{3.0f, 0,
                    0, 0, 0, 0, 0.4f, 0.4f, 0.4f};

    /**
     * Row whose edit icon was pressed; touchUp opens the value dialog only when the release lands
     * on this same row, and setSetting writes to it.
     */
    public int mTuningIdx;
    /**
     * Row drawn with the slider_hl texture and changed by the D-pad; init moves it to row 1 when
     * the car has no nitro.
     */
    private int mSelectedSlider = 0;
    /**
     * Bottom buttons of tuning mode; mPresetButtons holds the preset-mode buttons at the same
     * three x positions, so only one list is faded in at a time.
     */
    private ArrayList<Button> mTuningButtons = new ArrayList<>();
    private ArrayList<Button> mPresetButtons = new ArrayList<>();

    /**
     * Rebuilds each frame: texts and buttons are cleared and every slider sprite is hidden, then
     * either the preset grid or the rows are drawn, so rows scrolled out of range stay hidden.
     */
    @Override
    public void process(EngineInterface ei, long elapsedTime) {
        ei.clearTexts();
        ei.clearButtons();

        if (settingNames != null) {
            for (int i = 0; i < settingNames.length; i++) {
                hideSlider(ei, i);
            }
        }

        // In preset mode the title reads presets and drawPresetScreen adds the slot texts and hit
        // areas; otherwise the shortened car name heads the slider list.
        if (showPresetScreen) {
            Text t = new Text(RacingSurfaceView.getString(R.string.TXT_TUNING_PRESETS), 50, 115);
            t.setOwnPaint(36, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
            ei.addText(t);
            drawPresetScreen(ei);
        } else {
            Text t = new Text(getCarName(selectedCar.getDescription()), 50, 115);
            t.setOwnPaint(36, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
            ei.addText(t);
            drawTexts(ei);
        }

        drawSidebar(ei);

        for (ButtonMain btn : mTuningButtons) {
            btn.process(ei, elapsedTime);

        }
        for (ButtonMain btn : mPresetButtons) {
            btn.process(ei, elapsedTime);
        }
        for (ButtonMain btn : mTuningButtons) {
            btn.resetText(ei);
        }
        for (ButtonMain btn : mPresetButtons) {
            btn.resetText(ei);
        }
        mCashPanel.process(ei, elapsedTime);
        mCashPanel.resetText(ei);
        // The cash panel reads cash and respect points from the listener on every frame, so a
        // purchase shows on the next frame.
        mCashPanel.setPlayerMoney(mListener.getPlayerCash(), mListener.getPlayerRespectPoints());
    }

    /**
     * Shortens a car description for the title. Some brand words are replaced or dropped, then
     * words are appended while the running length, which counts one space per word, stays under
     * 30, and the word that reaches 30 is cut and followed by "...". For "Alpha Beta Gamma Delta
     * Omicron" the lengths run 5, 10, 16, 22, then 30, so "Omicron" is cut to 30 - 22 - 1 = 7
     * characters and "..." is added.
     */
    private String getCarName(String carName) {

        String[] carDescription;

        // A null description makes replace throw, which returns the unknown-car text instead.
        try {
            carName = carName.replace("Mercedes-Benz", "MB").replace("Aston Martin", "AM").replace("Alfa Romeo", "Alfa").replace("Mitsubishi", "");
            carName = carName.replace("Ferrary", "");
            carDescription = carName.split(" ");
        } catch (Exception e) {
            e.printStackTrace();
            return RacingSurfaceView.getString(R.string.TXT_UNKNOWN);
        }

        int length = carDescription[0].length();

        String cName = carDescription[0];

        for (int i = 1; i < carDescription.length; i++) {
            length = length + carDescription[i].length() + 1;
            if (length >= 30) {
                cName = cName + " " + carDescription[i].substring(0, 30 - cName.length() - 1) + "...";
                break;
            } else {
                cName = cName + " " + carDescription[i];
            }
        }
        return cName;
    }

    /**
     * Handles the press and every later move of a gesture until touchUp; the first call only
     * records the start point unless it lands on an edit icon.
     */
    @Override
    public void touchDown(EngineInterface ei, float x, float y) {
        if (firstTouch) {
            scrollingY = false;
            scrollingX = false;
        }
        // Edit icons are tested only while no drag is under way; a hit stores the row and returns,
        // so the press cannot start a scroll.
        if (!scrollingX && !scrollingY) {

            for (int i = 0; i < settingNames.length; i++) {
                // Only active rows count: a car with five gears uses rows 0 to 6, and rows 7 and 8
                // are skipped here and greyed in drawTexts.
                if (i >= selectedCar.getTransmissionNumbers().length + 2)
                    break;

                if (y < 401 && ei.isTouched("tuning_edit" + i, x, y, 20)) {
                    mTuningIdx = i;
                    mTouchedEdit = true;
                    return;
                }
            }
        }
        if (firstTouch) {
            lastY = y;
            lastX = x;
            firstTouch = false;
            scrollingY = false;
            scrollingX = false;
            scrollStartThreshold = 10;

        } else {

            // Vertical scrolling starts only inside the list area (x below 500, y between 143 and
            // 401) but continues wherever the finger moves once started, and never while a slider
            // drag runs.
            if (!scrollingX && ((y < 401 && x < 500 && y > 143) || scrollingY)) {

                if (Math.abs(y - lastY) > scrollStartThreshold) {
                    // On the move that starts the scroll, lastY is reset first, so the threshold
                    // distance is not added as a jump and the list moves from the next move on.
                    if (scrollStartThreshold > 0)
                        lastY = y;
                    scrollStartThreshold = 0;
                    scrollingY = true;
                    yScroll += y - lastY;
                    lastY = y;
                    SSprite.showSprite("arrow");

                    // Clamped to [-yScrollMax, 0]; the arrow is hidden at the bottom of the list
                    // and shown again on any other scroll.
                    if (yScroll < -yScrollMax) {
                        yScroll = -yScrollMax;
                        SSprite.hideSprite("arrow");
                    } else if (yScroll > 0) {
                        yScroll = 0;
                    }
                }
            }

            // A horizontal drag on an active row's slider sets that row from the finger position;
            // the nitro row is skipped for cars without nitro.
            if (!scrollingY) {
                if (Math.abs(x - lastX) > scrollStartThreshold) {
                    if (scrollStartThreshold > 0)
                        lastX = x;

                    scrollStartThreshold = 0;
                    scrollingX = true;
                    for (int i = 0; i < settingNames.length; i++) {
                        if (i >= selectedCar.getTransmissionNumbers().length + 2)
                            break;
                        if ((!selectedCar.hasNitro() && i == 0) || !ei.isTouched("slider" + i, x, y, 20))
                            continue;
                        // The finger must lie between half a slider width right of the track start
                        // and half a width left of x 500, which keeps the mapped value on the
                        // track.
                        if (!(x >= scrollBarX + (sliderWidth / 2)) || !(x < 500 - (sliderWidth / 2)))
                            continue;
                        lastX = x;
                        // Inverse of showSlider, with the finger taken as the slider centre: value
                        // = 5 * (left edge - scrollBarX) / 360. With scrollBarX 55 and a 40-pixel
                        // slider, a finger at 255 gives 5 * (255 - 20 - 55) / 360 = 2.5.
                        settingValues[i] = 5 * (x - sliderWidth / 2 - scrollBarX) / 360;
                        mSelectedSlider = i;
                        // validateSettings may clamp this row or change neighbouring gears, so the
                        // drawn value can differ from the dragged one.
                        validateSettings(i);
                        break;
                    }
                }
            }
        }
        // Buttons and the cash panel receive every press, even one a slider or scroll already
        // handled.
        for (ButtonMain btn : mTuningButtons) {
            btn.touchDown(ei, x, y);
        }
        for (ButtonMain btn : mPresetButtons) {
            btn.touchDown(ei, x, y);
        }

        mCashPanel.touchDown(ei, x, y);
    }

    /**
     * Written by showSlider for each row it draws; touch handlers use the values of the last row
     * drawn, and both stay 0 until the first frame.
     */
    private float scrollBarX;
    private float sliderWidth;
    private int mTuneEstimate800;
    private int mTuneEstimate400;

    /**
     * Ends a gesture. A release can open the edit dialog, nudge a slider by a tap on its track, or
     * pick a preset slot before the buttons see it.
     */
    @Override
    public void touchUp(EngineInterface ei, float x, float y) {
        firstTouch = true;

        // A finished vertical scroll ends here, so lifting the finger cannot count as a tap on a
        // track or a slot.
        if (scrollingY)
            return;
        // mTouchedEdit pairs press and release: the dialog opens only when the release hits the
        // icon of the row that was pressed.
        if (!scrollingX && !scrollingY && mTouchedEdit) {
            for (int i = 0; i < settingNames.length; i++) {
                if (i >= selectedCar.getTransmissionNumbers().length + 2)
                    break;
                if (y < 401 && ei.isTouched("tuning_edit" + i, x, y, 20) && i == mTuningIdx) {
                    // The dialog is shown through the view handler's post, so it runs on that
                    // handler's thread rather than inside this touch callback.
                    mListener.getViewHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ((MainMenu) mListener.getContext()).showDialog(Dialogs.DIALOG_TUNING_VALUE);
                        }
                    });
                    mTouchedEdit = false;
                    return;
                }
            }
        }
        // Track taps count only in tuning mode.
        if (!showPresetScreen) {
            for (int i = 0; i < settingNames.length; i++) {
                if (i >= selectedCar.getTransmissionNumbers().length + 2)
                    break;
                if ((!selectedCar.hasNitro() && i == 0) || !ei.isTouched("scrollbar" + i, x, y, 20))
                    continue;
                // Taps up to one slider width beyond either end of the track still count.
                if (!(x >= scrollBarX - (sliderWidth)) || !(x < 500 + sliderWidth))
                    continue;
                mSelectedSlider = i;
                // delta is the value the tap position maps to, using the same formula as the drag
                // in touchDown.
                float delta = 5 * (x - sliderWidth / 2 - scrollBarX) / 360;
                // fine step when tapping near the slider, coarse step further away
                float dv = Math.abs(ei.getSprite("slider" + i).getX() + ei.getSprite("slider" + i).getSpriteWidth() / 2f - x) < 200 ? 0.001f : 0.01f;
                // The value moves one step toward the tap and never jumps to it: for example, 2.0
                // with a tap that maps to 3.0 gains 0.01 when the tap is 200 pixels or more from
                // the slider centre.
                settingValues[i] += delta > settingValues[i] ? dv : -dv;
                validateSettings(i);
                break;
            }
        }
        // In preset mode a tap on a slot only changes the selection; Save and Load then act on
        // selectedPresetIdx.
        if (showPresetScreen) {
            for (int i = 0; i < presetButtons.size(); i++) {
                if (ei.isButtonPressed(presetButtons.get(i), x, y)) {
                    // Moves the highlight texture from the old frame to the tapped one; the return
                    // keeps the tap from reaching the buttons.
                    if (selectedPresetIdx != i) {
                        ei.getSprite("frame" + selectedPresetIdx).setTexture(ei.getTexture("frame"));
                        selectedPresetIdx = i;
                        ei.getSprite("frame" + selectedPresetIdx).setTexture(ei.getTexture("frameHL"));
                    }
                    return;
                }
            }
        }
        for (ButtonMain btn : mTuningButtons) {
            btn.touchUp(ei, x, y);
        }
        for (ButtonMain btn : mPresetButtons) {
            btn.touchUp(ei, x, y);
        }
        mCashPanel.touchUp(ei, x, y);
    }

    /**
     * Takes a value from the edit dialog for row mTuningIdx and reports whether it was accepted.
     * The last clause has no row check, so any value from 0.4 to 5 is accepted for every row, and
     * validateSettings then clamps rows 0 and 1 to their narrower ranges; 1.2 for row 0 is stored
     * as 2.
     */
    public boolean setSetting(float value) {
        boolean result = false;
        if ((mTuningIdx == 0 && value >= 2 && value <= 5) || (mTuningIdx == 1 && value >= 1 && value <= 5) || (value >= 0.4f && value <= 5)) {
            result = true;
            settingValues[mTuningIdx] = value;

            validateSettings(mTuningIdx);
        }
        return result;
    }

    /**
     * Validates the tuning settings, clamping them to their allowed ranges
     * and keeping the gear ratios in non-increasing order.
     */
    private void validateSettings(int idx) {
        if (settingValues[0] < 2) { //The nitro duration cannot be less than 2 seconds
            settingValues[0] = 2;
        }
        if (settingValues[0] > 5) { //...and more then 5 seconds
            settingValues[0] = 5;
        }
        if (settingValues[1] < 1) { //Final drive cannot be less then 1
            settingValues[1] = 1;
        }
        if (settingValues[1] > 5) { //...and more then 5
            settingValues[1] = 5;
        }

        // Set once a gear has been raised to match the one after it; from then on each remaining
        // loop step reruns the whole validation with the same idx, so the order is checked again
        // after the change.
        boolean recalculate = false;

        // Gear rows share the 0.4 to 5 range, whether or not the car uses that many gears.
        for (int i = 2; i < settingValues.length; i++) {

            float old = settingValues[i];

            if (settingValues[i] < 0.4f) { //The transmission number cannot be less then 0.4
                settingValues[i] = 0.4f;
            }
            if (settingValues[i] > 5) { //...and more then 5
                settingValues[i] = 5;
            }


            // Raise rule: a gear lower than the next one is raised to match it. With 3.0, 2.0, 1.5
            // in rows 2 to 4 and row 3 set to 3.5, row 2 becomes 3.5.
            if (i >= 3 && settingValues[i - 1] < settingValues[i]) {
                settingValues[i - 1] = settingValues[i];
                recalculate = true;
            }

            // Lower rule, from the edited row onward: the next gear is cut to at most this one.
            // With row 3 lowered to 1.0 and row 4 at 1.5, row 4 becomes 1.0; for idx 0 or 1 the
            // rule covers every gear row.
            if (i < settingValues.length - 1 && i >= idx && settingValues[i + 1] > settingValues[i]) {
                settingValues[i + 1] = settingValues[i];
            }


            if (recalculate) {
                validateSettings(idx);
            }

        }

    }

    /**
     * Apply view settings to car object
     */
    private void setCarSettings() {
        // Seconds from row 0 become milliseconds, so 2.5 is stored as 2500.
        carSetting.setNitroTime(Math.round(settingValues[0] * 1000));
        carSetting.setFinalDrive(settingValues[1]);
        // Only as many gear rows as the car has are copied, starting at row 2.
        float[] transmissions = new float[selectedCar.getTransmissionNumbers().length];
        for (int i = 2; i < selectedCar.getTransmissionNumbers().length + 2; i++) {
            transmissions[i - 2] = settingValues[i];
        }
        carSetting.setTransmission(transmissions);
    }


    /**
     * Must run before process and the touch handlers: it picks the setting, builds selectedCar,
     * fills presets and settingValues, and creates every sprite and button that the other methods
     * look up by name.
     */
    @Override
    public void init(EngineInterface ei, final ViewListener listener) throws Exception {

        this.mListener = listener;
        MainMenu.instance.setAdVisible(true, true);
        electrotomeFont = listener.getMainFont();

        // A clone of the player's selected setting replaces the static carSetting only when that
        // is null or belongs to another car index, so a setting already written by setCarSettings
        // for the same car is kept.
        PlayerCarSetting pcs = listener.getSelectedCar().cloneMe();

        if (carSetting == null) {
            carSetting = pcs;
        } else if (!(pcs.getIdx() == carSetting.getIdx())) {
            carSetting = pcs;
        }
        System.out.println("cs idx " + carSetting.getIdx());
        // selectedCar is built from the setting's car index and carries the setting's upgrade
        // levels.
        selectedCar = listener.getPlayerCar(carSetting.getIdx());
        selectedCar.setUpgrades(carSetting.getUpgradeLevels());
        System.out.println("sc " + selectedCar.getDescription());

        //looking for saved cars presets
        presets = new CarSetting[MAX_PRESET_NUM];

        // Slot 0 receives the base car's stock nitro time, final drive and ratios when getBaseCar
        // returns a car; otherwise it stays empty.
        Car car = carSetting.getBaseCar(listener);
        if (car != null) {
            presets[0] = carSetting.cloneMe();
            presets[0].setNitroTime(car.getNitroDuration());
            presets[0].setFinalDrive(car.getFinalDrive());
            presets[0].setTransmissionCopy(car.getTransmissionNumbers());
        }

        // Saved presets for this car index go into their own slots; one saved with slot 0 would
        // replace the stock entry.
        for (CarSetting aPreset : App.get(CarTuningPresetsLoader.class).getPresets()) {
            if (aPreset.getIdx() == carSetting.getIdx()) {
                presets[aPreset.getSlotIdx()] = aPreset;
            }
        }

        // With no saved transmission the rows come from the car model, otherwise from the setting;
        // nitro in milliseconds becomes seconds, so 3000 shows as 3.0.
        if (carSetting.getTransmission() == null) {
            settingValues[0] = selectedCar.getNitroDuration() / 1000f;
            settingValues[1] = selectedCar.getFinalDrive();

            for (int i = 2; i < selectedCar.getTransmissionNumbers().length + 2; i++) {
                settingValues[i] = selectedCar.getTransmissionNumbers()[i - 2];
            }
        } else {
            settingValues[0] = carSetting.getNitroTime() / 1000f;
            settingValues[1] = carSetting.getFinalDrive();
            for (int i = 2; i < carSetting.getTransmission().length + 2; i++) {
                settingValues[i] = carSetting.getTransmission()[i - 2];
            }
        }
        // A car without nitro starts with row 1 selected, since the greyed nitro row cannot be
        // changed.
        if (mSelectedSlider == 0 && !selectedCar.hasNitro()) {
            mSelectedSlider = 1;
        }

        ei.setLoadingImage("graphics/loading.jpg");

        ei.setBackgroundColor(Color.GRAY);

        ei.addTexture("menu_bg", "graphics/menu_bg.jpg", Config.RGB_565);
        ei.addSprite("menu_bg", "menu_bg", 0, 0).setLayer(2);
        ei.addTexture("divider", "graphics/divider.png", Config.RGB_565);
        ISprite div = ei.addSprite("divider", "divider", 510, 126);
        div.setLayer(10);


        ei.addTexture("arrow", "graphics/menu/arrow.png");
        ISprite arrow = ei.addSprite("arrow", "arrow", 275, 385);
        arrow.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
        ei.getSprite("arrow").setTiles(2, 1);
        ei.getSprite("arrow").setLayer(14);

        ei.addTexture("slider", "graphics/menu/distance_switch_on.png");
        ei.addTexture("slider_hl", "graphics/menu/distance_switch_sel.png");
        ei.addTexture("scrollbar", "graphics/menu/scrollbar.png");
        ei.addTexture("tuning_edit", "graphics/menu/tuning_edit.png");
        //TUNING PRESETS
        ei.addTexture("frame", "graphics/garage/frame.png", Config.ARGB_8888);
        ei.addTexture("frameHL", "graphics/garage/frame_hl.png", Config.ARGB_8888);


        // Each of the nine rows gets its own slider, track and edit sprite, all clipped to the
        // list area; process positions them on every frame.
        for (int i = 0; i < settingNames.length; i++) {
            ISprite slider = ei.addSprite("slider" + i, "slider", x - 15, 0, 13);
            slider.setScaleIndex(0.7f);
            slider.setClip(40, 126, 800, 281);

            ISprite scrollbar = ei.addSprite("scrollbar" + i, "scrollbar", x - 15, 0, 9);
            scrollbar.setClip(40, 126, 800, 281);

            ISprite tuning_edit = ei.addSprite("tuning_edit" + i, "tuning_edit", x - 15, 0, 13);
            tuning_edit.setScaleIndex(0.85f);
            tuning_edit.setClip(40, 126, 800, 281);

        }

        // Four rows fit at once, so nine rows give (9 - 4) * 63 = 315 pixels of scroll.
        yScrollMax = (settingNames.length - 4) * 63;

        // The frames must exist before the first process call and before hidePresetScreen looks
        // them up.
        initPresetScreen(ei);

        mCashPanel = new CashBox(ei, listener, 735, 735, 15, 15);
        mCashPanel.show();
        initButtons(ei);
    }

    /**
     * Creates both button rows; the preset row starts hidden, so the screen opens in tuning mode.
     */
    private void initButtons(EngineInterface ei) {

        // Enters preset mode by setting the flag and cross-fading the two rows, as DPAD_CENTER
        // does in keyUp.
        Button btnPresets = new Button(RacingSurfaceView.getString(R.string.TXT_PRESETS), new OnClickListener() {
            @Override
            public void click() {
                showPresetScreen = true;
                for (ButtonMain btn : mTuningButtons) {
                    btn.fadeOut();
                }
                for (ButtonMain btn : mPresetButtons) {
                    btn.fadeIn();
                }
            }
        });
        btnPresets.setXY(300, BUTTON_ROW_Y);
        mTuningButtons.add(btnPresets);
        // Starts a 400 distance test race with the current rows. They are first written into
        // carSetting, then the shared RacingApi is reset and given this car and an opponent of the
        // same type and upgrade levels, and the race pays no win bonus.
        Button btnTest14 = new Button(RacingSurfaceView.getString(R.string.TXT_TEST) + " 1/4",
                new OnClickListener() {
                    @Override
                    public void click() {
                        setCarSettings();
                        RacingApi api = App.get(RacingApi.class);
                        api.reset();
                        RaceView rv = new RaceView();
                        rv.raceWinBonus = 0;
                        rv.raceWinRespectBonus = 0;

                        api.setDistance(DragRacingConstants.DISTANCE_400);
                        api.setTuningDrive(true);
                        api.setHeroCar(carSetting);
                        api.setOpponentCar(new CarSetting(selectedCar.getType(), carSetting.getUpgradeLevels()));

                        mListener.setNewView(rv, false);
                        MainMenu.instance.setAdVisible(false, true);
                    }
                });
        btnTest14.setXY(495, BUTTON_ROW_Y);
        mTuningButtons.add(btnTest14);

        // Same as the quarter test, with the 800 distance.
        Button btnTest12 = new Button(RacingSurfaceView.getString(R.string.TXT_TEST) + " 1/2",
                new OnClickListener() {
                    @Override
                    public void click() {
                        setCarSettings();
                        RacingApi api = App.get(RacingApi.class);
                        api.reset();
                        RaceView rv = new RaceView();
                        rv.raceWinBonus = 0;
                        rv.raceWinRespectBonus = 0;

                        api.setDistance(DragRacingConstants.DISTANCE_800);
                        api.setTuningDrive(true);
                        api.setHeroCar(carSetting);
                        api.setOpponentCar(new CarSetting(selectedCar.getType(), carSetting.getUpgradeLevels()));

                        mListener.setNewView(rv, false);
                        MainMenu.instance.setAdVisible(false, true);
                    }
                });
        btnTest12.setXY(690, BUTTON_ROW_Y);
        mTuningButtons.add(btnTest12);

        // Save refuses slot 0, the stock values; other slots ask for confirmation, then store a
        // clone of carSetting tagged with its slot and hand all presets to the loader.
        Button save = new Button(RacingSurfaceView.getString(R.string.TXT_SAVE_LABEL),
                new OnClickListener() {
                    @Override
                    public void click() {

                        if (selectedPresetIdx == 0) {
                            App.get(ToastHelper.class).showToast(RacingSurfaceView.getString(R.string.TXT_CANT_SAVE_SETTINGS), null, 0);
                        } else {
                            String messageText = String.format(RacingSurfaceView.getString(R.string.TXT_OCERWRITE_SETTINGS_QUESTION), slotNames[selectedPresetIdx], 1);

                            RacingDialog dialog = new RacingDialog(RacingSurfaceView.getString(R.string.TXT_CONFIRMATION), messageText);

                            dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_SAVE_LABEL), new OnClickListener() {
                                @Override
                                public void click() {
                                    setCarSettings();
                                    // setCarSettings runs first so that the stored clone holds
                                    // what the sliders show.
                                    presets[selectedPresetIdx] = carSetting.cloneMe();
                                    presets[selectedPresetIdx].setSlotIdx(selectedPresetIdx);
                                    // A stored preset keeps no upgrades; Load refills them from
                                    // the car.
                                    presets[selectedPresetIdx].upgrades.clear();

                                    CarTuningPresetsLoader ctpl = App.get(CarTuningPresetsLoader.class);
                                    ctpl.setupPreset(carSetting, selectedPresetIdx, presets);

                                    App.get(ToastHelper.class).showToast(RacingSurfaceView.getString(R.string.TXT_PRESETS_SAVED), null, 0);
                                    Engine.instance.closeDialog();
                                }
                            }, true));

                            dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_CANCEL), new OnClickListener() {
                                @Override
                                public void click() {
                                    Engine.instance.closeDialog();
                                }
                            }, true));

                            Engine.instance.showDialog(dialog);
                        }
                    }
                }

        );
        save.setXY(300, BUTTON_ROW_Y);

        mPresetButtons.add(save);

        // Load asks for confirmation, then replaces carSetting with the preset. An empty upgrade
        // list is refilled from selectedCar as index and level pairs, and paint, rim colours,
        // type, name and tuning flag are copied from the player's current car, so the loaded
        // setting keeps the player's look and tuning state.
        Button btnLoad = new Button(RacingSurfaceView.getString(R.string.TXT_LOAD_LABEL), new OnClickListener() {
            @Override
            public void click() {

                if (presets[selectedPresetIdx] == null) {
                    App.get(ToastHelper.class).showToast(RacingSurfaceView.getString(R.string.TXT_SLOT_EMPTY), null, 0);
                } else {

                    RacingDialog dialog = new RacingDialog(RacingSurfaceView.getString(R.string.TXT_CONFIRMATION), RacingSurfaceView.getString(R.string.TXT_REPLACE_SETTINGS_QUESTION), 1);
                    dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_LOAD_LABEL), new OnClickListener() {
                        @Override
                        public void click() {
                            carSetting = presets[selectedPresetIdx].getPlayerCarSetting();
                            if (carSetting.upgrades.size() == 0) {
                                for (int i = 0; i < selectedCar.getUpgradeArray().length; i++) {
                                    carSetting.upgrades.add(new Point(i, selectedCar.getUpgradeArray()[i]));
                                }
                            }
                            PlayerCarSetting playerCarSetting = mListener.getSelectedCar();

                            carSetting.setRed(playerCarSetting.getRed());
                            carSetting.setGreen(playerCarSetting.getGreen());
                            carSetting.setBlue(playerCarSetting.getBlue());
                            carSetting.setRimRed(playerCarSetting.getRimRed());
                            carSetting.setRimGreen(playerCarSetting.getRimGreen());
                            carSetting.setRimBlue(playerCarSetting.getRimBlue());
                            carSetting.setCarType(playerCarSetting.getCarType());
                            carSetting.carName = playerCarSetting.carName;
                            carSetting.hasTuning = playerCarSetting.hasTuning;

                            // The rows are refreshed from the loaded setting before the grid
                            // closes.
                            settingValues[0] = carSetting.getNitroTime() / 1000f;
                            settingValues[1] = carSetting.getFinalDrive();
                            for (int i = 2; i < carSetting.getTransmission().length + 2; i++) {
                                settingValues[i] = carSetting.getTransmission()[i - 2];
                            }

                            String msg = String.format(RacingSurfaceView.getString(R.string.TXT_PRESETS_LOADED), slotNames[selectedPresetIdx]);
                            App.get(ToastHelper.class).showToast(msg, null, 0);
                            Engine.instance.closeDialog();

                            // Loading closes both the dialog and the preset grid.
                            hidePresetScreen(Engine.instance);
                        }
                    }, true));
                    dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_CANCEL), new OnClickListener() {
                        @Override
                        public void click() {
                            Engine.instance.closeDialog();
                        }
                    }, true));
                    Engine.instance.showDialog(dialog);
                }
            }
        });
        btnLoad.setXY(495, BUTTON_ROW_Y);
        mPresetButtons.add(btnLoad);


        Button btnCancel = new Button(RacingSurfaceView.getString(R.string.TXT_CANCEL_1), new OnClickListener() {
            @Override
            public void click() {
                hidePresetScreen(Engine.instance);
            }
        });
        btnCancel.setXY(690, BUTTON_ROW_Y);
        mPresetButtons.add(btnCancel);

        // Preset buttons start hidden; the Presets button fades them in.
        for (ButtonMain btn : mPresetButtons) {
            btn.hide();
        }
    }

    /**
     * Screen y of row 0 when yScroll is 0; each following row lies 63 pixels lower.
     */
    int minY = 160;
    int maxY = 350;
    /**
     * Shared y of both bottom button rows.
     */
    private static final float BUTTON_ROW_Y = 417f;
    /**
     * Left edge of the list: labels start at x + 20 and slider tracks at x + 15; drawPresetScreen
     * uses its own local x.
     */
    int x = 40;

    /**
     * Lays out row i at yScroll + 63 * i + 160. Sliders are shown only for rows between y 80 and
     * 410, while labels are always added and rely on the clip. At the bottom scroll of -315, row 8
     * sits at 160 + 504 - 315 = 349.
     */
    private void drawTexts(EngineInterface ei) {
        Text t = new Text("", 0, 0);

        for (int i = 0; i < settingNames.length; i++) {
            int tempY = (int) yScroll + i * 63 + minY;

            boolean grey = false;
            // Rows past the car's gear count, and the nitro row of a car without nitro, are grey:
            // the label turns grey, the value text is left out and the slider and edit icon are
            // hidden while the track stays.
            if (i >= selectedCar.getTransmissionNumbers().length + 2 || (i == 0 && !selectedCar.hasNitro())) {
                grey = true;
            }
            if (tempY >= minY - 80 && tempY <= 410) {
                // Dividing by 5 maps the 0 to 5 value range onto the 0 to 1 track position.
                showSlider(ei, i, settingValues[i] / 5, tempY + 10, grey);
            } else {
                hideSlider(ei, i);
            }
            t = new Text(settingNames[i], x + 20, tempY);
            t.setOwnPaint(24, grey ? Color.GRAY : Color.WHITE, Paint.Align.LEFT, electrotomeFont);
            ei.addText(t);
            t.setClip(40, 126, 800, 281);

            if (!grey) {
                if (i == 0) {
                    // The nitro row shows seconds and 300 divided by the seconds as a percentage:
                    // 3 s gives 100%, 2 s gives 150% and 5 s gives 60%.
                    t = new Text(String.format("%.2f s @ %.0f", settingValues[i], 300 / settingValues[i]) + "%", 510, tempY);
                    t.setOwnPaint(24, grey ? Color.GRAY : Color.rgb(238, 221, 171), Paint.Align.RIGHT, electrotomeFont);
                    ei.addText(t);
                    t.setClip(40, 126, 800, 281);
                } else {
                    t = new Text(String.format("%.3f", settingValues[i]), 510, tempY);
                    t.setOwnPaint(24, grey ? Color.GRAY : Color.rgb(238, 221, 171), Paint.Align.RIGHT, electrotomeFont);
                    ei.addText(t);
                    t.setClip(40, 126, 800, 281);
                }
            }
        }
    }

    private void drawSidebar(EngineInterface ei) {
        Text t = new Text("", 0, 0);
        t.setOwnPaint(24, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
        ArrayList<String> textRows = ((Engine) ei).splitString(description, t.getOwnPaintWhite(), 220, 0, ' ');
        //text sidebar
        for (int i = 0; i < textRows.size(); i++) {
            t = new Text(textRows.get(i), 555, 160 + i * 28);
            t.setOwnPaint(24, Color.WHITE, Paint.Align.LEFT, electrotomeFont);
            ei.addText(t);
        }
    }


    /**
     * Places one row's sprites for a value scaled to 0..1: the slider's left edge lands at x + 15
     * + fValue * 360, so a value of 2.5 gives fValue 0.5 and 55 + 180 = 235. It also records
     * sliderWidth and scrollBarX for the touch handlers.
     */
    private void showSlider(EngineInterface ei, int idx, float fValue, int y, boolean grey) {
        ISprite slider = ei.getSprite("slider" + idx);
        slider.setXY(x + 15 + fValue * 360, y - 2);
        slider.setClip(40, 126, 800, 281);
        slider.setVisible(!grey);
        if (idx == mSelectedSlider) {
            slider.setTexture(ei.getTexture("slider_hl"));
        } else {
            slider.setTexture(ei.getTexture("slider"));
        }
        sliderWidth = slider.getSpriteWidth();

        ISprite scrollbar = ei.getSprite("scrollbar" + idx);
        scrollbar.setXY(x + 15, y);
        scrollbar.setClip(40, 126, 800, 281);
        scrollbar.setVisible(true);
        scrollBarX = scrollbar.getX();

        ISprite tuning_edit = ei.getSprite("tuning_edit" + idx);
        tuning_edit.setXY(459, y - 4);
        tuning_edit.setClip(40, 126, 800, 281);
        tuning_edit.setVisible(!grey);

    }

    /**
     * Hides a row's three sprites by name through SSprite; process calls this for every row before
     * drawing.
     */
    private void hideSlider(EngineInterface ei, int idx) {
        SSprite.hideSprite("slider" + idx);
        SSprite.hideSprite("scrollbar" + idx);
        SSprite.hideSprite("tuning_edit" + idx);
    }

    @Override
    public void unloadView(EngineInterface ei) {
    }

    /**
     * Back closes the preset grid first. Otherwise it asks what to do with the edits: a car
     * without the tuning package is offered it for respect points or a discard, and a tuned car
     * gets Apply or Dismiss. Buy, Discard, Apply and Dismiss each clear carSetting and open the
     * garage, and the method returns true on every path.
     */
    @Override
    public boolean handleBack(final EngineInterface ei) {
        if (showPresetScreen) {
            hidePresetScreen(ei);
            return true;
        }

        try {


            PlayerCarSetting originalCar = mListener.getSelectedCar();
            if (originalCar != null) {
                if (!originalCar.hasTuning) {
                    System.out.println("TUNNING SHOW DIALOG");
                    boolean mNotEnoughMoney = false;


                    // The respect cost is the price times Upgrade.tuningRespectCoef divided by 10,
                    // truncated: a price of 20000 with a coefficient of 0.5 costs 1000.
                    int respectCost = (int) (selectedCar.getPrice() * Upgrade.tuningRespectCoef / 10f);
                    String messageText;
                    // Negative cash or too few respect points gives the not-enough dialog, whose
                    // button either closes it or opens the respect payment screen, depending on
                    // the platform configuration.
                    if (mListener.getPlayerCash() < 0 || mListener.getPlayerRespectPoints() < respectCost) {
                        mNotEnoughMoney = true;
                        messageText = String.format(RacingSurfaceView.getString(R.string.TXT_NOT_RP), RacingSurfaceView.getString(R.string.TXT_TUNING_PACKAGE));
                        App.get(FlurryEventManager.class).NOT_ENOUGHT_RP("tunning");
                    } else {
                        messageText = String.format(RacingSurfaceView.getString(R.string.TXT_TUNING_PACKAGE_COST), respectCost);
                    }
                    RacingDialog dialog = new RacingDialog(mNotEnoughMoney ? RacingSurfaceView.getString(R.string.TXT_NOT_MONEY) : RacingSurfaceView.getString(R.string.TXT_CONFIRMATION), messageText, 1);
                    if (mNotEnoughMoney) {
                        // without a shop screen the button only closes the dialog
                        boolean noShopScreen = PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.NO_SHOP_SCREEN);

                        String btnLabel = RacingSurfaceView.getString(noShopScreen ? R.string.TXT_OK : R.string.TXT_ADD_RP);
                        OnClickListener listener = noShopScreen ? OnClickListener.Methods.closeDialog() : PaymentsView.getPaymentDialogViewListener(TuningView.class, Resource.Respect);

                        dialog.addButton(new ButtonFixed(btnLabel, listener, true));
                    } else {
                        final int rp = respectCost;
                        dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_BUY), new OnClickListener() {
                            @Override
                            public void click() {

                                // Buy charges 0 cash and rp respect, writes the rows into
                                // carSetting, marks it tuned and stores it through the listener
                                // before the analytics events.
                                mListener.buyTuning(0, rp);


                                setCarSettings();
                                carSetting.hasTuning = true;

                                mListener.updateCarSetting(carSetting);

                                Car car = mListener.getPlayerCar(carSetting.getIdx());

                                App.get(FlurryEventManager.class).TUNNING_BUY(carSetting.getCarType(), car.getCarLevel());
                                App.get(FlurryEventManager.class).SP_FIRST_BUY_AFTER(0, rp);
                                carSetting = null;
                                GeneralView mGarageView = new MyGarageView();
                                mListener.setNewView(mGarageView, false);
                                Engine.instance.closeDialog();
                            }
                        }, true));
                    }

                    // Discard leaves without writing the rows, so the edits are dropped together
                    // with carSetting.
                    dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_DISCARD), new OnClickListener() {
                        @Override
                        public void click() {
                            carSetting = null;
                            GeneralView mGarageView = new MyGarageView();
                            mListener.setNewView(mGarageView, false);
                            Engine.instance.closeDialog();
                        }
                    }, true));

                    ei.showDialog(dialog);
                } else {

                    RacingDialog dialog = new RacingDialog(RacingSurfaceView.getString(R.string.TXT_APPLY_SETTINGS), RacingSurfaceView.getString(R.string.TXT_APPLY_SETTINGS_MSG), 1);

                    // Apply writes the rows and stores the setting; Dismiss below drops them.
                    dialog.addButton(new Button(RacingSurfaceView.getString(R.string.TXT_APPLY), new OnClickListener() {
                        @Override
                        public void click() {

                            setCarSettings();
                            mListener.updateCarSetting(carSetting);
                            carSetting = null;
                            GeneralView mGarageView = new MyGarageView();
                            mListener.setNewView(mGarageView, false);
                            Engine.instance.closeDialog();
                        }
                    }, true));

                    dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_DISMISS), new OnClickListener() {
                        @Override
                        public void click() {
                            carSetting = null;
                            GeneralView mGarageView = new MyGarageView();
                            mListener.setNewView(mGarageView, false);
                            Engine.instance.closeDialog();
                        }
                    }, true));

                    ei.showDialog(dialog);
                }
            }

        } catch (
                Exception e
                )

        {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Leaves preset mode, hides the six frames and swaps the button rows back; the arrow is shown
     * unless the list is already at its bottom scroll.
     */
    private void hidePresetScreen(EngineInterface ei) {
        showPresetScreen = false;
        SSprite.showSprite("arrow");
        if (yScroll < -yScrollMax) {
            yScroll = -yScrollMax;
            SSprite.hideSprite("arrow");
        }
        for (int i = 0; i < MAX_PRESET_NUM; i++) {
            ei.getSprite("frame" + i).setVisible(false);
        }
        for (ButtonMain btn : mTuningButtons) {
            btn.fadeIn();
        }
        for (ButtonMain btn : mPresetButtons) {
            btn.fadeOut();
        }
    }

    /**
     * Builds a 3 by 2 grid of slot frames, 153 pixels apart across and 74 down, the same spacing
     * drawPresetScreen uses for slot texts and hit areas; slot 4 sits at 47 + 153 = 200, 170 + 74
     * = 244.
     */
    private void initPresetScreen(EngineInterface ei) {

        for (int i = 0; i < MAX_PRESET_NUM; i++) {
            ISprite frame = ei.addSprite("frame" + i, "frame", 47 + (i % 3) * (100 + 50 + 3), 170 + (i / 3) * (63 + 10 + 1));
            frame.setScaleIndex(0.65f);
            frame.setLayer(14);
            frame.setVisible(false);
        }
    }

    /**
     * Shows every frame with the selected one highlighted, then adds each slot's label (white if
     * filled, grey if empty) and a 153 by 74 button named after the slot.
     */
    private void drawPresetScreen(EngineInterface ei) {
        if (!showPresetScreen) return;

        SSprite.hideSprite("arrow");
        SSprite.hideSprite("upgrade_frame");

        for (int i = 0; i < MAX_PRESET_NUM; i++) {
            ISprite frame = ei.getSprite("frame" + i);
            frame.setVisible(true);
            if (selectedPresetIdx == i) {
                frame.setTexture(ei.getTexture("frameHL"));
            } else {
                frame.setTexture(ei.getTexture("frame"));
            }
        }

        // The slot names double as button ids, which touchUp checks with isButtonPressed.
        presetButtons.clear();
        for (int i = 0; i < MAX_PRESET_NUM; i++) {
            presetButtons.add(slotNames[i]);
        }

        for (int i = 0; i < presetButtons.size(); i++) {
            int y = 170 + (i / 3) * 74;
            int x = 47 + (i % 3) * 153;

            Text text = new Text(presetButtons.get(i), x + 71, y + 44);
            text.setOwnPaint(30, presets[i] != null ? Color.WHITE : Color.GRAY, Paint.Align.CENTER, electrotomeFont);
            ei.addText(text);

            ei.addButton(presetButtons.get(i), x, y, 153, 74);
        }
    }

    /**
     * Set by touchDown on an edit icon and cleared when touchUp opens the dialog.
     */
    private boolean mTouchedEdit;

    @Override
    public void keyUp(EngineInterface ei, int keyCode) {

        switch (keyCode) {

            // DPAD_CENTER toggles between tuning and preset modes.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (showPresetScreen)
                    hidePresetScreen(ei);
                else {
                    showPresetScreen = true;
                    for (ButtonMain btn : mTuningButtons) {
                        btn.fadeOut();
                    }
                    for (ButtonMain btn : mPresetButtons) {
                        btn.fadeIn();
                    }
                }
                break;

            case KeyEvent.KEYCODE_BUTTON_X:
                touchUp(ei, ei.getSprite("test_1_4").getX() + 5, ei.getSprite("test_1_4").getY() + 5);
                break;

            case KeyEvent.KEYCODE_BUTTON_Y:
                touchUp(ei, ei.getSprite("test_1_2").getX() + 5, ei.getSprite("test_1_2").getY() + 5);
                break;
        }

    }

    /**
     * Up and down move the highlighted row and scroll 60 pixels, clamped as in touch scrolling;
     * left and right change the highlighted value.
     */
    @Override
    public void keyDown(EngineInterface ei, int keyCode) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_DPAD_UP:
                mSelectedSlider--;
                // Going up skips row 0 when the car has no nitro, so the selection stops at the
                // final drive.
                if (mSelectedSlider < 0 || (mSelectedSlider == 0 && !selectedCar.hasNitro())) {
                    mSelectedSlider++;
                }
                yScroll += 60;
                SSprite.showSprite("arrow");
                if (yScroll > 0) {
                    yScroll = 0;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                mSelectedSlider++;
                // The selection stops at the car's last gear row, index gear count + 1.
                if (mSelectedSlider >= selectedCar.getTransmissionNumbers().length + 2) {
                    mSelectedSlider--;
                }
                yScroll -= 60;
                SSprite.showSprite("arrow");
                if (yScroll < -yScrollMax) {
                    yScroll = -yScrollMax;
                    SSprite.hideSprite("arrow");
                }
                break;


            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Steps of 0.02 go through validateSettings, so row 0 stops at 2 and 5 and a gear
                // pushed past its neighbour drags the neighbour along.
                settingValues[mSelectedSlider] -= 0.02f;
                validateSettings(mSelectedSlider);
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                settingValues[mSelectedSlider] += 0.02f;
                validateSettings(mSelectedSlider);
                break;
        }
    }

    /**
     * Estimates how much time the current setup loses over a distance. The car is simulated in
     * steps of 20 with its present values; then a copy starting from the model's stock values for
     * the car type is tuned three times with tuneCar and simulated the same way. The difference is
     * returned, floored at 0, so 12500 against 11900 gives 600; any exception gives 0.
     */
    private int getTuneEstimate(int distance) {
        int time = 0;
        try {
            // Each simulation runs on a car from cloneCar rather than on selectedCar itself.
            Car car = cloneCar(selectedCar);
            while (car.getCarDistanceX() < distance) {
                car.move(null, 20.0f, distance);
            }
            time = car.getRaceTime();
            car = cloneCar(selectedCar);
            // bestCar supplies the stock final drive, ratios and nitro time; the ratios are copied
            // into a new array before being set on the copy.
            Car bestCar = App.get(CarModelData.class).getCar(null, carSetting.getCarType());
            car.setFinalDrive(bestCar.getFinalDrive());

            float[] transmission = new float[bestCar
                    .getTransmissionNumbers().length];
            System.arraycopy(
                    bestCar.getTransmissionNumbers(),
                    0, transmission, 0,
                    bestCar.getTransmissionNumbers().length);
            car.setTransmissionNumbers(transmission);
            car.setNitroDuration(bestCar.getNitroDuration());
            car = tuneCar(car, distance, true);
            car = tuneCar(car, distance, false);
            car = tuneCar(car, distance, false);
            while (car.getCarDistanceX() < distance) {
                car.move(null, 20.0f, distance);
            }
            int bestTime = car.getRaceTime();
            time = Math.max(time - bestTime, 0);
        } catch (Exception e) {
            e.printStackTrace();
            time = 0;
        }
        return time;
    }

    /**
     * For 400 or 800, a stored estimate of 0 or less only shows the already-good toast. Otherwise
     * three tuneCar passes, the first allowing the top-gear retry, are applied to selectedCar and
     * copied into the rows.
     */
    private void setAutoTune(EngineInterface ei, int distance) {
        if ((distance == 400 && mTuneEstimate400 <= 0)
                || (distance == 800 && mTuneEstimate800 <= 0)) {
            App.get(ToastHelper.class).showToast(RacingSurfaceView.getString(R.string.TXT_CURRENT_SETUP_GOOD), null, 1);
            showAutotuneScreen = false;
            return;
        }

        try {
            // Tuning starts from selectedCar's current values, unlike getTuneEstimate, which
            // starts from the stock values.
            Car tun2 = tuneCar(selectedCar, distance, true);
            tun2 = tuneCar(tun2, distance, false);
            tun2 = tuneCar(tun2, distance, false);
            selectedCar.setNitroDuration(tun2.getNitroDuration());
            selectedCar.setTransmissionNumbers(tun2.getTransmissionNumbers());
            selectedCar.setFinalDrive(tun2.getFinalDrive());
            settingValues[0] = selectedCar.getNitroDuration() / 1000f;
            settingValues[1] = selectedCar.getFinalDrive();

            for (int i = 2; i < selectedCar.getTransmissionNumbers().length + 2; i++) {
                settingValues[i] = selectedCar.getTransmissionNumbers()[i - 2];
            }


            showAutotuneScreen = false;
            App.get(ToastHelper.class).showToast(
                    String.format(RacingSurfaceView.getString(R.string.TXT_CAR_TUNED_FOR_RACES),
                            "" + (distance == 400
                                    ? RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.tt_confirm_download_have_app_name)
                                    : RacingSurfaceView.getString(com.bytedance.sdk.openadsdk.R.string.tt_app_name))),
                    null, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    private Car tuneCar2(EngineInterface ei, Car car, int distance)
            throws Exception {
        Car tunedCar = App.get(CarModelData.class).getCar(null, car.getType());
        tunedCar.createAITestCar();
        tunedCar.setUpgrades(selectedCar.getUpgradeArray());

        tunedCar.setNitroDuration(car.getNitroDuration());
        tunedCar.setFinalDrive(car.getFinalDrive());

        float[] transmission = new float[car.getTransmissionNumbers().length];
        System.arraycopy(car.getTransmissionNumbers(), 0,
                transmission, 0, car.getTransmissionNumbers().length);
        tunedCar.setTransmissionNumbers(transmission);
        System.out.println("!!!!!!!!!!! ST="
                + testDrive(ei, tunedCar, distance));
        tunedCar.setFinalDrive(3.965f);
        float bestBT = 100000;
        float bestFD = 0;
        float bestT[] = new float[tunedCar.getTransmissionNumbers().length];
        for (int i = 0; i < bestT.length; i++) {
            if (i == 0) {
                bestT[i] = 3.785f;
            }
            if (i == 1) {
                bestT[i] = 3.404f;
            }
            if (i == 2) {
                bestT[i] = 2.117f;
            }
            if (i == 3) {
                bestT[i] = 1.827f;
            }
            if (i == 4) {
                bestT[i] = 1.577f;
            }
            if (i == 5) {
                bestT[i] = 1.417f;
            }
            if (i == 6) {
                bestT[i] = 1.250f;
            }
            if (i == 7) {
                bestT[i] = 1.150f;
            }
        }
        for (float xColFD = 3.965f; xColFD < 5; xColFD += 0.005f) {
            Car tempCar = App.get(CarModelData.class).getCar(ei, tunedCar.getType());
            tempCar.createAITestCar();
            tempCar.setUpgrades(tunedCar.getUpgradeArray());
            tempCar.setFinalDrive(xColFD);

            tempCar.setTransmissionNumbers(bestT);
            float bt = testDrive(ei, tempCar, distance);
            if (bt < bestBT) {
                bestBT = bt;
                bestFD = xColFD;
            }
        }
        System.out.println("!!!!!!!!!!! BT=" + bestBT + " / " + bestFD);

        tunedCar = cloneCar(tunedCar);
        tunedCar.setNitroDuration(car.getNitroDuration());
        return tunedCar;
    }

    /**
     * Sets useNitroInSecond, simulates in steps of 20 until the distance is covered and returns
     * the race time.
     */
    private float testDrive(EngineInterface ei, Car tunedCar, int distance) {
        tunedCar.useNitroInSecond = true;
        while (tunedCar.getCarDistanceX() < distance) {
            tunedCar.move(ei, 20.0f, distance);
        }
        return tunedCar.getRaceTime();
    }

    /**
     * Returns a test car of the same type with selectedCar's upgrades, the given nitro time and
     * tuned ratios. First gear takes the model's ideal start ratio, and while that exceeds 5, the
     * top of the allowed range, the final drive grows by half and the retry is switched off. On a
     * first pass, a run that ends in top gear is repeated with the final drive at 80%. The other
     * gears then fall geometrically to the value of getTransmissionDriveCorrespondingToSpeed.
     */
    private Car tuneCar(Car car, int distance, boolean firstPass)
            throws Exception {
        Car tunedCar = App.get(CarModelData.class).getCar(null, car.getType());
        tunedCar.createAITestCar();
        tunedCar.setUpgrades(selectedCar.getUpgradeArray());
        tunedCar.setNitroDuration(car.getNitroDuration());
        tunedCar.setFinalDrive(car.getFinalDrive());
        float[] transmission = new float[car.getTransmissionNumbers().length];
        System.arraycopy(car.getTransmissionNumbers(), 0,
                transmission, 0, car.getTransmissionNumbers().length);
        tunedCar.setTransmissionNumbers(transmission);

        boolean fdChanged = false;
        float[] transmissions;

        while (true) {
            float idealT0 = tunedCar.getIdealStartTransmission();

            // For example, an ideal ratio of 6.0 with a final drive of 3.0 moves the final drive
            // to 4.5, and the ideal ratio is read again.
            while (idealT0 > 5) {
                tunedCar.setFinalDrive(tunedCar.getFinalDrive() * 1.5f);
                idealT0 = tunedCar.getIdealStartTransmission();
                fdChanged = true;
                firstPass = false;
            }
            transmissions = tunedCar.getTransmissionNumbers();
            transmissions[0] = idealT0;
            tunedCar.setTransmissionNumbers(transmissions);
            // The run advances in steps of 20 until the distance is covered, leaving the car in
            // the gear it finished in for the check below.
            while (tunedCar.getCarDistanceX() < distance) {
                tunedCar.move(null, 20.0f, distance);
            }

            // while the car reaches its top gear, retry with a shorter final drive
            if (tunedCar.getCurrentGear() != transmissions.length - 1 || !firstPass) {
                break;
            }
            // The retry uses a car taken from the model with the final drive cut to 80% (4.0
            // becomes 3.2) and the ideal first gear read from the car that just ran.
            Car cloneCar = App.get(CarModelData.class).getCar(null, car.getType());
            cloneCar.createAITestCar();
            cloneCar.setUpgrades(selectedCar.getUpgradeArray());
            cloneCar.setNitroDuration(car.getNitroDuration());
            cloneCar.setFinalDrive(tunedCar.getFinalDrive() * 0.8f);
            idealT0 = tunedCar.getIdealStartTransmission();
            transmissions = tunedCar.getTransmissionNumbers();
            transmissions[0] = idealT0;
            cloneCar.setTransmissionNumbers(transmissions);
            tunedCar = cloneCar;
        }

        int numberOfSegments = transmissions.length;
        float targetV = tunedCar.getTransmissionDriveCorrespondingToSpeed();
        // k spreads the ratios geometrically so that the last gear equals targetV: with a first
        // gear of 3.2, targetV 0.8 and five gears, k = 4^(1/4) ≈ 1.414, giving 3.2, 2.263, 1.6,
        // 1.131, 0.8.
        float k = (float) Math.pow(transmissions[0] / targetV,
                (float) 1 / ((float) numberOfSegments - (float) 1));
        for (int i = 1; i < transmissions.length; i++) {
            transmissions[i] = transmissions[i - 1] / k;

        }
        // After the final drive was raised, the top gear is cut by a tenth, so 0.8 becomes 0.72.
        if (fdChanged) {
            transmissions[transmissions.length - 1] *= 0.9f;
        }
        tunedCar.setTransmissionNumbers(transmissions);

        // The result is rebuilt through cloneCar with these ratios and final drive, and carries
        // the nitro time of the input car.
        tunedCar = cloneCar(tunedCar);
        tunedCar.setNitroDuration(car.getNitroDuration());

        return tunedCar;
    }

    /**
     * Builds a test car of the same type from CarModelData and gives it the input car's upgrades,
     * nitro time, ratios and final drive.
     */
    private Car cloneCar(Car car) throws Exception {
        Car processCar = App.get(CarModelData.class).getCar(null, car.getType());
        processCar.createAITestCar();
        processCar.setUpgrades(car.getUpgradeArray());
        processCar.setNitroDuration(car.getNitroDuration());
        processCar.setTransmissionNumbers(car.getTransmissionNumbers());
        processCar.setFinalDrive(car.getFinalDrive());
        return processCar;
    }
}

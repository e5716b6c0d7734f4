/*
 * Shows a grid of car brand tiles, used either as the car shop entry or as the world car records
 * entry, chosen by the constructor flag. init counts the cars that are not hidden from the shop.
 * It places three summary tiles (all, sport, 4x4) and then one tile per brand in alphabetical
 * order. touchUp maps a tapped tile to a filter string for CarLotView or RaceRecordsCarsView. The
 * static fields carry shop-visit analytics, which handleBack reports and resets when the visit
 * ends.
 */
package com.telrilin.engine.view;

import android.graphics.Color;
import android.graphics.Paint;

import cm.common.gdx.app.App;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.SoundManager;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.utils.FlurryEventManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class BrandListView extends GeneralView {
    /**
     * Brand tiles start after the three summary tiles, which take grid indices 0 to 2.
     */
    int startLogoIndex = 3;
    private HashMap<String, Integer> carCount = new HashMap<String, Integer>();
    private ArrayList<String> mBrands;
    private ViewListener mListener;
    private static final int startPosY = 40;
    boolean isWorldCarRecords = false;
    /**
     * Static, so every instance shares it; it marks whether a shop visit is waiting to be reported
     * on back.
     */
    public static boolean isInShop;
    //flurry events
    public static int clics;
    public static String testDriveCar;
    public static boolean isBought;

    public BrandListView() {
        // The no-argument form always counts as a shop visit.
        isInShop = true;
    }

    public BrandListView(boolean isWorldCarRecords) {
        this.isWorldCarRecords = isWorldCarRecords;
        // Only the shop mode marks a visit; the records mode clears the flag.
        if (!this.isWorldCarRecords)
            isInShop = true;
        else
            isInShop = false;
    }

    @Override
    public void init(EngineInterface ei, ViewListener listener) throws Exception {
        mListener = listener;
        ei.setBackgroundColor(Color.BLACK);

        ei.addTexture("shop_bg", "graphics/garage/shop.jpg", Config.RGB_565);
        ei.addSprite("background", "shop_bg", 0, 0).setLayer(2);
        // Layers run background 2, frames 4, this tint 6, logos 7, so the tint sits over the
        // frames but under the logos.
        ei.addSpriteLater(ei.createSprite(0, 0, 800, 480, 0x99000000), "rvTint").setLayer(6);

        ArrayList<Car> carList = App.get(CarModelData.class).getAllCars();
        mBrands = new ArrayList<String>();
        int allCount = 0;
        int classicCount = 0;
        int track4x4Count = 0;
        for (Car car : carList) {
            String brandName = car.getManufacturerLogo();

            // in world car records Jaguar is listed even if hidden from the shop
            if (isWorldCarRecords && brandName.equals("Jaguar")) {
            } else if (car.isHiddenFromShop())
                continue;
            allCount++;
            // Every counted car adds to either the 4x4 total or the sport total, so those two
            // always sum to allCount.
            if (car.isTrack())
                track4x4Count++;
            else
                classicCount++;
            // A brand is added to mBrands only the first time it is seen, so each name appears
            // once.
            if (carCount.get(brandName) != null) {
                int newCount = carCount.get(brandName) + 1;
                carCount.put(brandName, newCount);
            } else {
                carCount.put(brandName, 1);
                mBrands.add(car.getManufacturerLogo());
            }
        }
        // Sorted by natural String order; the sprite id "frame" plus an index follows this sorted
        // position, and touchUp depends on that.
        Collections.sort(mBrands);

        ei.addTexture("frame", "graphics/garage/frame.png", Config.ARGB_8888);
        ei.addTexture("frameHL", "graphics/garage/frame_hl.png", Config.ARGB_8888);
        addBlockWithText(ei, 0, RacingSurfaceView.getString(R.string.TXT_ALL_CARS), allCount + "", "frameALL");
        addBlockWithText(ei, 1, RacingSurfaceView.getString(R.string.TXT_SPORT), classicCount + "", "frameClassic");
        addBlockWithText(ei, 2, "4x4", track4x4Count + "", "frame4x4");
        int i = 0;
        for (String menuInfo : mBrands) {
            // Tile index i plus 3 places the first brand right after the summary tiles.
            addBlockWithLogo(ei, i + startLogoIndex, menuInfo, carCount.get(menuInfo) + "", new StringBuilder().append("frame").append(i).toString());
            i++;
        }
        MainMenu.instance.setAdVisible(false);
    }

    private void addBlockWithText(EngineInterface ei, int x, String textMenu, String textCountCars, String idFrame) {
        int posX, posY;
        // Six tiles per row, 120 apart horizontally and 80 vertically: index 7 lands at column 1,
        // row 1, which is x 210 and y 120.
        posX = x % 6 * 120 + 90;
        posY = x / 6 * 80 + startPosY;

        // The label is drawn only when the text is non-null and non-empty; the count and frame are
        // always added.
        if (textMenu != null && !textMenu.isEmpty()) {
            Text forEdit = new Text(textMenu, posX, posY + 5);
            forEdit.setOwnPaint(24, -1, Paint.Align.CENTER, mListener.getMainFont());
            ei.addText(forEdit);
        }

        addBlock(ei, x, textCountCars, idFrame);
    }

    private void addBlockWithLogo(EngineInterface ei, int x, String logoName, String textCountCars, String idFrame) {
        int posX, posY;
        posX = x % 6 * 120 + 90;
        posY = x / 6 * 80 + startPosY;
        if (logoName != null && !logoName.isEmpty()) {
            // The logo texture is registered under the brand name, loaded from a file of that
            // name, and used as the sprite id too.
            ei.addTexture(logoName, 0.65f, "graphics/logos/" + logoName + ".png", Config.ARGB_8888);
            ISprite forEdit = ei.addSprite(logoName, logoName, posX, posY);
            forEdit.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
            forEdit.setAlignVertical(ISprite.SAlign.ALIGN_VERTICAL_CENTER);
            forEdit.setLayer(7);
        }

        addBlock(ei, x, textCountCars, idFrame);
    }

    private void addBlock(EngineInterface ei, int x, String textCountCars, String idFrame) {
        int posX, posY;
        posX = x % 6 * 120 + 90;
        posY = x / 6 * 80 + startPosY;
        // The car count is right-aligned 50 to the right of the tile centre, near the lower edge
        // of the frame.
        Text forEdit = new Text(textCountCars + "", posX + 50, posY + 27);
        forEdit.setOwnPaint(20, -1, Paint.Align.RIGHT, mListener.getMainFont());
        ei.addText(forEdit);
        // Every tile shares the "frame" texture but gets its own sprite id, which touchUp uses for
        // hit tests.
        ISprite forEdit2 = ei.addSprite(idFrame, "frame", posX, posY - 13);
        forEdit2.setScale(0.55f, 0.8f);
        forEdit2.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
        forEdit2.setAlignVertical(ISprite.SAlign.ALIGN_VERTICAL_CENTER);
        forEdit2.setLayer(4);
    }

    @Override
    public void touchUp(EngineInterface ei, float screenX, float screenY) {
        // The summary tiles are tested first, and a touch that misses all three is checked against
        // the brand tiles.
        if (ei.getSprite("frameALL").touchedIn(screenX, screenY, 20)) {
            SoundManager.playSound(SoundManager.SND_CLICK);
            // Records mode opens RaceRecordsCarsView with the same filter; shop mode opens
            // CarLotView set to return here.
            if (isWorldCarRecords)
                mListener.setNewView(new RaceRecordsCarsView(null), false);
            else
                mListener.setNewView(new CarLotView(null, mListener).setNextScreen(BrandListView.class), false);
        } else if (ei.getSprite("frameClassic").touchedIn(screenX, screenY, 20)) {
            SoundManager.playSound(SoundManager.SND_CLICK);
            if (isWorldCarRecords)
                mListener.setNewView(new RaceRecordsCarsView("trackMode0"), false);
            else
                mListener.setNewView(new CarLotView("trackMode0", mListener).setNextScreen(BrandListView.class), false);
        } else if (ei.getSprite("frame4x4").touchedIn(screenX, screenY, 20)) {
            SoundManager.playSound(SoundManager.SND_CLICK);
            if (isWorldCarRecords)
                mListener.setNewView(new RaceRecordsCarsView("trackMode1"), false);
            else
                mListener.setNewView(new CarLotView("trackMode1", mListener).setNextScreen(BrandListView.class), false);
        } else {
            for (int i = 0; i < mBrands.size(); i++) {
                if (ei.getSprite("frame" + i).touchedIn(screenX, screenY, 20)) {
                    SoundManager.playSound(SoundManager.SND_CLICK);
                    if (isWorldCarRecords)
                        mListener.setNewView(new RaceRecordsCarsView(mBrands.get(i)), false);
                    else
                        mListener.setNewView(new CarLotView(mBrands.get(i), mListener).setNextScreen(BrandListView.class), false);
                    // Returns on the first matching brand tile, so only one view is opened per
                    // touch.
                    return;
                }
            }
        }
    }

    @Override
    public boolean handleBack(EngineInterface ei) {
        // flurry event
        if (isInShop) {
            App.get(FlurryEventManager.class).backFromCarShop(isBought, clics, testDriveCar);
            testDriveCar = null;
            isInShop = false;
            clics = 0;
            isBought = false;
        }
        if (mNextScreen != null) {
            try {
                // On a reflection failure, control falls through to the default screens below.
                mListener.setNewView((GeneralView) mNextScreen.newInstance(), false);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With no usable next screen, back goes to the garage when the player owns at least one
        // car and to the main menu otherwise; every path returns true.
        if (App.get(PlayerDataHolder.class).getVar().getPlayerCars().size() > 0) {
            mListener.setNewView(new MyGarageView(), false);
        } else
            mListener.setNewView(new MainMenuView2(), false);
        return true;
    }

    private Class mNextScreen;

    /**
     * Returns this so a caller can chain the call right after the constructor.
     */
    public BrandListView setNextScreen(Class cls) {
        mNextScreen = cls;
        return this;
    }
}

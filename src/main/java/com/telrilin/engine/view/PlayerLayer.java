/*
 * Implements the player-side game operations of a racing app on a SurfaceView: buying, selling,
 * upgrading and painting cars, crediting race rewards and respect, cycling through the garage, and
 * building the textures of a player's car. Player state lives in services fetched from the App
 * registry (mainly PlayerDataHolder for the car list and PlayerApi for balances). Most mutating
 * methods change that state, call saveData, and report the change to analytics maps. Static
 * helpers wrap DragRacingAPI requests and return null, false or -1 on failure. The constructor
 * publishes the instance to a static field and to App, and static methods that use instance need
 * this done first.
 */
package com.telrilin.engine.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.Toast;

import cm.common.gdx.app.App;
import cm.common.serialize.SerializeDataOutput;
import cm.common.util.lang.LangHelper;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.CarModelData;
import com.telrilin.DragRacing.api.FlurryEventsMapper;
import com.telrilin.DragRacing.api.NetworkCodes;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.PlayerDataApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.ToastHelper;
import com.telrilin.DragRacing.billing.BillingConfigurator;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.AchievementApi;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.CarSetting;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.component.Button;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.CustomButton;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.utils.FlurryEventManager;
import com.telrilin.utils.PlatformConfigurator;
import com.telrilin.utils.SkinManager;
import com.gameofwhales.sdk.GameOfWhales;
import com.mastercode.dragracing.DragRacingAPI;
import com.mastercode.dragracing.exceptions.RequestException;
import com.mastercode.dragracing.thrift.GetUserRequest;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract, so a concrete subclass supplies the missing interface members; saveData is public and
 * non-final, so a subclass can also replace its empty body.
 */
public abstract class PlayerLayer extends SurfaceView implements ViewListener, CarsConstant, NetworkCodes {
    /**
     * Set by the constructor; testCollectAchivement, showAchivementToast and getString(int) reach
     * the view through it. getString returns an empty string while it is null.
     */
    public static PlayerLayer instance;
    protected GeneralView currentScreen;
    /**
     * Values for DRAW_STATUS, which onDraw reads and then resets to 0, so each status set draws
     * one frame.
     */
    public static final int DRAW_STATUS_DRAW = 1;
    public static final int DRAW_STATUS_LOADING = 2;
    public static int DRAW_STATUS;
    EngineInterface engine;

    /**
     * Built at construction with no explicit Looper, so posted work runs on the thread that
     * created the view.
     */
    Handler handler = new Handler();

    public PlayerLayer(Context context) {
        super(context);
        System.out.println("ApiInitializator.setup(2)");

        // Registers this object under both keys, so App.get(PlayerLayer.class) and
        // App.get(ViewListener.class) return this same object.
        App.put(PlayerLayer.class, this);
        App.put(ViewListener.class, this);

        instance = this;

        // SurfaceView turns drawing off in its own constructor. Without this call onDraw would
        // never run in accelerated mode.
        if (Engine.ACCELERATED_SURFACE)
            setWillNotDraw(false);
    }

    /**
     * Credits the amount, which may be negative, through PlayerApi and then persists it.
     */
    public void addCash(int count) {
        App.get(PlayerApi.class).addPlayerCash(count);
        saveData();
    }

    /**
     * Gives the collector achievement one chance to complete. It exits at once if the COLLECTOR
     * option is already above zero. Otherwise it reports the car types owned, then drains the
     * completed achievements: each gets a toast, a respect reward and an analytics event. It needs
     * instance to be set.
     */
    public static void testCollectAchivement() {
        if (App.get(AchievementApi.class).getOption(AchievementApi.AchievementType.COLLECTOR) > 0) {
            return;
        }
        ArrayList<PlayerCarSetting> cars = App.get(PlayerDataHolder.class).getVar().getPlayerCars();
        // Holds one entry per owned car, duplicates kept: two cars of the same type give two equal
        // entries.
        int[] array = new int[cars.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = cars.get(i).getCarType();
        }
        App.get(AchievementApi.class).ownCars(array);

        List<AchievementApi.Achivement> completeAchivements = App.get(AchievementApi.class).getCompleteAchivements();
        // Each toast is posted to the handler, so the toast and the respect bonus run after this
        // loop returns, not inside it.
        for (final AchievementApi.Achivement achivement : completeAchivements) {

            instance.showAchivementToast(achivement.getHeader(), achivement.price);
            App.get(FlurryEventManager.class).ACHIEVEMENT_COMPLETE(achivement.getHeader());
        }
        // Clearing after the loop keeps the same achievements from being toasted and rewarded
        // again on the next call.
        App.get(AchievementApi.class).clearCompleteAchivements();
    }

    /**
     * Posts both the unlocked message and addRespect(price) to the view handler, so the reward and
     * its saveData run on the handler's thread.
     */
    private void showAchivementToast(final String header, final int price) {
        instance.getViewHandler().post(new Runnable() {
            @Override
            public void run() {
                instance.showToast(String.format(getString(R.string.TXT_ACHIEVEMENT_UNLOCKED), header, price));
                instance.addRespect(price);
            }
        });
    }

    /**
     * Fills the user ID only while it is null. The called overload copies the stored "userID"
     * option into the holder itself, so the value gets set twice.
     */
    private void updateUserID() {
        if (App.get(PlayerDataHolder.class).getVar().getUserID() == null) {
            App.get(PlayerDataHolder.class).getVar().setUserID(getUserIDFromServer());
        }
    }

    public String getUserID() {
        return App.get(PlayerDataHolder.class).getVar().getUserID();
    }

    /**
     * Returns the owned car whose idx equals the selected index. If none matches, the result is
     * null, unless the DEBUG1 feature is on.
     */
    @Override
    public PlayerCarSetting getSelectedCar() {
        int selectedCar = App.get(PlayerDataHolder.class).getVar().getPlayerSelectedCarIdx();
        PlayerCarSetting ret = null;
        for (PlayerCarSetting pcs : App.get(PlayerDataHolder.class).getVar().getPlayerCars())
            if (pcs.getIdx() == selectedCar) {
                ret = pcs;
                break;
            }

        // DEBUG: fall back to any owned car --------------------------------------
        if (PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DEBUG1)) {
            // Only in DEBUG1: a random owned car is used in place of null, or a blank setting if
            // the garage is empty.
            if (ret == null) {
                ret = LangHelper.randomValue(App.get(PlayerDataHolder.class).getVar().getPlayerCars());
                if (ret == null) ret = new PlayerCarSetting();
            }
        }
        // --------------------------------------

        return ret;
    }

    public void save(SerializeDataOutput os) {
        App.get(PlayerDataApi.class).save(os);
    }

    public EngineInterface getEngine() {
        return engine;
    }

    /**
     * After this, every engine-field use below (getCar(engine, ...), onDraw) receives null or
     * skips drawing until a new engine is assigned.
     */
    public void clearEngine() {
        if (engine != null) {
            engine.freeMemory();
            engine = null;
        }
    }

    /**
     * Completes the rivalry achievement only when the garage holds at least one car of each of the
     * two checked types. Owning one type alone does nothing.
     */
    public static void checkOldRivaly() {
        boolean old = false;
        boolean rivalry = false;
        for (final PlayerCarSetting pcs : App.get(PlayerDataHolder.class).getVar().getPlayerCars()) {
            if (pcs.getCarType() == CAR_TYPE_LANCER_EVO_X) rivalry = true;
            else if (pcs.getCarType() == CAR_TYPE_IMPREZA_P1) old = true;
        }
        // The check runs after the whole loop, so the order of the cars does not matter.
        if (rivalry && old) {
            App.get(AchievementApi.class).completedOldRivalry();
        }
    }

    /**
     * Adds a new car of the given car's type and charges the player. With unlimited respect, the
     * respect and chip costs are zeroed, but cash is still charged. Any exception is printed and
     * gives null; steps already done before the failing one are not rolled back.
     */
    @Override
    @Deprecated
    public PlayerCarSetting buyNewCar(Car car, int cash, int RespPoints, int chips, int type) {
        if (MainMenu.isUnlimitedRespect()) {
            RespPoints = 0;
            chips = 0;
        }
        try {
            Car importedCar = App.get(CarModelData.class).getCar(null, car.getType());
            // findFreeIdx returns the smallest unused idx, which is at most the list size, so the
            // positional add below stays in range. With idx values {0,1,3}, the new car gets idx 2
            // and is inserted at list position 2.
            PlayerCarSetting pcs = new PlayerCarSetting(importedCar, findFreeIdx(0));
            // The idx doubles as the insert position, so list order is not the same as idx order.
            App.get(PlayerDataHolder.class).getVar().getPlayerCars().add(pcs.getIdx(), pcs);
            App.get(PlayerApi.class).addPlayerCash(-cash);
            App.get(PlayerApi.class).addPlayerRP(-RespPoints);
            App.get(PlayerApi.class).addPlayerVipChips(-chips, type);
            App.get(PlayerDataHolder.class).getVar().getStatistics().carPurchased();
            saveData();
            App.get(FlurryEventManager.class).CAR_BUY(car.getShortDescription(), car.getType(), car.getManufacturerLogo());
            App.get(FlurryEventManager.class).SP_FIRST_BUY_AFTER(cash, RespPoints);
            App.get(FlurryEventManager.class).setMaxCarLevel(car.getCarLevel(), car.getStockCarLevel());
            checkOldRivaly();
            App.get(AchievementApi.class).boughtCar(car.getType());
            List<AchievementApi.Achivement> completeAchivements = App.get(AchievementApi.class).getCompleteAchivements();
            App.get(AchievementApi.class).clearCompleteAchivements();
            for (AchievementApi.Achivement achivement : completeAchivements) {
                showAchivementToast(achivement.getHeader(), achivement.price);
                App.get(FlurryEventManager.class).ACHIEVEMENT_COMPLETE(achivement.getHeader());
            }

            // Negative deltas record what was spent. For example, cash 5000, no respect, 2 chips
            // of type 1 and a level 3 car give cash=-5000, chip1=-2, car_level3_count=1, and
            // common_car_price set to the car's total price.
            Map gowMap = new HashMap<String, Long>();
            if (cash != 0) gowMap.put("cash", (long) -cash);
            if (RespPoints != 0) gowMap.put("rp", (long) -RespPoints);
            if (chips != 0)
                gowMap.put("chip" + type, (long) -chips);

            // Level and price are taken from the freshly loaded model, with no upgrades applied.
            gowMap.put("car_level" + importedCar.getCarLevel() + "_count", 1L);
            gowMap.put("common_car_price", (long)importedCar.getCarTotalPrice());

            GameOfWhales.Converting(gowMap, "car_dealer");

            return pcs;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Scans the garage for idx and restarts the scan at idx+1 on every hit. It returns the first
     * non-negative integer, from idx upward, that no car uses. With {0,1,2}, starting at 0 gives
     * 3. Recursion depth grows with the number of consecutive used values.
     */
    private int findFreeIdx(int idx) {
        for (PlayerCarSetting pcs : App.get(PlayerDataHolder.class).getVar().getPlayerCars())
            if (pcs.getIdx() == idx)
                return findFreeIdx(idx + 1);
        return idx;
    }

    /**
     * Credits the sale price first, then removes every car with the matching idx, drops its skin,
     * and removes it from the tuning presets. The last step is a single save.
     */
    @Override
    public void sellCar(int idx, int cash) {
        App.get(PlayerApi.class).addPlayerCash(cash);
        PlayerDataHolder playerDataHolder = App.get(PlayerDataHolder.class);
        int carLvl = 0;
        int price = 0;
        // Walking backwards lets remove(i) run without skipping the next element. If several cars
        // share the idx, level and price come from the one nearest the front.
        for (int i = playerDataHolder.getVar().getPlayerCars().size() - 1; i >= 0; i--) {
            CarSetting cs = playerDataHolder.getVar().getPlayerCars().get(i);
            if (cs.getIdx() == idx) {
                // Analytics are sent before removal, while the car still counts toward the
                // garage-wide figures.
                reportFlurry1(cs);
                Car importedCar = App.get(CarModelData.class).getCar(engine, cs.getCarType());
                importedCar.setUpgrades(cs.getUpgradeLevels());
                carLvl = importedCar.getCarLevel();
                price = importedCar.getCarTotalPrice();
                playerDataHolder.getVar().getPlayerCars().remove(i);
                App.get(SkinManager.class).removeSkin(cs.getCarType(), cs.getIdx());
            }
        }
        // With no match, carLvl and price stay 0, so the report holds car_level0_count=-1 and
        // common_car_price=0. The cash entry appears only when cash is non-zero.
        Map gowMap = new HashMap<String, Long>();
        if (cash != 0) gowMap.put("cash", (long) cash);
        gowMap.put("common_car_price", (long)-price);
        gowMap.put("car_level" + carLvl + "_count", -1L);
        GameOfWhales.getInstance().converting(gowMap, "sell_car");
        App.get(CarTuningPresetsLoader.class).removeCar(idx);
        saveData();
    }

    private void reportFlurry1(CarSetting cs) {
        HashMap<String, String> flurryEventMap = new HashMap<String, String>();
        flurryEventMap.put("Type", "" + cs.getCarType());
        flurryEventMap.put("Cash", "$" + getPlayerCashRange());
        flurryEventMap.put("RP", "" + getPlayerRespectPointsRange());
        flurryEventMap.put("Level", String.valueOf(App.get(PlayerApi.class).getPlayerCarMaxLevel()));
        App.get(FlurryEventsMapper.class).onEvent("car_sold", flurryEventMap);
    }

    /**
     * Returns the idx of the car after carIdx in list order, wrapping to the first car. If carIdx
     * is absent, the first car is returned. An empty garage makes get(0) throw.
     */
    @Override
    public int getNextCarSetting(int carIdx) {
        boolean cur = false;
        for (PlayerCarSetting pcs : App.get(PlayerDataHolder.class).getVar().getPlayerCars()) {
            if (cur) return pcs.getIdx();
            if (pcs.getIdx() == carIdx) cur = true;
        }
        // Reached when carIdx is the last car or is missing; both cases wrap to the front.
        return App.get(PlayerDataHolder.class).getVar().getPlayerCars().get(0).getIdx();
    }

    /**
     * Returns the idx of the car before carIdx. It starts from the last car so that the first car
     * wraps around.
     */
    @Override
    public int getPrevCarSetting(int carIdx) {
        // For idx order [4,7,9]: prev of 4 gives 9, prev of 7 gives 4, and a missing idx also
        // gives 9. An empty list makes get(-1) throw.
        int ret = App.get(PlayerDataHolder.class).getVar().getPlayerCars().get(App.get(PlayerDataHolder.class).getVar().getPlayerCars().size() - 1).getIdx();
        for (PlayerCarSetting pcs : App.get(PlayerDataHolder.class).getVar().getPlayerCars())
            if (pcs.getIdx() == carIdx)
                return ret;
            else
                ret = pcs.getIdx();
        return ret;
    }

    /**
     * Applies upgrade slot idx to the car and charges the player. The car must exist: with no
     * match, carSetting stays null and the getCarType call throws. The statistic is already
     * counted by then.
     */
    @Override
    public void upgradeCar(int carIdx, int idx, int cash, int respect, int vipChips, int type) {
        if (MainMenu.isUnlimitedRespect()) {
            respect = 0;
            vipChips = 0;
        }
        CarSetting carSetting = null;

        for (CarSetting cs : App.get(PlayerDataHolder.class).getVar().getPlayerCars()) {
            if (cs.getIdx() == carIdx) {
                carSetting = cs;
                break;
            }
        }
        // Counted before the car is looked up, so it still runs when the lookup then fails.
        App.get(PlayerDataHolder.class).getVar().getStatistics().upgradesInstalled();
        // One Car object is reused to measure the car before and after. setUpgrades is called
        // again after upgrade() so the second reading reflects the new levels.
        Car importedCar = App.get(CarModelData.class).getCar(engine, carSetting.getCarType());
        importedCar.setUpgrades(carSetting.getUpgradeLevels());
        int carTotalPrice = importedCar.getCarTotalPrice();
        int carLevel = importedCar.getCarLevel();
        carSetting.upgrade(idx);
        importedCar.setUpgrades(carSetting.getUpgradeLevels());
        int carTotalPriceAfterUpgrade = importedCar.getCarTotalPrice();
        int carLevelAfterUpgrade = importedCar.getCarLevel();
        App.get(PlayerApi.class).addPlayerCash(-cash);
        App.get(PlayerApi.class).addPlayerRP(-respect);
        App.get(PlayerApi.class).addPlayerVipChips(-vipChips, type);

        Map gowMap = new HashMap<String, Long>();
        if (cash != 0) gowMap.put("cash", (long) -cash);
        if (respect != 0) gowMap.put("rp", (long) -respect);
        if (vipChips != 0)
            gowMap.put("chip" + type, (long) -vipChips);

        // Only changes are reported. A price going from 20000 to 23500 adds common_car_price=3500,
        // and a level going from 3 to 4 adds car_level4_count=1.
        if (carTotalPrice != carTotalPriceAfterUpgrade)
            gowMap.put("common_car_price", (long) (carTotalPriceAfterUpgrade - carTotalPrice));
        if (carLevel != carLevelAfterUpgrade)
            gowMap.put("car_level" + carLevelAfterUpgrade + "_count", 1L);

        gowMap.put("total_car_upgrades", 1L);
        gowMap.put(importedCar.getCarName() + "upgrades", 1L);
        GameOfWhales.getInstance().converting(gowMap, "upgrade");

        saveData();
    }

    @Override
    public void buyTuning(int cash, int respect) {
        // In unlimited-respect mode only cash is charged.
        respect = MainMenu.isUnlimitedRespect() ? 0 : respect;
        App.get(PlayerApi.class).addPlayerCash(-cash);
        App.get(PlayerApi.class).addPlayerRP(-respect);
        saveData();
    }

    public int getCarCount() {
        return App.get(PlayerDataHolder.class).getVar().getPlayerCars().size();
    }

    /**
     * Loads each owned car's model, applies its upgrade levels, and sums the total prices. It
     * returns 0 for an empty garage.
     */
    public int getSumCarPrice() {
        int res = 0;
        for (CarSetting cs : App.get(PlayerDataHolder.class).getVar().getPlayerCars()) {
            Car importedCar = App.get(CarModelData.class).getCar(engine, cs.getCarType());
            importedCar.setUpgrades(cs.getUpgradeLevels());
            importedCar.getCarLevel();
            res += importedCar.getCarTotalPrice();
        }
        return res;
    }

    public int getTotalCarUpgrades() {
        int res = 0;
        for (CarSetting cs : App.get(PlayerDataHolder.class).getVar().getPlayerCars())
            res += cs.getUpgradeCount();
        return res;
    }

    /**
     * Counts owned cars by their upgraded level. Levels must lie in 0..9, because the array has 10
     * slots; a level of 10 or more throws ArrayIndexOutOfBoundsException.
     */
    public int[] getCarByLevelCount() {
        int[] array = new int[10];
        for (CarSetting cs : App.get(PlayerDataHolder.class).getVar().getPlayerCars()) {
            Car importedCar = App.get(CarModelData.class).getCar(engine, cs.getCarType());
            importedCar.setUpgrades(cs.getUpgradeLevels());
            int carLevel = importedCar.getCarLevel();
            // A garage with two level-2 cars and one level-5 car yields [0,0,2,0,0,1,0,0,0,0].
            array[carLevel]++;
        }
        return array;
    }

    /**
     * Paint costs respect only, and nothing at all in unlimited mode.
     */
    @Override
    public void buyPaint(int respect) {
        respect = MainMenu.isUnlimitedRespect() ? 0 : respect;
        App.get(PlayerApi.class).addPlayerRP(-respect);
        saveData();
    }

    /**
     * Lowers upgrade slot index on both PlayerApi and the local setting. The car must exist, or
     * the downgrade call on null throws after PlayerApi has already changed.
     */
    @Override
    public void downgradeCar(int carIdx, int index) {
        CarSetting carSetting = null;
        for (CarSetting cs : App.get(PlayerDataHolder.class).getVar().getPlayerCars()) {
            if (cs.getIdx() == carIdx) {
                carSetting = cs;
                break;
            }
        }
        // PlayerApi is updated first, then the in-memory setting, then the change is saved.
        App.get(PlayerApi.class).downgradeCar(carIdx, index);
        carSetting.downgrade(index);
        saveData();
    }

    @Override
    public int getPlayerCash() {
        return App.get(PlayerApi.class).getPlayerCash();
    }

    /**
     * In unlimited mode this returns Integer.MAX_VALUE, so comparisons against any cost pass.
     * getPlayerRespectPointsRange then reports ">5M".
     */
    @Override
    public int getPlayerRespectPoints() {
        if (MainMenu.isUnlimitedRespect()) {
            return Integer.MAX_VALUE;
        }
        return App.get(PlayerApi.class).getPlayerRP();
    }

    /**
     * The unlimited check comes before the type check, so even a negative type returns
     * Integer.MAX_VALUE in that mode.
     */
    @Override
    public int getPlayerVipChips(int type) {
        if (MainMenu.isUnlimitedRespect()) {
            return Integer.MAX_VALUE;
        }
        // A negative chip type counts as holding none rather than being passed to PlayerApi.
        if (type < 0) return 0;
        return App.get(PlayerApi.class).getPlayerVipChips(type);
    }

    /**
     * Builds the runtime car for a garage slot, with upgrades, gearing, nitro time and skin
     * applied. It returns null when no setting has that idx. When an engine exists, it also
     * registers the car's textures.
     */
    @Override
    public Car getPlayerCar(int carIdx) {
        // Uses the global Engine.instance, not the engine field, so textures still load when this
        // view's engine is null.
        EngineInterface e1 = Engine.instance;

        CarModelData carModelData = App.get(CarModelData.class);
        PlayerCarSetting cs = App.get(PlayerDataHolder.class).getCarSetting(carIdx);

        // Only logs; the null return below handles a missing car either way.
        if (cs == null && App.get(PlayerDataHolder.class).getVar().getPlayerCars().size() == 0) {
            System.out.println("NO CAR! Let's buy something");
        }

        if (cs == null) {
            return null;
        }
        // Settings are applied on top of the preloaded model, and applyUpgrades runs after all the
        // setters so that it sees them.
        Car importedCar = carModelData.getCarPreloaded(cs.getCarType());

        importedCar.setUpgrades(cs.getUpgradeLevels());
        importedCar.setTransmissionNumbers(cs.getTransmission());
        importedCar.setFinalDrive(cs.getFinalDrive());
        importedCar.setNitroDuration(cs.getNitroTime());
        importedCar.applyUpgrades();
        String cn = importedCar.getCarName();
        String skin = App.get(SkinManager.class).getCurrentSkin(importedCar.getType(), carIdx);
        System.out.println("CloudSave.PlayerLayer.getPlayerCar() SKIN " + skin);
        if (skin != null) {
            importedCar.setSkinName(skin);
        }
        // Texture keys are "<carName>_<carIdx>" plus a suffix, so two owned cars of one model keep
        // separate tinted textures. The lookup is by key only, so a key already registered is
        // reused as is, whatever the current color or skin.
        if (e1 != null) {
            String skinName = importedCar.getSkinName();
            // The body texture comes from the skins folder when a skin is set, otherwise from the
            // plain car image.
            if (e1.getTexture(cn + "_" + carIdx) == null) {
                if (skinName == null) {
                    // A NaN red component means the slot has no custom paint, so the model's
                    // default color is used.
                    if (cs != null && !Float.isNaN(cs.getRed())) {
                        e1.addTexture(cn + "_" + carIdx, "graphics/cars/" + importedCar.getCarName() + ".png", Config.ARGB_8888, cs.getRed(), cs.getGreen(), cs.getBlue());
                    } else {
                        e1.addTexture(cn + "_" + carIdx, "graphics/cars/" + importedCar.getCarName() + ".png", Config.ARGB_8888, importedCar.getRedColor(), importedCar.getGreenColor(), importedCar.getBlueColor());
                    }
                } else {
                    if (cs != null && !Float.isNaN(cs.getRed())) {
                        e1.addTexture(cn + "_" + carIdx, "graphics/cars/skins/" + importedCar.getCarName() + "_" + skinName + ".png", Config.ARGB_8888, cs.getRed(), cs.getGreen(), cs.getBlue());
                    } else {
                        e1.addTexture(cn + "_" + carIdx, "graphics/cars/skins/" + importedCar.getCarName() + "_" + skinName + ".png", Config.ARGB_8888, importedCar.getRedColor(), importedCar.getGreenColor(), importedCar.getBlueColor());
                    }
                }
            }

            // The detail overlay follows the same skin rule but is loaded untinted.
            if (skinName == null) {
                if (e1.getTexture(cn + "_" + carIdx + "_Details") == null)
                    e1.addTexture(cn + "_" + carIdx + "_Details", "graphics/cars/" + importedCar.getCarName() + "_Detail.png", Config.ARGB_8888);
            } else {
                if (e1.getTexture(cn + "_" + carIdx + "_Details") == null)
                    e1.addTexture(cn + "_" + carIdx + "_Details", "graphics/cars/skins/" + importedCar.getCarName() + "_Detail_" + skinName + ".png", Config.ARGB_8888);
            }

            // Rims have their own NaN check and color, separate from the body paint.
            if (e1.getTexture(cn + "_" + carIdx + "_Disk") == null) {
                if (cs != null && !Float.isNaN(cs.getRimRed())) {
                    e1.addTexture(cn + "_" + carIdx + "_Disk", "graphics/cars/" + importedCar.getCarName() + "_Disk.png", Config.ARGB_8888, cs.getRimRed(), cs.getRimGreen(), cs.getRimBlue()).setOneSizeResize();
                } else {
                    e1.addTexture(cn + "_" + carIdx + "_Disk", "graphics/cars/" + importedCar.getCarName() + "_Disk.png", Config.ARGB_8888, importedCar.getRimRedColor(), importedCar.getRimGreenColor(), importedCar.getRimBlueColor()).setOneSizeResize();
                }
            }

            // Wheel textures are untinted and are named by the model's wheel names rather than by
            // the car name.
            if (e1.getTexture(cn + "_" + carIdx + "_WheelF") == null)
                e1.addTexture(cn + "_" + carIdx + "_WheelF", "graphics/cars/" + importedCar.getWheel1Name() + ".png", Config.ARGB_8888).setOneSizeResize();

            if (e1.getTexture(cn + "_" + carIdx + "_WheelR") == null)
                e1.addTexture(cn + "_" + carIdx + "_WheelR", "graphics/cars/" + importedCar.getWheel2Name() + ".png", Config.ARGB_8888).setOneSizeResize();

        }

        return importedCar;
    }

    @Override
    public boolean hasPlayerCar(int carType) {
        for (PlayerCarSetting cs : App.get(PlayerDataHolder.class).getVar().getPlayerCars())
            if (cs.getCarType() == carType)
                return true;
        return false;
    }

    /**
     * Builds a dealer preview of base car carIdx. Its textures use the key "<carName>_b_<carIdx>",
     * which cannot collide with the player's "<carName>_<n>" keys.
     */
    @Override
    public Car getBaseCar(EngineInterface _e, int carIdx) throws IOException {
        CarModelData carModelData = App.get(CarModelData.class);
        PlayerCarSetting cs = carModelData.getBaseSetting(carIdx);
        Car importedCar = carModelData.getCarPreloaded(cs.getCarType());
        setupCarTexturesUi(_e, importedCar.getCarName() + "_b_" + carIdx, cs, importedCar);
        return importedCar;
    }

    /**
     * Loads body, detail, rim and both wheel textures under the given name if they are absent,
     * tinting body and rims like getPlayerCar. It ignores skins and does nothing when the engine
     * is null.
     */
    private void setupCarTexturesUi(EngineInterface _e, String name, PlayerCarSetting cs, Car importedCar) {
        if (_e != null) {
            if (_e.getTexture(name) == null) {
                if (cs != null && !Float.isNaN(cs.getRed()))
                    _e.addTexture(name, "graphics/cars/" + importedCar.getCarName() + ".png", Config.ARGB_8888, cs.getRed(), cs.getGreen(), cs.getBlue());
                else {
                    _e.addTexture(name, "graphics/cars/" + importedCar.getCarName() + ".png", Config.ARGB_8888, importedCar.getRedColor(), importedCar.getGreenColor(), importedCar.getBlueColor());
                }
            }
            if (_e.getTexture(name + "_Details") == null)
                _e.addTexture(name + "_Details", "graphics/cars/" + importedCar.getCarName() + "_Detail.png", Config.ARGB_8888);

            if (_e.getTexture(name + "_Disk") == null) {
                if (cs != null && !Float.isNaN(cs.getRimRed()))
                    _e.addTexture(name + "_Disk", "graphics/cars/" + importedCar.getCarName() + "_Disk.png", Config.ARGB_8888, cs.getRimRed(), cs.getRimGreen(), cs.getRimBlue()).setOneSizeResize();
                else
                    _e.addTexture(name + "_Disk", "graphics/cars/" + importedCar.getCarName() + "_Disk.png", Config.ARGB_8888, importedCar.getRimRedColor(), importedCar.getRimGreenColor(), importedCar.getRimBlueColor()).setOneSizeResize();
            }

            if (_e.getTexture(name + "_WheelF") == null)
                _e.addTexture(name + "_WheelF", "graphics/cars/" + importedCar.getWheel1Name() + ".png", Config.ARGB_8888).setOneSizeResize();

            if (_e.getTexture(name + "_WheelR") == null)
                _e.addTexture(name + "_WheelR", "graphics/cars/" + importedCar.getWheel2Name() + ".png", Config.ARGB_8888).setOneSizeResize();
        }
    }

    /**
     * Keys textures by the bare car name with the model's default colors, so every caller loading
     * the same model shares one set.
     */
    public static void loadCarTextures(EngineInterface _e, Car importedCar) {
        if (_e != null) {
            if (_e.getTexture(importedCar.getCarName()) == null)
                _e.addTexture(importedCar.getCarName(), "graphics/cars/" + importedCar.getCarName() + ".png", Config.ARGB_8888, importedCar.getRedColor(), importedCar.getGreenColor(), importedCar.getBlueColor());
            if (_e.getTexture(importedCar.getCarName() + "_Details") == null)
                _e.addTexture(importedCar.getCarName() + "_Details", "graphics/cars/" + importedCar.getCarName() + "_Detail.png", Config.ARGB_8888);
            if (_e.getTexture(importedCar.getCarName() + "_Disk") == null)
                _e.addTexture(importedCar.getCarName() + "_Disk", "graphics/cars/" + importedCar.getCarName() + "_Disk.png", Config.ARGB_8888, importedCar.getRimRedColor(), importedCar.getRimGreenColor(), importedCar.getRimBlueColor()).setOneSizeResize();
            if (_e.getTexture(importedCar.getCarName() + "_WheelF") == null)
                _e.addTexture(importedCar.getCarName() + "_WheelF", "graphics/cars/" + importedCar.getWheel1Name() + ".png", Config.ARGB_8888).setOneSizeResize();
            if (_e.getTexture(importedCar.getCarName() + "_WheelR") == null)
                _e.addTexture(importedCar.getCarName() + "_WheelR", "graphics/cars/" + importedCar.getWheel2Name() + ".png", Config.ARGB_8888).setOneSizeResize();
        }
    }

    /**
     * Returns the recorded race bytes for the given level, mapped distance and type, or null when
     * the request fails.
     */
    public static byte[] getWorldBestResult(int level, int id, int type) {
        try {
            return DragRacingAPI.WorldRecords.receiveRecord(level, PasswordLayer.getOnlineDistance(id), type, 0).getRace();
        } catch (RequestException e) {
            return null;
        }
    }

    /**
     * Looks up a user by name and returns the server's uid, or null after printing the
     * RequestException.
     */
    public static String getUserIDFromServer(String userName) {
        GetUserRequest getUserRequest = new GetUserRequest();
        getUserRequest.setName(userName);
        try {
            return DragRacingAPI.UserManager.getUserInfo(getUserRequest).getUid();
        } catch (RequestException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Reads no server data: it copies the "userID" option into the player data and returns it.
     */
    public String getUserIDFromServer() {
        App.get(PlayerDataHolder.class).getVar().setUserID(App.get(Options.class).getStringOption("userID"));
        return App.get(PlayerDataHolder.class).getVar().getUserID();
    }

    /**
     * The server counts as reachable only when the tournament open check succeeds and returns
     * true; a RequestException gives false.
     */
    public static boolean isServerAvailable() {
        try {
            return DragRacingAPI.Tourney.isOpen();
        } catch (RequestException e) {
            return false;
        }
    }

    public static String getTournamentStatus(String id, int level, int index) {
        try {
            return DragRacingAPI.Tourney.ReceiveTourneyInfo(id, level, PasswordLayer.getOnlineDistance(index));
        } catch (RequestException e) {
            return null;
        }
    }

    /**
     * Returns the status as an int, or -1 when the request fails or the text is not an integer.
     * "3" gives 3, and "open" gives -1.
     */
    public static int getIntTournamentStatus(String userID2, int level, int index) {
        String status = getTournamentStatus(userID2, level, PasswordLayer.getOnlineDistance(index));
        if (status == null)
            return -1;
        else {
            int res = -1;
            try {
                res = Integer.parseInt(status);
            } catch (Exception exc) {
            }
            return res;
        }
    }

    /**
     * Returns an empty string before the view exists or when the resource lookup throws, so
     * callers always get a non-null string.
     */
    public static String getString(int key) {
        try {
            if (instance == null)
                return "";
            else
                return instance.getContext().getString(key);
        } catch (Exception exc) {
            exc.printStackTrace();
            Log.e("getString error: ", "getString " + key);
            return "";
        }
    }

    /**
     * Reads the whole response into a 32 KiB buffer and decodes it with the platform default
     * charset.
     */
    @SuppressWarnings("unused")
    private static String getString(HttpURLConnection httpConnection) throws IOException {
        byte[] b32 = new byte[32 * 1024];
        InputStream buffReader = httpConnection.getInputStream();

        int count = 0;
        int index = 0;
        // Once the buffer is full, the requested length is 0, read returns 0 and the loop ends, so
        // at most 32 KiB are kept.
        do {
            count = buffReader.read(b32, index, b32.length - index);
            if (count > 0) index += count;
        } while (count > 0);

        return new String(b32, 0, index);
    }

    public static String getTournamentCar(String id) {
        try {
            return DragRacingAPI.Tourney.receiveRandomCar(id);
        } catch (RequestException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getTournamentResult(String id) {
        try {
            return DragRacingAPI.Tourney.receiveResults(id);
        } catch (RequestException e) {
            return null;
        }
    }

    /**
     * POSTs the bytes as application/octet-stream. It returns true only for HTTP 200; any
     * exception gives false.
     */
    private static boolean sendRaceData(String url, byte[] byteArray) {
        HttpURLConnection httpConnection = null;
        try {
            URL rex = new URL(url);
            httpConnection = (HttpURLConnection) rex.openConnection();
            httpConnection.setDoOutput(true);
            httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
            httpConnection.setRequestProperty("Content-Length", String.valueOf(byteArray.length));
            httpConnection.setRequestMethod("POST");
            httpConnection.connect();

            OutputStream outputStream = httpConnection.getOutputStream();
            outputStream.write(byteArray);
            int responseCode = httpConnection.getResponseCode();
            Log.w("sendRaceData", "code " + responseCode);
            httpConnection.disconnect();
            // Any success code other than 200, such as 201 or 204, also counts as failure.
            return responseCode == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * GETs a small binary body. It returns null on a non-200 code, on a declared length over 300,
     * or when an exception occurs before the array is made.
     */
    private static byte[] getRaceData(String url) {
        byte[] byteArray = null;
        HttpURLConnection httpConnection = null;
        try {
            URL rex = new URL(url);
            httpConnection = (HttpURLConnection) rex.openConnection();
            httpConnection.connect();
            if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream stream = httpConnection.getInputStream();
            int count = 0;
            int index = 0;

            int MAX_BYTE_ARRAY_SIZE = 300;
            int size = httpConnection.getContentLength();
            // A missing length (-1) passes this check, but new byte[-1] then throws, and the catch
            // leaves the result null.
            if (size > MAX_BYTE_ARRAY_SIZE) return null;
            byteArray = new byte[size];
            // Fills the array in chunks until it is full or a read returns 0 or less. A length of
            // 0 returns an empty array.
            do {
                count = stream.read(byteArray, index, byteArray.length - index);
                index += count;
            } while (count > 0 && (byteArray.length - index > 0));

            httpConnection.disconnect();
        } catch (Exception e) {
        }
        return byteArray;
    }

    @Override
    public Handler getViewHandler() {
        return handler;
    }

    /**
     * Stakes respect on a race. In unlimited mode it returns before the debit, the achievement
     * record and the save.
     */
    @Override
    public void makeRespectBet(int respectBet) {
        if (MainMenu.isUnlimitedRespect()) {
            return;
        }
        App.get(PlayerApi.class).addPlayerRP(-respectBet);
        App.get(AchievementApi.class).riskedRespectInBattle(respectBet);
        saveData();
    }

    /**
     * Has an empty body in this class; the purchase, reward and rename methods call it after
     * changing player data.
     */
    public void saveData() {
    }

    @Override
    public void addRespect(int respect) {
        App.get(PlayerApi.class).addPlayerRP(respect);
        saveData();
    }

    /**
     * Shows a long toast with the app icon through ToastHelper.
     */
    public void showToast(final String s) {
        App.get(ToastHelper.class).showToast(s, getContext().getResources().getDrawable(R.drawable.icon), Toast.LENGTH_LONG);
    }

    public void showToast(final int id) {
        showToast(getContext().getString(id));
    }

    /**
     * Stores the name both in the local player data and in PlayerApi, then saves.
     */
    public void setUserName(final String name) {
        App.get(PlayerDataHolder.class).getVar().setUserName(name);
        App.get(PlayerApi.class).setUserName(name);
        saveData();
    }

    /**
     * Replaces the first car with the same idx and saves. When no car matches, nothing changes and
     * nothing is saved.
     */
    @Override
    public void updateCarSetting(PlayerCarSetting carSetting) {
        for (int i = 0; i < App.get(PlayerDataHolder.class).getVar().getPlayerCars().size(); i++)
            if (App.get(PlayerDataHolder.class).getVar().getPlayerCars().get(i).getIdx() == carSetting.getIdx()) {
                App.get(PlayerDataHolder.class).getVar().getPlayerCars().set(i, carSetting);
                saveData();
                break;
            }

    }

    /**
     * Statistics record the income before the balances are credited.
     */
    @Override
    public void tournamentRaceFinished(int winnerCredits, int winnerRP) {
        App.get(PlayerDataHolder.class).getVar().getStatistics().incomeEarned(winnerCredits, winnerRP);
        App.get(PlayerApi.class).addPlayerCash(winnerCredits);
        App.get(PlayerApi.class).addPlayerRP(winnerRP);
        saveData();
    }

    /**
     * Credits the winnings and records the result, position (player of maximum) and time. It runs
     * for losses too, so winCash and winRP should be 0 when nothing was won.
     */
    @Override
    public void raceFinished(boolean victory, int winCash, int winRP, int player, int maximum, float time) {
        App.get(PlayerDataHolder.class).getVar().getStatistics().incomeEarned(winCash, winRP);
        App.get(PlayerApi.class).addPlayerCash(winCash);
        App.get(PlayerApi.class).addPlayerRP(winRP);
        App.get(PlayerDataHolder.class).getVar().getStatistics().raceFinished(victory, player, maximum, time);
        saveData();
    }

    /**
     * Shows the like-us dialog until its button is pressed once. Only that button sets the flag,
     * so "Later" lets the dialog appear again on a later call.
     */
    public static void showFaceBookDialog(final EngineInterface manager, final PlayerLayer cs) {
        if (App.get(Options.class).getBooleanOption("facebookDialogShown", false)) {
            return;
        }
        // The title and message come from getString(int), which needs instance set.
        final RacingDialog fDialog = new RacingDialog(getString(R.string.TXT_THANKS_TITLE), getString(R.string.TXT_THANKS_MESSAGE), true);

        // On click it saves the flag right away, grants 50 respect, logs analytics with the
        // player's ranges, opens the page and closes the dialog.
        CustomButton fButton = new CustomButton("graphics/buttons/like_us.png", manager, cs, new com.telrilin.engine.view.component.OnClickListener() {
            @Override
            public void click() {
                App.get(Options.class).setBooleanOption("facebookDialogShown", true);
                App.get(Options.class).savePreferencesToFile();
                cs.addRespect(50);
                HashMap<String, String> flurryEventMap = new HashMap<String, String>();
                flurryEventMap.put("Cash", "$" + cs.getPlayerCashRange());
                flurryEventMap.put("RP", "" + cs.getPlayerRespectPointsRange());
                flurryEventMap.put("Cars", "" + App.get(PlayerDataHolder.class).getVar().getPlayerCars().size());
                flurryEventMap.put("Level", String.valueOf(App.get(PlayerApi.class).getPlayerCarMaxLevel()));
                App.get(FlurryEventsMapper.class).onEvent("FB_like_link", flurryEventMap);

                RacingSurfaceView.instance.openURL("http://social.example/page");

                Engine.instance.closeDialog();
            }
        });
        // Coordinates are fixed positions within the dialog layout; the later button sits at the
        // same height, 200 units to the right.
        fButton.setXY(300, 315);

        Button laterButton = new ButtonFixed("Later", new com.telrilin.engine.view.component.OnClickListener() {
            @Override
            public void click() {
                Engine.instance.closeDialog();
            }
        });
        laterButton.setXY(500, 315);

        fDialog.setCustomButtons(true);
        fDialog.addButton(fButton);
        fDialog.addButton(laterButton);

        manager.showDialog(fDialog);
    }

    /**
     * Shows the rate-us dialog when the platform allows it and it has not been accepted before. As
     * with the like dialog, only the rate button sets the shown flag.
     */
    public static void showRateUsDialog(final EngineInterface manager, final PlayerLayer cs) {
        if (!App.get(PlatformConfigurator.class).isRateUsEnabled()) {
            return;
        }
        if (App.get(Options.class).getBooleanOption("rateUsDialogShown", false)) {
            return;
        }

        // The message text depends on whether the current billing provider is the Amazon one.
        final RacingDialog fDialog = new RacingDialog(getString(R.string.TXT_RATE_US),
                BillingConfigurator.getInstance().isCurrentBilling(BillingConfigurator.BillingProvider.AMAZON_IAP) ? getString(R.string.TXT_RATE_US_MSG_ALL) : getString(R.string.TXT_RATE_US_MSG),
                true);

        fDialog.setCustomButtons(true);

        CustomButton fButton = new CustomButton("graphics/buttons/rate_us.png", manager, cs, new com.telrilin.engine.view.component.OnClickListener() {
            @Override
            public void click() {
                App.get(Options.class).setBooleanOption("rateUsDialogShown", true);
                App.get(Options.class).savePreferencesToFile();

                // openURL returns false when startActivity throws, for example when no app handles
                // the scheme. The market URI is then tried.
                if (!RacingSurfaceView.instance.openURL(getRateUsIntent())) {
                    RacingSurfaceView.instance.openURL("market://details?id=YOUR_APP_ID");
                }

                Engine.instance.closeDialog();
            }

            // Picks the store URI for the current platform, checked in order: premium Amazon,
            // Amazon, NOOK, then the market URI as the default.
            private String getRateUsIntent() {
                if (App.get(PlatformConfigurator.class).isCurrentPlatform(PlatformConfigurator.Platforms.AMAZON_PREMIUM)) {
                    return "amzn://apps/android?asin=YOUR_PREMIUM_ASIN";
                } else if (App.get(PlatformConfigurator.class).isCurrentPlatform(PlatformConfigurator.Platforms.AMAZON)) {
                    return "amzn://apps/android?asin=YOUR_ASIN";
                } else if (App.get(PlatformConfigurator.class).isCurrentPlatform(PlatformConfigurator.Platforms.NOOK)) {
                    return "";
                }
                return "market://details?id=YOUR_APP_ID";
            }
        });
        fButton.setXY(300, 315);
        fDialog.addButton(fButton);

        // Adds five star images 55 units apart, at x = 245, 300, 355, 410 and 465, all at y = 240.
        for (int i = 0; i < 5; i++) {
            CustomButton starButton = new CustomButton("graphics/buttons/star.png", manager, cs, new com.telrilin.engine.view.component.OnClickListener() {
                @Override
                public void click() {
                    // Stars are decorative only
                }
            });
            starButton.setXY(245 + i * 55, 240);
            fDialog.addButton(starButton);
        }

        Button laterButton = new ButtonFixed("Later", new com.telrilin.engine.view.component.OnClickListener() {
            @Override
            public void click() {
                Engine.instance.closeDialog();
            }
        });
        laterButton.setXY(500, 315);
        fDialog.addButton(laterButton);

        manager.showDialog(fDialog);
    }

    /**
     * A player counts as registered when the stored name has at least four characters: "abc" gives
     * false and "abcd" gives true.
     */
    @Override
    public boolean isPlayerRegistered() {
        String userName = App.get(PlayerDataHolder.class).getVar().getUserName();
        if (userName == null) {
            return false;
        }
        return userName.length() >= 4;
    }

    /**
     * Turns a recorded race into readable text. The read order is: car idx byte, six upgrade
     * bytes, start RPM int, shift-event count int, then byte/int action-time pairs, final drive
     * float, a byte-counted list of gear floats, nitro int, and a UTF name.
     */
    public static String decodeRace(byte[] byteArray) {
        String ret = "";
        ByteArrayInputStream stream = new ByteArrayInputStream(byteArray);
        DataInputStream dataInputStream = new DataInputStream(stream);
        try {
            // read() returns -1 at end of data rather than throwing, so a short buffer shows -1
            // here and -2 in the U fields.
            ret += "CarIdx=" + dataInputStream.read() + ", ";
            // Each stored upgrade byte is shown minus 1, so a stored 1 appears as 0.
            for (int i = 0; i < 6; i++)
                ret += "U" + i + "=" + (dataInputStream.read() - 1) + ", ";
            ret += "sRPM=" + dataInputStream.readInt() + ", ";
            int listSize = dataInputStream.readInt();

            for (int i = 0; i < listSize; i++) {
                int action = dataInputStream.read();
                int time = dataInputStream.readInt();
                // Time is in milliseconds, split as seconds, then remainder with no zero padding:
                // 12345 appears as "12,345" and 12005 as "12,5".
                ret += getAction(action) + " @ " + (time / 1000) + "," + (time % 1000) + ", ";
            }
            ret += "FD=" + dataInputStream.readFloat() + ", ";


            // Read as a signed byte, so a stored value above 127 becomes negative and the loop is
            // skipped.
            listSize = dataInputStream.readByte();
            for (int i = 0; i < listSize; i++)
                ret += (i + 1) + ": " + dataInputStream.readFloat() + ", ";

            ret += "N2O=" + dataInputStream.readInt() + ", ";
            ret += "name=" + dataInputStream.readUTF() + ";";

            // Closed only on success. On an IOException, such as EOFException from a truncated
            // buffer, the text built so far is returned.
            dataInputStream.close();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Codes 0, 1 and 2 map to the up-shift, down-shift and nitro labels; any other code maps to
     * the not-available label.
     */
    private static String getAction(int action) {
        switch (action) {
            case 0:
                return getString(R.string.TXT_UP_LABEL);
            case 1:
                return getString(R.string.TXT_DN_LABEL);
            case 2:
                return getString(R.string.TXT_N20_LABEL);
        }
        return getString(R.string.TXT_NA_LABEL);
    }

    /**
     * Buckets cash for analytics, with each upper bound inclusive: 10 gives "0-10", 11 gives
     * "10-100", and 250000 gives "100k-250k".
     */
    @Override
    public String getPlayerCashRange() {
        int cash = getPlayerCash();
        String r;
        if (cash < 0) r = "<0";
        else if (cash == 0) r = "0";
        else if (cash <= 10) r = "0-10";
        else if (cash <= 100) r = "10-100";
        else if (cash <= 1000) r = "100-1000";
        else if (cash <= 10000) r = "1000-10k";
        else if (cash <= 25000) r = "10k-25k";
        else if (cash <= 100000) r = "25k-100k";
        else if (cash <= 250000) r = "100k-250k";
        else if (cash <= 500000) r = "250k-500k";
        else if (cash <= 1000000) r = "500k-1M";
        else if (cash <= 5000000) r = "1M-5M";
        else r = ">5M";
        return r;
    }

    /**
     * Same inclusive bucketing on a finer scale, for example 25 gives "10-25" and 26 gives
     * "25-100". In unlimited mode the MAX_VALUE result lands in ">5M".
     */
    @Override
    public String getPlayerRespectPointsRange() {
        int rp = getPlayerRespectPoints();
        String r;
        if (rp < 0) r = "<0";
        else if (rp == 0) r = "0";
        else if (rp <= 10) r = "0-10";
        else if (rp <= 25) r = "10-25";
        else if (rp <= 100) r = "25-100";
        else if (rp <= 250) r = "100-250";
        else if (rp <= 500) r = "250-500";
        else if (rp <= 1000) r = "500-1000";
        else if (rp <= 5000) r = "1000-5k";
        else if (rp <= 10000) r = "5k-10k";
        else if (rp <= 25000) r = "10k-25k";
        else if (rp <= 50000) r = "25k-50k";
        else if (rp <= 100000) r = "50k-100k";
        else if (rp <= 250000) r = "100k-250k";
        else if (rp <= 500000) r = "250k-500k";
        else if (rp <= 1000000) r = "500k-1M";
        else if (rp <= 5000000) r = "1M-5M";
        else r = ">5M";
        return r;
    }

    /**
     * Renders only in accelerated mode; otherwise it defers to SurfaceView. DRAW_STATUS chooses
     * between a full frame and the loading screen. Status 0, or a null engine, draws nothing.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onDraw(Canvas canvas) {
        if (!Engine.ACCELERATED_SURFACE) {
            super.onDraw(canvas);
            return;
        }

        if (engine != null) {
            switch (DRAW_STATUS) {
                case DRAW_STATUS_DRAW:
                    ((Engine) engine).draw(canvas, false);
                    break;
                case DRAW_STATUS_LOADING:
                    ((Engine) engine).drawLoadingScreen(canvas);
                    break;
            }
        }
        // The reset means that a new status has to be set before each frame that should be drawn.
        DRAW_STATUS = 0;
    }

    /**
     * Opens the URI with an ACTION_VIEW intent. It returns false if starting the activity throws,
     * which callers use to try a fallback.
     */
    public boolean openURL(String browse) {
        try {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(browse)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

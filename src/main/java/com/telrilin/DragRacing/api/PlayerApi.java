package com.telrilin.DragRacing.api;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.app.SetupListener;
import cm.common.gdx.notice.Notice;
import cm.common.gdx.notice.NoticeHandler;
import cm.common.gdx.serialize.GdxInternalFileSerializeHelper;
import cm.common.serialize.FileSerializeHelper;

import com.telrilin.DragRacing.billing.ShopStaticData;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.game.Racer;
import com.telrilin.engine.game.Upgrade;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.ui.ParticlePlayer;
import com.telrilin.engine.view.PasswordLayer;
import com.telrilin.engine.view.RaceOnlineView;
import com.telrilin.engine.view.modeselection.QuickRaceLauncher;
import com.telrilin.utils.PlatformConfigurator;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's wallet (cash, respect points, VIP chips), car purchases and account settings. Every
 * change is written to the player file and announced by a notice.
 */
public class PlayerApi extends AppHandler implements SetupListener {
    private static final String PREFIX = NoticeHandler.getNoticePrefix(PlayerApi.class);
    /** Argument 0 is the new cash amount. */
    public static final String EVENT_CASH_UPDATED = PREFIX + "EVENT_CASH_UPDATED";
    /** Argument 0 is the new respect points amount. */
    public static final String EVENT_RP_UPDATED = PREFIX + "EVENT_RP_UPDATED";
    /** Argument 0 is the chip type, argument 1 the new amount. */
    public static final String EVENT_VIP_CHIPS_UPDATED = PREFIX + "EVENT_VIP_CHIPS_UPDATED";
    /** The player's name was set locally; argument 0 is the name. */
    public static final String EVENT_NAME_CHANGED = PREFIX + "EVENT_NAME_CHANGED";
    /** The server confirmed a name; argument 0 is the name. */
    public static final String EVENT_NAME_UPDATED = PREFIX + "EVENT_NAME_UPDATED";
    /** Argument 0 is the race type name. */
    public static final String EVENT_RACE_FINISHED = PREFIX + "EVENT_RACE_FINISHED";
    /** Arguments are the car idx and the upgrade slot. */
    public static final String EVENT_DOWNGRADE_CAR = PREFIX + "EVENT_DOWNGRADE_CAR";
    /** Arguments are the option name and its new value. */
    public static final String EVENT_SETTINGS_UPDATED = PREFIX + "EVENT_SETTINGS_UPDATED";

    /**
     * The race stage RaceView reports when the car crosses the finish line.
     */
    private static final int RACE_STAGE_FINISH = 2;
    /**
     * Upgrade stages run from 1 to this value.
     */
    private static final int MAX_UPGRADE_LEVEL = 6;

    private static final String OPTION_ADS_DISABLED = "ADS_DISABLED";
    private static final String OPTION_PRO_LEAGUE_IDX = "PRO_LEAGUE_IDX";
    private static final String OPTION_PENDING_NAME = "PENDING_USER_NAME";
    private static final String ANIMATION_FILE = "data/reward_particles.bin";

    /**
     * World records last received from the server, or null before the first download.
     */
    public static ArrayList<Racer> worldResults;

    /**
     * The upgrade slots in the order of the garage tabs (see Upgrade.ENGINE_UPGRADE and the
     * others).
     */
    public enum Upgrades {
        Engine, Turbo, Intake, Nitro, Weight, Tires
    }

    private ShortKeyArrayMapStorable animationStorage;

    @Override
    public void setup() {
        consumeEventsFor(PasswordLayer.class);
    }

    @Override
    public void consumeNotice(Notice notice) {
        super.consumeNotice(notice);
        // Arguments: registered name, user id, server password.
        if (notice.is(PasswordLayer.EVENT_USER_REGISTERED)) {
            String name = notice.getArg(String.class, 0);
            PlayerDataVariables var = getVar();
            var.setUserName(name);
            var.setUserID(notice.getArg(String.class, 1));
            App.get(Options.class).setStringOption("userID", var.getUserID());
            App.get(Options.class).setStringOption("password", notice.getArg(String.class, 2));
            App.get(Options.class).setBooleanOption("newUserName", true);
            save();
            fireNotice(EVENT_NAME_UPDATED, name);
        }
    }

    private PlayerDataVariables getVar() {
        return App.get(PlayerDataHolder.class).getVar();
    }

    private void save() {
        App.get(PlayerDataHolder.class).save();
    }

    public int getPlayerCash() {
        return getVar().cash.getValue();
    }

    public int getPlayerRP() {
        return getVar().respect.getValue();
    }

    /**
     * An unknown chip type has no chips.
     */
    public int getPlayerVipChips(int type) {
        if (type < 0 || type >= getVar().vipChips.length) {
            return 0;
        }
        return getVar().vipChips[type].getValue();
    }

    /**
     * A negative count spends. The balance may go below zero only when a caller spends without
     * checking first.
     */
    public void addPlayerCash(int count) {
        getVar().cash.setValue(getVar().cash.getValue() + count);
        save();
        fireNotice(EVENT_CASH_UPDATED, getPlayerCash());
    }

    public void addPlayerRP(int count) {
        getVar().respect.setValue(getVar().respect.getValue() + count);
        save();
        fireNotice(EVENT_RP_UPDATED, getPlayerRP());
    }

    /**
     * Changes of zero and unknown chip types are ignored.
     */
    public void addPlayerVipChips(int count, int type) {
        if (count == 0 || type < 0 || type >= getVar().vipChips.length) {
            return;
        }
        getVar().vipChips[type].setValue(getVar().vipChips[type].getValue() + count);
        save();
        fireNotice(EVENT_VIP_CHIPS_UPDATED, type, getPlayerVipChips(type));
    }

    public boolean hasNoCars() {
        return getVar().getPlayerCars().isEmpty();
    }

    /**
     * The car's cash price after its respect discount, its respect price and its chip price must
     * all be covered.
     */
    public boolean canBuyCar(Car car) {
        return getPlayerCash() >= car.getFullPrice()
                && getPlayerRP() >= car.getPriceRp()
                && (!car.hasVipChipsPrice() || getPlayerVipChips(car.getVipChipsPriceType()) >= car.getVipChipsPrice());
    }

    /**
     * Buys a stock copy of the car through the game's own purchase (PlayerLayer.buyNewCar: the
     * payment, statistics, achievements and save) and makes it the selected car, the one the name
     * dialog names. Returns null, and changes nothing, when the player cannot pay.
     */
    public PlayerCarSetting buyCar(Car car) {
        if (!canBuyCar(car)) {
            return null;
        }
        PlayerCarSetting pcs = App.get(ViewListener.class).buyNewCar(car, car.getFullPrice(), car.getPriceRp(),
                car.getVipChipsPrice(), car.getVipChipsPriceType());
        if (pcs != null) {
            App.get(Options.class).setIntOption("SELECTED_CAR_IDX", pcs.getIdx());
            getVar().setPlayerSelectedCarIdx(pcs.getIdx());
            save();
        }
        return pcs;
    }

    /**
     * The highest level among the player's cars with their upgrades, 0 without cars.
     */
    public int getPlayerCarMaxLevel() {
        int result = 0;
        for (PlayerCarSetting pcs : getVar().getPlayerCars()) {
            Car car = App.get(CarModelData.class).getCar(null, pcs.getCarType());
            car.setUpgrades(pcs.getUpgradeLevels());
            result = Math.max(result, car.getCarLevel());
        }
        return result;
    }

    /**
     * True when the selected car has a slot whose next stage the player can pay for: cash plus
     * respect points for ordinary cars, cash plus VIP chips for premium ones.
     */
    public boolean canBuyUpgrade() {
        PlayerCarSetting pcs = App.get(PlayerDataHolder.class).getCarSetting(getVar().getPlayerSelectedCarIdx());
        if (pcs == null) {
            return false;
        }
        Car car = App.get(CarModelData.class).getCarPreloaded(pcs.getCarType());
        int basePrice = car.getPrice();
        int[] levels = pcs.getUpgradeLevels();
        for (int slot = 0; slot < levels.length; slot++) {
            int next = Math.max(levels[slot], 1) + 1;
            if (next > MAX_UPGRADE_LEVEL) {
                continue;
            }
            if (getPlayerCash() < (int) Upgrade.getPrice(basePrice, slot, next)) {
                continue;
            }
            if (car.isPremium()) {
                int chipsType = Upgrade.getVipChipsType(basePrice, slot, next);
                if (getPlayerVipChips(chipsType) >= Upgrade.getVipChipsPrice(basePrice, slot, next)) {
                    return true;
                }
            } else if (getPlayerRP() >= Upgrade.getRespectPrice(basePrice, slot, next)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Announces the removal; the car setting itself is lowered by the caller.
     */
    public void downgradeCar(int carIdx, int index) {
        fireNotice(EVENT_DOWNGRADE_CAR, carIdx, index);
    }

    /**
     * Offline win cash for a race type (beginner, amateur, pro, boss, ...) at a car level.
     */
    public int getWinBonus(int raceType, int level) {
        return QuickRaceLauncher.getCashBonus(level, raceType);
    }

    /**
     * Online win cash for a game mode at a car level.
     */
    public int getOnlineWinBonus(int gameMode, int level) {
        return (int) (RaceOnlineView.cashKoefsOnline[gameMode] * QuickRaceLauncher.cashBase * (level + 1));
    }

    /**
     * Lets the store deliver purchases that were paid but not yet given to the player.
     */
    public void checkBonuses() {
        if (MainMenu.mPayingInterface != null) {
            MainMenu.mPayingInterface.restorePurchases();
        }
    }

    /**
     * Sends again a name change the server has not accepted yet.
     */
    public void checkServerRequestActions() {
        final String pending = App.get(Options.class).getStringOption(OPTION_PENDING_NAME);
        if (pending == null || pending.length() == 0) {
            return;
        }
        sendUserName(pending);
    }

    /**
     * The name is kept locally at once and sent to the server in the background. A name the
     * server could not take for an unknown reason stays pending for checkServerRequestActions.
     */
    public void setUserName(String name) {
        getVar().setUserName(name);
        save();
        fireNotice(EVENT_NAME_CHANGED, name);
        App.get(Options.class).setStringOption(OPTION_PENDING_NAME, name);
        sendUserName(name);
    }

    private void sendUserName(final String name) {
        App.runAsync(new Runnable() {
            @Override
            public void run() {
                int result = App.get(PasswordLayer.class).setNewUserName(name);
                if (result >= 0) {
                    App.get(Options.class).setStringOption(OPTION_PENDING_NAME, "");
                }
                if (result == 200) {
                    fireNotice(EVENT_NAME_UPDATED, name);
                }
            }
        });
    }

    /**
     * Called by RaceView at each stage change.
     */
    public void setRaceState(int stage, String raceTypeName) {
        if (stage == RACE_STAGE_FINISH) {
            fireNotice(EVENT_RACE_FINISHED, raceTypeName);
        }
    }

    public boolean isDisabledAds() {
        return App.get(Options.class).getBooleanOption(OPTION_ADS_DISABLED, false);
    }

    public void disableAds(boolean disable) {
        App.get(Options.class).setBooleanOption(OPTION_ADS_DISABLED, disable);
    }

    public int getProLeagueIdx() {
        return App.get(Options.class).getIntOption(OPTION_PRO_LEAGUE_IDX, 1);
    }

    public void setProLeagueIdx(int idx) {
        App.get(Options.class).setIntOption(OPTION_PRO_LEAGUE_IDX, idx);
    }

    /**
     * Flips a boolean option; an option never stored flips from its given default.
     */
    public void invertSetting(String option, boolean defaultValue) {
        boolean value = !App.get(Options.class).getBooleanOption(option, defaultValue);
        App.get(Options.class).setBooleanOption(option, value);
        fireNotice(EVENT_SETTINGS_UPDATED, option, value);
    }

    /**
     * The store's price text, or null while the store has not answered.
     */
    public String getPrice(ShopStaticData.SKUS model) {
        if (MainMenu.mPayingInterface == null) {
            return null;
        }
        return MainMenu.mPayingInterface.getPrice(model);
    }

    /**
     * The bank's items as a new list the caller may pad. An offer tile is listed only where the
     * game has what it opens: the offer wall for FREE RP, a video provider for WATCH.
     */
    public List getSkuItems() {
        List<ShopStaticData.SKUS> list = ShopStaticData.getBankSkus();
        if (App.get(AdContentApi.class) == null) {
            list.remove(ShopStaticData.SKUS.FREE_RP_OFFER);
        }
        if (PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.DISABLE_ADS)
                || !PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.MOCK_ADS,
                PlatformConfigurator.ConfigurationFeature.IRONSRC_ADS)) {
            list.remove(ShopStaticData.SKUS.VIDEO_OFFER);
        }
        return list;
    }

    /**
     * Particle frames of the reward animation: key = frame number, value = one PosData per
     * particle. Read once from the bundled data file.
     */
    public ShortKeyArrayMapStorable getAnimationStorage() {
        if (animationStorage == null) {
            animationStorage = new ShortKeyArrayMapStorable(ANIMATION_FILE);
            animationStorage.load();
        }
        return animationStorage;
    }

    /**
     * A storage read from the bundled assets (falling back to local files), with the particle
     * mapping.
     */
    public static class ShortKeyArrayMapStorable extends cm.common.serialize.ShortKeyArrayMapStorable {
        public ShortKeyArrayMapStorable(String fileName) {
            super(fileName, "", new ParticlePlayer.PosDataMapping());
        }

        @Override
        protected FileSerializeHelper getSerializer(String fileName, String cryptKey) {
            return new GdxInternalFileSerializeHelper(fileName, cryptKey);
        }

        /**
         * The particles of one frame, or def when the frame does not exist.
         */
        public ParticlePlayer.PosData[] getValue(short frame, ParticlePlayer.PosData[] def) {
            return getValue(Short.valueOf(frame), def);
        }
    }
}

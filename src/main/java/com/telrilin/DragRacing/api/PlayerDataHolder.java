package com.telrilin.DragRacing.api;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.app.Renderable;
import cm.common.gdx.notice.NoticeHandler;
import cm.common.serialize.SerializeDataInput;
import cm.common.serialize.SerializeDataOutput;

import com.telrilin.dragracingtrucks.api.GooglePlayServiceApi.IStorage;
import com.telrilin.engine.PlayerStatistic;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.utils.SkinManager;

import java.io.IOException;
import java.util.List;

/**
 * Holds the player's state in memory and hands it to cloud save as one chunk. Changes are written
 * to the player file by render whenever the state's hash moves.
 */
public class PlayerDataHolder extends AppHandler implements IStorage, Renderable {
    private static final String PREFIX = NoticeHandler.getNoticePrefix(PlayerDataHolder.class);
    /**
     * Argument 0 is Boolean.TRUE when a saved state was found, FALSE on a first start.
     */
    public static final String EVENT_LOAD_FILE_DONE = PREFIX + "EVENT_LOAD_FILE_DONE";

    private PlayerDataVariables var = new PlayerDataVariables();
    private int savedHash = var.hashCode();

    public PlayerDataVariables getVar() {
        return var;
    }

    /**
     * Reads the player file. Called once the other game APIs are in the pool.
     */
    public void setup() {
        boolean loaded = App.get(PlayerDataApi.class).load();
        fireNotice(EVENT_LOAD_FILE_DONE, Boolean.valueOf(loaded));
    }

    void setVar(PlayerDataVariables var) {
        this.var = var;
        savedHash = var.hashCode();
    }

    /**
     * The owned car with this idx, or null.
     */
    public PlayerCarSetting getCarSetting(int carIdx) {
        for (PlayerCarSetting pcs : var.getPlayerCars()) {
            if (pcs.getIdx() == carIdx) {
                return pcs;
            }
        }
        return null;
    }

    public PlayerStatistic getPlayerStatistic() {
        return var.getStatistics().getPlayerStatistic();
    }

    /**
     * The best rating reached in any pro league level.
     */
    public int getPlayerRating() {
        int result = 0;
        for (int rating : var.playerRatings) {
            result = Math.max(result, rating);
        }
        return result;
    }

    /**
     * The pro league rating of the level; 0 outside the rating table.
     */
    public int getPlayerRating(int level) {
        return level >= 0 && level < var.playerRatings.length ? var.playerRatings[level] : 0;
    }

    /**
     * Levels outside the rating table are ignored.
     */
    public void setPlayerRating(int level, int rating) {
        if (level >= 0 && level < var.playerRatings.length) {
            var.playerRatings[level] = rating;
        }
    }

    public List<SkinManager.SKINS> getUnlockedSkins() {
        return var.unlockedSkins;
    }

    public void addUnlockedSkin(SkinManager.SKINS skin) {
        if (!var.unlockedSkins.contains(skin)) {
            var.unlockedSkins.add(skin);
        }
    }

    @Override
    public void save() {
        App.get(PlayerDataApi.class).save();
        savedHash = var.hashCode();
    }

    @Override
    public void save(SerializeDataOutput dataOutput) {
        try {
            PlayerDataVariables.mapping.write(var, dataOutput);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clear() {
        var = new PlayerDataVariables();
        save();
    }

    /**
     * A chunk that cannot be read leaves the current state as it is.
     */
    @Override
    public void load(SerializeDataInput dataInput) {
        try {
            setVar(PlayerDataVariables.mapping.read(dataInput));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void render(float delta) {
        if (var.hashCode() != savedHash) {
            save();
        }
    }
}

package com.telrilin.DragRacing.api;

import cm.common.serialize.SerializeDataInput;
import cm.common.serialize.SerializeDataOutput;
import cm.common.serialize.SerializeHelper;
import cm.common.util.impl.MixedInt;

import com.telrilin.engine.game.ChipsUtils;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.view.PlayerStatisticData;
import com.telrilin.utils.SkinManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The player's saved state: identity, owned cars, selected car, currencies, statistics, pro
 * league ratings and unlocked skins.
 */
public class PlayerDataVariables {
    /**
     * Pro league levels 0..9 plus the random league.
     */
    private static final int RATING_LEVELS = 11;

    /**
     * The last user ID set on any instance, for code that has no access to the holder.
     */
    public static String mUserId;

    public static final SerializeHelper.ClassMapping<PlayerDataVariables> mapping = PersistenceApi.asTest(new PlayerDataVariablesMapping());

    private String userID;
    private String userName;
    private int playerSelectedCarIdx = -1;
    private final ArrayList<PlayerCarSetting> playerCars = new ArrayList<PlayerCarSetting>();
    private PlayerStatisticData statistics = new PlayerStatisticData();
    /**
     * A new player's cash: enough for the car the tutorial's car lot opens on.
     */
    static final int START_CASH = 40000;

    final MixedInt cash = new MixedInt(START_CASH);
    final MixedInt respect = new MixedInt();
    final MixedInt[] vipChips = MixedInt.asArray(new int[ChipsUtils.VipChipsCount]);
    final int[] playerRatings = new int[RATING_LEVELS];
    final ArrayList<SkinManager.SKINS> unlockedSkins = new ArrayList<SkinManager.SKINS>();

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
        mUserId = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getPlayerSelectedCarIdx() {
        return playerSelectedCarIdx;
    }

    public void setPlayerSelectedCarIdx(int playerSelectedCarIdx) {
        this.playerSelectedCarIdx = playerSelectedCarIdx;
    }

    /**
     * Live list: callers add, remove and replace cars in place.
     */
    public ArrayList<PlayerCarSetting> getPlayerCars() {
        return playerCars;
    }

    public PlayerStatisticData getStatistics() {
        return statistics;
    }

    /**
     * Covers every saved field, so a changed hash means the state has to be written again.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((userID == null) ? 0 : userID.hashCode());
        result = prime * result + ((userName == null) ? 0 : userName.hashCode());
        result = prime * result + playerSelectedCarIdx;
        result = prime * result + playerCars.hashCode();
        result = prime * result + statistics.hashCode();
        result = prime * result + cash.getValue();
        result = prime * result + respect.getValue();
        for (MixedInt chips : vipChips) {
            result = prime * result + chips.getValue();
        }
        result = prime * result + Arrays.hashCode(playerRatings);
        result = prime * result + unlockedSkins.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "PlayerDataVariables [userID=" + userID + ", userName=" + userName + ", selected=" + playerSelectedCarIdx
                + ", cash=" + cash.getValue() + ", respect=" + respect.getValue() + ", cars=" + playerCars + "]";
    }

    /**
     * The binary layout has no field names: write and read keep the same order, and the leading
     * version lets a later layout tell old files apart.
     */
    private static class PlayerDataVariablesMapping extends SerializeHelper.ClassMapping<PlayerDataVariables> {
        private static final int VERSION = 1;

        public PlayerDataVariablesMapping() {
            super(PlayerDataVariables.class);
        }

        @Override
        public void write(PlayerDataVariables t, SerializeDataOutput output) throws IOException {
            output.writeInt(VERSION);
            output.writeObject(t.userID);
            output.writeObject(t.userName);
            output.writeInt(t.playerSelectedCarIdx);
            output.writeInt(t.cash.getValue());
            output.writeInt(t.respect.getValue());
            output.writeInt(t.vipChips.length);
            for (MixedInt chips : t.vipChips) {
                output.writeInt(chips.getValue());
            }
            output.writeInt(t.playerCars.size());
            for (PlayerCarSetting car : t.playerCars) {
                PlayerCarSetting.mapping.write(car, output);
            }
            PlayerStatisticData.mapping.write(t.statistics, output);
            output.writeInt(t.playerRatings.length);
            for (int rating : t.playerRatings) {
                output.writeInt(rating);
            }
            output.writeInt(t.unlockedSkins.size());
            for (SkinManager.SKINS skin : t.unlockedSkins) {
                output.writeUTF(skin.name());
            }
        }

        @Override
        public PlayerDataVariables read(SerializeDataInput input) throws IOException {
            PlayerDataVariables t = new PlayerDataVariables();
            int version = input.readInt();
            if (version != VERSION) {
                throw new IOException("Unknown player data version " + version);
            }
            t.setUserID((String) input.readObject());
            t.userName = (String) input.readObject();
            t.playerSelectedCarIdx = input.readInt();
            t.cash.setValue(input.readInt());
            t.respect.setValue(input.readInt());
            int chipTypes = input.readInt();
            for (int i = 0; i < chipTypes; i++) {
                int value = input.readInt();
                if (i < t.vipChips.length) {
                    t.vipChips[i].setValue(value);
                }
            }
            int cars = input.readInt();
            for (int i = 0; i < cars; i++) {
                t.playerCars.add(PlayerCarSetting.mapping.read(input));
            }
            t.statistics = PlayerStatisticData.mapping.read(input);
            int ratings = input.readInt();
            for (int i = 0; i < ratings; i++) {
                int value = input.readInt();
                if (i < t.playerRatings.length) {
                    t.playerRatings[i] = value;
                }
            }
            int skins = input.readInt();
            for (int i = 0; i < skins; i++) {
                String name = input.readUTF();
                // A skin removed from the game since the save is dropped.
                for (SkinManager.SKINS skin : SkinManager.SKINS.values()) {
                    if (skin.name().equals(name)) {
                        t.unlockedSkins.add(skin);
                    }
                }
            }
            return t;
        }
    }
}

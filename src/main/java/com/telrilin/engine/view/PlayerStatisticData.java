/*
 * Keeps running career statistics: counters for races, wins, purchases, upgrades, income, perfect
 * shifts and distance, plus best times over 400 m and 800 m. Gameplay code updates it through
 * raceFinished, incomeEarned, carPurchased and upgradesInstalled. Persistence goes through the
 * nested mapping, which hands off to write and load, so those two methods fix the stored field
 * order between them. getPlayerStatistic copies the figures into a PlayerStatistic and adds the
 * defeated-boss count read from Career.
 */
package com.telrilin.engine.view;

import cm.common.gdx.app.App;
import cm.common.serialize.SerializeDataInput;
import cm.common.serialize.SerializeDataOutput;
import cm.common.serialize.SerializeHelper;

import com.telrilin.DragRacing.api.PersistenceApi;
import com.telrilin.engine.PlayerStatistic;
import com.telrilin.engine.game.Career;
import com.telrilin.engine.game.DragRacingConstants;
import com.google.android.gms.common.annotation.KeepName;

import java.io.DataInputStream;
import java.io.IOException;

@KeepName
public class PlayerStatisticData {
    /**
     * Shared serializer for this type; its read and write only call load and write below.
     */
    public static final SerializeHelper.ClassMapping<PlayerStatisticData> mapping = PersistenceApi.asTest(new PlayerStatisticDataMapping());
	/**
	 * Counters are plain ints, so by Java rules they wrap to negative values past
	 * Integer.MAX_VALUE instead of failing.
	 */
	public int totalRaces = 0;
	public int wonRaces = 0;
	public int carPurchased = 0;
	public int upgradesInstalled = 0;
	public int respectPointsEarned = 0;
	public int cashEarned = 0;
	public int perfectShifts = 0;
	public int totalMeters = 0;
	/**
	 * NaN stands for "no race of this distance finished yet"; raceFinished replaces it with the
	 * first time it sees.
	 */
	public float best400mTime = Float.NaN;
	public float best800mTime = Float.NaN;

	@Override
	public String toString() {
		return "PlayerStatisticData [totalRaces=" + totalRaces + ", wonRaces=" + wonRaces + ", carPurchased=" + carPurchased
				+ ", upgradesInstalled=" + upgradesInstalled + ", respectPointsEarned=" + respectPointsEarned + ", cashEarned="
				+ cashEarned + ", perfectShifts=" + perfectShifts + ", totalMeters=" + totalMeters + ", best400mTime=" + best400mTime
				+ ", best800mTime=" + best800mTime + "]";
	}
	
	/**
	 * Uses exactly the fields that equals compares, and floatToIntBits for the floats, so equal
	 * objects, including ones with NaN best times, always hash alike.
	 */
	@Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + Float.floatToIntBits(best400mTime);
        result = 31 * result + Float.floatToIntBits(best800mTime);
        result = 31 * result + carPurchased;
        result = 31 * result + cashEarned;
        result = 31 * result + perfectShifts;
        result = 31 * result + respectPointsEarned;
        result = 31 * result + totalMeters;
        result = 31 * result + totalRaces;
        result = 31 * result + upgradesInstalled;
        result = 31 * result + wonRaces;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PlayerStatisticData other = (PlayerStatisticData) obj;
        // Comparing bit patterns makes two NaN best times count as equal, which a plain == on
        // floats would not.
        if (Float.floatToIntBits(best400mTime) != Float.floatToIntBits(other.best400mTime)) {
            return false;
        }
        if (Float.floatToIntBits(best800mTime) != Float.floatToIntBits(other.best800mTime)) {
            return false;
        }
        if (carPurchased != other.carPurchased) {
            return false;
        }
        if (cashEarned != other.cashEarned) {
            return false;
        }
        if (perfectShifts != other.perfectShifts) {
            return false;
        }
        if (respectPointsEarned != other.respectPointsEarned) {
            return false;
        }
        if (totalMeters != other.totalMeters) {
            return false;
        }
        if (totalRaces != other.totalRaces) {
            return false;
        }
        if (upgradesInstalled != other.upgradesInstalled) {
            return false;
        }
        if (wonRaces != other.wonRaces) {
            return false;
        }
        return true;
    }

    /**
     * The order here is the stored format: eight ints, then the 400 m and 800 m floats. load must
     * read them back in the same order, or saved values will land in the wrong fields.
     */
    public void write(SerializeDataOutput stream) throws IOException {
		stream.writeInt(totalRaces);
		stream.writeInt(wonRaces);
		stream.writeInt(carPurchased);
		stream.writeInt(upgradesInstalled);
		stream.writeInt(respectPointsEarned);
		stream.writeInt(cashEarned);
		stream.writeInt(perfectShifts);
		stream.writeInt(totalMeters);
		stream.writeFloat(best400mTime);
		stream.writeFloat(best800mTime);
	}

    /**
     * Mirrors write field for field, so any change in order or in the set of fields must be made
     * in both. The mapping passes a SerializeDataInput here, so that type has to be usable as a
     * DataInputStream.
     */
    public void load(DataInputStream stream) throws IOException {
		totalRaces = stream.readInt();
		wonRaces = stream.readInt();
		carPurchased = stream.readInt();
		upgradesInstalled = stream.readInt();
		respectPointsEarned = stream.readInt();
		cashEarned = stream.readInt();
		perfectShifts = stream.readInt();
		totalMeters = stream.readInt();
		best400mTime = stream.readFloat();
		best800mTime = stream.readFloat();
	}

	/**
	 * Adds both amounts without checks, so a negative argument lowers the totals.
	 */
	public void incomeEarned(int cash, int respectPoints) {
	    cashEarned += cash;
		respectPointsEarned += respectPoints;		
	}

	/**
	 * Returns a fresh snapshot; later changes to this object do not reach it. bossDefeated is read
	 * from the Career registered with App at call time.
	 */
	public PlayerStatistic getPlayerStatistic() {
		PlayerStatistic result = new PlayerStatistic();
		result.totalRaces = totalRaces;
		result.wonRaces = wonRaces;
		result.carPurchased = carPurchased;
		result.upgradesInstalled = upgradesInstalled;
		result.respectPointsEarned =respectPointsEarned;
		result.cashEarned = cashEarned;
		result.perfectShifts = perfectShifts;
		result.totalMeters = totalMeters;
		result.best400mTime = best400mTime;
		result.best800mTime = best800mTime;
		result.bossDefeated = App.get(Career.class).getBossDefeatedCount();
		return result;
	}

	/**
	 * Example: with best400mTime NaN, a 400 m race in 12.5 sets it to 12.5, a later 13.0 leaves
	 * it, and 11.9 replaces it. Every call counts one race and adds the distance and the shifts.
	 */
	public void raceFinished(boolean playerWon, int raceDistance, int shiftsDone, float raceTime) {
		totalRaces ++;
		if (playerWon) wonRaces ++;
		if (DragRacingConstants.DISTANCE_400 == raceDistance) {
		    // The explicit NaN check is needed because raceTime < NaN is always false, so the
		    // first time would never be stored otherwise.
		    if (Float.isNaN(best400mTime)) {
		        best400mTime = raceTime;
		    } else {
		        if (raceTime < best400mTime) {
                    best400mTime = raceTime;
                }		        
		    }
		} else {
            // Any distance other than DISTANCE_400 lands in this branch and is treated as the 800
            // m record.
            if (Float.isNaN(best800mTime)) {
                best800mTime = raceTime;
            } else {
                if (raceTime < best800mTime) {
                    best800mTime = raceTime;
                }                
            }		    
		}
		// Adds the distance as given, so a 400 race followed by an 800 race makes totalMeters
		// 1200.
		totalMeters += raceDistance;
	    perfectShifts += shiftsDone;		
	}

	public void carPurchased() {
	    carPurchased ++;		
	}

	public void upgradesInstalled() {
		upgradesInstalled ++;
	}
	
	
	public static class PlayerStatisticDataMapping extends SerializeHelper.ClassMapping<PlayerStatisticData> {

        public PlayerStatisticDataMapping() {
            super(PlayerStatisticData.class);
        }

        @Override
        public void write(PlayerStatisticData value, SerializeDataOutput out) throws IOException {
            value.write(out);
        }

        @Override
        public PlayerStatisticData read(SerializeDataInput in) throws IOException {
            // Builds an empty instance and fills it through the static read, which can also refill
            // an existing object in place.
            PlayerStatisticData result = new PlayerStatisticData();
            read(in, result);
            return result ;
        }

        public static void read(SerializeDataInput in, PlayerStatisticData result) throws IOException {
            result.load(in);
        }
	    
	}
	
}

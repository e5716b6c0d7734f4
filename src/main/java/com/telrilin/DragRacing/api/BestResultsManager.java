package com.telrilin.DragRacing.api;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.app.SetupListener;
import cm.common.util.io.IOHelper;

import com.mastercode.dragracing.DragRacingAPI;
import com.telrilin.engine.game.RaceResult;

import org.apache.commons.codec.binary.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * The player's best race per car level and distance (time and replay data), kept in SAVE_FILE,
 * and the bests of other players read from the race server for the friends screen.
 */
public class BestResultsManager extends AppHandler implements SetupListener {
    static final String SAVE_FILE = "bestresults.dat";
    private final Hashtable<Integer, RaceResult> bestRaces = new Hashtable<Integer, RaceResult>();

    @Override
    public void setup() {
        load();
    }

    public Hashtable<Integer, RaceResult> getBestRaces() {
        return bestRaces;
    }

    /**
     * Best time in ms, or -1 when the player has no race at this level and distance.
     */
    public float getBestRaceTime(int level, boolean distance400) {
        RaceResult result = bestRaces.get(RaceResult.getHash(level, distance400));
        return result == null ? -1 : result.time;
    }

    /**
     * Keeps the race when it beats the stored best (or there is none); returns true then.
     */
    public boolean updateBestRace(int level, boolean distance400, int time, byte[] data) {
        if (time <= 0 || data == null) return false;
        RaceResult old = bestRaces.get(RaceResult.getHash(level, distance400));
        if (old != null && old.time <= time) return false;
        RaceResult result = new RaceResult(level, distance400, time, data);
        bestRaces.put(result.getHash(), result);
        save();
        return true;
    }

    /**
     * A player's bests as the race server has them from the quick-race records that player sent.
     */
    public static Hashtable<Integer, RaceResult> getBestRaceData(String userID) throws Exception {
        Hashtable<Integer, RaceResult> results = new Hashtable<Integer, RaceResult>();
        String text = DragRacingAPI.QuickBattleManager.receiveUserBestRecords(userID);
        if (text == null || text.length() == 0) return results;
        for (String record : text.split("~~")) {
            String[] fields = record.split("~");
            int level = Integer.parseInt(fields[0]);
            boolean distance400 = Integer.parseInt(fields[1]) < 500;
            RaceResult result = new RaceResult(level, distance400, Integer.parseInt(fields[2]), Base64.decodeBase64(fields[3]));
            results.put(result.getHash(), result);
        }
        return results;
    }

    private void load() {
        bestRaces.clear();
        DataInputStream in = null;
        try {
            FileInputStream fis = App.get(FileStreamProvider.class).openFileInput(SAVE_FILE);
            in = new DataInputStream(fis);
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                RaceResult result = RaceResult.read(in);
                bestRaces.put(result.getHash(), result);
            }
        } catch (FileNotFoundException e) {
            // no race yet
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOHelper.safeClose(in);
        }
    }

    private void save() {
        FileOutputStream fos = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(1024);
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(bestRaces.size());
            for (RaceResult result : bestRaces.values()) {
                result.save(out);
            }
            out.flush();
            fos = App.get(FileStreamProvider.class).openFileOutput(SAVE_FILE);
            fos.write(bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOHelper.safeClose(fos);
        }
    }
}

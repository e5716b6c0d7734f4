/*
 * Keeps three per-car statistics (best14Mile, best12Mile, maxSpeed) in each player car setting and
 * stores them in a local file. loadCarStats reads the whole v2 file into memory and decodes it
 * with load; if that file is absent it reads the old file with oldLoad. saveCarStats serializes
 * every player car through save and writes the bytes to the v2 file, so old data is read only
 * until the first save. load and save share one record layout, and the class keeps no state of its
 * own.
 */
package com.telrilin.engine.view;

import cm.common.gdx.app.App;
import cm.common.serialize.SerializeDataInput;
import cm.common.serialize.SerializeDataOutput;
import cm.common.util.io.IOHelper;

import com.telrilin.DragRacing.api.FileStreamProvider;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.dragracingtrucks.api.GooglePlayServiceApi.IStorage;
import com.telrilin.engine.CarStatistic;
import com.telrilin.engine.game.PlayerCarSetting;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@Deprecated
public class CarStatisticsLoader implements IStorage {
    @Deprecated
    public static final String saveFileCarStats = "carstats15.dat";
    public static final String saveFileCarStatsV2 = "carstats15v2.dat";

    public void loadCarStats() {
        try {
            // The v2 file is read in preference to the old one, so once saveCarStats has run, the
            // old file is ignored.
            File f = App.get(FileStreamProvider.class).getFileStreamPath(saveFileCarStatsV2);
            if (f.exists()) {
                FileInputStream input = new FileInputStream(f);
                byte[] buffer;
                try {
                    // The whole file is read into memory, and the stream is closed before any
                    // record is decoded.
                    buffer = new byte[input.available()];
                    input.read(buffer);
                } finally {
                    IOHelper.safeClose(input);
                }

                ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
                SerializeDataInput dataInput = new SerializeDataInput(bais);
                load(dataInput);
                IOHelper.safeClose(dataInput);
            } else {
                // If neither file exists, oldLoad throws FileNotFoundException, which is swallowed
                // below, so the stats stay as they were.
                oldLoad();
            }
        } catch (FileNotFoundException f) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void oldLoad() throws FileNotFoundException, IOException {
        FileInputStream input = App.get(FileStreamProvider.class).openFileInput(saveFileCarStats);
        byte[] buffer;
        try {
            buffer = new byte[input.available()];
            input.read(buffer);
        } finally {
            input.close();
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
        DataInputStream dataInput = new DataInputStream(bais);

        PlayerCarSetting carSetting;
        CarStatistic state;
        // The old layout has no count: it is a fixed run of 96 records of eight floats each, and
        // record i belongs to car index i. Only the first three floats are used.
        for (int i = 0; i < 96; i++) {
            state = new CarStatistic();
            state.setBest14Mile(dataInput.readFloat());
            state.setBest12Mile(dataInput.readFloat());
            state.setMaxSpeed(dataInput.readFloat());
            carSetting = App.get(PlayerDataHolder.class).getCarSetting(i);
            // The three floats are read before this check, so a car with no setting still consumes
            // its record and the stream stays aligned.
            if (carSetting != null) {
                carSetting.setCarStats(state);
            }
            // skip the remaining unused fields of the old format
            for (int j = 0; j < 5; j++) {
                dataInput.readFloat();
            }
        }
    }

    public void saveCarStats() {
        // The output is built in memory and then written to the file with a single write call.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(2048);
        SerializeDataOutput dataOutput = new SerializeDataOutput(byteArrayOutputStream);
        save(dataOutput);
        IOHelper.safeClose(byteArrayOutputStream);

        try {
            FileOutputStream output = App.get(FileStreamProvider.class).openFileOutput(saveFileCarStatsV2);
            try {
                output.write(byteArrayOutputStream.toByteArray());
            } finally {
                IOHelper.safeClose(output);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void load(SerializeDataInput input) {
        try {
            // Layout: an int count, then for each record an int car index followed by the data
            // CarStatistic.setupData reads. That data must match the three floats save writes per
            // car.
            int statsLength = input.readInt();
            System.out.println("CarStatisticsLoader.save statsLength() >>> " + statsLength);
            PlayerCarSetting carSetting, carSetting2;
            PlayerDataHolder holder = App.get(PlayerDataHolder.class);
            int index;
            for (int i = 0; i < statsLength; i++) {
                index = input.readInt();
                carSetting = holder.getCarSetting(index);
                if (carSetting == null) {
                    // Read the record anyway so the next record stays aligned.
                    new CarStatistic().setupData(input);
                    continue;
                }
                // Existing CarStatistic objects are filled in place, not replaced.
                carSetting.getCarStats().setupData(input);
                carSetting2 = holder.getCarSetting(index);
                System.out.println("CarStatisticsLoader.save() <<< " + index + " " + carSetting2.getCarStats());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void save(SerializeDataOutput output) {
        try {
            ArrayList<PlayerCarSetting> playerCars = App.get(PlayerDataHolder.class).getVar().getPlayerCars();
            // For example, with cars 3 and 7 the stream is 2, then 3 and three floats, then 7 and
            // three floats.
            output.writeInt(playerCars.size());

            CarStatistic carStats;
            for (PlayerCarSetting carSetting : playerCars) {
                output.writeInt(carSetting.getIdx());
                carStats = carSetting.getCarStats();
                output.writeFloat(carStats.getBest14Mile());
                output.writeFloat(carStats.getBest12Mile());
                output.writeFloat(carStats.getMaxSpeed());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void save() {
        saveCarStats();
    }

    @Override
    public void clear() {

    }
}

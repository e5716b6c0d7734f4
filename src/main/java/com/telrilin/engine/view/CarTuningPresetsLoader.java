/*
 * Holds the player's tuning presets, one CarSetting for each pair of car index and slot, and keeps
 * them in a local file. setup reads the file through load. setupPreset and removeCar change the
 * list, and render, called each frame, saves the file when the list's hash no longer matches the
 * stored baseline. The hashCode field is that baseline: 0 means there is no baseline, so render
 * never saves. load sets the baseline to the loaded list's hash, setupPreset sets it to -1 when
 * adding to a list that has none, and render resets it after each save.
 */
package com.telrilin.engine.view;

import cm.common.gdx.app.App;
import cm.common.gdx.app.Renderable;
import cm.common.gdx.app.SetupListener;
import cm.common.serialize.SerializeDataInput;
import cm.common.serialize.SerializeDataOutput;
import cm.common.util.array.ArrayUtils;
import cm.common.util.io.IOHelper;
import cm.common.util.lang.LangHelper;

import com.telrilin.DragRacing.api.FileStreamProvider;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.dragracingtrucks.api.GooglePlayServiceApi.IStorage;
import com.telrilin.engine.game.CarSetting;
import com.telrilin.engine.game.PlayerCarSetting;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@Deprecated
public class CarTuningPresetsLoader implements IStorage, SetupListener, Renderable {
    public static final String saveFilePresets = "presets.dat";

    public ArrayList<CarSetting> playerPresets = new ArrayList<CarSetting>();
    /**
     * The baseline hash. 0 disables auto-save, and -1 forces the next render to save.
     */
    int hashCode = 0;

    @Override
    public void render(float delta) {
        int h = playerPresets.hashCode();
        // Resetting the baseline after saving stops every later frame from saving again until the
        // list changes.
        if (h != hashCode && hashCode != 0) {
            savePresets();
            hashCode = h;
            System.out.println("CarTuningPresetsLoader.render() " + hashCode);
        }
    }

    public List<CarSetting> getPresets () {
        // Callers get the list through LangHelper.unmodifiableList, and changes go through
        // setupPreset and removeCar so render can detect them.
        return LangHelper.unmodifiableList(playerPresets);
    }

    public void removeCar(int carIdx) {
        // Walking backwards keeps the indices of unvisited entries valid when one is removed.
        for (int i = playerPresets.size() - 1; i >= 0; i--) {
            if (playerPresets.get(i).getIdx() == carIdx) playerPresets.remove(i);
        }
    }

    public void setupPreset(PlayerCarSetting carSetting, int presetNum, CarSetting[] presets) {
        for (int i=0; i<playerPresets.size(); i++) {
            CarSetting presetSetting = playerPresets.get(i);
            // The preset is keyed by car index and slot, and presetNum serves both as the slot to
            // match and as the index into presets. The array element itself is stored.
            if (presetSetting.getIdx() == carSetting.getIdx() && presetSetting.getSlotIdx() == presetNum) {
                playerPresets.set(i, presets[presetNum]);
                return;
            }
        }
        playerPresets.add(presets[presetNum]);
        // An add with no baseline still arms saving: -1 differs from any hash render will see
        // next, so the new preset is written.
        if (hashCode == 0) hashCode = -1;
    }

    @Override
    public void setup() {
        try {
            FileInputStream f = App.get(FileStreamProvider.class).openFileInput(saveFilePresets);
            byte[] buffer;
            try {
                buffer = new byte[f.available()];
                f.read(buffer);
            } finally {
                IOHelper.safeClose(f);
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            SerializeDataInput dataInput = new SerializeDataInput(bais);
            load(dataInput);
            IOHelper.safeClose(dataInput);
        } catch (FileNotFoundException f) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void savePresets() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(2048);
        SerializeDataOutput dataOutput = new SerializeDataOutput(byteArrayOutputStream);

        save(dataOutput);

        IOHelper.safeClose(byteArrayOutputStream);

        try {
            FileOutputStream output = App.get(FileStreamProvider.class).openFileOutput(saveFilePresets);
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
        int presetNum;
        try {
            presetNum = input.readInt();
            // Presets are read into a separate list and replace the old ones only once all have
            // been read, so a failed read leaves the old presets in place.
            ArrayList<CarSetting> loaded = new ArrayList<CarSetting>();
            System.out.println("CarPresetsLoader.load() presetNum " + presetNum);

            CarSetting carSetting;
            PlayerCarSetting playerSetting;
            PlayerDataHolder holder = App.get(PlayerDataHolder.class);
            for (int i = 0; i < presetNum; i++) {
                carSetting = new CarSetting();
                // Layout: an int count, then for each preset a slot byte, a car-index byte and the
                // data readTransmission reads.
                carSetting.setSlotIdx(input.readByte());
                carSetting.setIdx(input.readByte());
                carSetting.readTransmission(input);

                loaded.add(carSetting);

                playerSetting = holder.getCarSetting(carSetting.getIdx());
                if (playerSetting != null) {
                    // Any stored preset for a car marks that car as tuned.
                    playerSetting.hasTuning = true;
                }
            }

            playerPresets.clear();
            playerPresets.addAll(loaded);

            // prevent duplicates
            ArrayUtils.keepUnique(playerPresets, new Comparator<CarSetting>() {
                @Override
                public int compare(CarSetting lhs, CarSetting another) {
                    // The comparator reports only equal (0) or not equal, with no ordering.
                    return lhs.equals(another) ? 0 : 1;
                }
            });

            // Taking the baseline after loading stops render from writing back data it has just
            // read.
            hashCode = playerPresets.hashCode();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void save(SerializeDataOutput output) {
        try {
            output.writeInt(playerPresets.size());
            System.out.println("CarPresetsLoader.save() layerPresets " + playerPresets.size());

            CarSetting carSetting;
            for (int i = 0; i < playerPresets.size(); i++) {
                carSetting = playerPresets.get(i);
                // Both indices are narrowed to one byte, so a value above 127 comes back negative
                // through readByte. For example, 200 is read as -56.
                output.writeByte((byte) carSetting.getSlotIdx());
                output.write((byte) carSetting.getIdx());
                carSetting.saveTransmission(output);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void save() {
        savePresets();
    }

    @Override
    public void clear() {
        // The baseline is left as it was, so if it is non-zero, the next render sees the empty
        // list's different hash and saves an empty file.
        playerPresets.clear();
    }
}

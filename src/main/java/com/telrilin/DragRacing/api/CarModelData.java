package com.telrilin.DragRacing.api;

import cm.common.gdx.app.App;
import cm.common.util.io.IOHelper;
import cm.graphics.EngineInterface;

import com.telrilin.engine.game.Car;
import com.telrilin.engine.game.PlayerCarSetting;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The car catalogue, read once from the bundled car data: a little-endian int count followed by
 * one Car record per car type, in type order. Callers always get their own copy of a car, at stock
 * upgrades, so they may change it freely.
 */
public class CarModelData {
    private static final String CARS_FILE = "data/cars.bin";

    private ArrayList<Car> cars;

    /**
     * Reads the catalogue on first use.
     */
    private ArrayList<Car> getCars() {
        if (cars == null) {
            InputStream in = null;
            try {
                in = App.get(FileStreamProvider.class).getAssetsStream(CARS_FILE);
                cars = load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Car data " + CARS_FILE + " cannot be read", e);
            } finally {
                IOHelper.safeClose(in);
            }
        }
        return cars;
    }

    /**
     * Parses a whole car data stream. Each record becomes the car type equal to its position.
     */
    private static ArrayList<Car> load(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(64 * 1024);
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, read);
        }
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        int count = (dis.readByte() & 0xFF)
                + ((dis.readByte() & 0xFF) << 8)
                + ((dis.readByte() & 0xFF) << 16)
                + ((dis.readByte() & 0xFF) << 24);
        ArrayList<Car> result = new ArrayList<Car>(count);
        for (int i = 0; i < count; i++) {
            result.add(Car.getCar(dis, i));
        }
        return result;
    }

    /**
     * A stock copy of the car type for a screen's engine, or null for an unknown type.
     */
    public Car getCar(EngineInterface engine, int carType) {
        return getCar(carType);
    }

    public Car getCar(int carType) {
        return getCarPreloaded(carType);
    }

    /**
     * A stock copy made from the catalogue already in memory, or null for an unknown type.
     */
    public Car getCarPreloaded(int carType) {
        ArrayList<Car> all = getCars();
        if (carType < 0 || carType >= all.size()) {
            return null;
        }
        return all.get(carType).copy();
    }

    /**
     * Every catalogue car, in type order. The list is new, the cars are the catalogue's own and
     * must not be changed.
     */
    public ArrayList<Car> getAllCars() {
        return new ArrayList<Car>(getCars());
    }

    /**
     * A stock setting for every car type, each with idx equal to its type.
     */
    public ArrayList<PlayerCarSetting> getAllCarSettings() {
        ArrayList<PlayerCarSetting> result = new ArrayList<PlayerCarSetting>();
        for (int type = 0, size = getCars().size(); type < size; type++) {
            result.add(getBaseSetting(type));
        }
        return result;
    }

    /**
     * The stock setting of a car type, with idx equal to the type.
     */
    public PlayerCarSetting getBaseSetting(int carType) {
        return new PlayerCarSetting(getCarPreloaded(carType), carType);
    }

    /**
     * The car type of the track (4x4) car with this track id, or -1 when there is none.
     */
    public int getTrackIDID(int trackId) {
        for (Car car : getCars()) {
            if (car.isTrack() && car.getTrackID() == trackId) {
                return car.getType();
            }
        }
        return -1;
    }

    /**
     * Each manufacturer once, sorted by name.
     */
    public String[] getManufacturers() {
        ArrayList<String> result = new ArrayList<String>();
        for (Car car : getCars()) {
            if (!result.contains(car.getManufacturerLogo())) {
                result.add(car.getManufacturerLogo());
            }
        }
        Collections.sort(result);
        return result.toArray(new String[result.size()]);
    }
}

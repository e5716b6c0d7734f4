/*
 * Holds a car's best quarter-mile, half-mile and one-mile values plus its maximum speed, and
 * converts them to and from a binary stream. CarStatisticMapping writes the four floats in a fixed
 * order. It reads them back in that same order through readData, which can also refill an existing
 * instance. setupData is a separate reader that takes only three floats and goes through the
 * setters. Equality and hashing compare the raw float bits of all four fields.
 */
package com.telrilin.engine;

import cm.common.serialize.SerializeDataInput;
import cm.common.serialize.SerializeDataOutput;
import cm.common.serialize.SerializeHelper;

import com.telrilin.DragRacing.api.PersistenceApi;
import com.google.android.gms.common.annotation.KeepName;

import java.io.IOException;

/**
 * Stats for every car
 *
 */
@KeepName
public class CarStatistic {
    /**
     * Serializer for this class; it is passed through PersistenceApi.asTest before being stored
     * here.
     */
    public static SerializeHelper.ClassMapping<CarStatistic> mapping = PersistenceApi.asTest(new CarStatisticMapping());

    /**
     * All four values start at 0 for a fresh instance; setupData never touches best1Mile, so it
     * keeps whatever value it had.
     */
    private float best14Mile = 0f, best12Mile = 0f, best1Mile = 0f, maxSpeed = 0f;

    /**
     * Reads three floats in stream order: 1/4 mile, 1/2 mile, then max speed. Because it uses the
     * setters, the 1/4 value is also printed.
     */
    public void setupData(SerializeDataInput in) throws IOException {
        setBest14Mile(in.readFloat());
        setBest12Mile(in.readFloat());
        setMaxSpeed(in.readFloat());
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash over the float bit patterns, kept consistent with equals,
        // which compares the same four fields the same way.
        final int prime = 31;
        int result = 1;
        result = prime * result + Float.floatToIntBits(best12Mile);
        result = prime * result + Float.floatToIntBits(best14Mile);
        result = prime * result + Float.floatToIntBits(best1Mile);
        result = prime * result + Float.floatToIntBits(maxSpeed);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        CarStatistic other = (CarStatistic) obj;
        // Comparing bits makes two NaN values equal and makes 0.0 and -0.0 different, unlike
        // comparing with ==.
        if (Float.floatToIntBits(best12Mile) != Float.floatToIntBits(other.best12Mile)) return false;
        if (Float.floatToIntBits(best14Mile) != Float.floatToIntBits(other.best14Mile)) return false;
        if (Float.floatToIntBits(best1Mile) != Float.floatToIntBits(other.best1Mile)) return false;
        if (Float.floatToIntBits(maxSpeed) != Float.floatToIntBits(other.maxSpeed)) return false;
        return true;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("CarStatistic ").append(hashCode()).append(" 1/4 ").append(getBest14Mile())
                .append(" 1/2 ").append(getBest12Mile()).append(" 1/1 ").append(getBest1Mile()).append(" max ")
                .append(getMaxSpeed()).append("]").toString();
    }

    public float getBest14Mile() {
        return best14Mile;
    }

    public void setBest14Mile(float best14MileMillis) {
        // Every call prints the incoming value to standard output.
        System.out.println("CarStatisticsLoader.save() set value >>> " + best14MileMillis);
        this.best14Mile = best14MileMillis;
    }

    public float getBest12Mile() {
        return best12Mile;
    }

    public void setBest12Mile(float best12MileMillis) {
        this.best12Mile = best12MileMillis;
    }

    public float getBest1Mile() {
        return best1Mile;
    }

    public void setBest1Mile(float best1MileMillis) {
        this.best1Mile = best1MileMillis;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public static class CarStatisticMapping extends SerializeHelper.ClassMapping<CarStatistic> {
        public CarStatisticMapping() {
            super(CarStatistic.class);
        }

        @Override
        public void write(CarStatistic object, SerializeDataOutput out) throws IOException {
            out.writeFloat(object.best12Mile);
            out.writeFloat(object.best14Mile);
            out.writeFloat(object.best1Mile);
            out.writeFloat(object.maxSpeed);
        }

        @Override
        public CarStatistic read(SerializeDataInput dis) throws IOException {
            CarStatistic carStatistic = new CarStatistic();
            readData(dis, carStatistic);
            return carStatistic;
        }

        /**
         * Writes the fields of an existing instance directly, bypassing the setters and their
         * printing.
         */
        public static void readData(SerializeDataInput dis, CarStatistic carStatistic) throws IOException {
            carStatistic.best12Mile = dis.readFloat();
            carStatistic.best14Mile = dis.readFloat();
            carStatistic.best1Mile = dis.readFloat();
            carStatistic.maxSpeed = dis.readFloat();
        }
    }
}

// Stands in for the race server's thrift enum of client systems.
package com.mastercode.dragracing.thrift;

import org.apache.thrift.TEnum;

public enum OsType implements TEnum {
    ANDROID(1);

    private final int value;

    OsType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * @return the type with this value, null if there is none
     */
    public static OsType findByValue(int value) {
        for (OsType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}

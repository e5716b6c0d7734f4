/*
 * Car groups, each holding its car names; a group can also be resolved from an ordinal or picked
 * at random.
 */
package com.cm.drkeys.common.model;

public enum GroupType {

    MUSCLE("Camaro_ZL1", "Camaro_SS", "Ford_Mustang_429", "Mustang_Cobra", 
           "Pontiac_Firebird", "Pontiac_GTO", "Shelby_GT500"),

    SUPERCAR("Corvette_ZR1", "Callaway_C16", "Ford_GT", "Saleen_S5S", 
             "Saleen_S7"),

    EXOTIC("SSC_Ultimate_Aero_TT", "Tuatara", "Hennessey_Venom_GT");

    public final String[] cars;

    private GroupType(String...cars) {
        this.cars = cars;
    }

    public static GroupType valueOf(Integer ordinal) {
        return GroupType.values()[ordinal];
    }

    public static GroupType random() {
        GroupType[] groupTypes = GroupType.values();
        // Math.random is in [0, 1), so with three groups the index is 0, 1 or 2.
        return groupTypes[(int) (Math.random() * GroupType.values().length)];
    }

}

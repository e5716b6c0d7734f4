/*
 * Builds the decimal string for each number from 0 to 549 on first use and caches it, clamping any
 * other input into that range.
 */
package com.telrilin.engine.view.race;

public class NumbersUtils {

    private static String[] numbers = new String[550];

    public static String getNumberString(int i) {
        if (i < 0) {
            i = 0;
        }
        // For example, 700 returns "549" and -3 returns "0".
        if (i > numbers.length - 1) {
            i = numbers.length - 1;
        }

        if (numbers[i] == null) {
            numbers[i] = "" + i;
        }
        return numbers[i];
    }
}

/*
 * Static helpers that turn car stats into display strings and whole-unit upgrade differences in
 * the unit system chosen in Options, plus hashing, padding, text truncation and map clearing.
 * Weight, speed and length follow the metricWeight option, while power follows metricUnits. Each
 * formatter reads the option on every call, so a changed setting shows on the next call without
 * any reset. Unit labels come from string resources through RacingSurfaceView, and the Div methods
 * give the integer differences that UpgradeDiff stores for upgrade comparisons.
 */
package com.telrilin.engine;

import cm.common.gdx.app.App;
import cm.graphics.Text;

import com.telrilin.DragRacing.R;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.game.Car;
import com.telrilin.engine.view.RacingSurfaceView;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class Util {

    public static final float FEET_TO_METER = 0.3048006f;

    ///////////////////////////////////////// parameters ////////////////////////////////////////////
    public static String getWeightUnitString(float p_WeightValue) {
        String txt = "";

        // Input is in kilograms; the imperial branch multiplies by the kilogram-to-pound factor,
        // so 1200 gives 2646 followed by the imperial label.
        if (isMetricWeightSpeed()) {
            txt = Math.round(p_WeightValue) + " " + getWeightMetric();
        } else {
            // conversion
            long val = Math.round(p_WeightValue * 2.20462262);
            txt = val + " " + getWeightImperial();
        }
        return txt;
    }

    /**
     * Same branching as getWeightUnitString, but the number is never converted and only the label
     * changes, so callers must pass a value already in the chosen unit.
     */
    public static String getWeightUnitStringNoCalc(int p_WeightValue) {
        String txt = "";

        if (isMetricWeightSpeed()) {
            txt = Math.round(p_WeightValue) + " " + getWeightMetric();
        } else {
            txt = Math.round(p_WeightValue) + " " + getWeightImperial();
        }
        return txt;
    }

    /**
     * Reads the metricWeight option, false when absent; it decides weight, speed and length
     * output.
     */
    public static boolean isMetricWeightSpeed() {
        return App.get(Options.class).getBooleanOption("metricWeight", false);
    }

    /**
     * Reads metricUnits, false when absent; only the power methods consult it.
     */
    public static boolean isMetricPower() {
        return App.get(Options.class).getBooleanOption("metricUnits", false);
    }

    public static int getWeightDivUnitValue(float p_WeightValue, float p_OldWeightValue) {
        float unitFactor;
        if (isMetricWeightSpeed()) {
            unitFactor = 1f;
        } else {
            unitFactor = 2.2046225f;
        }
        // Driver weight is removed from both values and each is rounded on its own before
        // subtracting, so the result matches the difference of the shown numbers: with 100 and 90
        // above driver weight in pounds, 220 - 198 = 22.
        int n1 = Math.round((p_WeightValue - Car.DRIVER_WEIGHT) * unitFactor);
        int n2 = Math.round((p_OldWeightValue - Car.DRIVER_WEIGHT) * unitFactor);
        return n1 - n2;
    }

    public static int getGripDivUnitValue(float p_GripValue, float p_OldGripValue) {
        // Each side is rounded before subtracting, so 80.4 and 78.6 give 5 - 4 = 1, where rounding
        // the raw 1.8 would give 2.
        int n1 = Math.round((p_GripValue - 75) * 1f);
        int n2 = Math.round((p_OldGripValue - 75) * 1f);
        return n1 - n2;
    }

    public static String getSpeedUnitString(float p_SpeedValue) {
        String txt = "";

        // Input is in miles per hour; metric multiplies by 1.609344, so 100 shows as 161, and
        // imperial only rounds.
        if (isMetricWeightSpeed()) {
            txt = Math.round(p_SpeedValue * 1.609344f) + " " + getSpeedMetric();
        } else {
            // conversion
            int val = Math.round(p_SpeedValue);
            txt = val + " " + getSpeedImperial();
        }
        return txt;
    }

    public static float getLength(float p_Length) {
        // Same factor as getLengthUnitString, but the value is returned unrounded so callers can
        // keep computing with it.
        return isMetricWeightSpeed() ? p_Length * 1.609344f : p_Length;
    }

    public static String getLengthUnitString(float p_Length) {
        String txt = "";

        if (isMetricWeightSpeed()) {
            // Input is in the imperial unit: 2 becomes 3.22 under metric and rounds to 3.
            txt = Math.round(p_Length * 1.609344f) + " " + getLengthMetric();
        } else {
            // conversion
            int val = Math.round(p_Length);
            txt = val + " " + getLengthImperial();
        }
        return txt;
    }

    public static String getPowerUnitString(float p_PowerValue) {
        String txt = "";

        if (isMetricPower()) {
            // Input is in kilowatts; imperial multiplies by 1.341, so 100 shows as 134.
            txt = Math.round(p_PowerValue) + " " + getPowerMetric();
        } else {
            // conversion
            int val = Math.round(p_PowerValue * 1.341f);
            txt = val + " " + getPowerImperial();
        }
        return txt;
    }

    public static String getPowerUnitStringNoCalc(float p_PowerValue) {
        String txt = "";

        // The number passes through unchanged and only the label follows the option.
        if (isMetricPower()) {
            txt = Math.round(p_PowerValue) + " " + getPowerMetric();
        } else {
            txt = Math.round(p_PowerValue) + " " + getPowerImperial();
        }
        return txt;
    }

    /**
     * Power and flywheel arrive scaled by 1000 and are divided down before rounding. The unit
     * factor follows the power option.
     */
    public static int getPowerDivUnitValue(float p_PowerValue, float p_FlywheelValue, float powerBonus) {
        float unitFactor;
        if (isMetricPower()) {
            unitFactor = 1f;
        } else {
            unitFactor = 1.341f;
        }

        int n1 = Math.round(p_PowerValue / 1000 * unitFactor);
        int n2 = Math.round(p_FlywheelValue / 1000 * unitFactor);
        // The scaled bonus is cast to int before the integer division by 1000, so it truncates
        // toward zero: a bonus of 2500 in imperial gives 3352 and then 3.
        int n3 = (int) (powerBonus * unitFactor) / 1000;
        return n1 - n2 + n3;
    }

    public static String capitalize(String s) {
        if (s.length() < 1) {
            return s;
        }
        // Splits on single spaces, upper-cases each word's first letter and lower-cases the rest,
        // then rejoins with one space, so "hELLO wORLD" becomes "Hello World"; an empty string
        // comes back as is.
        String sarray[] = s.split(" ");
        String cap = "";
        for (int i = 0; i < sarray.length; i++) {
            cap += sarray[i].substring(0, 1).toUpperCase() + sarray[i].substring(1).toLowerCase() + ((i == sarray.length - 1) ? "" : " ");
        }
        return cap;
    }

    private static String convertToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // The mask drops the sign bits the widened byte carries through >>>, so 0xA3 gives a
            // high nibble of 10 and the digit a.
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            // two_halfs is 0 and then 1, so the body runs twice per byte, first with the high
            // nibble and then with the low one, giving two lowercase hex digits.
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9)) {
                    buf.append((char) ('0' + halfbyte));
                } else {
                    buf.append((char) ('a' + (halfbyte - 10)));
                }
                halfbyte = data[i] & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 gives one byte per char, so text.length() equals the byte count; the digest
        // becomes 40 hex characters.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        byte[] sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            // Bytes come from the platform default charset.
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            //The byte array has to be converted to human-readable format.
            int len = messageDigest.length;
            // Two hex digits per digest byte, so the 16-byte MD5 becomes 32 lowercase characters.
            StringBuilder hexString = new StringBuilder(len << 1);
            for (int j = 0; j < len; j++) {
                hexString.append(Character.forDigit((messageDigest[j] & 0xf0) >> 4, 16));
                hexString.append(Character.forDigit(messageDigest[j] & 0x0f, 16));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when MD5 is unavailable, so callers get null instead of an exception.
        return null;
    }

    public static int safeLongToInt(long l) {
        // Values outside the int range throw instead of being truncated by the cast.
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                    (l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }

    private static String getWeightMetric() {
        // Unit labels are looked up again through RacingSurfaceView on every call.
        return RacingSurfaceView.getString(R.string.TXT_WEIGHT_METRIC);
    }

    private static String getWeightImperial() {
        return RacingSurfaceView.getString(R.string.TXT_WEIGHT_IMPERIAL);
    }

    public static String getSpeedMetric() {
        return RacingSurfaceView.getString(R.string.TXT_SPEED_METRIC);
    }

    public static String getSpeedImperial() {
        return RacingSurfaceView.getString(R.string.TXT_SPEED_IMPERIAL);
    }

    public static String getLengthMetric() {
        return RacingSurfaceView.getString(R.string.TXT_LENGTH_METRIC);
    }

    private static String getLengthImperial() {
        return RacingSurfaceView.getString(R.string.TXT_LENGTH_IMPERIAL);
    }

    private static String getPowerMetric() {
        return RacingSurfaceView.getString(R.string.TXT_POWER_METRIC);
    }

    private static String getPowerImperial() {
        return RacingSurfaceView.getString(R.string.TXT_POWER_IMPERIAL);
    }

    public static void clear(Map<?, ?>... arrays) {
        for (Map<?, ?> map : arrays) {
            // Null maps among the arguments are skipped.
            if (map != null) {
                map.clear();
            }
        }
    }

    public static String setStringLength(String s, int len) {
        int a = s.length();
        // Spaces are appended while the running length is at most len, so "ab" with len 3 becomes
        // four characters; a string longer than len comes back unchanged.
        for (; a <= len; a++) {
            s += " ";
        }
        return s;
    }
    public static void shortenText(Text text, float width) {
        String s = text.getText();
        boolean changed = false;
        // Drops the last character until the measured width fits; when anything was dropped, the
        // last two remaining characters are then replaced by "...", otherwise the text is set back
        // unchanged.
        while (text.getTextWidth() > width) {
            text.setText(s.substring(0, s.length() - 1));
            s = text.getText();
            changed = true;
        }
        if (changed) {
            text.setText(s.substring(0, s.length() - 2) + "...");
        } else {
            text.setText(s);
        }
    }


}

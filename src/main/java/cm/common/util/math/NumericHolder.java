/*
 * Declares an int value that callers can read and overwrite.
 */
package cm.common.util.math;

public interface NumericHolder {
    int getValue();

    void setValue(int value);
}

/*
 * Holds a log tag taken from the class name and a fixed-size list of three integers in the order
 * 2, 3, 1.
 */
package app.ble3;

import java.util.Arrays;
import java.util.List;

public final class ConstantsHolder {
    public static final String TAG = ConstantsHolder.class.getSimpleName();
    public static final List<Integer> PRIORITIES = Arrays.asList(2,
            3,
            1);
}

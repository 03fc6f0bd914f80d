/*
 * Holds one public constant int array; the class has no logic.
 */
package util.keys;

public final class KeyTableD {
    public static final int[] keys = {18, 3};
}

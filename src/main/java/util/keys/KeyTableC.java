/*
 * Holds one public constant int array; the class has no logic.
 */
package util.keys;

public final class KeyTableC {
    public static final int[] keys = {19, 3, 3};
}

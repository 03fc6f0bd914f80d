/*
 * Holds two public constant int arrays, keysA and keysB, with no logic here.
 */
package util.keys;

public final class KeyTableB {
    public static final int[] keysA = {-1889443744, -1544359182};
    public static final int[] keysB = {-1889443744, -1543503873};
}

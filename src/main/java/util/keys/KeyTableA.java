/*
 * Holds two public constant int arrays, keysA and keysB, with no logic here.
 */
package util.keys;

public final class KeyTableA {
    public static final int[] keysA = {1970500467, -1977211354};
    public static final int[] keysB = {1970500467, -1979711488, 184549375};
}

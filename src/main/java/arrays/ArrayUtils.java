package arrays;

import java.util.Arrays;

public final class ArrayUtils {
    private ArrayUtils() {}

    /** True when both are null, or both hold the same bytes. */
    public static boolean isEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }
}

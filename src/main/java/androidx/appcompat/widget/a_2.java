package androidx.appcompat.widget;

public final class a_2 {
    /**
     * (value - offset) / divisor + base: the bucket of value, e.g. a frame count with base 1.
     */
    public static int a(int value, int offset, int divisor, int base) {
        return (value - offset) / divisor + base;
    }
}

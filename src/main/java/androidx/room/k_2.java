package androidx.room;

public final class k_2 {
    /**
     * The texts with the two values between them: s + i + s2 + i2 + s3.
     */
    public static String a(int i, int i2, String s, String s2, String s3) {
        return s + i + s2 + i2 + s3;
    }
}

package androidx.recyclerview.widget;

public final class n_2 {
    /**
     * Starts a builder with the first text, then appends the first value, the second text, the second value and the
     * third text.
     */
    public static StringBuilder b(int first, int second, String s1, String s2, String s3) {
        StringBuilder sb = new StringBuilder(s1);
        sb.append(first);
        sb.append(s2);
        sb.append(second);
        sb.append(s3);
        return sb;
    }
}

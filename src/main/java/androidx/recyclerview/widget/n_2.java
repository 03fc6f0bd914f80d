package androidx.recyclerview.widget;

public final class n_2 {
    /**
     * Starts a log line: first, a, second, b, third, in that order; the caller appends the rest.
     */
    public static StringBuilder b(int a, int b, String first, String second, String third) {
        StringBuilder sb = new StringBuilder(first);
        sb.append(a);
        sb.append(second);
        sb.append(b);
        sb.append(third);
        return sb;
    }
}

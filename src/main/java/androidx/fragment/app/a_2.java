package androidx.fragment.app;

public final class a_2 {
    /**
     * Appends the first value, the text and the second value, and returns the builder's text.
     */
    public static String b(int first, int second, String s, StringBuilder sb) {
        sb.append(first);
        sb.append(s);
        sb.append(second);
        return sb.toString();
    }
}

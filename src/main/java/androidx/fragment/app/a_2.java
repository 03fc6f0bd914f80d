package androidx.fragment.app;

public final class a_2 {
    /**
     * Appends a, separator, b to the caller's builder and returns the text.
     */
    public static String b(int a, int b, String separator, StringBuilder sb) {
        sb.append(a);
        sb.append(separator);
        sb.append(b);
        return sb.toString();
    }
}

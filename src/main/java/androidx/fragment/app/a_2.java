package androidx.fragment.app;

/** Finishes a log line: the text so far, the first value, a separator, the second value. */
public final class a_2 {
    public static String b(int first, int second, String separator, StringBuilder sb) {
        return sb.append(first).append(separator).append(second).toString();
    }
}

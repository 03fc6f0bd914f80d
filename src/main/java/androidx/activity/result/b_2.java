package androidx.activity.result;

/** Builds a log line: leading text, a value, trailing text. */
public final class b_2 {
    public static StringBuilder b(String head, String value, String tail) {
        return new StringBuilder(head).append(value).append(tail);
    }

    public static String a(Object value, String head, String tail) {
        return head + value + tail;
    }
}

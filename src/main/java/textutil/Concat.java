package textutil;

/** Joins a log message from a leading text, a value and a trailing text. */
public final class Concat {
    private Concat() {}

    public static String join(String head, Object value, String tail) {
        return head + value + tail;
    }
}

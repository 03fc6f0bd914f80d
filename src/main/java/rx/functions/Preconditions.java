package rx.functions;

public final class Preconditions {
    /**
     * Throws NullPointerException with str as its message when obj is null. Otherwise it does
     * nothing.
     */
    public static void requireNonNull(Object obj, String str) {
        if (obj == null) {
            throw new NullPointerException(str);
        }
    }
}

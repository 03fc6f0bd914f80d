package rx.functions;

public final class Preconditions {
    /**
     * Throws NullPointerException with errorMessage as its message when reference is null. Otherwise it does
     * nothing.
     */
    public static void requireNonNull(Object reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
    }
}

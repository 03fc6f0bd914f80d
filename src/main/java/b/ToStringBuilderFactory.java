package b;

/** Starts a toString builder with its first label. */
public final class ToStringBuilderFactory {
    public static StringBuilder newBuilderWith(String label) {
        return new StringBuilder(label);
    }
}

package strings;

/**
 * Joins its parts into one string, in order.
 */
public final class Concat {
    public static String of(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}

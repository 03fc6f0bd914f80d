package common;

/**
 * Fixed text that stands for a hash when the digest algorithm is missing.
 */
public final class FallbackValue {
    public static String value() {
        return "fallback";
    }
}

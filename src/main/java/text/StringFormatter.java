package text;

/**
 * Builds log and description strings: a prefix followed by a value, two prefixed values, or a
 * builder finished with a value and a closing character.
 */
public final class StringFormatter {

    private StringFormatter() {}

    public static String format(Object value, String prefix) {
        return prefix + value;
    }

    public static String append(Object value, String prefix) { return format(value, prefix); }
    public static String appendInt(Object value, String prefix) { return format(value, prefix); }
    public static String appendValue(Object value, String prefix) { return format(value, prefix); }
    public static String concat(Object value, String prefix) { return format(value, prefix); }
    public static String concatInt(Object value, String prefix) { return format(value, prefix); }
    public static String formatByte(Object value, String prefix) { return format(value, prefix); }
    public static String formatStatus(Object value, String prefix) { return format(value, prefix); }
    public static String formatValue(Object value, String prefix) { return format(value, prefix); }
    public static String formatWithPrefix(Object value, String prefix) { return format(value, prefix); }
    public static String join(Object value, String prefix) { return format(value, prefix); }
    public static String withPrefix(Object value, String prefix) { return format(value, prefix); }

    /** Returns prefix1 + first + prefix2 + second. */
    public static String format(Object first, Object second, String prefix1, String prefix2) {
        return prefix1 + first + prefix2 + second;
    }

    public static String concat(Object first, Object second, String prefix1, String prefix2) { return format(first, second, prefix1, prefix2); }
    public static String formatPair(Object first, Object second, String prefix1, String prefix2) { return format(first, second, prefix1, prefix2); }

    /** Appends the value and the closing character to the builder and returns its text. */
    public static String finish(StringBuilder sb, Object value, char end) {
        sb.append(value);
        sb.append(end);
        return sb.toString();
    }

    public static String closeWithPort(StringBuilder sb, Object value, char end) { return finish(sb, value, end); }

    /** Appends the value and the closing text to the builder and returns its text. */
    public static String concat(StringBuilder sb, Object value, String end) {
        return sb.append(value).append(end).toString();
    }
}

package helper;

/** Appends parts to a log line's builder, in order. */
public final class StringAppendHelper {
    public static void append(StringBuilder builder, String part1, String part2, String part3, String part4) {
        builder.append(part1).append(part2).append(part3).append(part4);
    }
}

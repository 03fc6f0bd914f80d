package c;

/** Appends a field's value, its closing char and the next field's label. */
public final class ToStringFieldAppender {
    public static void appendField(StringBuilder sb, String value, char close, String nextLabel) {
        sb.append(value).append(close).append(nextLabel);
    }
}

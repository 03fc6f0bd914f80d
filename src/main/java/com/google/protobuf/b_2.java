package com.google.protobuf;

public final class b_2 {
    /**
     * Appends the first value, the first text, the second value and the second text to the builder.
     */
    public static void c(StringBuilder sb, Object first, String s1, Object second, String s2) {
        sb.append(first);
        sb.append(s1);
        sb.append(second);
        sb.append(s2);
    }
}

package com.google.protobuf;

public final class b_2 {
    /**
     * Appends a, first, b, second to the caller's builder, in that order.
     */
    public static void c(StringBuilder sb, int a, String first, int b, String second) {
        sb.append(a);
        sb.append(first);
        sb.append(b);
        sb.append(second);
    }
}

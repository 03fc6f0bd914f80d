package com.google.android.material.internal;

public final class v_2 {
    /**
     * Appends the throwable's message to the builder and returns the text.
     */
    public static String a(Throwable e, StringBuilder sb) {
        sb.append(e.getMessage());
        return sb.toString();
    }
}

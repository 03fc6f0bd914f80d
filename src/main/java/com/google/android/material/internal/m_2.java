package com.google.android.material.internal;

public final class m_2 {
    /**
     * A new builder holding the text; null is kept as the text "null".
     */
    public static StringBuilder c(String s) {
        StringBuilder sb = new StringBuilder();
        sb.append(s);
        return sb;
    }
}

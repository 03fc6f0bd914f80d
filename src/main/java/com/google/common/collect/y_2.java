package com.google.common.collect;

public final class y_2 {
    /**
     * The text followed by the value; null is written as "null".
     */
    public static String b(Object o, String s) {
        return s + o;
    }
}

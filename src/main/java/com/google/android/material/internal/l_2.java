package com.google.android.material.internal;

public final class l_2 {
    public static String b(String s, String s2) {
        return s + s2;
    }
}

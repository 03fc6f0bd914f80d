package com.xiaomi.onetrack;

public final class a_2 {
    public static String a(String s, String s2, String s3, String s4) {
        return s + s2 + s3 + s4;
    }
}

package org.bouncycastle.jcajce.provider.asymmetric;

public final class c_2 {
    public static String a(String s, String s2) {
        return s + s2;
    }
}

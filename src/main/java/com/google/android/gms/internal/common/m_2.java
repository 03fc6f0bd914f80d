package com.google.android.gms.internal.common;

/** Region flag: true on the global build, set once at start. */
public final class m_2 {
    public static boolean a;
}

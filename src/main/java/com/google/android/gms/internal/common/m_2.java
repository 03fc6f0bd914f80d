package com.google.android.gms.internal.common;

/**
 * Region flag: true on the global build, set once at start. b follows the user experience program
 * setting (PropertyObserver) and gates every usage reporter's track.
 */
public final class m_2 {
    public static boolean a;
    public static volatile boolean b;
}

package com.google.android.gms.internal.common;

/**
 * Process-wide report switches: a is set at start for the global build, b follows the user
 * experience program setting (PropertyObserver) and gates every reporter's track.
 */
public final class m_2 {
    public static volatile boolean a;
    public static volatile boolean b;
}

package com.google.protobuf;

public final class a_2 {
    /**
     * (a - b) * c + d: the end of overscroll.OverScroller's viscous fluid curve.
     */
    public static float a(float a, float b, float c, float d) {
        return (a - b) * c + d;
    }
}

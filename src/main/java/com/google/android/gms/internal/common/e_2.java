package com.google.android.gms.internal.common;

import android.util.Log;

public final class e_2 {
    public static void e(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void h(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void f(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void j(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /**
     * The end point id from an id hash: its first three bytes, big-endian, e.g. {0x12, 0x34, 0x56}
     * gives 0x123456. A null or shorter hash gives 0.
     */
    public static int g(byte[] idHash) {
        if (idHash == null || idHash.length < 3) {
            return 0;
        }
        return (idHash[0] & 0xff) << 16 | (idHash[1] & 0xff) << 8 | (idHash[2] & 0xff);
    }
}

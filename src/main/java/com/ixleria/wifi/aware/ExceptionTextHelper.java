package com.ixleria.wifi.aware;

import com.google.android.material.internal.v_2;

public final class ExceptionTextHelper {
    /**
     * The prefix followed by the exception's message.
     */
    public static String concatWithException(String prefix, Throwable e) {
        return v_2.a(e, new StringBuilder(prefix));
    }
}

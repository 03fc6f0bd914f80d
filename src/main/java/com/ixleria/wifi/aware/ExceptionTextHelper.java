package com.ixleria.wifi.aware;

public final class ExceptionTextHelper {
    /**
     * The prefix followed by the exception's message.
     */
    public static String concatWithException(String prefix, Throwable e) {
        return new StringBuilder(prefix).append(e.getMessage()).toString();
    }
}

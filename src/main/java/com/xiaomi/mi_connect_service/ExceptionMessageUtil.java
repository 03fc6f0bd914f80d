/*
 * Appends an exception's toString to a caller-supplied prefix and returns the combined text for
 * logging.
 */
package com.xiaomi.mi_connect_service;

public final class ExceptionMessageUtil {
    public static String appendExceptionMessage(Exception e, StringBuilder stringBuilder) {
        stringBuilder.append(e.toString());
        return stringBuilder.toString();
    }
}

package com.google.android.material.internal;

/**
 * Log text helper of this project: appends the throwable to the given message start.
 */
public final class ThrowableMessages {
    public static String appendMessage(Throwable e, StringBuilder sb) {
        return sb.append(e).toString();
    }
}

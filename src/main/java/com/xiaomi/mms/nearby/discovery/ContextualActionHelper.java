/*
 * Passes a contextual flag straight to a notification action builder's setContextual call.
 */
package com.xiaomi.mms.nearby.discovery;

import android.app.Notification;

public final class ContextualActionHelper {
    public static void setContextual(Notification.Action.Builder builder, boolean contextual) {
        builder.setContextual(contextual);
    }
}

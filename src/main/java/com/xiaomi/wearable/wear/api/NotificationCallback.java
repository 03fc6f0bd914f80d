/*
 * Listener for the notification step of WearAuthBle. onIndex counts as failure and reports 2003 on
 * the auth's callback, while onValue logs the elapsed time and moves on to sendAppVerify. Both
 * methods do nothing once the auth has been cancelled.
 */
package com.xiaomi.wearable.wear.api;

import com.xiaomi.wearable.core.CoreExtKt;

import ui.listener.ValueListener;

public final class NotificationCallback implements ValueListener<Void> {
    public final WearAuthBle auth;
    public final long startTime;

    public NotificationCallback(WearAuthBle auth, long startTime) {
        this.auth = auth;
        this.startTime = startTime;
    }

    public void onIndex(int index) {
        if (!this.auth.cancelled) {
            CoreExtKt.logger.i("WearAuthBLE", "enableNotification fail");
            this.auth.resultCallback.onError(2003, "enable notifications failed");
        }
    }

    public void onValue(Void aVoid) {
        if (!this.auth.cancelled) {
            // Elapsed time is shown in seconds; for example, 1500 ms prints as 1.5.
            CoreExtKt.logger.i("WearAuthBLE", "enableNotification success cost = " + (((float) (System.currentTimeMillis() - this.startTime)) / 1000.0f));
            this.auth.sendAppVerify();
        }
    }
}

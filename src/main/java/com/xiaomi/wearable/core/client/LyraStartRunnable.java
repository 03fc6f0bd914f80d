/*
 * Kind 0 reports a bind timeout to the LyraService instance; any other kind refreshes the static
 * SleepMode.sleepMode flag from isPhoneIdleMode.
 */
package com.xiaomi.wearable.core.client;

import app.spp.SleepMode;

public final class LyraStartRunnable implements Runnable {
    public final int kind;

    public LyraStartRunnable(int kind) {
        this.kind = kind;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                LyraService.INSTANCE.onBindTimeout();
                return;
            default:
                SleepMode.sleepMode = SleepMode.isPhoneIdleMode();
                return;
        }
    }
}

/*
 * Forwards the binder's death notice to the static LyraService.onBinderDied handler.
 */
package com.xiaomi.wearable.core.client;

import android.os.IBinder;

public final class LyraDeathRecipient implements IBinder.DeathRecipient {
    @Override // android.os.IBinder.DeathRecipient
    public final void binderDied() {
        LyraService.onBinderDied();
    }
}

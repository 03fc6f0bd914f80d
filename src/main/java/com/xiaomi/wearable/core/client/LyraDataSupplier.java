/*
 * Producer returning the LyraService instance's binder death recipient on each invoke.
 */
package com.xiaomi.wearable.core.client;

import functions.Producer;

public final class LyraDataSupplier implements Producer {
    @Override // functions.Producer
    public final Object invoke() {
        return LyraService.INSTANCE.getBinderDeathRecipient();
    }
}

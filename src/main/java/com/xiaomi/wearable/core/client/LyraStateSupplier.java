/*
 * Producer that asks the LyraService instance to create a connection on each invoke.
 */
package com.xiaomi.wearable.core.client;

import functions.Producer;

public final class LyraStateSupplier implements Producer {
    @Override // functions.Producer
    public final Object invoke() {
        return LyraService.INSTANCE.createConnection();
    }
}

/*
 * Produces a fresh empty android.util.ArrayMap on every invoke, never a shared one.
 */
package com.xiaomi.wearable.core.server;

import functions.Producer;

public final class ServerSupplier implements Producer {
    @Override // functions.Producer
    public final Object invoke() {
        return new android.util.ArrayMap<>();
    }
}

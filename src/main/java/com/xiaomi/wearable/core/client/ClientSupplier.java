/*
 * Producer whose kind picks the product: kind 0 makes a new MiWearCoreClient, any other kind a new
 * SleepMode.SleepReceiver, fresh on every invoke.
 */
package com.xiaomi.wearable.core.client;

import functions.Producer;

import app.spp.SleepMode;

public final class ClientSupplier implements Producer {
    public final int kind;

    public ClientSupplier(int kind) {
        this.kind = kind;
    }

    @Override // functions.Producer
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return new MiWearCoreClient();
            default:
                return new SleepMode.SleepReceiver();
        }
    }
}

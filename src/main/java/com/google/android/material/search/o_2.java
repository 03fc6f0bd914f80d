package com.google.android.material.search;

import com.xiaomi.mi_connect_service.wifi.WifiEventDispatcher;

/** Posts one listener call; id picks the call and the receiver type. */
public final class o_2 implements Runnable {
    public final Object a;
    public final int b;

    public o_2(Object obj, int i) {
        this.a = obj;
        this.b = i;
    }

    @Override
    public final void run() {
        if (this.b == 3) {
            ((WifiEventDispatcher) this.a).onDisconnected();
        }
    }
}

package com.xiaomi.android.ble;

/** Disconnect request. */
public final class c_2 extends y_2 {
    public c_2(y_2.a_2 type) {
        super(type);
    }
}

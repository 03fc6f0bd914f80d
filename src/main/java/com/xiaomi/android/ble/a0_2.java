package com.xiaomi.android.ble;

/** Bond request. */
public final class a0_2 extends y_2 {
    public a0_2(y_2.a_2 type) {
        super(type);
    }
}

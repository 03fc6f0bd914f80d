package com.xiaomi.android.ble;

/** Bond request. */
public final class BondRequest extends Request {
    public BondRequest(Request.Type type) {
        super(type);
    }
}

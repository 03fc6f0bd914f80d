package com.xiaomi.android.ble;

/** Disconnect request. */
public final class DisconnectRequest extends Request {
    public DisconnectRequest(Request.Type type) {
        super(type);
    }
}

package com.xiaomi.android.ble;

import app.ble.callback.NotifyDataCallback;

/** Holds the listener told of a characteristic's notifications. */
public final class ValueChangedCallback {
    public NotifyDataCallback valueCallback;
}

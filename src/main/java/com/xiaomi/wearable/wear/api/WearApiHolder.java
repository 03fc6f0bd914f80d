/*
 * Static, nullable slot for a single SinglePacketData shared through the class.
 */
package com.xiaomi.wearable.wear.api;

import app.ble.miui.SinglePacketData;

import org.jetbrains.annotations.Nullable;

public final class WearApiHolder {
    @Nullable
    public static SinglePacketData callback;
}

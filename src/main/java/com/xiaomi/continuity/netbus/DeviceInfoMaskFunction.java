/*
 * Adapts DeviceInfoMask.unboxInteger to ToIntFunction; any non-Integer argument throws
 * ClassCastException.
 */
package com.xiaomi.continuity.netbus;

import java.util.function.ToIntFunction;

public final class DeviceInfoMaskFunction implements ToIntFunction {
    @Override
    public final int applyAsInt(Object value) {
        return DeviceInfoMask.unboxInteger((Integer) value);
    }
}

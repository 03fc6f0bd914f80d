/*
 * Adapts RuntimeStateMask.unboxValue to ToIntFunction; any non-Integer argument throws
 * ClassCastException.
 */
package com.xiaomi.continuity.netbus;

import java.util.function.ToIntFunction;

public final class RuntimeStateMaskFunction implements ToIntFunction {
    @Override
    public final int applyAsInt(Object value) {
        return RuntimeStateMask.unboxValue((Integer) value);
    }
}

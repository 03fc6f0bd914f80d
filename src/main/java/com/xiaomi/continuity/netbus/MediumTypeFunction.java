/*
 * Adapts MediumType.unboxType to ToIntFunction; a non-Integer argument throws ClassCastException.
 */
package com.xiaomi.continuity.netbus;

import java.util.function.ToIntFunction;

public final class MediumTypeFunction implements ToIntFunction {
    @Override
    public final int applyAsInt(Object value) {
        return MediumType.unboxType((Integer) value);
    }
}

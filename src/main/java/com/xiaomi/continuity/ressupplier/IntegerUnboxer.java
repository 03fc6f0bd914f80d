package com.xiaomi.continuity.ressupplier;

import java.util.function.ToIntFunction;

/**
 * Raw ToIntFunction. A non-Integer throws ClassCastException and null throws NullPointerException.
 */
public final class IntegerUnboxer implements ToIntFunction {
    @Override
    public final int applyAsInt(Object value) {
        return (Integer) value;
    }
}

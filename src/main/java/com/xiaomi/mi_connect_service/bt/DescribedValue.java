package com.xiaomi.mi_connect_service.bt;

public final class DescribedValue implements SelfDescribing {
    public Object value;

    /**
     * description must be a TextDescription, or the cast throws.
     */
    @Override
    public void describeTo(Description description) {
        ((TextDescription) description).append(this.value);
    }
}

package com.xiaomi.mi_connect_service.bt;

import qi.Description;
import qi.SelfDescribing;
import qi.d_2;

public final class DescribedValue implements SelfDescribing {
    public Object value;

    /**
     * description must be a d_2, or the cast throws.
     */
    @Override
    public void describeTo(Description description) {
        Object obj = this.value;
        ((d_2) description).d(obj);
    }
}

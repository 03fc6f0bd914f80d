package com.xiaomi.mi_connect_service.bt;

/** Something that can describe itself to a Description. */
public interface SelfDescribing {
    void describeTo(Description description);
}

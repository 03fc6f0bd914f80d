package com.xiaomi.mi_connect_service.bt;

/** The text a SelfDescribing object is described into. */
public interface Description {
}

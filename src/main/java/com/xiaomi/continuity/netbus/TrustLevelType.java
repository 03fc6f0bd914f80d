package com.xiaomi.continuity.netbus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks an int that holds a TrustLevel type. */
@Retention(RetentionPolicy.SOURCE)
public @interface TrustLevelType {
}

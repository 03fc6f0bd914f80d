/*
 * Source-only annotation listing the update commands, each a distinct single bit.
 */
package com.xiaomi.mi_connect_service.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ScreenOffUpdateCommand {
    int ADD = 1;
    int REMOVE = 2;
    int REPLACE = 4;
}

/*
 * Source-only annotation naming the int connection levels, with UNKNOWN as -1.
 */
package com.xiaomi.mi_connect_service.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ConnLevel {
    int ADVANCED = 2;
    int AUTO = 0;

    int BASIC = 1;

    int UNKNOWN = -1;
}

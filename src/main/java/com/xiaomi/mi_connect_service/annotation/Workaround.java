/*
 * Source-retained annotation carrying one string; compilers drop it from class files.
 */
package com.xiaomi.mi_connect_service.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Workaround {
    String value();
}

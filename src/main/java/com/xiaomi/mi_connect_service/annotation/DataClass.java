/*
 * Marker annotation with source retention, so compilers discard it before class output.
 */
package com.xiaomi.mi_connect_service.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DataClass {
}

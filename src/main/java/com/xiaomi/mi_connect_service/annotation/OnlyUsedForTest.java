/*
 * Marker annotation kept only in source and discarded during compilation.
 */
package com.xiaomi.mi_connect_service.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface OnlyUsedForTest {
}

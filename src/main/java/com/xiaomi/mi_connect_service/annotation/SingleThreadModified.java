/*
 * Source-retained marker annotation that may be placed only on fields; compilers discard it after
 * compiling.
 */
package com.xiaomi.mi_connect_service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD})
public @interface SingleThreadModified {
}

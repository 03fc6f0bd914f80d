/*
 * Source-retained marker annotation with no members; nothing of it reaches class files.
 */
package com.xiaomi.mi_connect_service.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MIUISpec {
}

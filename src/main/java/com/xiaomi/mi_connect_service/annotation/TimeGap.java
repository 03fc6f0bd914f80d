/*
 * Annotation carrying one string; default CLASS retention keeps it from runtime reflection.
 */
package com.xiaomi.mi_connect_service.annotation;

public @interface TimeGap {
    String value();
}

/*
 * Annotation carrying a string array; default CLASS retention keeps it from runtime reflection.
 */
package com.xiaomi.mi_connect_service.annotation;

public @interface ToBeRefactor {
    String[] value();
}

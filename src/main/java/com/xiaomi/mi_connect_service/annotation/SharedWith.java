/*
 * Annotation holding an array of classes; default CLASS retention keeps it out of runtime
 * reflection.
 */
package com.xiaomi.mi_connect_service.annotation;

public @interface SharedWith {
    Class[] value();
}

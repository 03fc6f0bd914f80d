/*
 * Describes a message holding a payload, typed content and a FieldSource, which gives named fields
 * either one by one with a caller-supplied default or all together as an immutable map.
 */
package com.xiaomi.mi_connect_service.transmitor;

import com.google.common.collect.ImmutableMap;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Mail<U> {

    @Retention(RetentionPolicy.SOURCE)
    @interface MailSubject {
    }

    Object getPayload();

    U getContent();

    FieldSource getFieldSource();

    interface FieldSource {
        Object getField(Object defaultValue, String key);
        ImmutableMap getFields();
    }
}

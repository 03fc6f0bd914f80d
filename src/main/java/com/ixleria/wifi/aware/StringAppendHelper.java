/*
 * Two string helpers: one appends an ASN.1 tagged object's tag number to the caller's builder, the
 * other joins a prefix and a boolean.
 */
package com.ixleria.wifi.aware;

import org.bouncycastle.asn1.ASN1TaggedObject;

public final class StringAppendHelper {
    public static String appendTagNumber(ASN1TaggedObject object, StringBuilder builder) {
        builder.append(object.getTagNo());
        return builder.toString();
    }

    public static String appendBoolean(String prefix, boolean value) {
        return new StringBuilder(prefix).append(value).toString();
    }
}

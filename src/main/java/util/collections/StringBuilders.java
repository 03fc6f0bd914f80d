/*
 * Small string helpers. One returns a builder already holding start and value, so callers can keep
 * appending. The other joins start, the OID's string form and end.
 */
package util.collections;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public final class StringBuilders {
    public static StringBuilder startBuilder(final String start, final String value) {
        return new StringBuilder()
                .append(start)
                .append(value);
    }

    public static String concat(final String start, final ASN1ObjectIdentifier oid, final String end) {
        return new StringBuilder(start)
                .append(oid)
                .append(end)
                .toString();
    }
}

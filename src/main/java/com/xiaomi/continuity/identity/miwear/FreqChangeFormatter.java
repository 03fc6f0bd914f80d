package com.xiaomi.continuity.identity.miwear;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;

public final class FreqChangeFormatter {

    /**
     * Concat fields
     * @param errorCode number appended after the leading text
     * @param verionCode leading text
     * @param separator separator
     * @param deviceId trailing text
     * @return fields concate string
     */
    public static String format(int errorCode, String verionCode,
                                String separator, String deviceId) {
        // Result is verionCode, errorCode in decimal, separator, then deviceId. For example, ("v",
        // 3, "-", "d1") gives "v3-d1".
        return new StringBuilder(verionCode)
                .append(errorCode)
                .append(separator)
                .append(deviceId)
                .toString();
    }

    /**
     * Get octets at
     *
     * @param sequence asn1 sequence
     * @param index    index
     * @return octets
     */
    public static byte[] getOctetsAt(ASN1Sequence sequence, int index) {
        // Throws if index is outside the sequence, or IllegalArgumentException if that element is
        // not an octet string.
        ASN1OctetString instance = ASN1OctetString.getInstance(sequence.getObjectAt(index));
        return instance.getOctets();
    }
}

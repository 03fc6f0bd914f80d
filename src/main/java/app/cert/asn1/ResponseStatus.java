/*
 * Wraps an ASN.1 enumerated status value. The int constructor builds the enumeration, and encoding
 * returns the stored value itself, untagged.
 */
package app.cert.asn1;

import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;

public final class ResponseStatus extends ASN1Object {
    public final ASN1Enumerated value;

    public ResponseStatus(int status) {
        this(new ASN1Enumerated(status));
    }

    public ResponseStatus(ASN1Enumerated enumerated) {
        this.value = enumerated;
    }

    @Override
    public final ASN1Primitive toASN1Primitive() {
        return this.value;
    }
}

/*
 * Encodes a KeyDerivationParams request followed by optional extensions under explicit tag 0 as an
 * ASN.1 SEQUENCE; it has no parsing method.
 */
package app.cert.asn1;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.Extensions;

public final class RequestWithExtensions extends ASN1Object {
    public KeyDerivationParams request;
    public Extensions extensions;

    public RequestWithExtensions(KeyDerivationParams request, Extensions extensions) {
        this.request = request;
        this.extensions = extensions;
    }

    @Override
    public final ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector vector = new ASN1EncodableVector(2);
        vector.add(this.request);
        Extensions extensions = this.extensions;
        // When extensions is null, the result is a one-element sequence that holds just the
        // request.
        if (extensions != null) {
            vector.add(new DERTaggedObject(true, 0, extensions));
        }
        return new DERSequence(vector);
    }

    public RequestWithExtensions() {
    }
}

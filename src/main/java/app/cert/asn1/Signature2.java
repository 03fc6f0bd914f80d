package app.cert.asn1;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * The optional signature of an OCSP request: algorithm, signature bits and, when present, the
 * certificates as explicit [0], in the order OcspRequest.getInstance reads them.
 */
public final class Signature2 extends ASN1Object {
    public AlgorithmIdentifier algorithm;
    public DERBitString signatureBits;
    public ASN1Sequence certs;

    @Override
    public final ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector vector = new ASN1EncodableVector(3);
        vector.add(algorithm);
        vector.add(signatureBits);
        if (certs != null) {
            vector.add(new DERTaggedObject(true, 0, certs));
        }
        return new DERSequence(vector);
    }
}

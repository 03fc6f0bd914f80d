package app.cert.asn1;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;

/**
 * The to-be-signed part of an OCSP request: optional version, optional requestor name, the request
 * list and optional extensions, in the order OcspRequest.getInstance reads them.
 */
public final class TbsRequest extends ASN1Object {
    public static final ASN1Integer DEFAULT_VERSION = new ASN1Integer(0);
    public ASN1Integer version = DEFAULT_VERSION;
    public boolean explicitVersion;
    public GeneralName requestorName;
    public ASN1Sequence requestList;
    public Extensions requestExtensions;

    /**
     * The version is written as explicit [0] only when it was read that way or differs from the
     * default; the name as explicit [1] and the extensions as explicit [2] only when present.
     */
    @Override
    public final ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector vector = new ASN1EncodableVector(4);
        if (explicitVersion || !version.equals(DEFAULT_VERSION)) {
            vector.add(new DERTaggedObject(true, 0, version));
        }
        if (requestorName != null) {
            vector.add(new DERTaggedObject(true, 1, requestorName));
        }
        vector.add(requestList);
        if (requestExtensions != null) {
            vector.add(new DERTaggedObject(true, 2, requestExtensions));
        }
        return new DERSequence(vector);
    }
}

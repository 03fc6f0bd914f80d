/*
 * Represents an OCSP-style response: a status enumeration followed by optional response bytes
 * under explicit tag 0. getInstance wraps element 0 in a ResponseStatus and parses a second
 * element, when present, into OidContent. toASN1Primitive writes both back in that order.
 */
package app.cert.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

public final class OcspResponse extends ASN1Object {
    public ResponseStatus responseStatus;
    public OidContent responseBytes;

    public OcspResponse(ResponseStatus responseStatus, OidContent oidContent) {
        this.responseStatus = responseStatus;
        this.responseBytes = oidContent;
    }

    /**
     * Returns an existing instance unchanged and null for null. Otherwise element 0 must be
     * accepted by ASN1Enumerated.getInstance.
     */
    public static OcspResponse getInstance(Object object) {
        if (object instanceof OcspResponse) {
            return (OcspResponse) object;
        }
        if (object == null) {
            return null;
        }
        ASN1Sequence sequence = ASN1Sequence.getInstance(object);
        OcspResponse ocspResponse = new OcspResponse();
        ASN1Encodable objectAt = sequence.getObjectAt(0);
        ResponseStatus responseStatus = null;
        if (objectAt instanceof ResponseStatus) {
            responseStatus = (ResponseStatus) objectAt;
        } else if (objectAt != null) {
            responseStatus = new ResponseStatus(ASN1Enumerated.getInstance(objectAt));
        }
        ocspResponse.responseStatus = responseStatus;
        // Response bytes are read only when there are exactly two elements. The tagged object is
        // unwrapped explicitly, and the inner sequence is parsed as an OID followed by an octet
        // string.
        if (sequence.size() == 2) {
            ocspResponse.responseBytes = OidContent.getInstance(ASN1Sequence.getInstance((ASN1TaggedObject) sequence.getObjectAt(1), true));
        }
        return ocspResponse;
    }

    @Override
    public final ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector vector = new ASN1EncodableVector(2);
        vector.add(this.responseStatus);
        OidContent oidContent = this.responseBytes;
        // Without response bytes, the encoding is a one-element sequence that holds just the
        // status.
        if (oidContent != null) {
            vector.add(new DERTaggedObject(true, 0, oidContent));
        }
        return new DERSequence(vector);
    }

    public OcspResponse() {
    }
}

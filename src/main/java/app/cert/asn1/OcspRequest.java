/*
 * Represents an OCSP-style request: a to-be-signed body plus an optional signature written under
 * explicit tag 0. getInstance decodes the whole structure inline and fills TbsRequest and
 * Signature2 fields directly. This covers the body's optional version, requestor name and
 * extensions, and the signature's optional certificate list. toASN1Primitive re-encodes only the
 * two top-level fields and leaves the encoding of the body and the signature to their own types.
 */
package app.cert.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;

public final class OcspRequest extends ASN1Object {
    public TbsRequest tbsRequest;
    public Signature2 optionalSignature;

    public OcspRequest(TbsRequest tbsRequest, Signature2 signature) {
        this.tbsRequest = tbsRequest;
        this.optionalSignature = signature;
    }

    /**
     * Returns null for null input. Otherwise element 0 of the outer sequence becomes the body, and
     * a second element, when present, becomes the signature.
     */
    public static OcspRequest getInstance(ASN1Primitive primitive) {
        if ((Object) primitive instanceof OcspRequest) {
            return (OcspRequest) (Object) primitive;
        }
        if (primitive == null) {
            return null;
        }
        ASN1Sequence sequence = ASN1Sequence.getInstance(primitive);
        OcspRequest ocspRequest = new OcspRequest();
        TbsRequest tbsRequest = null;
        ASN1Encodable objectAt = sequence.getObjectAt(0);
        ASN1Integer defaultVersion = TbsRequest.DEFAULT_VERSION;
        if (objectAt instanceof TbsRequest) {
            tbsRequest = (TbsRequest) objectAt;
        } else if (objectAt != null) {
            ASN1Sequence tbsSequence = ASN1Sequence.getInstance(objectAt);
            TbsRequest parsedRequest = new TbsRequest();
            // The body's version is optional. It is read from element 0 only when that element is
            // a tagged object with tag 0, which also sets explicitVersion and moves index to 1.
            // Otherwise the default version is stored and parsing starts at index 0.
            boolean tagged = tbsSequence.getObjectAt(0) instanceof ASN1TaggedObject;
            int index = 0;
            if (!tagged || ((ASN1TaggedObject) tbsSequence.getObjectAt(0)).getTagNo() != 0) {
                parsedRequest.version = defaultVersion;
            } else {
                parsedRequest.explicitVersion = true;
                parsedRequest.version = ASN1Integer.getInstance((ASN1TaggedObject) tbsSequence.getObjectAt(0), true);
                index = 1;
            }
            // index now points at the first element after any version. A tagged element at this
            // position is taken as the requestor name, with no tag number check, and moves index
            // forward by one.
            if (tbsSequence.getObjectAt(index) instanceof ASN1TaggedObject) {
                parsedRequest.requestorName = GeneralName.getInstance((ASN1TaggedObject) tbsSequence.getObjectAt(index), true);
                index++;
            }
            parsedRequest.requestList = (ASN1Sequence) tbsSequence.getObjectAt(index);
            // Example: with an explicit version and a requestor name, index is 2, so the request
            // list is element 2 and extensions are read only when the body has exactly 4 elements.
            if (tbsSequence.size() == index + 2) {
                parsedRequest.requestExtensions = Extensions.getInstance((ASN1TaggedObject) tbsSequence.getObjectAt(index + 1), true);
            }
            tbsRequest = parsedRequest;
        }
        ocspRequest.tbsRequest = tbsRequest;
        // A signature is read only when the outer sequence has exactly two elements. Its second
        // element must be a tagged object that unwraps explicitly to a sequence.
        if (sequence.size() == 2) {
            ASN1Sequence signatureSequence = ASN1Sequence.getInstance((ASN1TaggedObject) sequence.getObjectAt(1), true);
            Signature2 signature = null;
            if ((Object) signatureSequence instanceof Signature2) {
                signature = (Signature2) (Object) signatureSequence;
            } else if (signatureSequence != null) {
                ASN1Sequence instance = ASN1Sequence.getInstance(signatureSequence);
                signature = new Signature2();
                signature.algorithm = AlgorithmIdentifier.getInstance(instance.getObjectAt(0));
                signature.signatureBits = (DERBitString) instance.getObjectAt(1);
                // Certificates are read only from a third, explicitly tagged element; with two
                // elements, certs stays null.
                if (instance.size() == 3) {
                    signature.certs = ASN1Sequence.getInstance((ASN1TaggedObject) instance.getObjectAt(2), true);
                }
            }
            ocspRequest.optionalSignature = signature;
        }
        return ocspRequest;
    }

    @Override
    public final ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector vector = new ASN1EncodableVector(2);
        vector.add(this.tbsRequest);
        Signature2 signature = this.optionalSignature;
        // The signature is emitted under explicit tag 0 only when set, so an unsigned request
        // encodes as a one-element sequence.
        if (signature != null) {
            vector.add(new DERTaggedObject(true, 0, signature));
        }
        return new DERSequence(vector);
    }

    public OcspRequest() {
    }
}

/*
 * Holds an ASN.1 SEQUENCE made of a to-be-signed certificate, a signature algorithm, a signature
 * bit string and an optional extensions sequence under an explicit tag. getInstance reads such a
 * sequence by position into a new instance. toASN1Primitive writes the same fields back in the
 * same order, so a parsed instance encodes with the same element layout. The fields are public and
 * mutable, and a default-constructed instance starts with all four null.
 */
package app.cert.asn1;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.TBSCertificate;

public final class CertificateStructure extends ASN1Object {
    public TBSCertificate tbsCertificate;
    public AlgorithmIdentifier signatureAlgorithm;
    public DERBitString signatureValue;
    public ASN1Sequence extensions;

    public CertificateStructure() {
    }

    /**
     * Returns the argument itself when it is already this type, and null for null. Any other input
     * must be accepted by ASN1Sequence.getInstance, and elements 0 to 2 must be present.
     */
    public static CertificateStructure getInstance(Object object) {
        if (object instanceof CertificateStructure) {
            return (CertificateStructure) object;
        }
        if (object == null) {
            return null;
        }
        ASN1Sequence sequence = ASN1Sequence.getInstance(object);
        CertificateStructure certificateStructure = new CertificateStructure();
        certificateStructure.tbsCertificate = TBSCertificate.getInstance(sequence.getObjectAt(0));
        certificateStructure.signatureAlgorithm = AlgorithmIdentifier.getInstance(sequence.getObjectAt(1));
        // This is a direct cast, so the third element must already be a DERBitString or a
        // ClassCastException is raised.
        certificateStructure.signatureValue = (DERBitString) sequence.getObjectAt(2);
        // Only a fourth element is read, and its tag number is not checked. For example, a
        // four-element sequence fills extensions from the tagged object, while a three-element one
        // leaves extensions null. Any elements after the fourth are ignored.
        if (sequence.size() > 3) {
            certificateStructure.extensions = ASN1Sequence.getInstance((ASN1TaggedObject) sequence.getObjectAt(3), true);
        }
        return certificateStructure;
    }

    @Override
    public final ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector vector = new ASN1EncodableVector(4);
        vector.add(this.tbsCertificate);
        vector.add(this.signatureAlgorithm);
        vector.add(this.signatureValue);
        ASN1Sequence extensions = this.extensions;
        // Extensions are written under explicit tag 0 only when set, so a null extensions field
        // encodes as a three-element sequence.
        if (extensions != null) {
            vector.add(new DERTaggedObject(true, 0, extensions));
        }
        return new DERSequence(vector);
    }
}

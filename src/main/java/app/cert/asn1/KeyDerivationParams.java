/*
 * Models a fixed four-element ASN.1 SEQUENCE of an algorithm identifier, a salt octet string, a
 * hash octet string and an iteration count. getInstance reads the elements by position, and
 * toASN1Primitive writes them in the same order with no optional parts.
 */
package app.cert.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public final class KeyDerivationParams extends ASN1Object {
    public AlgorithmIdentifier algorithm;
    public ASN1OctetString salt;
    public ASN1OctetString hash;
    public ASN1Integer iterations;

    public KeyDerivationParams(AlgorithmIdentifier algorithm, ASN1OctetString salt, ASN1OctetString hash, ASN1Integer iterations) {
        this.algorithm = algorithm;
        this.salt = salt;
        this.hash = hash;
        this.iterations = iterations;
    }

    /**
     * Passes an existing instance through and maps null to null. Other input is read by position:
     * element 0 goes through AlgorithmIdentifier.getInstance, elements 1 and 2 are cast directly
     * to ASN1OctetString, and element 3 is cast to ASN1Integer. A shorter sequence or other
     * element types therefore fail, and extra elements are ignored.
     */
    public static KeyDerivationParams getInstance(ASN1Encodable encodable) {
        if (encodable instanceof KeyDerivationParams) {
            return (KeyDerivationParams) encodable;
        }
        if (encodable == null) {
            return null;
        }
        ASN1Sequence sequence = ASN1Sequence.getInstance(encodable);
        KeyDerivationParams keyDerivationParams = new KeyDerivationParams();
        keyDerivationParams.algorithm = AlgorithmIdentifier.getInstance(sequence.getObjectAt(0));
        keyDerivationParams.salt = (ASN1OctetString) sequence.getObjectAt(1);
        keyDerivationParams.hash = (ASN1OctetString) sequence.getObjectAt(2);
        keyDerivationParams.iterations = (ASN1Integer) sequence.getObjectAt(3);
        return keyDerivationParams;
    }

    @Override
    public final ASN1Primitive toASN1Primitive() {
        // The capacity of 4 matches the fixed element count, and every field is added with no null
        // check.
        ASN1EncodableVector vector = new ASN1EncodableVector(4);
        vector.add(this.algorithm);
        vector.add(this.salt);
        vector.add(this.hash);
        vector.add(this.iterations);
        return new DERSequence(vector);
    }

    public KeyDerivationParams() {
    }
}

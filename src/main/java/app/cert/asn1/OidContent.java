/*
 * Pairs an object identifier with an octet string as a two-element ASN.1 SEQUENCE. getInstance
 * decodes it by position, and toASN1Primitive encodes it in the same order.
 */
package app.cert.asn1;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

public final class OidContent extends ASN1Object {
    public ASN1ObjectIdentifier oid;
    public ASN1OctetString content;

    public OidContent() {
    }

    /**
     * Existing instances pass through and null yields null. Both elements are cast directly, so
     * element 0 must be an ASN1ObjectIdentifier and element 1 an ASN1OctetString; any extra
     * elements are ignored.
     */
    public static OidContent getInstance(ASN1Object object) {
        if (object instanceof OidContent) {
            return (OidContent) object;
        }
        if (object == null) {
            return null;
        }
        ASN1Sequence sequence = ASN1Sequence.getInstance(object);
        OidContent oidContent = new OidContent();
        oidContent.oid = (ASN1ObjectIdentifier) sequence.getObjectAt(0);
        oidContent.content = (ASN1OctetString) sequence.getObjectAt(1);
        return oidContent;
    }

    @Override
    public final ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector vector = new ASN1EncodableVector(2);
        vector.add(this.oid);
        vector.add(this.content);
        return new DERSequence(vector);
    }
}

package app.cert.asn1;

import org.bouncycastle.asn1.ASN1Choice;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERTaggedObject;

import org.bouncycastle.asn1.x500.X500Name;

public final class OctetOrObjectChoice extends ASN1Object implements ASN1Choice {
    public final ASN1Object value;

    public OctetOrObjectChoice(ASN1OctetString octetString) {
        this.value = octetString;
    }

    public OctetOrObjectChoice(X500Name digestData) {
        this.value = digestData;
    }

    /**
     * Explicit tag 2 marks an octet string and tag 1 marks the X500Name. A decoder must rely on the
     * tag number to tell them apart.
     */
    @Override
    public final ASN1Primitive toASN1Primitive() {
        ASN1Object value = this.value;
        if (value instanceof ASN1OctetString) {
            return new DERTaggedObject(true, 2, value);
        }
        return new DERTaggedObject(true, 1, value);
    }
}

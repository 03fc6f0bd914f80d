/*
 * Encodes a choice as an implicitly tagged value: tag 0 holding NULL by default, or tag 1 holding
 * a RevokedInfo.
 */
package app.cert.asn1;

import org.bouncycastle.asn1.ASN1Choice;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.ocsp.RevokedInfo;

public final class TaggedChoice extends ASN1Object implements ASN1Choice {
    public int tagNo;
    public ASN1Encodable value;

    public TaggedChoice() {
        this.tagNo = 0;
        this.value = DERNull.INSTANCE;
    }

    public TaggedChoice(RevokedInfo encryptedKey) {
        this.tagNo = 1;
        this.value = encryptedKey;
    }

    @Override
    public final ASN1Primitive toASN1Primitive() {
        return new DERTaggedObject(false, this.tagNo, this.value);
    }

    /**
     * The argument is not stored, so tagNo stays 0 and value stays null until they are assigned.
     */
    public TaggedChoice(int i) {
    }
}

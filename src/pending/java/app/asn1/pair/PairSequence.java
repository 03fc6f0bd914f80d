/*
 * ASN.1 structure of exactly two components, each read and written through OEROptional. One
 * constructor takes the components directly; the other parses a two-element sequence.
 * toASN1Primitive writes them back as a DER sequence in the same order, so element 0 always maps
 * to first and element 1 to second.
 */
package app.asn1.pair;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.oer.OEROptional;

public final class PairSequence
extends ASN1Object
{
    public final FirstComponent first;
    public final SecondComponent second;

    public PairSequence(FirstComponent first, SecondComponent second)
    {
        this.first = first;
        this.second = second;
    }

    public PairSequence(ASN1Sequence seq)
    {
        // Any other size is rejected before either element is read.
        if (seq.size() != 2)
        {
            throw new IllegalArgumentException("expected sequence size of 2");
        }
        
        this.first = OEROptional.getValue(FirstComponent.class, seq.getObjectAt(0));
        this.second = OEROptional.getValue(SecondComponent.class, seq.getObjectAt(1));
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        return new DERSequence(new ASN1Encodable[] {
            OEROptional.getInstance(first),
            OEROptional.getInstance(second)
        });
    }
}

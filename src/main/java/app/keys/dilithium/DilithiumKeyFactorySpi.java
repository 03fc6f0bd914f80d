/*
 * Key factory that turns encoded Dilithium keys into Bouncy Castle key objects, and those keys
 * back into encoded key specs. The base factory is set up either with one algorithm identifier
 * (the one-argument constructor and its three variants) or with the shared set of six identifiers
 * (the no-argument constructor). generatePrivate and generatePublic receive PrivateKeyInfo and
 * SubjectPublicKeyInfo structures that have already been parsed, and wrap them in the BC Dilithium
 * key classes. engineGetKeySpec and engineTranslateKey accept only those two BC key classes.
 */
package app.keys.dilithium;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.bc.BCObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.pqc.jcajce.provider.dilithium.BCDilithiumPrivateKey;
import org.bouncycastle.pqc.jcajce.provider.dilithium.BCDilithiumPublicKey;
import org.bouncycastle.pqc.jcajce.provider.util.BaseKeyFactorySpi;

public class DilithiumKeyFactorySpi
    extends BaseKeyFactorySpi
{
    public DilithiumKeyFactorySpi(ASN1ObjectIdentifier algorithmObjectId)
    {
        super(algorithmObjectId);
    }

    /**
     * The three variants differ only in their type; each passes its single identifier straight to
     * the parent constructor.
     */
    public static final class KeyFactoryVariantA
        extends DilithiumKeyFactorySpi
    {
        public KeyFactoryVariantA(ASN1ObjectIdentifier oid)
        {
            super(oid);
        }
    }

    public static final class KeyFactoryVariantB
        extends DilithiumKeyFactorySpi
    {
        public KeyFactoryVariantB(ASN1ObjectIdentifier oid)
        {
            super(oid);
        }
    }

    public static final class KeyFactoryVariantC
        extends DilithiumKeyFactorySpi
    {
        public KeyFactoryVariantC(ASN1ObjectIdentifier oid)
        {
            super(oid);
        }
    }

    /**
     * Filled once when the class loads and shared by every instance built with the no-argument
     * constructor.
     */
    public static final HashSet oids = new HashSet();

    static
    {
        oids.add(BCObjectIdentifiers.dilithium2);
        oids.add(BCObjectIdentifiers.dilithium3);
        oids.add(BCObjectIdentifiers.dilithium5);

        oids.add(BCObjectIdentifiers.dilithium2_aes);
        oids.add(BCObjectIdentifiers.dilithium3_aes);
        oids.add(BCObjectIdentifiers.dilithium5_aes);
    }

    /**
     * Hands the base class all six identifiers, so one instance covers every parameter set instead
     * of a single one.
     */
    public DilithiumKeyFactorySpi()
    {
        super(oids);
    }

    @Override
    public final PrivateKey generatePrivate(PrivateKeyInfo keyInfo)
        throws IOException
    {
        return new BCDilithiumPrivateKey(keyInfo);
    }

    @Override
    public final PublicKey generatePublic(SubjectPublicKeyInfo keyInfo)
        throws IOException
    {
        return new BCDilithiumPublicKey(keyInfo);
    }

    @Override
    public final KeySpec engineGetKeySpec(Key key, Class keySpec)
        throws InvalidKeySpecException
    {
        // Each key type converts to one spec only, built from getEncoded(): a private key to
        // PKCS8EncodedKeySpec and a public key to X509EncodedKeySpec.
        if (key instanceof BCDilithiumPrivateKey)
        {
            if (PKCS8EncodedKeySpec.class.isAssignableFrom(keySpec))
            {
                return new PKCS8EncodedKeySpec(key.getEncoded());
            }
        }
        else if (key instanceof BCDilithiumPublicKey)
        {
            if (X509EncodedKeySpec.class.isAssignableFrom(keySpec))
            {
                return new X509EncodedKeySpec(key.getEncoded());
            }
        }
        else
        {
            throw new InvalidKeySpecException("Unsupported key type: " + key.getClass() + ".");
        }

        // Reached when the key type is supported but the requested spec is not, for example a
        // BCDilithiumPrivateKey asked for X509EncodedKeySpec.class.
        throw new InvalidKeySpecException("Unknown key specification: " + keySpec + ".");
    }

    @Override
    public final Key engineTranslateKey(Key key)
        throws InvalidKeyException

    {
        // Supported keys are returned as the same instance without re-encoding; a Dilithium key of
        // any other class is rejected.
        if (key instanceof BCDilithiumPrivateKey || key instanceof BCDilithiumPublicKey)
        {
            return key;
        }

        throw new InvalidKeyException("Unsupported key type");
    }
}

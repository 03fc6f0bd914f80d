/*
 * Converts between encoded key specs and Bouncy Castle HQC key objects for the JCA KeyFactory
 * machinery. PKCS#8 bytes become private keys, X.509 SubjectPublicKeyInfo bytes become public
 * keys, and the reverse direction wraps getEncoded output in the matching spec. As an
 * AsymmetricKeyInfoConverter it also builds keys directly from key info structures that are
 * already parsed. Parse failures are reported as InvalidKeySpecException carrying the caught
 * exception's text.
 */
package crypto.hqc;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jcajce.provider.util.AsymmetricKeyInfoConverter;
import org.bouncycastle.pqc.jcajce.provider.hqc.BCHQCPrivateKey;
import org.bouncycastle.pqc.jcajce.provider.hqc.BCHQCPublicKey;

public final class HqcKeyFactory
        extends KeyFactorySpi
        implements AsymmetricKeyInfoConverter {
    @Override
    public final PrivateKey engineGeneratePrivate(final KeySpec keySpec) throws InvalidKeySpecException {
        // Only PKCS#8 is accepted; a null keySpec fails the instanceof test and then throws
        // NullPointerException at getClass.
        if (!(keySpec instanceof PKCS8EncodedKeySpec))
            throw new InvalidKeySpecException("Unsupported key specification: " + keySpec.getClass() + '.');
        try {
            final byte[] bytes = ((PKCS8EncodedKeySpec) keySpec).getEncoded();
            // The bytes are first parsed as a DER primitive and then read as PrivateKeyInfo; any
            // exception becomes InvalidKeySpecException holding only its toString text.
            final PrivateKeyInfo privateKeyInfo = PrivateKeyInfo.getInstance(ASN1Primitive.fromByteArray(bytes));
            return new BCHQCPrivateKey(privateKeyInfo);
        } catch (final Exception ex) {
            throw new InvalidKeySpecException(ex.toString());
        }
    }

    @Override
    public final PrivateKey generatePrivate(final PrivateKeyInfo keyInfo) throws IOException {
        return new BCHQCPrivateKey(keyInfo);
    }

    @Override
    public final PublicKey engineGeneratePublic(final KeySpec keySpec) throws InvalidKeySpecException {
        if (!(keySpec instanceof X509EncodedKeySpec))
            throw new InvalidKeySpecException("Unknown key specification: " + keySpec + '.');
        try {
            final X509EncodedKeySpec x509KeySpec = (X509EncodedKeySpec) keySpec;
            final byte[] bytes = x509KeySpec.getEncoded();
            // The raw bytes go straight to SubjectPublicKeyInfo.getInstance, with no separate
            // ASN1Primitive step as in the private path.
            final SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(bytes);
            return new BCHQCPublicKey(subjectPublicKeyInfo);
        } catch (final Exception ex) {
            throw new InvalidKeySpecException(ex.toString());
        }
    }

    @Override
    public final PublicKey generatePublic(final SubjectPublicKeyInfo keyInfo) throws IOException {
        return new BCHQCPublicKey(keyInfo);
    }

    @Override
    public final KeySpec engineGetKeySpec(final Key key, final Class klass) throws InvalidKeySpecException {
        // A private key yields only PKCS#8 and a public key only X.509; asking for the other spec
        // falls through to the final throw. Because isAssignableFrom is used, klass may also be a
        // supertype such as KeySpec.class.
        if (key instanceof BCHQCPrivateKey) {
            if (PKCS8EncodedKeySpec.class.isAssignableFrom(klass)) {
                return new PKCS8EncodedKeySpec(key.getEncoded());
            }
        } else if (key instanceof BCHQCPublicKey) {
            if (X509EncodedKeySpec.class.isAssignableFrom(klass)) {
                return new X509EncodedKeySpec(key.getEncoded());
            }
        } else
            throw new InvalidKeySpecException("Unsupported key type: " + key.getClass() + '.');
        throw new InvalidKeySpecException("Unknown key specification: " + klass + ".");
    }

    @Override
    public final Key engineTranslateKey(final Key key) throws InvalidKeyException {
        // Only HQC key objects from this provider pass, unchanged; keys of any other class are
        // rejected rather than converted.
        if (key instanceof BCHQCPrivateKey || key instanceof BCHQCPublicKey)
            return key;
        else
            throw new InvalidKeyException("Unsupported key type");
    }
}

/*
 * Static cryptographic helpers: Base64-wrapped AES encryption and decryption, ECDSA signing and
 * verifying, PKCS#10 certificate request building, ECDH key pairs on the prime256v1 curve, and
 * X.509 certificate parsing and inspection. The methods are independent, sharing only the static
 * Bouncy Castle provider and curve spec. aesEncrypt output is meant for aesDecrypt, and
 * getPublicUid reads the common name that generateCsr writes. Errors are caught inside each
 * method, so callers receive null or false instead of exceptions.
 */
package app.ble3;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import com.wrapper.nfc.StringConcatUtils;

public final class CryptoUtil {
    /**
     * Shared provider used by generateEcdhKeyPair, which also registers it globally when no "BC"
     * provider exists.
     */
    public static final BouncyCastleProvider bcProvider = new BouncyCastleProvider();
    /**
     * Named curve spec, created once, used to initialise ECDH key generation.
     */
    public static final ECNamedCurveParameterSpec curveSpec =
            ECNamedCurveTable.getParameterSpec("prime256v1");

    /**
     * Expects the Base64 text produced by aesEncrypt; decoding happens before decryption, and any
     * decode or cipher failure returns null after printing the stack trace.
     */
    public static byte[] aesDecrypt(SecretKey shareKey, byte[] encryptedData) {
        byte[] result = null;
        if (shareKey != null && encryptedData != null) {
            try {
                byte[] source = Base64.decode(encryptedData, Base64.DEFAULT);
                Cipher decryptCipher = Cipher.getInstance("AES");
                decryptCipher.init(Cipher.DECRYPT_MODE, shareKey);
                result = decryptCipher.doFinal(source);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        } else {
            Logger2.warn("k", "decypt:shareKey or encryptedData is null");
            return null;
        }
    }
    /**
     * Signs the string's bytes in the platform default charset with a fresh Bouncy Castle provider
     * instance; returns null for a null key, an empty string or a signing failure.
     */
    public static byte[] ecdsaSign(PrivateKey privateKey, String data) {
        byte[] result = null;
        if (privateKey == null || TextUtils.isEmpty(data)) {
            Logger2.warn("k", "ecdsaSign:private Key is null or data is null");
            return result;
        } else {
            BouncyCastleProvider provider = new BouncyCastleProvider();
            try {
                Signature ecdsaSignature = Signature.getInstance("ECDSA", provider);
                ecdsaSignature.initSign(privateKey);
                byte[] dataBytes = data.getBytes();
                ecdsaSignature.update(dataBytes);
                result = ecdsaSignature.sign();
            } catch (NoSuchAlgorithmException | SignatureException | InvalidKeyException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Only a null hash is rejected up front; a null key or signature raises an exception that is
     * caught, so the method returns false.
     */
    public static boolean ecdsaVerify(PublicKey publicKey, byte[] hash, byte[] signature) {
        boolean result = false;
        if (hash == null) {
            Logger2.warn("k", "ecdsaVerify:publicKey or hash or signature is null!");
            return result;
        } else {
            BouncyCastleProvider provider = new BouncyCastleProvider();
            try {
                Signature ecdsaSignature = Signature.getInstance("ECDSA", provider);
                ecdsaSignature.initVerify(publicKey);
                // The given bytes are fed to the verifier as the message data.
                ecdsaSignature.update(hash);
                result = ecdsaSignature.verify(signature);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Any failure, including a null key, returns null; otherwise the ciphertext is Base64 encoded
     * with the DEFAULT flag, which inserts line breaks.
     */
    public static byte[] aesEncrypt(SecretKey shareKey, byte[] data) {
        byte[] result = null;
        try {
            Cipher encryptCipher = Cipher.getInstance("AES");
            encryptCipher.init(Cipher.ENCRYPT_MODE, shareKey);
            result = encryptCipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result == null ? null : Base64.encode(result, Base64.DEFAULT);
    }

    /**
     * Returns null when either id is empty; a null keyPair raises an exception inside the try
     * block, which is logged, and null is returned.
     */
    public static String generateCsr(
            KeyPair keyPair, String userId, String deviceId, int time) {
        String result = null;
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(deviceId)) {
            Logger2.warn("k", "generateCsr:keyPair is null or uid or did is null");
            return result;
        } else {
            // For userId "u1", deviceId "d9" and time 5, the common name is "idm.u1.d9.5".
            String commonName =
                    StringConcatUtils.concat("idm.", userId, ".", deviceId, ".").append(time).toString();
            try {
                BouncyCastleProvider provider = new BouncyCastleProvider();
                X500Principal issuer = new X500Principal("CN=" + commonName);
                ContentSigner contentSigner =
                        new JcaContentSignerBuilder("SHA256WITHECDSA")
                                .setProvider(provider)
                                .build(keyPair.getPrivate());
                PKCS10CertificationRequest csr =
                        new JcaPKCS10CertificationRequestBuilder(issuer, keyPair.getPublic())
                                .build(contentSigner);
                OutputStream os = new ByteArrayOutputStream();
                OutputStreamWriter osWriter = new OutputStreamWriter(os);
                JcaPEMWriter jcaWriter = new JcaPEMWriter(osWriter);
                jcaWriter.writeObject(csr);
                jcaWriter.close();
                os.close();
                // The PEM text is built from the request's DER encoding, Base64 encoded with line
                // wrapping and framed by the certificate request markers.
                result =
                        "-----BEGIN CERTIFICATE REQUEST-----\n"
                                + Base64.encodeToString(csr.getEncoded(), Base64.DEFAULT)
                                + "\n-----END CERTIFICATE REQUEST-----";
            } catch (Exception e) {
                Logger2.warn("k", "generateCsr:" + e);
            }
            return result;
        }
    }

    public static KeyPair generateEcdhKeyPair() {
        KeyPair result = null;
        Provider existingBcProvider = null;
        try {
            // The provider is added under "BC" only when none is registered, so an existing one is
            // left in place.
            existingBcProvider = Security.getProvider("BC");
            if (existingBcProvider == null) {
                Security.addProvider(CryptoUtil.bcProvider);
            }
            // Key generation uses the shared provider instance directly rather than looking it up
            // by name.
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("ECDH", CryptoUtil.bcProvider);
            keyGen.initialize(CryptoUtil.curveSpec, new SecureRandom());
            result = keyGen.generateKeyPair();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the string's bytes in the default charset and lets the X.509 factory parse them; an
     * empty input or any parse failure returns null.
     */
    public static X509Certificate parseCertificate(String deviceSignCert) {
        X509Certificate result = null;
        CertificateFactory cf = null;
        if (TextUtils.isEmpty(deviceSignCert)) {
            Logger2.warn("k", "deviceSignCert is null!");
            return result;
        } else {
            try {
                cf = CertificateFactory.getInstance("X.509");
            } catch (CertificateException e) {
                e.printStackTrace();
            }
            if (cf != null) {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(deviceSignCert.getBytes());
                try {
                    result = (X509Certificate) cf.generateCertificate(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }

    /**
     * The bytes must be an X.509 SubjectPublicKeyInfo encoding; null or undecodable input returns
     * null.
     */
    public static PublicKey decodePublicKey(byte[] encodedPublickey) {
        PublicKey result = null;
        KeyFactory keyFactory = null;
        if (encodedPublickey == null) {
            Logger2.warn("k", "getDecodedPublicKey:encodedPublickey is null");
            return result;
        } else {
            BouncyCastleProvider provider = new BouncyCastleProvider();
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodedPublickey);
            try {
                keyFactory = KeyFactory.getInstance("ECDH", provider);
                result = keyFactory.generatePublic(keySpec);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    public static PublicKey getPublicKey(X509Certificate x509Certificate) {
        Logger2.debug("k", "get solid public key...");
        PublicKey publicKey = null;
        if (x509Certificate != null ) {
            publicKey = x509Certificate.getPublicKey();
        }
        return publicKey;
    }

    /**
     * The subject name is split on dots and the second part is returned, so "CN=idm.u1.d9.5"
     * yields "u1", matching the layout from generateCsr.
     */
    public static String getPublicUid(X509Certificate x509Certificate) {
        Logger2.debug("k", "get solid public uid...");
        String result = null;
        if (x509Certificate == null) {
            return null;
        }
        X500Principal subject = x509Certificate.getSubjectX500Principal();
        String name = subject.getName();
        if (name == null) {
            return result;
        } else {
            try {
                String[] str = name.split("\\.");
                // A name with no dot leaves one element, so this index throws, the exception is
                // caught and null is returned.
                result = str[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Compares the time only against the certificate's expiry date; the time must be strictly
     * before it, and a null time raises an exception that is caught, giving false.
     */
    public static boolean isCertValid(X509Certificate x509Certificate, Date currentTime) {
        Logger2.debug("k", "is cert valid until " + currentTime + " ?");
        if (x509Certificate == null) {
            Logger2.debug("k", "x509Certificate is null");
            return false;
        }
        try {
            Date certExpireDate = x509Certificate.getNotAfter();
            return currentTime.before(certExpireDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

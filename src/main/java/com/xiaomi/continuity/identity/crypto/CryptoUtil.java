package com.xiaomi.continuity.identity.crypto;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.util.CommonUtils;

import java.io.StringWriter;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Objects;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.io.pem.PemObject;

public class CryptoUtil {
    private static final String TAG = "NetBusCryptoUtil";

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String SIGN_ALG_ECDSA = "SHA256withECDSA";

    /**
     * The alias goes through CommonUtils.desensitize(tag, 4, 4) before it is written to any log
     * line.
     */
    private static StringBuilder getLogPrefix(@NonNull String prefix, @NonNull String tag) {
        return new StringBuilder(prefix).append(" for: ")
                .append(CommonUtils.desensitize(tag, 4, 4));
    }

    /**
     * Loads the private key entry stored under the alias tag and returns null on error.
     *
     * @param tag it is used to get private key.
     * @return private key entry on success. null on error.
     */
    @Nullable
    private static KeyStore.PrivateKeyEntry getPrivateKeyEntry(@NonNull String tag) {
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            // An AndroidKeyStore must be loaded before use; it takes no stream or password, hence
            // null.
            keyStore.load(null);
            if (!keyStore.containsAlias(tag)) {
                Log.e(TAG, getLogPrefix("getPrivateKeyEntry", tag)
                        .append(" fail as not exist").toString());
                return null;
            }
            // AndroidKeyStore entries need no protection parameter.
            KeyStore.Entry entry = keyStore.getEntry(tag, null);
            // An alias holding a secret key or only a certificate yields null here instead of a
            // cast failure.
            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                Log.e(TAG, getLogPrefix("getPrivateKeyEntry", tag)
                        .append(" fail as type mismatch: ").append(entry.getClass().getSimpleName())
                        .toString());
                return null;
            }
            return (KeyStore.PrivateKeyEntry) entry;
        } catch (Exception e) {
            Log.e(TAG, getLogPrefix("getPrivateKeyEntry", tag)
                    .append(" fail as exception:").toString(), e, new Object[0]);
            return null;
        }
    }

    /**
     * Return the KeyPair stored under the alias tag.
     *
     * @param tag it is used to get private key.
     * @return KeyPair object on success. null on error.
     */
    @Nullable
    private static KeyPair getKeyPair(@NonNull String tag) {
        KeyStore.PrivateKeyEntry privateKeyEntry = getPrivateKeyEntry(tag);
        if (privateKeyEntry == null) {
            return null;
        }
        // The public key comes from the certificate that AndroidKeyStore stores with a generated
        // pair.
        return new KeyPair(privateKeyEntry.getCertificate().getPublicKey(),
                privateKeyEntry.getPrivateKey());
    }

    /**
     * Generates an EC key pair on the prime256v1 curve in the AndroidKeyStore under the alias tag,
     * usable for signing and verifying with SHA-256 or SHA-512 digests.
     *
     * @param tag it is used in the generation of keyPair.
     * @return the generated keyPair. null on error.
     */
    @Nullable
    private static KeyPair generateKeyPair(@NonNull String tag) {
        // A null tag throws before the try block; it is not turned into a null return.
        Objects.requireNonNull(tag);
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
            KeyGenParameterSpec keyGenParameterSpec =
                    new KeyGenParameterSpec.Builder(tag,
                            KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                            .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                            .setAlgorithmParameterSpec(new ECGenParameterSpec("prime256v1"))
                            .build();
            keyPairGenerator.initialize(keyGenParameterSpec);
            // A key already stored under this alias is replaced.
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            Log.i(TAG, getLogPrefix("generateKeyPair", tag).append("pub:")
                    .append(CommonUtils.desensitize(keyPair.getPublic().toString())).toString());
            return keyPair;
        } catch (Exception e) {
            Log.e(TAG, getLogPrefix("generateKeyPair", tag)
                    .append(" fail as exception").toString(), e, new Object[0]);
            return null;
        }
    }

    /**
     * delete the ecdsa key
     *
     * @param tag it is used to delete ecdsa key.
     */
    public static void deleteEcdsaKeyPair(@NonNull String tag) {
        Objects.requireNonNull(tag);
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            // Deleting a missing alias is a no-op; failures are only logged, never thrown.
            if (keyStore.containsAlias(tag)) {
                keyStore.deleteEntry(tag);
            }
        } catch (Exception e) {
            Log.e(TAG, getLogPrefix("generateEcdsaKeyPair", tag)
                    .append(" fail as exception").toString(), e, new Object[0]);
        }
    }

    /**
     * This calls the keyPair generation method to generate an ecdsa keyPair.
     *
     * @param tag it is used to generate ecdsa keyPair.
     */
    public static void generateEcdsaKeyPair(@NonNull String tag) {
        // The result is discarded, so a failure shows only in the log. A later getPublicKey or
        // sign returns null.
        generateKeyPair(tag);
    }

    /**
     * This calls the getKeyPair to get the local keyPair and builds the csrInfo, then builds a
     * PKCS10CertificationRequest signed with the private key and outputs it in PEM format.
     *
     * @param tag used to get local key pair,can not be null.
     * @param uid used to become the csrInfo,can not be null.
     * @param did used to become the csrInfo,can not be null.
     * @param businessId used to become the csrInfo.
     * @return the PEM formatted csr. null on error.
     */
    @Nullable
    public static String generateCsr(@NonNull String tag, @NonNull String uid,
                                     @NonNull String did, int businessId) {
        // Empty strings are rejected as well as null. businessId is not checked, and any int,
        // including negative, goes into the name.
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(did)) {
            Log.e(TAG, "generateCsr: uid or did is null");
            return null;
        }
        KeyPair keyPair = getKeyPair(tag);
        if (keyPair == null) {
            Log.e(TAG, "generateCsr: keyPair is null");
            return null;
        }
        // For example, uid "123", did "abc" and businessId 7 give "CN=lyra.123.abc.7". Commas, '='
        // or '+' in uid or did can change the parsed name or make X500Principal throw, which is
        // caught below.
        String csrInfo = new StringBuilder("CN=")
                .append("lyra.").append(uid).append(".").append(did).append(".").append(businessId)
                .toString();
        try {
            X500Principal principal = new X500Principal(csrInfo);
            // The request is signed with the same key whose public half it carries, which proves
            // possession of that key.
            ContentSigner signer = new JcaContentSignerBuilder(SIGN_ALG_ECDSA)
                    .build(keyPair.getPrivate());
            PKCS10CertificationRequestBuilder csrBuilder =
                    new JcaPKCS10CertificationRequestBuilder(principal, keyPair.getPublic());
            PKCS10CertificationRequest csr = csrBuilder.build(signer);
            // This label produces the "BEGIN CERTIFICATE REQUEST" armor lines.
            PemObject pemObject = new PemObject("CERTIFICATE REQUEST", csr.getEncoded());
            StringWriter stringWriter = new StringWriter();
            JcaPEMWriter pemWriter = new JcaPEMWriter(stringWriter);
            pemWriter.writeObject(pemObject);
            // JcaPEMWriter buffers its output. Closing it flushes into stringWriter; without this,
            // toString could return partial or empty text.
            pemWriter.close();
            stringWriter.close();
            return stringWriter.toString();
        } catch (Exception e) {
            Log.e(TAG, getLogPrefix("generateCsr", tag)
                    .append(" fail as exception").toString(), e, new Object[0]);
            return null;
        }
    }

    /**
     * Sign data with the private key stored under the alias tag
     *
     * @param tag  the alias of the private key.
     * @param data data to sign
     * @return the signature. null on error.
     */
    @Nullable
    public static byte[] sign(@NonNull String tag, @NonNull byte[] data) {
        Objects.requireNonNull(tag);
        Objects.requireNonNull(data);
        KeyStore.PrivateKeyEntry privateKeyEntry = getPrivateKeyEntry(tag);
        if (privateKeyEntry == null) {
            return null;
        }
        try {
            Signature signature = Signature.getInstance(SIGN_ALG_ECDSA);
            signature.initSign(privateKeyEntry.getPrivateKey());
            signature.update(data);
            // The returned signature is the DER-encoded ECDSA value produced by the standard JCA
            // algorithm.
            return signature.sign();
        } catch (Exception e) {
            Log.e(TAG, getLogPrefix("sign", tag).append(" fail as exception").toString(), e,
                    new Object[0]);
            return null;
        }
    }

    /**
     * Verifies a signature of the data with the certificate stored under the alias tag.
     *
     * @param tag   it is used to get private key entry.
     * @param data  the signed data.
     * @param sign  the signature to verify.
     * @return true if the signature is valid. false otherwise or on error.
     */
    public static boolean verifySign(@NonNull String tag, @NonNull byte[] data,
                                     @NonNull byte[] sign) {
        Objects.requireNonNull(tag);
        Objects.requireNonNull(data);
        Objects.requireNonNull(sign);
        KeyStore.PrivateKeyEntry privateKeyEntry = getPrivateKeyEntry(tag);
        if (privateKeyEntry == null) {
            return false;
        }
        try {
            Signature signature = Signature.getInstance(SIGN_ALG_ECDSA);
            // Verification uses the certificate under the same alias, so only signatures from this
            // device's key pass. A malformed signature throws, and the catch returns false.
            signature.initVerify(privateKeyEntry.getCertificate());
            signature.update(data);
            return signature.verify(sign);
        } catch (Exception e) {
            Log.e(TAG, getLogPrefix("verifySign", tag).append(" fail as exception").toString(),
                    e, new Object[0]);
            return false;
        }
    }

    /**
     * This gets the local key entry stored under the alias tag and returns
     * the encoded public key.
     *
     * @param tag it is used to get private key entry.
     * @return the encoded public key on success. null on error.
     */
    @Nullable
    public static byte[] getPublicKey(@NonNull String tag) {
        Objects.requireNonNull(tag);
        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = getPrivateKeyEntry(tag);
            if (privateKeyEntry == null) {
                return null;
            }
            // getEncoded returns the X.509 SubjectPublicKeyInfo encoding of the EC key.
            return privateKeyEntry.getCertificate().getPublicKey().getEncoded();
        } catch (Exception e) {
            Log.e(TAG, getLogPrefix("getPublicKey", tag)
                    .append(" fail as exception").toString(), e, new Object[0]);
            return null;
        }
    }
}

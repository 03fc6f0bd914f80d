/*
 * Static helpers for the identity handshake. One computes HMAC-SHA512 over bytes with a caller's
 * key. The other runs ECDH on an encoded peer public key and an encoded local private key. Both
 * catch checked crypto exceptions, print them and return a fallback instead of throwing.
 */
package identity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具类 HmacSHA512 加密， ECDH 密钥协商
 */
public final class CryptoUtils {

    public static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Keys the MAC directly with the raw hmacKey bytes and returns the 64-byte HMAC-SHA512 of
     * data. If no HmacSHA512 implementation exists, mac stays null and EMPTY_BYTES is returned.
     */
    public static byte[] hmacSha512(@NonNull byte[] hmacKey, @NonNull byte[] data) {
        SecretKeySpec hmacKeySpec = new SecretKeySpec(hmacKey, "AES");
        Mac mac = null;

        try {
            mac = Mac.getInstance("HmacSHA512");
            mac.init(hmacKeySpec);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return mac != null ? mac.doFinal(data) : EMPTY_BYTES;
    }

    /**
     * The peer key must be X.509 bytes and the local key PKCS#8 bytes, as getEncoded gives for EC
     * keys. The result is the encoding of the agreed secret, or null when any listed exception
     * occurs.
     */
    @Nullable
    public static byte[] ecdhSecret(byte[] peerKeyBytes, byte[] localPrivKeyBytes) {
        Key sharedKey = null;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            PublicKey peerPubKey = keyFactory.generatePublic(new X509EncodedKeySpec(peerKeyBytes));
            PrivateKey localPrivKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(localPrivKeyBytes));

            KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH");
            keyAgreement.init(localPrivKey);
            keyAgreement.doPhase(peerPubKey, true);
            sharedKey = keyAgreement.generateSecret("TlsPremasterSecret");
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | InvalidKeyException e) {
            e.printStackTrace();
        }

        return sharedKey != null ? sharedKey.getEncoded() : null;
    }
}

/*
 * Static AES, SHA-256 and HMAC-SHA256 helpers over byte arrays; the cipher and MAC helpers log
 * failures and return null, while sha256 returns an empty array. aesEncryptWithXorTail keys AES
 * with the SHA-256 of the identity manager's short id hash and appends an XOR check byte.
 * generateInitPassword derives a 16-character string by encrypting one block through
 * aesEncryptNoPadding and encoding the result with Base64Util.
 */
package app.ble3;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import db.Base64Util;
import identity.MiIdentityManager;

public final class CryptoUtil2 {
    public static final int ZERO = 0;

    /**
     * CBC without padding, so data length must be a multiple of 16 and the key 16, 24 or 32 bytes;
     * any violation throws inside the try and yields null.
     */
    public static byte[] aesEncryptNoPadding(byte[] key, byte[] data, byte[] iv) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Cipher instance = Cipher.getInstance("AES/CBC/NoPadding");
            instance.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
            return instance.doFinal(data);
        } catch (Exception e) {
            Logger2.error("m", e.getMessage(), e);
            return null;
        }
    }

    public static byte[] sha256(byte[] bytes) {
        // Null or empty input returns an empty array, not the digest of zero bytes, and callers
        // cannot tell that from an algorithm failure.
        if (bytes != null) {
            if (bytes.length > 0) {
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                    messageDigest.update(bytes);
                    return messageDigest.digest();
                } catch (NoSuchAlgorithmException e) {
                    Logger2.warn("m", "sha256 fail NoSuchAlgorithmException");
                    return new byte[0];
                }
            }
        }
        return new byte[0];
    }

    /**
     * The key is the 32-byte SHA-256 of the short id hash, so this is AES-256; the output is the
     * PKCS5-padded ciphertext plus one trailing XOR byte. Example: input {0x05, 0x03} pads to one
     * 16-byte block, then 0x05 ^ 0x03 = 0x06 is appended, 17 bytes in all.
     */
    public static byte[] aesEncryptWithXorTail(byte[] inputBytes) {
        byte[] hash = sha256(MiIdentityManager.SingletonHolder.instance.getShortIdHash2());
        byte[] iv = new byte[16];

        // XOR of all input bytes, appended after the ciphertext
        int xorSum = 0;
        if (inputBytes != null) {
            for (byte inputByte : inputBytes) {
                xorSum ^= inputByte;
            }
        } else {
            xorSum = 0;
        }

        byte[] encryptedBytes;
        try {
            Key key = new SecretKeySpec(hash, "AES");
            Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aesCipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            encryptedBytes = aesCipher.doFinal(inputBytes);
        } catch (Exception e) {
            Logger2.error("m", e.getMessage(), e);
            // Any cipher failure, such as an empty key after sha256 failed, leaves the ciphertext
            // empty, so the result is just the single XOR byte.
            encryptedBytes = new byte[0];
        }

        byte[] result = Arrays.copyOf(encryptedBytes, encryptedBytes.length + 1);
        result[result.length - 1] = (byte) xorSum;
        return result;
    }

    public static byte[] hmacSha256(byte[] key, byte[] data) {
        try {
            Mac instance = Mac.getInstance("HmacSHA256");
            // A null key throws at key.length inside the try, so it also ends in null.
            instance.init(new SecretKeySpec(key, 0, key.length, "HmacSHA256"));
            return instance.doFinal(data);
        } catch (Exception e) {
            Logger2.error("m", e.getMessage(), e);
            return null;
        }
    }

    public static String generateInitPassword(String seed) {
        if (seed == null || seed.isEmpty()) {
            return "PLACEHOLDER_PWD0";
        }
        byte[] plainBlock = new byte[16];
        Arrays.fill(plainBlock, (byte)-1);
        // The key is the seed's bytes after its first character in the platform default charset,
        // so that remainder must encode to 16, 24 or 32 bytes; the plaintext is one block of
        // sixteen 0xFF bytes.
        byte[] aesEncryptData = aesEncryptNoPadding(seed.substring(1).getBytes(), plainBlock, new byte[16]);
        // Only the first 16 characters of the encoded ciphertext are kept as the password.
        String password = Base64Util.encode(aesEncryptData).substring(0, 16);
        Logger2.info("m", "generateInitPwd:" + "***");
        return password;
    }
}

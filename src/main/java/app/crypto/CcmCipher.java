/*
 * Encrypts and decrypts with AES in CCM mode using a 4-byte authentication tag, building a
 * CcmBlockCipher by setting its fields directly instead of through an init call. Both encrypt and
 * decrypt first get a fresh cipher from initCipher, size the output from the buffered data and the
 * tag length, push the whole input into the cipher's data buffer and finish with one doFinal call.
 * encrypt returns the ciphertext followed by the tag, or null when doFinal fails, while decrypt
 * lets the failure propagate to its caller.
 */
package app.crypto;

import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;

import crypto.ByteArrayData;

import ccm.CcmBlockCipher;

import aes.AesEngine;

import javax.crypto.spec.SecretKeySpec;

public final class CcmCipher {
    public static byte[] encrypt(byte[] encryptKey, byte[] nonce, byte[] payload) {
        byte[] output = null;
        SecretKeySpec newKey = new SecretKeySpec(encryptKey, "AES");
        try {
            CcmBlockCipher encryptCipher = initCipher(newKey, true, nonce);
            // output size: buffered data plus the mac when encrypting, minus it when decrypting
            int totalLen = encryptCipher.data.size() + payload.length;
            int outputSize;
            if (encryptCipher.forEncryption) {
                outputSize = totalLen + encryptCipher.macSize;
            } else {
                int macSize = encryptCipher.macSize;
                outputSize = totalLen < macSize ? 0 : totalLen - macSize;
            }
            byte[] cipherText = new byte[outputSize];
            int len = payload.length;
            if (payload.length < len) {
                throw new DataLengthException("Input buffer too short");
            } else {
                encryptCipher.data.write(payload, 0, len);
                // doFinal returns the count written, and the last 4 bytes of that are the tag,
                // matching the macSize set in initCipher; for a 10-byte payload the buffer is 0 +
                // 10 + 4 = 14 bytes and encryptedLen is 10.
                int encryptedLen = encryptCipher.doFinal(cipherText) - 4;
                byte[] encryptedPayload = new byte[encryptedLen];
                byte[] mac = new byte[4];
                System.arraycopy(cipherText, 0, encryptedPayload, 0, encryptedLen);
                System.arraycopy(cipherText, encryptedLen, mac, 0, 4);
                // Reassembles the same layout as cipherText, ciphertext then tag, into an array of
                // exactly encryptedLen + 4 bytes.
                output = new byte[encryptedPayload.length + 4];
                System.arraycopy(encryptedPayload, 0, output, 0, encryptedPayload.length);
                System.arraycopy(mac, 0, output, encryptedPayload.length, 4);
                return output;
            }
        } catch (InvalidCipherTextException e) {
            e.printStackTrace();
            return output;
        }
    }

    /**
     * Unlike encrypt, this takes a ready key spec and throws InvalidCipherTextException instead of
     * returning null.
     */
    public static byte[] decrypt(SecretKeySpec newKey, byte[] nonce, byte[] mac, byte[] encryptedPayload) throws InvalidCipherTextException {
        CcmBlockCipher decryptCipher = initCipher(newKey, false, nonce);
        byte[] encryptedData = new byte[encryptedPayload.length + mac.length];
        System.arraycopy(mac, 0, encryptedData, 0, mac.length);
        System.arraycopy(encryptedPayload, 0, encryptedData, mac.length, encryptedPayload.length);
        int totalLen = decryptCipher.data.size() + encryptedData.length;
        int outputSize;
        if (decryptCipher.forEncryption) {
            outputSize = totalLen + decryptCipher.macSize;
        } else {
            int macSize = decryptCipher.macSize;
            // Decryption output excludes the tag and is clamped at zero: 10 payload bytes plus a
            // 4-byte tag give 14 - 4 = 10.
            outputSize = totalLen < macSize ? 0 : totalLen - macSize;
        }
        byte[] decryptedText = new byte[outputSize];
        decryptCipher.data.write(encryptedData, 0, encryptedData.length);
        decryptCipher.doFinal(decryptedText);
        return decryptedText;
    }

    /**
     * Builds a fresh cipher on each call with a 16-byte block, a 4-byte tag and no initial
     * associated text. The nonce must be 7 to 13 bytes, or IllegalArgumentException is thrown
     * after the fields are already set. The engine and the cipher's keyParam each get their own
     * ByteArrayData built from the key's encoded bytes.
     */
    public static CcmBlockCipher initCipher(SecretKeySpec key, boolean isEncryption, byte[] nonce) {
        ByteArrayData keyParam = new ByteArrayData(key.getEncoded());
        AesEngine engine = new AesEngine();
        engine.workingKey = null;
        engine.init(isEncryption, keyParam);
        CcmBlockCipher ccmCipher = new CcmBlockCipher();
        ccmCipher.associatedData = new CcmBlockCipher.ExposedByteArrayStream();
        ccmCipher.data = new CcmBlockCipher.ExposedByteArrayStream();
        ccmCipher.cipher = engine;
        ccmCipher.blockSize = 16;
        ccmCipher.macBlock = new byte[16];
        ByteArrayData newKeyParam = new ByteArrayData(key.getEncoded());
        ccmCipher.forEncryption = isEncryption;
        ccmCipher.nonce = nonce;
        ccmCipher.initialAssociatedText = null;
        ccmCipher.macSize = 4;
        ccmCipher.keyParam = newKeyParam;
        if (nonce == null || nonce.length < 7 || nonce.length > 13) {
            throw new IllegalArgumentException("nonce must have length from 7 to 13 octets");
        }
        // Clears the engine and both buffers so data.size() starts at 0, which the callers' output
        // sizing depends on.
        ccmCipher.cipher.reset();
        ccmCipher.associatedData.reset();
        ccmCipher.data.reset();
        return ccmCipher;
    }
}

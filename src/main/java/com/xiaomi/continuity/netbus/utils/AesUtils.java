/*
 * Encrypts and decrypts byte arrays with AES-GCM, using a SecretKey directly or one looked up by
 * alias through KeyStoreUtils. Encryption lets the cipher create a fresh IV and packs the result
 * as [4-byte big-endian ciphertext length][ciphertext][4-byte IV length][IV]; decryption reads
 * that layout back and passes the IV in a GCMParameterSpec. The public methods return null on a
 * missing key or any failure inside their try blocks; only null arguments throw.
 */
package com.xiaomi.continuity.netbus.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class AesUtils {
    private static final String TAG = "NetBusAesUtils";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * Passed as the GCM tag length in bits, not an IV size; it has to equal the tag length used
     * when encrypting, since doFinal appends the tag to the ciphertext.
     */
    private static final int IV_BUFFER_LEN = 128;
    /**
     * Byte size of each big-endian length prefix in the packed layout.
     */
    private static final int HEADER_SIZE = 4;

    private AesUtils() {
    }

    @Nullable
    public static byte[] decrypt(@NonNull String alias, @NonNull byte[] data) {
        Objects.requireNonNull(alias);
        Objects.requireNonNull(data);

        try {
            List<byte[]> packetData = unpack(data);
            SecretKey secretKey = KeyStoreUtils.getSecretKey(alias);
            if (secretKey != null) {
                return decrypt(secretKey, data);
            }
        } catch (Exception e) {
            Log.e(TAG, "encrypt failed: " + e.getMessage());
        }
        return null;
    }

    @Nullable
    public static byte[] encrypt(@NonNull String alias, @NonNull byte[] data) {
        Objects.requireNonNull(alias);
        Objects.requireNonNull(data);

        try {
            SecretKey secretKey = KeyStoreUtils.getSecretKey(alias);
            if (secretKey != null) {
                return encrypt(secretKey, data);
            }
        } catch (Exception e) {
            Log.e(TAG, "encrypt failed: " + e.getMessage());
        }
        return null;
    }

    @Nullable
    public static byte[] encrypt(@NonNull SecretKey key, @NonNull byte[] data) {
        Objects.requireNonNull(key);
        Objects.requireNonNull(data);

        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] iv = cipher.getIV();
            byte[] encrypted = cipher.doFinal(data);
            return pack(encrypted, iv);
        } catch (Exception e) {
            Log.e(TAG, "encrypt failed: " + e.getMessage());
            return null;
        }
    }

    @Nullable
    public static byte[] decrypt(@NonNull SecretKey key, @NonNull byte[] data) {
        Objects.requireNonNull(key);
        Objects.requireNonNull(data);

        try {
            List<byte[]> packetData = unpack(data);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            GCMParameterSpec spec = new GCMParameterSpec(IV_BUFFER_LEN, packetData.get(1));
            cipher.init(Cipher.DECRYPT_MODE, key, spec);
            byte[] decrypted = cipher.doFinal(packetData.get(0));
            return decrypted;
        } catch (Exception e) {
            Log.e(TAG, "encrypt failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Reads the first four bytes big-endian; masking with 0xFF stops negative bytes from
     * sign-extending. Example: {0, 0, 1, 2} gives 256 + 2 = 258.
     */
    private static int byteToInt(byte[] res) {
        int value = 0;
        for (int i = 0; i < HEADER_SIZE; i++) {
            int shift = (HEADER_SIZE - 1 - i) * 8;
            value += (res[i] & 0xFF) << shift;
        }
        return value;
    }

    /**
     * Inverse of byteToInt, most significant byte first: 258 becomes {0, 0, 1, 2}.
     */
    private static byte[] intToBytes(int value) {
        byte[] res = new byte[HEADER_SIZE];
        res[0] = (byte) ((value >> 24) & 0xFF);
        res[1] = (byte) ((value >> 16) & 0xFF);
        res[2] = (byte) ((value >> 8) & 0xFF);
        res[3] = (byte) (value & 0xFF);
        return res;
    }

    /**
     * Output length is ciphertext plus IV plus eight header bytes, in the order that unpack reads.
     */
    private static byte[] pack(byte[] data, byte[] iv) {
        int offset = 0;
        byte[] res = new byte[data.length + HEADER_SIZE * 2 + iv.length];
        byte[] dataLen = intToBytes(data.length);
        byte[] ivLen = intToBytes(iv.length);
        System.arraycopy(dataLen, 0, res, offset, dataLen.length);
        offset += dataLen.length;
        System.arraycopy(data, 0, res, offset, data.length);
        offset += data.length;
        System.arraycopy(ivLen, 0, res, offset, ivLen.length);
        offset += ivLen.length;
        System.arraycopy(iv, 0, res, offset, iv.length);
        return res;
    }

    /**
     * Returns [ciphertext, iv]. A length past the end makes arraycopy throw
     * IndexOutOfBoundsException, a header with the top bit set gives a negative length and
     * NegativeArraySizeException, and bytes after the IV are ignored.
     */
    private static List<byte[]> unpack(byte[] data) {
        List<byte[]> res = new ArrayList<>();

        int offset = 0;
        byte[] rawDataLenBytes = new byte[HEADER_SIZE];
        System.arraycopy(data, offset, rawDataLenBytes, 0, HEADER_SIZE);
        offset += HEADER_SIZE;
        int rawDataLen = byteToInt(rawDataLenBytes);
        byte[] rawData = new byte[rawDataLen];
        System.arraycopy(data, offset, rawData, 0, rawDataLen);
        offset += rawDataLen;
        byte[] ivLenBytes = new byte[HEADER_SIZE];
        System.arraycopy(data, offset, ivLenBytes, 0, HEADER_SIZE);
        offset += HEADER_SIZE;
        int ivLen = byteToInt(ivLenBytes);
        byte[] iv = new byte[ivLen];
        System.arraycopy(data, offset, iv, 0, ivLen);
        res.add(rawData);
        res.add(iv);
        return res;
    }
}

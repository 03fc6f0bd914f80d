/*
 * Decrypts RSA ciphertext with a private key kept in the Android Keystore under one fixed alias.
 * decryptBytes loads the keystore, creates the key pair if the alias is absent, then decrypts the
 * input in blocks of up to 256 bytes and joins the plaintext. decryptToString only Base64-decodes
 * its input before handing it to decryptBytes and builds a String from the result. All keystore
 * access and decryption run under the object's lock. A failed load is reported as
 * KeyStoreLoadException, and any decryption failure as DecryptException wrapping the cause.
 */
package com.xiaomi.mi_connect_service.util;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import app.ble3.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;

import javax.crypto.Cipher;

@Deprecated
public final class KeyStoreEncryptUtil {

    /**
     * The lock belongs to each object, so only callers that share INSTANCE are serialized against
     * each other.
     */
    public static final KeyStoreEncryptUtil INSTANCE = new KeyStoreEncryptUtil();

    private static final String ALIAS = "keystore.db";

    public final Object lock = new Object();

    /**
     * The key may only be used to decrypt, with PKCS#1 v1.5 padding and SHA-256 or SHA-512
     * digests, and using it needs no user authentication.
     */
    private static KeyGenParameterSpec createRSAKeySpec(String alias) {
        return new KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_DECRYPT)
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .setUserAuthenticationRequired(false).build();
    }

    /**
     * Creates an RSA key pair in AndroidKeyStore under ALIAS; decryptBytes calls this only when
     * that alias is not yet present.
     */
    public static void generateKey() throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
        generator.initialize(createRSAKeySpec(ALIAS));
        generator.generateKeyPair();
    }

    @NonNull
    public String decryptToString(@NonNull String targetString) throws KeyStoreLoadException, DecryptException {
        if (TextUtils.isEmpty(targetString) || TextUtils.isEmpty(ALIAS)) {
            throw new IllegalArgumentException("target string and alias should not empty");
        }

        // URL_SAFE decoding expects '-' and '_' in place of '+' and '/', and malformed input makes
        // Base64.decode throw IllegalArgumentException. The decrypted bytes become a String in the
        // platform default charset.
        final byte[] bytes = Base64.decode(targetString, Base64.URL_SAFE);
        return new String(decryptBytes(bytes));
    }

    @NonNull
    public byte[] decryptBytes(@NonNull byte[] targetBytes) throws KeyStoreLoadException, DecryptException {
        if (targetBytes == null || TextUtils.isEmpty(ALIAS)) {
            throw new IllegalArgumentException("target string and alias should not empty");
        }

        // An empty array is returned unchanged before the keystore is touched, so no key gets
        // created for it.
        if (targetBytes.length <= 0) {
            return targetBytes;
        }

        synchronized (lock) {
            KeyStore keyStore = null;
            try {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                // The AndroidKeyStore type is initialized with load(null). Any failure from here
                // through key generation is logged and becomes KeyStoreLoadException below.
                keyStore.load(null);
                final boolean containsAlias = keyStore.containsAlias(ALIAS);
                if (!containsAlias) {
                    generateKey();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("KeyStoreEncryptUtil", "loadKeyStore error : " + e);
                keyStore = null;
            }

            if (keyStore == null) {
                throw new KeyStoreLoadException();
            }

            ByteArrayOutputStream outputStream = null;
            try {
                PrivateKey privateKey = (PrivateKey) keyStore.getKey(ALIAS, null);
                final String cipherTransformation = "RSA/ECB/PKCS1Padding";
                Cipher cipher = Cipher.getInstance(cipherTransformation);
                cipher.init(Cipher.DECRYPT_MODE, privateKey);

                outputStream = new ByteArrayOutputStream();

                // Each pass decrypts at most 256 bytes with its own doFinal call and appends the
                // result, and offset is recomputed as i * 256. For 600 input bytes the blocks
                // start at 0, 256 and 512, with lengths 256, 256 and 88.
                int offset = 0;
                byte[] cache;
                int i = 0;
                int limit = 256;
                final int cryptMaxBlockSize = limit;
                int inputLen = targetBytes.length;
                // 对数据分段解密
                while (inputLen - offset > 0) {
                    if (inputLen - offset > cryptMaxBlockSize) {
                        cache = cipher.doFinal(targetBytes, offset, cryptMaxBlockSize);
                    } else {
                        cache = cipher.doFinal(targetBytes, offset, inputLen - offset);
                    }
                    outputStream.write(cache, 0, cache.length);
                    i++;
                    offset = i * cryptMaxBlockSize;
                }
                return outputStream.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("KeyStoreEncryptUtil", "decrypt error:" + e.getLocalizedMessage());
                throw new DecryptException(e);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Carries no message or cause; toString always returns a fixed text.
     */
    public static final class KeyStoreLoadException extends Exception {
        @NonNull
        @Override
        public String toString() {
            return "load key store error";
        }
    }

    public static final class EncryptException extends Exception {
        private Exception e;

        public EncryptException(Exception e) {
            this.e = e;
        }

        @NonNull
        @Override
        public String toString() {
            return e == null ? "encrypt error" : "encrypt error: " + e;
        }
    }

    /**
     * The wrapped exception is stored in its own field, not passed to Exception as the cause, so
     * getCause() returns null and only toString reports it.
     */
    public static final class DecryptException extends Exception {
        private Exception e;

        public DecryptException(Exception e) {
            this.e = e;
        }

        @NonNull
        @Override
        public String toString() {
            return e == null ? "decrypt error" : "decrypt error: " + e;
        }
    }
}

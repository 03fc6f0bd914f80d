/*
 * Hands out an AES key kept in the Android Keystore under a caller-chosen alias, creating it on
 * first request. getSecretKey loads the keystore and then either reads the existing entry or
 * generates a new key, which the AndroidKeyStore provider stores under the alias as part of
 * generating it. Any failure along the way is logged and turned into a null result.
 */
package com.xiaomi.continuity.netbus.utils;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Objects;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public final class KeyStoreUtils {
    private static final String TAG = "NetBusKeyStoreUtils";

    /**
     * Used both as the KeyStore type and as the KeyGenerator provider, so generated keys land in
     * the same store that is later queried.
     */
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    private KeyStoreUtils() {
    }

    /**
     * The key is limited to encrypt and decrypt in GCM mode with no padding; generateKey also
     * saves it under alias, so later calls find it.
     */
    private static SecretKey generateAndStoreSecretKey(String alias) throws NoSuchAlgorithmException,
            NoSuchProviderException, InvalidAlgorithmParameterException {
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                ANDROID_KEY_STORE);
        KeyGenParameterSpec parameterSpec = new KeyGenParameterSpec.Builder(alias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
        )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build();
        generator.init(parameterSpec);
        return generator.generateKey();
    }

    private static KeyStore getKeyStore() throws IOException, CertificateException,
            NoSuchAlgorithmException, KeyStoreException {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        // A KeyStore must be loaded before use; this store type takes no stream, so null is
        // passed.
        keyStore.load(null);
        return keyStore;
    }

    @Nullable
    public static SecretKey getSecretKey(@NonNull String alias) {
        // A null alias throws here, outside the try, so it reaches the caller instead of becoming
        // null.
        Objects.requireNonNull(alias);
        try {
            KeyStore keyStore = getKeyStore();
            // check if keystore contains alias, return if contained, else generate key
            if (keyStore.containsAlias(alias)) {
                return getSecretKeyFromKeyStore(alias);
            } else {
                return generateAndStoreSecretKey(alias);
            }
        } catch (Exception e) {
            // Covers both paths; for example, an alias holding a non-secret entry fails the cast
            // in getSecretKeyFromKeyStore and ends up here, returning null.
            Log.e(TAG, "getSecretKey failed: " + e);
        }
        return null;
    }

    private static SecretKey getSecretKeyFromKeyStore(String alias) throws KeyStoreException, CertificateException,
            IOException, NoSuchAlgorithmException, UnrecoverableEntryException {
        // Passes a null protection parameter when fetching the entry, and loads the store again
        // rather than reusing the instance from getSecretKey.
        KeyStore.SecretKeyEntry entry = (KeyStore.SecretKeyEntry) getKeyStore().getEntry(alias, null);
        return entry.getSecretKey();
    }
}

/*
 * Encrypts and decrypts data with AES-GCM using a secret key held in the Android Keystore under an
 * alias. encrypt fetches or creates the key, lets the cipher pick an IV and returns the IV
 * followed by the ciphertext; decrypt splits that layout at 12 bytes and needs the key to exist
 * already. The string helpers add UTF-8, Base64 NO_WRAP and the fixed alias, so encryptString
 * output can be read back by decryptString. Failures are logged and returned as null.
 */
package app.ble3;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import com.ixleria.wifi.aware.HeartbeatComponentRegistrar;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class KeyStoreUtil {
    private static final String TAG = "KeyStoreMgr";
    private static final String ALIAS_KEYSTORE_DB = "keystore.db";

    public static boolean containsAlias(String alias) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Keystore must be loaded before it is queried; any exception yields false, so
            // false can also mean the Keystore was unavailable.
            keyStore.load(null);
            return keyStore.containsAlias(alias);
        } catch (Exception e) {
            Logger2.warn(TAG, "Exception: " + e.getMessage());
            return false;
        }
    }

    public static String decryptString(String encrypted) {
        if (TextUtils.isEmpty(encrypted)) {
            return null;
        }
        try {
            byte[] bDecrypt = decrypt(ALIAS_KEYSTORE_DB, Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(bDecrypt, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger2.warn(TAG, "decrypt exception: " + e.getMessage());
            return null;
        }
    }

    public static byte[] decrypt(String alias, byte[] data) {
        if (data == null) {
            Logger2.warn(TAG, "text is empty");
            return null;
        }
        if (TextUtils.isEmpty(alias)) {
            Logger2.warn(TAG, "alias is empty");
            // An empty alias passes the data through unchanged, unlike a null array, which is
            // checked first and returns null.
            return data;
        }

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(alias, null);
            // decrypt never creates a key, so data whose key was deleted or never generated cannot
            // be recovered and yields null.
            if (key == null) {
                Logger2.info(TAG, "key is null");
                return null;
            }

            // The first 12 bytes hold the GCM IV, the rest is the ciphertext
            byte[] iv = Arrays.copyOfRange(data, 0, 12);
            // Input shorter than 12 bytes makes this copy throw, which the catch turns into null.
            byte[] text = Arrays.copyOfRange(data, 12, data.length);

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The 128-bit tag length must match the one used when encrypting; doFinal checks the
            // tag, so altered data or a different key fails and returns null.
            cipher.init(Cipher.DECRYPT_MODE, key,  new GCMParameterSpec(128, iv));
            return cipher.doFinal(text);

        } catch (Exception e) {
            Logger2.warn(TAG, "decrypt exception: " + e.getMessage());
            return null;
        }
    }

    public static String encryptString(String plainText) {
        try {
            byte[] bEncrypt = encrypt(ALIAS_KEYSTORE_DB, plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bEncrypt, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger2.warn(TAG, "encrypt exception: " + e.getMessage());
            return null;
        }
    }

    public static byte[] encrypt(String alias, byte[] data) {
        if (data == null) {
            Logger2.warn(TAG, "text is empty");
            return null;
        }
        if (TextUtils.isEmpty(alias)) {
            Logger2.warn(TAG, "alias is empty");
            return data;
        }

        try {
            SecretKey secretKey = getOrCreateSecretKey(alias);

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is passed, so the provider generates a fresh one on each call and getIV reads
            // it back so it can be stored with the output.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] iv = cipher.getIV();
            byte[] encrypted = cipher.doFinal(data);

            // The layout is the IV, then the ciphertext with its tag appended; for example a
            // 12-byte IV, 5 plain bytes and a 16-byte tag give 33 bytes.
            byte[] output = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, output, 0, iv.length);
            System.arraycopy(encrypted, 0, output, iv.length, encrypted.length);

            return output;

        } catch (Exception e) {
            Logger2.warn(TAG, "encrypt exception: " + e.getMessage());
            return null;
        }
    }

    public static SecretKey getOrCreateSecretKey(String alias) throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException, UnrecoverableEntryException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        KeyStore.Entry entry = keyStore.getEntry(alias, null);

        // A missing alias gives a null entry and falls to the else branch, as does an entry that
        // is not a secret key.
        if (entry instanceof KeyStore.SecretKeyEntry) {
            return ((KeyStore.SecretKeyEntry) entry).getSecretKey();
        } else {
            try {
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                // The key is limited to GCM without padding for both purposes, matching the
                // transformation used in encrypt and decrypt; generating it under the alias also
                // stores it, so the next lookup finds it.
                keyGenerator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes("GCM").setEncryptionPaddings("NoPadding").build());
                return keyGenerator.generateKey();
            } catch (Exception e) {
                Logger2.error(TAG, HeartbeatComponentRegistrar.concatWithException("generateKey error ", e));
                // Generation errors are logged and reported as a null key rather than thrown.
                return null;
            }
        }
    }
}

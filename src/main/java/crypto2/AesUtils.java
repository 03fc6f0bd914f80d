/*
 * Decrypts Base64 AES-GCM text with a session key and builds a SHA-1 digest over a POST request
 * string. decrypt expects the decoded bytes to be a 12-byte nonce followed by ciphertext and a
 * 128-bit tag, and returns null on missing input or on any failure.
 */
package crypto2;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.ble3.Logger2;
import app.ble3.TransformKeyHolder;

public final class AesUtils {
    public static String decrypt(SessionSecurity sessionSecurity, String data) {
        byte[] key;
        if (sessionSecurity != null && (key = sessionSecurity.key) != null && !TextUtils.isEmpty(data)) {
            byte[] transformKey = TransformKeyHolder.TRANSFORM_KEY;
            try {
                byte[] decoded = Base64.decode(data, Base64.NO_WRAP);
                // the first 12 bytes are the GCM nonce
                GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, decoded, 0, 12);
                SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, gcmParameterSpec);
                // Decrypts everything after the nonce; GCM checks the tag here, so altered or
                // wrongly keyed input throws and ends as null. For example, 40 decoded bytes leave
                // 28 bytes of ciphertext and tag, which is 12 bytes of plaintext.
                data = new String(cipher.doFinal(decoded, 12, decoded.length - 12), StandardCharsets.UTF_8);
            } catch (Exception e) {
                Logger2.warn("AESEncryptionUtils", "decrypt failed: " + e.getMessage());
                return null;
            }
            return data;
        }
        Logger2.warn("a", "decrypt: sessionSecurrity or data null: error out!");
        return null;
    }

    public static byte[] signRequest(String path, String data, String rc4Hash, SessionSecurity sessionSecurity) throws NoSuchAlgorithmException {
        // sessionSecurity and its key must be non-null; the Base64 key is the last &-separated
        // field, and getBytes uses the default charset.
        return MessageDigest.getInstance("SHA-1").digest(("POST&" + path + "&data=" + data + "&rc4_hash__=" + rc4Hash + "&" + Base64.encodeToString(sessionSecurity.key, Base64.NO_WRAP)).getBytes());
    }

    public static final class SessionSecurity {
        public byte[] key;
    }
}

/*
 * Derives keys with HMAC-SHA256 HKDF and computes plain HMAC-SHA256. hkdfSha256 first checks its
 * inputs and returns null for a key that is not 16 bytes, a salt whose length differs from
 * saltLength, or an empty info string when hasInfo is set. It then runs an extract step that turns
 * salt and key into a pseudorandom key, and an expand step that chains MAC blocks into outLength
 * bytes. Both steps build their Mac objects from a provider kept in HkdfHolder and created on
 * first use. A bad output length throws instead of returning null.
 */
package uwb2;

import android.text.TextUtils;

import com.xiaomi.continuity.netbus.service.RuntimeStateResultCallback;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.ble3.Logger2;

public final class Hkdf {
    public static final String TAG = "UwbTemplate-".concat(Hkdf.class.getSimpleName());

    public static byte[] hkdfSha256(byte[] key, byte[] salt, int saltLength, boolean hasInfo, String infoExpand, int outLength) {
        String tag = TAG;
        SecretKeySpec pseudoRandomKey = null;
        // These checks return null: the input key must be exactly 16 bytes, and the salt must have
        // the length the caller states, which may be 0.
        if (key.length != 16) {
            Logger2.warn(tag, "sha256_HKDF key length error");
            return null;
        }
        if (salt.length != saltLength) {
            Logger2.warn(tag, "sha256_HKDF saltValue length error");
            return null;
        }
        byte[] infoExpandBytes = null;
        if (hasInfo) {
            if (TextUtils.isEmpty(infoExpand)) {
                Logger2.warn(tag, "sha256_HKDF infoExpand is null");
                return null;
            }
            infoExpandBytes = infoExpand.getBytes(StandardCharsets.UTF_8);
        }
        // The shared provider is created on first use and reused by every later call.
        if (HkdfHolder.instance == null) {
            ConnectedAdvTask.MacProvider macProvider = new ConnectedAdvTask.MacProvider();
            HkdfHolder.instance = new HkdfHolder(macProvider);
        }
        ConnectedAdvTask.MacProvider sharedMacProvider = (ConnectedAdvTask.MacProvider) HkdfHolder.instance.factory;

        // extract step: an empty salt is replaced by a zero block of the mac length
        SecretKeySpec saltKey;
        if (salt.length <= 0) {
            saltKey = null;
        } else {
            saltKey = new SecretKeySpec(salt, "HmacSHA256");
        }
        if (saltKey == null) {
            // With HMAC-SHA256 this zero salt is 32 bytes.
            int macLength = sharedMacProvider.createMac().getMacLength();
            byte[] zeroSalt = new byte[macLength];
            if (macLength <= 0) {
                saltKey = null;
            } else {
                saltKey = new SecretKeySpec(zeroSalt, "HmacSHA256");
            }
        }
        if (key.length <= 0) {
            throw new IllegalArgumentException("provided inputKeyingMaterial must be at least of size 1 and not null");
        }
        Mac extractMac;
        try {
            extractMac = sharedMacProvider.createMac();
            extractMac.init(saltKey);
        } catch (Exception e) {
            throw new IllegalStateException("could not make hmac hasher in hkdf", e);
        }
        // The extract result is the HMAC of the key under the salt and becomes the key for the
        // expand step.
        byte[] pseudoRandomKeyBytes = extractMac.doFinal(key);
        if (pseudoRandomKeyBytes != null && pseudoRandomKeyBytes.length > 0) {
            pseudoRandomKey = new SecretKeySpec(pseudoRandomKeyBytes, "HmacSHA256");
        }

        // expand step
        if (outLength <= 0) {
            throw new IllegalArgumentException("out length bytes must be at least 1");
        }
        if (pseudoRandomKey == null) {
            throw new IllegalArgumentException("provided pseudoRandomKey must not be null");
        }
        Mac expandMac;
        try {
            expandMac = sharedMacProvider.createMac();
            expandMac.init(pseudoRandomKey);
        } catch (Exception e) {
            throw new IllegalStateException("could not make hmac hasher in hkdf", e);
        }
        if (infoExpandBytes == null) {
            infoExpandBytes = new byte[0];
        }
        byte[] block = new byte[0];
        // Each block is one MAC output, so outLength 40 with a 32-byte MAC needs ceil(40 / 32) = 2
        // blocks; the one-byte counter caps this at 255 blocks, which is 8160 bytes.
        int blockCount = (int) Math.ceil((double) outLength / expandMac.getMacLength());
        if (blockCount > 255) {
            throw new IllegalArgumentException("out length must be maximal 255 * hash-length; requested: " + outLength
                    + " bytes");
        }
        ByteBuffer buffer = ByteBuffer.allocate(outLength);
        int counter = 0;
        // Each round MACs the previous block, the info bytes and a counter that starts at 1, with
        // an empty previous block in the first round. For 40 bytes the first round copies 32 bytes
        // and the second copies the first 8.
        while (counter < blockCount) {
            expandMac.update(block);
            expandMac.update(infoExpandBytes);
            counter++;
            expandMac.update((byte) counter);
            block = expandMac.doFinal();
            int size = Math.min(outLength, block.length);
            buffer.put(block, 0, size);
            outLength -= size;
        }
        // The buffer was sized to the requested length before the loop reduced outLength, so the
        // whole backing array is the result.
        return buffer.array();
    }

    /**
     * Returns null after logging when HmacSHA256 is unavailable or the key is rejected; an empty
     * key makes SecretKeySpec throw IllegalArgumentException, which is not caught.
     */
    public static byte[] hmacSha256(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            GeneralSecurityException generalSecurityException = e;
            generalSecurityException.printStackTrace();
            Logger2.warn(TAG, RuntimeStateResultCallback.appendMessage(generalSecurityException, new StringBuilder("sha256_HMAC exception : ")), new Object[0]);
            return null;
        }
    }
}

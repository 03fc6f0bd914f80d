package crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * HKDF over HMAC-SHA256 (RFC 5869): init extracts a pseudorandom key from the input key and salt,
 * doFinal expands it with the info into the whole output array.
 */
public final class HmacSha256 {
    private byte[] prk;

    public void init(byte[] key, byte[] salt) {
        prk = hmac(salt == null || salt.length == 0 ? new byte[32] : salt, key);
    }

    public void doFinal(byte[] info, byte[] out) throws ShortBufferException {
        if (out.length > 255 * 32) {
            throw new ShortBufferException("HKDF output too long: " + out.length);
        }
        byte[] t = new byte[0];
        for (int pos = 0, i = 1; pos < out.length; i++) {
            byte[] input = new byte[t.length + info.length + 1];
            System.arraycopy(t, 0, input, 0, t.length);
            System.arraycopy(info, 0, input, t.length, info.length);
            input[input.length - 1] = (byte) i;
            t = hmac(prk, input);
            int n = Math.min(t.length, out.length - pos);
            System.arraycopy(t, 0, out, pos, n);
            pos += n;
        }
    }

    private static byte[] hmac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}

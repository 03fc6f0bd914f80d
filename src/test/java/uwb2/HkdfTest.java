package uwb2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** The key derivation of the UWB security line. */
@RunWith(RobolectricTestRunner.class)
public class HkdfTest {

    private static byte[] reference(byte[] key, byte[] salt, byte[] info, int length) {
        HKDFBytesGenerator generator = new HKDFBytesGenerator(new SHA256Digest());
        generator.init(new HKDFParameters(key, salt, info));
        byte[] out = new byte[length];
        generator.generateBytes(out, 0, length);
        return out;
    }

    @Test
    public void derivesAsRfc5869AndRefusesBadInput() {
        // RFC 4231 test case 2
        assertArrayEquals(Hex.decode("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843"),
                Hkdf.hmacSha256("Jefe".getBytes(StandardCharsets.US_ASCII),
                        "what do ya want for nothing?".getBytes(StandardCharsets.US_ASCII)));

        byte[] key = Hex.decode("0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b");
        byte[] salt = Hex.decode("000102030405060708090a0b0c");
        // more than one block of output, with and without info, and with an empty salt
        assertArrayEquals(reference(key, salt, "uwb session".getBytes(StandardCharsets.UTF_8), 42),
                Hkdf.hkdfSha256(key, salt, 13, true, "uwb session", 42));
        assertArrayEquals(reference(key, salt, null, 16), Hkdf.hkdfSha256(key, salt, 13, false, null, 16));
        assertArrayEquals(reference(key, null, null, 32), Hkdf.hkdfSha256(key, new byte[0], 0, false, null, 32));

        assertNull(Hkdf.hkdfSha256(new byte[15], salt, 13, false, null, 16));
        assertNull(Hkdf.hkdfSha256(key, salt, 12, false, null, 16));
        assertNull(Hkdf.hkdfSha256(key, salt, 13, true, "", 16));
    }
}

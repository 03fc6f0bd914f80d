/*
 * Builds a 16-byte key once at class load from the first 16 UTF-8 bytes of a string literal; any
 * later bytes are ignored.
 */
package app.ble3;

import java.nio.charset.StandardCharsets;

public final class TransformKeyHolder {
    public static final byte[] TRANSFORM_KEY;

    static {
        TRANSFORM_KEY = new byte[16];
        byte[] key = "TRANSFORM_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < TRANSFORM_KEY.length; i++) {
            TRANSFORM_KEY[i] = key[i];
        }
    }
}

package ni;

import java.nio.charset.StandardCharsets;

/**
 * Bytes of a token and whether it is an access token (see token.Token); value() gives the bytes as text.
 */
public abstract class AbstractChannel {
    public static final byte[] DEFAULT_BYTES = new byte[0];
    public final byte[] data;
    public final boolean isAccessToken;

    protected AbstractChannel(byte[] data, boolean isAccessToken) {
        this.data = data;
        this.isAccessToken = isAccessToken;
    }

    public final String value() {
        return new String(data, StandardCharsets.UTF_8);
    }
}

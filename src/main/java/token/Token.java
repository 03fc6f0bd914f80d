package token;

public final class Token extends ni.AbstractChannel {

    /**
     * Token built from the base class's default bytes.
     */
    public static final Token EMPTY = new Token(ni.AbstractChannel.DEFAULT_BYTES, true);

    /**
     * Both constructors hand data and the flag unchanged to the base class.
     */
    public Token(byte[] data, boolean isAccessToken) {
        super(data, isAccessToken);
    }

    @Override
    public final String toString() {
        return "Token=" + value();
    }

    // The int argument is ignored.
    public Token(byte[] data, boolean isAccessToken, int unused) {
        super(data, isAccessToken);
    }
}

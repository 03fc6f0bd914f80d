package codec;

/** Bytes as hex text and back: toHex({0x0a, (byte) 0xff}) is "0AFF"; null gives "". */
public final class HexUtil {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexUtil() {
    }

    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0xf];
        }
        return new String(out);
    }

    /** The first limit bytes at most, as hex (SppPacket's logs). */
    public static String toHex(int limit, byte[] bytes) {
        return toHex(bytes == null || bytes.length <= limit ? bytes : java.util.Arrays.copyOf(bytes, limit));
    }

    public static byte[] hexToBytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }
}

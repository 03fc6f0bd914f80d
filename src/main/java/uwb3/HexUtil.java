/*
 * Converts a byte, a short and a byte array to hex text, and a short to a two-byte array.
 * byteToHex and shortToHex use the uppercase HEX_DIGITS table, while bytesToHex uses its own
 * lowercase digits, so the same bytes can come out in different case.
 */
package uwb3;

import java.nio.ByteBuffer;

public final class HexUtil {
    public static final char[] HEX_DIGITS = {
            '0', '1', '2', '3',
            '4', '5', '6', '7',
            '8', '9', 'A', 'B',
            'C', 'D', 'E', 'F'
    };

    /**
     * ByteBuffer is big-endian by default, so 0x1234 gives {0x12, 0x34}, the reverse of the order
     * shortToHex prints.
     */
    public static byte[] shortToBytes(short value) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.putShort(value);
        return buffer.array();
    }

    public static final String byteToHex(byte b) {
        // The 0x0f mask drops sign-extended bits, so (byte) 0xAB yields "AB" instead of an
        // out-of-range index.
        return new StringBuffer(2)
                .append(HEX_DIGITS[(b >> 4) & 0x0f])
                .append(HEX_DIGITS[b & 0x0f])
                .toString();
    }

    // Low byte is written first.
    public static final String shortToHex(short n) {
        byte[] b = new byte[2];
        // For 0x1234 this produces "3412".
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) ((n >> 8) & 0xff);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            sb.append(HEX_DIGITS[(b[i] >> 4) & 0x0F]);
            sb.append(HEX_DIGITS[b[i] & 0x0F]);
        }
        return sb.toString();
    }

    public static String bytesToHex(byte[] input) {
        String lowerHexDigits = "0123456789abcdef";
        StringBuffer buffer = new StringBuffer();
        if (input == null) {
            // Null input returns null, while an empty array returns an empty string.
            return null;
        }
        for (int i = 0; i != input.length; i++) {
            byte b = input[i];
            // Masking with 0xFF before shifting keeps negative bytes in range: (byte) 0xA0 gives
            // the digits "a0".
            buffer.append(lowerHexDigits.charAt((b & 0xFF) >> 4));
            buffer.append(lowerHexDigits.charAt(b & 0xF));
        }
        return buffer.toString();
    }
}

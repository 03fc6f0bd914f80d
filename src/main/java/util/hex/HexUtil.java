/*
 * Formats bytes as uppercase hex pairs joined by dashes, with a "(0x) " prefix, for log output.
 */
package util.hex;

public final class HexUtil {
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String hexDump(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        // Each byte takes three chars except the last, which has no trailing dash; {0x0A, 0xFF}
        // fills 5 chars, "0A-FF", and is returned as "(0x) 0A-FF".
        char[] result = new char[bytes.length * 3 - 1];
        int i = 0;
        while (i < bytes.length) {
            // Masking with 0xFF turns negative bytes into 0..255, so the shift gives a high nibble
            // of 0..15 instead of sign-extended bits.
            int value = bytes[i] & 0xFF;
            result[i * 3] = HEX_DIGITS[value >>> 4];
            result[i * 3 + 1] = HEX_DIGITS[value & 0xF];

            if (i != bytes.length - 1) {
                result[i * 3 + 2] = '-';
            }
            i++;
        }
        String hexStr = new String(result);
        return "(0x) " + hexStr;
    }
}

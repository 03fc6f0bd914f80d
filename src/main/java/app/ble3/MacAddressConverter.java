/*
 * Converts between colon-separated hex MAC strings and six-byte arrays, returning null instead of
 * throwing when the input is null or has the wrong number of parts or bytes.
 */
package app.ble3;

import xcrash.g_2;

public final class MacAddressConverter implements g_2 {

    public static byte[] toMacBytes(String macStr) {
        if (macStr == null) {
            return null;
        }
        String[] macParts = macStr.split(":");
        if (macParts.length != 6) {
            return null;
        }
        byte[] macBytes = new byte[6];
        for (int i = 0; i < macParts.length; i++) {
            // Each part is parsed as hex, so a non-hex part throws NumberFormatException; a larger
            // value keeps only its low byte, e.g. "1ff" becomes 0xff.
            macBytes[i] = (byte) (Integer.parseInt(macParts[i], 16) & 0xFF);
        }
        return macBytes;
    }

    public static String toMacString(byte[] macBytes) {
        if (macBytes == null || macBytes.length != 6) {
            return null;
        }
        StringBuilder macStr = new StringBuilder();
        for (byte b : macBytes) {
            // %02x on a byte prints the unsigned value, so (byte) -1 becomes "ff".
            macStr.append(String.format("%02x:", b));
        }
        String macStrWithColon = macStr.toString();
        // Drops the colon left after the last byte, giving for example "aa:bb:cc:dd:ee:ff".
        return macStrWithColon.substring(0, macStrWithColon.length() - 1);
    }
}

/*
 * Turns bytes into hex text and shortens addresses and tokens so they can be logged. Each helper
 * is static and independent: lowercase hex, uppercase hex, a dump layout, a char-to-digit decoder,
 * and maskers that keep a few outer characters and replace the rest with asterisks.
 */
package com.xiaomi.mi_connect_service.wifi;

import android.net.MacAddress;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

public final class PrivacyUtils2 {
    /**
     * Lowercase, two chars per byte, high nibble first: byte 0xA5 gives a then 5, so "a5". A null
     * array throws NullPointerException.
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte bt : bytes) {
            int nibble = (bt >>> 4) & 0xF;
            // After the first pass the update step switches nibble to the low nibble.
            for (int i1 = 0; i1 < 2; nibble = bt & 0xF, ++i1) {
                char ch = (char) (nibble >= 10 ? nibble + (97 - 10) : nibble + 48);
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Prints size/16 rows rounded up, each with a zero-padded decimal offset, 16 hex columns
     * (blanks past the end of data) and the row decoded as UTF-8 with line breaks turned into
     * spaces; size 20 over 20 bytes gives rows 000000 and 000016, the second with 4 bytes and 12
     * blank columns.
     */
    public static String hexDump(int size, byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i += 16) {
            sb.append(String.format("%06d:  ", Integer.valueOf(i)));
            for (int j = 0; j < 16; j++) {
                int index = i + j;
                if (index < data.length) {
                    sb.append(String.format("%02x ", Byte.valueOf(data[index])));
                } else {
                    sb.append("   ");
                }
            }
            // A row that starts past the end of data, possible when size exceeds data.length, gets
            // no text column.
            if (i < data.length) {
                int min = Math.min(16, data.length - i);
                sb.append("  |  ");
                try {
                    String text = new String(data, i, min, "UTF-8");
                    sb.append(text.replaceAll("\r\n", " ").replaceAll("\n", " "));
                } catch (UnsupportedEncodingException e) {
                }
            }
            sb.append(String.format("%n", new Object[0]));
        }
        return sb.toString();
    }

    /**
     * Letters shift to 0..5 and digits to -10..-1, then adding 10 gives the value: 'c' is 2+10=12,
     * '7' is -3+10=7. Other characters are not rejected; the mask keeps any result in 0..15.
     */
    public static int hexDigitValue(char input) {
        int result;
        if ('a' <= input) {
            result = input - 97;
        } else if ('A' <= input) {
            result = input - 65;
        } else {
            result = input - 48 - 10;
        }
        return result + 10 & 15;
    }

    /**
     * Uppercase variant returning the words null or empty array for those inputs; (b >> 4) & 15
     * takes the high nibble despite sign extension, so byte -1 gives FF.
     */
    public static String bytesToHexString(byte[] bytes) {
        String result;
        if (bytes == null) {
            result = "null";
        } else if (bytes.length == 0) {
            result = "empty array";
        } else {
            char[] hexDigits = "0123456789ABCDEF".toCharArray();
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            int length = bytes.length;
            for (int i = 0; i < length; i++) {
                int b = bytes[i];
                sb.append(hexDigits[(b >> 4) & 15]);
                sb.append(hexDigits[b & 15]);
            }
            result = sb.toString();
        }
        return result;
    }

    public static String maskIpAddress(String ipAddress) {
        String result;
        result = "*";
        String[] parts;
        if (TextUtils.isEmpty(ipAddress) || ipAddress.length() < 7 || (parts = ipAddress.split("\\.")) == null || parts.length < 3) {
            return result;
        } else {
            int length = parts.length;
            StringBuilder sb = new StringBuilder();
            sb.append(parts[0]);
            sb.append(".*.*.");
            sb.append(parts[length - 1]);
            return sb.toString();
        }
    }

    /**
     * A null address, or a string form that is not 17 characters in six colon groups, yields null;
     * otherwise the first and last two octets stay, as aa:bb:cc:dd:ee:ff becomes aa:*:*:*:ee:ff.
     */
    public static String maskMacAddress(MacAddress macAddress) {
        String macString;
        if (macAddress == null) {
            macString = "";
        } else {
            macString = macAddress.toString();
        }
        if (TextUtils.isEmpty(macString) || macString.length() != 17) {
            return null;
        }
        String[] split = macString.split(":");
        if (split == null || split.length != 6) {
            return null;
        }
        return split[0] + ":*:*:*:" + split[4] + ":" + split[5];
    }

    /**
     * Same masking as maskMacAddress for a string, with null in the same cases.
     */
    public static String maskMacString(String mac) {
        if (!TextUtils.isEmpty(mac) && mac.length() == 17) {
            String[] macParts = mac.split(":");
            if (macParts != null && macParts.length == 6) {
                return macParts[0] + ":*:*:*:" + macParts[4] + ":" + macParts[5];
            }
            return null;
        }
        return null;
    }

    /**
     * Eight or more characters keep the first two and last three, so abcdefgh becomes ab**fgh;
     * anything shorter, null or empty gives *.
     */
    public static String maskToken(String token) {
        return (!TextUtils.isEmpty(token) && token.length() >= 8) ? token.substring(0, 2) + "**" + token.substring(token.length() - 3) : "*";
    }

    /**
     * Four or more characters keep the first and last two (abcd to a**cd); one to three keep only
     * the first (ab to a*); null or empty gives *.
     */
    public static String maskShortString(String text) {
        return (!TextUtils.isEmpty(text) && text.length() >= 4) ? text.substring(0, 1) + "**" + text.substring(text.length() - 2) : (TextUtils.isEmpty(text) || text.length() >= 4) ? "*" : text.substring(0, 1) + "*";
    }
}

/*
 * Static helpers that turn hex text into bytes, bytes into hex text, and byte buffers into hex
 * dumps for logs. Decoding goes through parse, one character at a time; the encoders each work
 * alone and share no state.
 */
package com.wrapper.ble;

import android.annotation.SuppressLint;

import java.nio.charset.StandardCharsets;

public final class BluetoothDumpUtil {
    /**
     * The & 15 keeps any character in 0..15 instead of throwing: 'f' and 'F' give 15, '7' gives 7,
     * and an invalid 'g' gives 0.
     */
    private static int parse(char c) {
        if (c >= 'a') {
            return ((c - 'a') + 10) & 15;
        }
        if (c >= 'A') {
            return ((c - 'A') + 10) & 15;
        }
        return (c - '0') & 15;
    }

    /**
     * Builds len / 2 bytes, each from two characters, high nibble first, so a trailing odd
     * character is ignored: "1aF" gives the single byte 0x1a.
     */
    public static byte[] HexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        int pos = 0;
        for (int i = 0; i < len / 2; i++) {
            data[i] = (byte) ((parse(s.charAt(pos)) << 4) | parse(s.charAt(pos + 1)));
            pos += 2;
        }
        return data;
    }

    public static String bytesToHexString(byte[] buf) {
        if (buf == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(buf.length);
        for (byte b : buf) {
            // b & 255 drops the sign, so -1 becomes "ff", and a single digit gets a leading 0, so
            // 5 becomes "05".
            String tmp = Integer.toHexString(b & 255);
            if (tmp.length() < 2) {
                sb.append(0);
            }
            sb.append(tmp);
        }
        return sb.toString();
    }

    public static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            // The byte is sign-extended to int, so the mask is what isolates the high nibble; the
            // loop then emits it, takes the low nibble, and runs exactly twice. For 0xA5 the
            // output is "a5" (48 is '0', 97 is 'a').
            int halfbyte = (b >>> 4) & 15;
            int two_halfs = 0;
            do {
                int i = two_halfs;
                if (halfbyte <= 9) {
                    buf.append((char) (halfbyte + 48));
                } else {
                    buf.append((char) ((halfbyte - 10) + 97));
                }
                halfbyte = b & 15;
                two_halfs = i + 1;
            } while (two_halfs < 2);
        }
        return buf.toString();
    }

    /**
     * Each row covers 16 bytes with a six-digit decimal offset. Cells past the end of the array
     * are padded, but a last row may show bytes beyond offset + length: offset 0 with length 20
     * prints rows 0 and 16.
     */
    @SuppressLint({"DefaultLocale"})
    public static String formatHexDump(byte[] array, int offset, int length) {
        StringBuilder builder = new StringBuilder();
        for (int rowOffset = offset; rowOffset < offset + length; rowOffset += 16) {
            builder.append(String.format("%06d:  ", new Object[]{Integer.valueOf(rowOffset)}));
            for (int index = 0; index < 16; index++) {
                if (rowOffset + index < array.length) {
                    builder.append(String.format("%02x ", new Object[]{Byte.valueOf(array[rowOffset + index])}));
                } else {
                    builder.append("   ");
                }
            }
            if (rowOffset < array.length) {
                builder.append("  |  ");
                // "\r\n" is replaced before "\n" so a CRLF becomes one space rather than a
                // carriage return plus a space.
                builder.append(new String(array, rowOffset, Math.min(16, array.length - rowOffset), StandardCharsets.UTF_8).replaceAll("\r\n", " ").replaceAll("\n", " "));
            }
            builder.append(String.format("%n", new Object[0]));
        }
        return builder.toString();
    }
}

/*
 * Helpers for hex and little-endian integer encoding, SHA-256 hashing, string comparison and
 * building short identifiers and service keys. The methods are independent and keep no state:
 * sha256 builds on bytes2HexString, toShortDevId builds on sha256, and int2Bytes and bytes2int use
 * the same byte order, so each reverses the other.
 */
package com.xiaomi.continuity.networking;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.AbstractMap;
import java.util.Map;

public class Utils {
    /**
     * Upper-case digits indexed by a nibble value from 0 to 15, so hex output from this class is
     * always upper case.
     */
    private static final char[] HEX_CHAR = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B',
      'C', 'D', 'E', 'F' };
  /**
   * Fixed single-entry lookup from a short name to a package name; Map.ofEntries makes it
   * immutable, so calling put on it throws.
   */
  public static Map<String, String> packageNameAdapter =
      Map.ofEntries(new AbstractMap.SimpleImmutableEntry<>("pcmanager", "com.xiaomi.mirror"));

    /**
     * Writes two characters per byte, high nibble first. For byte -1 (0xFF), b >>> 4 acts on the
     * sign-extended int 0xFFFFFFFF and gives 0x0FFFFFFF; masking with 0xF leaves 15, so the result
     * is "FF". An empty array gives an empty string.
     */
    public static String bytes2HexString(@NonNull byte[] data) {
        char[] buf = new char[2 * data.length];
        int i = 0;
        for (byte b : data) {
            buf[i++] = HEX_CHAR[b >>> 4 & 0xF];
            buf[i++] = HEX_CHAR[b & 0xF];
        }
        return new String(buf);
    }

    /**
     * Reads the first four bytes as a little-endian int and ignores any further bytes, so {1, 0,
     * 0, 0} gives 1. Null or shorter input also gives 0, which looks the same as an encoded zero.
     */
    public static int bytes2int(byte[] data) {
        if (data == null || data.length < 4) {
            return 0;
        }
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(data, 0, 4);
        // The put moves the position to 4, so it is reset to 0 before getInt reads from the start.
        buffer.position(0);
        return buffer.getInt();
    }

    /**
     * Builds "package:service", the same format ListenerCookie.toServiceKey uses for its map keys.
     */
    public static String getServiceKey(BusinessServiceInfo info) {
      return info.getPackageName() + ":" + info.getServiceName();
    }

    /**
     * Accepts one or two hex digits in either case. A single digit is padded, so "f" becomes "0F"
     * and gives 15. Any other length, or a character outside 0-9 and A-F, gives null.
     */
    public static Byte hexString2Byte(@NonNull String hexString) {
        String upperCase = hexString.toUpperCase();
        if (upperCase.length() == 1) {
            upperCase = "0" + upperCase;
        }
        if (upperCase.length() != 2) {
            return null;
        }
        int len = upperCase.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            int index = i * 2;
            int high = "0123456789ABCDEF".indexOf(upperCase.charAt(index)) * 16;
            // indexOf returns -1 for an unknown character, and -1 * 16 = -16 is still negative, so
            // the check still works after scaling.
            if (high < 0) {
                return null;
            }
            int low = "0123456789ABCDEF".indexOf(upperCase.charAt(index + 1));
            if (low < 0) {
                return null;
            }
            data[i] = (byte) (high + low & 0xff);
        }
        return data[0];
    }

    /**
     * Decodes pairs of digits. With an odd length the last character is ignored, so "ABC" gives
     * {0xAB}. Empty input gives an empty array, and any invalid digit makes the whole result null.
     */
    public static byte[] hexString2Bytes(@NonNull String hexString) {
        String upperCase = hexString.toUpperCase();
        int len = upperCase.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            int index = i * 2;
            int high = "0123456789ABCDEF".indexOf(upperCase.charAt(index)) * 16;
            if (high < 0) {
                return null;
            }
            int low = "0123456789ABCDEF".indexOf(upperCase.charAt(index + 1));
            if (low < 0) {
                return null;
            }
            data[i] = (byte) (high + low & 0xff);
        }
        return data;
    }

    /**
     * Inverse of bytes2int: 1 becomes {1, 0, 0, 0}.
     */
    public static byte[] int2Bytes(int data) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(data);
        return buffer.array();
    }

    /**
     * Returns 64 upper-case hex characters for the UTF-8 bytes of the input. If the algorithm or
     * the encoding is unavailable, it prints the stack trace and returns an empty string.
     */
    public static String sha256(@NonNull String input) {
      try {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] sha256bytes = md.digest(input.getBytes("UTF-8"));
        return bytes2HexString(sha256bytes);
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
      }
      return "";
    }

    /**
     * Two empty strings do not count as equal here; both strings must be non-null and non-empty
     * before equals is consulted.
     */
    public static boolean strEqualsNotNull(String s1, String s2) {
      if (s1 == null || s2 == null || s1.isEmpty() || s2.isEmpty()) {
        return false;
      }
      return s1.equals(s2);
    }

    /**
     * devId must be non-null. Ids longer than six characters are replaced by the first six hex
     * characters of their SHA-256 digest; shorter ids are returned unchanged.
     */
    public static String toShortDevId(String devId) {
      if (devId.length() > 6) {
        return sha256(devId).substring(0, 6);
      }
      return devId;
    }
}

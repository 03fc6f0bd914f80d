/*
 * Small byte-array helpers. They force an array to exactly three bytes, compare three-byte
 * prefixes, and convert between int arrays and little-endian byte arrays. The two conversions
 * mirror each other, so bytesToInts(intsToBytes(x)) gives back the same ints.
 */
package app.ble3;

public final class ByteUtils {
  /**
   * Returns src itself when it already has length 3. Otherwise it returns a new array holding the
   * first three bytes of a longer src, or three zero bytes when src is null or shorter.
   */
  public static byte[] ensureThreeBytes(byte[] src) {
    if (src != null && src.length == 3) {
      return src;
    }
    byte[] out = new byte[3];
    if (src != null && src.length >= 3) {
      for (int i = 0; i < 3; i++) {
        out[i] = src[i];
      }
    }
    return out;
  }

  public static boolean equalsFirstThreeBytes(byte[] a, byte[] b) {
    // a must be non-null, because a.length is read before any null check. A null or short b yields
    // false.
    if (a.length < 3 || b == null || b.length < 3) {
      return false;
    }

    for (int i = 0; i < 3; i++) {
      if (a[i] != b[i]) {
        return false;
      }
    }
    return true;
  }

  // Little-endian packing of each int into four bytes.
  public static byte[] intsToBytes(int[] ints) {
    if (ints == null) {
      return new byte[0];
    }
    byte[] bytes = new byte[4 * ints.length];
    int index = 0;
    for (int i = 0; i < ints.length; ++i) {
      int value = ints[i];
      // The (byte) cast keeps the low eight bits, so 0x12345678 packs as 78 56 34 12.
      bytes[index++] = (byte) value;
      bytes[index++] = (byte) (value >> 8);
      bytes[index++] = (byte) (value >> 16);
      bytes[index++] = (byte) (value >> 24);
    }
    return bytes;
  }

  // Little-endian unpacking; missing trailing bytes are treated as zero.
  public static int[] bytesToInts(byte[] bytes) {
    if (bytes == null) {
      return new int[0];
    }
    // The division rounds up. Five bytes give two ints, and the second int is built from byte 4
    // alone with its upper bytes zero.
    int intLength = (bytes.length + 3) / 4;
    int[] ints = new int[intLength];
    int index = 0;
    for (int i = 0; i < ints.length; ++i) {
      ints[i] = 0;
      // The & 0xff mask stops sign extension, so byte 0x80 contributes 128 rather than -128 before
      // the shift.
      ints[i] = (index < bytes.length ? (bytes[index] & 0xff) : 0);
      ints[i] |= ((index + 1) < bytes.length ? (bytes[index + 1] & 0xff) : 0) << 8;
      ints[i] |= ((index + 2) < bytes.length ? (bytes[index + 2] & 0xff) : 0) << 16;
      ints[i] |= ((index + 3) < bytes.length ? (bytes[index + 3] & 0xff) : 0) << 24;
      index += 4;
    }
    return ints;
  }
}

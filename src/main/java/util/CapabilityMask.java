package util;

/**
 * Two-byte fields of the NFC tag records, high byte first.
 */
public final class CapabilityMask {
    public static short readShort(int off, byte[] data) {
        return (short) (((data[off] & 0xFF) << 8) | (data[off + 1] & 0xFF));
    }

    public static short bytesToShort(int off, byte[] data) {
        return readShort(off, data);
    }

    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }
}

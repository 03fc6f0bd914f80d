package codec;

/** A byte as two hex digits for logs: format((byte) 0x1f) is "1F". */
public final class HexFormatter {
    private HexFormatter() {
    }

    public static String format(byte value) {
        return String.format("%02X", value & 0xff);
    }
}

/*
 * Plain holder for a payload and five single-byte header fields.
 */
package frame;

public final class FrameHeader {
    public byte[] payload;
    public byte flags;
    public byte checksum;
    public byte type;
    public byte sequence;
    public byte crc;
}

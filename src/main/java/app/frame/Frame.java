/*
 * Encodes and decodes a small binary frame made of two little-endian address bytes, then a byte
 * packing an extension flag, an extension bit, a type bit and a 5-bit channel, then an ack byte,
 * then the payload. toBytes builds rawFrame from the public fields and returns a copy of it.
 * parseBytes fills the fields from a byte array and keeps a copy of that array in rawFrame.
 */
package app.frame;

import java.util.Arrays;

public final class Frame {

    public int address = -1;
    public boolean hasExtension = false;  //has extension bit
    public int extension = -1;            //extension
    public int type = -1;
    public boolean ack = false;
    public int channel = -1;
    public byte[] payload = new byte[0];
    public byte[] rawFrame = new byte[0];

    public final byte[] toBytes() {
        // The fields start at -1, so if address or channel is unset this returns the last rawFrame
        // unchanged, which is empty until a frame has been built or parsed.
        if (address < 0 || channel < 0) {
            System.out.println("Not a valid frame");
            return rawFrame;
        }
        int size;
        size = 4 + payload.length; //2 address bytes, 1 flags/channel byte, 1 ack byte
        rawFrame = new byte[size];
        Arrays.fill(rawFrame, (byte) 0);
        rawFrame[0] = (byte) (address & 0xff);  // lsb address
        rawFrame[1] = (byte) ((address >> 8) & 0xff); // msb address

        if (hasExtension) {
            rawFrame[2] = (byte) (rawFrame[2] | 0x80);
            // Only bit 0 of extension is kept and moved to bit 6; for example, extension 1 adds
            // 0x40, so with the flag the byte becomes 0xC0.
            rawFrame[2] = (byte) (rawFrame[2] | ((extension << 6) & 0x40));
        }

        // The payload is copied only when type is set; with type -1, bytes 4 onward stay zero.
        if (type >= 0) {
            System.arraycopy(payload, 0, rawFrame, 4, payload.length); // dest:4
            rawFrame[2] |= (byte) ((type << 5) & 0x20);
        }

        rawFrame[2] |= (byte) (channel & 0x1f);
        if (ack) {
            rawFrame[3] |= (byte) 1;  // acknowledge flag
        }
        return Arrays.copyOf(rawFrame, rawFrame.length);
    }

    public final void parseBytes(byte[] data) {
        if (data.length < 4)
            return;
        rawFrame = Arrays.copyOf(data, data.length);
        // For example, bytes 0x34 and 0x12 give address 0x1234.
        address = (((data[1] + 256) % 256) << 8) | (data[0] & 0xff);  // lsb first
        hasExtension = (data[2] & (byte) 0x80) != 0;          // top bit flags an extension
        if (hasExtension)
            extension = (data[2] >> 6) & 0x01; // bit 6: extension value
        channel = data[2] & (byte) 0x1f; // low 5 bits: channel
        // Type and payload are read only for a nonzero channel; for channel 0 they keep their
        // earlier values.
        if (channel != 0) {
            type = (data[2] >> 5) & 0x01; // bit 5: type

            int payloadSize = data.length - 4;
            payload = new byte[payloadSize];
            System.arraycopy(data, 4, payload, 0, payloadSize);
        }
        ack = (data[3] & (byte) 1) != 0; // lowest bit of byte 3: ack
    }
}

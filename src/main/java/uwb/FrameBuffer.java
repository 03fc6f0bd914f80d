/*
 * Splits outgoing byte arrays into frames of at most 64 bytes and collects incoming frame
 * payloads, both in the frames list. Each frame is one header byte plus payload: header 63 marks a
 * full slice with more to follow, and any other header is the byte count of a final or only slice.
 * parseFrame appends one payload per call and reports whether the message continues, ends or is
 * rejected; the caller drains frames afterwards.
 */
package uwb;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;

import app.ble3.Logger2;

public final class FrameBuffer {
    public final LinkedList<byte[]> frames = new LinkedList<>();
    public static final String TAG = "UwbTemplate-" + FrameBuffer.class.getSimpleName();

    /**
     * Returns the header followed by the payload; an empty payload still yields a one-byte frame
     * holding just the header.
     */
    public static byte[] buildFrame(byte[] payload, byte header) {
        ByteBuffer buffer = ByteBuffer.allocate(payload.length + 1);
        buffer.put(header);
        if (payload.length != 0) {
            buffer.put(payload);
        } else {
            Logger2.error(TAG, "getTransportFrameValue frameValue = null", new Object[0]);
        }
        return buffer.array();
    }

    /**
     * Returns 1 when more slices follow, 2 when the message ends and -1 when the input exceeds 64
     * bytes; -1 leaves frames untouched.
     */
    public final int parseFrame(byte[] data) {
        if (data.length > 64) {
            Logger2.error(TAG, "data.length is too large.");
            return -1;
        }

        // A lone zero byte ends a message without adding a slice; the sender emits it after a
        // final frame that filled all 64 bytes.
        if (data.length == 1 && data[0] == 0) {
            Logger2.info(TAG, "end by 0x00");
            return 2;
        }

        byte[] values = Arrays.copyOfRange(data, 1, data.length);
        byte[] frameData;

        if (values == null || values.length == 0) {
            Logger2.error(TAG, "mPayload error, check it.");
            frameData = new byte[0];
        } else {
            ByteBuffer back = ByteBuffer.allocate(values.length);
            back.put(values);
            frameData = back.array();
        }
        frames.add(frameData);
        // Only the header decides continuation; it is not compared with the payload length.
        if (data[0] == 63) {
            Logger2.info(TAG, "read slice data");
            return 1;
        }
        Logger2.info(TAG, "read slice data end");
        return 2;
    }

    public final boolean encodeFrames(byte[] data) {
        if (data == null) {
            Logger2.error(TAG, "data == null");
            return false;
        }
        try {
            int dataSize = data.length;
            // Example: 10 bytes become one 11-byte frame with header 10.
            if (dataSize < 64) {
                frames.add(buildFrame(data, Integer.valueOf(data.length).byteValue()));
                return true;
            } else {
                int end = 0;
                // Example with 130 bytes: slices 0-63 and 63-126 get header 63, and 126-130 gets
                // header 4. With exactly 126 bytes the last slice is a full 63 bytes under header
                // 63, which is why the sender adds a zero packet.
                for (int buffer = 0; end < data.length; buffer++) {
                    int transmit = (buffer * 63);
                    end = (transmit + 63);
                    int mode;
                    if (buffer == 0) {
                        mode = 1;
                    } else if (end < data.length) {
                        mode = 2;
                    } else {
                        mode = 3;
                        end = data.length;
                    }
                    switch (mode) {
                        case 1:
                        case 2:
                            byte[] result = Arrays.copyOfRange(data, transmit, end);
                            frames.add(buildFrame(result, Integer.valueOf(63).byteValue()));
                            break;
                        case 3:
                            byte[] additional = Arrays.copyOfRange(data, transmit, end);
                            byte[] supplement = buildFrame(additional, Integer.valueOf(end - transmit).byteValue());
                            frames.add(supplement);
                            break;
                        default:
                            break;
                    }
                }

            }
        } catch (Exception ex) {
            Logger2.error(TAG, "Exception error : " + ex.getMessage());
        }
        return true;
    }
}

/*
 * Serializes a record into one byte frame: a 2-byte header, a 2-byte tag, a length field computed
 * from the content size, then the content. toUwbPlainText returns null when the header or tag is
 * not exactly 2 bytes, stores the computed length back into the length field, and logs the whole
 * frame in hex.
 */
package uwb2;

import app.uwb.usb.UwbUtils;

import java.nio.ByteBuffer;

import app.ble3.Logger2;

import org.bouncycastle.util.encoders.Hex;

public final class UwbFileProtocol {
    public byte[] content;
    public byte[] header;
    public byte[] length;
    public byte[] tag;

    public final byte[] toUwbPlainText() {
        byte[] headerBytes = this.header;
        byte[] tagBytes = this.tag;
        if (headerBytes == null || headerBytes.length != 2) {
            Logger2.error("UwbTemplate- JalvaDexFileProtocol", "unaccepted header");
            return null;
        }
        if (tagBytes == null || tagBytes.length != 2) {
            Logger2.error("UwbTemplate- JalvaDexFileProtocol", "unaccepted tag");
            return null;
        }
        byte[] contentBytes = this.content;
        if (contentBytes == null || contentBytes.length == 0) {
            // Missing or empty content still produces a frame, with length 00 00 and no body, so
            // the result is 6 bytes.
            byte[] emptyLength = new byte[2];
            this.length = emptyLength;
            emptyLength[0] = 0;
            emptyLength[1] = 0;
            contentBytes = new byte[0];
        } else {
            this.length = UwbUtils.intToByteArray(contentBytes.length, 2);
        }
        try {
            byte[] lengthBytes = this.length;
            // Sized from the arrays themselves; for example, 3 content bytes with a 2-byte length
            // give 2 + 2 + 2 + 3 = 9 bytes.
            ByteBuffer allocate = ByteBuffer.allocate(headerBytes.length + tagBytes.length + lengthBytes.length + contentBytes.length);
            allocate.put(headerBytes);
            allocate.put(tagBytes);
            allocate.put(lengthBytes);
            allocate.put(contentBytes);
            Logger2.info("UwbTemplate- JalvaDexFileProtocol", "toUwbPlainTextProtocol content value:" + Hex.toHexString(allocate.array()));
            return allocate.array();
        } catch (Exception e) {
            Logger2.warn("UwbTemplate- JalvaDexFileProtocol", "toUwbPlainTextProtocol exception :" + e.getMessage());
            return null;
        }
    }
}

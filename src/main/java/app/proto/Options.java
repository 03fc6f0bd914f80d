/*
 * Holds a flag, a byte array, a label and an unsigned count as protobuf fields 1 to 4. Fields 2 to
 * 4 are left out of both the size and the output when they hold their default values, while field
 * 1 is always included. The size checks and the write checks must stay identical for the computed
 * size to match the bytes written.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

public final class Options extends ExtendableMessageNano<Options> {
    public boolean enabled = false;
    public byte[] data = WireFormatNano.EMPTY_BYTES;
    public String label = "";
    public int count = 0;

    public Options() {
        unknownFieldData = null;
        cachedSize = -1;
    }

    @Override
    public final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        size += CodedOutputByteBufferNano.computeBoolSize(1, enabled);
        // Arrays.equals compares contents, so any zero-length array is skipped, not only the
        // EMPTY_BYTES instance.
        if (!Arrays.equals(data, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(2, data);
        }
        if (!label.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, label);
        }
        // Example: count 0 adds nothing, while count 300 adds a tag byte plus a two-byte varint, 3
        // bytes in all.
        if (count != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(4, count);
        }
        return size;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input)
            throws IOException {
        while (true) {
            int tag = input.readTag();
            // Tag 8 is field 1 varint, 18 and 26 are fields 2 and 3 length-delimited, and 32 is
            // field 4 varint; a field left out as a default keeps its current value.
            switch (tag) {
                case 0:
                    return this;
                case 8: {
                    enabled = input.readBool();
                    continue;
                }
                case 18: {
                    data = input.readBytes();
                    continue;
                }
                case 26: {
                    label = input.readString();
                    continue;
                }
                case 32: {
                    count = input.readUInt32();
                    continue;
                }
            }
            if (!storeUnknownField(input, tag)) {
                return this;
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        output.writeBool(1, enabled);
        if (!Arrays.equals(data, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(2, data);
        }
        if (!label.equals("")) {
            output.writeString(3, label);
        }
        if (count != 0) {
            output.writeUInt32(4, count);
        }
        super.writeTo(output);
    }
}

/*
 * Wraps a single byte array as protobuf field 1, with size computation, parsing and writing kept
 * in step so the computed size matches the bytes written.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Blob extends ExtendableMessageNano<Blob> {
    /**
     * Starts as the static empty array rather than null, so size and write work on a fresh
     * instance.
     */
    public byte[] data = WireFormatNano.EMPTY_BYTES;

    public Blob() {
        unknownFieldData = null;
        cachedSize = -1;
    }

    @Override
    public final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        return size + CodedOutputByteBufferNano.computeBytesSize(1, data);
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input)
            throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10: {
                    data = input.readBytes();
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
        // The bytes are written even when empty, as a zero length prefix, so an empty Blob still
        // encodes field 1; tag 10 in mergeFrom is field 1, length-delimited.
        output.writeBytes(1, data);
        super.writeTo(output);
    }
}

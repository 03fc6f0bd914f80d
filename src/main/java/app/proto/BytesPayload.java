/*
 * Protocol buffer nano message carrying a header and a body as bytes fields 1 and 2, both empty by
 * default. computeSerializedSize, writeTo and mergeFrom share the same field numbers and wire
 * types. Fields the parser does not know are kept by the base class and written after the known
 * ones.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class BytesPayload extends ExtendableMessageNano<BytesPayload> {
    public byte[] headerBytes;
    public byte[] bodyBytes;

    public BytesPayload() {
        byte[] emptyBytes = WireFormatNano.EMPTY_BYTES;
        this.headerBytes = emptyBytes;
        this.bodyBytes = emptyBytes;
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    @Override
    public final int computeSerializedSize() {
        // Both fields count even when empty, matching writeTo; an empty field still costs 2 bytes,
        // one tag byte and one zero length byte.
        int size = super.computeSerializedSize() + CodedOutputByteBufferNano.computeBytesSize(1, this.headerBytes);
        return size + CodedOutputByteBufferNano.computeBytesSize(2, this.bodyBytes);
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            // A tag is field number times 8 plus wire type: 10 is field 1 and 18 is field 2, both
            // length-delimited (type 2).
            if (tag == 10) {
                this.headerBytes = input.readBytes();
            } else {
                if (tag != 18) {
                    // Other tags are stored as unknown fields; a false result from
                    // storeUnknownField ends parsing with what has been read so far.
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                } else {
                    this.bodyBytes = input.readBytes();
                }
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        output.writeBytes(1, this.headerBytes);
        output.writeBytes(2, this.bodyBytes);
        super.writeTo(output);
    }
}

/*
 * Holds an unsigned 64-bit length and a string as protobuf fields 1 and 2, and converts them to
 * and from the wire format. computeSerializedSize and writeTo must list the same fields in the
 * same way, because the size computed first is the byte count that the written output has to
 * match.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class Attribute extends ExtendableMessageNano<Attribute> {
    public long length = 0L;
    public String text = "";

    public Attribute() {
        unknownFieldData = null;
        cachedSize = -1;
    }

    @Override
    public final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        size += CodedOutputByteBufferNano.computeUInt64Size(1, length);
        return size + CodedOutputByteBufferNano.computeStringSize(2, text);
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input)
            throws IOException {
        while (true) {
            // Tag 8 is field 1 with varint wire type (1 << 3 | 0) and tag 18 is field 2,
            // length-delimited (2 << 3 | 2); a repeated tag overwrites the earlier value.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8: {
                    length = input.readUInt64();
                    continue;
                }
                case 18: {
                    text = input.readString();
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
        output.writeUInt64(1, length);
        output.writeString(2, text);
        super.writeTo(output);
    }
}

/*
 * Holds an unsigned 64-bit key and three strings as protobuf fields 1 to 4, parsing them and
 * writing them in field order.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class Metadata extends ExtendableMessageNano<Metadata> {
    public long key = 0L;
    public String name = "";
    public String value = "";
    public String note = "";

    public Metadata() {
        unknownFieldData = null;
        cachedSize = -1;
    }

    @Override
    public final int computeSerializedSize() {
        // Every field counts toward the size even at its default, matching writeTo, which emits
        // all four unconditionally; an empty string still takes a tag byte and a zero length byte.
        int size = super.computeSerializedSize();
        size += CodedOutputByteBufferNano.computeUInt64Size(1, key);
        size += CodedOutputByteBufferNano.computeStringSize(2, name);
        size += CodedOutputByteBufferNano.computeStringSize(3, value);
        return size + CodedOutputByteBufferNano.computeStringSize(4, note);
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input)
            throws IOException {
        while (true) {
            int tag = input.readTag();
            // Tags decode as field << 3 | wire type: 8 is field 1 varint, and 18, 26 and 34 are
            // fields 2, 3 and 4, length-delimited. Fields absent from the input keep their current
            // values.
            switch (tag) {
                case 0:
                    return this;
                case 8: {
                    key = input.readUInt64();
                    continue;
                }
                case 18: {
                    name = input.readString();
                    continue;
                }
                case 26: {
                    value = input.readString();
                    continue;
                }
                case 34: {
                    note = input.readString();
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
        // Order follows field numbers 1 to 4, with stored unknown fields appended last by
        // super.writeTo.
        output.writeUInt64(1, key);
        output.writeString(2, name);
        output.writeString(3, value);
        output.writeString(4, note);
        super.writeTo(output);
    }
}

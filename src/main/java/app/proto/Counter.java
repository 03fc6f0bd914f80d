/*
 * Carries one unsigned 32-bit count as protobuf field 1 and converts it to and from the wire
 * format.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class Counter extends ExtendableMessageNano<Counter> {
    public int count = 0;

    public Counter() {
        unknownFieldData = null;
        cachedSize = -1;
    }

    @Override
    public final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        return size + CodedOutputByteBufferNano.computeUInt32Size(1, count);
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input)
            throws IOException {
        while (true) {
            // readTag gives 0 at end of input, which ends the loop; tag 8 is field 1 as a varint,
            // and any other tag goes to storeUnknownField so it is written back by super.writeTo.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8: {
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
        // Written unconditionally, so a count of 0 still costs a tag byte and a one-byte varint.
        output.writeUInt32(1, count);
        super.writeTo(output);
    }
}

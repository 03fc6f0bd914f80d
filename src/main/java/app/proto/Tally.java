/*
 * Carries one unsigned 32-bit total as protobuf field 1 and converts it to and from the wire
 * format, keeping unrecognized fields for re-encoding.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class Tally extends ExtendableMessageNano<Tally> {
    public int total = 0;

    public Tally() {
        unknownFieldData = null;
        cachedSize = -1;
    }

    @Override
    public final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        return size + CodedOutputByteBufferNano.computeUInt32Size(1, total);
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input)
            throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8: {
                    // readUInt32 returns a Java int, so totals above Integer.MAX_VALUE appear here
                    // as negative values while still encoding the same bits.
                    total = input.readUInt32();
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
        // Written even when 0, matching computeSerializedSize, which also always counts it.
        output.writeUInt32(1, total);
        super.writeTo(output);
    }
}

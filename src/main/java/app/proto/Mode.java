/*
 * Holds one enum-like int as protobuf field 1 whose default is 1, not 0, and converts it to and
 * from the wire format.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class Mode extends ExtendableMessageNano<Mode> {
    /**
     * Starts at 1, so a fresh instance already holds an accepted value; 0 is not among the values
     * mergeFrom accepts.
     */
    public int mode = 1;

    public Mode() {
        unknownFieldData = null;
        cachedSize = -1;
    }

    @Override
    public final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        return size + CodedOutputByteBufferNano.computeInt32Size(1, mode);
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
                    // Example: reading 4 sets mode to 4, while reading 0 or 5 leaves a fresh
                    // instance at 1.
                    int value = input.readInt32();
                    // Values outside the known enum range are ignored.
                    switch (value) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            mode = value;
                    }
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
        // Always written, so even the default 1 produces a tag byte and a value byte.
        output.writeInt32(1, mode);
        super.writeTo(output);
    }
}

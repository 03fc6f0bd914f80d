/*
 * Holds a kind, a float weight, three strings and an unsigned index as protobuf fields 1 to 6.
 * kind is always written; the other fields are written only when they differ from their default.
 * computeSerializedSize applies exactly the same tests, so its result equals the byte count
 * writeTo produces.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class Record extends ExtendableMessageNano<Record> {
    public int kind = 0;
    /**
     * Field 2 uses the fixed 32-bit wire type, so when present it always costs a tag byte plus
     * four bytes.
     */
    public float weight = 0.0F;
    public String title = "";
    public String summary = "";
    public String description = "";
    /**
     * Declared last but encoded as field 4, between title and summary, in both the size and the
     * write.
     */
    public int index = 0;

    public Record() {
        unknownFieldData = null;
        cachedSize = -1;
    }

    @Override
    public final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        size += CodedOutputByteBufferNano.computeInt32Size(1, kind);
        // Comparing bit patterns instead of values means -0.0F, whose bits are 0x80000000, is
        // written, and so is NaN, whose bits are nonzero; only +0.0F is skipped.
        if (Float.floatToIntBits(weight) != Float.floatToIntBits(0.0F)) {
            size += CodedOutputByteBufferNano.computeFloatSize(2, weight);
        }
        if (!title.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, title);
        }
        if (index != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(4, index);
        }
        if (!summary.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(5, summary);
        }
        if (!description.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(6, description);
        }
        return size;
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
                    // Example: 15 is accepted and stored, while 3 to 14 are dropped and leave kind
                    // unchanged.
                    int value = input.readInt32();
                    // Values outside the known enum range are ignored.
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 15:
                            kind = value;
                    }
                    continue;
                }
                // Tag 21 is field 2 with wire type 5 (2 << 3 | 5), the fixed 32-bit encoding that
                // readFloat expects.
                case 21: {
                    weight = input.readFloat();
                    continue;
                }
                case 26: {
                    title = input.readString();
                    continue;
                }
                // Tag 32 is field 4 varint, and 42 and 50 are fields 5 and 6, length-delimited;
                // fields missing from the input, including ones skipped as defaults, keep their
                // current values.
                case 32: {
                    index = input.readUInt32();
                    continue;
                }
                case 42: {
                    summary = input.readString();
                    continue;
                }
                case 50: {
                    description = input.readString();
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
        output.writeInt32(1, kind);
        if (Float.floatToIntBits(weight) != Float.floatToIntBits(0.0F)) {
            output.writeFloat(2, weight);
        }
        if (!title.equals("")) {
            output.writeString(3, title);
        }
        if (index != 0) {
            output.writeUInt32(4, index);
        }
        if (!summary.equals("")) {
            output.writeString(5, summary);
        }
        if (!description.equals("")) {
            output.writeString(6, description);
        }
        super.writeTo(output);
    }
}

/*
 * Models a message with a version, a flags word and a oneof whose active member is recorded by
 * caseTag, with its value held in payload. Field numbers 3 through 25, skipping 5 and 8, hold
 * messages, and field 100 holds an enum boxed as an Integer. computeSerializedSize and writeTo
 * test caseTag against the same list, so at most one oneof member is sized and written. mergeFrom
 * updates caseTag and payload together.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class Envelope extends ExtendableMessageNano<Envelope> {
    /**
     * Parsing accepts only 0, 1 and 2; the field is always written, even at 0.
     */
    public int version = 0;
    /**
     * Read and written as an unsigned varint in field 2 with no range check.
     */
    public int flags = 0;
    // Field number of the oneof member held in payload; 0 when none is set.
    public int caseTag = 0;
    /**
     * Holds a MessageNano for message members and an Integer for member 100; the casts in size and
     * write throw ClassCastException if caseTag and the payload type disagree.
     */
    public Object payload = null;

    /**
     * A null unknownFieldData means no unknown fields are held yet, and a cachedSize of -1 marks
     * the serialized size as not yet computed.
     */
    public Envelope() {
        unknownFieldData = null;
        cachedSize = -1;
    }

    /**
     * Returns the payload as a MessageWrapper only when member 3 is active; with any other member
     * set, including the enum, it returns null rather than casting.
     */
    public final MessageWrapper getNestedMessage() {
        return (caseTag != 3) ? null : (MessageWrapper) payload;
    }

    @Override
    public final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        size += CodedOutputByteBufferNano.computeInt32Size(1, version);
        size += CodedOutputByteBufferNano.computeUInt32Size(2, flags);
        // Each branch adds the tag, length prefix and body size of the active member; because
        // caseTag holds one value, at most one branch adds anything.
        if (caseTag == 3) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, (MessageNano) payload);
        }
        if (caseTag == 4) {
            size += CodedOutputByteBufferNano.computeMessageSize(4, (MessageNano) payload);
        }
        if (caseTag == 6) {
            size += CodedOutputByteBufferNano.computeMessageSize(6, (MessageNano) payload);
        }
        if (caseTag == 7) {
            size += CodedOutputByteBufferNano.computeMessageSize(7, (MessageNano) payload);
        }
        if (caseTag == 9) {
            size += CodedOutputByteBufferNano.computeMessageSize(9, (MessageNano) payload);
        }
        if (caseTag == 10) {
            size += CodedOutputByteBufferNano.computeMessageSize(10, (MessageNano) payload);
        }
        if (caseTag == 11) {
            size += CodedOutputByteBufferNano.computeMessageSize(11, (MessageNano) payload);
        }
        if (caseTag == 12) {
            size += CodedOutputByteBufferNano.computeMessageSize(12, (MessageNano) payload);
        }
        if (caseTag == 13) {
            size += CodedOutputByteBufferNano.computeMessageSize(13, (MessageNano) payload);
        }
        if (caseTag == 14) {
            size += CodedOutputByteBufferNano.computeMessageSize(14, (MessageNano) payload);
        }
        if (caseTag == 15) {
            size += CodedOutputByteBufferNano.computeMessageSize(15, (MessageNano) payload);
        }
        if (caseTag == 16) {
            size += CodedOutputByteBufferNano.computeMessageSize(16, (MessageNano) payload);
        }
        if (caseTag == 17) {
            size += CodedOutputByteBufferNano.computeMessageSize(17, (MessageNano) payload);
        }
        if (caseTag == 18) {
            size += CodedOutputByteBufferNano.computeMessageSize(18, (MessageNano) payload);
        }
        if (caseTag == 19) {
            size += CodedOutputByteBufferNano.computeMessageSize(19, (MessageNano) payload);
        }
        if (caseTag == 20) {
            size += CodedOutputByteBufferNano.computeMessageSize(20, (MessageNano) payload);
        }
        if (caseTag == 21) {
            size += CodedOutputByteBufferNano.computeMessageSize(21, (MessageNano) payload);
        }
        if (caseTag == 22) {
            size += CodedOutputByteBufferNano.computeMessageSize(22, (MessageNano) payload);
        }
        if (caseTag == 23) {
            size += CodedOutputByteBufferNano.computeMessageSize(23, (MessageNano) payload);
        }
        if (caseTag == 24) {
            size += CodedOutputByteBufferNano.computeMessageSize(24, (MessageNano) payload);
        }
        if (caseTag == 25) {
            size += CodedOutputByteBufferNano.computeMessageSize(25, (MessageNano) payload);
        }
        // Field 100 is an enum, so its size is the tag plus the varint of the unboxed Integer,
        // with no length prefix.
        if (caseTag == 100) {
            size += CodedOutputByteBufferNano.computeEnumSize(100, (Integer) payload);
        }
        return size;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input)
            throws IOException {
        while (true) {
            // Tag 8 is field 1 varint, 16 is field 2 varint, 26 is field 3 length-delimited and
            // 800 is field 100 varint (100 << 3); other tags go to storeUnknownField.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8: {
                    // Example: a varint 7 on field 1 leaves version at its previous value, while 2
                    // replaces it.
                    int value = input.readInt32();
                    // Values outside the known enum range are ignored.
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                            version = value;
                    }
                    continue;
                }
                case 16: {
                    flags = input.readUInt32();
                    continue;
                }
                case 26: {
                    // A repeated field 3 merges into the existing MessageWrapper. Any other held
                    // member is replaced by a fresh instance, so a later oneof member overrides an
                    // earlier one.
                    if (caseTag != 3) {
                        payload = new MessageWrapper();
                    }
                    input.readMessage((MessageNano) payload);
                    caseTag = 3;
                    continue;
                }
                case 800: {
                    // The enum value is boxed into payload without a range check, unlike version,
                    // and it replaces whatever member was held before, including a MessageWrapper.
                    payload = input.readEnum();
                    caseTag = 100;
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
        // version and flags are written before any oneof member, so the output is in ascending
        // field order; unknown fields stored during parsing follow through super.writeTo.
        output.writeInt32(1, version);
        output.writeUInt32(2, flags);
        if (caseTag == 3) {
            output.writeMessage(3, (MessageNano) payload);
        }
        if (caseTag == 4) {
            output.writeMessage(4, (MessageNano) payload);
        }
        if (caseTag == 6) {
            output.writeMessage(6, (MessageNano) payload);
        }
        if (caseTag == 7) {
            output.writeMessage(7, (MessageNano) payload);
        }
        if (caseTag == 9) {
            output.writeMessage(9, (MessageNano) payload);
        }
        if (caseTag == 10) {
            output.writeMessage(10, (MessageNano) payload);
        }
        if (caseTag == 11) {
            output.writeMessage(11, (MessageNano) payload);
        }
        if (caseTag == 12) {
            output.writeMessage(12, (MessageNano) payload);
        }
        if (caseTag == 13) {
            output.writeMessage(13, (MessageNano) payload);
        }
        if (caseTag == 14) {
            output.writeMessage(14, (MessageNano) payload);
        }
        if (caseTag == 15) {
            output.writeMessage(15, (MessageNano) payload);
        }
        if (caseTag == 16) {
            output.writeMessage(16, (MessageNano) payload);
        }
        if (caseTag == 17) {
            output.writeMessage(17, (MessageNano) payload);
        }
        if (caseTag == 18) {
            output.writeMessage(18, (MessageNano) payload);
        }
        if (caseTag == 19) {
            output.writeMessage(19, (MessageNano) payload);
        }
        if (caseTag == 20) {
            output.writeMessage(20, (MessageNano) payload);
        }
        if (caseTag == 21) {
            output.writeMessage(21, (MessageNano) payload);
        }
        if (caseTag == 22) {
            output.writeMessage(22, (MessageNano) payload);
        }
        if (caseTag == 23) {
            output.writeMessage(23, (MessageNano) payload);
        }
        if (caseTag == 24) {
            output.writeMessage(24, (MessageNano) payload);
        }
        if (caseTag == 25) {
            output.writeMessage(25, (MessageNano) payload);
        }
        // Unboxes the Integer payload and writes it as field 100 with varint wire type, matching
        // tag 800 in mergeFrom.
        if (caseTag == 100) {
            output.writeEnum(100, (Integer) payload);
        }
        super.writeTo(output);
    }
}

/*
 * Protocol buffer nano message whose body is a single choice among many fields: payload holds the
 * value and payloadCase holds its field number, with 0 for none. mergeFrom sets both from each
 * field it reads, so when several appear on the wire the last one wins. computeSerializedSize and
 * writeTo then handle only the field named by payloadCase. The three methods must list the same
 * field numbers with the same Java types, or a cast fails with ClassCastException. Fields 21 to 28
 * have no case and are kept as unknown data.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class MessageWrapper extends ExtendableMessageNano<MessageWrapper> {
    /**
     * Field number of the value in payload, 1 to 20 or 29 to 37, or 0 when nothing is set; any
     * other number makes the size and write methods emit no payload.
     */
    public int payloadCase;
    /**
     * A boxed Boolean for cases 1, 6 and 8, a String for 2 and 7, an Integer for 3, and a nested
     * MessageNano for every other case. It must be non-null whenever payloadCase is set, since the
     * casts unbox it or pass it on.
     */
    public Object payload;

    /**
     * Starts with no case set; a cachedSize of -1 means the serialized size has not been computed
     * yet.
     */
    public MessageWrapper() {
        payloadCase = 0;
        payload = null;
        unknownFieldData = null;
        cachedSize = -1;
    }

    /**
     * The unknown and extension data from the base class is always counted; at most one branch
     * below adds to it, the one equal to payloadCase.
     */
    @Override
    public final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (payloadCase == 1) {
            // A bool costs one tag byte and one value byte, so case 1 adds 2 bytes.
            size += CodedOutputByteBufferNano.computeBoolSize(1, (Boolean) payload);
        }
        if (payloadCase == 2) {
            size += CodedOutputByteBufferNano.computeStringSize(2, (String) payload);
        }
        if (payloadCase == 3) {
            // The enum value is written as a varint of the int: 5 adds 1 byte after the tag, while
            // any negative value takes 10 bytes.
            size += CodedOutputByteBufferNano.computeEnumSize(3, (Integer) payload);
        }
        if (payloadCase == 4) {
            // A nested message adds its tag, a varint length and its own computeSerializedSize;
            // for a 20-byte body that is 1 + 1 + 20 = 22 bytes.
            size += CodedOutputByteBufferNano.computeMessageSize(4, (MessageNano) payload);
        }
        if (payloadCase == 5) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, (MessageNano) payload);
        }
        if (payloadCase == 6) {
            size += CodedOutputByteBufferNano.computeBoolSize(6, (Boolean) payload);
        }
        if (payloadCase == 7) {
            size += CodedOutputByteBufferNano.computeStringSize(7, (String) payload);
        }
        if (payloadCase == 8) {
            size += CodedOutputByteBufferNano.computeBoolSize(8, (Boolean) payload);
        }
        if (payloadCase == 9) {
            size += CodedOutputByteBufferNano.computeMessageSize(9, (MessageNano) payload);
        }
        if (payloadCase == 10) {
            size += CodedOutputByteBufferNano.computeMessageSize(10, (MessageNano) payload);
        }
        if (payloadCase == 11) {
            size += CodedOutputByteBufferNano.computeMessageSize(11, (MessageNano) payload);
        }
        if (payloadCase == 12) {
            size += CodedOutputByteBufferNano.computeMessageSize(12, (MessageNano) payload);
        }
        if (payloadCase == 13) {
            size += CodedOutputByteBufferNano.computeMessageSize(13, (MessageNano) payload);
        }
        if (payloadCase == 14) {
            size += CodedOutputByteBufferNano.computeMessageSize(14, (MessageNano) payload);
        }
        if (payloadCase == 15) {
            size += CodedOutputByteBufferNano.computeMessageSize(15, (MessageNano) payload);
        }
        // From field 16 on, the tag no longer fits in one byte, so each of these adds 2 tag bytes
        // instead of 1.
        if (payloadCase == 16) {
            size += CodedOutputByteBufferNano.computeMessageSize(16, (MessageNano) payload);
        }
        if (payloadCase == 17) {
            size += CodedOutputByteBufferNano.computeMessageSize(17, (MessageNano) payload);
        }
        if (payloadCase == 18) {
            size += CodedOutputByteBufferNano.computeMessageSize(18, (MessageNano) payload);
        }
        if (payloadCase == 19) {
            size += CodedOutputByteBufferNano.computeMessageSize(19, (MessageNano) payload);
        }
        if (payloadCase == 20) {
            size += CodedOutputByteBufferNano.computeMessageSize(20, (MessageNano) payload);
        }
        // Numbering jumps from 20 to 29 here, as it does in mergeFrom and writeTo.
        if (payloadCase == 29) {
            size += CodedOutputByteBufferNano.computeMessageSize(29, (MessageNano) payload);
        }
        if (payloadCase == 30) {
            size += CodedOutputByteBufferNano.computeMessageSize(30, (MessageNano) payload);
        }
        if (payloadCase == 31) {
            size += CodedOutputByteBufferNano.computeMessageSize(31, (MessageNano) payload);
        }
        if (payloadCase == 32) {
            size += CodedOutputByteBufferNano.computeMessageSize(32, (MessageNano) payload);
        }
        if (payloadCase == 33) {
            size += CodedOutputByteBufferNano.computeMessageSize(33, (MessageNano) payload);
        }
        if (payloadCase == 34) {
            size += CodedOutputByteBufferNano.computeMessageSize(34, (MessageNano) payload);
        }
        if (payloadCase == 35) {
            size += CodedOutputByteBufferNano.computeMessageSize(35, (MessageNano) payload);
        }
        if (payloadCase == 36) {
            size += CodedOutputByteBufferNano.computeMessageSize(36, (MessageNano) payload);
        }
        if (payloadCase == 37) {
            size += CodedOutputByteBufferNano.computeMessageSize(37, (MessageNano) payload);
        }
        return size;
    }

    /**
     * Reads tags until readTag returns 0 at the end of input, and stores each known field into
     * payload and payloadCase, replacing whatever case was set before.
     */
    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // A tag is field number × 8 + wire type: 8 is field 1 as a varint (type 0), read
                // as a bool.
                case 8:
                    payload = input.readBool();
                    payloadCase = 1;
                    break;
                // 18 is field 2 with wire type 2, a length-prefixed UTF-8 string.
                case 18:
                    payload = input.readString();
                    payloadCase = 2;
                    break;
                // 24 is field 3 as a varint; readEnum returns the raw int without checking it
                // against known values, and it is boxed to Integer.
                case 24:
                    payload = input.readEnum();
                    payloadCase = 3;
                    break;
                // 34 is field 4, length-delimited. A new StringRecord is made only when another
                // case is active. If field 4 is already set, readMessage merges the new bytes into
                // the existing object, so repeated occurrences combine instead of replacing each
                // other. readMessage reads the length prefix and limits the nested parse to that
                // many bytes.
                case 34:
                    if (payloadCase != 4) {
                        payload = new  StringRecord();
                    }
                    input.readMessage((MessageNano) payload);
                    payloadCase = 4;
                    break;
                case 42:
                    if (payloadCase != 5) {
                        payload = new  NamedContainer();
                    }
                    input.readMessage((MessageNano) payload);
                    payloadCase = 5;
                    break;
                // Fields 6 and 8 are bools and field 7 a string, like fields 1 and 2, but each
                // keeps its own case number so writeTo sends it back under the same field.
                case 48:
                    payload = input.readBool();
                    payloadCase = 6;
                    break;
                case 58:
                    payload = input.readString();
                    payloadCase = 7;
                    break;
                case 64:
                    payload = input.readBool();
                    payloadCase = 8;
                    break;
                case 74:
                    if (payloadCase != 9) {
                        payload = new  Blob();
                    }
                    input.readMessage((MessageNano) payload);
                    payloadCase = 9;
                    break;
                case 82:
                    if (payloadCase != 10) {
                        payload = new  Mode();
                    }
                    input.readMessage((MessageNano) payload);
                    payloadCase = 10;
                    break;
                case 90:
                    if (payloadCase != 11) {
                        payload = new  Options();
                    }
                    input.readMessage((MessageNano) payload);
                    payloadCase = 11;
                    break;
                case 98:
                    if (payloadCase != 12) {
                        payload = new  MixedRecord();
                    }
                    input.readMessage((MessageNano) payload);
                    payloadCase = 12;
                    break;
                case 106:
                    if (payloadCase != 13) {
                        payload = new  PayloadTriple();
                    }
                    input.readMessage((MessageNano) payload);
                    payloadCase = 13;
                    break;
                case 114:
                    if (payloadCase != 14) {
                        payload = new  ChunkPairB();
                    }
                    input.readMessage((MessageNano) payload);
                    payloadCase = 14;
                    break;
                case 122:
                    if (payloadCase != 15) {
                        payload = new  BlobTriple();
                    }
                    input.readMessage((MessageNano) payload);
                    payloadCase = 15;
                    break;
                // 130 = 16 × 8 + 2; from here on the tag is two bytes on the wire.
                case 130:
                    if (payloadCase != 16) {
                        payload = new  DataTriple();
                    }
                    input.readMessage((MessageNano) payload);
                    payloadCase = 16;
                    break;
                case 138:
                    if (payloadCase != 17) {
                        payload = new  StringBlobPair();
                    }
                    input.readMessage((MessageNano) payload);
                    payloadCase = 17;
                    break;
                case 146:
                    if (payloadCase != 18) {
                        payload = new  ChunkTriple();
                    }
                    input.readMessage((MessageNano) payload);
                    payloadCase = 18;
                    break;
                case 154:
                    if (payloadCase != 19) {
                        payload = new  ByteBlobPair();
                    }
                    input.readMessage((MessageNano) payload);
                    payloadCase = 19;
                    break;
                case 162:
                    if (payloadCase != 20) {
                        payload = new  BoolFlagMessage();
                    }
                    input.readMessage((MessageNano) payload);
                    payloadCase = 20;
                    break;
                // 234 = 29 × 8 + 2. Tags of fields 21 to 28 reach the default branch and are
                // stored as unknown data without changing payloadCase.
                case 234:
                    if (payloadCase != 29) {
                        payload = new  SingleBlob();
                    }
                    input.readMessage((MessageNano) payload);
                    payloadCase = 29;
                    break;
                // 242 is field 30. The ConfigMessage, BytesPayload and StatusMessage values for
                // cases 30, 32 and 33 are decoded by their own mergeFrom within the length limit.
                case 242:
                    if (payloadCase != 30) {
                        payload = new  ConfigMessage();
                    }
                    input.readMessage((MessageNano) payload);
                    payloadCase = 30;
                    break;
                case 250:
                    if (payloadCase != 31) {
                        payload = new  ChunkPair();
                    }
                    input.readMessage((MessageNano) payload);
                    payloadCase = 31;
                    break;
                case 258:
                    if (payloadCase != 32) {
                        payload = new  BytesPayload();
                    }
                    input.readMessage((MessageNano) payload);
                    payloadCase = 32;
                    break;
                case 266:
                    if (payloadCase != 33) {
                        payload = new  StatusMessage();
                    }
                    input.readMessage((MessageNano) payload);
                    payloadCase = 33;
                    break;
                case 274:
                    if (payloadCase != 34) {
                        payload = new  Metadata();
                    }
                    input.readMessage((MessageNano) payload);
                    payloadCase = 34;
                    break;
                case 282:
                    if (payloadCase != 35) {
                        payload = new  Attribute();
                    }
                    input.readMessage((MessageNano) payload);
                    payloadCase = 35;
                    break;
                case 290:
                    if (payloadCase != 36) {
                        payload = new  Tally();
                    }
                    input.readMessage((MessageNano) payload);
                    payloadCase = 36;
                    break;
                // 298 = 37 × 8 + 2, the highest field handled.
                case 298:
                    if (payloadCase != 37) {
                        payload = new  Counter();
                    }
                    input.readMessage((MessageNano) payload);
                    payloadCase = 37;
                    break;
                // Also reached for a known field number with an unexpected wire type, since the
                // case labels match whole tags; 10, for example, is field 1 as bytes. Such data is
                // kept as unknown, and a false result from storeUnknownField ends parsing.
                default:
                    if (!storeUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }

    /**
     * Writes only the field named by payloadCase, then the base class appends unknown and
     * extension data; with payloadCase 0 only that data is written.
     */
    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (payloadCase == 1) {
            // Unboxing here needs payload to be a non-null Boolean for cases 1, 6 and 8, and an
            // Integer for case 3.
            output.writeBool(1, (Boolean) payload);
        }
        if (payloadCase == 2) {
            output.writeString(2, (String) payload);
        }
        if (payloadCase == 3) {
            output.writeEnum(3, (Integer) payload);
        }
        if (payloadCase == 4) {
            output.writeMessage(4, (MessageNano) payload);
        }
        if (payloadCase == 5) {
            output.writeMessage(5, (MessageNano) payload);
        }
        if (payloadCase == 6) {
            output.writeBool(6, (Boolean) payload);
        }
        if (payloadCase == 7) {
            output.writeString(7, (String) payload);
        }
        if (payloadCase == 8) {
            output.writeBool(8, (Boolean) payload);
        }
        if (payloadCase == 9) {
            output.writeMessage(9, (MessageNano) payload);
        }
        if (payloadCase == 10) {
            output.writeMessage(10, (MessageNano) payload);
        }
        if (payloadCase == 11) {
            output.writeMessage(11, (MessageNano) payload);
        }
        if (payloadCase == 12) {
            output.writeMessage(12, (MessageNano) payload);
        }
        if (payloadCase == 13) {
            output.writeMessage(13, (MessageNano) payload);
        }
        if (payloadCase == 14) {
            output.writeMessage(14, (MessageNano) payload);
        }
        if (payloadCase == 15) {
            output.writeMessage(15, (MessageNano) payload);
        }
        if (payloadCase == 16) {
            output.writeMessage(16, (MessageNano) payload);
        }
        if (payloadCase == 17) {
            output.writeMessage(17, (MessageNano) payload);
        }
        if (payloadCase == 18) {
            output.writeMessage(18, (MessageNano) payload);
        }
        if (payloadCase == 19) {
            output.writeMessage(19, (MessageNano) payload);
        }
        if (payloadCase == 20) {
            output.writeMessage(20, (MessageNano) payload);
        }
        if (payloadCase == 29) {
            output.writeMessage(29, (MessageNano) payload);
        }
        if (payloadCase == 30) {
            output.writeMessage(30, (MessageNano) payload);
        }
        if (payloadCase == 31) {
            output.writeMessage(31, (MessageNano) payload);
        }
        if (payloadCase == 32) {
            output.writeMessage(32, (MessageNano) payload);
        }
        if (payloadCase == 33) {
            output.writeMessage(33, (MessageNano) payload);
        }
        if (payloadCase == 34) {
            output.writeMessage(34, (MessageNano) payload);
        }
        if (payloadCase == 35) {
            output.writeMessage(35, (MessageNano) payload);
        }
        if (payloadCase == 36) {
            output.writeMessage(36, (MessageNano) payload);
        }
        if (payloadCase == 37) {
            output.writeMessage(37, (MessageNano) payload);
        }
        // Any case added to mergeFrom needs the same field number and cast here and in
        // computeSerializedSize, or the size reported will not match the bytes written.
        super.writeTo(output);
    }
}

/*
 * Protocol buffer nano message holding a flag, two unsigned 32-bit counters and an unsigned 64-bit
 * timestamp as fields 1 to 4. The flag is written even when false, while count, mode and timestamp
 * are left off when zero, so a reader sees 0 for them. Size, write and parse keep the same field
 * numbers and types. Unknown fields are kept by the base class and written last.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class StatusMessage extends ExtendableMessageNano<StatusMessage> {
    public boolean flag;
    public int count;
    public int mode;
    public long timestamp;

    public StatusMessage() {
        this.flag = false;
        this.count = 0;
        this.mode = 0;
        this.timestamp = 0L;
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    @Override
    public final int computeSerializedSize() {
        // The flag always costs 2 bytes, the tag 8 plus a value byte of 0 or 1.
        int size = super.computeSerializedSize() + CodedOutputByteBufferNano.computeBoolSize(1, this.flag);
        int count = this.count;

        // For count 300 this adds 3 bytes: tag 16 and a two-byte varint, since 300 needs nine
        // bits. A negative int, as a uint32 above 2^31 − 1 reads back, takes 5 bytes.
        if (count != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(2, count);
        }

        int mode = this.mode;
        if (mode != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(3, mode);
        }

        long timestamp = this.timestamp;
        if (timestamp != 0) {
            size += CodedOutputByteBufferNano.computeUInt64Size(4, timestamp);
        }

        return size;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            // Tags 8, 16, 24 and 32 are fields 1 to 4, all with the varint wire type 0 (field ×
            // 8).
            if (tag == 8) {
                this.flag = input.readBool();
            } else {
                if (tag != 16) {
                    if (tag == 24) {
                        this.mode = input.readUInt32();
                        continue;
                    } else if (tag == 32) {
                        // Stored in a signed long, so a uint64 above Long.MAX_VALUE reads as
                        // negative; writeUInt64 sends the same bits back.
                        this.timestamp = input.readUInt64();
                        continue;
                    } else if (!storeUnknownField(input, tag)) {
                        return this;
                    }
                } else {
                    this.count = input.readUInt32();
                }
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        output.writeBool(1, this.flag);

        int count = this.count;
        if (count != 0) {
            output.writeUInt32(2, count);
        }

        int mode = this.mode;
        if (mode != 0) {
            output.writeUInt32(3, mode);
        }

        long timestamp = this.timestamp;
        if (timestamp != 0) {
            output.writeUInt64(4, timestamp);
        }

        super.writeTo(output);
    }
}

/*
 * Protocol buffer nano message with payload bytes as field 1, a name string as field 2 and an
 * enabled flag as field 3. Field 1 is always sent, while an empty name and a false flag are left
 * off the wire, so a reader sees the defaults. The size, write and parse methods must agree field
 * by field. Unknown fields are kept by the base class and written last.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ConfigMessage extends ExtendableMessageNano<ConfigMessage> {
    public byte[] payloadBytes;
    public String name;
    public boolean enabled;

    public ConfigMessage() {
        this.payloadBytes = WireFormatNano.EMPTY_BYTES;
        this.name = "";
        this.enabled = false;
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    @Override
    public final int computeSerializedSize() {
        // An empty payload still adds 2 bytes here; for a name "ab", field 2 would add 1 tag byte,
        // 1 length byte and 2 data bytes, 4 in all.
        int size = super.computeSerializedSize() + CodedOutputByteBufferNano.computeBytesSize(1, this.payloadBytes);
        if (!this.name.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.name);
        }
        boolean enabled = this.enabled;
        // A true flag adds 2 bytes, the tag 24 and the value 1.
        return enabled ? size + CodedOutputByteBufferNano.computeBoolSize(3, enabled) : size;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            // Tags 10 and 18 are fields 1 and 2 with the length-delimited wire type (field × 8 +
            // 2); 24 is field 3 as a varint (3 × 8 + 0).
            if (tag == 10) {
                this.payloadBytes = input.readBytes();
            } else if (tag == 18) {
                this.name = input.readString();
            } else if (tag == 24) {
                this.enabled = input.readBool();
            } else if (!storeUnknownField(input, tag)) {
                return this;
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        output.writeBytes(1, this.payloadBytes);
        // name must be non-null here and in computeSerializedSize, since equals is called on it.
        if (!this.name.equals("")) {
            output.writeString(2, this.name);
        }
        boolean enabled = this.enabled;
        if (enabled) {
            output.writeBool(3, enabled);
        }
        super.writeTo(output);
    }
}

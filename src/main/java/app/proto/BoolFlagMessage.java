package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

/**
 * Enabled is always written, so false still costs two bytes: tag 8 and a zero varint.
 */
public final class BoolFlagMessage extends ExtendableMessageNano<BoolFlagMessage> {

  public boolean enabled = false;

  public BoolFlagMessage() {
    unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  public final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    size += CodedOutputByteBufferNano.computeBoolSize(1, enabled);
    return size;
  }

  @Override
  public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      int tag = input.readTag();
      if (tag == 0) {
        break;
      }

      // A field 1 sent with another wire type goes to the unknown fields instead.
      if (tag == 8) {
        // Any nonzero varint reads as true.
        enabled = input.readBool();
      } else if (storeUnknownField(input, tag)) {
      } else {
        break;
      }
    }
    return this;
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
    output.writeBool(1, enabled);
    super.writeTo(output);
  }
}

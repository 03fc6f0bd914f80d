package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Three byte fields are written in field order on every serialization, so a null field is not
 * allowed.
 */
public final class PayloadTriple extends ExtendableMessageNano<PayloadTriple> {

  public byte[] first = WireFormatNano.EMPTY_BYTES;
  public byte[] second = WireFormatNano.EMPTY_BYTES;
  public byte[] third = WireFormatNano.EMPTY_BYTES;

  public PayloadTriple() {
    unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  public final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    // A length up to 127 takes one varint byte, so a field of n such bytes costs n + 2.
    size += CodedOutputByteBufferNano.computeBytesSize(1, first);
    size += CodedOutputByteBufferNano.computeBytesSize(2, second);
    size += CodedOutputByteBufferNano.computeBytesSize(3, third);
    return size;
  }

  @Override
  public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      int tag = input.readTag();
      if (tag == 0) {
        break;
      }

      // Other tags, including known field numbers with a different wire type, are kept as unknown
      // fields and re-emitted by super.writeTo.
      if (tag == 10) {
        first = input.readBytes();
      } else if (tag == 18) {
        second = input.readBytes();
      } else if (tag == 26) {
        third = input.readBytes();
      } else if (storeUnknownField(input, tag)) {
      } else {
        break;
      }
    }
    return this;
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
    output.writeBytes(1, first);
    output.writeBytes(2, second);
    output.writeBytes(3, third);
    super.writeTo(output);
  }
}

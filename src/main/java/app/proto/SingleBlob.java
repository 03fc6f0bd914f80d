package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * A single byte field is always written, so data must not be null.
 */
public final class SingleBlob extends ExtendableMessageNano<SingleBlob> {

  public byte[] data = WireFormatNano.EMPTY_BYTES;

  public SingleBlob() {
    unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  public final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    // An empty data array serializes to two bytes: tag 10 and length 0.
    size += CodedOutputByteBufferNano.computeBytesSize(1, data);
    return size;
  }

  @Override
  public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      int tag = input.readTag();
      if (tag == 0) {
        break;
      }

      // A repeated field 1 keeps only the last value read.
      if (tag == 10) {
        data = input.readBytes();
      } else if (storeUnknownField(input, tag)) {
      } else {
        break;
      }
    }
    return this;
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
    output.writeBytes(1, data);
    super.writeTo(output);
  }
}

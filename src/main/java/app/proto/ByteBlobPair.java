package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Both byte fields go on the wire even when empty, and neither may be null.
 */
public final class ByteBlobPair extends ExtendableMessageNano<ByteBlobPair> {

  public byte[] first = WireFormatNano.EMPTY_BYTES;
  public byte[] second = WireFormatNano.EMPTY_BYTES;

  public ByteBlobPair() {
    unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  public final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    // Each field costs one tag byte, a varint length and the data. 200 bytes need a two-byte
    // length, so 203 in all.
    size += CodedOutputByteBufferNano.computeBytesSize(1, first);
    size += CodedOutputByteBufferNano.computeBytesSize(2, second);
    return size;
  }

  @Override
  public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      int tag = input.readTag();
      if (tag == 0) {
        break;
      }

      // Fields 1 and 2 use wire type 2. If a field repeats, the last one wins.
      if (tag == 10) {
        first = input.readBytes();
      } else if (tag == 18) {
        second = input.readBytes();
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
    super.writeTo(output);
  }
}
